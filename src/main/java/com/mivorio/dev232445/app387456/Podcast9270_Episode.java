/*
 * Shows one episode of a playlist and controls its playback and download. onStart fetches the
 * current playlist from Podcast9270_PlaylistManager, shows the track, binds to AudioService and
 * AudioCacheService and registers three broadcast receivers. onStop saves the cache file, unbinds
 * both services, unregisters the receivers and clears audioService, audioCache and cached views.
 * Taps, context-menu and options-menu choices become PLAY, PAUSE, STOP or DOWNLOAD intents or
 * direct cache calls, while the receivers feed state, position and progress back through the
 * package-visible fields and methods. currentTrack, -1 until a track is shown, is kept across
 * recreation under the "Track" key and drives every lookup through getCurrentUri.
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

public class Podcast9270_Episode extends SherlockActivity {
	// Bits and pieces loaded from deferred resources
	private static ResourceLookup iconHelper = new ResourceLookup();

	/**
	 * -1 means not yet resolved; onCreate fills it from UiHelper.getActivityIndex, and a value of
	 * 0 or more selects the activity title over the app name.
	 */
	int actionBarIconRes = -1;
	private ImageView frostingView;

	// The current track being displayed
	int currentTrack = -1;
	/**
	 * When false, onCreateOptionsMenu removes the share item instead of building share text.
	 */
	private boolean showShareAction = false;

	// Menu items
	private MenuItem goToCurrentItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;

	/**
	 * Shared with the download and cache receivers, which look it up lazily and toggle its
	 * visibility.
	 */
	ProgressBar downloadProgress;

	/**
	 * Static, so it applies to every instance; when false, onPrepareOptionsMenu hides all download
	 * items and the context menu leaves out the download entries.
	 */
	private static boolean downloadsEnabled = true;
	/**
	 * Replaced on each onStart from the preferences; context item 15 plays with it.
	 */
	PlayMode playMode = PlayMode.STREAM;

	// Progress monitoring
	final Handler handler = new Handler();

	// View event related fields
	private ImageButton playButton;
	/**
	 * Set on the play button and, by setPlayPauseVisible, on the buttons area while nothing plays.
	 */
	private EpisodeToggleListener playClickListener = new EpisodeToggleListener(this, (byte) 0);
	private View buttonsView;
	private ImageButton pauseButton;
	/**
	 * Set on the pause button and on the buttons area while this track is playing.
	 */
	private EpisodePlayClickListener3 pauseClickListener = new EpisodePlayClickListener3(this, (byte) 0);

	// Field for controlling the audio service
	AudioService audioService;
	/**
	 * Cleared in onStop; when true, startAndBind skips bindService and only re-syncs the seek bar.
	 */
	boolean serviceBound;
	/**
	 * Marks a bind that has been requested but may not have connected yet, so onStart does not
	 * bind twice and onStop still unbinds.
	 */
	private boolean serviceBinding;

	// Field for controlling the audio cache
	AudioCacheService audioCache;
	/**
	 * Cache-service counterpart of serviceBound; cleared in onStop.
	 */
	boolean cacheBound;
	/**
	 * Cache-service counterpart of serviceBinding.
	 */
	private boolean cacheBinding;
	boolean cacheReady;

	/**
	 * The same connection objects must be passed to unbindService in onStop as were given to
	 * bindService.
	 */
	private ServiceConnection audioConnection = new EpisodeServiceConnection4(this);
	private ServiceConnection cacheConnection = new EpisodeCacheServiceConnection5(this);

	/**
	 * Looks the bar up once and caches it; callers test the result for null and then use the
	 * seekBar field directly.
	 */
	final SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		return seekBar;
	}

	/**
	 * Lets a cache status override a default. Example: the cache says DOWNLOADED, so that is
	 * returned; NONE, or no bound cache, gives back def such as PLAYING.
	 */
	final CacheStatus getStateOrDefault(String uri, CacheStatus def) {
		CacheStatus status = CacheStatus.NONE;
		if (audioCache != null) {
			status = audioCache.getStatus(uri);
		}
		if (status == CacheStatus.NONE) {
			return def;
		}
		return status;
	}

	// Current playlist
	Playlist playlist;
	/**
	 * A non-null receiver field means it is registered; onStart's null checks keep it from being
	 * registered twice.
	 */
	private Podcast9270_Episode$AudioServiceReceiver audioReceiver;
	private Podcast9270_Episode$FileDownloaderReceiver downloadReceiver;
	private Podcast9270_Episode$AudioCacheServiceReceiver cacheReceiver;
	TextView currentTimeText;

	private TextView totalTimeText;
	private TextView statusText;
	/**
	 * Blinks the time display while paused, driven by stopTicker and startTicker.
	 */
	private ProgressTicker ticker = new ProgressTicker(new EpisodeBlinkIndicator(this));

	/**
	 * Shared with the receivers; nulled in onStop so it is looked up again after restart.
	 */
	SeekBar seekBar;

	/**
	 * Fills the screen from the item at index and, when a service is bound, mirrors its player
	 * state the same way AudioServiceReceiver does. An index with no item leaves the screen
	 * unchanged. Order matters: progress is reset before currentTrack changes, then the texts,
	 * status, duration and the cached position are applied, then the menus.
	 */
	void showTrack(int index) {
		if (playlist != null) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				// Resetting only on a real track change keeps the position shown when the same
				// track is redisplayed.
				if (index != currentTrack) resetProgress();
				currentTrack = index;
				String title = item.getTitle();

				String desc = item.getDescription();

				String dateString = "";
				if (item.getDate() != null && item.getDate().length() > 0) {
					// A parsed date becomes an abbreviated relative span to now; an unparsable one
					// is shown as its raw text.
					Date dateTime = DateParser.parse(item.getDate());
					Date now = new Date();
					if (dateTime != null) {
						CharSequence sequence = DateUtils.getRelativeTimeSpanString(dateTime.getTime(),
								now.getTime(), DateUtils.MINUTE_IN_MILLIS,
								DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH);
						dateString = sequence.toString();
					} else {
						dateString = item.getDate();
					}
				}

				TextView text = (TextView) findViewById(R.id.title_text);
				if (text != null) {
					text.setText(title);
				}

				text = (TextView) findViewById(R.id.track_text);
				if (currentTrack != -1 && playlist != null) {
					// The display is 1-based: index 0 in a 12-item playlist fills x_of_y with 1
					// and 12.
					String trackText = getString(R.string.x_of_y, currentTrack + 1, playlist.size());
					if (text != null) {
						text.setText(trackText);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}

				text = (TextView) findViewById(R.id.date_text);
				if (dateString != null && dateString.length() > 0) {
					if (text != null) {
						text.setText(dateString);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}

				text = (TextView) findViewById(R.id.description_text);
				if (text != null) {
					if (desc != null) {
						text.setText(desc);
					} else {
						text.setText(getString(R.string.no_description));
					}
				}

				TextView heading = (TextView) findViewById(R.id.artist_heading);
				View divider = findViewById(R.id.artist_line);
				TextView artist = (TextView) findViewById(R.id.artist_text);
				String artistName = item.getArtist();

				// An empty artist hides heading, divider and text together; getArtist is expected
				// to return non-null.
				if (artistName.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (divider != null) {
						divider.setVisibility(View.VISIBLE);
					}
					if (artist != null) {
						artist.setText(artistName);
						artist.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (divider != null) {
						divider.setVisibility(View.GONE);
					}
					if (artist != null) {
						artist.setVisibility(View.GONE);
					}
				}

				refreshStatus(item.getUri());

				// Durations are in seconds while the bar works in milliseconds: 1800 s gives a max
				// of 1800000. A duration of 0 or less leaves max and total time as they were.
				if (item.getDuration() > 0) {
					setTotalTime(TimeFormatter.formatSeconds(item.getDuration()));

					if (getSeekBar() != null) {
						seekBar.setMax(item.getDuration() * 1000);
					}
				}

				// restoreProgress moves the bar only for a stored position above 0, so a track
				// never played stays at 0:00.
				restoreProgress(item.getUri());

				updateGotoItem();

				updateOptionsMenu();

				// Covers opening the screen on a track that is already playing, paused or
				// preparing, where no state broadcast may arrive.
				if (audioService != null) {
					setPlayPauseVisible(audioService.isPlaying());
					PlayerState state = audioService.getPlayerState();
					if (state == PlayerState.Playing) {
						syncSeekBar();
						startTicker();
						showStatus(getStateOrDefault(getCurrentUri(), CacheStatus.PLAYING));
					} else if (state == PlayerState.Paused) {
						stopTicker();
						showStatus(CacheStatus.PAUSED);
					} else if (state == PlayerState.Stopped) {
						resetProgress();
						startTicker();
						showStatus(getStateOrDefault(getCurrentUri(), CacheStatus.STOPPED));
					} else if (state == PlayerState.Preparing) {
						startTicker();
						// Only display buffering status if not current in
						// cache
						if (playlist != null) {
							// The item is fetched again by currentTrack because item may have been
							// reassigned above.
							item = playlist.getItem(currentTrack);
							if (item != null && item.isRemote()) {
								if (audioCache == null || !audioCache.isCached(item.getUri())) {
									showStatusText(getString(R.string.buffering));
								}
							}
						}
					}
				}

				String eventLabel = "Podcast (" + UiHelper.getActivityTitle(this, actionBarIconRes) + ")";
			}
		}
	}

	/**
	 * startService keeps the service running after onStop unbinds; binding happens only once,
	 * guarded by serviceBound. When already bound, the seek bar is re-synced at once.
	 */
	void startAndBind(Intent service) {
		startService(service);
		if (!serviceBound) {
			serviceBinding = true;
			bindService(service, audioConnection, Context.BIND_AUTO_CREATE);
		} else {
			syncSeekBar();
		}
	}

	/**
	 * Adds an entry only when no item with that id exists, so an id never appears twice in one
	 * menu.
	 */
	private static void addMenuItem(ContextMenu menu, int id, int resId) {
		android.view.MenuItem item = menu.findItem(id);
		if (item == null) {
			menu.add(0, id, 0, resId);
		}
	}

	/**
	 * STOPPED and READY blank the status line; every other status shows its label. The view is
	 * looked up once and cached until onStop.
	 */
	void showStatus(CacheStatus status) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}
		if (statusText != null) {
			if (status == CacheStatus.STOPPED || status == CacheStatus.READY) {
				statusText.setText("");
			} else {
				statusText.setText(status.getLabel(this));
			}
		}
	}

	/**
	 * Chooses how to play the displayed track. Local files and live streams play at once, and
	 * unsupported or non-remote items do nothing. A remote item plays from cache when cached,
	 * streams when mode is STREAM, and otherwise starts a download if its status allows. Without a
	 * bound cache, remote items only get a toast.
	 */
	void startPlayback(PlayMode mode) {
		if (playlist != null && playlist.isValidIndex(currentTrack)) {
			if (audioService != null) {
				// The service gets this playlist before PLAY, so the TRACK_INDEX sent with the
				// intent refers to the playlist on this screen.
				audioService.setPlaylist(playlist);
				audioService.syncPlaylist();
				audioService.setUserInitiated(true);
			}

			AudioItem item = playlist.getItem(currentTrack);
			if (item != null) {
				if (item.isLocalFile() || item.isLiveStream()) {
					Intent service = new Intent("com.mivorio.dev232445.app387456.audio.action.PLAY", null,
							getApplicationContext(), AudioService.class);
					service.putExtra("com.mivorio.dev232445.app387456.extra.TRACK_INDEX", currentTrack);
					service.putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 2);

					// The bar's progress is in milliseconds; storing it in the cache lets the
					// track resume there later.
					int currentPos = getSeekPosition();
					service.putExtra("com.mivorio.dev232445.app387456.extra.SEEK_TO", currentPos);

					if (audioCache != null) {
						audioCache.setPosition(item.getUri(), currentPos);
					}

					showStatus(CacheStatus.PLAYING);

					startAndBind(service);
				} else if (item.isUnsupported() || !item.isRemote()) {
					// Nothing to do for this item
				} else if (item.isRemote()) {
					if (audioCache != null) {
						if (audioCache.isCached(item.getUri())) {
							Intent service = new Intent("com.mivorio.dev232445.app387456.audio.action.PLAY", null,
									getApplicationContext(), AudioService.class);
							service.putExtra("com.mivorio.dev232445.app387456.extra.TRACK_INDEX", currentTrack);
							service.putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 2);

							int currentPos = getSeekPosition();
							service.putExtra("com.mivorio.dev232445.app387456.extra.SEEK_TO", currentPos);

							audioCache.setPosition(item.getUri(), currentPos);

							// Playing from cache still shows STREAMING if the service is already
							// streaming this track.
							if (audioService != null && isCurrentTrack(audioService.getCurrentItem().getUri())
									&& audioService.isStreaming()) {
								showStatus(CacheStatus.STREAMING);
							} else {
								showStatus(CacheStatus.PLAYING);
							}

							startAndBind(service);
						} else if (mode == PlayMode.STREAM) {

							Intent service = new Intent("com.mivorio.dev232445.app387456.audio.action.PLAY", null,
									getApplicationContext(), AudioService.class);

							service.putExtra("com.mivorio.dev232445.app387456.extra.TRACK_INDEX", currentTrack);
							service.putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 2);

							int currentPos = getSeekPosition();
							service.putExtra("com.mivorio.dev232445.app387456.extra.SEEK_TO", currentPos);

							audioCache.setPosition(item.getUri(), currentPos);

							// In stream mode, PLAYING is shown only when the service is already
							// playing this track from a local file.
							if (audioService != null && isCurrentTrack(audioService.getCurrentItem().getUri())
									&& audioService.isPlayingLocalFile()) {
								showStatus(CacheStatus.PLAYING);
							} else {
								showStatus(CacheStatus.STREAMING);
							}

							startAndBind(service);
						} else if (isDownloadable(item.getUri())) {
							String local = item.getUri();
							// Not cached and not streaming: download it first
							if (local != null && local.length() > 0) {
								if (StorageChecker.isExternalStorageAvailable()) {
									audioCache.setPosition(item.getUri(), getSeekPosition());
									// A false result from download means the download could not be
									// started, and a toast reports it.
									if (!audioCache.download(local, false, true)) {
										Toast.makeText(this, R.string.error_unable_to_start_download,
												Toast.LENGTH_LONG).show();
									}
								} else {
									Toast.makeText(this, R.string.error_external_storage_not_available,
											Toast.LENGTH_LONG).show();
								}
							}
						}
					} else {
						Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	/**
	 * Exactly one of play and pause is visible, and a tap on the buttons area calls the listener
	 * for the opposite action.
	 */
	void setPlayPauseVisible(boolean playing) {

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}

		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}

		if (buttonsView != null) {
			buttonsView.setOnClickListener(playing ? pauseClickListener : playClickListener);

		}

		if (playButton != null) {
			playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Every status except QUEUED, DOWNLOADING, DOWNLOADED and PLAYING counts as downloadable,
	 * including NONE, PAUSED, ERROR and CANCELLED; without a cache the answer is false.
	 */
	private boolean isDownloadable(String uri) {
		if (audioCache != null) {

			CacheStatus status = audioCache.getStatus(uri);
			return (status != CacheStatus.QUEUED && status != CacheStatus.DOWNLOADING
					&& status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING);
		}
		return false;
	}

	/**
	 * True when the service holds the same playlist, whatever its track or play state.
	 */
	private boolean isServicePlayingCurrent() {
		return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
	}

	private boolean isQueuedOrDownloading(String uri) {
		if (audioCache != null) {
			CacheStatus status = audioCache.getStatus(uri);
			return (status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING);
		}
		return false;
	}

	/**
	 * Adds to isServicePlayingCurrent the check that the service's track is the displayed one; it
	 * does not check whether sound is playing.
	 */
	private boolean isCurrentPlaying() {
		return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())
				&& audioService.getTrackIndex() == currentTrack);
	}

	final boolean isCurrentTrack(String uri) {
		return (uri != null && uri.length() > 0 && uri.equals(getCurrentUri()));
	}

	/**
	 * The cache is marked PAUSED before PAUSE is sent, and only when the service is on this
	 * playlist and track.
	 */
	final void pausePlayback() {
		boolean playlistIsPlaying = (audioService != null && playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist()));

		if (playlistIsPlaying && audioService.getTrackIndex() == currentTrack) {
			// Mark this track as paused in the cache
			if (audioCache != null) {
				audioCache.setStatus(getCurrentUri(), CacheStatus.PAUSED);
			}

			Intent service = new Intent("com.mivorio.dev232445.app387456.audio.action.PAUSE", null,
					getApplicationContext(), AudioService.class);
			startService(service);
		}
	}

	final void showStatusText(String text) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}
		if (statusText != null) {
			statusText.setText(text);
		}
	}

	/**
	 * Milliseconds from the bar, or 0 when the layout has no bar.
	 */
	private int getSeekPosition() {
		return (getSeekBar() != null) ? seekBar.getProgress() : 0;
	}

	/**
	 * Without a bound cache nothing changes, so the previous status text stays.
	 */
	final void refreshStatus(String uri) {
		if (audioCache != null) {
			CacheStatus status = audioCache.getStatus(uri);
			showStatus(status);
		}
	}

	/**
	 * Returns "" with no playlist; every caller that compares URIs rejects empty strings.
	 */
	final String getCurrentUri() {
		return (playlist != null) ? playlist.getUri(currentTrack) : "";
	}

	/**
	 * A stored position of 0 or less is ignored, so a bar reset just before stays at 0:00.
	 */
	final void restoreProgress(String uri) {
		if (audioCache != null) {
			int pos = audioCache.getPosition(uri);
			if (pos > 0) {
				if (getSeekBar() != null) {
					seekBar.setProgress(pos);

					setCurrentTime(TimeFormatter.formatMillis(pos));
				}
			}
		}
	}

	/**
	 * Shows the item when a bound service holds this playlist and the playlist's current index is
	 * not the displayed track; the menu is invalidated only when visibility flips.
	 */
	final void updateGotoItem() {
		if (goToCurrentItem != null) {
			boolean currentValue = goToCurrentItem.isVisible();
			boolean newValue = (audioService != null) && (currentTrack != -1) && (isServicePlayingCurrent())
					&& (playlist != null) && (playlist.getCurrentIndex() != currentTrack);
			if (currentValue != newValue) {
				goToCurrentItem.setVisible(newValue);
				invalidateOptionsMenu();
			}
		}

	}

	private void setTotalTime(String string) {
		if (totalTimeText == null) {
			totalTimeText = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeText != null) {
			totalTimeText.setText(string);
		}
	}

	/**
	 * Recomputes visibility of download, cancel and delete. Example: a remote uncached item with
	 * status DOWNLOADING hides download, shows cancel and hides delete. A single invalidate covers
	 * any number of changes.
	 */
	final void updateOptionsMenu() {
		boolean dirty = false;

		if (audioCache != null && playlist != null) {
			String uri = getCurrentUri();
			AudioItem item = playlist.getItem(currentTrack);
			boolean isCacheable = (item != null) && (item.isRemote()) && (!audioCache.isCached(uri));

			if (downloadItem != null) {
				boolean currentValue = downloadItem.isVisible();
				boolean newValue = isCacheable && (isDownloadable(uri));
				if (currentValue != newValue) {
					downloadItem.setVisible(newValue);
					dirty = true;
				}
			}

			if (cancelDownloadItem != null) {
				boolean currentValue = cancelDownloadItem.isVisible();
				boolean newValue = isCacheable && isQueuedOrDownloading(uri);
				if (currentValue != newValue) {
					cancelDownloadItem.setVisible(newValue);
					dirty = true;
				}
			}

			if (deleteItem != null) {
				boolean currentValue = deleteItem.isVisible();
				boolean newValue = (item != null) && (item.isRemote()) && audioCache.isCached(uri);
				if (currentValue != newValue) {
					deleteItem.setVisible(newValue);
					dirty = true;
				}
			}

		} else {
			if (downloadItem != null && downloadItem.isVisible()) {
				downloadItem.setVisible(false);
				dirty = true;
			}

			if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
				cancelDownloadItem.setVisible(false);
				dirty = true;
			}
			if (deleteItem != null && deleteItem.isVisible()) {
				deleteItem.setVisible(false);
				dirty = true;
			}
		}

		if (dirty) {
			invalidateOptionsMenu();
		}
	}

	final void setCurrentTime(String currentTime) {
		if (currentTimeText == null) {
			currentTimeText = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeText != null) {
			currentTimeText.setText(currentTime);
		}
	}

	/**
	 * Shows 0 on the bar and 0:00 without touching the cache, so the stored position survives.
	 */
	final void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	/**
	 * Re-reads the bar from the layout every time. If the service is prepared and on this playlist
	 * and track, it copies the service's duration and position in milliseconds; otherwise it
	 * restores the cached position. Then it installs the seek listener and shows play or pause to
	 * match. Without a bound service it does nothing.
	 */
	final void syncSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null && audioService != null) {
			boolean isThisServiceAndTrack = (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())
					&& audioService.getTrackIndex() == currentTrack);
			if (audioService.isPrepared() && isThisServiceAndTrack) {

				int duration = audioService.getDuration();
				seekBar.setMax(duration);

				int progress = audioService.getPosition();
				if (progress > 0) {
					seekBar.setProgress(progress);
					setCurrentTime(TimeFormatter.formatMillis(progress));
				} else {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}

				duration = audioService.getDuration();
				if (duration > 0) {
					setTotalTime(TimeFormatter.formatMillis(duration));
				} else {
					setTotalTime("0:00");
				}

				if (audioService.isPlaying()) {
					// progressUpdater is scheduled to run one second later, and only while the
					// service is playing.
					seekBar.postDelayed(progressUpdater, 1000);
				}
			} else {
				AudioItem item = null;
				if (playlist != null) {
					item = playlist.getItem(currentTrack);
				}
				if (audioCache != null && item != null) {
					int pos = audioCache.getPosition(item.getUri());
					if (pos > 0) {
						seekBar.setProgress(pos);
						setCurrentTime(TimeFormatter.formatMillis(pos));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");

					}
				} else {
					// Without a cache or item only the bar is zeroed; the time text keeps its
					// value.
					seekBar.setProgress(0);
				}
			}

			seekBar.setOnSeekBarChangeListener(new ProgressSeekListener2(this));
			setPlayPauseVisible(audioService.isPlaying() && isThisServiceAndTrack);
		}
	}

	Runnable progressUpdater = new EpisodeProgressUpdater2(this);

	/**
	 * Puts the ticker into its blinking mode, used for the paused state.
	 */
	final void stopTicker() {
		if (ticker != null) {
			ticker.startBlinking();
		}
	}

	/**
	 * Runs only once currentTimeText has been looked up by setCurrentTime; it stops the blinking
	 * and makes the time visible.
	 */
	final void startTicker() {
		if (ticker != null) {
			if (currentTimeText != null) {
				ticker.stopBlinking();
				currentTimeText.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onBackPressed() {
		ActivityHooks.onBackPressed(this);
		finish();
	}

	/**
	 * Ids 11 to 19 are the ones onCreateContextMenu adds with addMenuItem. The download and delete
	 * cases fall back to intents for AudioCacheService when no cache is bound, so the request
	 * still reaches the service.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = true;
		Intent service;
		switch (item.getItemId()) {
		case 11:
			if (audioCache != null) {
				audioCache.download(getCurrentUri(), false, true);
			} else {
				service = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.DOWNLOAD", null,
						getApplicationContext(), AudioCacheService.class);
				service.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", getCurrentUri());
				service.putExtra("com.mivorio.dev232445.app387456.extra.AUTOPLAY", true);
				startService(service);
			}
			break;

		case 12:
			if (audioCache != null) {
				audioCache.download(getCurrentUri(), false, false);
			} else {
				service = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.DOWNLOAD", null,
						getApplicationContext(), AudioCacheService.class);
				service.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", getCurrentUri());
				service.putExtra("com.mivorio.dev232445.app387456.extra.AUTOPLAY", false);
				startService(service);
			}
			break;

		case 14:
			startPlayback(PlayMode.STREAM);
			break;

		case 13:
			if (audioCache != null) {
				audioCache.cancelDownload(getCurrentUri());
			}
			break;

		case 15:
			startPlayback(playMode);
			break;

		// Pause is sent only when the service is on the displayed track.
		case 16:
			if (isCurrentPlaying()) {
				pausePlayback();
			}
			break;

		case 17:
			if (isServicePlayingCurrent()) {
				service = new Intent("com.mivorio.dev232445.app387456.audio.action.STOP", null,
						getApplicationContext(), AudioService.class);
				startService(service);
			}
			break;

		// Rewinds the service to 0 and zeroes the stored position of the playlist's current item,
		// which may differ from the displayed one. The bar is reset only when the displayed track
		// is the one playing.
		case 18:
			if (isServicePlayingCurrent()) {
				audioService.seekTo(0);
				if (audioCache != null && playlist != null) {
					AudioItem index = playlist.getCurrentItem();
					if (index != null) {
						audioCache.setPosition(index.getUri(), 0);
					}
				}
				if (getSeekBar() != null && isCurrentPlaying()) {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}
			break;

		case 19:
			if (audioCache != null) {
				audioCache.delete(getCurrentUri());
			} else {
				service = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.DELETE", null,
						getApplicationContext(), AudioCacheService.class);
				service.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", getCurrentUri());
				startService(service);
			}
			break;

		default:
			result = super.onContextItemSelected(item);
			break;
		}
		return result;
	}

	/**
	 * Sets up the layout, listeners, context menus and action bar. A saved "Track" value is shown
	 * here only if a playlist is already set; otherwise onStart shows it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.podcast_episode_podcast9270);

		TextView status = (TextView) findViewById(R.id.status_text);
		if (status != null) {
			try {
				// If the colour cannot be parsed, the exception is swallowed and the layout's
				// colour stays.
				status.setTextColor(ColorParser.parseColor("#bebebe"));
			} catch (IllegalArgumentException ex) {
			}
		}

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}

		if (playButton != null) {
			playButton.setOnClickListener(playClickListener);
			registerForContextMenu(playButton);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}

		if (pauseButton != null) {
			pauseButton.setOnClickListener(pauseClickListener);
			registerForContextMenu(pauseButton);
		}

		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}

		if (buttonsView != null) {
			registerForContextMenu(buttonsView);
		}

		if (actionBarIconRes == -1) {
			actionBarIconRes = UiHelper.getActivityIndex(this, "com.mivorio.dev232445.app387456.Podcast9270");
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			UiHelper.setupActionBar(actionBar, true, iconHelper.getResourceId(this, "button_grid"));

			if (actionBarIconRes >= 0) {
				UiHelper.setTitle(actionBar, UiHelper.getActivityTitle(this, actionBarIconRes));
			} else {
				UiHelper.setTitle(actionBar, getString(R.string.app_name));
			}
		}

		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			// ARGB value: alpha 0x7F, about half opacity, over grey 0x333333.
			frosting.setBackgroundColor(0x7F333333);
		}

		if (savedInstanceState != null) {
			currentTrack = savedInstanceState.getInt("Track");

			if (playlist != null && currentTrack != -1) {
				showTrack(currentTrack);
			}
		}

		if (playlist != null) {
			// Activity was just created, so not loaded from a saved state (or it
			// would have had a valid track value and
			// processed above)
			if (currentTrack == -1) {
				Intent extras = getIntent();
				if (extras != null) {
					// The caller passes the index to show in the TRACK_INDEX extra; -1 means none.
					int trackIndex = extras.getIntExtra("TRACK_INDEX", -1);
					playlist = Podcast9270_PlaylistManager.getCurrentPlaylist();
					showTrack(trackIndex);
				}
			}
		}

		ActivityHooks.onCreate(this);

		// While this screen is in front, the volume keys control the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// Entries are built only when both a cache and a playlist are present. Remote uncached
		// items get download, cancel, stream, pause and stop; other items get play, pause and
		// stop. Rewind appears when the bar is past 0, and delete when the file is cached.
		if (menu != null) {
			menu.setHeaderTitle(R.string.audio_context_menu_title);

			AudioItem item = null;
			if (audioCache != null && playlist != null) {
				item = playlist.getItem(currentTrack);

				boolean isCacheable = (item != null && item.isRemote() && !audioCache
						.isCached(getCurrentUri()));

				if (isCacheable) {
					if (downloadsEnabled) {
						if (isDownloadable(getCurrentUri())) {

							addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);

							addMenuItem(menu, 12, R.string.audio_context_menu_download);
						}
					}

					if (isQueuedOrDownloading(getCurrentUri())) {
						addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
					}

					// Streaming is offered only when the track is not already streaming,
					// downloading, downloaded, playing or paused.
					boolean canStream = false;
					String uri = getCurrentUri();
					if (audioCache != null) {
						CacheStatus currentState = audioCache.getStatus(uri);
						if (currentState != CacheStatus.STREAMING && currentState != CacheStatus.DOWNLOADING
								&& currentState != CacheStatus.DOWNLOADED && currentState != CacheStatus.PLAYING
								&& currentState != CacheStatus.PAUSED) {
							canStream = true;
						} else {
							canStream = false;
						}
					} else {
						canStream = false;
					}

					if (canStream) {
						addMenuItem(menu, 14, R.string.audio_context_menu_stream);
					}

					// isCurrentPlaying returning true implies audioService is non-null, so the
					// following call is guarded.
					if (isCurrentPlaying() && audioService.isPlaying()) {
						addMenuItem(menu, 16, R.string.audio_context_menu_pause);
					}

					if (isCurrentPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
						addMenuItem(menu, 17, R.string.audio_context_menu_stop);
					}

				} else if (audioService != null) {
					// If this isn't currently being played, just show a "Play"
					// option on the context menu.
					if ((!isCurrentPlaying() || !audioService.isPlaying())) {
						addMenuItem(menu, 15, R.string.audio_context_menu_play);
					}

					if (isCurrentPlaying() && audioService.isPlaying()) {
						addMenuItem(menu, 16, R.string.audio_context_menu_pause);
					}

					if (isCurrentPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
						addMenuItem(menu, 17, R.string.audio_context_menu_stop);
					}
				} else {
					// Here audioService is null, so isCurrentPlaying is false and short-circuit
					// evaluation adds Play without calling isPlaying.
					if (!isCurrentPlaying() || !audioService.isPlaying()) {
						addMenuItem(menu, 15, R.string.audio_context_menu_play);
					}
				}

				if (seekBar != null && seekBar.getProgress() > 0) {
					addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
				}

				if (audioCache.isCached(getCurrentUri())) {
					addMenuItem(menu, 19, R.string.audio_context_menu_delete);
				}
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialog id 0 comes from DialogFactory; any other id goes to the superclass.
		Dialog dialog = null;
		switch (id) {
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
	public boolean onCreateOptionsMenu(Menu menu) {
		// The four menu items are kept in fields so updateOptionsMenu and onPrepareOptionsMenu can
		// toggle them later. Example of share text: title T, artist A, album B and a parsable date
		// D give "T (A, B, D) " followed by the URI.
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);
		goToCurrentItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);

		if (showShareAction) {
			MenuItem share = menu.findItem(R.id.share);

			if (share != null) {
				ShareActionProvider provider = (ShareActionProvider) share.getActionProvider();
				provider.setShareHistoryFileName("share_history.xml");

				String text = "";
				String activityTitle = getTitle().toString();
				if (playlist != null) {
					AudioItem playlistItem = playlist.getItem(currentTrack);
					if (playlistItem != null) {
						String title = playlistItem.getTitle();

						String subtitle = playlistItem.getArtist();
						String subtitle2 = playlistItem.getAlbum();
						String publishTime = playlistItem.getDate();

						boolean hasSubtitle = subtitle != null && subtitle.length() > 0;
						boolean hasSubtitle2 = subtitle2 != null && subtitle2.length() > 0;
						boolean hasDate = publishTime != null && publishTime.length() > 0;

						if (!hasSubtitle && !hasSubtitle2 && !hasDate) {
							// No subtitle stuff, so empty parens shouldn't be
							// added
						} else {
							StringBuffer buffer = new StringBuffer();
							buffer.append(title);
							buffer.append(" (");
							// Normal formatting when a real subtitle exists
							// (being "subtitle1" and "date" stuffed
							// in the parens)
							if (hasSubtitle) {
								buffer.append(subtitle);

								// Also add the second subtitle and the date
								if (hasSubtitle2) {
									buffer.append(", ");
									buffer.append(subtitle2);
								}
								if (hasDate) {
									Date dateTime = DateParser.parse(publishTime);
									if (dateTime != null) {

										CharSequence dateString = DateUtils.formatDateTime(this, dateTime.getTime(),
												DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
										buffer.append(", ");
										buffer.append(dateString);
									}
								}

							} else if (hasSubtitle2) {
								buffer.append(subtitle2);
								if (hasDate) {
									Date dateTime = DateParser.parse(publishTime);
									if (dateTime != null) {

										CharSequence dateString = DateUtils.formatDateTime(this, dateTime.getTime(),
												DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
										buffer.append(", ");
										buffer.append(dateString);
									}
								}
							} else if (hasDate) {
								Date dateTime = DateParser.parse(publishTime);
								if (dateTime != null) {

									CharSequence dateString = DateUtils.formatDateTime(this, dateTime.getTime(),
											DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
									buffer.append(dateString);
								}
							}

							buffer.append(")");

							title = buffer.toString();
						}

						text = title;
						text += " ";
						text += playlistItem.getUri();
					}

				} else {
					text = activityTitle;
				}

				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, text));
				provider.setShareIntent(intent);
			}

		} else {
			menu.removeItem(R.id.share);
		}

		// Common menu items are added after the share item is handled.
		UiHelper.addCommonMenuItems(inflater, menu, true);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// Releases drawables held by frostingView, if one is set, after the hooks and the
		// superclass have run.
		ActivityHooks.onDestroy(this);
		super.onDestroy();

		if (frostingView != null) {
			frostingView.setImageDrawable(null);
			frostingView.setBackgroundDrawable(null);
			frostingView = null;
		}
	}

	/**
	 * Keeps the old playlist when the manager returns none; an index of -1 leaves the shown track
	 * unchanged.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null) {
			setIntent(intent);

			Playlist newPlaylist = Podcast9270_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				playlist = newPlaylist;
			}
			int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
			if (trackIndex != -1) {
				showTrack(trackIndex);
			}
		}
	}

	/**
	 * Download here never autoplays. The default case returns false only when neither UiHelper nor
	 * the superclass handled the item.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		Intent service;
		switch (item.getItemId()) {

		case R.id.stop:
			if (isServicePlayingCurrent()) {
				service = new Intent("com.mivorio.dev232445.app387456.audio.action.STOP", null,
						getApplicationContext(), AudioService.class);
				startService(service);
			}
			break;

		case R.id.preferences:
			startActivity(new Intent(this, PodcastPreferences.class));
			break;

		case R.id.download:

			if (audioCache != null) {
				audioCache.download(getCurrentUri(), false, false);
			} else {
				service = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.DOWNLOAD", null,
						getApplicationContext(), AudioCacheService.class);
				service.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", getCurrentUri());
				service.putExtra("com.mivorio.dev232445.app387456.extra.AUTOPLAY", false);
				startService(service);
			}
			break;

		case R.id.cancel_download:
			if (audioCache != null) {
				audioCache.cancelDownload(getCurrentUri());
			}
			break;

		case R.id.goto_current_track:
			if (playlist != null) {
				int current = playlist.getCurrentIndex();
				if (current != -1) {
					showTrack(current);
				} else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			break;

		case R.id.rewind:
			if (isServicePlayingCurrent()) {
				audioService.seekTo(0);
				if (audioCache != null && playlist != null) {
					AudioItem index = playlist.getCurrentItem();
					if (index != null) {
						audioCache.setPosition(index.getUri(), 0);
					}
				}
				if (getSeekBar() != null && isCurrentPlaying()) {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}

			break;

		case R.id.delete:
			if (audioCache != null) {

				audioCache.delete(getCurrentUri());

			} else {
				service = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.DELETE", null,
						getApplicationContext(), AudioCacheService.class);
				service.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", getCurrentUri());
				startService(service);

			}
			break;

		default:
			if (!UiHelper.handleMenuItem(this, item) && !super.onOptionsItemSelected(item)) {
				result = false;
			}
			break;
		}
		return result;
	}

	@Override
	protected void onPause() {
		ActivityHooks.pauseSession();
		ActivityHooks.onPause(this);
		super.onPause();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Recomputes every visibility each time the menu is prepared, with downloadsEnabled taking
		// priority over cache state.
		boolean result = true;

		if (goToCurrentItem != null) {
			if (playlist != null && audioService != null) {
				boolean playlistIsPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
				int current = playlist.getCurrentIndex();

				// Go-to-current is shown when the service holds this playlist and its current
				// index is set and differs from the displayed track.
				goToCurrentItem.setVisible(playlistIsPlaying && current != -1 && current != currentTrack);
			} else {
				goToCurrentItem.setVisible(false);
			}
		}

		if (downloadsEnabled) {
			if (audioCache != null && playlist != null) {
				String uri = getCurrentUri();
				AudioItem listItem = playlist.getItem(currentTrack);
				boolean audioItem = (listItem != null && listItem.isRemote() && !audioCache
						.isCached(uri));

				if (downloadItem != null) {
					downloadItem.setVisible(audioItem && (isDownloadable(uri)));
				}

				if (cancelDownloadItem != null) {
					cancelDownloadItem.setVisible(audioItem && isQueuedOrDownloading(uri));
				}

				if (deleteItem != null) {
					deleteItem.setVisible(listItem != null && listItem.isRemote() && audioCache.isCached(uri));
				}

			} else {
				if (downloadItem != null) {
					downloadItem.setVisible(false);
				}
				if (cancelDownloadItem != null) {
					cancelDownloadItem.setVisible(false);
				}
				if (deleteItem != null) {
					deleteItem.setVisible(false);
				}
			}
		} else {
			if (downloadItem != null) {
				downloadItem.setVisible(false);
			}
			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(false);
			}
			if (deleteItem != null) {
				deleteItem.setVisible(false);
			}
		}

		return super.onPrepareOptionsMenu(menu) && result;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityHooks.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Read back in onCreate to restore the displayed track after recreation.
		savedInstanceState.putInt("Track", currentTrack);
	}

	/**
	 * Loads the playlist and shows the saved or requested track, reads the play mode, binds both
	 * services, registers the receivers, then syncs the bar. The binding flags and null receiver
	 * fields keep repeated starts from doing the work twice.
	 */
	@Override
	protected void onStart() {

		super.onStart();

		ActivityHooks.onStart(this);

		// Fetch the playlist if it isn't set yet
		if (playlist == null) {
			playlist = Podcast9270_PlaylistManager.getCurrentPlaylist();
			playlist = Podcast9270_PlaylistManager.getCurrentPlaylist();
		}

		if (playlist != null) {
			if (currentTrack != -1) {
				showTrack(currentTrack);
			} else {
				Intent extras = getIntent();
				if (extras != null) {
					int trackIndex = extras.getIntExtra("TRACK_INDEX", -1);
					if (trackIndex != -1) {
						showTrack(trackIndex);
					}
				}
			}
		}

		// Read on every start, so a preference change takes effect when the screen returns.
		playMode = PodcastPreferences.getDefaultPlayMode(this);

		Intent service;

		// Start up the service if it isn't running...
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
			service = new Intent("com.mivorio.dev232445.app387456.audio.action.START", null,
					getApplicationContext(), AudioService.class);
			// Player type 2 is the type AudioServiceReceiver accepts.
			service.putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 2);
			bindService(service, audioConnection, Context.BIND_AUTO_CREATE);
		}

		if (!cacheBound && !cacheBinding) {
			cacheBinding = true;
			service = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.START", null,
					getApplicationContext(), AudioCacheService.class);
			bindService(service, cacheConnection, Context.BIND_AUTO_CREATE);
		}

		if (audioReceiver == null) {
			IntentFilter audioFilter = new IntentFilter("com.mivorio.dev232445.app387456.broadcast.STATE_CHANGED");
			audioFilter.addAction("com.mivorio.dev232445.app387456.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioFilter.addAction("com.mivorio.dev232445.app387456.broadcast.POSITION_CHANGED");
			audioFilter.addAction("com.mivorio.dev232445.app387456.broadcast.TRACK_CHANGED");
			audioFilter.addAction("com.mivorio.dev232445.app387456.broadcast.ERROR");
			audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Podcast9270_Episode$AudioServiceReceiver(this);
			if (audioReceiver != null) {
				registerReceiver(audioReceiver, audioFilter);
			}
		}

		if (downloadReceiver == null) {
			IntentFilter downloadFilter = new IntentFilter(
					"com.mivorio.dev232445.app387456.FileDownloader.broadcast.DOWNLOADED");
			downloadFilter.addAction("com.mivorio.dev232445.app387456.FileDownloader.broadcast.PROGRESS");
			downloadFilter.addAction("com.mivorio.dev232445.app387456.FileDownloader.broadcast.CANCELLED");
			downloadFilter.addAction("com.mivorio.dev232445.app387456.FileDownloader.broadcast.ERROR");
			downloadFilter.addCategory(Intent.CATEGORY_DEFAULT);
			downloadReceiver = new Podcast9270_Episode$FileDownloaderReceiver(this);
			if (downloadReceiver != null) {
				registerReceiver(downloadReceiver, downloadFilter);
			}
		}

		if (cacheReceiver == null) {
			IntentFilter cacheFilter = new IntentFilter(
					"com.mivorio.dev232445.app387456.AudioCache.broadcast.DOWNLOADED");
			cacheFilter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.STATUS_CHANGE");
			cacheFilter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.ALREADY_IN_CACHE");
			cacheFilter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.DELETED");
			cacheFilter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.CANCELLED");
			cacheFilter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.ERROR");
			cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new Podcast9270_Episode$AudioCacheServiceReceiver(this);
			if (cacheReceiver != null) {
				registerReceiver(cacheReceiver, cacheFilter);
			}
		}

		// Does work only if audioService is already set; otherwise the bar is updated later from
		// the service's broadcasts.
		syncSeekBar();
	}

	/**
	 * Saves the cache first, while it may still be bound; if it is not bound, a SAVE_CACHE intent
	 * asks the service to write the same file.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		// Save the cached state here, so if the app crashes or is otherwise
		// unloaded we shouldn't lose cache data.
		if (audioCache != null) {
			audioCache.saveCache("Podcast9270_cache.dat");
		} else {
			Intent cacheService = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.SAVE_CACHE", null,
					getApplicationContext(), AudioCacheService.class);
			cacheService.putExtra("com.mivorio.dev232445.app387456.extra.FILENAME", "Podcast9270_cache.dat");

			startService(cacheService);
		}

		// Unbinds whenever a bind was requested, even if it never connected, since bindService was
		// already called.
		if (serviceBound || serviceBinding) {
			unbindService(audioConnection);
			serviceBound = false;
			serviceBinding = false;
			audioService = null;
		}

		if (cacheBound || cacheBinding) {
			unbindService(cacheConnection);
			cacheBound = false;
			cacheBinding = false;
			audioCache = null;
		}

		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}

		if (downloadReceiver != null) {
			unregisterReceiver(downloadReceiver);
			downloadReceiver = null;
		}

		if (cacheReceiver != null) {
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}

		// Cached views are dropped so they are looked up fresh on the next start.
		statusText = null;
		seekBar = null;

		ActivityHooks.stopSession();
	}
}
