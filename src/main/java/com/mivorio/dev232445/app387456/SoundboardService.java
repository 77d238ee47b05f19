/*
 * A soundboard audio service built on AudioService that maps six intent actions to the base
 * class's playback methods, supplies its notification ids and action strings, and restarts a track
 * from the start when play is sent during playback. Track callbacks are left empty, so playback
 * events raise no further work here. A killed service is not restarted.
 */
package com.mivorio.dev232445.app387456;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

public class SoundboardService extends AudioService {
	
    // Intent actions
    public static final String ACTION_PLAY = "com.mivorio.dev232445.app387456.soundboard.action.PLAY";
    public static final String ACTION_PAUSE = "com.mivorio.dev232445.app387456.soundboard.action.PAUSE";
    public static final String ACTION_SKIP = "com.mivorio.dev232445.app387456.soundboard.action.SKIP";
    public static final String ACTION_STOP = "com.mivorio.dev232445.app387456.soundboard.action.STOP";
    public static final String ACTION_REWIND = "com.mivorio.dev232445.app387456.soundboard.action.REWIND";
    public static final String ACTION_URL = "com.mivorio.dev232445.app387456.soundboard.action.URL";

    // Notification id's for playing and paused service status
	static final int NOTIFICATION_ID = 1;
	/**
	 * The paused notification gets its own id, one above the playing id, so the two never share an
	 * id.
	 */
	static final int PAUSED_NOTIFICATION_ID = NOTIFICATION_ID + 1;
    	
    @Override
	final void requestAudioFocus() {
       	// Focus is requested only when not already held and a helper exists; the state changes
       	// only if the request succeeds.
       	if (focusState != AudioFocusState.Focused && focusHelper != null &&
                focusHelper.requestFocus(AudioManager.STREAM_MUSIC)) {
       		focusState = AudioFocusState.Focused;
        }
		
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new AudioBinder(this);
	}

	@Override
	final int getPlayingNotificationId() {
		return NOTIFICATION_ID;
	}
	
	@Override
	final int getPausedNotificationId() {
		return PAUSED_NOTIFICATION_ID;
	}

	@Override
	final void handlePlay(Intent intent) {
		// restart from the beginning if already playing
        if (playerState == PlayerState.Playing && player != null &&
                player.supports(PlayerCommand.SEEK_TO)) {
        	player.seekTo(0);
        }
        super.handlePlay(intent);
    }
	
    /**
     * Empty hooks: the soundboard takes no action on source changes or track events.
     */
    @Override
    protected final void onSourceChanged(String source) {
	}

	@Override
    protected final void onSourceChanged(String source, long newDuration) {
	}

	@Override
	protected final void onTrackCompleted() {
	}

	@Override
	protected final void onTrackPaused() {
	}

	@Override
	protected final void onTrackStarted() {
	}

	@Override
	protected final void onTrackStopped() {
	}

    // Actions to communicate with this service
    @Override
    public final String getPlayAction() { return ACTION_PLAY; }
    @Override
    public final String getPauseAction() { return ACTION_PAUSE; }
    @Override
    public final String getStopAction() { return ACTION_STOP; }
    @Override
    public final String getSkipAction() { return ACTION_SKIP; }
    @Override
    public final String getRewindAction() { return ACTION_REWIND; }

	@Override
	public void onPrepared(MediaPlayer player) {
		// Called once the media player is prepared; the state is set before the notification is
		// built, so the notification shows the playing state.
		setPlayerState(PlayerState.Playing);
        
        // show the notification
        showNotification(getTitle() + " (" + getString(R.string.audio_notification_playing) + ")");
        updateNotification();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startID) {
		// A null intent and unknown actions do nothing.
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_PLAY.equals(action)) {
				handlePlay(intent);
			} else if (ACTION_PAUSE.equals(action)) {
				pausePlayback(true);
			} else if (ACTION_SKIP.equals(action)) {
				skipTrack();
			} else if (ACTION_STOP.equals(action)) {
				stopPlayback();
			} else if (ACTION_REWIND.equals(action)) {
				rewindTrack();
			} else if (ACTION_URL.equals(action)) {
				playUrl(intent);
			}
		}
        return START_NOT_STICKY; // Don't restart if killed
	}
}
