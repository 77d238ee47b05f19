/*
 * Shows one podcast episode from the loaded playlist with play, pause, stream, download and delete
 * controls, and keeps that view in step with an audio playback service and an audio cache service.
 * onStart looks up the playlist, loads the track from saved state or the launching intent, binds
 * both services and registers three broadcast receivers. onStop saves the cache file, unbinds the
 * services, unregisters the receivers and clears cached views. User actions either call the bound
 * services directly or, when the cache is not bound, send it intents. The track index, the
 * playlist and the service references are shared with the receivers and helper classes through
 * package-level fields and the static methods at the end.
 */
package com.mivorio.dev232445.app387456;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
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

public class Podcast9274_Episode extends SherlockActivity {
	/**
	 * Index used to look up the activity title; -1 means it has not been looked up yet, and a
	 * negative lookup result falls back to the app name.
	 */
	int appTitleId = -1;
	/**
	 * Playlist index of the displayed episode; -1 until a track is loaded.
	 */
	int currentTrack = -1;
	/**
	 * Nothing in this class sets it to true, so onCreateOptionsMenu removes the share item.
	 */
	private boolean showShareAction = false;
	/**
	 * Mode used by the play context item; onStart replaces it with the default from preferences.
	 */
	PlayMode playbackMode = PlayMode.STREAM;
	final Handler handler = new Handler();
	private PlayClickListener6 playClick = new PlayClickListener6(this, (byte) 0);
	private Podcast9274EpisodePauseClickListener pauseClick = new Podcast9274EpisodePauseClickListener(this, (byte) 0);
	/**
	 * Gates the download-and-play and download context items.
	 */
	private static boolean allowDownload = true;
	Playlist playlist;
	private MenuItem gotoItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
	/**
	 * Download bar, looked up lazily here and by the receivers; it stays null when the layout
	 * lacks the view.
	 */
	ProgressBar downloadProgress;
	/**
	 * Cached seek bar, cleared in onStop and looked up again by getSeekBar, resetProgress and
	 * updateSeekBar.
	 */
	SeekBar seekBar;
	/**
	 * Returns the cached seek bar and finds it in the layout on first use; after a non-null
	 * result, callers read the seekBar field directly.
	 */
	final SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		return seekBar;
	}
	
	TextView currentTimeText;
	private TextView totalTimeText;
	private TextView statusText;
	private ImageView frosting;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;
	private static ResourceLookup resourceLookup = new ResourceLookup();
	boolean cacheStarted;
	AudioService audioService;
	boolean serviceBound;
	/**
	 * Set once bindService has been called, before any connection is reported. This stops onStart
	 * from binding twice and still lets onStop unbind a binding that is pending.
	 */
	private boolean serviceBinding;
	private Podcast9274_Episode$AudioServiceReceiver audioReceiver;
	AudioCacheService audioCache;
	boolean cacheBound;
	/**
	 * Same pending-binding flag for the cache service, checked by onStart and cleared by onStop.
	 */
	private boolean cacheBinding;
	private Podcast9274_Episode$AudioCacheServiceReceiver cacheReceiver;
	private Podcast9274_Episode$FileDownloaderReceiver downloadReceiver;
	
	/**
	 * Returns the cache's status for url, or defaultStatus when no cache is bound or the cache
	 * reports NONE. Example: with no cache bound and a PLAYING default, the result is PLAYING.
	 */
	final CacheStatus resolveStatus(String url, CacheStatus defaultStatus) {
		CacheStatus status = CacheStatus.NONE;
		if (audioCache != null) {
			status = audioCache.getStatus(url);
		}
		if (status == CacheStatus.NONE) {
			status = defaultStatus;
		}
		return status;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.podcast_episode_podcast9274);
		
		TextView statusText = (TextView) findViewById(R.id.status_text);
		if (statusText != null) {
			try {
				// A parse failure leaves the text color set by the layout.
				statusText.setTextColor(ColorParser.parseColor("#bebebe"));
			} 
			catch (IllegalArgumentException e) {
			}
		}

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(playClick);
			// The play button, the pause button and the buttons area all open the same context
			// menu built in onCreateContextMenu.
			registerForContextMenu(playButton);
		}
		
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(pauseClick);
			registerForContextMenu(pauseButton);
		}
		
		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}
		if (buttonsView != null) {
			registerForContextMenu(buttonsView);
		}
		
		if (appTitleId == -1) {
			appTitleId = UiHelper.getActivityIndex(this, "com.mivorio.dev232445.app387456.Podcast9274");
		}
		
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			UiHelper.setupActionBar(actionBar, true, resourceLookup.getResourceId(this, "button_grid"));
			if (appTitleId >= 0) {
				UiHelper.setTitle(actionBar, UiHelper.getActivityTitle(this, appTitleId));
			}
			else {
				UiHelper.setTitle(actionBar, getString(R.string.app_name));
			}
		}

		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(2134061875);
		}
		
		if (savedInstanceState != null) {
			// A missing key reads as 0. The restored index is what onStart loads once the playlist
			// is set, because onStart prefers currentTrack over the intent's index.
			currentTrack = savedInstanceState.getInt("Track");
			if ((playlist != null) && (currentTrack != -1)) {
				loadTrack(currentTrack);
			}
		}
		
		if ((playlist != null) && (currentTrack == -1)) {
			Intent intent = getIntent();
			if (intent != null) {
				int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast9274_PlaylistManager.getLoadedPlaylist();
				loadTrack(trackIndex);
			}
		}
		
		ActivityHooks.onCreate(this);
		setVolumeControlStream(3);
	}

	/**
	 * Fills every view of the screen for the playlist item at index: title, "x of y" position,
	 * relative date, description, artist, cache status, duration and saved position. It then syncs
	 * play/pause and the status line with the bound service's player state. Nothing happens when
	 * the playlist is null or has no item at the index. Switching to a different index first
	 * resets the seek bar to 0:00, so the previous track's progress is not left on screen.
	 */
	private void loadTrack(int index) {
		if (playlist != null) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				if (index != currentTrack) resetProgress();
				currentTrack = index;
				String title = item.getTitle();
				String description = item.getDescription();
				String date = null;
				if ((item.getDate() != null) && (item.getDate().length() > 0)) {
					// A date that parses is shown relative to now with minute resolution and
					// abbreviations; one that does not parse is shown as its raw string, and an
					// empty date hides the date view.
					Date dateObj = DateParser.parse(item.getDate());
					Date now = new Date();
					if (dateObj != null) {
						date = DateUtils.getRelativeTimeSpanString(dateObj.getTime(), now.getTime(), 60000L,
								DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
					}
					else {
						date = item.getDate();
					}
				}
				else {
					date = "";
				}
				TextView titleView = (TextView) findViewById(R.id.title_text);
				if (titleView != null) {
					titleView.setText(title);
				}
				
				TextView trackView = (TextView) findViewById(R.id.track_text);
				String trackText;
				if ((currentTrack == -1) || (playlist == null)) {
					if (trackView != null) {
						trackView.setVisibility(View.GONE);
					}
				}
				else {
					// Shown one-based: index 0 of a 12-item playlist reads as 1 of 12.
					trackText = getString(R.string.x_of_y, currentTrack + 1, playlist.size());
					if (trackView != null) {
						trackView.setText(trackText);
						trackView.setVisibility(View.VISIBLE);
					}
				}
				TextView dateView = (TextView) findViewById(R.id.date_text);
				if ((date == null) || (date.length() <= 0)) {
					if (dateView != null) {
						dateView.setVisibility(View.GONE);
					}
				}
				else {
					if (dateView != null) {
						dateView.setText(date);
						dateView.setVisibility(View.VISIBLE);
					}
				}
				TextView descriptionView = (TextView) findViewById(R.id.description_text);
				if (descriptionView != null) {
					if (description != null) {
						descriptionView.setText(description);
					}
					else {
						descriptionView.setText(getString(R.string.no_description));
					}
				}
				// With no artist, the artist heading, divider and text are hidden.
				trackText = item.getArtist();
				TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
				View artistDivider = findViewById(R.id.artist_line);
				TextView artistTextView = (TextView) findViewById(R.id.artist_text);
				if (trackText.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistDivider != null) {
						artistDivider.setVisibility(View.VISIBLE);
					}
					if (artistTextView != null) {
						artistTextView.setText(trackText);
						artistTextView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistDivider != null) {
						artistDivider.setVisibility(View.GONE);
					}
					
					if (artistTextView != null) {
						artistTextView.setVisibility(View.GONE);
					}
				}
				// Shows the file's cache status only while a cache is bound; otherwise the status
				// line keeps its text.
				refreshStatus(item.getUri());
				if (item.getDuration() > 0) {
					setTotalTime(TimeFormatter.formatSeconds(item.getDuration()));
					if (getSeekBar() != null) {
						// The item's duration is in seconds while the seek bar works in
						// milliseconds, so a 90 s item gets a maximum of 90000.
						seekBar.setMax(item.getDuration() * 1000);
					}
				}
				// A saved position is applied only when it is above 0, so a fresh item keeps the
				// reset 0:00.
				updateProgressFor(item.getUri());
				updateGotoVisibility();
				updateMenuItems();

				// Uses the same per-state handling as applyPlayerState, so a track loaded while
				// the service is running shows the service's state at once.
				if (audioService != null) {
					updatePlayPauseButtons(audioService.isPlaying());
					PlayerState playerState = audioService.getPlayerState();
					if (playerState == PlayerState.Playing) {
						updateSeekBar();
						showLoadingIndicator();
						setStatusText(resolveStatus(getCurrentFile(), CacheStatus.PLAYING));
					} else if (playerState == PlayerState.Paused) {
						hideLoadingIndicator();
						setStatusText(CacheStatus.PAUSED);
					} else if (playerState == PlayerState.Stopped) {
						resetProgress();
						showLoadingIndicator();
						setStatusText(resolveStatus(getCurrentFile(), CacheStatus.STOPPED));
					} else if (playerState == PlayerState.Preparing) {
						showLoadingIndicator();
						if (playlist != null) {
							AudioItem item1 = playlist.getItem(currentTrack);
							// Buffering is shown only for remote items that are not cached; a
							// missing cache counts as not cached.
							if ((item1 != null) && (item1.isRemote()) && ((audioCache == null) || (!audioCache.isCached(item1
									.getUri())))) {
								setStatusMessage(getString(R.string.buffering));
							}
						}
					}
				}

				String trackInfo1 = "Podcast (" + UiHelper.getActivityTitle(this, appTitleId) + ")";

			}
		}
	}

	/**
	 * Starts the displayed track in the way its source allows. Local files and live streams play
	 * directly. A remote item plays from the cache when cached, streams in STREAM mode, or else
	 * starts a download with the same flags as the download-and-play context item, provided its
	 * status allows it and external storage is available. Each path that plays sends a PLAY intent
	 * with the track index, player type 2 and the seek bar position, and stores that position in
	 * the cache. Unsupported or non-remote items do nothing, and remote items with no bound cache
	 * show a toast.
	 */
	private void playTrack(PlayMode playMode) {
		if ((playlist != null) && (playlist.isValidIndex(currentTrack))) {
			if (audioService != null) {
				// The service gets this playlist and the user-initiated flag before any PLAY
				// intent, so the track index in the intent refers to this playlist.
				audioService.setPlaylist(playlist);
				audioService.syncPlaylist();
				audioService.setUserInitiated(true);
			}
			AudioItem item = playlist.getItem(currentTrack);
			if (item != null) {
				// In this branch the cache is optional; the position is saved only when it is bound.
				if (item.isLocalFile() || item.isLiveStream()) {
					Intent intent = new Intent("com.mivorio.dev232445.app387456.audio.action.PLAY", null,
							getApplicationContext(), AudioService.class);
					intent.putExtra("com.mivorio.dev232445.app387456.extra.TRACK_INDEX", currentTrack);
					intent.putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 2);
					// The seek position is the seek bar's progress in milliseconds, or 0 when
					// there is no seek bar.
					int seekTo = getSeekPosition();
					intent.putExtra("com.mivorio.dev232445.app387456.extra.SEEK_TO", seekTo);
					if (audioCache != null) {
						audioCache.setPosition(item.getUri(), seekTo);
					}
					setStatusText(CacheStatus.PLAYING);
					startPlayback(intent);
				} 
				else if ((item.isUnsupported()) || (!item.isRemote())) {
				}
				else if (audioCache != null) {
					String url;
					if (audioCache.isCached(item.getUri())) {
						Intent intent = new Intent("com.mivorio.dev232445.app387456.audio.action.PLAY", null,
								getApplicationContext(), AudioService.class);
						intent.putExtra("com.mivorio.dev232445.app387456.extra.TRACK_INDEX", currentTrack);
						intent.putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 2);
						int seekTo = getSeekPosition();
						intent.putExtra("com.mivorio.dev232445.app387456.extra.SEEK_TO", seekTo);
						audioCache.setPosition(item.getUri(), seekTo);
						// Shows STREAMING if the service is already streaming this same track, and
						// PLAYING otherwise.
						if ((audioService != null) &&
							(isCurrentTrack(audioService.getCurrentItem().getUri())) && (audioService.isStreaming())) {
							setStatusText(CacheStatus.STREAMING);
						}
						else {
							setStatusText(CacheStatus.PLAYING);
						}
						startPlayback(intent);
					}
					else if (playMode == PlayMode.STREAM) {
						Intent intent = new Intent("com.mivorio.dev232445.app387456.audio.action.PLAY", null,
								getApplicationContext(), AudioService.class);
						intent.putExtra("com.mivorio.dev232445.app387456.extra.TRACK_INDEX", currentTrack);
						intent.putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 2);
						int seekTo = getSeekPosition();
						intent.putExtra("com.mivorio.dev232445.app387456.extra.SEEK_TO", seekTo);
						audioCache.setPosition(item.getUri(), seekTo);
						// The reverse case: shows PLAYING if the service is already playing this
						// track from a local file.
						if ((audioService != null) &&
							(isCurrentTrack(audioService.getCurrentItem().getUri())) && (audioService.isPlayingLocalFile())) {
							setStatusText(CacheStatus.PLAYING);
						}
						else {
							setStatusText(CacheStatus.STREAMING);
						}
						startPlayback(intent);
					}
					else if (canDownload(item.getUri())) {
						url = item.getUri();
						if ((url != null) && (url.length() > 0)) {
							if (StorageChecker.isExternalStorageAvailable()) {
								audioCache.setPosition(item.getUri(), getSeekPosition());
								// A false return means the download did not start, and the user
								// gets a toast.
								if (!audioCache.download(url, false, true)) {
									Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
								}
							}
							else {
								Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
							}
						}
					}
				}
				else {
					Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Starts the audio service with the intent, then binds with that same intent if no binding
	 * exists; when already bound, it refreshes the seek bar from the service instead.
	 * serviceBinding is set before bindService so that onStart and onStop treat a pending binding
	 * as present.
	 */
	private void startPlayback(Intent intent) {
		startService(intent);
		if (!serviceBound) {
			serviceBinding = true;
			bindService(intent, audioConnection, BIND_AUTO_CREATE);
		}
		else {
			updateSeekBar();
		}
	}

	/**
	 * Shows exactly one of play or pause. true means playing, so pause is shown and a tap on the
	 * buttons area pauses; false shows play, and a tap plays.
	 */
	private void updatePlayPauseButtons(boolean visible) {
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
			buttonsView.setOnClickListener(visible ? pauseClick : playClick);
		}
		if (playButton != null) {
			playButton.setVisibility(visible ? View.GONE : View.VISIBLE);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * True only when a cache is bound and the url's status is none of QUEUED, DOWNLOADING,
	 * DOWNLOADED or PLAYING; with no cache, the result is false.
	 */
	private boolean canDownload(String url) {
		boolean canStart = false;
		if (audioCache != null) {
			CacheStatus status = audioCache.getStatus(url);
			if ((status != CacheStatus.QUEUED) && (status != CacheStatus.DOWNLOADING) && (status != CacheStatus.DOWNLOADED) && (status != CacheStatus.PLAYING)) {
				canStart = true;
			}
		}
		return canStart;
	}

	/**
	 * True when a service is bound and holds the same playlist as this screen, whatever track it
	 * is on.
	 */
	private boolean isServiceTrackInPlaylist() {
		return (audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist()));
	}

	/**
	 * True only for QUEUED or DOWNLOADING in a bound cache.
	 */
	private boolean isDownloadingOrQueued(String url) {
		boolean downloading = false;
		if (audioCache != null) {
			CacheStatus status = audioCache.getStatus(url);
			if ((status == CacheStatus.QUEUED) || (status == CacheStatus.DOWNLOADING)) {
				downloading = true;
			}
		}
		return downloading;
	}

	/**
	 * Narrower than isServiceTrackInPlaylist, because the service's track index must also equal
	 * the displayed track. It does not check whether the service is actually playing.
	 */
	private boolean isServicePlayingCurrent() {
		return (audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist()))
				&& (audioService.getTrackIndex() == currentTrack);
	}

	final boolean isCurrentTrack(String uri) {
		return (uri != null) && (uri.length() > 0) && (uri.equals(getCurrentFile()));
	}

	/**
	 * Pauses only when the service holds this playlist on the displayed track. It marks the file
	 * PAUSED in the cache before sending the PAUSE intent; in every other case nothing happens.
	 */
	final void pausePlayback() {
		boolean playingCurrentTrack = (audioService != null) && 
				(playlist != null) &&
				(playlist.isSamePlaylist(audioService.getPlaylist())) && 
				(audioService.getTrackIndex() == currentTrack);
		if (playingCurrentTrack) {
			if (audioCache != null) {
				audioCache.setStatus(getCurrentFile(), CacheStatus.PAUSED);
			}
			Intent intent = new Intent("com.mivorio.dev232445.app387456.audio.action.PAUSE", null,
					getApplicationContext(), AudioService.class);
			startService(intent);
		}
	}
	
	final void setStatusMessage(String message) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}
		if (statusText != null) {
			statusText.setText(message);
		}
	}

	/**
	 * STOPPED and READY clear the line, and any other status shows its label; callers must pass a
	 * non-null status because getLabel is called on it.
	 */
	private void setStatusText(CacheStatus status) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}
		if (statusText != null) {
			if ((status == CacheStatus.STOPPED) || (status == CacheStatus.READY)) {
				statusText.setText("");
			}
			else {
				statusText.setText(status.getLabel(this));
			}
		}
	}

	private int getSeekPosition() {
		return (getSeekBar() != null) ? seekBar.getProgress() : 0;
	}

	final void refreshStatus(String uri) {
		if (audioCache != null) {
			setStatusText(audioCache.getStatus(uri));
		}
	}
	
	/**
	 * URI of the displayed track, or the empty string when there is no playlist; all three
	 * receivers compare broadcast URIs against this value.
	 */
	final String getCurrentFile() {
		return (playlist != null) ? playlist.getUri(currentTrack) : "";
	}
	
	/**
	 * Restores the cache's saved position for uri to the seek bar and time label; a position of 0
	 * or no cache leaves both unchanged.
	 */
	final void updateProgressFor(String uri) {
		if (audioCache != null) {
			int progress = audioCache.getPosition(uri);
			if ((progress > 0) && (getSeekBar() != null)) {
				seekBar.setProgress(progress);
				setCurrentTime(TimeFormatter.formatMillis(progress));
			}
		}
	}
	
	/**
	 * Shows the go-to-current-track item when the service holds this playlist and the playlist's
	 * current index is not the displayed track. The menu is invalidated only when the visibility
	 * actually changes.
	 */
	final void updateGotoVisibility() {
		if (gotoItem != null) {
			boolean wasVisible = gotoItem.isVisible();
			boolean visible = (this.audioService != null) && 
				    (this.currentTrack != -1) && 
					(isServiceTrackInPlaylist()) && 
					!((playlist != null) && (playlist.getCurrentIndex() == currentTrack));
			Playlist currentPlaylist = playlist;
			AudioService service = this.audioService;
			if (wasVisible != visible) {
				gotoItem.setVisible(visible);
				invalidateOptionsMenu();
			}
		}
	}
	
	private void setTotalTime(String totalTime) {
		if (totalTimeText == null) {
			totalTimeText = (TextView)findViewById(R.id.time_total);
		}
		if (totalTimeText != null) {
			totalTimeText.setText(totalTime);
		}
	}
	
	/**
	 * Sets the download, cancel and delete items from the cache state of the displayed file, and
	 * hides all three when the cache or playlist is missing. invalidateOptionsMenu runs once at
	 * the end, and only if some item changed, so frequent progress broadcasts do not redraw an
	 * unchanged menu.
	 */
	final void updateMenuItems() {
		boolean needInvalidate = false;
		if ((this.audioCache == null) || (this.playlist == null)) {
			if ((this.downloadItem != null) && (this.downloadItem.isVisible())) {
				this.downloadItem.setVisible(false);
				needInvalidate = true;
			}
			if ((this.cancelDownloadItem != null) && (this.cancelDownloadItem.isVisible())) {
				this.cancelDownloadItem.setVisible(false);
				needInvalidate = true;
			}
			if ((this.deleteItem != null) && (this.deleteItem.isVisible())) {
				this.deleteItem.setVisible(false);
				needInvalidate = true;
			}
		}
		else {
			String uri = getCurrentFile();
			AudioItem item = playlist.getItem(currentTrack);
			
			boolean downloadable;
			// downloadable is false once the file is cached; the delete item checks the item and
			// the cache directly.
			if ((item != null) && (item.isRemote()) && (!audioCache.isCached(uri))) {
				downloadable = true;
			}
			else {
				downloadable = false;
			}
			
			if (this.downloadItem != null) {
				boolean visible = this.downloadItem.isVisible();
				// Download needs an uncached remote file whose status canDownload accepts; cancel
				// needs an uncached remote file that is queued or downloading.
				boolean shouldShow = (downloadable) && (canDownload(uri));
				if (visible != shouldShow) {
					this.downloadItem.setVisible(shouldShow);
					needInvalidate = true;
				}
			}
			if (this.cancelDownloadItem != null) {
				boolean visible = this.cancelDownloadItem.isVisible();
				boolean shouldShow = downloadable && isDownloadingOrQueued(uri);
				if (visible != shouldShow) {
					this.cancelDownloadItem.setVisible(shouldShow);
					needInvalidate = true;
				}
			}
			if (this.deleteItem != null) {
				boolean visible = this.deleteItem.isVisible();
				boolean shouldShow = (item != null) && (item.isRemote()) && (audioCache.isCached(getCurrentFile()));
				if (visible != shouldShow) {
					this.deleteItem.setVisible(shouldShow);
					needInvalidate = true;
				}
			}
		}
		if (needInvalidate) {
			invalidateOptionsMenu();
		}
	}
	
	final void setCurrentTime(String time) {
		if (currentTimeText == null) {
			currentTimeText = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeText != null) {
			currentTimeText.setText(time);
		}
	}
	
	/**
	 * Puts the seek bar at 0 and the time label at 0:00, looking up the seek bar first if the
	 * field was cleared.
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
	 * Looks up the seek bar every time, then shows one of two things. When the service is not
	 * prepared or is on another track, it shows the cache's saved position; otherwise it shows the
	 * service's live position and duration. While the service plays, the position ticker is posted
	 * to run one second later. Finally it reinstalls the seek listener and shows pause only if the
	 * service is playing this track.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if ((seekBar != null) && (audioService != null)) {
			boolean hasCurrentTrack = ((playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist())));
			boolean serviceRunningCurrent = (hasCurrentTrack) && (audioService.getTrackIndex() == currentTrack);
			if ((!audioService.isPrepared()) || (!serviceRunningCurrent)) {
				AudioItem item = null;
				if (playlist != null) {
					item = playlist.getItem(currentTrack);
				}
				if ((audioCache != null) && (item != null)) {
					int progress = audioCache.getPosition(item.getUri());
					if (progress > 0) {
						seekBar.setProgress(progress);
						setCurrentTime(TimeFormatter.formatMillis(progress));
					}
					else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				else {
					// Without a cache or an item, the bar goes to 0 but the time label is left
					// unchanged.
					seekBar.setProgress(0);
				}
			}
			else {
				seekBar.setMax(audioService.getDuration());
				int position = audioService.getPosition();
				if (position > 0) {
					seekBar.setProgress(position);
					setCurrentTime(TimeFormatter.formatMillis(position));
				}
				else {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
				int totalDuration = audioService.getDuration();
				if (totalDuration > 0) {
					setTotalTime(TimeFormatter.formatMillis(totalDuration));
				}
				else {
					setTotalTime("0:00");
				}
				if (audioService.isPlaying()) {
					seekBar.postDelayed(positionTicker, 1000L);
				}
			}
			seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener(this));
			updatePlayPauseButtons((audioService.isPlaying()) && (serviceRunningCurrent));
		}
	}
	
	private ProgressTicker loadingIndicator = new ProgressTicker(new LoadingIndicatorCallback(this));

	/**
	 * Called for the Paused state, where it starts the ticker blinking.
	 */
	final void hideLoadingIndicator() {
		if (this.loadingIndicator != null) {
			this.loadingIndicator.startBlinking();
		}
	}

	/**
	 * Stops the blinking and makes the current time visible. This method does not look up
	 * currentTimeText, so it does nothing until that field has been set.
	 */
	final void showLoadingIndicator() {
		if ((this.loadingIndicator != null) && (this.currentTimeText != null)) {
			this.loadingIndicator.stopBlinking();
			this.currentTimeText.setVisibility(View.VISIBLE);
		}
	}

	Runnable positionTicker = new PositionUpdateTask(this);
	
	private ServiceConnection audioConnection = new AudioServiceConnection3(this);
	private ServiceConnection cacheConnection = new Podcast9274EpisodeCacheConnection(this);

	@Override
	public void onBackPressed() {
		ActivityHooks.onBackPressed(this);
		finish();
	}

	/**
	 * Handles the ids added by onCreateContextMenu: 15 plays in the preferred mode, 14 streams, 11
	 * and 12 download with and without autoplay, 13 cancels, 16 pauses, 17 stops and 19 deletes.
	 * Without a bound cache, download and delete go to the cache service as intents, while cancel
	 * does nothing.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case 15:
			playTrack(playbackMode);
			handled = true;
			break;
		case 14:
			playTrack(PlayMode.STREAM);
			handled = true;
			break;
		case 11:
			if (audioCache != null) {
				audioCache.download(getCurrentFile(), false, true);
			} else {
				Intent intent = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.DOWNLOAD", null,
						getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", getCurrentFile());
				intent.putExtra("com.mivorio.dev232445.app387456.extra.AUTOPLAY", true);
				startService(intent);
			}
			handled = true;
			break;
		case 12:
			if (audioCache != null) {
				audioCache.download(getCurrentFile(), false, false);
			} else {
				Intent intent = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.DOWNLOAD", null,
						getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", getCurrentFile());
				intent.putExtra("com.mivorio.dev232445.app387456.extra.AUTOPLAY", false);
				startService(intent);
			}
			handled = true;
			break;
		case 13:
			if (audioCache != null) {
				audioCache.cancelDownload(getCurrentFile());
			}
			handled = true;
			break;
		case 16:
			if (isServicePlayingCurrent()) {
				pausePlayback();
			}
			handled = true;
			break;
		case 17:
			if (isServiceTrackInPlaylist()) {
				Intent intent = new Intent("com.mivorio.dev232445.app387456.audio.action.STOP", null,
						getApplicationContext(), AudioService.class);
				startService(intent);
			}
			handled = true;
			break;
		case 19:
			if (audioCache != null) {
				audioCache.delete(getCurrentFile());
			} else {
				Intent deleteIntent = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.DELETE", null,
						getApplicationContext(), AudioCacheService.class);
				deleteIntent.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", getCurrentFile());
				startService(deleteIntent);
			}
			handled = true;
			break;
		// Rewind seeks the service to 0 and resets the saved position of the playlist's current
		// item.
		case 18:
			if (isServiceTrackInPlaylist()) {
				audioService.seekTo(0);
				if ((audioCache != null) && (playlist != null)) {
					AudioItem currentItem = playlist.getCurrentItem();
					if (currentItem != null) {
						audioCache.setPosition(currentItem.getUri(), 0);
					}
				}
				// Only the seek bar of the track the service is on goes back to 0; a different
				// displayed track keeps its own progress.
				if ((getSeekBar() != null) && (isServicePlayingCurrent())) {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}
			handled = true;
			break;
		default:
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	/**
	 * Builds the context menu from the displayed item. A non-remote or cached item gets play,
	 * pause and stop according to the service state. An uncached remote item gets download,
	 * cancel, stream, pause and stop choices. Rewind is added when the seek bar is past 0, and
	 * delete when the file is cached; without a cache or playlist, only the header is set.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (menu == null) {
			return;
		}
		menu.setHeaderTitle(R.string.audio_context_menu_title);
		if ((audioCache == null) || (playlist == null)) {
			return;
		}

		AudioItem item = playlist.getItem(currentTrack);
		if ((item == null) || (!item.isRemote()) || (audioCache.isCached(getCurrentFile()))) {
			if (audioService != null) {
				if ((!isServicePlayingCurrent()) || (!audioService.isPlaying())) {
					addMenuItem(menu, 15, R.string.audio_context_menu_play);
				}
				if ((isServicePlayingCurrent()) && (audioService.isPlaying())) {
					addMenuItem(menu, 16, R.string.audio_context_menu_pause);
				}
				if ((isServicePlayingCurrent()) && ((audioService.isPlaying()) || (audioService.isPaused()))) {
					addMenuItem(menu, 17, R.string.audio_context_menu_stop);
				}
			} 
			else if ((!isServicePlayingCurrent()) || (!audioService.isPlaying())) {
				addMenuItem(menu, 15, R.string.audio_context_menu_play);
			}
		}
		else {
			if ((allowDownload) && (canDownload(getCurrentFile()))) {
				addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
				addMenuItem(menu, 12, R.string.audio_context_menu_download);
			}
			if (isDownloadingOrQueued(getCurrentFile())) {
				addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
			}
			String uri = getCurrentFile();
			boolean canStream = false;
			if (audioCache != null) {
				CacheStatus status = audioCache.getStatus(uri);
				// Stream is offered only when the file is not already streaming, downloading,
				// downloaded, playing or paused.
				canStream = (status != CacheStatus.STREAMING) && (status != CacheStatus.DOWNLOADING)
						&& (status != CacheStatus.DOWNLOADED) && (status != CacheStatus.PLAYING)
						&& (status != CacheStatus.PAUSED);
			}
			if (canStream) {
				addMenuItem(menu, 14, R.string.audio_context_menu_stream);
			}
			if ((isServicePlayingCurrent()) && (audioService.isPlaying())) {
				addMenuItem(menu, 16, R.string.audio_context_menu_pause);
			}
			if ((isServicePlayingCurrent()) && ((audioService.isPlaying()) || (audioService.isPaused()))) {
				addMenuItem(menu, 17, R.string.audio_context_menu_stop);
			}
		}

		// This reads the cached field without looking it up, so after onStop clears it, rewind is
		// left out until the seek bar is found again.
		if ((seekBar != null) && (seekBar.getProgress() > 0)) {
			addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
		}
		// audioCache is non-null here because of the early return above.
		if (audioCache.isCached(getCurrentFile())) {
			addMenuItem(menu, 19, R.string.audio_context_menu_delete);
		}
	}

	/**
	 * Adds an id only once, so a second request for the same id does not create a duplicate entry.
	 */
	private static void addMenuItem(ContextMenu menu, int id, int titleId) {
		if (menu.findItem(id) == null) {
			menu.add(0, id, 0, titleId);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case 0: dialog = DialogFactory.create(this);
	            break;
			default:
				dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * Inflates the menu and keeps the go-to, download, cancel and delete items so that
	 * updateMenuItems, updateGotoVisibility and onPrepareOptionsMenu can change their visibility
	 * later.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);
		gotoItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);
		
		if (showShareAction) {
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareMenuItem.getActionProvider();
				shareActionProvider.setShareHistoryFileName("share_history.xml");
				
				String appTitle = "";
				String trackTitle = getTitle().toString();
				if (playlist != null) {
					AudioItem item = playlist.getItem(currentTrack);
					if (item != null) {
						trackTitle = item.getTitle();
						String artistName = item.getArtist();
						String album = item.getAlbum();
						String dateString = item.getDate();
						boolean hasArtist = ((artistName != null) && (artistName.length() > 0));
						boolean hasAlbum = ((album != null) && (album.length() > 0));
						boolean hasDate = ((dateString != null) && (dateString.length() > 0));

						// Builds "Title (Artist, Album, Date)" from whichever parts exist,
						// followed by the URI; for example, artist A with a date but no album
						// gives "T (A, date) uri". A date that does not parse is left out.
						if ((hasArtist) || (hasAlbum) || (hasDate)) {
							trackTitle += " (";
							if (hasArtist) {
								trackTitle += artistName;
								if (hasAlbum) {
									trackTitle += ", " + album;
								}
								if (hasDate) {
									Date date = DateParser.parse(dateString);
									if (date != null) {
										trackTitle += ", " + DateUtils.formatDateTime(this, date.getTime(), 
												DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
									}
								}
							}
							else if (hasAlbum) {
								trackTitle += album;
								if (hasDate) {
									Date date = DateParser.parse(dateString);
									if (date != null) {
										trackTitle += ", " + DateUtils.formatDateTime(this, date.getTime(), 
												DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
									}
								}
							}
							else if (hasDate) {
								Date date = DateParser.parse(dateString);
								if (date != null) {
									trackTitle += DateUtils.formatDateTime(this, date.getTime(), 
											DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
								}
							}
							trackTitle += ")";
						}
						
						appTitle += trackTitle + " " + item.getUri();
					}
				}
				else {
					// Without a playlist, the share text falls back to the activity's window
					// title.
					appTitle = trackTitle;
				}
				
				Intent shareIntent = new Intent("android.intent.action.SEND");
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, appTitle));
				shareActionProvider.setShareIntent(shareIntent);
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		UiHelper.addCommonMenuItems(inflater, menu, true);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		ActivityHooks.onDestroy(this);
		super.onDestroy();
		if (frosting != null) {
			frosting.setImageDrawable(null);
			frosting.setBackgroundDrawable(null);
			frosting = null;
		}
	}
	
	/**
	 * Adopts the loaded playlist if there is one and shows the track index from the new intent; an
	 * intent without an index keeps the current track.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null) {
			setIntent(intent);
			Playlist newPlaylist = Podcast9274_PlaylistManager.getLoadedPlaylist();
			if (newPlaylist != null) {
				playlist = newPlaylist;
			}
			int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
			if (trackIndex != -1) {
				loadTrack(trackIndex);
			}
		}
	}

	/**
	 * The options items mirror the context actions: delete, download without autoplay, cancel,
	 * rewind and stop. Go-to loads the playlist's current index, with a toast when that index is
	 * -1 or no playlist exists.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.delete:
			if (audioCache != null) {
				audioCache.delete(getCurrentFile());
			} else {
				Intent deleteIntent = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.DELETE", null,
						getApplicationContext(), AudioCacheService.class);
				deleteIntent.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", getCurrentFile());
				startService(deleteIntent);
			}
			handled = true;
			break;
		case R.id.download:
			if (audioCache != null) {
				
				audioCache.download(getCurrentFile(), false, false);
			}
			else {
				Intent intent = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.DOWNLOAD", null,
						getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", getCurrentFile());
				intent.putExtra("com.mivorio.dev232445.app387456.extra.AUTOPLAY", false);
				startService(intent);
			}
			handled = true;
			break;
		case R.id.cancel_download:
			if (audioCache != null) {
				audioCache.cancelDownload(getCurrentFile());
			}
			handled = true;
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				int currentlyPlayingIndex = playlist.getCurrentIndex();
				if (currentlyPlayingIndex != -1) {
					loadTrack(currentlyPlayingIndex);
				}
				else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			handled = true;
			break;
		case R.id.preferences:
			Intent intent = new Intent(this, PodcastPreferences.class);
			startActivity(intent);
			handled = true;
			break;
		case R.id.rewind:
			if (isServiceTrackInPlaylist()) {
				audioService.seekTo(0);
				if ((audioCache != null) && (playlist != null)) {
					AudioItem currentItem = playlist.getCurrentItem();
					if (currentItem != null) {
						audioCache.setPosition(currentItem.getUri(), 0);
					}
				}
				if ((getSeekBar() != null) && (isServicePlayingCurrent())) {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}
			handled = true;
			break;
		case R.id.stop:
			if (isServiceTrackInPlaylist()) {
				Intent stopIntent = new Intent("com.mivorio.dev232445.app387456.audio.action.STOP", null,
						getApplicationContext(), AudioService.class);
				startService(stopIntent);
			}
			handled = true;
			break;
		default:
			handled = (UiHelper.handleMenuItem(this, item)) || (super.onOptionsItemSelected(item));
		}
		return handled;
	}
	
	@Override
	protected void onPause() {
		ActivityHooks.pauseSession();
		ActivityHooks.onPause(this);
		super.onPause();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}
	
	/**
	 * Recomputes item visibility every time the menu is prepared; unlike updateMenuItems it also
	 * checks allowDownload.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (gotoItem != null) {
			if ((playlist != null) && (audioService != null)) {
				boolean playlistContainsCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentIndex = playlist.getCurrentIndex();
				// Example: a service on this playlist at index 3 while index 1 is shown makes
				// go-to visible; at index 1 it is hidden.
				gotoItem.setVisible((playlistContainsCurrentTrack) && (currentIndex != -1) && (currentIndex != currentTrack));
			}
			else {
				gotoItem.setVisible(false);
			}
		}
		if ((allowDownload) && (this.audioCache != null) && (this.playlist != null)) {
			String uri = getCurrentFile();
			AudioItem item = playlist.getItem(currentTrack);
			
			boolean downloadable;
			if ((item != null) && (item.isRemote()) && (!audioCache.isCached(uri))) {
				downloadable = true;
			}
			else {
				downloadable = false;
			}
		
			if (this.downloadItem != null) {
				this.downloadItem.setVisible((downloadable) && (canDownload(uri)));
			}
			if (this.cancelDownloadItem != null) {
				this.cancelDownloadItem.setVisible((downloadable) && (isDownloadingOrQueued(uri)));
			}
			if (this.deleteItem != null) {
				this.deleteItem.setVisible((item != null) && (item.isRemote()) && (audioCache.isCached(getCurrentFile())));
			}
		}
		else
		{
			if (this.downloadItem != null) {
				this.downloadItem.setVisible(false);
			}
			if (this.cancelDownloadItem != null) {
				this.cancelDownloadItem.setVisible(false);
			}
			if (this.deleteItem != null) {
				this.deleteItem.setVisible(false);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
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
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		// Read back in onCreate as the track to load after a restore.
		bundle.putInt("Track", currentTrack);
	}
	
	/**
	 * Sets up in this order: playlist, track, preferred play mode, the two service bindings, the
	 * three receivers, then updateSeekBar. Each binding and receiver is guarded, so a second
	 * onStart without an onStop neither binds nor registers twice. updateSeekBar changes nothing
	 * while audioService is still null.
	 */
	@Override
    protected void onStart() {
        super.onStart();
        ActivityHooks.onStart(this);
        
        if (playlist == null) {
        	playlist = Podcast9274_PlaylistManager.getLoadedPlaylist();
        	playlist = Podcast9274_PlaylistManager.getLoadedPlaylist();
        	Playlist loadedPlaylist = playlist;
        }
        if (playlist != null) {
        	// An already known track takes priority over the launching intent's index.
        	if (currentTrack != -1) {
        		loadTrack(currentTrack);
        	} else {
        		Intent intent = getIntent();
        		if (intent != null) {
					int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
					if (trackIndex != -1) {
						loadTrack(trackIndex);
					}
				}
        	}
        }
        playbackMode = PodcastPreferences.getDefaultPlayMode(this);
        if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
			Intent intent = new Intent("com.mivorio.dev232445.app387456.audio.action.START", null,
					getApplicationContext(), AudioService.class);
			// Player type 2 is the value the audio service receiver checks in state broadcasts.
			intent.putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 2);
			bindService(intent, audioConnection, BIND_AUTO_CREATE);
        }
        
        if (!cacheBound && !cacheBinding) {
			cacheBinding = true;
			Intent cacheIntent = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.START", null,
					getApplicationContext(), AudioCacheService.class);
			bindService(cacheIntent, cacheConnection, BIND_AUTO_CREATE);
        }
        
        if (audioReceiver == null) {
        	IntentFilter filter = new IntentFilter("com.mivorio.dev232445.app387456.broadcast.STATE_CHANGED");
        	filter.addAction("com.mivorio.dev232445.app387456.broadcast.NOW_PLAYING_TEXT_CHANGED");
        	filter.addAction("com.mivorio.dev232445.app387456.broadcast.POSITION_CHANGED");
        	filter.addAction("com.mivorio.dev232445.app387456.broadcast.TRACK_CHANGED");
        	filter.addAction("com.mivorio.dev232445.app387456.broadcast.ERROR");
        	filter.addCategory("android.intent.category.DEFAULT");
	    	audioReceiver = new Podcast9274_Episode$AudioServiceReceiver(this);
	    	if (audioReceiver != null) {
	    		registerReceiver(audioReceiver, filter);
	    	}
        }
        
        if (downloadReceiver == null) {
        	IntentFilter filter = new IntentFilter("com.mivorio.dev232445.app387456.FileDownloader.broadcast.DOWNLOADED");
        	filter.addAction("com.mivorio.dev232445.app387456.FileDownloader.broadcast.PROGRESS");
        	filter.addAction("com.mivorio.dev232445.app387456.FileDownloader.broadcast.CANCELLED");
        	filter.addAction("com.mivorio.dev232445.app387456.FileDownloader.broadcast.ERROR");
        	filter.addCategory("android.intent.category.DEFAULT");
        	downloadReceiver = new Podcast9274_Episode$FileDownloaderReceiver(this);
        	if (downloadReceiver != null) {
        		registerReceiver(downloadReceiver, filter);
        	}
        }
        
        if (cacheReceiver == null) {
        	IntentFilter filter = new IntentFilter("com.mivorio.dev232445.app387456.AudioCache.broadcast.DOWNLOADED");
        	filter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.STATUS_CHANGE");
        	filter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.ALREADY_IN_CACHE");
        	filter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.DELETED");
        	filter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.CANCELLED");
        	filter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.ERROR");
        	filter.addCategory("android.intent.category.DEFAULT");
	    	cacheReceiver = new Podcast9274_Episode$AudioCacheServiceReceiver(this);
	    	if (cacheReceiver != null) {
	    		registerReceiver(cacheReceiver, filter);
	    	}
        }
        updateSeekBar();
	}
	
	/**
	 * Saves the cache under the same filename the cache receiver matches on LOADED, through the
	 * bound service or else by intent. It then unbinds both services, unregisters the three
	 * receivers and drops the cached views, so onStart must create all of them again.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (audioCache != null) {
			audioCache.saveCache("Podcast9274_cache.dat");
		} else {
			Intent intent = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.SAVE_CACHE", null,
					getApplicationContext(), AudioCacheService.class);
			intent.putExtra("com.mivorio.dev232445.app387456.extra.FILENAME", "Podcast9274_cache.dat");
			startService(intent);
		}

		// Unbinds even while a binding is only pending, since bindService was already called for
		// it.
		if (serviceBound || serviceBinding) {
			unbindService(audioConnection);
			this.serviceBound = false;
			this.serviceBinding = false;
			this.audioService = null;
		}
		if (cacheBound || cacheBinding) {
			unbindService(cacheConnection);
			this.cacheBound = false;
			this.cacheBinding = false;
			this.audioCache = null;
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
		this.statusText = null;
		this.seekBar = null;
		ActivityHooks.stopSession();
	}

	// Static entry points for the receivers and helpers that live outside this class.
	static void showTrack(Podcast9274_Episode episode, int index) {
		episode.loadTrack(index);
	}

	/**
	 * Same bar logic as the download receiver, but with values already in bar units; the bar hides
	 * when progress reaches max, as with 500 of 500.
	 */
	static void updateDownloadProgress(Podcast9274_Episode episode, int progress, int max) {
		if (episode.downloadProgress == null) {
			episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
		}
		if (episode.downloadProgress != null) {
			episode.downloadProgress.setMax(max);
			episode.downloadProgress.setProgress(progress);
			episode.downloadProgress.setVisibility(progress < max ? View.VISIBLE : View.GONE);
		}
	}

	static void beginPlayback(Podcast9274_Episode episode, Intent intent) {
		episode.startPlayback(intent);
	}

	/**
	 * Playing refreshes the seek bar and shows the cache status, defaulting to PLAYING. Paused
	 * shows PAUSED. Stopped resets progress and shows the cache status or STOPPED, which
	 * setStatusText renders as an empty line. Preparing shows buffering for remote items that are
	 * not cached.
	 */
	static void applyPlayerState(Podcast9274_Episode episode, PlayerState playerState) {
		episode.updatePlayPauseButtons(playerState == PlayerState.Playing);
		if (playerState == PlayerState.Playing) {
			episode.updateSeekBar();
			episode.showLoadingIndicator();
			episode.setStatusText(episode.resolveStatus(episode.getCurrentFile(), CacheStatus.PLAYING));
		} else if (playerState == PlayerState.Paused) {
			episode.hideLoadingIndicator();
			episode.setStatusText(CacheStatus.PAUSED);
		} else if (playerState == PlayerState.Stopped) {
			episode.resetProgress();
			episode.showLoadingIndicator();
			episode.setStatusText(episode.resolveStatus(episode.getCurrentFile(), CacheStatus.STOPPED));
		} else if (playerState == PlayerState.Preparing) {
			episode.showLoadingIndicator();
			if (episode.playlist != null) {
				AudioItem item = episode.playlist.getItem(episode.currentTrack);
				if ((item != null) && (item.isRemote())
						&& ((episode.audioCache == null) || (!episode.audioCache.isCached(item.getUri())))) {
					episode.setStatusMessage(episode.getString(R.string.buffering));
				}
			}
		}
	}

	static void showCacheStatus(Podcast9274_Episode episode, CacheStatus status) {
		episode.setStatusText(status);
	}

	static void playWithMode(Podcast9274_Episode episode, PlayMode playMode) {
		episode.playTrack(playMode);
	}

	/**
	 * Saves the status together with the service position when a service is bound to the url;
	 * otherwise it saves the status only.
	 */
	static void storeCacheStatus(Podcast9274_Episode episode, String url, CacheStatus status) {
		if ((url != null) && (episode.audioCache != null) && (episode.playlist != null)) {
			// -1 stands for no position from the service, either because none is bound or because
			// it is on a different URI.
			int position = episode.audioService != null && url.equals(episode.audioService.getCurrentItem().getUri()) ? episode.audioService.getPosition() : -1;
			if (position != -1) {
				episode.audioCache.setPositionAndStatus(url, position, status);
			}
			else {
				episode.audioCache.setStatus(url, status);
			}
		}
	}

	static void hideDownloadProgress(Podcast9274_Episode episode) {
		if (episode.downloadProgress == null) {
			episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
		}
		if (episode.downloadProgress != null) {
			episode.downloadProgress.setVisibility(View.GONE);
		}
	}

	static void showPlayButton(Podcast9274_Episode episode) {
		episode.updatePlayPauseButtons(false);
	}
}
