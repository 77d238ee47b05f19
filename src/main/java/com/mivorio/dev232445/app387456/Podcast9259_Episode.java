/*
 * Shows one podcast episode from the current playlist and controls its playback and offline
 * caching. onStart binds an audio service and an audio cache service and registers three broadcast
 * receivers; onStop saves the cache and releases them all, so the service fields are null outside
 * that window and every use checks them first. loadTrack fills the title, date, description and
 * seek bar for a chosen index and syncs status and menu items. Play, pause, stop, rewind,
 * download, cancel and delete arrive from the buttons, the options menu and the context menu. The
 * receivers call back through the static entry points at the end of the class.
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

public class Podcast9259_Episode extends SherlockActivity {

	/**
	 * Index of the shown track in playlist; -1 means no track is loaded. It is saved under the key
	 * Track and read back in onCreate.
	 */
	int currentTrack = -1;
	Playlist playlist;
	/**
	 * Mode used by the Play context item; onStart replaces it with the stored default on every
	 * start.
	 */
	PlayMode playbackMode = PlayMode.STREAM;
	/**
	 * Used by the cache receiver to post a delayed refresh after a file is deleted.
	 */
	final Handler handler = new Handler();
	
	/**
	 * updatePlayPauseButtons puts one of these two listeners on the buttons container, choosing by
	 * whether the shown track is playing.
	 */
	private SeekControlClickListener playListener = new SeekControlClickListener(this, (byte) 0);
	private PlaybackControlClickListener pauseListener = new PlaybackControlClickListener(this, (byte) 0);
	
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;
	private ImageView frostingView;
	SeekBar seekBar;
	TextView currentTimeView;
	ProgressBar downloadProgress;
	private TextView statusView;
	private TextView totalTimeView;
	private MenuItem gotoTrackItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
	AudioService audioService;
	private ServiceConnection audioServiceConnection = new EpisodePlayerConnection(this);
	/**
	 * audioBinding marks a bind request already sent, so onStart does not send a second one while
	 * the connection is pending; onStop clears both flags.
	 */
	boolean audioBound;
	private boolean audioBinding;
	private Podcast9259_Episode$AudioServiceReceiver audioServiceReceiver;
	AudioCacheService cacheService;
	private ServiceConnection cacheServiceConnection = new EpisodeCacheConnection(this);
	boolean cacheBound;
	private boolean cacheBinding;
	boolean seeking;
	private Podcast9259_Episode$FileDownloaderReceiver fileDownloaderReceiver;
	private Podcast9259_Episode$AudioCacheServiceReceiver cacheReceiver;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.podcast_episode_podcast9259);
        
        // A colour string that ColorParser rejects leaves the layout's own text colour in place.
        TextView statusView = (TextView)findViewById(R.id.status_text);
        if (statusView != null) {
        	try {
        		statusView.setTextColor(ColorParser.parseColor("#bebebe"));
        	}
        	catch(IllegalArgumentException ex) {}
        }
        
        if (playButton == null) {
        	playButton = (ImageButton)findViewById(R.id.play);	
        }
        if (playButton != null) {
            playButton.setOnClickListener(playListener);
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
        
        // The activity index is looked up once; a negative result makes the action bar use the app
        // name as its title below.
        if (appId == -1) {
        	appId = UiHelper.getActivityIndex(this, "com.mivorio.dev232445.app387456.Podcast9259");
        }
        
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
        	UiHelper.setupActionBar(actionBar, true, resources.getResourceId(this, "button_grid"));
        	
        	if (appId >= 0) {
        		UiHelper.setTitle(actionBar, UiHelper.getActivityTitle(this, appId));
        	}
        	else {
        		UiHelper.setTitle(actionBar, getString(R.string.app_name));
        	}
        }

		View background = findViewById(R.id.background_frosting);
		if (background != null) {
			// ARGB colour with an alpha of 0x7F, so the frosting is roughly half transparent.
			background.setBackgroundColor(0x7F333333);
		}

        // Restore the track index saved by onSaveInstanceState.
        if (savedInstanceState != null) {
        	// getInt returns 0 when the key is absent; onSaveInstanceState always writes it.
        	currentTrack = savedInstanceState.getInt("Track");
        	if (playlist != null && currentTrack != -1) {
        		loadTrack(currentTrack);
        	}
        }
        
        // Load the track named by the launch intent.
        if (playlist != null && currentTrack == -1) {
        	Intent openIntent = getIntent();
			if (openIntent != null) {
				int trackIndex = openIntent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast9259_PlaylistManager.getCurrentPlaylist();
				loadTrack(trackIndex);
			}
        }
        
        ActivityHooks.onCreate(this);
        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }
    
    @Override
	protected void onStart() {
		super.onStart();
		
		ActivityHooks.onStart(this);
		
        // Takes the playlist manager's current playlist only when none is set, so a playlist taken
        // by onNewIntent is kept.
        if (playlist == null) {
			playlist = Podcast9259_PlaylistManager.getCurrentPlaylist();
	        playlist = Podcast9259_PlaylistManager.getCurrentPlaylist();
	        Playlist localPlaylist = playlist;
        }
        
        if (playlist != null) {
        	// A track already shown or restored takes precedence over the launch intent's
        	// TRACK_INDEX.
        	if (currentTrack != -1) {
        		loadTrack(currentTrack); 
        	}
        	else {
        		// Load it from intent
				Intent launchIntent = getIntent();
				if (launchIntent != null) {
					int intentTrackIndex = launchIntent.getIntExtra("TRACK_INDEX", -1);
					if (intentTrackIndex != -1) {
						loadTrack(intentTrackIndex);
					}
				}
			}
        }
        
        // Read on every start, so a change made in the preferences screen applies when the user
        // returns.
        playbackMode = PodcastPreferences.getDefaultPlayMode(this);
        
        // Bind to the audio service.
        if (!audioBound && !audioBinding) {
        	// Set before bindService, so a second onStart before the connection callback does not
        	// bind again; onStop unbinds when either flag is set.
        	audioBinding = true;

        	Intent audioIntent = new Intent("com.mivorio.dev232445.app387456.audio.action.START", null, getApplicationContext(), AudioService.class);
        	// Player type 2 is the value the audio receiver requires before it applies state
        	// broadcasts to this screen.
        	audioIntent.putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 2);
        	bindService(audioIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        if (!cacheBound && !cacheBinding) {
        	cacheBinding = true;
        	Intent cacheIntent = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
        	bindService(cacheIntent, cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }
        
        // Register the broadcast receiver.
        if (audioServiceReceiver == null) {
	        IntentFilter filter = new IntentFilter("com.mivorio.dev232445.app387456.broadcast.STATE_CHANGED");
	        filter.addAction("com.mivorio.dev232445.app387456.broadcast.NOW_PLAYING_TEXT_CHANGED");
	        filter.addAction("com.mivorio.dev232445.app387456.broadcast.POSITION_CHANGED");
	        filter.addAction("com.mivorio.dev232445.app387456.broadcast.TRACK_CHANGED");
	        filter.addAction("com.mivorio.dev232445.app387456.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        audioServiceReceiver = new Podcast9259_Episode$AudioServiceReceiver(this);
	        if (audioServiceReceiver != null) {
	           registerReceiver(audioServiceReceiver, filter);
	        }
        }

        // Register the broadcast receiver.
        if (fileDownloaderReceiver == null) {
	        IntentFilter filter = new IntentFilter("com.mivorio.dev232445.app387456.FileDownloader.broadcast.DOWNLOADED");
	        filter.addAction("com.mivorio.dev232445.app387456.FileDownloader.broadcast.PROGRESS");
	        filter.addAction("com.mivorio.dev232445.app387456.FileDownloader.broadcast.CANCELLED");
	        filter.addAction("com.mivorio.dev232445.app387456.FileDownloader.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        fileDownloaderReceiver = new Podcast9259_Episode$FileDownloaderReceiver(this);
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
	        cacheReceiver = new Podcast9259_Episode$AudioCacheServiceReceiver(this);
	        if (cacheReceiver != null) {
	           registerReceiver(cacheReceiver, filter);
	        }
        }

        // Update the play button based on the player state at this moment.
        refreshPlayback();
	}
    
    /**
     * Starting the service keeps it running apart from this binding; when it is not yet bound, a
     * bind is requested, and when it is already bound the screen is refreshed at once.
     */
    private void startAudioService(Intent audioIntent) {
        startService(audioIntent);
        if (!audioBound) {
        	audioBinding = true;
	        bindService(audioIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        else {
        	refreshPlayback();
        }
    }
    
    /**
     * Chooses how to play the shown track from its kind and cache state. Local files and live
     * streams play directly. A remote item plays from the cache when it is cached; otherwise it
     * streams in STREAM mode, or starts a download in any other mode. Each play request carries
     * the seek bar position, which is also saved in the cache service for that URI.
     */
    private void playTrack(final PlayMode playMode) {
    	if (playlist != null && playlist.isValidIndex(currentTrack)) {
    		if (audioService != null) {
    			// The service gets this screen's playlist before the PLAY intent, so the intent's
    			// TRACK_INDEX refers to the same list.
    			audioService.setPlaylist(playlist);
    			audioService.syncPlaylist();
    			audioService.setUserInitiated(true);
    		}
    		
    		AudioItem item = playlist.getItem(currentTrack);
    		if (item != null) {
    			if (item.isLocalFile() || item.isLiveStream()) {
    				Intent audioIntent = new Intent("com.mivorio.dev232445.app387456.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
    				audioIntent.putExtra("com.mivorio.dev232445.app387456.extra.TRACK_INDEX", currentTrack);
    				audioIntent.putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 2);
    				int startingPosition = getSeekPosition();
    				audioIntent.putExtra("com.mivorio.dev232445.app387456.extra.SEEK_TO", startingPosition);
    	        	if (cacheService != null) {
    	        		cacheService.setPosition(item.getUri(), startingPosition);
    	        	}
    				// The status is set before the service starts; later state broadcasts
    				// overwrite it.
    				setStatus(CacheStatus.PLAYING);
    				startAudioService(audioIntent);
    			}
    			else if (item.isUnsupported()) {
    				// ignore
    			}
    			else if (item.isRemote()) {
    				if (cacheService != null) {
    					if (cacheService.isCached(item.getUri())) {
    						Intent audioIntent = new Intent("com.mivorio.dev232445.app387456.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
    						audioIntent.putExtra("com.mivorio.dev232445.app387456.extra.TRACK_INDEX", currentTrack);
    						audioIntent.putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 2);
    						int startingPosition = getSeekPosition();
    						audioIntent.putExtra("com.mivorio.dev232445.app387456.extra.SEEK_TO", startingPosition);
    			        	cacheService.setPosition(item.getUri(), startingPosition);
    			        	
    			        	// STREAMING stays shown if the service is already streaming this URI,
    			        	// even though the file is now cached.
    			        	if (audioService != null && isCurrentUrl(audioService.getCurrentItem().getUri()) && audioService.isStreaming()) {
    			        		setStatus(CacheStatus.STREAMING);    			        		
    			        	}
    			        	else {
    			        		setStatus(CacheStatus.PLAYING);
    			        	}
    						startAudioService(audioIntent);
    					}
    					else {
    						if (playMode == PlayMode.STREAM) {
        						Intent audioIntent = new Intent("com.mivorio.dev232445.app387456.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
        						audioIntent.putExtra("com.mivorio.dev232445.app387456.extra.TRACK_INDEX", currentTrack);
        						audioIntent.putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 2);
        						int startingPosition = getSeekPosition();
        						audioIntent.putExtra("com.mivorio.dev232445.app387456.extra.SEEK_TO", startingPosition);
    	        				cacheService.setPosition(item.getUri(), startingPosition);
        						
    	        				// PLAYING stays shown if the service already plays this URI from a
    	        				// local file.
    	        				if (audioService != null && isCurrentUrl(audioService.getCurrentItem().getUri()) && audioService.isPlayingLocalFile()) {
    	        		        	setStatus(CacheStatus.PLAYING);
    	        				}
    	        				else {
    	        					setStatus(CacheStatus.STREAMING);
    	        				}
        						startAudioService(audioIntent);
    						}
    						else {
    							// canDownload is false while the file is queued, downloading,
    							// downloaded or playing, so a repeated tap does not queue it
    							// again.
    							if (canDownload(item.getUri())) {
                					// Start downloading.
                					String audioFile = item.getUri();
		                			if (audioFile != null && audioFile.length() > 0) {
		            					if (StorageChecker.isExternalStorageAvailable()) {
		            						// Record the current play position before the download starts.
			                    			cacheService.setPosition(item.getUri(), getSeekPosition());
		           							// The third argument is true here, as for the
		           							// download-and-play context item, whose intent
		           							// fallback sends AUTOPLAY true.
		           							if (!cacheService.download(audioFile, false, true)) {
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
        			}
        			else {
        				Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
    				}
    			}
    		}
    	}
	}

	/**
	 * The seek bar works in milliseconds, because loadTrack sets its max to the duration in
	 * seconds times 1000; the position is 0 when no seek bar is found.
	 */
	private int getSeekPosition() {
		return getSeekBar() != null ? seekBar.getProgress() : 0;
	}
	
	/**
	 * Pauses only when the service holds this screen's playlist at the shown track. The cache
	 * status becomes PAUSED before the PAUSE intent is sent.
	 */
	final void pausePlayback() {
		if (audioService != null && playlist != null) {
	        boolean trackActive = playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrack;
	        if (trackActive) {
	        	if (cacheService != null) {
	        		cacheService.setStatus(this.getCurrentUrl(), CacheStatus.PAUSED);
	        	}
	        	Intent audioIntent = new Intent("com.mivorio.dev232445.app387456.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
	        	startService(audioIntent);
	        }
		}
	}
	
	/**
	 * True whenever the service holds the same playlist, whatever track it is on;
	 * isCurrentTrackPlaying also requires the shown index.
	 */
	private boolean isCurrentTrackActive() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}
	
	private boolean isCurrentTrackPlaying() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrack;
	}
	
	/**
	 * Null or empty paths never match, so a screen with no track loaded matches nothing.
	 */
	final boolean isCurrentUrl(String path) {
		return path != null && path.length() > 0 && path.equals(getCurrentUrl());
	}
	
	final String getCurrentUrl() {
		// Returns "" when there is no playlist or no track at currentTrack.
		return playlist != null ? playlist.getUri(currentTrack) : "";
	}
	
	/**
	 * False when the cache service is not bound.
	 */
	private boolean isQueuedOrDownloading(String path) {
		boolean downloadingOrQueued = false;
		if (cacheService != null) {
			CacheStatus fileStatus = cacheService.getStatus(path);
			if (fileStatus == CacheStatus.QUEUED || fileStatus == CacheStatus.DOWNLOADING) {
				downloadingOrQueued = true;
			}
		}
		return downloadingOrQueued;
	}	

	/**
	 * Any status except QUEUED, DOWNLOADING, DOWNLOADED and PLAYING allows a download; the result
	 * is always false while the cache service is unbound.
	 */
	private boolean canDownload(String audioFile) {
		boolean downloadable = false;
		if (cacheService != null) {
			CacheStatus fileStatus = cacheService.getStatus(audioFile);
			downloadable = fileStatus != CacheStatus.QUEUED && 
			               fileStatus != CacheStatus.DOWNLOADING && 
			               fileStatus != CacheStatus.DOWNLOADED && 
			               fileStatus != CacheStatus.PLAYING;
		}
		return downloadable;
	}

	@Override
	public void onBackPressed() {
		ActivityHooks.onBackPressed(this);
		// finish runs after the hook, so Back always closes this screen.
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);
		gotoTrackItem = menu.findItem(R.id.goto_current_track); 
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);
		
		if (shareEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
				shareActionProvider.setShareHistoryFileName("share_history.xml");
				
				// Build message to share.
				String shareText = "";
		        String title = getTitle().toString();
				if (playlist != null) {
					AudioItem currentItem = playlist.getItem(currentTrack);
					if (currentItem != null) {
						String trackTitle = currentItem.getTitle();
						String trackSubtitle = currentItem.getArtist();
						String trackTitle2 = currentItem.getAlbum();
						String trackDate = currentItem.getDate();
						boolean hasSub = trackSubtitle != null && trackSubtitle.length() > 0;
						boolean hasTitle2 = trackTitle2 != null && trackTitle2.length() > 0;
						boolean hasDate = trackDate != null && trackDate.length() > 0;
						// Example: title T with artist A and a parseable date gives "T (A,
						// <date>)"; with only album B it gives "T (B)". An unparseable date is
						// dropped, which can leave "T (A)" or "T ()".
						if (hasSub || hasTitle2 || hasDate) {
							String details = trackTitle + " (";
							if (hasSub) {
								details += trackSubtitle;
								if (hasTitle2) {
									details += ", " + trackTitle2;
								}
								if (hasDate) {
									Date date = DateParser.parse(trackDate);
									if (date != null) {
										details += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
									}
								}
							}
							else if (hasTitle2) {
								details += trackTitle2;
								if (hasDate) {
									Date date = DateParser.parse(trackDate);
									if (date != null) {
										details += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
									}
								}
							}
							else if (hasDate) {
								Date date = DateParser.parse(trackDate);
								if (date != null) {
									details += DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
								}
							}									
							
							trackTitle = details + ")";
						}
						shareText = trackTitle + " " + currentItem.getUri();
					}
				}
				else {
					// With no playlist, the activity title is shared instead.
					shareText = title;
				}
				
		        // Create the intent
		        Intent intent = new Intent(Intent.ACTION_SEND);

		        // Set the MIME type
		        intent.setType("text/plain");

		        // Add the text
		        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, shareText));

		        // Hand the intent to the provider
		        shareActionProvider.setShareIntent(intent);
			}
		}
		else {
			menu.removeItem(R.id.share);
		}

		// Common items are added after the episode items; any id not handled in
		// onOptionsItemSelected goes to UiHelper.handleMenuItem.
		UiHelper.addCommonMenuItems(inflater, menu, true);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
        case R.id.preferences: {
            Intent settingsActivity = new Intent(this, PodcastPreferences.class);
            startActivity(settingsActivity);
            break;
        }
		case R.id.stop: {
        	// Stop the audio track.
        	boolean trackActive = isCurrentTrackActive();
            // Stop is sent whenever the service holds this playlist, even when it is on another
            // track.
            if (trackActive) {
            	Intent audioIntent = new Intent("com.mivorio.dev232445.app387456.audio.action.STOP", null, getApplicationContext(), AudioService.class);
            	startService(audioIntent);
	        }
            break;
        }
        case R.id.goto_current_track:
        	if (playlist != null) {
        		// Jumps to the track the playlist marks as current; -1 means there is none.
        		int currentTrackIndex = playlist.getCurrentIndex();
        		if (currentTrackIndex != -1) {
        			loadTrack(currentTrackIndex);
        		}
        		else {
        			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        		}
        	}
        	else {
        		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        	}
        	break;
        case R.id.rewind:
    		if (isCurrentTrackActive()) {
    			// The position is reset in the service and in the cache for the playlist's current
    			// item, which can differ from the shown one; the seek bar resets only when the
    			// shown track is the one playing.
    			audioService.seekTo(0);
    			if (cacheService != null && playlist != null) {
    				AudioItem nowPlaying = playlist.getCurrentItem();
    				if (nowPlaying != null) {
    					cacheService.setPosition(nowPlaying.getUri(), 0);
    				}
    			}
    			if (getSeekBar() != null && isCurrentTrackPlaying()) {
    				seekBar.setProgress(0);
    				setCurrentTime("0:00");
    			}
    		}
    		break;
        case R.id.download: {
        	if (cacheService != null) {
        		// A bound service is called directly; otherwise the same request is sent as a
        		// DOWNLOAD intent with autoplay off.
        		cacheService.download(getCurrentUrl(), false, false);
        	}
        	else {
	        	Intent downloadIntent = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
	        	downloadIntent.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", getCurrentUrl());
	        	downloadIntent.putExtra("com.mivorio.dev232445.app387456.extra.AUTOPLAY", false);
	        	startService(downloadIntent);
        	}
            break;
        }
        case R.id.cancel_download: {
        	if (cacheService != null) {
        		// Cancel has no intent fallback, so it does nothing while the cache service is
        		// unbound.
        		cacheService.cancelDownload(getCurrentUrl());
        	}
        	break;
        }
        case R.id.delete:
        	if (cacheService != null) {
        		cacheService.delete(getCurrentUrl());
        	}
        	else {
	        	Intent deleteIntent = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
	        	deleteIntent.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", getCurrentUrl());
	        	startService(deleteIntent);
        	}
        	break;
        default:
			// Items handled neither by UiHelper nor by the superclass are reported as not handled.
			handled = UiHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
		}

		return handled;
	}

	/**
	 * Finds the seek bar again and, when the audio service is bound, syncs the bar, the time
	 * labels and the play/pause buttons with the service. Live position and duration are used only
	 * when the service is prepared on this playlist at the shown track. Otherwise the position
	 * stored in the cache service for the shown URI is shown, and a position of 0 or less shows
	 * 0:00.
	 */
	final void refreshPlayback() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null && audioService != null) {
	        boolean trackActive = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	        boolean playingOrPaused = trackActive && audioService.getTrackIndex() == currentTrack;

	        if (audioService.isPrepared() && playingOrPaused) {
	        	// Set the seek duration.
				seekBar.setMax(audioService.getDuration());

		        // Synchronize the seeking position on the display.
		        int startingPosition = audioService.getPosition();
				if (startingPosition > 0) {
					seekBar.setProgress(startingPosition);
			        setCurrentTime(TimeFormatter.formatMillis(startingPosition));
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
				
	        	// The progress runnable is posted once, 1000 ms later, and only while the service
	        	// is playing.
	        	if (audioService.isPlaying()) {
	        		// Start the progress counter.
	                seekBar.postDelayed(progressRunnable, 1000);
	        	}
	        }
	        else {
	        	AudioItem item = playlist != null ? playlist.getItem(currentTrack): null; 
	        	if (cacheService != null && item != null) {
					int startingPosition = cacheService.getPosition(item.getUri());
					if (startingPosition > 0) {
						seekBar.setProgress(startingPosition);
				        setCurrentTime(TimeFormatter.formatMillis(startingPosition));
					}
					else {
						seekBar.setProgress(0);
			        	setCurrentTime("0:00");
					}
				}
	        	else {
	        		seekBar.setProgress(0);
	        	}
	        }
	
	        // Listen for user-initiated seeks.
	        seekBar.setOnSeekBarChangeListener(new EpisodeSeekListener(this));
	
	        // Update play/pause buttons.
			updatePlayPauseButtons(audioService.isPlaying() && playingOrPaused);
        }
    }

	final void setStatusText(String status) {
		if (statusView == null) {
			statusView = (TextView)findViewById(R.id.status_text);
		}	
		
		if (statusView != null) {
			statusView.setText(status);
		}
	}
	
	/**
	 * STOPPED and READY clear the status line; every other status shows its label.
	 */
	private void setStatus(CacheStatus status) {
		if (statusView == null) {
			statusView = (TextView)findViewById(R.id.status_text);
		}	
		
		if (statusView != null) {
			if (status == CacheStatus.STOPPED || status == CacheStatus.READY) {
				statusView.setText("");
			}
			else {
				statusView.setText(status.getLabel(this));
			}
		}
	}
	
	private void setTotalTime(String text) {
		if (totalTimeView == null) {
			totalTimeView = (TextView)findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(text);
		}
	}
	
	/**
	 * Clears both the bar and the current-time label, even when no seek bar is in the layout.
	 */
	final void resetProgress() {
        if (seekBar == null) {
        	seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
        	seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
	}
	
	/**
	 * Posted by refreshPlayback while the service is playing.
	 */
	Runnable progressRunnable = new EpisodeProgressRunnable(this);
    
	/**
	 * A stored position is applied only when it is above 0, so a 0 or missing position leaves the
	 * bar where loadTrack reset it.
	 */
	final void updateSeekProgress(String audioFile) {
		if (cacheService != null) {
			int seekPosition = cacheService.getPosition(audioFile);
			if (seekPosition > 0 && getSeekBar() != null) {
				seekBar.setProgress(seekPosition);
	        	setCurrentTime(TimeFormatter.formatMillis(seekPosition));
			}
		}
	}
	
	final void updateCacheStatus(String audioFile) {
		if (cacheService != null) {
			setStatus(cacheService.getStatus(audioFile));
		}
	}
	
	/**
	 * Shows the goto item when the service holds this playlist and the playlist's current index is
	 * a different track; the menu is invalidated only when the visibility actually changes.
	 */
	final void updateGotoItem() {
		if (gotoTrackItem != null) {
			boolean enabled = gotoTrackItem.isVisible();
			boolean needsEnable = this.audioService != null && this.currentTrack != -1 && isCurrentTrackActive() && 
					(playlist == null || playlist.getCurrentIndex() != currentTrack);
        	if (enabled != needsEnable) {
        		enabled = needsEnable;
        		gotoTrackItem.setVisible(enabled);
        		invalidateOptionsMenu();
        	}
		}
	}
	
	/**
	 * Sets the visibility of the download, cancel and delete items for the shown track, and
	 * invalidates the menu only if one of them changed. With the cache service unbound or no
	 * playlist, all three are hidden. Example: a remote, uncached item with status DOWNLOADING
	 * shows only cancel, because canDownload rejects DOWNLOADING.
	 */
	final void updateDownloadItems() {
		boolean invalid = false;
		if (cacheService != null && playlist != null) {
            String audioFile = getCurrentUrl();			
			AudioItem item = playlist.getItem(currentTrack);
			// Download and cancel apply only to remote items not yet cached; delete only to cached ones.
			boolean hasDownloadContent = item != null && item.isRemote() && !cacheService.isCached(audioFile);
			if (downloadItem != null) {
	        	boolean enabled = downloadItem.isVisible();
	        	boolean needsEnable = hasDownloadContent && canDownload(audioFile);
	        	if (enabled != needsEnable) {
	        		enabled = needsEnable;
	        		downloadItem.setVisible(enabled);
	        		invalid = true;
	        	}
			}
			if (cancelDownloadItem != null) {
	        	boolean enabled = cancelDownloadItem.isVisible();
	        	boolean needsEnable = hasDownloadContent && isQueuedOrDownloading(audioFile);
	        	if (enabled != needsEnable) {
	        		enabled = needsEnable;
	        		cancelDownloadItem.setVisible(enabled);
	        		invalid = true;
	        	}
			}
			if (deleteItem != null) {
	        	boolean enabled = deleteItem.isVisible();
	        	boolean needsEnable = item != null && item.isRemote() && cacheService.isCached(audioFile);
	        	if (enabled != needsEnable) {
	        		enabled = needsEnable;
	        		deleteItem.setVisible(enabled);
	        		invalid = true;
	        	}
			}
		}
		else {
			if (downloadItem != null && downloadItem.isVisible()) {
        		downloadItem.setVisible(false);
        		invalid = true;
			}
			if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
				cancelDownloadItem.setVisible(false);
        		invalid = true;
			}
			if (deleteItem != null && deleteItem.isVisible()) {
				deleteItem.setVisible(false);
        		invalid = true;
			}
		}
		
        if (invalid) {
        	invalidateOptionsMenu();
        }		
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// This is where options menus items are configured before showing them in case they change their appearance state.
		if (gotoTrackItem != null) {
			if (playlist == null || audioService == null) {
				gotoTrackItem.setVisible(false);
			}
			else {
				boolean trackActive = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentTrackIndex = playlist.getCurrentIndex();
				// Visible only when the playlist marks a current track and that track is not the
				// one shown.
				gotoTrackItem.setVisible(trackActive && currentTrackIndex != -1 && currentTrackIndex != this.currentTrack);
			}
		}
		
		// Download items are shown only when downloadEnabled is set. Otherwise they are hidden each
		// time the menu is prepared, whatever updateDownloadItems set.
		if (downloadEnabled && cacheService != null && playlist != null) {
            String audioFile = getCurrentUrl();
			AudioItem item = playlist.getItem(currentTrack);
			boolean hasDownloadContent = item != null && item.isRemote() && !cacheService.isCached(audioFile);
			if (downloadItem != null) {
				boolean needsEnable = hasDownloadContent && canDownload(audioFile);
				downloadItem.setVisible(needsEnable);
			}
			
			if (cancelDownloadItem != null) {
				boolean needsEnable = hasDownloadContent && isQueuedOrDownloading(audioFile);
				cancelDownloadItem.setVisible(needsEnable);
			}
			
			if (deleteItem != null) {
				boolean needsEnable = item != null && item.isRemote() && cacheService.isCached(audioFile);
				deleteItem.setVisible(needsEnable);
			}
		}
		else {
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

	/**
	 * Exactly one of play and pause is visible, and a click on the container runs the opposite
	 * action: pause while playing, play otherwise.
	 */
	private void updatePlayPauseButtons(boolean playing) {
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
			buttonsView.setOnClickListener(playing ? pauseListener : playListener);
		}
		if (playButton != null) {
		    playButton.setVisibility(playing ? View.GONE: View.VISIBLE);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(playing ? View.VISIBLE: View.GONE);
		}
	}

	/**
	 * While paused the timer blinks; showTimer stops the blinking and makes the current time
	 * visible again.
	 */
	final void pauseTimer() {
		if (progressTimer != null) {
			progressTimer.startBlinking();
		}
	}

	final void showTimer() {
		if (progressTimer != null && currentTimeView != null) {
			progressTimer.stopBlinking();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Ids already present are skipped, so rebuilding the menu never adds a duplicate entry.
	 */
	private static void addMenuItem(ContextMenu menu, int id, int strId) {
		if (menu.findItem(id) == null) {
			menu.add(Menu.NONE, id, Menu.NONE, strId);
		}
	}
	
	/**
	 * Builds the context menu for the shown track from its cache and player state; ids 11 to 19
	 * are handled in onContextItemSelected. A remote, uncached item gets download, cancel, stream,
	 * pause and stop as its state allows; any other item gets play, pause and stop. Rewind and
	 * delete are added for either kind when they apply.
	 */
	@Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		if (menu != null) {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
			if (cacheService != null && playlist != null) {
				AudioItem item = playlist.getItem(currentTrack);
				if (item != null && item.isRemote() && !cacheService.isCached(getCurrentUrl())) {
					if (downloadEnabled && canDownload(getCurrentUrl())) {
						addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
						addMenuItem(menu, 12, R.string.audio_context_menu_download);
					}
					
					if (isQueuedOrDownloading(getCurrentUrl())) {
						addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
					}
					
					String audioFile = getCurrentUrl();
					CacheStatus fileStatus;
					// Stream is offered unless the file is already streaming, downloading,
					// downloaded, playing or paused.
					boolean streamable = cacheService != null && ((fileStatus = cacheService.getStatus(audioFile)) != CacheStatus.STREAMING && 
								  fileStatus != CacheStatus.DOWNLOADING && 
								  fileStatus != CacheStatus.DOWNLOADED && 
								  fileStatus != CacheStatus.PLAYING && 
								  fileStatus != CacheStatus.PAUSED);	    			
					if (streamable) {
						addMenuItem(menu, 14, R.string.audio_context_menu_stream);
					}
					
					if (isCurrentTrackPlaying() && audioService.isPlaying()) {
						addMenuItem(menu, 16, R.string.audio_context_menu_pause);
					}
					
					if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
						addMenuItem(menu, 17, R.string.audio_context_menu_stop);
					}
				}
				else {
					if (audioService != null) {
						// Play is offered unless this exact track is playing at this moment.
						if (!isCurrentTrackPlaying() || !audioService.isPlaying()) {
							addMenuItem(menu, 15, R.string.audio_context_menu_play);
						}
						
						if (isCurrentTrackPlaying() && audioService.isPlaying()) {
							addMenuItem(menu, 16, R.string.audio_context_menu_pause);
						}
						
						if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
							addMenuItem(menu, 17, R.string.audio_context_menu_stop);
						}
					}
					else if (!isCurrentTrackPlaying() || !audioService.isPlaying()) {
						addMenuItem(menu, 15, R.string.audio_context_menu_play);
					}
				}				
				
	    		// Rewind appears once the bar has moved past 0.
	    		if (seekBar != null && seekBar.getProgress() > 0) {
	    			addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
	    		}

	    		// Delete is offered only for a file already in the cache.
	    		if (cacheService.isCached(getCurrentUrl())) {
	    			addMenuItem(menu, 19, R.string.audio_context_menu_delete);
	    		}
			}
			
		}
    }
    
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
    	switch (item.getItemId()) {
    	// Id 12 downloads without autoplay and id 11 with it; both fall back to a DOWNLOAD intent
    	// when the cache service is unbound.
    	case 12: {
			if (cacheService != null) {
				cacheService.download(getCurrentUrl(), false, false);
			}
			else {
		       	Intent downloadIntent = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
		       	downloadIntent.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", getCurrentUrl());
		       	downloadIntent.putExtra("com.mivorio.dev232445.app387456.extra.AUTOPLAY", false);
		       	startService(downloadIntent);
			}
    		break;
    	}
    	case 11:
        	if (cacheService != null) {
        		cacheService.download(getCurrentUrl(), false, true);
        	}
        	else {
	        	Intent downloadIntent = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
	        	downloadIntent.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", getCurrentUrl());
	        	downloadIntent.putExtra("com.mivorio.dev232445.app387456.extra.AUTOPLAY", true);
	        	startService(downloadIntent);
        	}
            break;
    	case 13: {
			if (cacheService != null) {
				cacheService.cancelDownload(getCurrentUrl());
        	}
    		break;
    	}
    	case 14: {
    		// Id 14 forces streaming; id 15 uses the stored default mode, which can start a
    		// download instead of playback.
    		playTrack(PlayMode.STREAM);
    		break;
    	}
    	case 15: {
    		playTrack(playbackMode);
    		break;
    	}
    	case 16: {
    		if (isCurrentTrackPlaying()) {
		        pausePlayback();
    		}
    		break;
    	}
    	case 17: {
    		// Stop the audio track.
    		if (isCurrentTrackActive()) {
        		Intent audioIntent = new Intent("com.mivorio.dev232445.app387456.audio.action.STOP", null, getApplicationContext(), AudioService.class);
        		startService(audioIntent);
    		}
    		break;
    	}
    	case 18: {
    		if (isCurrentTrackActive()) {
    			audioService.seekTo(0);
    			if (cacheService != null && playlist != null) {
    				AudioItem nowPlaying = playlist.getCurrentItem();
    				if (nowPlaying != null) {
    					cacheService.setPosition(nowPlaying.getUri(), 0);
    				}
    			}
    			if (getSeekBar() != null && isCurrentTrackPlaying()) {
    				seekBar.setProgress(0);
    				setCurrentTime("0:00");
    			}
    		}
    		break;
    	}
    	case 19: {
    		if (cacheService != null) {
    			cacheService.delete(getCurrentUrl());
    		}
    		else {
	        	Intent deleteIntent = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
	        	deleteIntent.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", getCurrentUrl());
	        	startService(deleteIntent);
    		}
    		break;
    	}
    	default:
        	// Unknown ids go to the superclass; every handled id returns true.
        	return super.onContextItemSelected(item);
	    }

		return true;
	}

	/**
	 * Ticker whose blink runnable is started by pauseTimer and stopped by showTimer.
	 */
	private ProgressTicker progressTimer = new ProgressTicker(new EpisodeBlinkRunnable(this));

	/**
	 * Finds the seek bar lazily; onStop clears the field, so the next access looks it up again.
	 */
	final SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}

		return seekBar;
	}

	final void setCurrentTime(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}
    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
    	super.onPrepareDialog(id, dialog);
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog;
       	switch (id) {
       	case 0:
       		// Dialog id 0 is built by DialogFactory; other ids get the default handling.
       		dialog = DialogFactory.create(this);
       		break;
       	default:
       		dialog = super.onCreateDialog(id);
       	}
       	
       	return dialog;
    }
   
    @Override
    public Object onRetainNonConfigurationInstance() {
		return super.onRetainNonConfigurationInstance();
	}
    
	@Override
	protected void onPause() {
		ActivityHooks.pauseSession();
		ActivityHooks.onPause(this);
		
		super.onPause();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null) {
			setIntent(intent);
			
			Playlist localPlaylist = Podcast9259_PlaylistManager.getCurrentPlaylist();
			if (localPlaylist != null) {
				playlist = localPlaylist;
			}
			
			int intentTrackIndex = intent.getIntExtra("TRACK_INDEX", -1);
			if (intentTrackIndex != -1) {
				loadTrack(intentTrackIndex);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		ActivityHooks.onResume(this);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

    @Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
    	super.onSaveInstanceState(savedInstanceState);

    	// Read back in onCreate under the same key.
    	savedInstanceState.putInt("Track", currentTrack);
	}

	@Override
	protected void onDestroy() {
		ActivityHooks.onDestroy(this);
		
		super.onDestroy();

		if (frostingView != null) {
			frostingView.setImageDrawable(null);
			frostingView.setBackgroundDrawable(null);
			frostingView = null;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		if (cacheService != null) {
			// The same file name the cache receiver's LOADED branch checks for.
			cacheService.saveCache("Podcast9259_cache.dat");
		}
		else {
		    Intent saveCacheIntent = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
		    saveCacheIntent.putExtra("com.mivorio.dev232445.app387456.extra.FILENAME", "Podcast9259_cache.dat");
		    startService(saveCacheIntent);
		}
		
        // Unbinds even when only a bind request is pending, so a connection still being set up is
        // released too.
        if (audioBound || audioBinding) {
        	unbindService(audioServiceConnection);
        	audioBound = false;
        	audioBinding = false;
        	audioService = null;
        }

        if (cacheBound || cacheBinding) {
        	unbindService(cacheServiceConnection);
        	cacheBound = false;
        	cacheBinding = false;
        	cacheService = null;
        }
        
        // Unregister the broadcast receiver.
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
        
        // Cleared so the views are looked up again after a restart.
        statusView = null;
        seekBar = null;
        
        ActivityHooks.stopSession();
	}
    
	/**
	 * Makes trackIndex the shown track and fills the views from its item; an index with no item
	 * leaves the screen untouched. Progress is reset only when the index changes. The cached
	 * status and stored position are applied, the menus refreshed and, with the audio service
	 * bound, the player state drawn the same way applyPlayerState draws it.
	 */
	private void loadTrack(int trackIndex) {
		if (playlist != null) {	
			AudioItem item = playlist.getItem(trackIndex);
			if (item != null) {
				if (trackIndex != currentTrack) resetProgress();
				currentTrack = trackIndex;
				
				String title = item.getTitle();
				String subtitle = item.getDescription();
				
				String date = item.getDate() != null && item.getDate().length() > 0 ? 
						item.getDate() : "";
				if (date != null && date.length() > 0) {
					Date formattedDate = DateParser.parse(date);
					Date lastCheckTime = new Date();
					if (formattedDate != null) {
						// The date is shown relative to now at minute resolution; an unparseable
						// date is shown as stored.
						date = DateUtils.getRelativeTimeSpanString(
							    formattedDate.getTime(), 
							    lastCheckTime.getTime(),
							    DateUtils.MINUTE_IN_MILLIS,
							    DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
					}
					else {
						date = item.getDate();
					}
				}
				else {
					date = "";
				}
				
				TextView titleView = (TextView)findViewById(R.id.title_text);
				if (titleView != null) {
					titleView.setText(title);
				}
				
		        TextView trackTextView = (TextView)findViewById(R.id.track_text);
				if (currentTrack == -1 || playlist == null) {
					if (trackTextView != null) {
						trackTextView.setVisibility(View.GONE);
					}
				}
				else {
					// Shown one-based: index 2 in a list of 5 passes 3 and 5 to the x_of_y string.
					String trackText = getString(R.string.x_of_y, (currentTrack + 1), playlist.size());
					if (trackTextView != null) {
						trackTextView.setText(trackText);
						trackTextView.setVisibility(View.VISIBLE);
					}
				}
				
				TextView dateView = (TextView)findViewById(R.id.date_text);
				if (date == null || date.length() <= 0) {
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
		
		        TextView descriptionView = (TextView)findViewById(R.id.description_text);
		        if (descriptionView != null) {
			        if (subtitle != null) {
		    	    	descriptionView.setText(subtitle);
			        }
			        else {
		    	    	descriptionView.setText(getString(R.string.no_description));
			        }
		        }
		        
		        String artist = item.getArtist();
		        
		        TextView artistHeader = (TextView)findViewById(R.id.artist_heading);
		        View artistBar = findViewById(R.id.artist_line);
		        TextView artistView = (TextView)findViewById(R.id.artist_text);
		        if (artist.length() > 0) {
		        	if (artistHeader != null) {
		        		artistHeader.setVisibility(View.VISIBLE);
		        	}

		        	if (artistBar != null) {
		        		artistBar.setVisibility(View.VISIBLE);
		        	}

		        	if (artistView != null) {
		        		artistView.setText(artist);
		        		artistView.setVisibility(View.VISIBLE);
		        	}
		        }
		        else {
		        	if (artistHeader != null) {
		        		artistHeader.setVisibility(View.GONE);
		        	}

		        	if (artistBar != null) {
		        		artistBar.setVisibility(View.GONE);
		        	}

		        	if (artistView != null) {
		        		artistView.setVisibility(View.GONE);
		        	}
		        }

		        updateCacheStatus(item.getUri());
				
				// Update the seek bar.
				int duration = item.getDuration();
				// The item duration is in seconds and the bar works in milliseconds: 125 s sets a
				// max of 125000. A duration of 0 or less keeps the previous max and total label.
				if (duration > 0) {
					setTotalTime(TimeFormatter.formatSeconds(duration));
					if (getSeekBar() != null) {
						seekBar.setMax(duration * 1000);
					}
				}
				// Runs after setMax, so a stored position is not clamped to an older, shorter max.
				updateSeekProgress(item.getUri());
				
				updateGotoItem();
				updateDownloadItems();
				
				if (audioService != null) {
	                updatePlayPauseButtons(audioService.isPlaying());
	                PlayerState newState = audioService.getPlayerState();				
					if (newState == PlayerState.Playing) {
		    			refreshPlayback();
		    			showTimer();
						setStatus(resolveStatus(getCurrentUrl(), CacheStatus.PLAYING));
					}
					else if (newState == PlayerState.Paused) {
						pauseTimer();
						setStatus(CacheStatus.PAUSED);
					}
					else if (newState == PlayerState.Stopped) {
						resetProgress();
						showTimer();
						setStatus(resolveStatus(getCurrentUrl(), CacheStatus.STOPPED));
					}
					else if (newState == PlayerState.Preparing) {
						showTimer();
						if (playlist != null) {
							AudioItem itemLoading = playlist.getItem(currentTrack);
							if (itemLoading != null && itemLoading.isRemote() && (cacheService == null || !cacheService.isCached(itemLoading.getUri()))) {
								setStatusText(getString(R.string.buffering));
							}
						}
					}
				}
				
				String albumTitle = "Podcast (" + UiHelper.getActivityTitle(this, appId) + ")";
			}
		}
	}
    
	/**
	 * Prefers the cache service's status for the file and falls back to playingState when it
	 * reports NONE or the service is unbound. Example: DOWNLOADED stays DOWNLOADED, while NONE
	 * becomes PLAYING.
	 */
	final CacheStatus resolveStatus(String audioFile, CacheStatus playingState) {
		CacheStatus status = cacheService != null ? cacheService.getStatus(audioFile): CacheStatus.NONE;
		if (status == CacheStatus.NONE) {
			status = playingState;
		}
		
		return status;
	}

	// Entry points used by the receivers and listeners of this activity.
	static void changeTrack(Podcast9259_Episode episode, int trackIndex) {
		episode.loadTrack(trackIndex);
	}

	/**
	 * Both values arrive already scaled by the receiver; the bar hides itself once progress
	 * reaches max, for example 100 of 100.
	 */
	static void showDownloadProgress(Podcast9259_Episode episode, int progress, int max) {
		if (episode.downloadProgress == null) {
			episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
		}
		if (episode.downloadProgress != null) {
			episode.downloadProgress.setMax(max);
			episode.downloadProgress.setProgress(progress);
			episode.downloadProgress.setVisibility(progress < max ? View.VISIBLE : View.GONE);
		}
	}

	static void launchAudioService(Podcast9259_Episode episode, Intent audioIntent) {
		episode.startAudioService(audioIntent);
	}

	/**
	 * Shared with the audio receiver: Playing syncs the seek bar and time again, Paused blinks the
	 * timer, Stopped resets progress, and Preparing shows a buffering text for remote items that
	 * are not cached.
	 */
	static void applyPlayerState(Podcast9259_Episode episode, PlayerState newState) {
		episode.updatePlayPauseButtons(newState == PlayerState.Playing);
		
		if (newState == PlayerState.Playing) {
			episode.refreshPlayback();
			episode.showTimer();
			episode.setStatus(episode.resolveStatus(episode.getCurrentUrl(), CacheStatus.PLAYING));
		}
		else if (newState == PlayerState.Paused) {
			episode.pauseTimer();
			episode.setStatus(CacheStatus.PAUSED);
		}
		else if (newState == PlayerState.Stopped) {
			episode.resetProgress();
			episode.showTimer();
			episode.setStatus(episode.resolveStatus(episode.getCurrentUrl(), CacheStatus.STOPPED));
		}
		else if (newState == PlayerState.Preparing) {
			episode.showTimer();
			if (episode.playlist != null) {
				AudioItem item = episode.playlist.getItem(episode.currentTrack);
				if (item != null && item.isRemote() && (episode.cacheService == null || !episode.cacheService.isCached(item.getUri()))) {
					episode.setStatusText(episode.getString(R.string.buffering));
				}
			}
		}
	}

	static void showStatus(Podcast9259_Episode episode, CacheStatus status) {
		episode.setStatus(status);
	}

	static void startPlayback(Podcast9259_Episode episode, PlayMode playMode) {
		episode.playTrack(playMode);
	}

	/**
	 * The live player position is stored with the status when the audio service is bound to this
	 * file. Otherwise only the status is stored.
	 */
	static void saveCacheState(Podcast9259_Episode episode, String fileName, CacheStatus status) {
		if (fileName != null && episode.cacheService != null && episode.playlist != null) {
			int position;
			if (episode.audioService != null && fileName.equals(episode.audioService.getCurrentItem().getUri())) {
				position = episode.audioService.getPosition();
			}
			else {
				// -1 marks that no live position is available, so only the status is saved.
				position = -1;
			}
			if (position != -1) {
				episode.cacheService.setPositionAndStatus(fileName, position, status);
			}
			else {
				episode.cacheService.setStatus(fileName, status);
			}
		}
	}

	static void hideDownloadProgress(Podcast9259_Episode episode) {
		if (episode.downloadProgress == null) {
			episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
		}
		if (episode.downloadProgress != null) {
			episode.downloadProgress.setVisibility(View.GONE);
		}
	}

	static void showPlayButton(Podcast9259_Episode episode) {
		episode.updatePlayPauseButtons(false);
	}
	
	/**
	 * Supplies the button_grid resource id for the action bar in onCreate.
	 */
	private static ResourceLookup resources = new ResourceLookup();
	/**
	 * Activity index found once in onCreate; -1 means it has not been looked up yet.
	 */
	int appId = -1;
	private boolean shareEnabled = false;
	/**
	 * Static, so the flag is shared by every instance; it controls the download items in the
	 * options menu and the download entries in the context menu.
	 */
	private static boolean downloadEnabled = true;
}
