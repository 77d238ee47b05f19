/*
 * Shows one podcast episode from the current playlist and lets the user stream, download, play,
 * pause, rewind or delete it. onStart binds to the playback and cache services and registers three
 * broadcast receivers; onStop saves the cache, unbinds and unregisters them, so the service
 * references are usable only between those calls. showTrack fills the text views for the chosen
 * index, then syncs status, seek bar, menus and controls from the services, and the receivers call
 * the same package-private methods as events arrive. Each method works out the current URI from
 * trackIndex and playlist.
 */
package com.mivorio.dev232445.app387456;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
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

public class Podcast9262_Episode extends SherlockActivity {

	// Button listeners
	private class ButtonClickListener implements View.OnClickListener {
		/**
		 * Ignored until a playlist is set; otherwise plays with the playMode read from preferences
		 * in onStart, which may stream or download first.
		 */
		public void onClick(View widget) {
			if (playlist != null) {
				playTrack(playMode);
			}
		}
	}
	private class PlayClickListener implements View.OnClickListener {
		/**
		 * Sends PAUSE only while the audio service is bound; a click that comes before binding
		 * completes does nothing.
		 */
		public void onClick(View widget) {
			if (audioService != null) {
				startService(new Intent("com.mivorio.dev232445.app387456.audio.action.PAUSE", null, getApplicationContext(), AudioService.class));
			}
		}
	}
	
	/**
	 * Each run flips the time view between visible and invisible, which makes the time blink;
	 * ProgressTicker is given this runnable in the field initializer and runs it.
	 */
	final class ControlBlinkRunnable implements Runnable {
		public void run() {
			if (currentTimeView != null) {
				int visibility = currentTimeView.getVisibility();
				if (visibility == View.VISIBLE) {
					currentTimeView.setVisibility(View.INVISIBLE);
				} else {
					currentTimeView.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
    /**
     * Binding fills audioCacheService and clears cacheBinding, so onStart will not bind again
     * while the connection holds; disconnection clears the reference and the bound flag.
     */
    private class CacheServiceConnection implements ServiceConnection {
		public void onServiceConnected(ComponentName name, IBinder service) {
			audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
	        cacheBound = true;
	        cacheBinding = false;
		}
		public void onServiceDisconnected(ComponentName name) {
			audioCacheService = null;
			cacheBound = false;
		}
	}
    
	/**
	 * Once connected, updateProgress runs at once so the seek bar and controls catch up with
	 * whatever the service is already playing.
	 */
	private class PlaybackServiceConnection implements ServiceConnection {
		public void onServiceConnected(ComponentName name, IBinder service) {
			audioService = ((AudioService.LocalBinder)service).getService();
	        serviceBound = true;
	        serviceBinding = false;
	        updateProgress();
		}
		public void onServiceDisconnected(ComponentName name) {
			audioService = null;
			serviceBound = false;
		}
	}
	
	/**
	 * updateProgress posts this on the seek bar every 1000 ms while audio plays, so updateProgress
	 * keeps rescheduling itself.
	 */
	final class ProgressUpdateRunnable implements Runnable {
		public void run() {
			updateProgress();
		}
	}

	// Audio cache constants
	public static final String AUDIO_CACHE_FILENAME = "Podcast9262_cache.dat";

	// Resource IDs
	int titleResId = -1;

	// Audio cache and service
	AudioCacheService audioCacheService;
	// Is audio playback service bound?
	boolean serviceBound;
	// Is audio service starting up?
	private boolean serviceBinding;
	// Audio service
	AudioService audioService;
	// Track index in playlist
	int trackIndex = -1;
	// Broadcast receiver for audio playback
	private Podcast9262_Episode$AudioServiceReceiver audioServiceReceiver;
	// Constants
	private static boolean downloadsEnabled = true;

	// Options menu items
	private MenuItem gotoCurrentItem;
	/**
	 * Menu items captured in onCreateOptionsMenu; they stay null until the menu is built, and each
	 * update method skips null items.
	 */
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
	
	// Progress text view
	TextView currentTimeView;
	// Play button and container
	private ImageButton playButton;
	// Pause button and container
	private ImageButton pauseButton;
	// Seek bar
	SeekBar seekBar;
	// Total time view
	private TextView totalTimeView;
	// Buttons
	private View buttonsView;
	// Current playlist
	Playlist playlist;
	// Handler for delayed UI updates
	final Handler handler = new Handler();
	// Status text view
	private TextView statusText;
	// Download progress bar
	ProgressBar downloadProgress;
	
	// Background frosting view
	private ImageView frostingView;

	// Whether the share menu item is shown
	private boolean shareMenuEnabled = false;
	
	// Audio cache service and download flags
	private boolean cacheBound;
	/**
	 * True from bindService until onServiceConnected or onStop, which keeps onStart from binding
	 * twice during one start.
	 */
	private boolean cacheBinding;
	boolean cacheLoaded;
	// Play mode
	PlayMode playMode = PlayMode.STREAM;
	
	// Broadcast receiver for file downloads
	private Podcast9262_Episode$FileDownloaderReceiver downloadReceiver;
	
	/**
	 * Created and registered in onStart, then unregistered and set to null in onStop, so each
	 * start registers it once.
	 */
	private Podcast9262_Episode$AudioCacheServiceReceiver audioCacheReceiver;
	
	// Event listeners
	private ButtonClickListener buttonClickListener = new ButtonClickListener();
	/**
	 * Pauses through the service; setControlsPlaying swaps it with buttonClickListener on the
	 * button area as playback starts and stops.
	 */
	private PlayClickListener playClickListener = new PlayClickListener();
	private ServiceConnection playbackConnection = new PlaybackServiceConnection();
	private ServiceConnection cacheConnection = new CacheServiceConnection();
	/**
	 * stopTicker makes the time blink through this ticker and startTicker stops the blinking.
	 */
	private ProgressTicker progressTicker = new ProgressTicker(new ControlBlinkRunnable());
	Runnable progressUpdater = new ProgressUpdateRunnable();
	
	// Resource lookup
	private static ResourceLookup resourceLookup = new ResourceLookup();
	
	// Picks up a SeekBar reference for activity
	final SeekBar getSeekBar() {
		// Looks the seek bar up once and keeps it; onStop clears the field, so the first call
		// after a restart looks it up again.
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		return seekBar;
	}
	
	final CacheStatus resolveStatus(String uri, CacheStatus defaultStatus) {
		// The cache service's status wins, and the default is used only when that status is NONE
		// or no service is bound. Example: a cached file reporting DOWNLOADED while playing shows
		// DOWNLOADED, not the PLAYING default.
		CacheStatus status = CacheStatus.NONE;
		if (audioCacheService != null) {
			status = audioCacheService.getStatus(uri);
		}
		if (status == CacheStatus.NONE) {
			status = defaultStatus;
		}
		return status;
	}
	/**
	 * Makes the playlist item at trackIndex the shown track and redraws every view for it; an
	 * index with no item leaves the screen and this.trackIndex unchanged. After the text it
	 * refreshes status, total time, saved position and menus, and when bound sets the controls and
	 * ticker from the player's state.
	 */
	void showTrack(int trackIndex) {
		String pageTitle = null;
		
		if (playlist != null) {
			AudioItem track = playlist.getItem(trackIndex);
			if (track != null) {
				// The bar is zeroed only on a real change of track, checked before this.trackIndex
				// is overwritten, so redrawing the same track keeps its position.
				if (trackIndex != this.trackIndex) resetSeekBar();
				this.trackIndex = trackIndex;
				String trackTitle = track.getTitle();
				String description = track.getDescription();
				// With no artist, the artist views are hidden.
				String artist = track.getArtist();
				
				// Converts the date to a relative date
				String date = "";
				if ((track.getDate() != null) && (track.getDate().length() > 0)) {
					Date releaseDate = DateParser.parse(track.getDate());
					Date now = new Date();
					// A date DateParser cannot read is shown as the raw string; a parsed one
					// becomes a relative span at minute resolution with abbreviated month and
					// relative words.
					if (releaseDate != null) {
						date = DateUtils.getRelativeTimeSpanString(releaseDate.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
					} else {
						date = track.getDate();
					}
				}
				
				// Track title
				TextView contentText = (TextView)findViewById(R.id.title_text);
				if (contentText != null) {
					contentText.setText(trackTitle);
				}

				// x of y "heading"
				TextView trackHeading = (TextView)findViewById(R.id.track_text);
				if ((this.trackIndex != -1) && (playlist != null)) {
					// Shown one-based: index 2 in a 5-item playlist reads as 3 and 5 in the x_of_y
					// string.
					String trackHeadingText = getString(R.string.x_of_y, this.trackIndex + 1, playlist.size());
					if (trackHeading != null) {
						trackHeading.setText(trackHeadingText);
						trackHeading.setVisibility(View.VISIBLE);						
					}
				} else {
					if (trackHeading != null) {
						trackHeading.setVisibility(View.GONE);
					}
				}
				
				// Date "heading"
				TextView dateHeading = (TextView)findViewById(R.id.date_text);
				if ((date != null) && (date.length() > 0)) {
					if (dateHeading != null) {
						dateHeading.setText(date);
						dateHeading.setVisibility(View.VISIBLE);
					}
				} else {
					if (dateHeading != null) {
						dateHeading.setVisibility(View.GONE);
					}
				}
				
				// Description
				TextView descriptionHeading = (TextView)findViewById(R.id.description_text);
				if (descriptionHeading != null) {
					// Only null falls back to no_description; an empty description is shown as
					// empty text.
					if (description != null) {
						descriptionHeading.setText(description);
					} else {
						descriptionHeading.setText(getString(R.string.no_description));
					}
				}

				// Artist
				TextView artistHeading = (TextView)findViewById(R.id.artist_heading);
				View artistDivider = findViewById(R.id.artist_line);
				TextView artistText = (TextView)findViewById(R.id.artist_text);
				// Heading, divider and text are shown or hidden together, so a null or empty
				// artist hides all three.
				if ((artist != null) && (artist.length() > 0)) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistDivider != null) {
						artistDivider.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(artist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistDivider != null) {
						artistDivider.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}

				// Current status
				refreshStatus(track.getUri());
				
				// Updates total time
				if (track.getDuration() > 0) {
					// Duration is in seconds here while the seek bar works in milliseconds, so a
					// 90 s track gives a max of 90000; a duration of 0 or less leaves total time
					// and max unchanged.
					setTotalTime(TimeFormatter.formatSeconds(track.getDuration()));
					if (getSeekBar() != null) {
						seekBar.setMax((track.getDuration() * 1000));
					}
				}
				
				// Update time from cache
				updateTimeFromCache(track.getUri());

				// Updates menu item status
				updateGotoMenu();
				// Both menu updates run after trackIndex changes, since their visibility rules
				// read the new current URI.
				updateDownloadMenu();

				// Set controls playing
				if (audioService != null) {
					// These steps match applyPlayerState, so opening a track shows whether the
					// service is already playing, paused, stopped or preparing.
					setControlsPlaying(audioService.isPlaying());
					PlayerState playerState = audioService.getPlayerState();
					if (playerState == PlayerState.Playing) {
						updateProgress();
						startTicker();
						showStatus(resolveStatus(getCurrentUri(), CacheStatus.PLAYING));
					} else if (playerState == PlayerState.Paused) {
						stopTicker();
						showStatus(CacheStatus.PAUSED);
					} else if (playerState == PlayerState.Stopped) {
						resetSeekBar();
						startTicker();
						showStatus(resolveStatus(getCurrentUri(), CacheStatus.STOPPED));
					} else if (playerState == PlayerState.Preparing) {
						startTicker();
						if (playlist != null) {
							AudioItem item = playlist.getItem(this.trackIndex);
							// Buffering is shown only for a remote item the cache service does not
							// report as cached; with no cache service bound the item counts as
							// uncached.
							if ((item != null) && (item.isRemote())) {
								if ((audioCacheService == null) || (!audioCacheService.isCached(item.getUri()))) {
									setStatusMessage(getString(R.string.buffering));
								}
							}
						}
					}
				}
				
				// Page title
				pageTitle = "Podcast (" + UiHelper.getActivityTitle(this, titleResId) + ")";
			}
		}
	}

	// Starts audio playback
	void startPlayback(Intent intent) {
		// Starts playback
		startService(intent);
        // Binding is added only when not yet bound; when already bound, onServiceConnected will
        // not fire again, so updateProgress is called directly.
        if (!serviceBound) {
            serviceBinding = true;
            bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
        } else {
        	updateProgress();
        }
	}
	
	/**
	 * Adds an item only if the menu has none with that id, so calling it twice for one id leaves a
	 * single entry.
	 */
	private static void addMenuItem(ContextMenu menu, int menuId, int nameId) {
		if (menu.findItem(menuId) == null) {
			menu.add(Menu.NONE, menuId, Menu.NONE, nameId);
		}
	}
	
	// Updates download progress
	void updateDownloadProgress(int progress, int max) {
		// The bar is looked up once and kept; it shows while progress is below max and hides once
		// progress reaches max, e.g. 40 of 100 visible, 100 of 100 gone.
		if (downloadProgress == null) {
			downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
		}
		if (downloadProgress != null) {
			downloadProgress.setMax(max);
			downloadProgress.setProgress(progress);
			downloadProgress.setVisibility((progress < max) ? View.VISIBLE : View.GONE);
		}
	}
	
	// Updates the display based on the current player state
	void applyPlayerState(PlayerState playerState) {
		// Only Playing shows the pause button. Paused makes the time blink, Stopped zeroes the
		// bar, Preparing may show buffering, and any other state changes only the buttons.
		setControlsPlaying(playerState == PlayerState.Playing);
		if (playerState == PlayerState.Playing) {
			updateProgress();
			startTicker();
			showStatus(resolveStatus(getCurrentUri(), CacheStatus.PLAYING));
		} else if (playerState == PlayerState.Paused) {
			stopTicker();
			showStatus(CacheStatus.PAUSED);
		} else if (playerState == PlayerState.Stopped) {
			resetSeekBar();
			startTicker();
			showStatus(resolveStatus(getCurrentUri(), CacheStatus.STOPPED));
		} else if (playerState == PlayerState.Preparing) {
			startTicker();
			if (playlist != null) {
				AudioItem item = playlist.getItem(this.trackIndex);
				if ((item != null) && (item.isRemote())) {
					if ((audioCacheService == null) || (!audioCacheService.isCached(item.getUri()))) {
						setStatusMessage(getString(R.string.buffering));
					}
				}
			}
		}
	}
	
	// Indicates the download status of a file
	void updateCacheStatus(String uri, CacheStatus status) {
		// Nothing is stored unless a URI, cache service and playlist are all present.
		if ((uri != null) && (audioCacheService != null) && (playlist != null)) {
			int currentUriLocation = -1;
			// When the audio service is on this URI, its live position is stored with the status;
			// otherwise only the status changes.
			if (audioService != null && uri.equals(audioService.getCurrentItem().getUri())) {
				currentUriLocation = audioService.getPosition();
			}
			if (currentUriLocation != -1) {
				audioCacheService.setPositionAndStatus(uri, currentUriLocation, status);
			} else {
				audioCacheService.setStatus(uri, status);
			}
		}
	}
	
	// Shows the cache status on the screen
	void showStatus(CacheStatus status) {
		if (statusText == null) {
			statusText = (TextView)findViewById(R.id.status_text);
		}
		if (statusText != null) {
			// STOPPED and READY blank the status line; every other status shows its own label.
			if ((status == CacheStatus.STOPPED) || (status == CacheStatus.READY)) {
				statusText.setText("");
			} else {
				statusText.setText(status.getLabel(this));
			}
		}
	}

	// Plays (or downloads) the currently selected track
	void playTrack(PlayMode playMode) {
		// Needs a valid trackIndex; before any play intent, a bound service is given this playlist
		// and marked as user-initiated.
		if ((playlist != null) && (playlist.isValidIndex(trackIndex))) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.syncPlaylist();
                audioService.setUserInitiated(true);
            }
			AudioItem item = playlist.getItem(trackIndex);
	        if (item != null) {
	        	// Local files and live streams play straight from the seek position without the
	        	// cache; unsupported items start nothing; remote items need the cache service.
	        	if (item.isLocalFile() || item.isLiveStream()) {
	        		// Local items are played directly
	        		Intent playIntent = new Intent("com.mivorio.dev232445.app387456.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
	        		playIntent.putExtra("com.mivorio.dev232445.app387456.extra.TRACK_INDEX", trackIndex);
	        		playIntent.putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 2);
	    			// The seek bar's progress in milliseconds, or 0 when no bar is found; it is
	    			// also stored in the cache service for this URI.
	    			int seekLocation = getSeekPosition();
	    			playIntent.putExtra("com.mivorio.dev232445.app387456.extra.SEEK_TO", seekLocation);
		            // Starts playback
		            if (audioCacheService != null) {
		                audioCacheService.setPosition(item.getUri(), seekLocation);
		            }
	                showStatus(CacheStatus.PLAYING);
		            startPlayback(playIntent);
	        	} else if (item.isUnsupported()) {
	        		// Nothing is started for these items
	        	} else if (item.isRemote()) {
	        		if (audioCacheService != null) {
	        			// A cached remote file plays at once; its label is STREAMING only when the
	        			// service is already streaming this same item.
	        			if (audioCacheService.isCached(item.getUri())) {
	        				Intent playIntent = new Intent("com.mivorio.dev232445.app387456.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
	        				// File is in cache; plays
	        				playIntent.putExtra("com.mivorio.dev232445.app387456.extra.TRACK_INDEX", trackIndex);
	        				playIntent.putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 2);
	        				int seekLocation = getSeekPosition();
	        				playIntent.putExtra("com.mivorio.dev232445.app387456.extra.SEEK_TO", seekLocation);
				            // Starts playback
			                audioCacheService.setPosition(item.getUri(), seekLocation);
	        				// The getCurrentItem result is used directly, so the service must have
	        				// a current item when this runs.
	        				if ((audioService != null) && isCurrent(audioService.getCurrentItem().getUri()) && (audioService.isStreaming())) {
	        					showStatus(CacheStatus.STREAMING);
	        				} else {
	        					showStatus(CacheStatus.PLAYING);
	        				}
				            startPlayback(playIntent);	        				
	        			} else {
	        				// An uncached item in STREAM mode plays over the network; any other
	        				// mode downloads first with autoplay, provided canDownload allows it.
	        				if (playMode == PlayMode.STREAM) {
	        					Intent playIntent = new Intent("com.mivorio.dev232445.app387456.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
			    		        playIntent.putExtra("com.mivorio.dev232445.app387456.extra.TRACK_INDEX", trackIndex);
			    		        playIntent.putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 2);
			    		        int seekLocation = getSeekPosition();
			    		        playIntent.putExtra("com.mivorio.dev232445.app387456.extra.SEEK_TO", seekLocation);
				                // Starts playback
				                audioCacheService.setPosition(item.getUri(), seekLocation);
	        					// PLAYING replaces STREAMING when the service is already playing a
	        					// local file for this same item.
	        					if ((audioService != null) && isCurrent(audioService.getCurrentItem().getUri()) && (audioService.isPlayingLocalFile())) {
	        						showStatus(CacheStatus.PLAYING);
	        					} else {
	        						showStatus(CacheStatus.STREAMING);
	        					}
				            	startPlayback(playIntent); 
        					} else {
        						// Downloads and then plays the file
        						if (canDownload(item.getUri())) {
        				            // A null or empty URI is skipped silently, with no toast.
        				            String fileUri = item.getUri();
        				            if ((fileUri != null) && (fileUri.length() > 0)) {
        				            	// Without external storage the download is refused with a
        				            	// toast, and no position is stored.
        				            	if (StorageChecker.isExternalStorageAvailable()) {
	        	        	            	// Servicing the download request
	        	        	            	audioCacheService.setPosition(item.getUri(), getSeekPosition());	        	        	            		
	        	        	            	// A false return means the request did not start;
	        	        	            	// success is reported later through the cache and
	        	        	            	// downloader receivers.
	        	        	            	if (!audioCacheService.download(fileUri, false, true)) {
	        	        	            		Toast.makeText(Podcast9262_Episode.this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
	        	        	            	}
        				            	} else {
        									Toast.makeText(Podcast9262_Episode.this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();        				            		
        				            	}
        				            }
        						}
	        				}
	        			}
	        		} else {
						// With no bound cache service a remote item can be neither checked nor
						// fetched, so only a toast is shown.
						Toast.makeText(Podcast9262_Episode.this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
	        		}
	        	}
	        }
		}
	}

	// Sets the state of the play/pause button
	void setControlsPlaying(boolean showPause) {
		// Finds the buttons once and keeps them. While playing, a click on the button area pauses
		// and only pause is visible; otherwise a click plays and only play is visible.
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}
		if (buttonsView != null) {
			buttonsView.setOnClickListener(showPause ? playClickListener : buttonClickListener);
		}
		if (playButton != null) {
			playButton.setVisibility(showPause ? View.GONE : View.VISIBLE);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(showPause ? View.VISIBLE : View.GONE);
		}
	}

	// Determines whether the specified file can be downloaded
	private boolean canDownload(String uri) {
		// False when the cache service is unbound or the file is QUEUED, DOWNLOADING, DOWNLOADED
		// or PLAYING; any other status, NONE included, allows a download.
		boolean allowed = false;
		if (audioCacheService != null) {
			CacheStatus status = audioCacheService.getStatus(uri);
			allowed = ((status != CacheStatus.QUEUED) && (status != CacheStatus.DOWNLOADING) && (status != CacheStatus.DOWNLOADED) && (status != CacheStatus.PLAYING));
		}
		return allowed;
	}
	
	// Is the current playlist playing?
	private boolean isPlaylistPlaying() {
		// True whenever the bound service holds the same playlist, whatever its track or state.
		return (audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist()));
	}
	
	// Determines if the specified URI has been queued or is being downloaded
	private boolean isQueuedOrDownloading(String uri) {
		// True only for QUEUED or DOWNLOADING; decides whether cancel options are offered.
		boolean queuedOrDownloading = false;
		if (audioCacheService != null) {
			CacheStatus status = audioCacheService.getStatus(uri);
			queuedOrDownloading = ((status == CacheStatus.QUEUED) || (status == CacheStatus.DOWNLOADING));
		}
		return queuedOrDownloading;
	}
	
	// Hides the download progress indicator
	void hideDownloadProgress() {
		// Shares the lazily found bar with updateDownloadProgress.
		if (downloadProgress == null) {
			downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
		}
		if (downloadProgress != null) {
			downloadProgress.setVisibility(View.GONE);
		}		
	}
	
	// Determines whether the audio service is on the current track of this playlist
	private boolean isCurrentTrackPlaying() {
		// Stricter than isPlaylistPlaying because the service's track index must equal the shown
		// one; it does not tell whether audio is actually sounding.
		return (audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist())) && (audioService.getTrackIndex() == trackIndex);
	}
	
	// Is the specified item current?
	final boolean isCurrent(String itemUri) {
		// Null or empty URIs never count as current, so an empty extra cannot match the empty
		// string getCurrentUri gives without a playlist.
		boolean isCurrent = false;
		if ((itemUri != null) && (itemUri.length() > 0)) {
			if (itemUri.equals(getCurrentUri())) {
				isCurrent = true;
			}
		}
		return isCurrent;
	}

	// Pauses the current track
	final void pausePlayback() {
		// Acts only when the service is on this playlist and track; PAUSED is written to the cache
		// before PAUSE is sent.
		boolean isPlaying = false;
		if ((audioService != null) && (playlist != null)) {
			if ((playlist.isSamePlaylist(audioService.getPlaylist())) && (audioService.getTrackIndex() == trackIndex)) {
				isPlaying = true;
			}
		}
		if (isPlaying) {
			// Updates in-memory cache
			if (audioCacheService  != null) { 
				audioCacheService.setStatus(getCurrentUri(), CacheStatus.PAUSED);
			}
			startService(new Intent("com.mivorio.dev232445.app387456.audio.action.PAUSE", null, getApplicationContext(), AudioService.class));
		}
	}
	
	// Sets a display message
	final void setStatusMessage(String message) {
		// Shares the lazily found status view with showStatus; onStop clears it, so it is looked
		// up again after a restart.
		if (statusText == null) {
			statusText = (TextView)findViewById(R.id.status_text);
		}
		if (statusText != null) {
			statusText.setText(message);
		}
	}
	
	// Gets the seek position
	private int getSeekPosition() {
		// Milliseconds from the seek bar, or 0 when it cannot be found.
		int seekLocation = (getSeekBar() != null) ? seekBar.getProgress() : 0;
		return seekLocation;
	}
	
	// Refresh audio status
	final void refreshStatus(String uri) {
		if (audioCacheService != null) {
			CacheStatus cacheStatus = audioCacheService.getStatus(uri);
			showStatus(cacheStatus);		
		}
	}

    // Extracts current URI
    final String getCurrentUri() {
    	// Empty when no playlist is set, so callers check their own URI is non-empty before
    	// comparing.
    	String uri = "";
    	if (playlist != null) {
    		// An index with no track leaves the uri empty.
    		uri = playlist.getUri(trackIndex);
    	}
    	return uri;
    }

	// Updates time and progress based on cached position
	final void updateTimeFromCache(String uri) {
		if (audioCacheService != null) {
			// The cache service keeps positions per URI; updateTimeFromCache does nothing while it
			// is unbound.
			int seekPosition = audioCacheService.getPosition(uri);
			// Only a position above 0 is restored; showTrack resets the bar for a new track.
			if ((seekPosition > 0) && (getSeekBar() != null)) {
				seekBar.setProgress(seekPosition);				
				setCurrentTime(TimeFormatter.formatMillis(seekPosition));
			}
		}		
	}
	
	// Updates the goto-current item menu option
	final void updateGotoMenu() {
		if (gotoCurrentItem != null) {
			boolean currentVisible = gotoCurrentItem.isVisible();
			// Visible only while bound, with a shown track, the service on this playlist and its
			// current index different from the shown track.
			boolean shouldBeVisible = (audioService != null) && (trackIndex != -1) && (isPlaylistPlaying()) && ((playlist != null) && (playlist.getCurrentIndex() != trackIndex));
			// The menu is invalidated only when visibility actually changes.
			if (currentVisible != shouldBeVisible) {
				gotoCurrentItem.setVisible(shouldBeVisible);			
				invalidateOptionsMenu();
			}
		}
	}
	
	// Sets the total time indicator
	private void setTotalTime(String time) {
		if (totalTimeView == null) {
			totalTimeView = (TextView)findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(time);
		}
	}

	// Updates the download menu item
	final void updateDownloadMenu() {
		// Uses the same rules as onPrepareOptionsMenu but flags a rebuild only when an item's
		// visibility changes; without a cache service or playlist every item is hidden.
		boolean recreateMenu = false;
		if ((audioCacheService != null) && (playlist != null)) {
			String uri = getCurrentUri();
			AudioItem item = playlist.getItem(trackIndex);
			// isRemote is false once the file is cached, so download and cancel are then hidden;
			// delete is shown only for cached remote items.
			boolean isRemote = ((item != null) && item.isRemote() && (!audioCacheService.isCached(uri)));
			// Example: an uncached remote item with status NONE shows download and hides cancel;
			// once QUEUED, download hides and cancel shows.
			if (downloadItem != null) {
				boolean currentVisible = downloadItem.isVisible();
				boolean shouldBeVisible = (isRemote && (canDownload(uri)));
				if (currentVisible != shouldBeVisible) {
					downloadItem.setVisible(shouldBeVisible);
					recreateMenu = true;
				}
			}
			if (cancelDownloadItem != null) {
				boolean currentVisible = cancelDownloadItem.isVisible();
				boolean shouldBeVisible = (isRemote && isQueuedOrDownloading(uri));
				if (currentVisible != shouldBeVisible) {
					cancelDownloadItem.setVisible(shouldBeVisible);
					recreateMenu = true;
				}
			}			
			if (deleteItem != null) {
				boolean currentVisible = deleteItem.isVisible();
				// Delete needs a remote item that the cache service reports as cached, the
				// opposite case from download and cancel.
				boolean shouldBeVisible = (item != null) && item.isRemote() && (audioCacheService.isCached(getCurrentUri()));
				if (currentVisible != shouldBeVisible) {
					deleteItem.setVisible(shouldBeVisible);
					recreateMenu = true;
				}
			}			
		} else {
			if ((downloadItem != null) && (downloadItem.isVisible())) {
				downloadItem.setVisible(false);
				recreateMenu = true;
			}
			if ((cancelDownloadItem != null) && (cancelDownloadItem.isVisible())) {
				cancelDownloadItem.setVisible(false);
				recreateMenu = true;
			}
			if ((deleteItem != null) && (deleteItem.isVisible())) {
				deleteItem.setVisible(false);
				recreateMenu = true;
			}
		}
		// Rebuilding only on change keeps the frequent progress broadcasts from redrawing the menu
		// each time.
		if (recreateMenu) {
			invalidateOptionsMenu();
		}
	}

	// Sets the text displayed as progress
	final void setCurrentTime(String time) {
		// Finds the time view once and keeps it; ControlBlinkRunnable and startTicker rely on this
		// field being set.
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}
	
	// Resets the seek bar progress
	final void resetSeekBar() {
		// Zeroes the bar and time text together so the two always agree.
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	// Updates progress bar
	final void updateProgress() {
		// Looks the seek bar up again on every call instead of using the kept field.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if ((seekBar != null) && (audioService != null)) { 
			boolean isListed = ((playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist()));
			// The live position is used only when the service is prepared and on this playlist and
			// track; otherwise the position stored in the cache service is shown.
			boolean isPlaying = ((isListed && (audioService.getTrackIndex() == trackIndex)));
			if (audioService.isPrepared() && isPlaying) {
				// The seek bar max comes from the service's duration in milliseconds, replacing
				// any max set from item metadata.
				seekBar.setMax(audioService.getDuration());
				int delta = audioService.getPosition();
				if (delta > 0) {
					seekBar.setProgress(delta);
					setCurrentTime(TimeFormatter.formatMillis(delta));
				} else {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
				delta = audioService.getDuration();
				if (delta > 0) {
					setTotalTime(TimeFormatter.formatMillis(delta));
				} else {
					setTotalTime("0:00");
				}
				if (audioService.isPlaying()) {
					// While audio plays, the updater is posted again after 1000 ms, so this runs
					// about once a second until playback stops or another track is shown.
					seekBar.postDelayed(progressUpdater, 1000);
				}	
			} else {
				AudioItem item = null;
				if (playlist != null) {
					item = playlist.getItem(trackIndex);
				}
				if ((audioCacheService != null) && (item != null)) {
					int seekPosition = audioCacheService.getPosition(item.getUri());
					if (seekPosition > 0) {
						seekBar.setProgress(seekPosition);
						setCurrentTime(TimeFormatter.formatMillis(seekPosition));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				} else {
					// With no cache service or item the bar is zeroed but the time text is left as
					// it was.
					seekBar.setProgress(0);
				}
			}
			// A new SeekBarListener is attached on each call while bound.
			seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
			// Pause is shown only when the service plays and is on this track.
			setControlsPlaying((audioService.isPlaying() && isPlaying));
		}
	}
	
	// Called when paused: the time stops ticking and blinks
	final void stopTicker() {
		// Called for the paused state: the time stops moving and starts to blink.
		if (progressTicker != null) {
			progressTicker.startBlinking();
		}
	}
	
	// Shows the time steadily while playing or stopped
	final void startTicker() {
		// We need a ticker as long as there is a ticker view
		if (progressTicker != null) {
			// Once currentTimeView has been looked up, the blinking stops and the view is made
			// visible, so the time shows steadily.
			if (currentTimeView != null) {
				// Both run only once currentTimeView has been found, so the time cannot be left
				// hidden mid-blink.
				progressTicker.stopBlinking();
				currentTimeView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Hooks run before finish, which closes this screen.
		ActivityHooks.onBackPressed(this);
		finish();
	}
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = true;
		// Ids 11 to 19 are the ones onCreateContextMenu adds.
		switch (item.getItemId()) {
		case 11:
			// Downloads and immediately plays file
			if (audioCacheService != null) {
				// Bound: the cache service is called directly; unbound: the same request goes as a
				// DOWNLOAD intent with AUTOPLAY set, which starts the service if needed.
				audioCacheService.download(getCurrentUri(), false, true);
			} else {
	            Intent intent = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
	            intent.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", getCurrentUri());
	            intent.putExtra("com.mivorio.dev232445.app387456.extra.AUTOPLAY", true);
	            startService(intent);				
			}
			break;
		case 12:
			// Downloads the file
			if (audioCacheService != null) {
				audioCacheService.download(getCurrentUri(), false, false);
			} else {
	            Intent intent = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
	            intent.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", getCurrentUri());
	            intent.putExtra("com.mivorio.dev232445.app387456.extra.AUTOPLAY", false);
	            startService(intent);				
			}
			break;
		case 13:
			// Cancels the download
			if (audioCacheService != null) {
				// Cancel has no intent fallback, so it does nothing while the cache service is
				// unbound.
				audioCacheService.cancelDownload(getCurrentUri());
			}
			break;
		case 14:
			// Plays track with streaming
			playTrack(PlayMode.STREAM);
			break;
		case 15:
			// Plays track with play mode
			playTrack(playMode);
			break;
		case 16:
			// Pauses track
			if (isCurrentTrackPlaying()) {
				pausePlayback();
			}
			break;
		case 17:
			// Stops playback
			if (isPlaylistPlaying()) {
				startService(new Intent("com.mivorio.dev232445.app387456.audio.action.STOP", null, getApplicationContext(), AudioService.class));
			}
			break;
		case 18:
			// Rewinds to the start
			if (isPlaylistPlaying()) {
				// audioService is non-null here because isPlaylistPlaying checked it; the stored
				// position is reset for the playlist's current item.
				audioService.seekTo(0);
				if (audioCacheService != null) { 
					if (playlist != null) {
						AudioItem currentItem = playlist.getCurrentItem();
						if (currentItem != null) {
							audioCacheService.setPosition(currentItem.getUri(), 0);
						}
					}
				}
				if (getSeekBar() != null) {
					// The visible bar is zeroed only when the rewound track is the shown one.
					if (isCurrentTrackPlaying()) {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
			}
			break;
		case 19:
			// Deletes the file
			if (audioCacheService != null) {
				audioCacheService.delete(getCurrentUri());
			} else {
	            Intent intent = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
	            intent.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", getCurrentUri());
	            startService(intent);				
			}
			break;
		default:
			// Ids not handled above go to the framework.
			handled = super.onContextItemSelected(item);
			break;
		}
		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.podcast_episode_podcast9262);
		
		TextView status = (TextView)findViewById(R.id.status_text);
		if (status != null) {
			try {
				// A parse failure leaves the status text in its layout color.
				int color = ColorParser.parseColor("#bebebe");
				status.setTextColor(color);
			} catch (IllegalArgumentException iae) {				
			}
		}
		
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(buttonClickListener);
			// Play, pause and the button area all open the same context menu on long press.
			registerForContextMenu(playButton);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(playClickListener);
			registerForContextMenu(pauseButton);
		}
		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}
		if (buttonsView != null) {
			registerForContextMenu(buttonsView);
		}
		
		// Looks up the title
		if (titleResId == -1) {
			// The title index is looked up only while unset; a value below 0 makes the action bar
			// use the app name.
			titleResId = UiHelper.getActivityIndex(this, "com.mivorio.dev232445.app387456.Podcast9262");
		}
		
		// Sets the menu bar style if there is one
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			UiHelper.setupActionBar(actionBar, true, resourceLookup.getResourceId(this, "button_grid"));
			if (titleResId >= 0) {
				UiHelper.setTitle(actionBar, UiHelper.getActivityTitle(this, titleResId));
			} else {
				UiHelper.setTitle(actionBar, getString(R.string.app_name));
			}
		}
		
		View backgroundFrosting = findViewById(R.id.background_frosting);
		if (backgroundFrosting != null) {
			backgroundFrosting.setBackgroundColor(0x7F333333);
		}
		
		if (savedInstanceState != null) {
            // The saved index survives recreation; onStart draws it once the playlist has been
            // fetched.
            trackIndex = savedInstanceState.getInt("Track");
            if ((playlist != null) && (trackIndex != -1)) {
            	showTrack(trackIndex);
            }
        }
		
		if ((playlist != null) && (trackIndex == -1)) {
	        Intent intent = getIntent();
			if (intent != null) {
				int newTrackIndex = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast9262_PlaylistManager.getCurrentPlaylist();
				showTrack(newTrackIndex);
			}
		}
		ActivityHooks.onCreate(this);
		// Volume keys change the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// A remote, uncached item gets download, cancel and stream choices; any other item gets
		// play, pause and stop. Rewind and delete are added afterwards in either case when they
		// apply.
		super.onCreateContextMenu(menu, v, menuInfo);
		if (menu != null) {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
			if ((audioCacheService != null) && (playlist != null)) {
				AudioItem audioInfo = playlist.getItem(trackIndex);
				if ((audioInfo != null) && (audioInfo.isRemote()) && (!audioCacheService.isCached(getCurrentUri()))) {
					if (downloadsEnabled && (canDownload(getCurrentUri()))) {
						addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
						addMenuItem(menu, 12, R.string.audio_context_menu_download);					
					}
					if (isQueuedOrDownloading(getCurrentUri())) {
						addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
					}
					String uri = getCurrentUri();
					CacheStatus status = null;
					boolean canStream = false;
					if (audioCacheService != null) {
						status = audioCacheService.getStatus(uri);
						// Stream is offered unless the status is STREAMING, DOWNLOADING,
						// DOWNLOADED, PLAYING or PAUSED; QUEUED still allows it.
						canStream = ((status != CacheStatus.STREAMING) && (status != CacheStatus.DOWNLOADING) && (status != CacheStatus.DOWNLOADED) && (status != CacheStatus.PLAYING) && (status != CacheStatus.PAUSED));
					}
					if (canStream) {
						addMenuItem(menu, 14, R.string.audio_context_menu_stream);
					}
					// Pause and stop need the service to be on this track; stop also covers the
					// paused state.
					if (isCurrentTrackPlaying() && (audioService.isPlaying())) {
						addMenuItem(menu, 16, R.string.audio_context_menu_pause);
					}
					if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
						addMenuItem(menu, 17, R.string.audio_context_menu_stop);
					}				
				} else {
					if (audioService != null) {
						if (!(isCurrentTrackPlaying() && audioService.isPlaying())) {
							addMenuItem(menu, 15, R.string.audio_context_menu_play);
						}
						if (isCurrentTrackPlaying() && (audioService.isPlaying())) {
							addMenuItem(menu, 16, R.string.audio_context_menu_pause);
						}
						if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
							addMenuItem(menu, 17, R.string.audio_context_menu_stop);
						}
					} else {
						// With no service bound, isCurrentTrackPlaying returns false before
						// isPlaying is reached, so Play is added.
						if (!(isCurrentTrackPlaying() && audioService.isPlaying())) {
							addMenuItem(menu, 15, R.string.audio_context_menu_play);
						}
					}
				}
				// Rewind is offered whenever the bar shows a position above 0.
				if ((seekBar != null) && (seekBar.getProgress() > 0)) {
					addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
				}
				if ((audioCacheService.isCached(getCurrentUri()))) {
					addMenuItem(menu, 19, R.string.audio_context_menu_delete);
				}				
			}
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 0:
			// Dialog id 0 comes from DialogFactory; other ids go to the framework.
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
		MenuInflater inflater = getSupportMenuInflater();
		// Each rebuild replaces the item fields, so the update methods always touch items from the
		// current menu.
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);
		gotoCurrentItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);
		// Without shareMenuEnabled the share item is removed instead.
		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider)shareItem.getActionProvider();
				shareActionProvider.setShareHistoryFileName("share_history.xml");
				String text = "";
				String title = getTitle().toString();
				if (playlist != null) {
					AudioItem track = playlist.getItem(trackIndex);
					if (track != null) {
						title = track.getTitle();
						String artist = track.getArtist();
						
						String album = track.getAlbum();
						String date = track.getDate();
						boolean hasArtist = (artist != null) && (artist.length() > 0);
						boolean hasAlbum = (album != null) && (album.length() > 0);
						boolean hasDate = (date != null) && (date.length() > 0);
						// Builds "Title (artist, album, date)" and leaves out missing parts; e.g.
						// artist A and album B with no date give "Title (A, B)". A date DateParser
						// cannot read is dropped.
						if (hasArtist || hasAlbum || hasDate) {
							title += " (";
							if (hasArtist) {
								title += artist;
								if (hasAlbum) {
									title += ", " + album;
								}
								if (hasDate) {
									Date d = DateParser.parse(date);
									if (d != null) {
										title += ", " + DateUtils.formatDateTime(Podcast9262_Episode.this, d.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
									}
								}
							} else if (hasAlbum) {
								title += album;
								if (hasDate) {
									Date d = DateParser.parse(date);
									if (d != null) {
										title += ", " + DateUtils.formatDateTime(Podcast9262_Episode.this, d.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
									}
								}
							} else if (hasDate) {
								Date d = DateParser.parse(date);
								if (d != null) {
									title += DateUtils.formatDateTime(Podcast9262_Episode.this, d.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
								}
							}
							title += ")";
						}
						// The share text is the decorated title, a space and the track URI.
						text = title + " ";
						text += track.getUri();
					}
				} else {
					// With no playlist the share text is the activity title alone; with a playlist
					// but no item at trackIndex it stays empty.
					text = title;
				}
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, text));
				shareActionProvider.setShareIntent(shareIntent);
			}
		} else {
			menu.removeItem(R.id.share);
		}
		UiHelper.addCommonMenuItems(inflater, menu, true);
		// Common menu items are added after the episode menu, before the framework call.
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
			// Drops the frosting view's drawables and reference if one was set.
			ActivityHooks.onDestroy(this);
			super.onDestroy();
			if (frostingView != null) {
				frostingView.setImageDrawable(null);
				frostingView.setBackgroundDrawable(null);
				frostingView = null;
			}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Reuses this activity for a new track: the current playlist replaces the old one when
		// present, and a missing TRACK_INDEX leaves the shown track as it is.
		if (intent != null) {
			setIntent(intent);
			Playlist playlist = Podcast9262_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				this.playlist = playlist;
			}
			int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
			if (trackIndex != -1) {
				showTrack(trackIndex);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		// Download, cancel and delete act on the shown track; rewind and stop act on the service's
		// playlist.
		switch (item.getItemId()) {
		case R.id.download:
			// Downloads file
			if (audioCacheService != null) {
				audioCacheService.download(getCurrentUri(), false, false);
			} else {
	            Intent intent = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
	            intent.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", getCurrentUri());
	            intent.putExtra("com.mivorio.dev232445.app387456.extra.AUTOPLAY", false);
	            startService(intent);				
			}
			break;
		case R.id.cancel_download:
			// Cancels download
			if (audioCacheService != null) {
				audioCacheService.cancelDownload(getCurrentUri());
			}
			break;
		case R.id.goto_current_track:
			// Finds current episode
			if (playlist != null) {
				// -1 means the playlist has no current track, reported with a toast.
				int nowPlaying = playlist.getCurrentIndex();
				if (nowPlaying == -1) {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();					
				} else {
					showTrack(nowPlaying);
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.rewind:
			// Rewinds to the start
			if (isPlaylistPlaying()) {
				// audioService is non-null because isPlaylistPlaying checked it; the bar is zeroed
				// only when the rewound track is the shown one.
				audioService.seekTo(0);
				if (audioCacheService != null) { 
					if (playlist != null) {
						AudioItem currentItem = playlist.getCurrentItem();
						if (currentItem != null) {
							audioCacheService.setPosition(currentItem.getUri(), 0);
						}
					}
				}
				if (getSeekBar() != null) {
					if (isCurrentTrackPlaying()) {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
			}
			break;
		case R.id.delete:
			// Deletes the file
			if (audioCacheService != null) {
				audioCacheService.delete(getCurrentUri());
			} else {
	            Intent intent = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
	            intent.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", getCurrentUri());
	            startService(intent);				
			}
			break;
		case R.id.preferences:
            // Shows service settings
			startActivity(new Intent(this, PodcastPreferences.class));
			break;
		case R.id.stop:
			// Stops playback
			if (isPlaylistPlaying()) {
				startService(new Intent("com.mivorio.dev232445.app387456.audio.action.STOP", null, getApplicationContext(), AudioService.class));
			}
			break;
		default:
			// Items UiHelper does not handle go to the framework.
			if (!UiHelper.handleMenuItem(this, item)) {
				handled = super.onOptionsItemSelected(item);
			}
			break;
		}
		return handled;
	}

	@Override
	protected void onPause() {
		// The session is paused before the pause hooks and the framework call.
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
		// Sets every visibility from scratch using the updateGotoMenu and updateDownloadMenu
		// rules, plus the downloadsEnabled switch. Here the goto item needs the playlist's current
		// index, rather than the shown index, to differ from -1.
		if (gotoCurrentItem != null) {
			if ((playlist != null) && (audioService != null)) {
				boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentTrack = playlist.getCurrentIndex();
				gotoCurrentItem.setVisible(isPlaying && (currentTrack != -1) && (currentTrack != trackIndex));
			} else {
				gotoCurrentItem.setVisible(false);
			}
		}
		// When downloads are disabled, download, cancel and delete are all hidden whatever the
		// cache holds.
		if (downloadsEnabled) {
			if ((audioCacheService != null) && (playlist != null)) {
				String uri = getCurrentUri();
				AudioItem item = playlist.getItem(trackIndex);
				// A cached file does not count as remote here, which hides download and cancel for
				// it.
				boolean isRemote = ((item != null) && item.isRemote() && (!audioCacheService.isCached(uri)));
				if (downloadItem != null) {
					downloadItem.setVisible(isRemote && (canDownload(uri)));
				}
				if (cancelDownloadItem != null) {
					cancelDownloadItem.setVisible(isRemote && isQueuedOrDownloading(uri));
				}			
				if (deleteItem != null) {
					deleteItem.setVisible(((item != null) && item.isRemote() && audioCacheService.isCached(getCurrentUri())));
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
		return super.onPrepareOptionsMenu(menu);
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
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the track index is saved; onStart fetches the playlist again from the playlist
		// manager.
		outState.putInt("Track", trackIndex);
	}
	
	@Override
	protected void onStart() {
		// Order matters here: the track is drawn, the play mode read, the services bound and the
		// receivers registered, and updateProgress runs last.
		super.onStart();
		ActivityHooks.onStart(this);
		// A playlist kept from an earlier start is not replaced; onNewIntent is the path that
		// swaps it.
		if (playlist == null) {
			playlist = Podcast9262_PlaylistManager.getCurrentPlaylist();
			playlist = Podcast9262_PlaylistManager.getCurrentPlaylist();
		}
		if (playlist != null) {
			if (trackIndex != -1) {
				showTrack(trackIndex);
			} else {
				Intent intent = getIntent();
				if (intent != null) {
					int newTrackIndex = intent.getIntExtra("TRACK_INDEX", -1);
					if (newTrackIndex != -1) {
						showTrack(newTrackIndex);
					}
				}
			}
		}
		// Reread on each start, so a change made in the preferences screen applies on return.
		playMode = PodcastPreferences.getDefaultPlayMode(this);
        // Binds with a START intent and player type 2; the two flags prevent a second bind while
        // one is pending.
        if (!serviceBound && (!serviceBinding)) {
            serviceBinding = true;
            Intent intent = new Intent("com.mivorio.dev232445.app387456.audio.action.START", null, getApplicationContext(), AudioService.class);
            intent.putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 2);
            bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
        }
		// The cache service is bound the same way with its own flags, so either binding can finish
		// first.
		if (!cacheBound && (!cacheBinding)) {
			cacheBinding = true;
            Intent intent = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE);			
		}
		
		// Hooks up the audio service event handler
		if (audioServiceReceiver == null) {
			// Each receiver is created only when onStop has cleared it, so every start registers
			// it once.
			IntentFilter filter = new IntentFilter("com.mivorio.dev232445.app387456.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev232445.app387456.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev232445.app387456.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev232445.app387456.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev232445.app387456.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Podcast9262_Episode$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) registerReceiver(audioServiceReceiver, filter);
		}
		
		// Hooks up the downloader event handler
		if (downloadReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev232445.app387456.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev232445.app387456.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.mivorio.dev232445.app387456.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev232445.app387456.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			downloadReceiver = new Podcast9262_Episode$FileDownloaderReceiver(this);
			if (downloadReceiver != null) registerReceiver(downloadReceiver, filter);
		}
		
		// Hooks up the audio cache event handler
		if (audioCacheReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev232445.app387456.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheReceiver = new Podcast9262_Episode$AudioCacheServiceReceiver(this);
			if (audioCacheReceiver != null) registerReceiver(audioCacheReceiver, filter);
		}
		
		// Updates progress bar
		updateProgress();
	}

	@Override
	protected void onStop() {
		// The cache is saved before unbinding; when unbound, a SAVE_CACHE intent with the file
		// name asks the service to save it.
		super.onStop();
        
		if (audioCacheService != null) {
			audioCacheService.saveCache(AUDIO_CACHE_FILENAME);
		} else {
			Intent intent = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
			intent.putExtra("com.mivorio.dev232445.app387456.extra.FILENAME", AUDIO_CACHE_FILENAME);
			startService(intent);
		}
       
		// Detaches from the service
        if (serviceBound || serviceBinding) {
        	// Unbinds even while binding is still pending, then clears the flags and reference so
        	// onStart binds afresh.
        	unbindService(playbackConnection);
        	serviceBound = false;
        	serviceBinding = false;
        	this.audioService = null;
        }
		
		// Detaches from the cache service
        if (cacheBound || cacheBinding) {
        	unbindService(cacheConnection);
        	cacheBound = false;
        	cacheBinding = false;
        	this.audioCacheService = null;
        }
		
		// Unhooks the receiver
		if (audioServiceReceiver != null) {
			// Unregistered and set to null, which lets onStart register a fresh receiver next
			// time.
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		
		// Unhooks the receiver
		if (downloadReceiver != null) {
			unregisterReceiver(downloadReceiver);
			downloadReceiver = null;
		}

		// Unhooks the receiver
		if (audioCacheReceiver != null) {
			unregisterReceiver(audioCacheReceiver);
			audioCacheReceiver = null;
		}
		
		// Cached views are dropped so the lazy lookups find them again after a restart.
		statusText = null;
		seekBar = null;
	
		// The session stops last, after services and receivers are released.
		ActivityHooks.stopSession();
	}
}
