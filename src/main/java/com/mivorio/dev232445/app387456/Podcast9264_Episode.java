/*
 * Shows one podcast episode from the current playlist and lets the user play, stream, download,
 * cancel, delete or rewind it. In onStart the activity binds to the player service and the cache
 * service and registers three broadcast receivers. In onStop it asks the cache to save and then
 * undoes all of this. The receivers call back into the activity's package-private fields and
 * methods to update the screen. trackIndex and playlist pick the episode, and getCurrentUri
 * derives the URI that every cache call and receiver check compares against. Views are looked up
 * on first use and kept in fields.
 */
package com.mivorio.dev232445.app387456;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.Date;

public class Podcast9264_Episode extends SherlockActivity
{
	static private ResourceLookup resourceHelper = new ResourceLookup();
	private static boolean downloadEnabled = true;
	boolean audioServiceBound;
	/**
	 * A Binding flag marks a bindService call that was made but may not have connected yet.
	 * onStart binds only when both the Bound and Binding flags are false, and onStop unbinds when
	 * either is true and then clears both.
	 */
	private boolean audioServiceBinding;
	boolean cacheServiceBound;
	private boolean cacheServiceBinding;
	/**
	 * Result of UiHelper.getActivityIndex. -1 means it has not been fetched yet, and any negative
	 * value after the lookup makes onCreate use app_name as the title.
	 */
	int iconResId = -1;

	private ImageView background;
	AudioService audioService;
	AudioCacheService audioCacheService;
	private View buttons;
	private ImageButton playButton;
	private ImageButton pauseButton;
	SeekBar seekBar;
	TextView currentTimeText;
	private TextView totalTimeText;
	private TextView statusText;
	/**
	 * Shared with the receivers, which look the view up and store it here on first use.
	 */
	ProgressBar downloadProgress;
	/**
	 * -1 means no episode is shown. getCurrentUri, the menus and every receiver check use this
	 * index.
	 */
	int trackIndex = -1;
	private MenuItem gotoCurrentItem;
	private MenuItem downloadItem;
	private MenuItem deleteItem;
	private MenuItem cancelDownloadItem;
	private boolean shareEnabled = false;

	/**
	 * Overwritten from preferences on every onStart; the context menu's play entry passes it to
	 * playTrack.
	 */
	PlayMode playerMode = PlayMode.STREAM;
	Playlist playlist;
	boolean started;

	/**
	 * Created with the activity, so it is bound to the thread that built the activity.
	 * AudioCacheServiceReceiver posts a delayed runnable on it after a delete.
	 */
	final Handler handler = new Handler();
	private ActionClickListener playClickListener = new ActionClickListener(this, (byte) 0);
	private PlayClickListener3 pauseClickListener = new PlayClickListener3(this, (byte) 0);
	private ServiceConnection audioServiceConnection = new EpisodeServiceConnection(this);
	private ServiceConnection audioCacheServiceConnection = new EpisodeCacheServiceConnection(this);
	private Podcast9264_Episode$AudioServiceReceiver audioServiceReceiver;
	private Podcast9264_Episode$FileDownloaderReceiver fileDownloaderReceiver;
	private Podcast9264_Episode$AudioCacheServiceReceiver audioCacheReceiver;

	/**
	 * Its blinking is started by showPausedState and stopped by showPlayingState.
	 */
	private ProgressTicker ticker = new ProgressTicker(new BlinkRunnable2(this));

	/**
	 * updateSeekBar posts this one second ahead whenever the player is playing this track.
	 */
	Runnable seekUpdater = new ProgressUpdateRunnable3(this);

	/**
	 * Looks the view up only when the field is null. onStop clears the field, so the next call
	 * after a restart finds the view again.
	 */
	final SeekBar getSeekBar()
	{
		if (seekBar == null)
		{
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}

		return seekBar;
	}

	/**
	 * Returns the cache's stored status for the URI unless that status is NONE, in which case the
	 * caller's fallback is used. For example, a file stored as DOWNLOADED keeps that label while
	 * it plays, while a file the cache does not know, with fallback PLAYING, shows PLAYING. With
	 * no cache service bound, the fallback is returned.
	 */
	final CacheStatus resolveStatus(String uri, CacheStatus replacementStatus)
	{
		CacheStatus status = CacheStatus.NONE;

		if (audioCacheService != null)
		{
			status = audioCacheService.getStatus(uri);
		}

		return (status == CacheStatus.NONE) ? replacementStatus : status;
	}

	/**
	 * Fills the screen for a playlist index and then brings the status, seek bar, menus and play
	 * controls in line with the services. If getItem returns null, nothing changes, not even
	 * trackIndex.
	 */
	void showTrack(int trackIndex)
	{
		String title = null;
		String description = null;
		String date = null;

		if (playlist != null)
		{
			AudioItem item = playlist.getItem(trackIndex);
			if (item != null)
			{
				// The seek bar is cleared only when switching to another episode, so redrawing the
				// same episode keeps its position.
				if (trackIndex != this.trackIndex) resetSeekBar();
				this.trackIndex = trackIndex;
				title = item.getTitle();
				description = item.getDescription();
				date = item.getDate();

				// A date that DateParser can read is replaced by relative text measured from now
				// in steps of at least a minute. A date it cannot read is shown as stored.
				if (item.getDate() != null && item.getDate().length() > 0)
				{
					Date d = DateParser.parse(item.getDate());
					Date c = new Date();
					if (d != null)
					{
						String ftd = DateUtils.getRelativeTimeSpanString(d.getTime(), c.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
						date = ftd;
					}
				}

				TextView titleText = (TextView) findViewById(R.id.title_text);
				if (titleText != null) titleText.setText(title);

				TextView trackText = (TextView) findViewById(R.id.track_text);
				if (this.trackIndex != -1 && playlist != null)
				{
					// The count is one-based: index 0 in a 12-item playlist reads as 1 of 12.
					String trackString = getString(R.string.x_of_y, this.trackIndex + 1, playlist.size());

					if (trackText != null)
					{
						trackText.setText(trackString);
						trackText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (trackText != null) trackText.setVisibility(View.GONE);
				}

				TextView dateText = (TextView) findViewById(R.id.date_text);
				if (date != null && date.length() > 0)
				{
					if (dateText != null)
					{
						dateText.setText(date);
						dateText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (dateText != null) dateText.setVisibility(View.GONE);
				}

				TextView descriptionText = (TextView) findViewById(R.id.description_text);
				if (descriptionText != null)
				{
					if (description != null)
					{
						descriptionText.setText(description);
					}
					else
					{
						descriptionText.setText(getString(R.string.no_description));
					}
				}

				String artistString = item.getArtist();

				TextView artistLine = (TextView) findViewById(R.id.artist_heading);
				View artistImage = findViewById(R.id.artist_line);
				TextView artistText = (TextView) findViewById(R.id.artist_text);

				if (artistString != null && artistString.length() > 0)
				{
					if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
					if (artistImage != null) artistImage.setVisibility(View.VISIBLE);

					if (artistText != null)
					{
						artistText.setText(artistString);
						artistText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (artistLine != null) artistLine.setVisibility(View.GONE);
					if (artistImage != null) artistImage.setVisibility(View.GONE);
					if (artistText != null) artistText.setVisibility(View.GONE);
				}

				// The status first comes from the cache. The player-state block below may replace
				// it when a player service is bound.
				updateStatusFor(item.getUri());

				// Item durations are in seconds and the bar works in milliseconds, so 1800 s gives
				// a max of 1800000. A duration of 0 leaves the max unchanged.
				if (item.getDuration() > 0)
				{
					setTotalTimeText(TimeFormatter.formatSeconds(item.getDuration()));

					if (getSeekBar() != null)
					{
						seekBar.setMax(item.getDuration() * 1000);
					}
				}
				// A stored position above 0 moves the bar there. A position of 0 leaves the bar
				// where the code above set it.
				updateProgressFor(item.getUri());

				updateGotoMenuItem();
				updateMenuItems();

				// These branches match AudioServiceReceiver's STATE_CHANGED handling, so a screen
				// opened mid-playback starts from the player's current state.
				if (audioService != null)
				{
					boolean isPlaying = audioService.isPlaying();
					updatePlayPauseButtons(isPlaying);

					PlayerState state = audioService.getPlayerState();
					if (state == PlayerState.Playing)
					{
						updateSeekBar();
						showPlayingState();
						setStatus(resolveStatus(getCurrentUri(), CacheStatus.PLAYING));
					}
					else if (state == PlayerState.Paused)
					{
						showPausedState();
						setStatus(CacheStatus.PAUSED);
					}
					else if (state == PlayerState.Stopped)
					{
						resetSeekBar();
						showPlayingState();
						setStatus(resolveStatus(getCurrentUri(), CacheStatus.STOPPED));
					}
					else if (state == PlayerState.Preparing)
					{
						showPlayingState();

						if (playlist != null)
						{
							AudioItem episode = playlist.getItem(this.trackIndex);
							if (episode != null && episode.isRemote() && (audioCacheService == null || !audioCacheService.isCached(episode.getUri())))
							{
								setStatusText(getString(R.string.buffering));
							}
						}
					}
				}

				String message = "Podcast ("+ com.mivorio.dev232445.app387456.UiHelper.getActivityTitle(Podcast9264_Episode.this, this.iconResId) + ")"; //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}

	/**
	 * Starts the service so it handles the intent's action, then binds with the same intent if not
	 * already bound. When already bound, only the seek bar is refreshed. Setting
	 * audioServiceBinding lets onStop unbind even if the connection has not arrived.
	 */
	void startPlaybackService(Intent intent)
	{
		startService(intent);
		if (!audioServiceBound)
		{
			audioServiceBinding = true;
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		else
		{
			updateSeekBar();
		}
	}

	/**
	 * Adds the entry only when its id is absent, so repeated calls for one menu do not duplicate
	 * it.
	 */
	private static void addMenuItem(ContextMenu menu, int id, int resourceId)
	{
		if (menu.findItem(id) == null)
		{
			menu.add(0, id, 0, resourceId);
		}
	}

	/**
	 * STOPPED and READY clear the status line, and every other status shows its label.
	 */
	void setStatus(CacheStatus status)
	{
		if (statusText == null)
		{
			statusText = (TextView) findViewById(R.id.status_text);
		}

		if (statusText != null)
		{
			if (status == CacheStatus.STOPPED || status == CacheStatus.READY)
			{
				statusText.setText("");
			}
			else
			{
				statusText.setText(status.getLabel(this));
			}
		}
	}

	/**
	 * Picks how to play the shown track. A cached remote file, or an uncached one in STREAM mode,
	 * goes straight to the player. An uncached one in any other mode is handed to download(uri,
	 * false, true), the same call the download-and-play entry makes. Local files and live streams
	 * play directly. A non-local, non-live item is handled only when it is supported and remote.
	 * Each path first stores the seek bar position in the cache service.
	 */
	void playTrack(PlayMode mode)
	{
		if (playlist != null && playlist.isValidIndex(trackIndex))
		{
			if (audioService != null)
			{
				// The player is given this activity's playlist first, so TRACK_INDEX in the intent
				// refers to the same list.
				audioService.setPlaylist(playlist);
				audioService.syncPlaylist();
				audioService.setUserInitiated(true);
			}

			AudioItem item = playlist.getItem(trackIndex);
			if (item != null)
			{
				if (!item.isLocalFile() && !item.isLiveStream())
				{
					if (!item.isUnsupported() && item.isRemote())
					{
						if (audioCacheService != null)
						{
							if (audioCacheService.isCached(item.getUri()))
							{
								// Ready - play from file
								Intent intent = new Intent(Podcast9264_Episode.this.getApplicationContext(), AudioService.class);
								intent.setAction("com.mivorio.dev232445.app387456.audio.action.PLAY");
								intent.putExtra("com.mivorio.dev232445.app387456.extra.TRACK_INDEX", trackIndex);
								intent.putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 2);

								int seekPosition = getSeekPosition();
								intent.putExtra("com.mivorio.dev232445.app387456.extra.SEEK_TO", seekPosition);

								audioCacheService.setPosition(item.getUri(), seekPosition);
								// If the player is still streaming this very track, the label
								// reads STREAMING rather than PLAYING.
								if (audioService != null && isCurrentTrack(audioService.getCurrentItem().getUri()) && audioService.isStreaming())
								{
									setStatus(CacheStatus.STREAMING);
								}
								else
								{
									setStatus(CacheStatus.PLAYING);
								}

								startPlaybackService(intent);
							}
							else
							{
								// The file is not cached: STREAM mode plays over the network, and
								// any other mode downloads first.
								if (mode == PlayMode.STREAM)
								{
									// Stream it
									Intent intent = new Intent(Podcast9264_Episode.this.getApplicationContext(), AudioService.class);
									intent.setAction("com.mivorio.dev232445.app387456.audio.action.PLAY");
									intent.putExtra("com.mivorio.dev232445.app387456.extra.TRACK_INDEX", trackIndex);
									intent.putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 2);

									int seekPosition = getSeekPosition();
									intent.putExtra("com.mivorio.dev232445.app387456.extra.SEEK_TO", seekPosition);

									audioCacheService.setPosition(item.getUri(), seekPosition);
									if (audioService != null && isCurrentTrack(audioService.getCurrentItem().getUri()) && audioService.isPlayingLocalFile())
									{
										setStatus(CacheStatus.PLAYING);
									}
									else
									{
										setStatus(CacheStatus.STREAMING);
									}

									startPlaybackService(intent);
								}
								else
								{
									// canDownload refuses files that are queued, downloading,
									// downloaded or playing, so a second request does not start
									// another transfer.
									if (canDownload(item.getUri()))
									{
										// Download, then play
										String uri = item.getUri();

										if (uri != null && uri.length() > 0)
										{
											if (StorageChecker.isExternalStorageAvailable())
											{
												audioCacheService.setPosition(item.getUri(), getSeekPosition());
												// A false result means the service did not start the
												// transfer, and the user gets a toast.
												if (!audioCacheService.download(uri, false, true))
												{
													Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
												}
											}
											else
											{
												Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
											}
										}
									}
								}
							}
						}
						else
						{
							// Cache service not available - no point even
							// trying to download...
							Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
						}
					}
				}
				else
				{
					// Asset or local item: play it directly.
					Intent intent = new Intent(Podcast9264_Episode.this.getApplicationContext(), AudioService.class);
					intent.setAction("com.mivorio.dev232445.app387456.audio.action.PLAY");
					intent.putExtra("com.mivorio.dev232445.app387456.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 2);

					int seekPosition = getSeekPosition();
					intent.putExtra("com.mivorio.dev232445.app387456.extra.SEEK_TO", seekPosition);

					if (audioCacheService != null)
					{
						audioCacheService.setPosition(item.getUri(), seekPosition);
					}
					setStatus(CacheStatus.PLAYING);
					startPlaybackService(intent);
				}
			}
		}
	}

	/**
	 * Shows exactly one of play and pause, and points a click on the buttons container at the
	 * matching action: pause while playing, play otherwise.
	 */
	void updatePlayPauseButtons(boolean isPlaying)
	{
		if (playButton == null)
		{
			playButton = (ImageButton) findViewById(R.id.play);
		}

		if (pauseButton == null)
		{
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}

		if (buttons == null)
		{
			buttons = (View) findViewById(R.id.buttons);
		}

		if (buttons != null)
		{
			buttons.setOnClickListener(isPlaying ? pauseClickListener : playClickListener);
		}

		if (playButton != null)
		{
			playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
		}

		if (pauseButton != null)
		{
			pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Returns false when no cache service is bound. Otherwise it returns true unless the stored
	 * status is QUEUED, DOWNLOADING, DOWNLOADED or PLAYING.
	 */
	private boolean canDownload(String fileName)
	{
		boolean canDownload = false;

		if (audioCacheService != null)
		{
			CacheStatus status = audioCacheService.getStatus(fileName);
			canDownload = status != CacheStatus.QUEUED &&
					status != CacheStatus.DOWNLOADING &&
					status != CacheStatus.DOWNLOADED &&
					status != CacheStatus.PLAYING;
		}

		return canDownload;
	}

	/**
	 * Returns true when the player holds this screen's playlist, whatever its track or state.
	 * isCurrentTrackActive adds the track-index check.
	 */
	private boolean isCurrentTrackPlaying()
	{
		return audioService != null &&
			playlist != null &&
			playlist.isSamePlaylist(audioService.getPlaylist());
	}

	private boolean isQueuedOrDownloading(String fileName)
	{
		boolean isQueuedOrDownloading = false;

		if (audioCacheService != null)
		{
			CacheStatus status = audioCacheService.getStatus(fileName);
			isQueuedOrDownloading = status == CacheStatus.QUEUED ||
					status == CacheStatus.DOWNLOADING;
		}

		return isQueuedOrDownloading;
	}

	private boolean isCurrentTrackActive()
	{
		return audioService != null &&
			playlist != null &&
			playlist.isSamePlaylist(audioService.getPlaylist()) &&
			audioService.getTrackIndex() == trackIndex;
	}

	/**
	 * Empty names never match, so an empty extra cannot equal the empty string getCurrentUri
	 * returns without a playlist.
	 */
	final boolean isCurrentTrack(String currentTrack)
	{
		return currentTrack != null && currentTrack.length() > 0 && currentTrack.equals(getCurrentUri());
	}

	/**
	 * Pauses only when the player is on this playlist and on this track. The cache is marked
	 * PAUSED before the PAUSE intent is sent.
	 */
	final void pausePlayback()
	{
		if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == trackIndex )
		{
			if (audioCacheService != null)
			{
				audioCacheService.setStatus(getCurrentUri(), CacheStatus.PAUSED);
			}

			Intent intent = new Intent(Podcast9264_Episode.this.getApplicationContext(), AudioService.class);
			intent.setAction("com.mivorio.dev232445.app387456.audio.action.PAUSE");
			startService(intent);
		}
	}

	final void setStatusText(String text)
	{
		if (statusText == null)
		{
			statusText = (TextView) findViewById(R.id.status_text);
		}

		if (statusText != null)
			statusText.setText(text);
	}

	/**
	 * Returns the bar's progress in milliseconds, or 0 when the layout has no seek bar; playTrack
	 * sends this value as SEEK_TO.
	 */
	private int getSeekPosition()
	{
		return getSeekBar() != null ? seekBar.getProgress() : 0;
	}

	/**
	 * Without a bound cache service the status line is left as it was.
	 */
	final void updateStatusFor(String fileName)
	{
		if (audioCacheService != null)
		{
			CacheStatus status = audioCacheService.getStatus(fileName);
			setStatus(status);
		}
	}

	/**
	 * Returns an empty string rather than null when there is no playlist. With a playlist, the
	 * result is whatever Playlist.getUri gives for trackIndex, which may be -1.
	 */
	final String getCurrentUri()
	{
		if (playlist != null)
		{
			return playlist.getUri(trackIndex);
		}

		return "";
	}

	/**
	 * Only a stored position above 0 moves the bar; with 0 or no cache service, the bar keeps its
	 * current value.
	 */
	final void updateProgressFor(String fileName)
	{
		if (audioCacheService != null)
		{
			int seekPosition = audioCacheService.getPosition(fileName);
			if (seekPosition > 0)
			{
				if (getSeekBar() != null)
				{
					seekBar.setProgress(seekPosition);
					setCurrentTimeText(TimeFormatter.formatMillis(seekPosition));
				}
			}
		}
	}

	/**
	 * Shows the go-to-current entry only while the player holds this playlist and its current
	 * index is another track. For example, the player on track 5 with this screen on track 2 shows
	 * it. The menu is invalidated only when visibility actually changes.
	 */
	final void updateGotoMenuItem()
	{
		if (this.gotoCurrentItem != null)
		{
			boolean oldVisible = this.gotoCurrentItem.isVisible();
			boolean newVisible = this.audioService != null && this.trackIndex != -1 && isCurrentTrackPlaying() && playlist.getCurrentIndex() != trackIndex;

			if (oldVisible != newVisible)
			{
				this.gotoCurrentItem.setVisible(newVisible);
				this.invalidateOptionsMenu();
			}
		}
	}

	private void setTotalTimeText(String totalTimeString)
	{
		if (totalTimeText == null)
		{
			totalTimeText = (TextView) findViewById(R.id.time_total);
		}

		if (totalTimeText != null)
			totalTimeText.setText(totalTimeString);
	}

	/**
	 * Recomputes the visibility of the download, cancel and delete entries with the rules
	 * onPrepareOptionsMenu uses, and invalidates the menu once if any of them changed. For
	 * example, a remote, uncached item with status DOWNLOADING hides download, shows cancel and
	 * hides delete. Without a cache service or playlist, all three entries are hidden.
	 */
	final void updateMenuItems()
	{
		boolean invalidateMenu = false;

		if (audioCacheService != null && playlist != null)
		{
			String currentUri = getCurrentUri();

			AudioItem item = playlist.getItem(trackIndex);
			boolean canDownloadCurrent = item != null && item.isRemote() && !audioCacheService.isCached(currentUri);

            if (downloadItem != null)
			{
				boolean newDownloadVisible = canDownloadCurrent && canDownload(currentUri);
				boolean oldDownloadVisible = downloadItem.isVisible();

				if (oldDownloadVisible != newDownloadVisible)
				{
					downloadItem.setVisible(newDownloadVisible);
					invalidateMenu = true;
				}
			}

			if (cancelDownloadItem != null)
			{
				boolean newCancelDownloadVisible = canDownloadCurrent && isQueuedOrDownloading(currentUri);
				boolean oldCancelDownloadVisible = cancelDownloadItem.isVisible();

				if (oldCancelDownloadVisible != newCancelDownloadVisible)
				{
					cancelDownloadItem.setVisible(newCancelDownloadVisible);
					invalidateMenu = true;
				}
			}

			if (deleteItem != null)
			{
				boolean newDeleteVisible = audioCacheService.isCached(this.getCurrentUri());
				boolean oldDeleteVisible = deleteItem.isVisible();

				if (oldDeleteVisible != newDeleteVisible)
				{
					deleteItem.setVisible(newDeleteVisible);
					invalidateMenu = true;
				}
			}
		}
		else
		{
			if (downloadItem != null && downloadItem.isVisible())
			{
				downloadItem.setVisible(false);
				invalidateMenu = true;
			}

			if (cancelDownloadItem != null && cancelDownloadItem.isVisible())
			{
				cancelDownloadItem.setVisible(false);
				invalidateMenu = true;
			}

			if (deleteItem != null && deleteItem.isVisible())
			{
				deleteItem.setVisible(false);
				invalidateMenu = true;
			}
		}

		if (invalidateMenu)
		{
			invalidateOptionsMenu();
		}
	}

	final void setCurrentTimeText(String currentTimeString)
	{
		if (currentTimeText == null)
		{
			currentTimeText = (TextView) findViewById(R.id.time_current);
		}

		if (currentTimeText != null)
			currentTimeText.setText(currentTimeString);
	}

	final void resetSeekBar()
	{
		if (seekBar == null)
		{
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}

		if (seekBar != null)
			seekBar.setProgress(0);

		// Resets the time text even when no seek bar view exists, so the text and bar cannot show
		// different positions after a reset.
		setCurrentTimeText("0:00"); //$NON-NLS-1$
	}

	final void updateSeekBar()
	{
		// Always looks the view up again rather than using the stored field.
		seekBar = (SeekBar) findViewById(R.id.seekbar);

		if (seekBar != null && audioService != null)
		{
			// The same test as isCurrentTrackActive, written out inline.
			boolean isCurrentItem = playlist !=null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == trackIndex;
			if (audioService.isPrepared() && isCurrentItem)
			{
				// Duration and position from the player are in milliseconds, the same unit
				// showTrack uses for the item's max.
				seekBar.setMax(audioService.getDuration());

				int currentPosition = audioService.getPosition();
				if (currentPosition > 0)
				{
					seekBar.setProgress(currentPosition);
					setCurrentTimeText(TimeFormatter.formatMillis(currentPosition));
				}
				else
				{
					seekBar.setProgress(0);
					setCurrentTimeText("0:00"); //$NON-NLS-1$
				}

				int totalTime = audioService.getDuration();
				if (totalTime > 0)
				{
					setTotalTimeText(TimeFormatter.formatMillis(totalTime));
				}
				else
				{
					setTotalTimeText("0:00"); //$NON-NLS-1$
				}

				if (audioService.isPlaying())
				{
					// seekUpdater is posted only while the player is playing, so a paused or
					// stopped player leaves the bar still.
					seekBar.postDelayed(seekUpdater, 1000);
				}
			}
			else
			{
				AudioItem item = null;

				if (playlist != null)
				{
					item = playlist.getItem(trackIndex);
				}

				// Otherwise show the last saved position
				if (audioCacheService != null && item != null)
				{
					int seekPosition = audioCacheService.getPosition(item.getUri());
					if (seekPosition > 0)
					{
						seekBar.setProgress(seekPosition);
						setCurrentTimeText(TimeFormatter.formatMillis(seekPosition));
					}
					else
					{
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
				}
				else
				{
					seekBar.setProgress(0);
				}
			}

			// A new listener is installed on every call, replacing any earlier one.
			seekBar.setOnSeekBarChangeListener(new ProgressSeekListener(this));
			// Pause is shown only when the player is playing this same track.
			boolean playing = audioService.isPlaying() && isCurrentItem;
			updatePlayPauseButtons(playing);
		}
	}

	final void showPausedState()
	{
		if (ticker != null)
			ticker.startBlinking();
	}

	/**
	 * Does nothing until currentTimeText has been looked up, for example by setCurrentTimeText, so
	 * an early call leaves the blinking running.
	 */
	final void showPlayingState()
	{
		if (ticker != null && currentTimeText != null)
		{
			ticker.stopBlinking();
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onBackPressed()
	{
		ActivityHooks.onBackPressed(this);
		finish();
	}

	/**
	 * Handles the entries onCreateContextMenu adds. Ids not handled here go to the superclass, and
	 * its result is returned.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		boolean result = true;

		int itemId = item.getItemId();

		switch (itemId)
		{
			case AUDIO_CONTEXT_PLAY:
			{
				// Play uses the preferred mode loaded in onStart, while the stream entry below
				// forces STREAM.
				playTrack(playerMode);
				break;
			}

			case AUDIO_CONTEXT_PAUSE:
			{
				if (isCurrentTrackActive())
				{
					pausePlayback();
				}
				break;
			}

			case AUDIO_CONTEXT_STOP:
			{
				// STOP is sent only when the player holds this playlist, whichever track it is on.
				if (isCurrentTrackPlaying())
				{
					if (isCurrentTrackPlaying())
					{
						Intent intent = new Intent(Podcast9264_Episode.this.getApplicationContext(), AudioService.class);
						intent.setAction("com.mivorio.dev232445.app387456.audio.action.STOP");
						startService(intent);
					}
				}
				break;
			}

			case AUDIO_CONTEXT_REWIND:
			{
				// audioService is non-null inside this block because isCurrentTrackPlaying tests
				// it first. The stored position is reset for the player's current item, and the
				// on-screen bar is reset only when that item is this screen's track.
				if (isCurrentTrackPlaying())
				{
					// Rewind to the start
					audioService.seekTo(0);

					if (audioCacheService != null && playlist != null)
					{
						AudioItem currentItem = playlist.getCurrentItem();

						if (currentItem != null)
						{
							audioCacheService.setPosition(currentItem.getUri(), 0);
						}
					}

					if (getSeekBar() != null && isCurrentTrackActive())
					{
						seekBar.setProgress(0);
						setCurrentTimeText("0:00"); //$NON-NLS-1$
					}
				}

				break;
			}

			case AUDIO_CONTEXT_DOWNLOAD_AND_PLAY:
			{
				// Without a bound cache service, the request is sent as a DOWNLOAD intent with
				// FROM_URI and AUTOPLAY, the same data the direct call passes.
				if (audioCacheService != null)
				{
					audioCacheService.download(getCurrentUri(), false, true);
				}
				else
				{
					Intent intent = new Intent(Podcast9264_Episode.this.getApplicationContext(), AudioCacheService.class);
					intent.setAction("com.mivorio.dev232445.app387456.AudioCache.action.DOWNLOAD");
					intent.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", getCurrentUri());
					intent.putExtra("com.mivorio.dev232445.app387456.extra.AUTOPLAY", true);
					startService(intent);
				}
				break;
			}

			case AUDIO_CONTEXT_DOWNLOAD:
			{
				if (audioCacheService != null)
				{
					audioCacheService.download(getCurrentUri(), false, false);
				}
				else
				{
					Intent intent = new Intent(Podcast9264_Episode.this.getApplicationContext(), AudioCacheService.class);
					intent.setAction("com.mivorio.dev232445.app387456.AudioCache.action.DOWNLOAD");
					intent.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", getCurrentUri());
					intent.putExtra("com.mivorio.dev232445.app387456.extra.AUTOPLAY", false);
					startService(intent);
				}
				break;
			}

			case AUDIO_CONTEXT_CANCEL_DOWNLOAD:
			{
				// Cancelling needs a bound service; without one the entry does nothing.
				if (audioCacheService != null)
				{
					audioCacheService.cancelDownload(getCurrentUri());
				}
				break;
			}

			case AUDIO_CONTEXT_DELETE:
			{
				if (audioCacheService != null)
				{
					audioCacheService.delete(this.getCurrentUri());
				}
				else
				{
					Intent intent = new Intent(Podcast9264_Episode.this.getApplicationContext(), AudioCacheService.class);
					intent.setAction("com.mivorio.dev232445.app387456.AudioCache.action.DELETE");
					intent.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", getCurrentUri());
					startService(intent);
				}
				break;
			}

			case AUDIO_CONTEXT_STREAM:
			{
				playTrack(PlayMode.STREAM);
				break;
			}

			default:
			{
				result = super.onContextItemSelected(item);
			}
		}
		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.podcast_episode_podcast9264);

		TextView statusText = (TextView) findViewById(R.id.status_text);
		if (statusText != null)
		{
			try
			{
				statusText.setTextColor(ColorParser.parseColor("#bebebe"));
			} catch (IllegalArgumentException e) {
				// Ignore invalid colour, keep theme default
			}
		}

		if (playButton == null)
		{
			playButton = (ImageButton) findViewById(R.id.play);
		}

		if (playButton != null)
		{
			playButton.setOnClickListener(playClickListener);
			// Registering play, pause and the container for context menus makes a long press open
			// the menu built in onCreateContextMenu.
			this.registerForContextMenu(playButton);
		}

		if (pauseButton == null)
		{
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}

		if (pauseButton != null)
		{
			pauseButton.setOnClickListener(pauseClickListener);
			this.registerForContextMenu(pauseButton);
		}

		if (buttons == null)
		{
			buttons = findViewById(R.id.buttons);
		}

		if (buttons != null)
		{
			this.registerForContextMenu(buttons);
		}

		if (this.iconResId == -1)
		{
			this.iconResId = UiHelper.getActivityIndex(Podcast9264_Episode.this, "com.mivorio.dev232445.app387456.Podcast9264");
		}

		ActionBar actionBar = getSupportActionBar();

		if (actionBar != null)
		{
			UiHelper.setupActionBar(actionBar, true, resourceHelper.getResourceId(this,"button_grid"));

			// A negative index means the lookup found nothing, so the app name is used as the
			// title instead.
			if (iconResId >= 0)
			{
				UiHelper.setTitle(actionBar, UiHelper.getActivityTitle(this, iconResId));
			}
			else
			{
				UiHelper.setTitle(actionBar, getString(R.string.app_name));
			}
		}

		View header = findViewById(R.id.background_frosting);
		if (header != null)
		{
			header.setBackgroundColor(0x7F333333);
		}

		// Restores the index stored by onSaveInstanceState. onStart shows that track once a
		// playlist is loaded.
		if (savedInstanceState != null)
		{
			trackIndex = savedInstanceState.getInt("Track"); //$NON-NLS-1$
			if (playlist != null && trackIndex != -1)
			{
				this.showTrack(trackIndex);
			}
		}

		if (playlist != null && trackIndex == -1)
		{
			Intent intent = getIntent();
			if (intent != null)
			{
				int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast9264_PlaylistManager.getCurrentPlaylist();
				showTrack(trackIndex);
			}
		}

		ActivityHooks.onCreate(this);

		// While this screen is in front, the volume keys adjust the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Builds the long-press menu from the cache and player state. Without both a cache service and
	 * a playlist, only the header is set. A remote, uncached item gets download, cancel and stream
	 * entries. Any other item gets play, pause and stop. Rewind needs a seek position above 0, and
	 * delete needs a cached file.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);

		if (menu != null)
		{
			menu.setHeaderTitle(R.string.audio_context_menu_title);

			if (audioCacheService != null && playlist != null)
			{
				AudioItem item = playlist.getItem(trackIndex);
				if (item != null && item.isRemote() && !audioCacheService.isCached(getCurrentUri()))
				{
					if (downloadEnabled && canDownload(getCurrentUri()))
					{
						addMenuItem(menu, AUDIO_CONTEXT_DOWNLOAD_AND_PLAY, R.string.audio_context_menu_download_and_play);
						addMenuItem(menu, AUDIO_CONTEXT_DOWNLOAD, R.string.audio_context_menu_download);
					}

					if (isQueuedOrDownloading(getCurrentUri()))
					{
						addMenuItem(menu, AUDIO_CONTEXT_CANCEL_DOWNLOAD, R.string.audio_context_menu_cancel_download);
					}

					String currentUri = this.getCurrentUri();

					boolean canStreamCurrent = false;

					if (audioCacheService != null)
					{
						CacheStatus status = audioCacheService.getStatus(currentUri);
						// Streaming is offered unless the cache status is STREAMING, DOWNLOADING,
						// DOWNLOADED, PLAYING or PAUSED.
						canStreamCurrent = status != CacheStatus.STREAMING &&
						status != CacheStatus.DOWNLOADING &&
						status != CacheStatus.DOWNLOADED &&
						status != CacheStatus.PLAYING &&
						status != CacheStatus.PAUSED;
					}

					if (canStreamCurrent)
					{
						addMenuItem(menu, AUDIO_CONTEXT_STREAM, R.string.audio_context_menu_stream);
					}

					// audioService is non-null whenever isCurrentTrackActive is true, because that
					// check tests it first.
					if (isCurrentTrackActive() && audioService.isPlaying())
					{
						addMenuItem(menu, AUDIO_CONTEXT_PAUSE, R.string.audio_context_menu_pause);
					}

					if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused()))
					{
						addMenuItem(menu, AUDIO_CONTEXT_STOP, R.string.audio_context_menu_stop);
					}
				}
				else
				{
					if (audioService != null)
					{
						if (!isCurrentTrackActive() || !audioService.isPlaying())
						{
							addMenuItem(menu, AUDIO_CONTEXT_PLAY, R.string.audio_context_menu_play);
						}

						if (isCurrentTrackActive() && audioService.isPlaying())
						{
							addMenuItem(menu, AUDIO_CONTEXT_PAUSE, R.string.audio_context_menu_pause);
						}

						if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused()))
						{
							addMenuItem(menu, AUDIO_CONTEXT_STOP, R.string.audio_context_menu_stop);
						}
					}
					else
					{
						// In this branch audioService is null, so isCurrentTrackActive is false
						// and play is always added without calling isPlaying.
						if (!isCurrentTrackActive() || !audioService.isPlaying())
						{
							addMenuItem(menu, AUDIO_CONTEXT_PLAY, R.string.audio_context_menu_play);
						}
					}
				}

				if (seekBar != null && seekBar.getProgress() > 0)
				{
					addMenuItem(menu, AUDIO_CONTEXT_REWIND, R.string.audio_context_menu_rewind);
				}

				if (audioCacheService.isCached(getCurrentUri()))
				{
					addMenuItem(menu, AUDIO_CONTEXT_DELETE, R.string.audio_context_menu_delete);
				}
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;

		switch (id)
		{

			// Dialog id 0 is built by DialogFactory, and other ids go to the superclass.
			case 0:
				dialog = DialogFactory.create(this);
				break;

			default:
				dialog = super.onCreateDialog(id);
				break;
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater mi = getSupportMenuInflater();
		mi.inflate(R.menu.podcast_episode_options_menu, menu);

		// These references let updateGotoMenuItem, updateMenuItems and onPrepareOptionsMenu toggle
		// the items later.
		this.gotoCurrentItem = menu.findItem(R.id.goto_current_track);
		this.downloadItem = menu.findItem(R.id.download);
		this.cancelDownloadItem = menu.findItem(R.id.cancel_download);
		this.deleteItem = menu.findItem(R.id.delete);

		if (shareEnabled)
		{
			MenuItem share = menu.findItem(R.id.share);
			if (share != null)
			{
				ShareActionProvider shareProvider = (ShareActionProvider) share.getActionProvider();
				shareProvider.setShareHistoryFileName("share_history.xml"); //$NON-NLS-1$

				String title = getTitle().toString();
				String shareText = "";

				if (playlist != null)
				{
					AudioItem item = playlist.getItem(trackIndex);

					if (item != null)
					{
						title = item.getTitle();

						String artist = item.getArtist();
						String author = item.getAlbum();
						String releaseDate = item.getDate();

						boolean hasArtist = artist != null && artist.length() > 0;
						boolean hasAuthor = author != null && author.length() > 0;
						boolean hasDate = releaseDate != null && releaseDate.length() > 0;

						// The bracket holds whichever of artist, album and formatted date exist,
						// separated by commas. For example, title T with artist A, no album and
						// date D gives "T (A, D)". The URI is then appended after a space.
						if (hasArtist || hasAuthor || hasDate)
						{
							title += " (";
							if (hasArtist)
							{
								title += artist;
								if (hasAuthor) title += ", " + author;

								if (hasDate)
								{
									Date date = DateParser.parse(releaseDate);
									if (date != null)
									{
										title += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
									}
								}
							}
							else if (hasAuthor)
							{
								title += author;
								if (hasDate)
								{
									Date date = DateParser.parse(releaseDate);
									if (date != null)
									{
										title += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
									}
								}
							}
							else if (hasDate)
							{
								Date date = DateParser.parse(releaseDate);
								if (date != null)
								{
									title += DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
								}
							}

							title += ")";
						}

						shareText = title + " " + item.getUri();

					}
				}
				else
				{
					shareText = title;
				}

				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, shareText));

				shareProvider.setShareIntent(shareIntent);
			}
		}
    else
    {
        // With sharing off, the share item is removed from the inflated menu.
        menu.removeItem(R.id.share);
    }

		UiHelper.addCommonMenuItems(mi, menu, true);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy()
	{
		ActivityHooks.onDestroy(this);
		super.onDestroy();
		// Clearing the image and background drawables drops the view's references to them.
		if (background != null)
		{
			background.setImageDrawable(null);
			background.setBackgroundDrawable(null);
			background = null;
		}
	}

	/**
	 * Reuses this activity for a new episode. A non-null playlist from the manager replaces the
	 * current one, and only a TRACK_INDEX other than -1 redraws the screen.
	 */
	@Override
	protected void onNewIntent(Intent intent)
	{
		if (intent != null)
		{
			setIntent(intent);

			Playlist playlist = Podcast9264_PlaylistManager.getCurrentPlaylist();
			if (playlist != null)
			{
				this.playlist = playlist;
			}

			int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
			if (trackIndex != -1)
			{
				this.showTrack(trackIndex);
			}
		}
	}

	/**
	 * These options mirror the context-menu actions. Unknown ids go to UiHelper and then to the
	 * superclass, and false is returned only when both decline.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = true;

		int itemId = item.getItemId();
		switch (itemId)
		{
			case R.id.download:
			{
				if (audioCacheService != null)
				{
					audioCacheService.download(getCurrentUri(), false, false);
				}
				else
				{
					Intent intent = new Intent(Podcast9264_Episode.this.getApplicationContext(), AudioCacheService.class);
					intent.setAction("com.mivorio.dev232445.app387456.AudioCache.action.DOWNLOAD");
					intent.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", getCurrentUri());
					intent.putExtra("com.mivorio.dev232445.app387456.extra.AUTOPLAY", false);
					startService(intent);
				}

				break;
			}

			case R.id.cancel_download:
			{
				if (audioCacheService != null)
				{
					audioCacheService.cancelDownload(this.getCurrentUri());
				}

				break;
			}

			case R.id.goto_current_track:
			{
				if (playlist != null)
				{
					int currentTrack = playlist.getCurrentIndex();
					// -1 means the playlist has no current track, which the user learns from a
					// toast.
					if (currentTrack != -1)
					{
						this.showTrack(currentTrack);
					}
					else
					{
						Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}

				break;
			}

			case R.id.rewind:
			{
				if (isCurrentTrackPlaying())
				{
					// Rewind to the start
					audioService.seekTo(0);
	
					if (audioCacheService != null && playlist != null)
					{
						AudioItem currentItem = null;
						currentItem = playlist.getCurrentItem();
						if (currentItem != null)
						{
							audioCacheService.setPosition(currentItem.getUri(), 0);
						}
					}
	
					if (getSeekBar() != null && isCurrentTrackActive())
					{
						seekBar.setProgress(0);
						setCurrentTimeText("0:00"); //$NON-NLS-1$
					}
				}

				break;
			}
			
			case R.id.preferences:
			{
				Intent iUpdate = new Intent(this, PodcastPreferences.class);
				startActivity(iUpdate);
				break;
			}

			case R.id.delete:
			{
				if (audioCacheService != null)
				{
					audioCacheService.delete(this.getCurrentUri());
				}
				else
				{
					Intent intent = new Intent(Podcast9264_Episode.this.getApplicationContext(), AudioCacheService.class);
					intent.setAction("com.mivorio.dev232445.app387456.AudioCache.action.DELETE");
					intent.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", getCurrentUri());
					startService(intent);
				}
				break;
			}
	
			case R.id.stop:
			{
				if (isCurrentTrackPlaying())
				{
					if (isCurrentTrackPlaying())
					{
						Intent intent = new Intent(Podcast9264_Episode.this.getApplicationContext(), AudioService.class);
						intent.setAction("com.mivorio.dev232445.app387456.audio.action.STOP");
						startService(intent);
					}
				}
				break;
			}
			
			default:
			{
				if (!UiHelper.handleMenuItem(this, item))
				{
					if (!super.onOptionsItemSelected(item))
					{
						result = false;
					}
				}
			}
		}
		return result;
	}

	@Override
	protected void onPause()
	{
		ActivityHooks.pauseSession();
		ActivityHooks.onPause(this);
		super.onPause();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
	}

	/**
	 * Sets the visibility of every tracked item before each display. The go-to entry needs the
	 * player on this playlist with a current index that is neither -1 nor trackIndex. The download
	 * rules are the same as in updateMenuItems, and all three file entries are hidden when
	 * downloadEnabled is false.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		boolean showMenu = true;

		if (this.gotoCurrentItem != null)
		{
			if (playlist != null && audioService != null)
			{
				boolean isPlayingPodcast = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentTrackIndex = playlist.getCurrentIndex();
				isPlayingPodcast = isPlayingPodcast && currentTrackIndex != -1 && currentTrackIndex != trackIndex;
				this.gotoCurrentItem.setVisible(isPlayingPodcast);
			}
			else
			{
				this.gotoCurrentItem.setVisible(false);
			}
		}

		if (downloadEnabled)
		{
			if (audioCacheService != null && playlist != null)
			{
				String currentUri = this.getCurrentUri();

				AudioItem item = playlist.getItem(trackIndex);
				boolean canDownloadCurrent = item != null && item.isRemote() && !audioCacheService.isCached(currentUri);
				if (downloadItem != null)
				{
					downloadItem.setVisible(canDownloadCurrent && canDownload(currentUri));
				}

				if (cancelDownloadItem != null)
				{
					cancelDownloadItem.setVisible(canDownloadCurrent && isQueuedOrDownloading(currentUri));
				}

				if (deleteItem != null)
				{
					boolean canDeleteCurrent = audioCacheService.isCached(this.getCurrentUri());
					deleteItem.setVisible(canDeleteCurrent);
				}
			}
			else
			{
				if (downloadItem != null)
				{
					downloadItem.setVisible(false);
				}

				if (cancelDownloadItem != null)
				{
					cancelDownloadItem.setVisible(false);
				}

				if (deleteItem != null)
				{
					deleteItem.setVisible(false);
				}
			}
		}
		else
		{
			if (downloadItem != null)
			{
				downloadItem.setVisible(false);
			}

			if (cancelDownloadItem != null)
			{
				cancelDownloadItem.setVisible(false);
			}

			if (deleteItem != null)
			{
				deleteItem.setVisible(false);
			}
		}

		return super.onPrepareOptionsMenu(menu) && showMenu;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		ActivityHooks.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		Object retained = super.onRetainNonConfigurationInstance();
		return retained;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Stored under "Track", the key onCreate reads back.
		outState.putInt("Track", this.trackIndex); //$NON-NLS-1$
	}

	/**
	 * Loads the playlist if needed and shows a track, then binds both services and registers three
	 * receivers. The flag and null checks keep each of these to once per start. The final
	 * updateSeekBar uses whatever services are bound at that moment.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();

		ActivityHooks.onStart(this);
		if (playlist == null)
		{
			playlist = Podcast9264_PlaylistManager.getCurrentPlaylist();
			playlist = Podcast9264_PlaylistManager.getCurrentPlaylist();

			Playlist temp = playlist;
		}

		if (playlist != null)
		{
			// A trackIndex kept from before or restored from saved state takes priority over the
			// intent's TRACK_INDEX.
			if (trackIndex != -1)
			{
				this.showTrack(trackIndex);
			}
			else
			{
				Intent intent = getIntent();
				if (intent != null)
				{
					int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
					if (trackIndex != -1)
					{
						this.showTrack(trackIndex);
					}
				}
			}
		}

		// Read again on every start, so a preference change applies when the user returns to this
		// screen.
		playerMode = PodcastPreferences.getDefaultPlayMode(this);

		if (!audioServiceBound && !audioServiceBinding)
		{
			audioServiceBinding = true;
			Intent intent = new Intent(Podcast9264_Episode.this.getApplicationContext(), AudioService.class);
			intent.setAction("com.mivorio.dev232445.app387456.audio.action.START");
			intent.putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 2);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}

		if (!cacheServiceBound && !cacheServiceBinding)
		{
			cacheServiceBinding = true;
			Intent intent = new Intent(Podcast9264_Episode.this.getApplicationContext(), AudioCacheService.class);
			intent.setAction("com.mivorio.dev232445.app387456.AudioCache.action.START");
			bindService(intent, audioCacheServiceConnection, Context.BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null)
		{
			// Each receiver gets its own filter with CATEGORY_DEFAULT; actions outside a
			// receiver's filter are not delivered to it.
			IntentFilter filter = new IntentFilter("com.mivorio.dev232445.app387456.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev232445.app387456.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev232445.app387456.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev232445.app387456.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev232445.app387456.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Podcast9264_Episode$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
			{
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (fileDownloaderReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev232445.app387456.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev232445.app387456.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.mivorio.dev232445.app387456.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev232445.app387456.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			fileDownloaderReceiver = new Podcast9264_Episode$FileDownloaderReceiver(this);
			if (fileDownloaderReceiver != null)
			{
				registerReceiver(fileDownloaderReceiver, filter);
			}
		}

		if (audioCacheReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev232445.app387456.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheReceiver = new Podcast9264_Episode$AudioCacheServiceReceiver(this);
			if (audioCacheReceiver != null)
			{
				registerReceiver(audioCacheReceiver, filter);
			}
		}

		updateSeekBar();
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		// The cache is saved under the file name AudioCacheServiceReceiver watches for: directly
		// when the service is bound, otherwise through a SAVE_CACHE intent.
		if (audioCacheService != null)
		{
			audioCacheService.saveCache("Podcast9264_cache.dat");
		}
		else
		{
			Intent saveCache = new Intent(this.getApplicationContext(), AudioCacheService.class);
			saveCache.setAction("com.mivorio.dev232445.app387456.AudioCache.action.SAVE_CACHE");
			saveCache.putExtra("com.mivorio.dev232445.app387456.extra.FILENAME", "Podcast9264_cache.dat");
			startService(saveCache);
		}

		// Either flag means a bind was requested, so a connection still in progress is also
		// unbound. The service field is cleared so nothing uses the old reference.
		if (audioServiceBound || audioServiceBinding)
		{
			unbindService(audioServiceConnection);
			audioServiceBound = false;
			audioServiceBinding = false;
			audioService = null;
		}

		if (cacheServiceBound || cacheServiceBinding)
		{
			unbindService(audioCacheServiceConnection);
			cacheServiceBound = false;
			cacheServiceBinding = false;
			audioCacheService = null;
		}

		// Each receiver is unregistered and its field set to null, so the next onStart creates and
		// registers a new one.
		if (audioServiceReceiver != null)
		{
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (fileDownloaderReceiver != null)
		{
			unregisterReceiver(fileDownloaderReceiver);
			fileDownloaderReceiver = null;
		}

		if (audioCacheReceiver != null)
		{
			unregisterReceiver(audioCacheReceiver);
			audioCacheReceiver = null;
		}

		// Clearing these fields makes the next lookup find the views again after a restart.
		statusText = null;
		seekBar = null;

		ActivityHooks.stopSession();
	}

	/**
	 * Ids of the context-menu entries. onContextItemSelected switches on them and passes any other
	 * id to the superclass.
	 */
	private static final int AUDIO_CONTEXT_DOWNLOAD_AND_PLAY = 11;
	private static final int AUDIO_CONTEXT_DOWNLOAD = 12;
	private static final int AUDIO_CONTEXT_CANCEL_DOWNLOAD = 13;
	private static final int AUDIO_CONTEXT_STREAM = 14;
	private static final int AUDIO_CONTEXT_PLAY = 15;
	private static final int AUDIO_CONTEXT_PAUSE = 16;
	private static final int AUDIO_CONTEXT_STOP = 17;
	private static final int AUDIO_CONTEXT_REWIND = 18;
	private static final int AUDIO_CONTEXT_DELETE = 19;

}
