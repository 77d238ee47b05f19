package com.mivorio.dev232445.app387456;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.PowerManager;

import java.io.IOException;

/**
 * AudioService's MediaPlayer. A prepared source seeks to its start position and starts by itself,
 * and only then is the service told, so an onPrepared override need not start the player.
 */
final class AudioPlayer implements MediaPlayer.OnPreparedListener {
	final MediaPlayer mediaPlayer = new MediaPlayer();
	private final AudioService service;
	private boolean prepared;
	private boolean live;
	private int startPosition;

	AudioPlayer(AudioService audioService) {
		this.service = audioService;
		this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		this.mediaPlayer.setWakeMode(audioService.getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
		this.mediaPlayer.setOnPreparedListener(this);
		this.mediaPlayer.setOnCompletionListener(audioService);
		this.mediaPlayer.setOnErrorListener(audioService);
	}

	/**
	 * Loads a file path or URL, or with asset set a path in the app's assets, and prepares it in the
	 * background. A live source cannot seek.
	 *
	 * @param startPosition where playback starts, in ms
	 */
	void prepare(String source, boolean asset, boolean liveSource, int startPosition) throws IOException {
		stop();
		this.live = liveSource;
		this.startPosition = startPosition;
		if (asset) {
			AssetFileDescriptor descriptor = this.service.getAssets().openFd(source);
			try {
				this.mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(),
						descriptor.getLength());
			} finally {
				descriptor.close();
			}
		} else {
			this.mediaPlayer.setDataSource(source);
		}
		this.mediaPlayer.prepareAsync();
	}

	public void onPrepared(MediaPlayer player) {
		this.prepared = true;
		if (this.startPosition > 0 && supports(PlayerCommand.SEEK_TO)) {
			player.seekTo(this.startPosition);
		}
		player.start();
		this.service.onPrepared(player);
	}

	/**
	 * Pausing needs a prepared source; seeking also needs a known duration and no live stream.
	 */
	boolean supports(PlayerCommand command) {
		if (command == PlayerCommand.SEEK_TO) {
			return this.prepared && !this.live && this.mediaPlayer.getDuration() > 0;
		}
		return this.prepared;
	}

	boolean isPrepared() {
		return this.prepared;
	}

	void start() {
		this.mediaPlayer.start();
	}

	void pause() {
		this.mediaPlayer.pause();
	}

	/**
	 * Before the source is prepared this moves its start position instead.
	 */
	void seekTo(int position) {
		if (supports(PlayerCommand.SEEK_TO)) {
			this.mediaPlayer.seekTo(position);
		} else if (!this.prepared) {
			this.startPosition = position;
		}
	}

	/**
	 * In ms; -1 while no source is prepared.
	 */
	int getPosition() {
		return this.prepared ? this.mediaPlayer.getCurrentPosition() : -1;
	}

	/**
	 * In ms; 0 while no source is prepared.
	 */
	int getDuration() {
		return this.prepared ? this.mediaPlayer.getDuration() : 0;
	}

	void setVolume(float volume) {
		this.mediaPlayer.setVolume(volume, volume);
	}

	/**
	 * Drops the source; another one can be prepared.
	 */
	void stop() {
		this.prepared = false;
		this.mediaPlayer.reset();
	}

	void release() {
		this.prepared = false;
		this.mediaPlayer.release();
	}
}
