/*
 * Shows one podcast episode, picked by the track index currentTrack from the playlist manager's
 * current playlist, with controls to play, pause, stream, download, cancel and delete its audio.
 * onStart loads the playlist, shows the track, binds the audio and audio cache services, and
 * registers three broadcast receivers that call back into the package-private fields and methods
 * here. onStop saves the cache, unbinds both services, unregisters the receivers and drops the
 * cached views. Most methods tolerate a null service, playlist or view, either falling back to
 * startService intents or doing nothing. Context menu ids 11 to 19 and the options menu items are
 * shown according to the cache status of the current URI.
 */
package com.mivorio.dev232445.app387456;

import android.app.Dialog;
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

public class Podcast9267_Episode extends SherlockActivity {
	boolean cacheAttached;
	boolean cacheServiceBound;
	/**
	 * Looked up on first use by the receivers, then shown and filled during a download and hidden
	 * when the download finishes, is cancelled or fails.
	 */
	ProgressBar downloadProgress;
	Playlist playlist;
	AudioService audioService;
	AudioCacheService audioCacheService;
	boolean audioServiceBound;
	SeekBar seekBar;
	TextView currentTimeText;
	private MenuItem gotoCurrentItem;
	private TextView totalTimeText;
	private TextView statusText;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
	private Podcast9267_Episode$AudioServiceReceiver audioServiceReceiver;
	/**
	 * Stays -1 until onCreate looks up this screen's index; a value of 0 or more selects the
	 * action bar title from UiHelper, otherwise the app name is used.
	 */
	int appId = -1;
	private Podcast9267_Episode$FileDownloaderReceiver fileDownloaderReceiver;
	private ImageView backgroundFrosting;
	private boolean shareEnabled = false;
	private Podcast9267_Episode$AudioCacheServiceReceiver cacheReceiver;
	/**
	 * STREAM until onStart replaces it with the user's preferred mode; used by the play context
	 * item (15) when calling startPlayback.
	 */
	PlayMode playbackMode = PlayMode.STREAM;
	
	private ImageButton playButton;
	private ImageButton pauseButton;
	
	/**
	 * Set before bindService so that onStart does not bind a second time while a connection is
	 * pending; onStop unbinds when either this flag or the bound flag is set.
	 */
	private boolean audioServiceBinding;
	private boolean cacheServiceBinding;
	/**
	 * Used by the cache receiver to post its delayed refresh after a file is deleted.
	 */
	final Handler handler = new Handler(); 
	private EpisodeSecondaryClickListener playClickListener = new EpisodeSecondaryClickListener(this, (byte) 0);
	/**
	 * Index of the shown episode in playlist, or -1 before any track is shown; saved under "Track"
	 * in onSaveInstanceState.
	 */
	int currentTrack = -1;
	private EpisodePlayClickListener2 pauseClickListener = new EpisodePlayClickListener2(this, (byte) 0);
	private View buttonsView;
	private ServiceConnection audioConnection = new EpisodeServiceConnection2(this);
	private ServiceConnection cacheConnection = new EpisodeCacheServiceConnection3(this);
	private static ResourceLookup themeHelper = new ResourceLookup();
	private ProgressTicker progressTicker = new ProgressTicker(new EpisodeBlinkRunnable2(this));

	/**
	 * Posted on the seek bar 1000 ms after each updateProgress call made while the service is
	 * playing.
	 */
	Runnable seekUpdater = new EpisodeProgressRunnable2(this);
	/**
	 * Caches the view; onStop clears seekBar, so the next call after a restart looks it up again.
	 */
	final SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		return seekBar;
	}

	/**
	 * Without a cache service the status counts as NONE. For example, NONE with the default
	 * PLAYING gives PLAYING, while a stored DOWNLOADED is returned as DOWNLOADED.
	 */
	final CacheStatus getStatusOrDefault(String currentUri,
			CacheStatus playing) {
		CacheStatus status = audioCacheService != null
				? audioCacheService.getStatus(currentUri)
				: CacheStatus.NONE;
		return status == CacheStatus.NONE ? playing : status;
	}

	/**
	 * Gates the download entries in the context menu and the download, cancel and delete items in
	 * onPrepareOptionsMenu.
	 */
	private static boolean showDownloadOptions = true;

	/**
	 * Switches the screen to playlist item track: text fields, status, duration, saved position,
	 * menus, and then the play state when the audio service is bound. It returns early with no
	 * playlist or no item at that index.
	 */
	void showTrack(int track) {
		if (playlist == null) return;
		AudioItem item = playlist.getItem(track);
		if (item == null) return;
		// The seek bar resets only on a real switch, so re-showing the same track keeps its
		// position.
		if (track != currentTrack) resetSeekBar();
		currentTrack = track;
		String title = item.getTitle();
		String description = item.getDescription();
		String date = "";
		// A parsable date is shown relative to now in abbreviated form; an unparsable one is shown
		// as the raw string, and an empty one hides the date view.
		if (item.getDate() != null && item.getDate().length() > 0) {
			Date parsedDate = DateParser.parse(item.getDate());
			Date now = new Date();
			if (parsedDate != null) {
				date = DateUtils.getRelativeTimeSpanString(parsedDate.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
			} else {
				date = item.getDate();
			}
		}
	    TextView titleText = (TextView) findViewById(R.id.title_text);
	    if (titleText != null) {
	    	titleText.setText(title);
	    }
	    TextView trackText = (TextView) findViewById(R.id.track_text);
	    if (currentTrack != -1 && playlist != null) {
	    	// One-based label: currentTrack 0 in a playlist of 5 passes 1 and 5 to the x_of_y
	    	// string.
	    	String trackLabel = getString(R.string.x_of_y, currentTrack + 1, playlist.size());
	    	if (trackText != null) {
	    		trackText.setText(trackLabel);
	    		trackText.setVisibility(View.VISIBLE);
	    	}
	    } else {
	    	if (trackText != null) {
	    		trackText.setVisibility(View.GONE);
	    	}
	    }
	    TextView dateText = (TextView) findViewById(R.id.date_text);
	    if (date != null && date.length() > 0) {
	        if (dateText != null) {
	        	dateText.setText(date);
	        	dateText.setVisibility(View.VISIBLE);
	        }
	    } else {
	        if (dateText != null) {
	        	dateText.setVisibility(View.GONE);
	        }
	    }
	    TextView descriptionText = (TextView) findViewById(R.id.description_text);
	    if (descriptionText != null) {
	    	if (description != null) {
	    		descriptionText.setText(description);
	    	} else {
		    	descriptionText.setText(getString(R.string.no_description));
	    	}
	    }

	    TextView artistHeadingText = (TextView) findViewById(R.id.artist_heading);
	    View artistLine = findViewById(R.id.artist_line);
	    TextView artistText = (TextView) findViewById(R.id.artist_text);
	    {
	    	// With no artist, the artist heading, line and text are hidden.
	    	String artistLabel = item.getArtist();
	    	
	    	if (artistLabel.length() > 0) {
	    		if (artistHeadingText != null) {
	    			artistHeadingText.setVisibility(View.VISIBLE);
				}
	    		if (artistLine != null) {
	    			artistLine.setVisibility(View.VISIBLE);
	    		}
	    	    if (artistText != null) {
	    	    	artistText.setText(artistLabel);
	    			artistText.setVisibility(View.VISIBLE);
	    		}
	    	} else {
	    	    if (artistHeadingText != null) {
	    			artistHeadingText.setVisibility(View.GONE);
	    		}
	    		if (artistLine != null) {
	    			artistLine.setVisibility(View.GONE);
	    		}
    			if (artistText != null) {
    				artistText.setVisibility(View.GONE);
    			}
	    	}
	    }

	    // Status comes from the cache service and is left unchanged when that service is not
	    // bound.
	    updateStatusFor(item.getUri());
	    int duration = item.getDuration();
	    if (duration > 0) {
	    	setTotalTime(TimeFormatter.formatSeconds(duration));
	    	if (getSeekBar() != null) {
	    		// The item's duration is in seconds and the bar works in milliseconds: 95 seconds
	    		// gives a max of 95000.
	    		seekBar.setMax(duration * 1000);
	    	}
	    }
	    // The saved position is restored after the max is set, because a ProgressBar clamps
	    // progress to its current max.
	    restoreSeekFromCache(item.getUri());
	    updateGotoMenu();
	    updateMenuItems();
	    // Same per-state handling as the audio-state receiver, applied from the service's current
	    // state instead of a broadcast.
	    if (audioService != null) {
	    	updatePlayPauseButtons(audioService.isPlaying());
	    	PlayerState state = audioService.getPlayerState();
	    	if (state == PlayerState.Playing) {
	    		updateProgress();
	    		startTicker();
	    		updateStatus(getStatusOrDefault(getCurrentUri(), CacheStatus.PLAYING));
    		} else if (state == PlayerState.Paused) {
	    		stopTicker();
	    		updateStatus(CacheStatus.PAUSED);
	    	} else if (state == PlayerState.Stopped) {
	    		resetSeekBar();
	    		startTicker();
	    		updateStatus(getStatusOrDefault(getCurrentUri(), CacheStatus.STOPPED));
	    	} else if (state == PlayerState.Preparing) {
	    		startTicker();
		        if (playlist != null) {
		        	item = playlist.getItem(currentTrack);
		        	if (item != null) {
		        		if (item.isRemote()) {
		        			if (audioCacheService == null || !audioCacheService.isCached(item.getUri())) {
		        				setStatusText(getString(R.string.buffering));
		        			}
		        		}
		        	}
		        }
	    	}
	    }
	    String title2 = "Podcast (" + UiHelper.getActivityTitle(this, appId) + ")";
	}

	/**
	 * startService keeps the service running beyond this binding; bindService runs only when not
	 * yet bound, and an existing binding just refreshes the progress display at once.
	 */
	void startAndBind(Intent intent) {
		startService(intent);
    	if (!audioServiceBound) {
    		audioServiceBinding = true;
    		bindService(intent, audioConnection, BIND_AUTO_CREATE);
    	} else {
            updateProgress();
    	}
	}

	/**
	 * Skips ids already present, so rebuilding the context menu never adds an item twice.
	 */
	private static void addMenuItem(android.view.ContextMenu menu,
			int id, int resId) {
		if (menu.findItem(id) == null) {
			menu.add(0, id, 0, resId);
		}
	}

	/**
	 * STOPPED and READY blank the status line; every other status shows its label from getLabel.
	 */
	void updateStatus(CacheStatus cacheStatus) {
	    if (statusText == null) {
	    	statusText = (TextView) findViewById(R.id.status_text);
	    }
	    if (statusText != null) {
	    	if (cacheStatus == CacheStatus.STOPPED || cacheStatus == CacheStatus.READY) {
	    		statusText.setText("");
	    	} else {
				statusText.setText(cacheStatus.getLabel(this));
	    	}
	    }		
	}

	/**
	 * Does nothing unless the playlist is set and currentTrack is a valid index. Local files and
	 * live streams are played at once from the seek bar position. Unsupported items are ignored.
	 * Remote items are played when cached, streamed in STREAM mode, and otherwise queued for
	 * download.
	 */
	void startPlayback(PlayMode playbackMode2) {
    	if (playlist != null && playlist.isValidIndex(currentTrack)) {
        	if (audioService != null) {
        		// A bound service is given this playlist and marked user-initiated before the play
        		// intent is sent.
        		audioService.setPlaylist(playlist);
        		audioService.syncPlaylist();
        		audioService.setUserInitiated(true);
        	}
            
            AudioItem item = playlist.getItem(currentTrack);
            if (item != null) {
        		if (item.isLocalFile()) {
        			Intent intent = new Intent("com.mivorio.dev232445.app387456.audio.action.PLAY",
        					null, getApplicationContext(), AudioService.class);

        			intent.putExtra("com.mivorio.dev232445.app387456.extra.TRACK_INDEX", currentTrack);
        			intent.putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 2);
        			// The seek bar position in milliseconds goes both into SEEK_TO and into the
        			// cache, so a later restore resumes from the same point.
        			int seekPosition = getSeekPosition();
        			intent.putExtra("com.mivorio.dev232445.app387456.extra.SEEK_TO", seekPosition);
        			if (audioCacheService != null) {
        				audioCacheService.setPosition(item.getUri(), seekPosition);
        			}
        			updateStatus(CacheStatus.PLAYING);
        			startAndBind(intent);
                } else if (item.isLiveStream()) {
        			Intent intent = new Intent("com.mivorio.dev232445.app387456.audio.action.PLAY",
        					null, getApplicationContext(), AudioService.class);

        			intent.putExtra("com.mivorio.dev232445.app387456.extra.TRACK_INDEX", currentTrack);
        			intent.putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 2);
        			int seekPosition = getSeekPosition();
        			intent.putExtra("com.mivorio.dev232445.app387456.extra.SEEK_TO", seekPosition);
        			if (audioCacheService != null) {
        				audioCacheService.setPosition(item.getUri(), seekPosition);
        			}
        			updateStatus(CacheStatus.PLAYING);
    				startAndBind(intent);
                } else if (item.isUnsupported()) {
                } else if (item.isRemote()) {
                	if (audioCacheService != null) {
		            	boolean downloaded = audioCacheService.isCached(item.getUri());
		            	if (downloaded) {
		        			Intent intent = new Intent("com.mivorio.dev232445.app387456.audio.action.PLAY",
		        					null, getApplicationContext(), AudioService.class);

		        			intent.putExtra("com.mivorio.dev232445.app387456.extra.TRACK_INDEX", currentTrack);
		        			intent.putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 2);
		        			int seekPosition = getSeekPosition();
		        			intent.putExtra("com.mivorio.dev232445.app387456.extra.SEEK_TO", seekPosition);
		        			if (audioCacheService != null) {
		        				audioCacheService.setPosition(item.getUri(), seekPosition);
		        				// When the service is already on this file, the label reflects
		        				// what it is doing: STREAMING if it streams, PLAYING otherwise.
		        				if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri())) {
			        				if (audioService.isStreaming()) {
			    	            		updateStatus(CacheStatus.STREAMING);
			        				} else {
			    	            		updateStatus(CacheStatus.PLAYING);
			        				}
		        				} else {
	    		            		updateStatus(CacheStatus.PLAYING);
		        				}
		        			}
		        			startAndBind(intent);
		            	} else {
		            		if (playbackMode2 == PlayMode.STREAM) {
			        			Intent intent = new Intent("com.mivorio.dev232445.app387456.audio.action.PLAY",
			        					null, getApplicationContext(), AudioService.class);

			        			intent.putExtra("com.mivorio.dev232445.app387456.extra.TRACK_INDEX", currentTrack);
			        			intent.putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 2);
			        			int seekPosition = getSeekPosition();
			        			intent.putExtra("com.mivorio.dev232445.app387456.extra.SEEK_TO", seekPosition);
			        			if (audioCacheService != null) {
			        				audioCacheService.setPosition(item.getUri(), seekPosition);
			        				if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri())) {
				        				// Here the check is reversed: a service already playing a
				        				// local copy of this file shows PLAYING, anything else
				        				// shows STREAMING.
				        				if (audioService.isPlayingLocalFile()) {
				    	            		updateStatus(CacheStatus.PLAYING);
				        				} else {
				    	            		updateStatus(CacheStatus.STREAMING);
				        				}
			        				} else {
		    		            		updateStatus(CacheStatus.STREAMING);
			        				}
			        			}
			            		startAndBind(intent);
		            		} else {
		            			// download item
		            			String uri = item.getUri();
		            			// Download only when canDownload allows it (not queued,
		            			// downloading, downloaded or playing), the URI is non-empty and
		            			// external storage is available; each refusal is silent or shown
		            			// as a toast.
		            			if (canDownload(item.getUri())) {
			            			if(uri != null && uri.length() > 0) {
			            				if (StorageChecker.isExternalStorageAvailable()) {
			            					audioCacheService.setPosition(item.getUri(), getSeekPosition());
			            					// Same arguments as the download-and-play context item
			            					// (11), whose fallback intent sets AUTOPLAY to true; a
			            					// false return means the download could not be
			            					// started.
			            					if (!audioCacheService.download(uri, false, true)) {
			    	            				Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
			            					}
			            				} else {
			            					Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
			            				}
			            			}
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
	 * Swaps which button is visible and makes a tap on the buttons container call the pause
	 * listener while playing and the play listener otherwise.
	 */
	void updatePlayPauseButtons(boolean playing) {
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
	 * Returns false without a cache service; with one, QUEUED, DOWNLOADING, DOWNLOADED or PLAYING
	 * block a new download and any other status allows it.
	 */
	private boolean canDownload(String uri) {
		boolean canDownload = false;
		if (audioCacheService != null) {
			CacheStatus status = audioCacheService.getStatus(uri);
			if (status != CacheStatus.QUEUED && status != CacheStatus.DOWNLOADING
					&& status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING) {
				canDownload = true;
			}
		}
		return canDownload;
	}

	/**
	 * Compares only playlist identity; isCurrentTrackActive also requires the service's track
	 * index to equal currentTrack.
	 */
	private boolean isServicePlayingCurrent() {
		return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
	}

	/**
	 * Decides whether the cancel-download entries are offered; returns false without a cache
	 * service.
	 */
	private boolean isDownloadingOrQueued(String uri) {
		boolean isDownloading = false;
		if (audioCacheService != null) {
			CacheStatus status = audioCacheService.getStatus(uri);
			if (status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING) {
				isDownloading = true;
			}
		}
		return isDownloading;
	}

	private boolean isCurrentTrackActive() {
		return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) &&
    			(audioService.getTrackIndex() == currentTrack));
	}

	/**
	 * Null and empty names never match, which keeps "" from getCurrentUri (no playlist) from
	 * matching an empty extra.
	 */
	final boolean isCurrentFile(String filename) {
		return filename != null && filename.length() > 0 &&
				filename.equals(getCurrentUri());
	}

    /**
     * Acts only when the service is on this exact track; PAUSED is stored in the cache before the
     * PAUSE intent is sent.
     */
    final void pausePlayback() {
		if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) &&
				(audioService.getTrackIndex() == currentTrack)) {
			if (audioCacheService != null) {
				audioCacheService.setStatus(getCurrentUri(), CacheStatus.PAUSED);
			}
			Intent intent = new Intent("com.mivorio.dev232445.app387456.audio.action.PAUSE",
	    			null, getApplicationContext(), AudioService.class);
	    	startService(intent);
    	}
    }

	final void setStatusText(String text) {
	    if (statusText == null) {
	    	statusText = (TextView) findViewById(R.id.status_text);
	    }
	    if (statusText != null) {
	        statusText.setText(text);
	    }
	}

	/**
	 * Returns the seek bar progress in milliseconds, or 0 when the layout has no seek bar.
	 */
	private int getSeekPosition() {
		int seekPosition = 0;
	    if (getSeekBar() != null) {
	    	seekPosition = seekBar.getProgress();
	    }
		return seekPosition;
	}

	final void updateStatusFor(String uri) {
		if (audioCacheService != null) {
			CacheStatus status = audioCacheService.getStatus(uri);
			updateStatus(status);
		}
	}

	/**
	 * Returns an empty string when no playlist is set or currentTrack has no track.
	 */
	final String getCurrentUri() {
		return (playlist != null) ? playlist.getUri(currentTrack) : "";
	}

	/**
	 * Only positive positions are applied; 0 or less leaves the bar and the time text as they are.
	 */
	final void restoreSeekFromCache(String uri) {
	    if (audioCacheService != null) {
	    	int seek = audioCacheService.getPosition(uri);
	    	if (seek > 0) {
	    		if (getSeekBar() != null) {
		    		seekBar.setProgress(seek);
		    		setCurrentTime(TimeFormatter.formatMillis(seek));
	    		}
	    	}
	    }
	}

	/**
	 * Does nothing until onCreateOptionsMenu has stored the item. Goto becomes visible when the
	 * service plays this playlist but the playlist's current index is not the shown track, and the
	 * menu is invalidated only when visibility flips.
	 */
	final void updateGotoMenu() {
	    boolean visible = false;
	    if (gotoCurrentItem != null) {
	    	visible = gotoCurrentItem.isVisible();
	        boolean enabled = false;
	        if (audioService != null && currentTrack != -1) {
	        	if (isServicePlayingCurrent() &&
	        			!(playlist != null && playlist.getCurrentIndex() == currentTrack)) {
	        		enabled = true;
	        	}
	        }
	        if (visible != enabled) {
	        	gotoCurrentItem.setVisible(enabled);
	        	invalidateOptionsMenu();
	        }
        }
	}

	private void setTotalTime(String total) {
	    if (totalTimeText == null) {
	    	totalTimeText = (TextView) findViewById(R.id.time_total);
	    }
	    if (totalTimeText != null) {
	        totalTimeText.setText(total);
	    }
	}

	/**
	 * Shows the download and cancel items only for a remote item that is not cached, and the
	 * delete item only for a remote item that is cached.
	 * Without a cache service or playlist all three are hidden. A single invalidate is done at the
	 * end, and only when something changed.
	 */
	final void updateMenuItems() {
		boolean invalidate = false;
		if (audioCacheService != null && playlist != null) {
			String uri = getCurrentUri();
			boolean currentIsDownload = false;
		    AudioItem item = playlist.getItem(currentTrack);
		    if (item != null) {
		    	if (item.isRemote() && !audioCacheService.isCached(uri)) {
		    		currentIsDownload = true;
		    	}
		    }
		    if (downloadItem != null) {
			    boolean visible = downloadItem.isVisible();
			    // Download also needs canDownload to be true; the cancel item below instead needs
			    // the URI to be queued or downloading.
			    boolean isVisible = currentIsDownload && canDownload(uri);
			    if (visible != isVisible) {
			    	downloadItem.setVisible(isVisible);
			    	invalidate = true;
			    }
		    }
		    if (cancelDownloadItem != null) {
			    boolean visible = cancelDownloadItem.isVisible();
			    boolean isVisible = currentIsDownload && isDownloadingOrQueued(uri);
			    if (visible != isVisible) {
				    cancelDownloadItem.setVisible(isVisible);
			    	invalidate = true;
			    }
		    }
		    if (deleteItem != null) {
			    boolean visible = deleteItem.isVisible();  
				boolean isVisible = item != null && item.isRemote() && audioCacheService.isCached(uri);
			    if (visible != isVisible) {
				    deleteItem.setVisible(isVisible);
			    	invalidate = true;
			    }
		    }
		} else {
			if (downloadItem != null) {
				boolean isVisible = downloadItem.isVisible();
				if (isVisible) {
					downloadItem.setVisible(false);
					invalidate = true;
				}
			}
			if (cancelDownloadItem != null) {
				boolean isVisible = cancelDownloadItem.isVisible();
				if (isVisible) {
					cancelDownloadItem.setVisible(false);
					invalidate = true;
				}
			}
			if (deleteItem != null) {
				boolean isVisible = deleteItem.isVisible();
				if (isVisible) {
					deleteItem.setVisible(false);
					invalidate = true;
				}
			}
		}
		if (invalidate) {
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
	 * Besides zeroing the bar, the time text is set to 0:00; the total time is left alone.
	 */
	final void resetSeekBar() {
	    if (seekBar == null) {
	    	seekBar = (SeekBar) findViewById(R.id.seekbar);
	    }
	    if (seekBar != null) {
	        seekBar.setProgress(0);
	    }
	    setCurrentTime("0:00");
	}

	/**
	 * The seek bar is looked up again on every call. When the prepared service is on this track,
	 * it drives the bar and both time texts. Otherwise the position stored in the cache service is
	 * used, and the bar reads 0 when neither service gives one.
	 */
	final void updateProgress() {
	    seekBar = (SeekBar) findViewById(R.id.seekbar);
	    if (seekBar != null) {
	    	if (audioService != null) {
	    		boolean isCurrentTrack = 
	    			((playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()))
	    				&& (audioService.getTrackIndex() == currentTrack));
            	if (audioService.isPrepared() && isCurrentTrack) {
					seekBar.setMax(audioService.getDuration());
	        		int seek = audioService.getPosition();
	        		if (seek > 0) {
			            seekBar.setProgress(seek);
			    	    setCurrentTime(TimeFormatter.formatMillis(seek));
	        		} else {
			            seekBar.setProgress(0);
			    	    setCurrentTime("0:00");
	        		}
        			int duration = audioService.getDuration();
        			if (duration > 0) {
        		    	setTotalTime(TimeFormatter.formatMillis(duration));
        			} else {
        		    	setTotalTime("0:00");
        			}
        			if (audioService.isPlaying()) {
        				// While playing, seekUpdater is scheduled for one second later on the seek
        				// bar.
        				seekBar.postDelayed(seekUpdater, 1000);
        			}
	        	} else {
	        		AudioItem item = (playlist != null) ? 
	        				playlist.getItem(currentTrack) : null;
	        	    if (audioCacheService != null && item != null) {
	        	    	int seek = audioCacheService.getPosition(item.getUri());
	        	    	if (seek > 0) {
		            		seekBar.setProgress(seek);
		    			    setCurrentTime(TimeFormatter.formatMillis(seek));
	        	    	} else {
		            		seekBar.setProgress(0);
		    			    setCurrentTime("0:00");
	        	    	}
	        	    } else {
	            		seekBar.setProgress(0);
	        	    }
	        	}
	    		// The listener is replaced on each call, and the buttons then show pause only if
	    		// the service is playing this exact track.
	    		seekBar.setOnSeekBarChangeListener(new EpisodeSeekListener2(this));
	    		updatePlayPauseButtons(audioService.isPlaying() && isCurrentTrack);
	    	}
	    }
	}

	final void stopTicker() {
	    if (progressTicker != null) {
	    	progressTicker.startBlinking();
	    }
	}

	/**
	 * Does nothing until currentTimeText has been looked up by setCurrentTime, which happens on
	 * the first time update.
	 */
	final void startTicker() {
	    if (progressTicker != null && currentTimeText != null) {
	    	progressTicker.stopBlinking();
	    	currentTimeText.setVisibility(View.VISIBLE);
	    }
	}

    @Override
	public void onBackPressed() {
		ActivityHooks.onBackPressed(this);
	    finish();
	}

    /**
     * Ids 11 to 19 match those added in onCreateContextMenu. Download and delete fall back to
     * AudioCacheService intents when the service is not bound; cancel needs a bound service. Every
     * listed id counts as handled even when nothing was done.
     */
    @Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
	    switch(item.getItemId()) {
	    	case 11: {
	    		if (audioCacheService != null) {
	    			audioCacheService.download(getCurrentUri(), false, true);
	    		} else {
		    		// Fallback for a missing binding: the same download is requested through an
		    		// intent whose AUTOPLAY extra asks for playback once it is cached.
		    		Intent intent = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.DOWNLOAD",
		        			null, getApplicationContext(), AudioCacheService.class);
		        	intent.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", getCurrentUri());
		        	intent.putExtra("com.mivorio.dev232445.app387456.extra.AUTOPLAY", true);
		        	startService(intent);
	    		}
	        	handled = true;
	    		break;
	    	}
	    	case 12: {
	    		if (audioCacheService != null) {
	    			audioCacheService.download(getCurrentUri(), false, false);
	    		} else {
		    		Intent intent = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.DOWNLOAD",
		        			null, getApplicationContext(), AudioCacheService.class);
		        	intent.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", getCurrentUri());
		        	intent.putExtra("com.mivorio.dev232445.app387456.extra.AUTOPLAY", false);
		        	startService(intent);
	    		}
	        	handled = true;
	    		break;
	    	}
	    	case 13: {
	    		if (audioCacheService != null) {
	    			audioCacheService.cancelDownload(getCurrentUri());
	    		}
	        	handled = true;
	    		break;
	    	}
	    	case 14: {
	    		startPlayback(PlayMode.STREAM);
	        	handled = true;
	    		break;
	    	}
	    	case 15: {
	    		startPlayback(playbackMode);
	        	handled = true;
	    		break;
	    	}
	    	case 16: {
	    		if (isCurrentTrackActive()) {
	    			pausePlayback();
	    		}
	        	handled = true;
	    		break;
	    	}
	    	case 17: {
	    		if (isServicePlayingCurrent()) {
	    			Intent intent = new Intent("com.mivorio.dev232445.app387456.audio.action.STOP",
		        			null, getApplicationContext(), AudioService.class);
		        	startService(intent);
	    		}
	        	handled = true;
	    		break;
	    	}
	    	case 18: {
				if (isServicePlayingCurrent()) {
					// Rewind zeroes the service position and the stored position of the playlist's
					// current item; the seek bar resets only when that item is the one on screen.
					audioService.seekTo(0);
			    	if (audioCacheService != null && playlist != null) {
			    		AudioItem currentItem = playlist.getCurrentItem();
			    		if (currentItem != null) {
			    			audioCacheService.setPosition(currentItem.getUri(), 0);
		        		}
		    		}
			    	if (getSeekBar() != null && isCurrentTrackActive()) {
		        		seekBar.setProgress(0);
	    		    	setCurrentTime("0:00");
			    	}
			    }
	        	handled = true;
	    		break;
	    	}
	    	case 19: {
	    		if (audioCacheService != null) {
	    			audioCacheService.delete(getCurrentUri());
	    		} else {
		    		Intent intent = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.DELETE",
		        			null, getApplicationContext(), AudioCacheService.class);
		        	intent.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", getCurrentUri());
		            startService(intent);
	    		}
                handled = true;
	    		break;
	    	}
	    }
	    if (!handled) {
	    	handled = super.onContextItemSelected(item);
	    }
	    return handled;
	}

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.podcast_episode_podcast9267);

        TextView statusText = (TextView) findViewById(R.id.status_text);
        if (statusText != null) {
        	try {
        		// A parse failure is ignored and the layout's own text color stays.
        		int color = ColorParser.parseColor("#bebebe");
        		statusText.setTextColor(color);
        	} catch (IllegalArgumentException e) {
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
	    // appId is looked up once and kept for the title set below.
	    if (appId == -1) {
	    	appId = UiHelper.getActivityIndex(this, "com.mivorio.dev232445.app387456.Podcast9267");
	    }
	    ActionBar actionBar = getSupportActionBar();
	    if (actionBar != null) {
	    	int gridIcon = themeHelper.getResourceId(this, "button_grid");
	    	UiHelper.setupActionBar(actionBar, true, gridIcon);
		    if (appId >= 0) {
		    	UiHelper.setTitle(actionBar, UiHelper.getActivityTitle(this, appId));
		    } else {
		    	UiHelper.setTitle(actionBar, getString(R.string.app_name));
		    }
	    }
	    View frostingView = findViewById(R.id.background_frosting);
	    if (frostingView != null) {
	    	// ARGB value: alpha 0x7F makes the dark gray background about half transparent.
	    	frostingView.setBackgroundColor(0x7F333333);
	    }
	    if (savedInstanceState != null) {
	    	// The saved index is kept in currentTrack so that onStart shows the same track again.
	    	currentTrack = savedInstanceState.getInt("Track");
	        if (playlist != null && currentTrack != -1) {
	        	showTrack(currentTrack);
	        }
	    }
	    if (playlist != null && currentTrack == -1) {
	    	Intent intent = getIntent();
	    	if (intent != null) {
	    		int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast9267_PlaylistManager.getCurrentPlaylist();
				showTrack(trackIndex);
	    	}
	    }
        ActivityHooks.onCreate(this);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

    @Override
	public void onCreateContextMenu(android.view.ContextMenu menu, View v,
			android.view.ContextMenu.ContextMenuInfo menuInfo) {
	    super.onCreateContextMenu(menu, v, menuInfo);
	    if (menu != null) {
	        menu.setHeaderTitle(R.string.audio_context_menu_title);
	        if (audioCacheService != null && playlist != null) {
	        	boolean downloadable = false;
	        	{
		    		AudioItem item = playlist.getItem(currentTrack);
		    		if (item != null) {
		    			if (item.isRemote()) {
		    				downloadable = true;
		    			}
		    		}
		    		String uri = downloadable ? getCurrentUri() : null;
	        		// downloadable stays false for local items, so isCached is never asked about
	        		// the null uri in that case.
	        		downloadable = (downloadable && !audioCacheService.isCached(uri));
	        	}
	        	if (downloadable) {
	        		if (showDownloadOptions && canDownload(getCurrentUri())) {
	        			addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
	        			addMenuItem(menu, 12, R.string.audio_context_menu_download);
	        		}
	        		if (isDownloadingOrQueued(getCurrentUri())) {
		        		addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
	        		}
		        	boolean canStream = false;
        			String uri = getCurrentUri();
	        		if (audioCacheService != null) {
	        			CacheStatus status = audioCacheService.getStatus(uri);
	        			// Streaming is offered only when the cache status is not STREAMING,
	        			// DOWNLOADING, DOWNLOADED, PLAYING or PAUSED.
	        			if (status != CacheStatus.STREAMING && status != CacheStatus.DOWNLOADING
	        					&& status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING
	        					&& status != CacheStatus.PAUSED) {
	        				canStream = true;
	        			}
	        		}
	        		if (canStream) {
		        		addMenuItem(menu, 14, R.string.audio_context_menu_stream);
	        		}
	        		// isCurrentTrackActive is false when audioService is null, so the && never
	        		// calls isPlaying on a null service.
	        		if (isCurrentTrackActive() && audioService.isPlaying()) {
	            		addMenuItem(menu, 16, R.string.audio_context_menu_pause);
	            	}
	        		if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
	            		addMenuItem(menu, 17, R.string.audio_context_menu_stop);
	            	}
	            } else {
	            	if (audioService != null) {
		        		if (!isCurrentTrackActive() || !audioService.isPlaying()) {
		            		addMenuItem(menu, 15, R.string.audio_context_menu_play);
		            	}
		        		if (isCurrentTrackActive() && audioService.isPlaying()) {
		            		addMenuItem(menu, 16, R.string.audio_context_menu_pause);
		            	}
		        		if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
		            		addMenuItem(menu, 17, R.string.audio_context_menu_stop);
		            	}
	            	} else {
	            		// audioService is null here, so isCurrentTrackActive is false and the ||
	            		// stops before isPlaying; play is always added in this branch.
	            		if (!isCurrentTrackActive() || !audioService.isPlaying()) {
		            		addMenuItem(menu, 15, R.string.audio_context_menu_play);
		            	}
	            	}
	            }
	        	// Rewind is offered only when the seek bar has moved past 0.
	        	if (seekBar != null && seekBar.getProgress() > 0) {
        			addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
	        	}
	        	if (audioCacheService.isCached(getCurrentUri())) {
	        		addMenuItem(menu, 19, R.string.audio_context_menu_delete);
	        	}
	        }
	    }
	}

    @Override
	protected Dialog onCreateDialog(int id) {
	    Dialog dialog;
	    switch(id) {
	        case 0:
	            dialog = DialogFactory.create(this);
	            break;
	        default:
	            dialog = super.onCreateDialog(id);
	            break;
	    }
	    return dialog;
	}

    /**
     * Keeps references to the goto, download, cancel and delete items so updateGotoMenu and
     * updateMenuItems can toggle them later.
     */
    @Override
	public boolean onCreateOptionsMenu(Menu menu_) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu_);
		gotoCurrentItem = menu_.findItem(R.id.goto_current_track);
		downloadItem = menu_.findItem(R.id.download);
		cancelDownloadItem = menu_.findItem(R.id.cancel_download);
		deleteItem = menu_.findItem(R.id.delete);
		if (shareEnabled) {
			MenuItem shareItem = menu_.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider sap = (ShareActionProvider) shareItem.getActionProvider();
				sap.setShareHistoryFileName("share_history.xml");
				String currentText = "";
				String activityTitle = getTitle().toString();
				if (playlist != null) {
					AudioItem item = playlist.getItem(currentTrack);
					if (item != null) {
						String title = item.getTitle();
						String artist = item.getArtist();
						String album = item.getAlbum();
						String date = item.getDate();
						boolean hasArtist = (artist != null) && (artist.length() > 0);
						boolean hasAlbum = (album != null) && (album.length() > 0);
						boolean hasDate = (date != null) && (date.length() > 0);
						// Share text example: title Ep, artist A, album B and a parsable date give
						// "Ep (A, B, <formatted date>) <uri>"; an item with none of the three
						// gives "Ep <uri>".
						if (hasArtist || hasAlbum || hasDate) {
							title += " (";
							if (hasArtist) {
								title += artist;
								if (hasAlbum) {
									title += ", " + album;
								}
								if (hasDate) {
						            Date parsedDate = DateParser.parse(date);
						            if (parsedDate != null) {
						            	title += ", " + DateUtils.formatDateTime(this, parsedDate.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
						            }
								}
							} else if (hasAlbum) {
								title += album;
								if (hasDate) {
						            Date parsedDate = DateParser.parse(date);
						            if (parsedDate != null) {
						            	title += ", " + DateUtils.formatDateTime(this, parsedDate.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
						            }
								}
							} else if (hasDate) {
					            Date parsedDate = DateParser.parse(date);
					            if (parsedDate != null) {
									title += DateUtils.formatDateTime(this, parsedDate.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
					            }
							}
							title += ")";
						}
						title += " " + item.getUri();
						currentText = title;
					}
				} else {
					currentText = activityTitle;
				}
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, currentText));
				sap.setShareIntent(intent);
			}
		} else {
    		// With sharing disabled the share item is removed from the inflated menu.
    		menu_.removeItem(R.id.share);
		}

		UiHelper.addCommonMenuItems(inflater, menu_, true);
		return super.onCreateOptionsMenu(menu_);
	}

    @Override
	protected void onDestroy() {
		ActivityHooks.onDestroy(this);
		super.onDestroy();
        // Drops the frosting view's drawables after the activity is destroyed.
        if (backgroundFrosting != null) {
        	backgroundFrosting.setImageDrawable(null);
        	backgroundFrosting.setBackgroundDrawable(null);
        	backgroundFrosting = null;
        }
	}

    @Override
	protected void onNewIntent(Intent intent) {
	    if (intent != null) {
	         setIntent(intent);
	         // The manager's playlist replaces the current one only when it is non-null; a
	         // TRACK_INDEX of -1 or a missing one leaves the shown track unchanged.
	         Playlist opl = Podcast9267_PlaylistManager.getCurrentPlaylist();
	         if (opl != null) {
	        	 playlist = opl;
	         }
	     	 int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
	 	     if (trackIndex != -1) {
	 	         showTrack(trackIndex);
	 	     }
	    }
	}

    @Override 
	public boolean onOptionsItemSelected(MenuItem item) {
    	boolean handled = false;
    	switch(item.getItemId()) {
			case R.id.stop: {
				if (isServicePlayingCurrent()) {
					Intent intent = new Intent("com.mivorio.dev232445.app387456.audio.action.STOP",
		        			null, getApplicationContext(), AudioService.class);
		        	startService(intent);
				}
		    	handled = true;
	            break;
	    	}
			case R.id.preferences: {
				startActivity(new Intent(this, PodcastPreferences.class));
				handled = true;
	    		break;
	    	}
	    	case R.id.download: {
	    		if (audioCacheService != null) {
	    			audioCacheService.download(getCurrentUri(), false, false);
	    		} else {
		    		Intent intent = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.DOWNLOAD",
		        			null, getApplicationContext(), AudioCacheService.class);
		        	intent.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", getCurrentUri());
		        	intent.putExtra("com.mivorio.dev232445.app387456.extra.AUTOPLAY", false);
		        	startService(intent);
	    		}
	        	handled = true;
	    		break;
	    	}
	    	case R.id.cancel_download: {
	    		if (audioCacheService != null) {
	    			audioCacheService.cancelDownload(getCurrentUri());
	    		}
	        	handled = true;
	    		break;
	    	}
	    	case R.id.goto_current_track: {
	    		if (playlist != null) {
	        		// This local currentTrack is the playlist's current index, not the field; -1
	        		// means the playlist has no current track and a toast is shown.
	        		int currentTrack = playlist.getCurrentIndex();
	        		if (currentTrack != -1) {
		        		showTrack(currentTrack);
	        		} else {
	    				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
	        		}
	        	} else {
    				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	        	}
	        	handled = true;
	    		break;
	    	}
	    	case R.id.rewind: {
				if (isServicePlayingCurrent()) {
					// Same steps as context item 18: the service, the cache and, for the track on
					// screen, the seek bar all return to 0.
					audioService.seekTo(0);
			    	if (audioCacheService != null && playlist != null) {
			    		AudioItem currentItem = playlist.getCurrentItem();
			    		if (currentItem != null) {
			    			audioCacheService.setPosition(currentItem.getUri(), 0);
		        		}
		    		}
			    	if (getSeekBar() != null && isCurrentTrackActive()) {
		        		seekBar.setProgress(0);
	    		    	setCurrentTime("0:00");
			    	}
			    }
	            handled = true;
	    		break;
	    	}
	    	case R.id.delete: {
	    		if (audioCacheService != null) {
	    			audioCacheService.delete(getCurrentUri());
	    		} else {
		    		Intent intent = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.DELETE",
		        			null, getApplicationContext(), AudioCacheService.class);
		        	intent.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", getCurrentUri());
		            startService(intent);
	    		}
                handled = true;
	    		break;
	    	}
	    	default: {
	    		if (UiHelper.handleMenuItem(this, item)) {
	    			handled = true;
	    		} else {
	    			handled = super.onOptionsItemSelected(item);
	    		}
	    		break;
	    	}
    	}
        return handled;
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
	public boolean onPrepareOptionsMenu(Menu menu_) {
	    if (gotoCurrentItem != null) {
	        boolean enabled = false;
	    	if (playlist != null && audioService != null) {
	    		boolean currentIsInPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
	    		int playlistCurrentTrack = playlist.getCurrentIndex();
	            if (currentIsInPlaylist && playlistCurrentTrack != -1 && playlistCurrentTrack != currentTrack) {
		    		enabled = true;
	            }
	    	}
	        gotoCurrentItem.setVisible(enabled);
	    }
	    if (showDownloadOptions && audioCacheService != null && playlist != null) {
	    	String uri = getCurrentUri();
	    	boolean currentIsDownload = false;
    		AudioItem item = playlist.getItem(currentTrack);
    		if (item != null) {
    			if (item.isRemote()) {
    				if (!audioCacheService.isCached(uri)) {
	    				currentIsDownload = true;
    				}
    			}
    		}
	    	if (downloadItem != null) {
			    boolean isVisible = currentIsDownload && canDownload(uri);
	    		downloadItem.setVisible(isVisible);
	    	}
	    	if (cancelDownloadItem != null) {
			    boolean isVisible = currentIsDownload && isDownloadingOrQueued(uri);
	    		cancelDownloadItem.setVisible(isVisible);
	    	}
	    	if (deleteItem != null) {
	    		boolean isVisible = item != null && item.isRemote() && audioCacheService.isCached(uri);
	    		deleteItem.setVisible(isVisible);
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
		return super.onPrepareOptionsMenu(menu_);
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
	    Object result = super.onRetainNonConfigurationInstance();
	    return result;
	}

    @Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
	    // Read back in onCreate under the same "Track" key.
	    bundle.putInt("Track", currentTrack);
	}

    @Override
	protected void onStart() {
	    super.onStart();
	    ActivityHooks.onStart(this);
        if (playlist == null) {
        	playlist = Podcast9267_PlaylistManager.getCurrentPlaylist();
        	playlist = Podcast9267_PlaylistManager.getCurrentPlaylist();
        	Playlist oldPlaylist = playlist;
        }
    	if (playlist != null) {
	    	if (currentTrack != -1) {
	        	showTrack(currentTrack);
	    	} else {
		    	Intent intent = getIntent();
		    	if (intent != null) {
		    		int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
		    		if (trackIndex != -1) {
			        	showTrack(trackIndex);
		    		}
		    	}
	    	}
    	}
        // The preferred play mode is read again on every start, so a change in preferences applies
        // after returning to this screen.
        playbackMode = PodcastPreferences.getDefaultPlayMode(this);

    	if (!audioServiceBound && !audioServiceBinding) {
    		audioServiceBinding = true;
	        Intent intent = new Intent("com.mivorio.dev232445.app387456.audio.action.START",
	        		null, getApplicationContext(), AudioService.class);
	        // PLAYER_TYPE 2 matches what the audio-state receiver accepts.
	        intent.putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 2);
	        bindService(intent, audioConnection, BIND_AUTO_CREATE);
	    }
    	if (!cacheServiceBound && !cacheServiceBinding) {
    		cacheServiceBinding = true;
    		Intent intent = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.START", 
	        		null, getApplicationContext(), AudioCacheService.class);
	    	bindService(intent, cacheConnection, BIND_AUTO_CREATE);
    	}
    	if (audioServiceReceiver == null) {
    		IntentFilter filter = new IntentFilter("com.mivorio.dev232445.app387456.broadcast.STATE_CHANGED");
    		filter.addAction("com.mivorio.dev232445.app387456.broadcast.NOW_PLAYING_TEXT_CHANGED");
    		filter.addAction("com.mivorio.dev232445.app387456.broadcast.POSITION_CHANGED");
    		filter.addAction("com.mivorio.dev232445.app387456.broadcast.TRACK_CHANGED");
    		filter.addAction("com.mivorio.dev232445.app387456.broadcast.ERROR");
    		
    		// CATEGORY_DEFAULT is added to all three filters.
    		filter.addCategory(Intent.CATEGORY_DEFAULT);
    		audioServiceReceiver = new Podcast9267_Episode$AudioServiceReceiver(this);
    		if (audioServiceReceiver != null) {
    			registerReceiver(audioServiceReceiver, filter);
    		}
    	}
    	if (fileDownloaderReceiver == null) {
    		IntentFilter filter = new IntentFilter("com.mivorio.dev232445.app387456.FileDownloader.broadcast.DOWNLOADED");
    		filter.addAction("com.mivorio.dev232445.app387456.FileDownloader.broadcast.PROGRESS");
    		filter.addAction("com.mivorio.dev232445.app387456.FileDownloader.broadcast.CANCELLED");
    		filter.addAction("com.mivorio.dev232445.app387456.FileDownloader.broadcast.ERROR");
    		filter.addCategory(Intent.CATEGORY_DEFAULT);
    		fileDownloaderReceiver = new Podcast9267_Episode$FileDownloaderReceiver(this);
    		if (fileDownloaderReceiver != null) {
    			registerReceiver(fileDownloaderReceiver, filter);
    		}
    	}
    	if (cacheReceiver == null) {
    		IntentFilter filter = new IntentFilter("com.mivorio.dev232445.app387456.AudioCache.broadcast.DOWNLOADED");
    		filter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.STATUS_CHANGE");
    		filter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.ALREADY_IN_CACHE");
    		filter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.DELETED");
    		filter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.CANCELLED");
    		filter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.ERROR");
    		filter.addCategory(Intent.CATEGORY_DEFAULT);
    		cacheReceiver = new Podcast9267_Episode$AudioCacheServiceReceiver(this);
    		if (cacheReceiver != null) {
    			registerReceiver(cacheReceiver, filter);
    		}
    	}
    	updateProgress();
	}

    @Override
	protected void onStop() {
		// The cache is saved to the file name that the cache receiver's LOADED branch checks,
		// directly when bound and through a SAVE_CACHE intent otherwise.
		super.onStop();
    	if (audioCacheService != null) {
    		audioCacheService.saveCache("Podcast9267_cache.dat");
    	} else {
	        Intent intent = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.SAVE_CACHE",
	        		null, getApplicationContext(), AudioCacheService.class);
	        intent.putExtra("com.mivorio.dev232445.app387456.extra.FILENAME", "Podcast9267_cache.dat");
	    	startService(intent);
    	}

    	// Unbinding also covers a pending binding, and the flags and service references are
    	// cleared so onStart binds afresh.
    	if (audioServiceBound || audioServiceBinding) {
	        unbindService(audioConnection);
	        audioServiceBound = false;
	        audioServiceBinding = false;
	        audioService = null;
	    }
	    if (cacheServiceBound || cacheServiceBinding) {
	        unbindService(cacheConnection);
	        cacheServiceBound = false;
	        cacheServiceBinding = false;
	        audioCacheService = null;
	    }
    	if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
    	}
    	if (fileDownloaderReceiver != null) {
            unregisterReceiver(fileDownloaderReceiver);
            fileDownloaderReceiver = null;
    	}
    	if (cacheReceiver != null) {
            unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
    	}
    	// Cached views are dropped so that getSeekBar, setStatusText and updateStatus look them up
    	// again after a restart.
    	statusText = null;
	    seekBar = null;
	    ActivityHooks.stopSession();
	}
}
