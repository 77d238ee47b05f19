/*
 * Shows one episode of a playlist (title, date, description, artist, duration and playback
 * position) and lets the user play, pause, stream, download, cancel or delete it through buttons,
 * the options menu and a context menu. onStart takes the shared current playlist, displays the
 * track, binds the audio and cache services and registers the three broadcast receivers. onStop
 * saves the cache, unbinds both services, clears the service fields and unregisters the receivers.
 * The receivers share currentTrack, playlist, audioService and cacheService, and call back into
 * showState, updateOptionItems, updateSeekBar and showTrack as the services report changes. Most
 * view lookups are lazy and cached in fields.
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

public class Podcast9269_Episode extends SherlockActivity {

	/**
	 * Looked up lazily by setCurrentTime; startTicker does nothing until it is set.
	 */
	TextView currentTimeText;
    /**
     * Cached seek bar: getSeekBar fills it in, updateSeekBar re-reads it on every call, and onStop
     * clears it so the next start looks it up again.
     */
    SeekBar seekBar;
	
	private TextView totalTimeText;
	private ImageView artworkView;
	private View buttonsView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private TextView statusText;
	
    /**
     * Index of this activity in UiHelper's activity list, -1 until onCreate resolves it; a
     * negative result makes the action bar title fall back to the app name.
     */
    int actionBarTitleId = -1;

	/**
	 * Never set to true in this class, so onCreateOptionsMenu removes the share item.
	 */
	private boolean shareEnabled = false;
    boolean pendingFlag;
	
	Playlist playlist;
	/**
	 * Index of the displayed episode in playlist, -1 while none is shown; saved under "Track" in
	 * onSaveInstanceState.
	 */
	int currentTrack = -1;
	/**
	 * The binding flags mark a bind request issued here; onStart binds only when neither flag is
	 * set, and onStop unbinds when either is set.
	 */
	boolean audioServiceBound;
	private boolean audioServiceBinding;
	boolean cacheServiceBound;
	private boolean cacheServiceBinding;
    private MenuItem downloadItem;
    private MenuItem gotoCurrentTrackItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
	/**
	 * Mode used for plain play requests; overwritten from the preferences in every onStart.
	 */
	PlayMode playbackMode = PlayMode.STREAM;
	final Handler handler = new Handler();

    /**
     * Never changed in this class, so the download options depend only on the cache service and
     * the current item.
     */
    private static boolean downloadEnabled = true;
    AudioService audioService;
	AudioCacheService cacheService;
	private Podcast9269_Episode$AudioServiceReceiver audioReceiver;
	private Podcast9269_Episode$FileDownloaderReceiver downloadReceiver;
	private Podcast9269_Episode$AudioCacheServiceReceiver cacheReceiver;
	ProgressBar downloadProgress;
	
	private static ResourceLookup styleHelper = new ResourceLookup();

	private ToggleButtonListener playClickListener = new ToggleButtonListener(this, (byte) 0);
    private PlayButtonListener pauseClickListener = new PlayButtonListener(this, (byte) 0);
    private ServiceConnection audioConnection = new EpisodeServiceConnection3(this);
    private ServiceConnection cacheConnection = new EpisodeCacheConnection2(this);
    private ProgressTicker progressTicker = new ProgressTicker(new EpisodeVisibilityToggleTask(this));
    Runnable progressUpdater = new EpisodeProgressUpdateTask(this);
    
    /**
     * Returns the cached seek bar, looking it up on first use; null when the layout has no such
     * view. Callers then read the seekBar field directly.
     */
    final SeekBar getSeekBar() {
    	if(seekBar == null) seekBar = (SeekBar)findViewById(R.id.seekbar);
    	return seekBar;
    }
    
    /**
     * Current seek position in milliseconds, or 0 without a seek bar; play requests use it as
     * their start position.
     */
    private int getSeekProgress() {
    	if(getSeekBar() != null) return seekBar.getProgress();
    	return 0;
    }
    
    private void setTotalTime(String text) {
    	if(totalTimeText == null) totalTimeText = (TextView)findViewById(R.id.time_total);
    	if(totalTimeText != null) totalTimeText.setText(text);
    }
    
    final void setCurrentTime(String text) {
    	if(currentTimeText == null) currentTimeText = (TextView)findViewById(R.id.time_current);
    	if(currentTimeText != null) currentTimeText.setText(text);
    }
    
	/**
	 * Stops the time label blinking and makes it visible; does nothing until currentTimeText has
	 * been looked up by setCurrentTime.
	 */
	final void startTicker() {
		if(progressTicker != null && currentTimeText != null) {
			progressTicker.stopBlinking();
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Returns the cache status for uri, and pendingState only when that status is NONE or no cache
	 * service is bound; e.g. a file cached as DOWNLOADED keeps showing DOWNLOADED while it plays.
	 */
	final CacheStatus resolveState(String uri, CacheStatus pendingState) {
		CacheStatus ret = CacheStatus.NONE;
		if(cacheService != null) ret = cacheService.getStatus(uri);
		if(ret == CacheStatus.NONE) ret = pendingState;
		return ret;
	}
	
	/**
	 * Returns an empty string when no playlist is loaded, so callers guard against empty extras
	 * before comparing.
	 */
	final String getCurrentUri() {
		String ret = "";
		if(playlist != null) ret = playlist.getUri(currentTrack);
		return ret;
	}

	/**
	 * Shows pause and hides play while playing, and the reverse otherwise, and points the buttons
	 * container at the pause listener while playing and at the play listener otherwise.
	 */
	final void updatePlayPauseButtons(boolean playing) {
		if(playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if(pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if(buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}
		if(buttonsView != null) {
			buttonsView.setOnClickListener(playing ? pauseClickListener : playClickListener);
		}
		if(playButton != null) playButton.setVisibility(playing ? ImageButton.GONE : ImageButton.VISIBLE);
		if(pauseButton != null) pauseButton.setVisibility(playing ? ImageButton.VISIBLE : ImageButton.GONE);
	}
	
	/**
	 * Syncs the seek bar and time labels with the audio service. When the service is prepared on
	 * this playlist's shown track, it uses the live duration and position and, while playing,
	 * schedules progressUpdater one second later. Otherwise it shows the position saved in the
	 * cache, or 0. It does nothing while no audio service is bound.
	 */
	final void updateSeekBar() {
		// Re-read on every call instead of trusting the cached field.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if(seekBar != null && audioService != null) {
			// Is this episode the one being played?
			boolean playingThisEpisode = false;
			Playlist p = playlist;
			// This episode counts as playing only if the service holds the same playlist and is on
			// the same track index.
			if(p != null && p.isSamePlaylist(audioService.getPlaylist())) {
				if(audioService.getTrackIndex() == currentTrack) playingThisEpisode = true;
			}
			if(audioService.isPrepared() && playingThisEpisode) {
				seekBar.setMax(audioService.getDuration());
				int pos = audioService.getPosition();
				// A position of 0 or less is shown as 0:00.
				if(pos > 0) {
					seekBar.setProgress(pos);
					setCurrentTime(TimeFormatter.formatMillis(pos));
				}
				else {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
				int duration = audioService.getDuration();
				if(duration > 0) {
					setTotalTime(TimeFormatter.formatMillis(duration));
				}
				else {
					setTotalTime("0:00");					
				}
				final boolean isPlaying = audioService.isPlaying();
				if(isPlaying) {
					// While playing, the next refresh goes through the seek bar's message queue
					// one second later.
					final long delayMillis = 1000;
					seekBar.postDelayed(progressUpdater, delayMillis);
				}
			}
			else {
				AudioItem track = null;
				if(playlist != null) track = playlist.getItem(currentTrack);
				if(cacheService != null && track != null) {
					int savedProgress = cacheService.getPosition(track.getUri());
					if(savedProgress > 0) {
						seekBar.setProgress(savedProgress);
						setCurrentTime(TimeFormatter.formatMillis(savedProgress));
					}
					else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				else seekBar.setProgress(0);
			}
			// A new listener object is attached on every call.
			seekBar.setOnSeekBarChangeListener(new EpisodeSeekBarListener3(this));
			// Pause shows only when the service is playing this very track.
			updatePlayPauseButtons(audioService.isPlaying() && playingThisEpisode);
		}
	}
	
	/**
	 * True only when filePath is non-empty and equals the current track's URI; the empty check
	 * matters because getCurrentUri returns an empty string without a playlist.
	 */
	final boolean isCurrentFile(String filePath) {
		if(filePath == null || filePath.length() == 0) return false;
		String currentUri = getCurrentUri();
		return (filePath.equals(currentUri));
	}
	
	/**
	 * Makes the time label blink; the audio receiver uses this for the paused state, and
	 * startTicker undoes it.
	 */
	final void stopTicker() {
		if(progressTicker != null) progressTicker.startBlinking();
	}
	
	final void resetProgress() {
		if(seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if(seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}
	
	/**
	 * Displays item trackNum from the playlist and makes it current. It fills in the title, list
	 * position, relative date, description and artist, then the cache status, duration, saved
	 * position and menu items, and finally mirrors the audio service's player state. Nothing
	 * happens without a playlist or when there is no item at that index.
	 */
	void showTrack(int trackNum) {
        if(playlist != null) {
			AudioItem track = playlist.getItem(trackNum);
			if(track != null) {
				// Progress is reset only when the track changes, so redisplaying the same track
				// keeps its seek position.
				if(trackNum != currentTrack) resetProgress();
				currentTrack = trackNum;
				String episodeTitle = track.getTitle();
				String episodeDescription = track.getDescription();
				String displayDate = track.getDate();
				if(displayDate != null && displayDate.length() > 0) {
					// A date that DateParser cannot read is shown as the raw string; a parsed date
					// becomes abbreviated text relative to now at minute granularity.
					Date theDate = DateParser.parse(displayDate);
					Date currentDate = new Date();
					if(theDate != null) {
						displayDate = DateUtils.getRelativeTimeSpanString(theDate.getTime(), currentDate.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
					}
				}
				
				TextView tv = (TextView) findViewById(R.id.title_text);
				if(tv != null) {
					tv.setText(episodeTitle);
				}
				tv = (TextView) findViewById(R.id.track_text);
				if(currentTrack != -1 && playlist != null) {
					// Track numbers are shown 1-based, e.g. currentTrack 2 in a 10-item playlist
					// is formatted with 3 and 10.
					String playlistText = getString(R.string.x_of_y, currentTrack + 1, playlist.size());
					if(tv != null) {	
						tv.setText(playlistText);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if(tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
				tv = (TextView) findViewById(R.id.date_text);
				if(displayDate != null && displayDate.length() > 0) {
					if(tv != null) {
						tv.setText(displayDate);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else {
					if(tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
				tv = (TextView) findViewById(R.id.description_text);
				if(episodeDescription != null) {
					if(tv != null) {
						tv.setText(episodeDescription);
					}
				}
				else {
					if(tv != null) tv.setText(getString(R.string.no_description));					
				}

				TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
				View vw = findViewById(R.id.artist_line);
				TextView artistText = (TextView) findViewById(R.id.artist_text);
				// With no artist, the artist heading, line and text stay hidden.
				String episodeArtist = track.getArtist();
				// Relies on getArtist returning a non-null string.
				if(episodeArtist.length() > 0) {
					if(artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
					if(vw != null) vw.setVisibility(View.VISIBLE);
					if(artistText != null) {
						artistText.setText(episodeArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if(artistHeading != null) artistHeading.setVisibility(View.GONE);
					if(vw != null) vw.setVisibility(View.GONE);
					if(artistText != null) artistText.setVisibility(View.GONE);
				}

				updateCacheState(track.getUri());
				
				// The item duration is in seconds, while the seek bar max is set in milliseconds
				// to match service positions, e.g. 90 s gives a max of 90000.
				int duration = track.getDuration();
				if(duration > 0) {
					setTotalTime(TimeFormatter.formatSeconds(duration));
					if(getSeekBar() != null) seekBar.setMax(duration * 1000);
				}
				// Applied after the max is set, so the saved position is not clamped by an old,
				// smaller maximum.
				restoreCachedProgress(track.getUri());
				updateGotoItem();
	        	updateOptionItems();
				// Repeats the per-state handling of the audio-service receiver, so the screen
				// reflects the service even before the next STATE_CHANGED broadcast.
				if(audioService != null) {
					updatePlayPauseButtons(audioService.isPlaying());
					PlayerState playerState = audioService.getPlayerState();
					if(playerState == PlayerState.Playing) {
						updateSeekBar();
						startTicker();
						showState(resolveState(getCurrentUri(), CacheStatus.PLAYING));
					}
					else if(playerState == PlayerState.Paused) {
						stopTicker();
						showState(CacheStatus.PAUSED);
					}
					else if(playerState == PlayerState.Stopped) {
						resetProgress();
						startTicker();
						showState(resolveState(getCurrentUri(), CacheStatus.STOPPED));
					}
					else if(playerState == PlayerState.Preparing) {
						startTicker();
						if(playlist != null) {
							AudioItem currentTrackItem = playlist.getItem(currentTrack);
							if(currentTrackItem != null && currentTrackItem.isRemote()) {
								if(cacheService == null || !cacheService.isCached(currentTrackItem.getUri())) {
									String bufferingText = getString(R.string.buffering);
									setStatusText(bufferingText);
								}
							}
						}
					}
				}
				String title = "Podcast (" + UiHelper.getActivityTitle(this, actionBarTitleId) + ")";
			}
		}
	}
	
	/**
	 * Starts the service with these parameters and binds it if not yet bound; when it is already
	 * bound, the seek bar is refreshed at once.
	 */
	void startAudioService(Intent serviceParams) {
		startService(serviceParams);
		if(!audioServiceBound) {
			audioServiceBinding = true;
			bindService(serviceParams, audioConnection, Context.BIND_AUTO_CREATE);			
		}
		else {
			updateSeekBar();
		}
	}

	/**
	 * Plays currentTrack: local files, assets, live streams and cached remotes play directly;
	 * uncached remotes either stream or, in download mode, are downloaded with autoplay.
	 */
	void playTrack(PlayMode playbackMode) {
		// Requires a playlist and a valid current index, otherwise no request is made; a bound
		// service first receives this playlist, so TRACK_INDEX refers to it.
		if(playlist != null && playlist.isValidIndex(currentTrack)) {
    		if(audioService != null) {
        		audioService.setPlaylist(playlist);
				audioService.syncPlaylist();
				audioService.setUserInitiated(true);
    		}
    		Intent serviceParams = null;
			AudioItem current = playlist.getItem(currentTrack);
			if(current != null) {
				// Local files and live streams bypass the cache and play from the seek bar
				// position.
				if(current.isLocalFile() || current.isLiveStream()) {
					serviceParams = new Intent("com.mivorio.dev232445.app387456.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
					serviceParams.putExtra("com.mivorio.dev232445.app387456.extra.TRACK_INDEX", currentTrack);
					serviceParams.putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 2);
					// The seek position is sent as SEEK_TO and also stored in the cache for this
					// URI.
					int seekPos = getSeekProgress();
					serviceParams.putExtra("com.mivorio.dev232445.app387456.extra.SEEK_TO", seekPos);
					if(cacheService != null) cacheService.setPosition(current.getUri(), seekPos);
					showState(CacheStatus.PLAYING);
					startAudioService(serviceParams);
				}
				else if(!current.isUnsupported() && current.isRemote()) {
					if(cacheService != null) {
						if(cacheService.isCached(current.getUri())) {
							serviceParams = new Intent("com.mivorio.dev232445.app387456.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
							serviceParams.putExtra("com.mivorio.dev232445.app387456.extra.TRACK_INDEX", currentTrack);
							serviceParams.putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 2);
							int seekPos = getSeekProgress();
							serviceParams.putExtra("com.mivorio.dev232445.app387456.extra.SEEK_TO", seekPos);
							cacheService.setPosition(current.getUri(), seekPos);
							// A cached file still shows STREAMING when the service is already
							// streaming this same track.
							if(audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isStreaming()) showState(CacheStatus.STREAMING);
							else showState(CacheStatus.PLAYING);
							startAudioService(serviceParams);
					    } else if(playbackMode == PlayMode.STREAM) {
							serviceParams = new Intent("com.mivorio.dev232445.app387456.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
							serviceParams.putExtra("com.mivorio.dev232445.app387456.extra.TRACK_INDEX", currentTrack);
							serviceParams.putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 2);
							int seekPos = getSeekProgress();
							serviceParams.putExtra("com.mivorio.dev232445.app387456.extra.SEEK_TO", seekPos);
							cacheService.setPosition(current.getUri(), seekPos);
							if(audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isPlayingLocalFile()) showState(CacheStatus.PLAYING);
							else showState(CacheStatus.STREAMING);
							startAudioService(serviceParams);
					    } else {
					    	if(isDownloadable(current.getUri())) {
					    		String filename = current.getUri();
								if(filename != null && filename.length() > 0) {
								    if(StorageChecker.isExternalStorageAvailable()) {
										cacheService.setPosition(current.getUri(), getSeekProgress());
										if(!cacheService.download(filename, false, true)) {
											Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
										}
								    }
								    else {
										Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
								    }
								}
							}
					    }
					}
					else {
						// Remote items cannot be played until the cache service is bound.
						Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}
	
	/**
	 * True when the bound audio service holds this screen's playlist, whichever track it is on.
	 */
	private boolean isPlaylistPlaying() {
		boolean playingThisList = false;
		if(audioService != null && playlist != null) {
			playingThisList = playlist.isSamePlaylist(audioService.getPlaylist());
		}
		return playingThisList;
	}
	
	/**
	 * Narrower than isPlaylistPlaying because the service's track index must also equal
	 * currentTrack; neither method checks whether audio is actually playing.
	 */
	private boolean isCurrentTrackPlaying() {
		boolean playingCurrentTrack = false;
		if(audioService != null && playlist != null) {
			boolean playingThisList = playlist.isSamePlaylist(audioService.getPlaylist());
			if(playingThisList) {
				if(audioService.getTrackIndex() == currentTrack) playingCurrentTrack = true;
			}
		}
		return playingCurrentTrack;
	}
	
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch(id) {
        // Dialog id 0 is built by DialogFactory; all other ids get the default handling.
        case 0:
            dialog = DialogFactory.create(this);
        	break;
        default:
        	dialog = super.onCreateDialog(id);
        }
        return dialog;
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);
        
        gotoCurrentTrackItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);
            
        if(shareEnabled) {
        	MenuItem shareItem = menu.findItem(R.id.share);
        	if(shareItem != null) {
        		ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();
        		provider.setShareHistoryFileName("share_history.xml");
        		String text = "";
        		String defaultText = getTitle().toString();
    			if(playlist != null) {
    				AudioItem current = playlist.getItem(currentTrack);
    				if(current != null) {
	            		String title = current.getTitle();
	            		String date = current.getDate();
	            		String genre = current.getArtist();
	            		String tags = current.getAlbum();
	            		boolean showGenre = genre != null && genre.length() > 0;
	                	boolean showTags = tags != null && tags.length() > 0;
	            		boolean showDate = date != null && date.length() > 0;
	                	// The share text is the title, then any artist, album and date in
	                	// parentheses, then the URI; e.g. a title T with only a parsable date
	                	// gives "T (date) uri".
	                	if(showGenre || showTags || showDate) {
	                		title = title + " (";
	                		if(showGenre) {
	                			title = title + genre;
	                			if(showTags) {
	                				title = title + ", " + tags;
	                			}
	                			if(showDate) {
	                    			Date theDate = DateParser.parse(date);
	                    			if(theDate != null) title = title + ", " + DateUtils.formatDateTime(this, theDate.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
	                			}
	                		}
	                		else if(showTags) {
	                			title = title + tags;
	                			if(showDate) {
	                    			Date theDate = DateParser.parse(date);
	                    			if(theDate != null) title = title + ", " + DateUtils.formatDateTime(this, theDate.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
	                			}
	                		}
	                		else if(showDate) {
	            				Date theDate = DateParser.parse(date);
	            				if(theDate != null) title = title + DateUtils.formatDateTime(this, theDate.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
	                        }
	                		title = title + ')';
	                	}
	    				// Reached only with an item at currentTrack; with a playlist but no such
	    				// item, the share text stays empty.
	    				text = title + ' ' + current.getUri();
    				}
    			}
    			else {
    				text = defaultText;
    			}    			
    			Intent intent = new Intent(Intent.ACTION_SEND);
    			intent.setType("text/plain");
    			intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, text));
    			provider.setShareIntent(intent);
        	}
        }
        else {
            menu.removeItem(R.id.share);
        }

        UiHelper.addCommonMenuItems(inflater, menu, true);
        return super.onCreateOptionsMenu(menu);   
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
        	// Cancel does nothing without a bound cache service, whereas delete and download fall
        	// back to sending a command intent to the cache service.
        	case R.id.cancel_download:
	            if(cacheService != null) {
	            	cacheService.cancelDownload(getCurrentUri());
	            }
        		break;
        	case R.id.delete:
	            if(cacheService != null) {
	            	cacheService.delete(getCurrentUri());
	            }
	            else {
					Intent commandIntent = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					commandIntent.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", getCurrentUri());
					startService(commandIntent);
	            }
        		break;
        	case R.id.download:
	            if(cacheService != null) {
	            	String uri = getCurrentUri();
	            	cacheService.download(uri, false, false);
	            }
	            else {
					Intent commandIntent = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					commandIntent.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", getCurrentUri());
					commandIntent.putExtra("com.mivorio.dev232445.app387456.extra.AUTOPLAY", false);
					startService(commandIntent);
	            }
        		break;
        	case R.id.goto_current_track:
        		if(playlist != null) {
					// getCurrentIndex gives -1 when the playlist has no current item, and the user
					// is told instead of jumping.
					int ndx = playlist.getCurrentIndex();
					if(ndx != -1) {
						showTrack(ndx);
					} else {
						Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
					}
        		}
        		else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        		}
        		break;
        	case R.id.preferences:
        		startActivity(new Intent(this, PodcastPreferences.class));
        		break;
        	case R.id.rewind:
        		// Rewind acts on the playlist's current item, which may differ from the shown
        		// track; the seek bar is zeroed only when the shown track is the one playing.
        		if(isPlaylistPlaying()) {
        			audioService.seekTo(0);
					if(cacheService != null && playlist != null) {
						AudioItem currentItem = playlist.getCurrentItem();
						if(currentItem != null) cacheService.setPosition(currentItem.getUri(), 0);
					}
        			if(getSeekBar() != null && isCurrentTrackPlaying()) {
        				seekBar.setProgress(0);
        				setCurrentTime("0:00");
        			}
        		}
        		break;
        	case R.id.stop:
        		// Stop is sent as a STOP intent through startService, not as a call on the bound
        		// service.
        		if(isPlaylistPlaying()) {
					Intent serviceParams = new Intent("com.mivorio.dev232445.app387456.audio.action.STOP", null, getApplicationContext(), AudioService.class);
					startService(serviceParams);
        		}
        		break;
        	default:
	            // Unhandled ids go to UiHelper first and then to the superclass; every handled
	            // case ends by returning true.
	            boolean handled = UiHelper.handleMenuItem(this, item);
	            if(!handled) handled = super.onOptionsItemSelected(item);
	            return handled;
        }
        return true;
    }
    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
    	super.onPrepareDialog(id, dialog);
    }
    
    /**
     * Download and cancel are shown only for remote episodes not yet cached, and delete only for
     * remote episodes that are cached.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The goto item is visible only when the service plays this playlist, the playlist has a
        // current index, and that index differs from the shown track.
        if(gotoCurrentTrackItem != null) {
        	if(playlist != null && audioService != null) {
        		boolean playingThisList = playlist.isSamePlaylist(audioService.getPlaylist());
				int ndx = playlist.getCurrentIndex();
				boolean enabled = playingThisList && ndx != -1 && ndx != currentTrack;
				gotoCurrentTrackItem.setVisible(enabled);
        	}
        	else {
        		gotoCurrentTrackItem.setVisible(false);
        	}
        }

    	if(downloadEnabled && cacheService != null && playlist != null) {
        	String uri = getCurrentUri();
    		// currentItemPlayable ends up true exactly for a remote item that is not yet in the
    		// cache.
    		boolean currentItemPlayable = true;
            AudioItem current = playlist.getItem(currentTrack);
            if(current != null && current.isRemote() && !cacheService.isCached(uri)) currentItemPlayable = true;
            else currentItemPlayable = false;
    		if(downloadItem != null) {
    			downloadItem.setVisible(currentItemPlayable && isDownloadable(uri));
    		}
    		if(cancelDownloadItem != null) {
    			cancelDownloadItem.setVisible(currentItemPlayable && isDownloadPending(uri));
    		}
    		if(deleteItem != null) {
    			deleteItem.setVisible(current != null && current.isRemote() && cacheService.isCached(uri));
    		}
    	}
    	else {
    		if(downloadItem != null) downloadItem.setVisible(false);
    		if(cancelDownloadItem != null) cancelDownloadItem.setVisible(false);
    		if(deleteItem != null) deleteItem.setVisible(false);
    	}
        return super.onPrepareOptionsMenu(menu);
    }
    
	/**
	 * Adds the item only when the menu has none with that id, so repeated calls do not duplicate
	 * it.
	 */
	private static void addMenuItem(ContextMenu menu, int commandId, int titleId) {
		if(menu.findItem(commandId) == null) {
			menu.add(0, commandId, 0, titleId);
		}
	}

	/**
	 * Recomputes download, cancel and delete visibility with the same item and status rules as
	 * onPrepareOptionsMenu, and invalidates the menu only if at least one visibility changed.
	 * Without a cache service or playlist, all three are hidden. The receivers call this on most
	 * cache and download events.
	 */
	void updateOptionItems() {
        boolean changed = false;
		if(cacheService != null && playlist != null) {
        	String currentUri = getCurrentUri();
			boolean currentItemPlayable = false;
			AudioItem current = playlist.getItem(currentTrack);
			if(current != null && current.isRemote()) {
				if(!cacheService.isCached(currentUri)) currentItemPlayable = true;
			}
            if(downloadItem != null) {
            	boolean oldVisible = downloadItem.isVisible();
            	boolean visible = (currentItemPlayable && isDownloadable(currentUri));
            	if(oldVisible != visible) {
                    downloadItem.setVisible(visible);
                    changed = true;
            	}
            }
            if(cancelDownloadItem != null) {
            	boolean oldVisible = cancelDownloadItem.isVisible();
            	boolean visible = (currentItemPlayable && isDownloadPending(currentUri));
            	if(oldVisible != visible) {
                    cancelDownloadItem.setVisible(visible);
	            	changed = true;
            	}
            }
        	if(deleteItem != null) {
            	boolean oldVisible = deleteItem.isVisible();
            	boolean visible = current != null && current.isRemote() && cacheService.isCached(currentUri);
            	if(oldVisible != visible) {
                    deleteItem.setVisible(visible);
                	changed = true;
            	}
            }
		}
		else {
        	if(downloadItem != null && downloadItem.isVisible()) {
        		downloadItem.setVisible(false);
        		changed = true;
        	}
        	if(cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
        		cancelDownloadItem.setVisible(false);
        		changed = true;
        	}
        	if(deleteItem != null && deleteItem.isVisible()) {
        		deleteItem.setVisible(false);
        		changed = true;
        	}
		}
        if(changed) invalidateOptionsMenu();
    }
	
	/**
	 * Downloadable means the cache status is none of QUEUED, DOWNLOADING, DOWNLOADED or PLAYING;
	 * always false while no cache service is bound.
	 */
	private boolean isDownloadable(String uri) {
		boolean downloadable = false;
		if(cacheService != null) {
			CacheStatus state = cacheService.getStatus(uri);
			downloadable = state != CacheStatus.QUEUED && state != CacheStatus.DOWNLOADING && state != CacheStatus.DOWNLOADED && state != CacheStatus.PLAYING;
		}
		return downloadable;
	}
	
	/**
	 * Pending covers only QUEUED and DOWNLOADING, the states in which cancel is offered.
	 */
	private boolean isDownloadPending(String uri) {
		boolean pending = false;
		if(cacheService != null) {
			CacheStatus state = cacheService.getStatus(uri);
			pending = state == CacheStatus.QUEUED || state == CacheStatus.DOWNLOADING;
		}
		return pending;
	}
	
    /**
     * Sets the goto-current-track item from the audio service's playlist and invalidates the menu
     * only when its visibility changes; it becomes hidden when no service is bound, no track is
     * shown, or the service holds another playlist.
     */
    void updateGotoItem() {
        if(gotoCurrentTrackItem != null) {
        	boolean visible = gotoCurrentTrackItem.isVisible();
        	boolean shouldBeVisible = false;
			if(audioService != null) {
				if(currentTrack != -1 && isPlaylistPlaying()) {
					Playlist p = playlist;
					AudioService service = audioService;
					shouldBeVisible = p == null || p.getCurrentIndex() != currentTrack;
				}
			}
        	if(visible != shouldBeVisible) {
        		gotoCurrentTrackItem.setVisible(shouldBeVisible);
        		invalidateOptionsMenu();
        	}
        }
    }

	/**
	 * STOPPED and READY clear the status line; every other state shows its own label.
	 */
	final void showState(CacheStatus state) {
		if(statusText == null) statusText = (TextView)findViewById(R.id.status_text);
		if(statusText != null) {
			if(state != CacheStatus.STOPPED && state != CacheStatus.READY) {
				statusText.setText(state.getLabel(this));
			}
			else {
				statusText.setText("");
			}
		}
	}
	
	final void setStatusText(String text) {
		if(statusText == null) statusText = (TextView)findViewById(R.id.status_text);
		if(statusText != null) statusText.setText(text);
	}
	
	/**
	 * Without a cache service the status line is left as it is.
	 */
	final void updateCacheState(String uri) {
		if(cacheService != null) showState(cacheService.getStatus(uri));
	}
	
	/**
	 * Only a positive saved position is applied; 0 leaves the seek bar unchanged.
	 */
	final void restoreCachedProgress(String uri) {
		if(cacheService != null) {
			int cachedProgress = cacheService.getPosition(uri);
			if(cachedProgress > 0) {
				if(getSeekBar() != null) {
					seekBar.setProgress(cachedProgress);
					setCurrentTime(TimeFormatter.formatMillis(cachedProgress));
				}
			}
		}
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.podcast_episode_podcast9269);

		TextView stext = (TextView)findViewById(R.id.status_text);
		if(stext != null) {
			// A colour parse failure is swallowed and keeps the layout's colour.
			try {
				int color = ColorParser.parseColor("#bebebe");
				stext.setTextColor(color);
			} catch(IllegalArgumentException e) {
			}
		}
        
		// The play and pause buttons and their container are each registered for the context menu
		// that onCreateContextMenu builds from the cache and playback state.
		if(playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if(playButton != null) {
			playButton.setOnClickListener(playClickListener);
	        registerForContextMenu(playButton);
		}
		if(pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if(pauseButton != null) {
			pauseButton.setOnClickListener(pauseClickListener);
	        registerForContextMenu(pauseButton);
		}
		if(buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}
		if(buttonsView != null) {
	        registerForContextMenu(buttonsView);			
		}

        if(actionBarTitleId == -1) {
	        String activityName = "com.mivorio.dev232445.app387456.Podcast9269";
	        actionBarTitleId = UiHelper.getActivityIndex(this, activityName);
        }
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
        	UiHelper.setupActionBar(actionBar, true, styleHelper.getResourceId(this, "button_grid"));
        	if(actionBarTitleId >= 0) {
        		UiHelper.setTitle(actionBar, UiHelper.getActivityTitle(this, actionBarTitleId));
        	}
        	else {
        		UiHelper.setTitle(actionBar, getString(R.string.app_name));
        	}
        }
        
        View frosting = findViewById(R.id.background_frosting);
        if(frosting != null) frosting.setBackgroundColor(0x7f333333);
        
        // playlist is first set in onStart, so on a fresh instance these branches are skipped and
        // onStart displays the currentTrack restored here from "Track".
        if(savedInstanceState != null) {
        	int lastTrack = savedInstanceState.getInt("Track");
        	currentTrack = lastTrack;
            if(playlist != null) {
				if(currentTrack != -1) {
					showTrack(currentTrack);
				}
            }
        }
        if(playlist != null) {
        	if(currentTrack == -1) {
		        Intent intent = getIntent();
		        if (intent != null) {
		        	int track = intent.getIntExtra("TRACK_INDEX", -1);
		        	playlist = Podcast9269_PlaylistManager.getCurrentPlaylist();

					showTrack(track);
		        }
        	}
        }
        
		ActivityHooks.onCreate(this);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        
		ActivityHooks.onStart(this);

    	Playlist p;
		// The shared playlist is taken only when none is set, so a playlist set by onNewIntent is
		// kept.
		if(playlist == null) {
        	playlist = Podcast9269_PlaylistManager.getCurrentPlaylist();
        	p = Podcast9269_PlaylistManager.getCurrentPlaylist();
        	playlist = p;
		}

        if(playlist != null) {
			// A restored or already shown track takes precedence over TRACK_INDEX from the
			// launching intent.
			if(currentTrack != -1) {
				showTrack(currentTrack);
			}
			else {
		        Intent intent = getIntent();
				if (intent != null) {
		        	int track = intent.getIntExtra("TRACK_INDEX", -1);
		        	if(track != -1) {
		        		showTrack(track);
		        	}				
		        }
			}
        }
    	playbackMode = PodcastPreferences.getDefaultPlayMode(this);
        // Both services are bound with BIND_AUTO_CREATE, and the binding flags prevent a second
        // request while one is outstanding.
        if(!audioServiceBound && !audioServiceBinding) {
        	audioServiceBinding = true;
	        Intent intent = new Intent("com.mivorio.dev232445.app387456.audio.action.START", null, getApplicationContext(), AudioService.class);
	        intent.putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 2);
	        bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        if(!cacheServiceBound && !cacheServiceBinding) {
        	cacheServiceBinding = true;
	        Intent intent = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
	        bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE);        	
        }
        // Receivers are created and registered once per start and unregistered in onStop, so
        // broadcasts reach only a started screen.
        if(audioReceiver == null) {
        	String filterText = "com.mivorio.dev232445.app387456.broadcast.STATE_CHANGED";
	        IntentFilter filter = new IntentFilter(filterText);
	        filter.addAction("com.mivorio.dev232445.app387456.broadcast.NOW_PLAYING_TEXT_CHANGED");
	        filter.addAction("com.mivorio.dev232445.app387456.broadcast.POSITION_CHANGED");
	        filter.addAction("com.mivorio.dev232445.app387456.broadcast.TRACK_CHANGED");
	        filter.addAction("com.mivorio.dev232445.app387456.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        audioReceiver = new Podcast9269_Episode$AudioServiceReceiver(this);
	        if(audioReceiver != null) {
	        	Intent intent = registerReceiver(audioReceiver, filter);
	        }        	
        }
        if(downloadReceiver == null) {
        	String filterText = "com.mivorio.dev232445.app387456.FileDownloader.broadcast.DOWNLOADED";
	        IntentFilter filter = new IntentFilter(filterText);
	        filter.addAction("com.mivorio.dev232445.app387456.FileDownloader.broadcast.PROGRESS");
	        filter.addAction("com.mivorio.dev232445.app387456.FileDownloader.broadcast.CANCELLED");
	        filter.addAction("com.mivorio.dev232445.app387456.FileDownloader.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        downloadReceiver = new Podcast9269_Episode$FileDownloaderReceiver(this);
	        if(downloadReceiver != null) {
	        	Intent intent = registerReceiver(downloadReceiver, filter);
	        }        	
        }        
        if(cacheReceiver == null) {
        	String filterText = "com.mivorio.dev232445.app387456.AudioCache.broadcast.DOWNLOADED";
	        IntentFilter filter = new IntentFilter(filterText);
	        filter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.STATUS_CHANGE");
	        filter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.ALREADY_IN_CACHE");
	        filter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.DELETED");
	        filter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.CANCELLED");
	        filter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        cacheReceiver = new Podcast9269_Episode$AudioCacheServiceReceiver(this);
	        if(cacheReceiver != null) {
	        	Intent intent = registerReceiver(cacheReceiver, filter);
	        }        	
        }
    	// Has an effect only if an audio service is already set, since updateSeekBar requires one.
    	updateSeekBar();
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    	// The cache is saved before unbinding, while the bound service is still usable; without
    	// it, a SAVE_CACHE command is sent with the same file name.
    	if(cacheService != null) cacheService.saveCache("Podcast9269_cache.dat");
    	else {
			Intent commandIntent = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
			commandIntent.putExtra("com.mivorio.dev232445.app387456.extra.FILENAME", "Podcast9269_cache.dat");
			startService(commandIntent);
    	}
        // Unbinds even when only the bind request is outstanding, and clearing the fields makes
        // later checks treat the services as absent until the next onStart.
        if(audioServiceBound || audioServiceBinding) {
        	unbindService(audioConnection);
        	audioServiceBound = false;
        	audioServiceBinding = false;
        	audioService = null;
        }
        if(cacheServiceBound || cacheServiceBinding) {
        	unbindService(cacheConnection);
        	cacheServiceBound = false;
        	cacheServiceBinding = false;
        	cacheService = null;
        }
        if(audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if(downloadReceiver != null) {
            unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
        if(cacheReceiver != null) {
            unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }
        // Cached views are dropped so the next start looks them up again.
        statusText = null;
        seekBar = null;

		ActivityHooks.stopSession();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();

		ActivityHooks.onResume(this);
    }

    @Override
    protected void onPause() {
    	ActivityHooks.pauseSession();
		ActivityHooks.onPause(this);
    	super.onPause();
    }
    
    @Override
    protected void onDestroy() {
		ActivityHooks.onDestroy(this);
    	super.onDestroy();

		if(artworkView != null) {
			artworkView.setImageDrawable(null);
			artworkView.setBackgroundDrawable(null);
			artworkView = null;
		}
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
    	if(intent != null) {
            // The new intent replaces the stored one, the playlist is refreshed from the manager
            // when one is available, and TRACK_INDEX is shown if given.
            setIntent(intent);
            Playlist p = Podcast9269_PlaylistManager.getCurrentPlaylist();
            if(p != null) playlist = p;
            int track = intent.getIntExtra("TRACK_INDEX", -1);
            if(track != -1) {
            	showTrack(track);
            }
    	}
    }
    
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
    	super.onSaveInstanceState(savedInstanceState);
		// Read back in onCreate as the track to display.
		savedInstanceState.putInt("Track", currentTrack);
    }
    
    @Override
    public Object onRetainNonConfigurationInstance() {
    	return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onBackPressed() {
    	ActivityHooks.onBackPressed(this);
    	// finish() is called directly after the hook instead of the default back handling.
    	finish();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    	super.onCreateContextMenu(menu, v, menuInfo);
    	if(menu != null) {
	    	menu.setHeaderTitle(R.string.audio_context_menu_title);
	    	// Without a cache service or playlist, only the header title is set. The items use ids
	    	// 11 to 19, which onContextItemSelected handles.
	    	if(cacheService != null && playlist != null) {
            	AudioItem current = playlist.getItem(currentTrack);
        		// Remote uncached items get download, cancel and stream options; all other items
        		// get plain play, pause and stop.
        		if(current != null && current.isRemote() && !cacheService.isCached(getCurrentUri())) {
        			if(downloadEnabled && isDownloadable(getCurrentUri())) {
        				addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
        				addMenuItem(menu, 12, R.string.audio_context_menu_download);
        			}
        			if(isDownloadPending(getCurrentUri())) {
        				addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
        			}
        			String uri = getCurrentUri();
        			CacheStatus state;
        			// Streaming is offered unless the status is STREAMING, DOWNLOADING,
        			// DOWNLOADED, PLAYING or PAUSED.
        			boolean streamable = cacheService != null && (state = cacheService.getStatus(uri)) != CacheStatus.STREAMING
        					&& state != CacheStatus.DOWNLOADING && state != CacheStatus.DOWNLOADED
        					&& state != CacheStatus.PLAYING && state != CacheStatus.PAUSED;
        	    	if(streamable) {
        				addMenuItem(menu, 14, R.string.audio_context_menu_stream);
        	    	}
    				// isCurrentTrackPlaying returns true only with a bound audio service, so
    				// audioService is dereferenced only after it passes.
    				if(isCurrentTrackPlaying() && audioService.isPlaying()) {
    					addMenuItem(menu, 16, R.string.audio_context_menu_pause);        					
    				}
    				if(isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
    					addMenuItem(menu, 17, R.string.audio_context_menu_stop);        					
    				}
        		}
        		else if(audioService != null) {
    				if(!isCurrentTrackPlaying() || !audioService.isPlaying()) {
    					addMenuItem(menu, 15, R.string.audio_context_menu_play);
					}
    				if(isCurrentTrackPlaying() && audioService.isPlaying()) {
    					addMenuItem(menu, 16, R.string.audio_context_menu_pause);        					
    				}
    				if(isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
    					addMenuItem(menu, 17, R.string.audio_context_menu_stop);        					
    				}
    			}
				else {
					// Here audioService is null, so isCurrentTrackPlaying is false and play is
					// always added.
					if(!isCurrentTrackPlaying() || !audioService.isPlaying()) {
						addMenuItem(menu, 15, R.string.audio_context_menu_play);
					}
    			}
        		// Rewind is offered only when the cached seek bar shows a positive position.
        		if(seekBar != null && seekBar.getProgress() > 0) {
        			addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
        		}
        		// cacheService is non-null here because of the check that encloses this block.
        		if(cacheService.isCached(getCurrentUri())) {
        			addMenuItem(menu, 19, R.string.audio_context_menu_delete);
        		}
	    	}
    	}
    }

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		switch(item.getItemId()) {
		case 11:
            if(cacheService != null) {
            	cacheService.download(getCurrentUri(), false, true);
            }
            else {
				Intent commandIntent = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				commandIntent.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", getCurrentUri());
				commandIntent.putExtra("com.mivorio.dev232445.app387456.extra.AUTOPLAY", true);
				startService(commandIntent);
            }
			break;
		case 12:
            if(cacheService != null) {
            	cacheService.download(getCurrentUri(), false, false);
            }
            else {
				Intent commandIntent = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				commandIntent.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", getCurrentUri());
				commandIntent.putExtra("com.mivorio.dev232445.app387456.extra.AUTOPLAY", false);
				startService(commandIntent);
            }
			break;
		case 13:
            if(cacheService != null) {
            	cacheService.cancelDownload(getCurrentUri());
            }
			break;
		case 14:
			// Stream always streams, whereas Play (15) uses the mode read from the preferences in
			// onStart.
			playTrack(PlayMode.STREAM);
			break;
		case 15:
			playTrack(playbackMode);
			break;
		case 16:
			// Pause is sent only when the shown track is the one the service is on.
			if(isCurrentTrackPlaying()) pausePlayback();
			break;
		case 17:
    		if(isPlaylistPlaying()) {
				Intent serviceParams = new Intent("com.mivorio.dev232445.app387456.audio.action.STOP", null, getApplicationContext(), AudioService.class);
				startService(serviceParams);
    		}
    		break;
		case 18:
    		if(isPlaylistPlaying()) {
    			audioService.seekTo(0);
				if(cacheService != null && playlist != null) {
					AudioItem currentItem = playlist.getCurrentItem();
					if(currentItem != null) cacheService.setPosition(currentItem.getUri(), 0);
				}
    			if(getSeekBar() != null && isCurrentTrackPlaying()) {
    				seekBar.setProgress(0);
    				setCurrentTime("0:00");
    			}
    		}
			break;
		case 19:
            if(cacheService != null) {
            	cacheService.delete(getCurrentUri());
            }
            else {
				Intent commandIntent = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
				commandIntent.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", getCurrentUri());
				startService(commandIntent);
            }
			break;
		default:
			return super.onContextItemSelected(item);
		}
		return true;
	}
	
	/**
	 * Does nothing unless the service holds this playlist and is on the shown track. It then sets
	 * the cache status to PAUSED first and sends the PAUSE command as a service intent.
	 */
	final void pausePlayback() {
		if(audioService != null && playlist != null) {
			boolean playingThisList = playlist.isSamePlaylist(audioService.getPlaylist());
			boolean playingCurrentTrack = false;
			if(playingThisList) {
				if(audioService.getTrackIndex() == currentTrack) playingCurrentTrack = true;
			}
    		if(playingCurrentTrack) {
            	if(cacheService != null) cacheService.setStatus(getCurrentUri(), CacheStatus.PAUSED);
				Intent serviceParams = new Intent("com.mivorio.dev232445.app387456.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
				startService(serviceParams);
    		}
		}
	}
}
