/*
 * Activity that shows one episode of the current playlist and controls its playback and caching.
 * onStart loads the track, binds the audio service and the audio cache service, and registers the
 * three broadcast receivers. onStop saves the cache file, unbinds both services and unregisters
 * the receivers, so the service fields are null outside that span and methods check them before
 * use. loadTrack fills the screen for trackIndex, and startPlayback chooses between direct play,
 * streaming and download. The menus act through the bound cache service or, when it is unbound, by
 * starting it with an intent, and the receivers call back into setStatus, updateDownloadItems and
 * refreshSeekBar.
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

public class Podcast9266_Episode extends SherlockActivity {
    /**
     * Always true in this class; it gates the download items in the context menu and in
     * onPrepareOptionsMenu.
     */
    private static boolean downloadEnabled = true;

    /**
     * Used once, in onCreate, to find the button_grid resource id for the action bar.
     */
    private static ResourceLookup resourceLookup = new ResourceLookup();

    // Option menu item references
    private MenuItem gotoTrackItem = null;
    /**
     * Menu items captured in onCreateOptionsMenu; they stay null until the options menu exists, so
     * every update checks them.
     */
    private MenuItem downloadItem = null;
    private MenuItem cancelDownloadItem = null;
    private MenuItem deleteItem = null;

	private ImageView backgroundImage = null;
	
    /**
     * Filled only by setCurrentTime; startTicker does nothing until this view has been found.
     */
    TextView currentTimeText = null;
    private TextView totalTimeText = null;
    /**
     * Cached view that onStop clears, so it is looked up again after a restart.
     */
    SeekBar seekBar = null;
    private TextView statusText = null;
    /**
     * Never looked up here; both receivers find and keep it when they first need it.
     */
    ProgressBar downloadProgress;

    /**
     * Stays -1 until onCreate resolves this activity's index through UiHelper; it selects the
     * action bar title.
     */
    int appIndex = -1;
    /**
     * Index of the shown item in playlist; -1 means none. It is saved and restored under "Track".
     */
    int trackIndex = -1;

    private boolean showShare = false;

    private ImageButton playButton = null;
    private ImageButton pauseButton = null;
    private View buttonsView = null;

    /**
     * audioBinding marks a bind request already made, so onStart does not bind twice; onStop
     * clears both flags. startAudio binds again only when audioBound is false.
     */
    boolean audioBound = false;
    private boolean audioBinding = false;
    AudioService audioService = null;
    private Podcast9266_Episode$AudioServiceReceiver audioReceiver = null;

    private Podcast9266_Episode$FileDownloaderReceiver downloadReceiver = null;

    /**
     * Same scheme as the audio flags, but for the cache service connection.
     */
    boolean cacheBound = false;
    private boolean cacheBinding = false;
    AudioCacheService audioCacheService = null;
 	boolean cacheReady = false;
    private Podcast9266_Episode$AudioCacheServiceReceiver audioCacheReceiver = null;

    /**
     * Replaced from preferences on every onStart; startPlayback compares it against STREAM.
     */
    PlayMode playMode = PlayMode.STREAM;
    /**
     * Taken from Podcast9266_PlaylistManager in onStart and onNewIntent.
     */
    Playlist playlist = null;

    /**
     * The cache receiver posts a delayed runnable on it after a delete.
     */
    final Handler handler = new Handler();

    /**
     * Its blinking is started on pause and stopped by startTicker.
     */
    private ProgressTicker progressTicker = new ProgressTicker(new EpisodeTickListener(this));
    
    // Click listeners for the play and pause buttons
    private EpisodeActionClickListener playListener = new EpisodeActionClickListener(this, (byte) 0);
    /**
     * updateButtons puts pauseListener on the buttons view while playing and playListener
     * otherwise.
     */
    private EpisodePlayClickListener pauseListener = new EpisodePlayClickListener(this, (byte) 0);

    /**
     * The same connection instances must be passed to unbindService in onStop as to bindService.
     */
    private ServiceConnection audioConnection = new EpisodeAudioServiceConnection(this);
    private ServiceConnection cacheConnection = new EpisodeCacheServiceConnection2(this);

	/**
	 * refreshSeekBar posts it 1000 ms later while the service is playing.
	 */
	Runnable progressUpdater = new EpisodeProgressUpdater(this);

    @Override
    public void onBackPressed() {
        // The hook runs before finish closes the activity.
        ActivityHooks.onBackPressed(this);
        
        finish();
    }

    /**
     * Picks how to start the displayed track: local items and cached remote items play at once,
     * uncached remote items stream when the mode is STREAM, and otherwise a download is started.
     * Unsupported items fall through and do nothing here.
     */
    void startPlayback(final PlayMode playMode) {
		// Requires a playlist and a valid trackIndex; otherwise nothing happens.
		if (playlist != null && playlist.isValidIndex(trackIndex) == true) {
			if (audioService != null) {
				// The service is given this screen's playlist and synced before any PLAY intent
				// carries an index into it.
				audioService.setPlaylist(playlist);
				audioService.syncPlaylist();
				audioService.setUserInitiated(true);
			}
			final AudioItem item = playlist.getItem(trackIndex);
			if (item != null) {
				// Live streams take this branch too, so they start without any cache check.
				if (item.isLocalFile() || item.isLiveStream()) {
					// Local items are played directly
					final Intent audioIntent = new Intent("com.mivorio.dev232445.app387456.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
					audioIntent.putExtra("com.mivorio.dev232445.app387456.extra.TRACK_INDEX", trackIndex);
					audioIntent.putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 2);

					// The seek bar holds milliseconds, so playback starts where the bar shows;
					// with no seek bar the position is 0.
					final int seekPosition = getSeekProgress();
					audioIntent.putExtra("com.mivorio.dev232445.app387456.extra.SEEK_TO", seekPosition);

					// The position is saved only when the cache service is bound.
					if (audioCacheService != null) {
						audioCacheService.setPosition(item.getUri(), seekPosition);
					}
					setStatus(CacheStatus.PLAYING);
					startAudio(audioIntent);
				} else {
					if (item.isUnsupported() == false) {
						if (item.isRemote() == true) {
							if (audioCacheService != null) {
								// A cached remote item plays at once; it shows STREAMING only if
								// the service is already on this URI and streaming.
								if (audioCacheService.isCached(item.getUri()) == true) {
									final Intent intent = new Intent("com.mivorio.dev232445.app387456.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
									intent.putExtra("com.mivorio.dev232445.app387456.extra.TRACK_INDEX", trackIndex);
									intent.putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 2);

									final int seekPosition = getSeekProgress();
									intent.putExtra("com.mivorio.dev232445.app387456.extra.SEEK_TO", seekPosition);
									audioCacheService.setPosition(item.getUri(), seekPosition);
									if (audioService != null && isCurrentUri(audioService.getCurrentItem().getUri()) == true && audioService.isStreaming()) {
										setStatus(CacheStatus.STREAMING);
									} else {
										setStatus(CacheStatus.PLAYING);
									}
									startAudio(intent);
								} else if (playMode == PlayMode.STREAM) {
									final Intent audioIntent = new Intent("com.mivorio.dev232445.app387456.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
									audioIntent.putExtra("com.mivorio.dev232445.app387456.extra.TRACK_INDEX", trackIndex);
									audioIntent.putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 2);

									final int seekPosition = getSeekProgress();
									audioIntent.putExtra("com.mivorio.dev232445.app387456.extra.SEEK_TO", seekPosition);

									audioCacheService.setPosition(item.getUri(), seekPosition);
									if (audioService != null && isCurrentUri(audioService.getCurrentItem().getUri()) == true && audioService.isPlayingLocalFile()) {
										setStatus(CacheStatus.PLAYING);
									} else {
										setStatus(CacheStatus.STREAMING);
									}
									startAudio(audioIntent);
								} else if (canDownload(item.getUri()) == true) {
									final String url = item.getUri();
									if (url != null && url.length() > 0) {
										if (StorageChecker.isExternalStorageAvailable()) {
											// The seek position is stored first so the track can
											// later resume from it.
											audioCacheService.setPosition(item.getUri(), getSeekProgress());
											// Uses the same flags as the download-and-play menu
											// entry, whose intent fallback sets AUTOPLAY to true;
											// a false result is reported by toast.
											if (audioCacheService.download(url, false, true) == false) {
												Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
											}
										} else {
											Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
										}
									}
								}
							} else {
								// Without the bound cache service, a remote item can be neither
								// checked nor played.
								Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
							}
						}
					}
				}
			}
		}
    }
    
    final void pausePlayback() {
		// Pauses only when the service is on this playlist at the shown track. PAUSED is recorded
		// with the cache service before the PAUSE intent goes out.
		if (audioService != null && playlist != null && isCurrentPlaying() == true) {
			if (audioCacheService != null) {
				audioCacheService.setStatus(getCurrentUri(), CacheStatus.PAUSED);
			}
			startService(new Intent("com.mivorio.dev232445.app387456.audio.action.PAUSE", null, getApplicationContext(), AudioService.class));
		}
    }

    /**
     * Lazy lookup; it returns null if the layout has no seek bar.
     */
    final SeekBar getSeekBar() {
    	if (seekBar == null) {
    		seekBar = (SeekBar)findViewById(R.id.seekbar);
    	}
    	return seekBar;
    }
    
    private void setTotalTime(final String timeText) {
    	if (totalTimeText == null) {
    		totalTimeText = (TextView)findViewById(R.id.time_total);
    	}
    	if (totalTimeText != null) {
        	totalTimeText.setText(timeText);
    	}
    }
    
    final void setCurrentTime(final String timeText) {
    	if (currentTimeText == null) {
    		currentTimeText = (TextView)findViewById(R.id.time_current);
    	}
    	if (currentTimeText != null) {
        	currentTimeText.setText(timeText);
    	}
    }

    final void pauseTicker() {
    	if (progressTicker != null) {
    		progressTicker.startBlinking();
    	}
    }

    final void startTicker() {
    	// Does nothing until setCurrentTime has found the time view, so it makes no difference
    	// before the first time is shown.
    	if (progressTicker != null && currentTimeText != null) {
    		progressTicker.stopBlinking();
        	currentTimeText.setVisibility(View.VISIBLE);
    	}
    }

    final void updateGotoItem() {
    	if (gotoTrackItem != null) {
    		final boolean gotoTrackVisible = gotoTrackItem.isVisible();
    		// Visible when the service is bound, a track is shown, the service is on this
    		// playlist, and the playlist is null or its current index differs.
    		// invalidateOptionsMenu runs only when visibility actually changes.
    		final boolean gotoTrackMustBeVisible = (audioService != null && trackIndex != -1 && isServiceOnPlaylist() && (playlist == null || playlist.getCurrentIndex() != trackIndex));
    		if (gotoTrackVisible != gotoTrackMustBeVisible) {
    			gotoTrackItem.setVisible(gotoTrackMustBeVisible);
            	invalidateOptionsMenu();
    		}
    	}
    }

    final void setStatusText(final String text) {
    	if (statusText == null) {
    		statusText = (TextView)findViewById(R.id.status_text);
    	}
    	if (statusText != null) {
        	statusText.setText(text);
    	}
    }

    final void setStatus(final CacheStatus status) {
    	if (statusText == null) {
    		statusText = (TextView)findViewById(R.id.status_text);
    	}
    	if (statusText != null) {
    		// STOPPED and READY show an empty status line; every other status shows its label.
    		if (status != CacheStatus.STOPPED && status != CacheStatus.READY) {
            	statusText.setText(status.getLabel(this));
    		} else {
            	statusText.setText("");
    		}
    	}
    }

    /**
     * Adds only if the id is absent, so repeated calls leave one entry per id.
     */
    private static void addMenuItem(final ContextMenu menu, final int menuId, final int titleResourceId) {
		if (menu.findItem(menuId) == null) {
			menu.add(Menu.NONE, menuId, Menu.NONE, titleResourceId);
		}
    }

    @Override
    public boolean onContextItemSelected(final android.view.MenuItem item) {
    	boolean handled = true;

    	// Ids 11 to 19 are the ones onCreateContextMenu adds.
    	switch (item.getItemId()) {
    		case 14: {
                // Stream regardless of the play mode preference.
                startPlayback(PlayMode.STREAM);
                break;
            }
    		case 15: {
                // Play using the preferred play mode.
                startPlayback(playMode);
                break;
            }
    		case 16: {
    			// Only pause when the displayed track is the one being played
    			if (isCurrentPlaying()) {
                	pausePlayback();
				}
                break;
    		}
    		case 17: {
    			// Stop is sent only when the service is on this screen's playlist.
    			if (isServiceOnPlaylist()) {
    				startService(new Intent("com.mivorio.dev232445.app387456.audio.action.STOP", null, getApplicationContext(), AudioService.class));
    			}
                break;
    		}
    		case 18: {
    			if (isServiceOnPlaylist()) {
        			// Seeks the service to 0 and clears the stored position of the playlist's
        			// current item. The shown bar resets only if that item is the displayed track.
        			audioService.seekTo(0);
        			if (audioCacheService != null && playlist != null) {
        				final AudioItem item2 = playlist.getCurrentItem();
        				if (item2 != null) {
        					audioCacheService.setPosition(item2.getUri(), 0);
        				}
        			}
        			if (getSeekBar() != null) {
            			if (isCurrentPlaying()) {
                			// Reset the displayed seek positions
            	            seekBar.setProgress(0);
                    		setCurrentTime("0:00");
            			}
        			}
    			}
                break;
    		}
    		case 11: {
    	    	// Download and play: a direct call when the cache service is bound, otherwise a
    	    	// DOWNLOAD intent with AUTOPLAY true.
    	    	if (audioCacheService != null) {
    	    		audioCacheService.download(getCurrentUri(), false, true);
    	    	} else {
                    final Intent intent = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", getCurrentUri());
                    intent.putExtra("com.mivorio.dev232445.app387456.extra.AUTOPLAY", true);
                    startService(intent);
    			}
    	        break;
    		}
    		case 12: {
    	    	// Download only, the same as above but with autoplay off.
    	    	if (audioCacheService != null) {
    	    		audioCacheService.download(getCurrentUri(), false, false);
    	    	} else {
                    final Intent intent = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", getCurrentUri());
                    intent.putExtra("com.mivorio.dev232445.app387456.extra.AUTOPLAY", false);
                    startService(intent);
    			}
    	        break;
    		}
    		case 13: {
    	    	// Cancel works only while bound; there is no intent fallback.
    	    	if (audioCacheService != null) {
    	    		audioCacheService.cancelDownload(getCurrentUri());
    	    	}
    	        break;
    		}
    		case 19: {
    			// Delete goes through the bound service, or through a DELETE intent when unbound.
    			if (audioCacheService != null) {
    				audioCacheService.delete(getCurrentUri());
    			} else {
                    final Intent intent = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", getCurrentUri());
                    startService(intent);
    			}
                break;
    		}
            default: {
                handled = super.onContextItemSelected(item);
            	break;
            }
        }
    	return handled;
    }
    
    final void updateButtons(final boolean playing) {
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (pauseButton == null) {
        	pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (buttonsView == null) {
            buttonsView = (View)findViewById(R.id.buttons);
        }
		if (buttonsView != null) {
            // While playing, a tap on the buttons view goes to pauseListener, otherwise to
            // playListener.
            buttonsView.setOnClickListener(playing ? pauseListener : playListener);
		}
        if (playButton != null) {
            // Exactly one of the play and pause buttons is visible.
            playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
        }
        if (pauseButton != null) {
        	pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
        }
    }
    
    final CacheStatus resolveStatus(final String uri, final CacheStatus alternateStatus) {
        // For example, if the cache says DOWNLOADED, that is returned; if it says NONE or is
        // unbound, alternateStatus is returned.
        CacheStatus status = CacheStatus.NONE;
        if (audioCacheService != null) {
        	status = audioCacheService.getStatus(uri);
        }
        if (status == CacheStatus.NONE) {
        	status = alternateStatus;
        }
        return status;
    }
    
    final void refreshSeekBar() {
        // Unlike getSeekBar, this always looks the view up again.
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null && audioService != null) {
            final boolean trackIsCurrent = (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == trackIndex);
            // If the service is not prepared or is on another track or playlist, the bar shows
            // this item's stored cache position instead of live values.
            if (audioService.isPrepared() == false || trackIsCurrent == false) {
                final AudioItem item = playlist != null ? playlist.getItem(trackIndex) : null;
            	if (audioCacheService != null && item != null) {
            		final int progress = audioCacheService.getPosition(item.getUri());
            		// A stored 0 or less shows 0:00.
            		if (progress > 0) {
            			seekBar.setProgress(progress);
                        setCurrentTime(TimeFormatter.formatMillis(progress));
            		} else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
            		}
            	} else {
                    // Without the cache service, the bar goes to 0 and the time text is left as it
                    // was.
                    seekBar.setProgress(0);
            	}
            } else {
                // Live values from the service are milliseconds, the same unit that setPosition
                // stores.
                seekBar.setMax(audioService.getDuration());
                final int currentPosition = audioService.getPosition();
                if (currentPosition > 0) {
                    seekBar.setProgress(currentPosition);
                    setCurrentTime(TimeFormatter.formatMillis(currentPosition));
                } else {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
                // A duration of 0 or less shows a total of 0:00.
                final int totalTime = audioService.getDuration();
                if (totalTime > 0) {
                    setTotalTime(TimeFormatter.formatMillis(totalTime));
                } else {
                    setTotalTime("0:00");
                }
                if (audioService.isPlaying()) {
                    // Only a playing service schedules progressUpdater, one second later.
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            }
            // The listener is attached again on every call.
            seekBar.setOnSeekBarChangeListener(new EpisodeSeekBarListener(this));
            // The pause button shows only if the service is playing this very track.
            updateButtons(audioService.isPlaying() && trackIsCurrent);
        }
    }
    
    private int getSeekProgress() {
    	// Returns 0 when the layout has no seek bar.
    	return (getSeekBar() != null) ? seekBar.getProgress() : 0;
    }
    
    private boolean isServiceOnPlaylist() {
    	boolean onPlaylist = false;
    	if (audioService != null && playlist != null) {
    		// True only when both the service and the playlist exist and the service's playlist is
    		// the same as this one.
    		onPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
    	}
		return onPlaylist;
    }

    final boolean isCurrentUri(final String uri) {
		boolean isCurrent = false;
        // A null or empty URI never matches, even though getCurrentUri returns "" when no track is
        // shown.
        if (uri != null && uri.length() > 0) {
        	isCurrent = uri.equals(getCurrentUri());
        }
		return isCurrent;
    }

    final String getCurrentUri() {
		// Returns the empty string when the playlist is null or has no item at trackIndex.
		return (playlist != null && playlist.getItem(trackIndex) != null) ? playlist.getItem(trackIndex).getUri() : "";
    }

    final void refreshProgress(final String uri) {
    	if (audioCacheService != null) {
        	final int progress = audioCacheService.getPosition(uri);
        	// Only a positive stored position moves the bar; 0 leaves the display as it was.
        	if (progress > 0 && getSeekBar() != null) {
        		seekBar.setProgress(progress);
                setCurrentTime(TimeFormatter.formatMillis(progress));
        	}
    	}
    }

    final void resetProgress() {
    	if (seekBar == null) {
    		seekBar = (SeekBar)findViewById(R.id.seekbar);
    	}
    	// The time text is reset even when no seek bar exists.
    	if (seekBar != null) {
    		seekBar.setProgress(0);
    	}
        setCurrentTime("0:00");
    }

    final void refreshStatus(final String uri) {
		// With the cache service unbound, the status line is left unchanged.
		if (audioCacheService != null) {
    		setStatus(audioCacheService.getStatus(uri));
    	}
    }

    private boolean isCurrentPlaying() {
    	// Compares only the playlist and index; the service may be paused or stopped.
    	return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == trackIndex);
    }

    private boolean isQueued(final String uri) {
    	boolean queued = false;
    	if (audioCacheService != null) {
    		CacheStatus cacheStatus = audioCacheService.getStatus(uri);
    		// QUEUED and DOWNLOADING both count, so a cancel can reach a download that has not
    		// started yet.
    		if (cacheStatus == CacheStatus.QUEUED || cacheStatus == CacheStatus.DOWNLOADING) {
        		queued = true;
    		}
    	}
    	return queued;
    }

    private boolean canDownload(final String uri) {
    	boolean canDownload = false;
    	if (audioCacheService != null) {
    		CacheStatus cacheStatus = audioCacheService.getStatus(uri);
    		// With the service unbound this returns false. For example, an ERROR or CANCELLED
    		// status allows a new download, while PLAYING does not.
    		if (cacheStatus != CacheStatus.QUEUED && 
    			cacheStatus != CacheStatus.DOWNLOADING && 
    			cacheStatus != CacheStatus.DOWNLOADED && 
    			cacheStatus != CacheStatus.PLAYING) {
        		canDownload = true;
    		}
    	}
    	return canDownload;
    }

    final void updateDownloadItems() {
    	if (audioCacheService != null && playlist != null) {
    		final String uri = getCurrentUri();
    		final AudioItem item = playlist.getItem(trackIndex);
    		// Only remote items not yet in the cache can be downloaded or cancelled.
    		final boolean canDownload = (item != null && item.isRemote() == true && audioCacheService.isCached(uri) == false);
    		boolean reinvalidate = false;
			if (downloadItem != null) {
	    		final boolean downloadVisible = downloadItem.isVisible();
	    		// For example, a remote uncached URI with status DOWNLOADING shows cancel and
	    		// hides download.
	    		final boolean downloadMustBeVisible = (canDownload && canDownload(uri));
	    		if (downloadVisible != downloadMustBeVisible) {
	    			downloadItem.setVisible(downloadMustBeVisible);
	    			reinvalidate = true;
	    		}
			}
    		if (cancelDownloadItem != null) {
	    		final boolean cancelVisible = cancelDownloadItem.isVisible();
	    		final boolean cancelMustBeVisible = (canDownload && isQueued(uri));
	    		if (cancelVisible != cancelMustBeVisible) {
	    			cancelDownloadItem.setVisible(cancelMustBeVisible);
	    			reinvalidate = true;
	    		}
    		}
    		if (deleteItem != null) {
	    		final boolean deleteVisible = deleteItem.isVisible();
	    		// Delete applies only to remote items that are already cached.
	    		final boolean deleteMustBeVisible = (item != null && item.isRemote() == true && audioCacheService.isCached(getCurrentUri()));
	    		if (deleteVisible != deleteMustBeVisible) {
	    			deleteItem.setVisible(deleteMustBeVisible);
	    			reinvalidate = true;
	    		}
    		}
    		// The menu is invalidated only when some visibility changed, to avoid needless
    		// redraws.
    		if (reinvalidate) {
    	    	invalidateOptionsMenu();
    		}
    	} else {
    		// Without the cache service or a playlist, all three download items are hidden.
    		boolean reinvalidate = false;
			if (downloadItem != null && downloadItem.isVisible() == true) {
				downloadItem.setVisible(false);
    			reinvalidate = true;
			}
    		if (cancelDownloadItem != null && cancelDownloadItem.isVisible() == true) {
    			cancelDownloadItem.setVisible(false);
    			reinvalidate = true;
    		}
    		if (deleteItem != null && deleteItem.isVisible() == true) {
    			deleteItem.setVisible(false);
    			reinvalidate = true;
    		}
    		if (reinvalidate) {
    	    	invalidateOptionsMenu();
    		}
    	}
    }

    void startAudio(final Intent audioIntent) {
		startService(audioIntent);
		// Bind again unless already bound; otherwise just refresh the seek bar
		if (audioBound == false) {
			audioBinding = true;
			// Binding uses the PLAY intent itself and the shared connection.
			bindService(audioIntent, audioConnection, Context.BIND_AUTO_CREATE);
		} else {
	        refreshSeekBar();
		}
    }

    /**
     * Load the selected track
     */
    void loadTrack(final int index) {
    	if (playlist != null) {
        	final AudioItem item = playlist.getItem(index);
		
	        if (item != null) {
	        	// Progress resets only when the index changes, so reloading the same track keeps
	        	// its bar.
	        	if (index != trackIndex) resetProgress();
	        	trackIndex = index;

	            String description = null;
	            final String title = item.getTitle();
	            description = item.getDescription();
	            String date = "";
	            // A parsable date is shown as an abbreviated span relative to now; an unparsable
	            // one is shown as the raw string.
	            if (item != null && item.getDate() != null && item.getDate().length() > 0) {
	            	final Date dateObj = DateParser.parse(item.getDate());
	            	final Date now = new Date();
	            	if (dateObj != null) {
	            		date = DateUtils.getRelativeTimeSpanString(dateObj.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
	            	} else {
	            		date = item.getDate();
	            	}
	            }
	            
	            // Set title
	            final TextView titleText = (TextView)findViewById(R.id.title_text);
	            if (titleText != null) {
	                titleText.setText(title);
	            }

	            // Set track text
	            final TextView trackText = (TextView)findViewById(R.id.track_text);
	            if (trackIndex != -1 && playlist != null) {
		            // Shown one-based, so index 0 in a playlist of 12 items is passed to x_of_y as
		            // 1 and 12.
		            final String text = getString(R.string.x_of_y, trackIndex + 1, playlist.size());
		            if (trackText != null) {
		            	trackText.setText(text);
		            	trackText.setVisibility(View.VISIBLE);
		            }
	            } else {
		            if (trackText != null) {
		            	trackText.setVisibility(View.GONE);
		            }
	            }
	            
	            // Set published date line
	            final TextView dateText = (TextView)findViewById(R.id.date_text);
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

	            // Set description
	            final TextView descriptionText = (TextView)findViewById(R.id.description_text);
	            if (descriptionText != null) {
	            	if (description != null) {
	                    descriptionText.setText(description);
	            	} else {
	                    descriptionText.setText(getString(R.string.no_description));
	            	}
	            }
	            
	            // Set artist text
	            TextView artistLabel = (TextView)findViewById(R.id.artist_heading);
	            View artistLine = (View)findViewById(R.id.artist_line);
	            TextView artistText = (TextView)findViewById(R.id.artist_text);
	            // Without an artist, the artist views are hidden.
	            String artist = item.getArtist();
	            // An absent or empty artist hides the heading, the line and the text together.
	            if (artist == null || artist.length() <= 0) {
		        	if (artistLabel != null) {
		            	artistLabel.setVisibility(View.GONE);
		        	}
	        		if (artistLine != null) {
	        			artistLine.setVisibility(View.GONE);
	        		}
			        if (artistText != null) {
			        	artistText.setVisibility(View.GONE);
			        }
	            } else {
		        	if (artistLabel != null) {
		            	artistLabel.setVisibility(View.VISIBLE);
		        	}
			        if (artistText != null) {
			        	artistText.setText(artist);
			        	artistText.setVisibility(View.VISIBLE);
			        }
	        		if (artistLine != null) {
	        			artistLine.setVisibility(View.VISIBLE);
	        		}
	            }
	            
	            // Set status text
	            refreshStatus(item.getUri());
	            
	            // The duration is in seconds and the bar in milliseconds, so 1800 s gives a max of
	            // 1800000. A duration of 0 leaves the max unchanged.
	            if (item.getDuration() > 0) {
	            	setTotalTime(TimeFormatter.formatSeconds(item.getDuration()));
	            	if (getSeekBar() != null) {
	                    seekBar.setMax(item.getDuration() * 1000);
	            	}
	            }
	            // Set times text
	            refreshProgress(item.getUri());
	            
	            // Update goto item
	            updateGotoItem();
	            
	            // Update download items
	            updateDownloadItems();

	            // Repeats the state handling of the audio receiver's STATE_CHANGED branch so a
	            // freshly loaded track looks consistent.
	            if (audioService != null) {
	            	updateButtons(audioService.isPlaying());
		            PlayerState state = audioService.getPlayerState();
		            if (state == PlayerState.Playing) {
		            	refreshSeekBar();
	            		startTicker();
	            		setStatus(resolveStatus(getCurrentUri(), CacheStatus.PLAYING));
		            } else if (state == PlayerState.Paused) {
		            	pauseTicker();
	            		setStatus(CacheStatus.PAUSED);
		            } else if (state == PlayerState.Stopped) {
		            	resetProgress();
	            		startTicker();
	            		setStatus(resolveStatus(getCurrentUri(), CacheStatus.STOPPED));
		            } else if (state == PlayerState.Preparing) {
	            		startTicker();
	            		// The track is preparing; show "Buffering" for a remote item that is not cached
	            		if (playlist != null) {
	            			final AudioItem item2 = playlist.getItem(trackIndex);
	                		if (item2 != null && item2.isRemote() == true && (audioCacheService == null || audioCacheService.isCached(item2.getUri()) == false)) {
	            				setStatusText(getString(R.string.buffering));
	            			}
	            		}
		            }
	            }

	            final StringBuilder trackView = new StringBuilder();
	            trackView.append("Podcast");
	            trackView.append(" (");
	            trackView.append(UiHelper.getActivityTitle(this, appIndex));
	            trackView.append(")");
	        }
    	}
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.podcast_episode_podcast9266);
        
        // The colour string is parsed at run time; if parsing throws IllegalArgumentException, the
        // default colour stays.
        final TextView backgroundText = (TextView)findViewById(R.id.status_text);
        if (backgroundText != null) {
        	final String backgroundTextColor = "#bebebe";
        	try {
                final int textColor = ColorParser.parseColor(backgroundTextColor);
                backgroundText.setTextColor(textColor);

        	} catch (IllegalArgumentException ignored) {
        		
        	}
        }

        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(playListener);
            // The play, pause and buttons views open the context menu on long press.
            registerForContextMenu(playButton);
        }

        if (pauseButton == null) {
        	pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
        	pauseButton.setOnClickListener(pauseListener);
            registerForContextMenu(pauseButton);
        }
        if (buttonsView == null) {
            buttonsView = (View)findViewById(R.id.buttons);
        }
		if (buttonsView != null) {
            registerForContextMenu(buttonsView);
		}
		
        if (appIndex == -1) {
            // Resolves the index by activity name; a negative result makes the action bar fall
            // back to app_name.
            appIndex = UiHelper.getActivityIndex(this, "com.mivorio.dev232445.app387456.Podcast9266");
        }

        // Set up custom ActionBar view
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
        	UiHelper.setupActionBar(actionBar, true, resourceLookup.getResourceId(this, "button_grid"));

        	if (appIndex >= 0) {
                UiHelper.setTitle(actionBar, UiHelper.getActivityTitle(this, appIndex));
        	} else {
                UiHelper.setTitle(actionBar, getString(R.string.app_name));
        	}
        }

     	final View backgroundFrosting = findViewById(R.id.background_frosting);
     	if (backgroundFrosting != null) {
         	backgroundFrosting.setBackgroundColor(0x7f333333);
     	}
    	
        if (savedInstanceState != null) {
        	// The saved index survives recreation; onStart loads it once a playlist is available.
        	trackIndex = savedInstanceState.getInt("Track");
        	if (playlist != null && trackIndex != -1) {
        		loadTrack(trackIndex);
        	}
        }
    	if (playlist != null && trackIndex == -1) {
            final Intent intent = getIntent();
            if (intent != null) {
                final int currentTrackIndex = intent.getIntExtra("TRACK_INDEX", -1);
                playlist = Podcast9266_PlaylistManager.getCurrentPlaylist();
                loadTrack(currentTrackIndex);
            }
    	}
    	
		ActivityHooks.onCreate(this);

		// Lets the volume keys adjust the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
    	super.onCreateContextMenu(menu, v, menuInfo);

    	if (menu != null) {
    		menu.setHeaderTitle(R.string.audio_context_menu_title);

	    	// Items are added only when the cache service is bound and a playlist exists;
	    	// otherwise the menu has just its header.
	    	if (audioCacheService != null && playlist != null) {
	    		final AudioItem item = playlist.getItem(trackIndex);
	    		final boolean isDownloadable = (item != null && item.isRemote() && audioCacheService.isCached(getCurrentUri()) == false);
	    		// For a remote uncached item, the menu offers download, cancel and stream, plus
	    		// pause and stop for the playing track, but no plain play.
	    		if (isDownloadable == true) {
		    		if (downloadEnabled == true && canDownload(getCurrentUri())) {
		    			addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
		    			addMenuItem(menu, 12, R.string.audio_context_menu_download);
		    		}
		    		if (isQueued(getCurrentUri())) {
		    			addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
		    		}
		    		
		    		final CacheStatus cacheStatus = (audioCacheService != null) ? audioCacheService.getStatus(getCurrentUri()) : CacheStatus.NONE;
		    		// Stream is offered only when the status is none of these.
		    		final boolean mayStream = (cacheStatus == CacheStatus.STREAMING || cacheStatus == CacheStatus.DOWNLOADING || 
		    			cacheStatus == CacheStatus.DOWNLOADED || cacheStatus == CacheStatus.PLAYING || cacheStatus == CacheStatus.PAUSED) == false;
		    		if (mayStream == true) {
		    			addMenuItem(menu, 14, R.string.audio_context_menu_stream);
		    		}

	    			if (isCurrentPlaying() && audioService.isPlaying()) {
	        			addMenuItem(menu, 16, R.string.audio_context_menu_pause);
	    			}
	    			if (isCurrentPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
	        			addMenuItem(menu, 17, R.string.audio_context_menu_stop);
	    			}
	    		} else {
	    	    	// Local or cached items offer play unless this track is already playing, plus
	    	    	// pause and stop as state allows.
	    	    	if (audioService != null) {
		    			if (isCurrentPlaying() == false || audioService.isPlaying() == false) {
		        			addMenuItem(menu, 15, R.string.audio_context_menu_play);
		    			}
		    			if (isCurrentPlaying() && audioService.isPlaying()) {
		        			addMenuItem(menu, 16, R.string.audio_context_menu_pause);
		    			}
		    			if (isCurrentPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
		        			addMenuItem(menu, 17, R.string.audio_context_menu_stop);
		    			}
	    	    	} else {
		    			// audioService is null here, so isCurrentPlaying is false and play is
		    			// always added.
		    			if (isCurrentPlaying() == false || audioService.isPlaying() == false) {
		        			addMenuItem(menu, 15, R.string.audio_context_menu_play);
		    			}
	    	    	}
	    		}
	        	// Rewind appears only when the bar is past 0.
	        	if (seekBar != null && seekBar.getProgress() > 0) {
	    			addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
	        	}
	        	if (audioCacheService.isCached(getCurrentUri()) == true) {
	    			addMenuItem(menu, 19, R.string.audio_context_menu_delete);
	        	}
	    	}
    	}
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
    	Dialog dialog = null;
        switch (id) {
	        case 0: {
				dialog = DialogFactory.create(this);
	    		break;
	    	}
	    	default: {
	    		dialog = super.onCreateDialog(id);
	    		break;
	    	}
	    }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);

        // These references let updateDownloadItems and updateGotoItem change visibility later.
        gotoTrackItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);

        // showShare is false and is not changed in this class, so the share item is removed.
        if (showShare) {
            final MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
            	final ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
				final String shareHistoryResourceId = String.valueOf("share_history.xml");
            	if (shareHistoryResourceId != null && shareHistoryResourceId.length() > 0) {
	            	shareProvider.setShareHistoryFileName(shareHistoryResourceId);
            	}
	            String shareSubject = "";
            	String shareItemName = getTitle().toString();
	            if (playlist != null) {
	            	final AudioItem item = playlist.getItem(trackIndex);
	            	if (item != null) {
		            	shareItemName = item.getTitle();
		            	final String category = item.getArtist();
		            	final String genre = item.getAlbum();
		            	final String date = item.getDate();
		            	final boolean categoryValid = (category != null && category.length() > 0);
		            	final boolean genreValid = (genre != null && genre.length() > 0);
		            	final boolean dateValid = (date != null && date.length() > 0);
		            	// For example, title "Ep 1", artist "A", album "B" and a parsable date
		            	// give "Ep 1 (A, B, <short date>) " plus the URI. If all three are empty,
		            	// the text is "Ep 1 " plus the URI.
		            	if (categoryValid || genreValid || dateValid) {
		            		final StringBuilder sb = new StringBuilder();
		            		sb.append(shareItemName);
		            		sb.append(" ");
		            		sb.append("(");
		            		if (categoryValid) {
		            			sb.append(category);
			            		if (genreValid) {
			            			sb.append(", ").append(genre);
			            		}
			            		if (dateValid) {
			            			final Date dateObj = DateParser.parse(date);
			            			if (dateObj != null) {
			            				sb.append(", ").append(DateUtils.formatDateTime(this, dateObj.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
			            			}
			            		}
		            		} else if (genreValid) {
		            			sb.append(genre);
			            		if (dateValid) {
			            			final Date dateObj = DateParser.parse(date);
			            			if (dateObj != null) {
			            				sb.append(", ").append(DateUtils.formatDateTime(this, dateObj.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
			            			}
			            		}
		            		} else if (dateValid) {
		            			final Date dateObj = DateParser.parse(date);
		            			if (dateObj != null) {
			            			sb.append(DateUtils.formatDateTime(this, dateObj.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
		            			}
		            		}
		            		sb.append(")");
		            		shareItemName = sb.toString();
		            	}
		            	// Append the episode URL after a space
		            	shareItemName = shareItemName + " ";
		            	shareItemName = shareItemName + item.getUri();
		            	shareSubject = shareItemName;
	            	}
	            } else {
	            	// Without a playlist, the activity title alone is shared.
	            	shareSubject = shareItemName;
	            }
	            
                final Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, shareSubject));
                shareProvider.setShareIntent(shareIntent);
            }
        
        } else {
        	menu.removeItem(R.id.share);
        }
		// Shared menu entries are added after this screen's own items.
		UiHelper.addCommonMenuItems(inflater, menu, true);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        ActivityHooks.onDestroy(this);
    	super.onDestroy();

        // Release the background image drawables
        if (backgroundImage != null) {
    		// The image view's drawables are dropped so the view holds no image references after
    		// destroy.
    		backgroundImage.setImageDrawable(null);
    		backgroundImage.setBackgroundDrawable(null);
    		backgroundImage = null;
        }
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        if (intent != null) {
        	setIntent(intent);
        	final Playlist playlist1 = Podcast9266_PlaylistManager.getCurrentPlaylist();
        	// An existing playlist is kept if the manager has none.
        	if (playlist1 != null) {
        		playlist = playlist1;
        	}

            final int currentTrackIndex = intent.getIntExtra("TRACK_INDEX", -1);
            // The track is reloaded only when the new intent names an index.
            if (currentTrackIndex != -1) {
                loadTrack(currentTrackIndex);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
    	boolean handled = true;

    	switch (item.getItemId()) {
    		case R.id.stop: {
    			if (isServiceOnPlaylist()) {
    				startService(new Intent("com.mivorio.dev232445.app387456.audio.action.STOP", null, getApplicationContext(), AudioService.class));
    			}
    			break;
    		}
			case R.id.rewind: {
    			if (isServiceOnPlaylist()) {
        			// Same rewind as the context menu: service to 0, stored position of the
        			// playlist's current item to 0.
        			audioService.seekTo(0);
        			if (audioCacheService != null && playlist != null) {
        				final AudioItem item2 = playlist.getCurrentItem();
        				if (item2 != null) {
        					audioCacheService.setPosition(item2.getUri(), 0);
        				}
        			}
        			if (getSeekBar() != null) {
            			if (isCurrentPlaying()) {
                			// Reset the displayed seek positions
            	            seekBar.setProgress(0);
                    		setCurrentTime("0:00");
            			}
        			}
    			}
                break;
    		}
			case R.id.goto_current_track: {
				if (playlist != null) {
					// Jumps to the playlist's current index; -1 means nothing is current and a
					// toast says so.
					final int currentTrackIndex = playlist.getCurrentIndex();
					if (currentTrackIndex != -1) {
						loadTrack(currentTrackIndex);
						
					} else {
						Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;
			}
    		case R.id.download: {
    	    	if (audioCacheService != null) {
    	    		// The options menu downloads without autoplay.
    	    		audioCacheService.download(getCurrentUri(), false, false);
    	    	} else {
                    final Intent intent = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", getCurrentUri());
                    intent.putExtra("com.mivorio.dev232445.app387456.extra.AUTOPLAY", false);
                    startService(intent);
    			}
    	        break;
    		}
    		case R.id.cancel_download: {
    	    	if (audioCacheService != null) {
    	    		audioCacheService.cancelDownload(getCurrentUri());
    	    	}
    	        break;
    		}
    		case R.id.delete: {
    	    	if (audioCacheService != null) {
    	    		audioCacheService.delete(getCurrentUri());
    	    	} else {
                    final Intent intent = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", getCurrentUri());
                    startService(intent);
    			}
    			break;
    		}
            case R.id.preferences: {
                final Intent preferencesIntent = new Intent(this, PodcastPreferences.class);
                startActivity(preferencesIntent);
                break;
            }
            default: {
                // UiHelper gets the item first; the superclass handles it only if UiHelper does
                // not.
                handled = (UiHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item));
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
    protected void onPrepareDialog(final int id, final Dialog dialog) {
    	super.onPrepareDialog(id, dialog);
    }
    
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
    	if (gotoTrackItem != null) {
			if (playlist != null && audioService != null) {
				final boolean serviceOnPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
		    	final int currentTrackId = playlist.getCurrentIndex();
		    	// Unlike updateGotoItem, this does not require a shown track and hides the item
		    	// when the current index equals trackIndex.
		    	gotoTrackItem.setVisible(serviceOnPlaylist && currentTrackId != -1 && currentTrackId != trackIndex);

			} else {
				gotoTrackItem.setVisible(false);
			}
    	}
   		// Same rules as updateDownloadItems, but also gated by downloadEnabled.
   		if (downloadEnabled && audioCacheService != null && playlist != null) {
    		// Visibility is recomputed from scratch on every call, not only on change.
    		final String uri = getCurrentUri();
    		final AudioItem item = playlist.getItem(trackIndex);
    		final boolean canDownload = (item != null && item.isRemote() && audioCacheService.isCached(uri) == false);
			if (downloadItem != null) {
    			downloadItem.setVisible(canDownload && canDownload(uri));
			}
    		if (cancelDownloadItem != null) {
    			cancelDownloadItem.setVisible(canDownload && isQueued(uri));
    		}
    		if (deleteItem != null) {
    			deleteItem.setVisible(item != null && item.isRemote() && audioCacheService.isCached(getCurrentUri()));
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
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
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
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // Restored in onCreate under the same key.
        outState.putInt("Track", trackIndex);
    }

    @Override
    protected void onStart() {
        super.onStart();

    	ActivityHooks.onStart(this);

		// The playlist is fetched only if none is held yet.
		if (playlist == null) {
	    	playlist = Podcast9266_PlaylistManager.getCurrentPlaylist();
	    	playlist = Podcast9266_PlaylistManager.getCurrentPlaylist();
		}
    	
    	if (playlist != null) {
    		// A restored or earlier index wins; otherwise the intent's TRACK_INDEX extra is used
    		// if present.
    		if (trackIndex != -1) {
    			loadTrack(trackIndex);
    		}
			else {
	            final Intent intent = getIntent();
	            if (intent != null) {
	                final int currentTrackIndex = intent.getIntExtra("TRACK_INDEX", -1);
	                if (currentTrackIndex != -1) {
		                loadTrack(currentTrackIndex);
	                }
	            }
			}
    	}

    	// Reload the play mode preference
    	playMode = PodcastPreferences.getDefaultPlayMode(this);

        // A bind already requested or completed is not repeated; the START intent carries
        // PLAYER_TYPE 2.
        if (audioBound == false && audioBinding == false) {
        	audioBinding = true;

            final Intent audioIntent = new Intent("com.mivorio.dev232445.app387456.audio.action.START", null, getApplicationContext(), AudioService.class);
            audioIntent.putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 2);
            bindService(audioIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        
        if (cacheBound == false && cacheBinding == false) {
        	cacheBinding = true;
            final Intent intent2 = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            bindService(intent2, cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is registered only if onStop has not left one behind, so no receiver is
        // registered twice.
        if (audioReceiver == null) {
            final IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.mivorio.dev232445.app387456.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev232445.app387456.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev232445.app387456.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev232445.app387456.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev232445.app387456.broadcast.ERROR");
    		// Matches broadcasts sent with the default category.
    		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

	        audioReceiver = new Podcast9266_Episode$AudioServiceReceiver(this);
	        if (audioReceiver != null) {
	        	registerReceiver(audioReceiver, intentFilter);
	        }
        }

        if (downloadReceiver == null) {
            final IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.mivorio.dev232445.app387456.FileDownloader.broadcast.DOWNLOADED");
            intentFilter.addAction("com.mivorio.dev232445.app387456.FileDownloader.broadcast.PROGRESS");
            intentFilter.addAction("com.mivorio.dev232445.app387456.FileDownloader.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev232445.app387456.FileDownloader.broadcast.ERROR");
    		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

        	downloadReceiver = new Podcast9266_Episode$FileDownloaderReceiver(this);
	        if (downloadReceiver != null) {
	        	registerReceiver(downloadReceiver, intentFilter);
	        }
        }

        if (audioCacheReceiver == null) {
    		final IntentFilter intentFilter = new IntentFilter();
    		intentFilter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.DOWNLOADED");
    		intentFilter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.STATUS_CHANGE");
    		intentFilter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.ALREADY_IN_CACHE");
    		intentFilter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.DELETED");
    		intentFilter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.CANCELLED");
    		intentFilter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.ERROR");
    		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

        	audioCacheReceiver = new Podcast9266_Episode$AudioCacheServiceReceiver(this);
	        if (audioCacheReceiver != null) {
	        	registerReceiver(audioCacheReceiver, intentFilter);
	        }
        }

        // bindService connects asynchronously, so this acts only if audioService is already set;
        // otherwise it returns without change.
        refreshSeekBar();
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (audioCacheService != null) {
            // Saves to the same file name whose LOADED broadcast the cache receiver watches; an
            // intent is used when the service is unbound.
            audioCacheService.saveCache("Podcast9266_cache.dat");
        } else {
            final Intent intent = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
        	intent.putExtra("com.mivorio.dev232445.app387456.extra.FILENAME", "Podcast9266_cache.dat");
        	startService(intent);
        }

        // A pending bind is also undone, so a connection that arrives after stop is not kept.
        if (audioBound == true || audioBinding == true) {
            unbindService(audioConnection);
            audioBound = false;
            audioBinding = false;
            audioService = null;
        }
        
        if (cacheBound == true || cacheBinding == true) {
            unbindService(cacheConnection);
            cacheBound = false;
            cacheBinding = false;
            audioCacheService = null;
        }

        // Unregistering the receivers ends their use of this activity's fields.
        if (audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        
        if (downloadReceiver != null) {
            unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
        
        if (audioCacheReceiver != null) {
        	unregisterReceiver(audioCacheReceiver);
        	audioCacheReceiver = null;
        }
        
        // Cleared views are found again on the next use.
        statusText = null;
        seekBar = null;

    	ActivityHooks.stopSession();
    }
}
