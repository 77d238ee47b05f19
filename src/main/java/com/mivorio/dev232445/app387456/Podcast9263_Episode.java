/*
 * Shows one episode of a playlist, with its title, date, description, artist and duration. The
 * user can play, pause, stream, download, delete or rewind it through an options menu, a context
 * menu and play/pause buttons. The activity binds to an audio player service and an audio cache
 * service in onStart and releases both in onStop. Over the same span it registers three broadcast
 * receivers, which call back into its package-private fields and methods. currentTrack indexes the
 * playlist and is the shared key: getCurrentUri derives from it the URI that the receivers, menus
 * and cache calls all compare against. Playback goes through startPlayback, which plays a local or
 * cached file, streams, or queues a download with autoplay; state then flows back through the
 * receivers to showStatus, updateSeekBar and updateMenuItems.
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

public class Podcast9263_Episode extends SherlockActivity {
	/**
	 * These IDs are used only for context menu items, which onCreateContextMenu adds and
	 * onContextItemSelected matches; options menu items use resource IDs instead.
	 */
	private static final int MENU_ID_PLAY = 15;
	private static final int MENU_ID_STREAM = 14;
	private static final int MENU_ID_DOWNLOAD = 12;
	private static final int MENU_ID_DELETE = 19;
	private static final int MENU_ID_DOWNLOAD_AND_PLAY = 11;
	private static final int MENU_ID_CANCEL_DOWNLOAD = 13;
	private static final int MENU_ID_PAUSE = 16;
	private static final int MENU_ID_STOP = 17;
	private static final int MENU_ID_REWIND = 18;
	
	/**
	 * Download menu items and the download entries of the context menu are offered only while this
	 * is true.
	 */
	private static boolean downloadsEnabled = true;
	
	private static ResourceLookup resourceLookup = new ResourceLookup();

	
	/**
	 * Lazily finds the seek bar view and caches it in the seekBar field; onStop clears the field,
	 * so the view is looked up again after a restart.
	 */
	final SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		return seekBar;
	}
	
	/**
	 * Holds the index from UiHelper.getActivityIndex for this podcast, and stays -1 until onCreate
	 * looks it up. A negative value after the lookup makes the title fall back to app_name.
	 */
	int iconResId = -1;
	
	/**
	 * Cleared in onStop, and null whenever the cache service is not bound; callers check it for
	 * null, and download, delete and cache saving send an intent to the service instead.
	 */
	AudioCacheService cacheService;
	boolean cacheFlag;
	private Podcast9263_Episode$AudioCacheServiceReceiver cacheReceiver;
	
	AudioService audioService;
	private Podcast9263_Episode$AudioServiceReceiver audioServiceReceiver;
	private Podcast9263_Episode$FileDownloaderReceiver fileDownloaderReceiver;
	
	/**
	 * serviceBinding marks a bind request already issued, so onStart does not bind twice; onStop
	 * unbinds when either this flag or serviceBound is set, then clears both.
	 */
	private boolean serviceBinding;
	boolean serviceBound;
	private boolean cacheBinding;
	boolean cacheBound;
	
	/**
	 * Index of the shown playlist item, or -1 while none is shown; it is saved under "Track" when
	 * the activity is recreated.
	 */
	int currentTrack = -1;
	Playlist playlist;
	
	
	/**
	 * Asks the cache service for the stored status of uri, and uses defaultStatus when the service
	 * is unbound or reports NONE. For example, a DOWNLOADED track keeps that label when playback
	 * starts, while a track with no cache entry gets the given default.
	 */
	final CacheStatus statusOrDefault(final String uri, final CacheStatus defaultStatus) {
		CacheStatus retVal = cacheService != null ? cacheService.getStatus(uri) : CacheStatus.NONE;
		if (retVal == CacheStatus.NONE) { retVal = defaultStatus; }
		return retVal;
	}
	
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;
	
	private ImageView frostingImage;
	ProgressBar downloadProgress;
	SeekBar seekBar;
	private MenuItem gotoTrackMenuItem;
	private MenuItem downloadMenuItem;
	private MenuItem cancelDownloadMenuItem;
	private MenuItem deleteMenuItem;
	
	private TextView statusText;
	private TextView totalTimeText;
	TextView currentTimeText;
	
	private boolean shareEnabled = false;
	
	/**
	 * Default play mode, reloaded from preferences in onStart; the plain Play context item uses
	 * it, while Stream always forces STREAM.
	 */
	PlayMode playMode = PlayMode.STREAM;
	
	/**
	 * Created during construction on the main thread, so tasks posted to it, such as the cache
	 * receiver's delayed reset, run on the UI thread.
	 */
	final Handler handler = new Handler();
	
	// Playback button click listeners
	private PlayClickListener2 playClickListener = new PlayClickListener2(this, (byte) 0);
	/**
	 * updatePlayPauseButtons also swaps these two listeners onto the buttons container, so tapping
	 * the container matches the visible button.
	 */
	private Podcast9263EpisodePauseClickListener pauseClickListener = new Podcast9263EpisodePauseClickListener(this, (byte) 0);
	
	
	// Audio Service connection
    private ServiceConnection audioConnection = new Podcast9263EpisodeServiceConnection(this);
    
    // Cache Service connection
    private ServiceConnection cacheConnection = new CacheServiceConnection3(this);	
	
	
	/**
	 * Starts the background audio service with the specified intent.
	 */
	void startAudioService(final Intent startIntent) {
		// Starting the service before binding keeps it running after the activity unbinds in
		// onStop, so playback outlives this screen.
		startService(startIntent);
		// When the service is not yet bound, the bind delivers it through audioConnection; when it
		// is already bound, only the seek bar needs refreshing.
		if (!serviceBound) {
			serviceBinding = true;
			bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
		} else {
			updateSeekBar();
		}
	}
	
	
	
	
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.podcast_episode_podcast9263);
        
    	// This local lookup only sets the view's colour; the statusText field is still filled
    	// lazily by showStatus and setStatusText.
    	final TextView statusText = (TextView)findViewById(R.id.status_text);
    	if (statusText != null) {
    		try {
    			// If the parser throws IllegalArgumentException, the exception is ignored and the
    			// layout's own colour is kept.
    			statusText.setTextColor(ColorParser.parseColor("#bebebe"));
    		} catch (IllegalArgumentException e) {}
    	}
    	
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(playClickListener);
			// Registering the play, pause and container views means a long press on any of them
			// opens the menu built in onCreateContextMenu.
			registerForContextMenu(playButton);
		}
		
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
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
		
    	if (iconResId == -1) {
    		// The index is looked up only once; it selects the action bar title.
    		iconResId = UiHelper.getActivityIndex(this, "com.mivorio.dev232445.app387456.Podcast9263");
    	}
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
        	UiHelper.setupActionBar(actionBar, true, resourceLookup.getResourceId(this, "button_grid"));
        	if (iconResId >= 0) {
        		UiHelper.setTitle(actionBar, UiHelper.getActivityTitle(this, iconResId));
        	} else {
        		UiHelper.setTitle(actionBar, getString(R.string.app_name));
        	}
        }
        
        // Set the frosting
        final View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
        	frosting.setBackgroundColor(0x7f333333);
        }
        
        if (savedInstanceState != null) {
        	// The restored index is displayed later by onStart, which loads the playlist and calls
        	// showTrack whenever currentTrack is not -1.
        	currentTrack = savedInstanceState.getInt("Track");
        	if (playlist != null && currentTrack != -1) {
        		showTrack(currentTrack);
        	}
        }

        if (playlist != null && currentTrack == -1) {
        	final Intent intent = getIntent();
        	if (intent != null) {
        		// Get track to show
        		final int track = intent.getIntExtra("TRACK_INDEX", -1);
        		// Fix playlist reference
        		playlist = Podcast9263_PlaylistManager.getCurrentPlaylist();
    	        
        		showTrack(track);	
        	}
        }
        
        ActivityHooks.onCreate(this);
        
		final int streamType = AudioManager.STREAM_MUSIC;
		// Hardware volume keys then adjust the music stream while this screen is in front.
		setVolumeControlStream(streamType);
    }
    
    
    
    
    /**
     * Makes track the shown item and fills every view from its AudioItem, then syncs status,
     * position, menus and buttons with the cache and audio services. An index for which the
     * playlist returns no item leaves everything unchanged, including currentTrack.
     */
    final void showTrack(final int track) {
    	if (playlist != null) {
	    	final AudioItem item = playlist.getItem(track);
	    	if (item != null) {
	        	// Progress is reset only on a real track change, so showing the same track again
	        	// keeps its seek position.
	        	if (track != currentTrack) resetProgress();
	        	currentTrack = track;
	    		final String trackTitle = item.getTitle();
	        	final String trackDescription = item.getDescription();
	        	String trackTime = "";
	        	if (item.getDate() != null && item.getDate().length() > 0) {
	        		// A date that DateParser cannot parse is shown as its raw text; a parsed date
	        		// becomes a relative time measured from now, at minute resolution.
	        		final java.util.Date postDate = DateParser.parse(item.getDate());
	        		final Date now = new Date();
	        		if (postDate != null) {
	        			trackTime = DateUtils.getRelativeTimeSpanString(postDate.getTime(),
	        					now.getTime(), DateUtils.MINUTE_IN_MILLIS,
	        					DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
	        		} else {
	        			trackTime = item.getDate();
	        		}
	        	}
	        	
	        	TextView textView = (TextView)findViewById(R.id.title_text);
	        	if (textView != null) {
	        		textView.setText(trackTitle);
	        	}
	        	
	        	// Show a subtitle track display "Track x of y"
	        	textView = (TextView)findViewById(R.id.track_text);
	        	if (currentTrack != -1 && playlist != null) {
	                // Indexes are zero-based, so the first of 12 items passes 1 and 12 to the
	                // x_of_y string.
	                final String trackDisplayString = getString(R.string.x_of_y,
	                        currentTrack + 1, playlist.size());
	        		if (textView != null) {
	        			textView.setText(trackDisplayString);
	        			textView.setVisibility(View.VISIBLE);
	        		}
	        	} else {
	        		if (textView != null) {
	        			textView.setVisibility(View.GONE);
	        		}
	        	}
	        	
	        	textView = (TextView)findViewById(R.id.date_text);
	        	if (trackTime != null && trackTime.length() > 0) {
	        		if (textView != null) {
	        			textView.setText(trackTime);
	        			textView.setVisibility(View.VISIBLE);
	        		}
	        	} else {
	        		if (textView != null) {
	        			textView.setVisibility(View.GONE);
	        		}
	        	}
	        	
	        	textView = (TextView)findViewById(R.id.description_text);
	        	if (textView != null) {
	        		if (trackDescription != null) {
	            		textView.setText(trackDescription);
	            	} else {
	            		textView.setText(getString(R.string.no_description));
	            	}
	        	}
	
	        	// Fill in album/artist if available
	        	final TextView artistHeading = (TextView)findViewById(R.id.artist_heading);
	        	final View artistLine = findViewById(R.id.artist_line);
	        	final TextView artistText = (TextView)findViewById(R.id.artist_text);
	        	
	        	// With no artist, the artist heading, line and text are hidden.
	        	final String trackArtist = item.getArtist();
	        	if (trackArtist != null && trackArtist.length() > 0) {
	        		if (artistHeading != null) { artistHeading.setVisibility(View.VISIBLE); }
	        		if (artistLine != null) { artistLine.setVisibility(View.VISIBLE); }
	        		if (artistText != null) {
	        			artistText.setText(trackArtist);
	        			artistText.setVisibility(View.VISIBLE);
	        		}
	        	} else {
	        		if (artistHeading != null) { artistHeading.setVisibility(View.GONE); }
	        		if (artistLine != null) { artistLine.setVisibility(View.GONE); }
	        		if (artistText != null) { artistText.setVisibility(View.GONE); }
	        	}
	        	
	        	// If track duration available, fill it out
	        	if (item.getDuration() > 0) {
	        		setTotalTime(TimeFormatter.formatSeconds(item.getDuration()));
	        		if (getSeekBar() != null) {
	        			// The duration is in seconds (formatSeconds), while seek positions are in
	        			// milliseconds, so a 90-second item gives a max of 90000.
	        			seekBar.setMax(item.getDuration() * 1000);
	        		}
				}
	
	        	// Fill in status and progress if we have them
	        	if (cacheService != null) {
	        		// Without a bound cache service, the status line and saved position stay as
	        		// they were.
	        		updateStatusFor(item.getUri());
	        		updateProgressFor(item.getUri());
	        	}
				
				updateGotoMenuItem();
				updateMenuItems();
				
				// Maps the player service's current state to the display, as the audio service
				// receiver does. Unlike the receiver, this path does not check which track the
				// service is on.
				if (audioService != null) {
					updatePlayPauseButtons(audioService.isPlaying());
		        	final PlayerState playerState = audioService.getPlayerState();
		        	if (playerState == PlayerState.Playing) {
		        		updateSeekBar();
		        		startTicker();
		        		showStatus(statusOrDefault(getCurrentUri(), CacheStatus.PLAYING));
		        	} else if (playerState == PlayerState.Paused) {
		        		stopTicker();
		        		showStatus(CacheStatus.PAUSED);
		        	} else if (playerState == PlayerState.Stopped) {
		        		resetProgress();
		        		startTicker();
		        		showStatus(statusOrDefault(getCurrentUri(), CacheStatus.STOPPED));
		        	} else if (playerState == PlayerState.Preparing) {
		        		startTicker();
		        		if (playlist != null) {
		        			final AudioItem playingItem = playlist.getItem(currentTrack);
		        			if (playingItem != null && playingItem.isRemote()) {
		        				if (cacheService == null || !cacheService.isCached(playingItem.getUri())) {
		        					setStatusText(getString(R.string.buffering));
		        				}
		        			}
		        		}
		        	}
				}
				
				// Action bar subtitle (currently not used)
				final StringBuilder subtitle = new StringBuilder();
				subtitle.append("Podcast (");
        		subtitle.append(UiHelper.getActivityTitle(this, iconResId));
        		subtitle.append(")");
			}
    	}
    }
    
    
    
    
    @Override
    public void onSaveInstanceState(final Bundle outState) {
    	super.onSaveInstanceState(outState);
    	// Stored under the "Track" key that onCreate reads back.
    	outState.putInt("Track", currentTrack);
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
    protected void onStart() {
        super.onStart();

        ActivityHooks.onStart(this);
        
        if (playlist == null) {
			playlist = Podcast9263_PlaylistManager.getCurrentPlaylist();
	        playlist = Podcast9263_PlaylistManager.getCurrentPlaylist();
        }
        if (playlist != null) {
        	// A kept or restored index wins over the launching intent; the intent's TRACK_INDEX is
        	// used only while no track is shown yet, and a missing one (-1) shows nothing.
        	if (currentTrack != -1) {
        		showTrack(currentTrack);
        	} else {
        		final Intent intent = getIntent();
        		if (intent != null) {
	        		// Get track to show
	        		final int track = intent.getIntExtra("TRACK_INDEX", -1);
	        		if (track != -1) {
	        			showTrack(track);
	        		} 
        		}
        	}
        }
        
        // Re-read on every start, so a preference change takes effect when the user returns to
        // this screen.
        playMode = PodcastPreferences.getDefaultPlayMode(this);
		
    	// Binds to the player service with a START intent carrying player type 2. serviceBinding
    	// is set first, so a repeated onStart before the connection completes does not bind again.
    	if (!serviceBound) {
    		if (!serviceBinding) {
	    		serviceBinding = true;
				final Intent startIntent = new Intent("com.mivorio.dev232445.app387456.audio.action.START", null,
						getApplicationContext(), AudioService.class);
				startIntent.putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 2);
				// Bind to the audio service
	    		bindService(startIntent,
	    				audioConnection, Context.BIND_AUTO_CREATE);
    		}
		}

		if (!cacheBound) {
			if (!cacheBinding) {
				cacheBinding = true;
				final Intent cacheIntent = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.START", null,
						getApplicationContext(), AudioCacheService.class);
				bindService(cacheIntent,
						cacheConnection, Context.BIND_AUTO_CREATE);
			}
		}
		
		// Each receiver is created and registered only while its field is null, and onStop
		// unregisters and nulls all three, so every registration is paired with one
		// unregistration.
		if (audioServiceReceiver == null) {
			// Create a new IntentFilter and add the actions we want to listen for.
			final IntentFilter audioServiceFilter = new IntentFilter("com.mivorio.dev232445.app387456.broadcast.STATE_CHANGED");
			audioServiceFilter.addAction("com.mivorio.dev232445.app387456.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioServiceFilter.addAction("com.mivorio.dev232445.app387456.broadcast.POSITION_CHANGED");
			audioServiceFilter.addAction("com.mivorio.dev232445.app387456.broadcast.TRACK_CHANGED");
			audioServiceFilter.addAction("com.mivorio.dev232445.app387456.broadcast.ERROR");
			audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Podcast9263_Episode$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) { registerReceiver(audioServiceReceiver, audioServiceFilter); }
		}
		
		if (fileDownloaderReceiver == null) {
			final IntentFilter fileDownloaderFilter = new IntentFilter(
					"com.mivorio.dev232445.app387456.FileDownloader.broadcast.DOWNLOADED");
			fileDownloaderFilter.addAction("com.mivorio.dev232445.app387456.FileDownloader.broadcast.PROGRESS");
			fileDownloaderFilter.addAction("com.mivorio.dev232445.app387456.FileDownloader.broadcast.CANCELLED");
			fileDownloaderFilter.addAction("com.mivorio.dev232445.app387456.FileDownloader.broadcast.ERROR");
			fileDownloaderFilter.addCategory(Intent.CATEGORY_DEFAULT);
			fileDownloaderReceiver = new Podcast9263_Episode$FileDownloaderReceiver(this);
			if (fileDownloaderReceiver != null) { registerReceiver(fileDownloaderReceiver, fileDownloaderFilter); }
		}
		
		if (cacheReceiver == null) {
			final IntentFilter cacheFilter = new IntentFilter(
					"com.mivorio.dev232445.app387456.AudioCache.broadcast.DOWNLOADED");
			cacheFilter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.STATUS_CHANGE");
			cacheFilter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.ALREADY_IN_CACHE");
			cacheFilter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.DELETED");
			cacheFilter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.CANCELLED");
			cacheFilter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.ERROR");
			cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new Podcast9263_Episode$AudioCacheServiceReceiver(this);
			if (cacheReceiver != null) { registerReceiver(cacheReceiver, cacheFilter); }
		}
		
		// Syncs the seek bar with whatever the player reports; before the service is bound,
		// updateSeekBar only looks up the view.
		updateSeekBar();
    }
    
    
    
    
    @Override
    public Object onRetainNonConfigurationInstance() {
    	return super.onRetainNonConfigurationInstance();
    }

    
    
    
    @Override
    protected void onPrepareDialog(final int id, final Dialog d) {
    	super.onPrepareDialog(id, d);
    }
    
    
    
    
    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog d = null;

        switch (id) {
            case 0: {
                // Dialog ID 0 is built by DialogFactory, and every other ID goes to the base
                // class.
                d = DialogFactory.create(this);
            } break;

            default: {
                d = super.onCreateDialog(id);
            } break;
        }

        return d;
    }
    
    
    
    
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
    	final MenuInflater inflater = getSupportMenuInflater();
    	inflater.inflate(R.menu.podcast_episode_options_menu, menu);
    	// The four items are kept so that onPrepareOptionsMenu, updateMenuItems and
    	// updateGotoMenuItem can toggle them later without the menu object.
    	gotoTrackMenuItem = menu.findItem(R.id.goto_current_track);
    	downloadMenuItem = menu.findItem(R.id.download);
    	cancelDownloadMenuItem = menu.findItem(R.id.cancel_download);
    	deleteMenuItem = menu.findItem(R.id.delete);
    	if (shareEnabled) {
    		final MenuItem shareItem = menu.findItem(R.id.share);
    		if (shareItem != null) {
    			final ShareActionProvider actionProvider = (ShareActionProvider)shareItem.getActionProvider();
    			actionProvider.setShareHistoryFileName("share_history.xml");
    			String shareText = "";
    			final String activityTitle = getTitle().toString();
    			if (playlist != null) {
    				final AudioItem item = playlist.getItem(currentTrack);
    				if (item != null) {
    					String title = item.getTitle();
    					final String artist = item.getArtist();
    					final String album = item.getAlbum();
    					final String date = item.getDate();
    					final boolean hasArtist = artist != null && artist.length() > 0;
    					final boolean hasAlbum = album != null && album.length() > 0;
    					final boolean hasDate = date != null && date.length() > 0;
    					// Builds "title (artist, album, date)".
    					if (hasArtist || hasAlbum || hasDate) {
    						String details = title + " (";
    						if (hasArtist) {
    							details = details + artist;
    							if (hasAlbum) {
    								details = details + ", " + album;
    							}
    							if (hasDate) {
    								final Date postDate = DateParser.parse(date);
    								if (postDate != null) {
    									details = details + ", " + DateUtils.formatDateTime(this, postDate.getTime(),
    											DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
    								}
    							}
    						} else if (hasAlbum) {
    							details = details + album;
    							if (hasDate) {
    								final Date postDate = DateParser.parse(date);
    								if (postDate != null) {
    									details = details + ", " + DateUtils.formatDateTime(this, postDate.getTime(),
    											DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
    								}
    							}
    						} else if (hasDate) {
    							final Date postDate = DateParser.parse(date);
    							if (postDate != null) {
    								details = details + DateUtils.formatDateTime(this, postDate.getTime(),
    										DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
    							}
    						}
    						title = details + ")";
    					}
    					shareText = title + " " + item.getUri();
    				}
    			} else {
    				shareText = activityTitle;
    			}
    			final Intent shareIntent = new Intent(Intent.ACTION_SEND);
    			shareIntent.setType("text/plain");
    			shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, shareText));
    			actionProvider.setShareIntent(shareIntent);
    		}
    	} else {
    		// With sharing turned off, the share item is removed from the inflated menu.
    		menu.removeItem(R.id.share);
    	}
    	UiHelper.addCommonMenuItems(inflater, menu, true);
    	return super.onCreateOptionsMenu(menu);
    }
    
    
    
    
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
    	if (gotoTrackMenuItem != null) {
    		if (playlist != null && audioService != null) {
    			// Goto is offered only when the player service is on this playlist, the playlist
    			// has a current index, and that index differs from the shown one, for example
    			// track 5 playing while track 2 is shown.
    			final boolean isActive = playlist.isSamePlaylist(audioService.getPlaylist());
    			final int playingTrack = playlist.getCurrentIndex();
    			gotoTrackMenuItem.setVisible(isActive && playingTrack != -1 && playingTrack != currentTrack);
    		} else {
    			gotoTrackMenuItem.setVisible(false);
    		}
    	}
    	// Download, cancel and delete all need downloads enabled, a bound cache and a playlist;
    	// otherwise all three are hidden.
    	if (downloadsEnabled && cacheService != null && playlist != null) {
    		final String currentUri = getCurrentUri();
    		final AudioItem item = playlist.getItem(currentTrack);
    		// Download and cancel require a remote item that is not cached, while delete requires
    		// a remote item that is cached.
    		final boolean isItemDownloadable =
    			(item != null && item.isRemote() &&
    			!cacheService.isCached(currentUri));
    		if (downloadMenuItem != null) {
    			// isDownloadable excludes QUEUED and DOWNLOADING, while isQueued requires one of
    			// them, so the download and cancel items are never shown together.
    			downloadMenuItem.setVisible(isItemDownloadable && isDownloadable(currentUri));
    		}
    		if (cancelDownloadMenuItem != null) {
    			cancelDownloadMenuItem.setVisible(isItemDownloadable && isQueued(currentUri));
    		}
    		if (deleteMenuItem != null) {
    			deleteMenuItem.setVisible(item != null && item.isRemote() && cacheService.isCached(getCurrentUri()));
    		}
    	} else {
    		if (downloadMenuItem != null) {
    			downloadMenuItem.setVisible(false);
    		}
    		if (cancelDownloadMenuItem != null) {
    			cancelDownloadMenuItem.setVisible(false);
    		}
    		if (deleteMenuItem != null) {
    			deleteMenuItem.setVisible(false);
    		}
    	}
    	return super.onPrepareOptionsMenu(menu);
    }
    
    
    
    
    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
    	switch (menuItem.getItemId()) {
    		case R.id.stop: {
    			// STOP is sent only when the player works on this playlist, so playback started
    			// from another playlist is left running.
    			if (isPlaybackActive()) {
    				final Intent stopIntent = new Intent("com.mivorio.dev232445.app387456.audio.action.STOP",
    						null, getApplicationContext(), AudioService.class);
    				startService(stopIntent);
    			}
    		} break;
    		
    		case R.id.preferences: {
    			startActivity(new Intent(this, PodcastPreferences.class));
    		} break;
    		
    		case R.id.download: {
    			// With the cache bound, the download is requested directly; otherwise a DOWNLOAD
    			// intent starts the cache service with the URI and AUTOPLAY set to false.
    			if (cacheService != null) {
    				cacheService.download(getCurrentUri(), false, false);
    			} else {
    				final Intent cacheIntent = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.DOWNLOAD", null,
    						getApplicationContext(), AudioCacheService.class);
    				cacheIntent.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", getCurrentUri());
    				cacheIntent.putExtra("com.mivorio.dev232445.app387456.extra.AUTOPLAY", false);
    				startService(cacheIntent);
    			}
    		} break;
    		
    		case R.id.cancel_download: {
    			if (cacheService != null) {
    				cacheService.cancelDownload(getCurrentUri());
    			}
    		} break;
    		
    		case R.id.goto_current_track: {
    			if (playlist != null) {
    				// The playlist's current index is the track being played; -1 means none, which
    				// is reported in a toast.
    				final int playingTrack = playlist.getCurrentIndex();
    				if (playingTrack != -1) {
    					showTrack(playingTrack);
    				} else {
    					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
    				}
    			} else {
    				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    			}
    		} break;
    		
    		case R.id.rewind: {
    			if (isPlaybackActive()) {
    				// Moves the player to 0 and stores 0 as the resume point of the playlist's
    				// current item, which may differ from the shown one. The seek bar is reset
    				// only when the shown track is the one playing.
    				audioService.seekTo(0);
    				if (cacheService != null && playlist != null) {
    					final AudioItem item = playlist.getCurrentItem();
    					if (item != null) {
    						cacheService.setPosition(item.getUri(), 0);
    					}
    				}
    				if (getSeekBar() != null && isPlayingCurrentTrack()) {
    					seekBar.setProgress(0);
    					setCurrentTime("0:00");
    				}
    			}
    		} break;
    		
    		case R.id.delete: {
    			if (cacheService != null) {
    				cacheService.delete(getCurrentUri());
    			} else {
    				final Intent cacheIntent = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.DELETE", null,
    						getApplicationContext(), AudioCacheService.class);
    				cacheIntent.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", getCurrentUri());
    				startService(cacheIntent);
    			}
    		} break;
    		
    		default: {
    			// Unhandled items go to UiHelper first and then to the base class; every handled
    			// case breaks out of the switch to return true.
    			return UiHelper.handleMenuItem(this, menuItem) || super.onOptionsItemSelected(menuItem);
    		}
    	}
    	
    	return true;
    }
    
    

	@Override
	protected void onNewIntent(Intent intent) {
		// Replacing the intent lets later getIntent calls see the new TRACK_INDEX; the manager's
		// current playlist replaces the field, except that a null result keeps the old playlist.
		if (intent != null) {
			// Set the current intent
			setIntent(intent);
			// Fix playlist reference
			Playlist newPlaylist = Podcast9263_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist == null) {
				// continue as-is
			} else {
				playlist = newPlaylist;
			}
	    	// Get track to show
	    	final int track = intent.getIntExtra("TRACK_INDEX", -1);
	    	// A missing TRACK_INDEX (-1) keeps the track already shown.
	    	if (track != -1) {
	    		showTrack(track);
	    	}
		}
    }
    
	
	
	
	@Override
	public void onBackPressed() {
		ActivityHooks.onBackPressed(this);
		// Back always finishes this activity, after the hook has run.
		finish();
	}
	
	
	
	
    @Override
    protected void onPause() {
		// Both hooks run before super.onPause.
		ActivityHooks.pauseSession();
		ActivityHooks.onPause(this);
        super.onPause();
    }
    
    
    
    
    @Override
    protected void onStop() {
        super.onStop();
        
		// Save cache
		if (cacheService != null) {
			// The cache is saved on every stop, either through the bound service or through a
			// SAVE_CACHE intent. The file name is the one the cache receiver matches for LOADED.
			cacheService.saveCache("Podcast9263_cache.dat");
		} else {
			final Intent commandIntent = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.SAVE_CACHE",
					null, getApplicationContext(), AudioCacheService.class);
			commandIntent.putExtra("com.mivorio.dev232445.app387456.extra.FILENAME", "Podcast9263_cache.dat");
			startService(commandIntent);
		}
		
		// Unbinds even while a bind is only pending, then clears both flags and the service
		// reference, so code running after the stop sees no service.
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
			cacheService = null;
		}
	
		// Unregistering and nulling each receiver lets the next onStart register fresh ones.
		if (audioServiceReceiver != null) { unregisterReceiver(audioServiceReceiver); audioServiceReceiver = null; }
		if (fileDownloaderReceiver != null) { unregisterReceiver(fileDownloaderReceiver); fileDownloaderReceiver = null; }
		if (cacheReceiver != null) { unregisterReceiver(cacheReceiver); cacheReceiver = null; }
		
		// Clearing the cached views forces the lazy lookups to run again after a restart.
		statusText = null;
		seekBar = null;
		ActivityHooks.stopSession();
    }
    
    
    
    
    @Override
    protected void onDestroy() {
        ActivityHooks.onDestroy(this);
        super.onDestroy();
        if (frostingImage != null) { frostingImage.setImageDrawable(null); frostingImage.setBackgroundDrawable(null); frostingImage = null; }
    }
    
    
    
    
    // Track and time display
    final void resetProgress() {
    	// Looks up the seek bar when the field is null, then shows position 0 as "0:00".
    	if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
    	}
        if (seekBar != null) {
        	seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }
    
    
    
    
    /**
     * Looks up the status view lazily and shows the status's label from getLabel; two statuses
     * blank the line instead.
     */
    void showStatus(final CacheStatus status) {
       	if (statusText == null) {
    		statusText = (TextView)findViewById(R.id.status_text);
    	}
        if (statusText != null) {
        	// Show nothing on these statuses
        	if (status == CacheStatus.STOPPED || status == CacheStatus.READY) {
        		statusText.setText("");
        	}
        	else {
        		statusText.setText(status.getLabel(this));
        	}
        }	
    }
    
    
    
    
	/**
	 * Adds the item in group 0 at order 0, but only when no item with that ID is already in the
	 * menu, so an entry is never listed twice.
	 */
	private static void addMenuItemIfAbsent(final ContextMenu menu,
			final int itemId, final int resourceId) {
		android.view.MenuItem oldMenuItem = menu.findItem(itemId);
		if (oldMenuItem == null) {
			menu.add(0, itemId, 0, resourceId);
		}
	}
	
	
	
	
	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View view,
			final ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		
		if (menu != null) {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
			// With no bound cache or no playlist, the menu shows only its header title.
			if (cacheService != null && playlist != null) {
				final AudioItem item = playlist.getItem(currentTrack);
				// A remote item that is not cached gets download, cancel and stream choices; any
				// other item gets Play.
				if (item != null && item.isRemote() && !cacheService.isCached(getCurrentUri())) {
					if (downloadsEnabled && isDownloadable(getCurrentUri())) {
						addMenuItemIfAbsent(menu, MENU_ID_DOWNLOAD_AND_PLAY,
								R.string.audio_context_menu_download_and_play);
						addMenuItemIfAbsent(menu, MENU_ID_DOWNLOAD,
								R.string.audio_context_menu_download);
					}
					if (isQueued(getCurrentUri())) {
						addMenuItemIfAbsent(menu, MENU_ID_CANCEL_DOWNLOAD,
								R.string.audio_context_menu_cancel_download);
					}
					final CacheStatus status = cacheService.getStatus(getCurrentUri());
					// Stream is offered only when the cached status is none of these five; for
					// example, a QUEUED item can still be streamed.
					if (status != CacheStatus.STREAMING &&
							status != CacheStatus.DOWNLOADING &&
							status != CacheStatus.DOWNLOADED &&
							status != CacheStatus.PLAYING &&
							status != CacheStatus.PAUSED) {
						addMenuItemIfAbsent(menu, MENU_ID_STREAM,
								R.string.audio_context_menu_stream);
					}
					// isPlayingCurrentTrack is true only when audioService is not null, so the
					// audioService calls after && run only while the service is bound.
					if (isPlayingCurrentTrack() && audioService.isPlaying()) {
						addMenuItemIfAbsent(menu, MENU_ID_PAUSE,
								R.string.audio_context_menu_pause);
					}
					if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused())) {
						addMenuItemIfAbsent(menu, MENU_ID_STOP,
								R.string.audio_context_menu_stop);
					}
				} else if (audioService != null) {
					// Check if we're playing
					if (!isPlayingCurrentTrack() || !audioService.isPlaying()) {
						addMenuItemIfAbsent(menu, MENU_ID_PLAY,
								R.string.audio_context_menu_play);
					}
					if (isPlayingCurrentTrack() && audioService.isPlaying()) {
						addMenuItemIfAbsent(menu, MENU_ID_PAUSE,
								R.string.audio_context_menu_pause);
					}
					if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused())) {
						addMenuItemIfAbsent(menu, MENU_ID_STOP,
								R.string.audio_context_menu_stop);
					}
				} else {
					// With no audio service, isPlayingCurrentTrack is false, so the condition
					// short-circuits and Play is always added without calling audioService.
					if (!isPlayingCurrentTrack() || !audioService.isPlaying()) {
						addMenuItemIfAbsent(menu, MENU_ID_PLAY,
								R.string.audio_context_menu_play);
					}
				}
				// Rewind appears once the seek bar, as last looked up, has moved past 0.
				if (seekBar != null && seekBar.getProgress() > 0) {
					addMenuItemIfAbsent(menu, MENU_ID_REWIND,
							R.string.audio_context_menu_rewind);
				}
				if (cacheService.isCached(getCurrentUri())) {
					addMenuItemIfAbsent(menu, MENU_ID_DELETE,
							R.string.audio_context_menu_delete);
				}
			}
		}
	}
	
	
	
	
	@Override
	public boolean onContextItemSelected(final android.view.MenuItem menuItem) {
    	switch (menuItem.getItemId()) {
			case MENU_ID_PLAY: {
				// Play uses the preferred mode loaded in onStart, while Stream below always forces
				// streaming.
				startPlayback(playMode);
			} break;
			
			case MENU_ID_STREAM: {
				startPlayback(PlayMode.STREAM);
			} break;
			
			case MENU_ID_DOWNLOAD_AND_PLAY: {
	    		if (cacheService != null) {
	    			// The third argument is true here, as the fallback intent sets AUTOPLAY to
	    			// true, the extra the cache receiver checks before starting playback.
	    			cacheService.download(getCurrentUri(), false, true);
	    		} else {
	    			final Intent cacheIntent = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.DOWNLOAD", null,
	    					getApplicationContext(), AudioCacheService.class);
	    			cacheIntent.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", getCurrentUri());
	    			cacheIntent.putExtra("com.mivorio.dev232445.app387456.extra.AUTOPLAY", true);
	    			startService(cacheIntent);
	    		}
			} break;
			
			case MENU_ID_DOWNLOAD: {
				if (cacheService != null) {
	    			cacheService.download(getCurrentUri(), false, false);
	    		} else {
		    		final Intent cacheIntent = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.DOWNLOAD", null,
		    				getApplicationContext(), AudioCacheService.class);
					cacheIntent.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", getCurrentUri());
					cacheIntent.putExtra("com.mivorio.dev232445.app387456.extra.AUTOPLAY", false);
					startService(cacheIntent);
	    		}
			} break;
			
			case MENU_ID_DELETE: {
				if (cacheService != null) {
	    			cacheService.delete(getCurrentUri());
	    		} else {
		    		final Intent cacheIntent = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.DELETE", null,
		    				getApplicationContext(), AudioCacheService.class);
					cacheIntent.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", getCurrentUri());
					startService(cacheIntent);
	    		}
			} break;
			
			case MENU_ID_CANCEL_DOWNLOAD: {
				if (cacheService != null) {
	    			// Cancel has no intent fallback, so without a bound cache it does nothing.
	    			cacheService.cancelDownload(getCurrentUri());
	    		}
			} break;
			
			case MENU_ID_PAUSE: {
				if (isPlayingCurrentTrack()) {
					pausePlayback();
				}
			} break;
			
			case MENU_ID_STOP: {
				if (isPlaybackActive()) {
					final Intent stopIntent = new Intent("com.mivorio.dev232445.app387456.audio.action.STOP",
							null, getApplicationContext(), AudioService.class);
					startService(stopIntent);
				}
			} break;
			
			case MENU_ID_REWIND: {
				if (isPlaybackActive()) {
					audioService.seekTo(0);
					if (cacheService != null && playlist != null) {
						final AudioItem item = playlist.getCurrentItem();
						if (item != null) {
							cacheService.setPosition(item.getUri(), 0);
						}
					}
					if (getSeekBar() != null && isPlayingCurrentTrack()) {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
			} break;
			
			default: {
		       	return super.onContextItemSelected(menuItem);
			}
    	}

		return true;
	}
	
	
	
	
	/**
	 * Returns true only when a cache service is bound and the URI's status is none of QUEUED,
	 * DOWNLOADING, DOWNLOADED or PLAYING. For example, NONE or PAUSED gives true, and an unbound
	 * cache gives false.
	 */
	private boolean isDownloadable(final String uri) {
		boolean retVal = false;
		if (cacheService != null) {
			final CacheStatus status = cacheService.getStatus(uri);
			if (status != CacheStatus.QUEUED &&
					status != CacheStatus.DOWNLOADING &&
					status != CacheStatus.DOWNLOADED &&
					status != CacheStatus.PLAYING) {
				retVal = true;
			}
		}
		return retVal;
	}
	
	
	
	
	/**
	 * Returns true when the URI is waiting for or going through a download (QUEUED or
	 * DOWNLOADING), and false when no cache is bound.
	 */
	private boolean isQueued(final String uri) {
		boolean retVal = false;
		if (cacheService != null) {
			final CacheStatus status = cacheService.getStatus(uri);
			if (status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING) {
				retVal = true;
			}
		}
		return retVal;
	}
	
    
    
    
	/**
	 * Returns true if the specified uri is the current track.
	 */
	final boolean isCurrentTrack(final String uri) {
		// getCurrentUri is empty when no item is shown, so the non-empty check makes this false in
		// that case.
		return (uri != null && uri.length() > 0 && uri.equals(getCurrentUri()));
	}
	
	
	
	
	/**
	 * Returns true if the audio service is working on this playlist.
	 */
	private boolean isPlaybackActive() {
		// Compares whole playlists with isSamePlaylist but not tracks; isPlayingCurrentTrack adds
		// the track check.
		return (audioService != null && playlist != null &&
				playlist.isSamePlaylist(audioService.getPlaylist()));
	}
	
	
	
	
	/**
	 * Returns the seek position with which to start playback.
	 */
	private int getSeekPosition() {
		// Returns the bar's progress, in milliseconds like its max, so playback starts where the
		// bar shows; the result is 0 when there is no seek bar.
		int retVal = 0;
		if (getSeekBar() != null) {
			retVal = seekBar.getProgress();
		}
		return retVal;
	}
	
	
	
	
	/**
	 * Pauses the current track and marks it as paused in the cache.
	 */
	final void pausePlayback() {
		// Marks the cache entry PAUSED before the PAUSE intent is sent, and does both only when
		// the shown track is the one playing.
		if (isPlayingCurrentTrack()) {
			if (cacheService != null) {
				cacheService.setStatus(getCurrentUri(), CacheStatus.PAUSED);
			}
			final Intent pauseIntent = new Intent("com.mivorio.dev232445.app387456.audio.action.PAUSE",
					null, getApplicationContext(), AudioService.class);
			startService(pauseIntent);
		}
	}
	
    
    
	
	/**
	 * Returns true if it is playing the current item.
	 */
	private boolean isPlayingCurrentTrack() {
		// Also requires the service's track index to equal the shown track, so playing track 3 of
		// this playlist while track 4 is shown gives false.
		return (audioService != null && playlist != null &&
				playlist.isSamePlaylist(audioService.getPlaylist()) &&
				audioService.getTrackIndex() == currentTrack);
	}
	
    
    
    
	/**
	 * Sets the text for the status view.
	 */
    final void setStatusText(final String text) {
    	// Reuses the field that showStatus also fills; onStop clears it, so the view is looked up
    	// again afterwards.
    	if (statusText == null) {
    		statusText = (TextView)findViewById(R.id.status_text);
    	}
        if (statusText != null) {
        	statusText.setText(text);
        }
    }
    
    
    
    
    final void updateGotoMenuItem() {
		if (gotoTrackMenuItem != null) {
			// invalidateOptionsMenu is called only when the visibility actually changes, so
			// repeated state broadcasts do not rebuild the menu each time.
			final boolean oldVisible = gotoTrackMenuItem.isVisible();
			final boolean newVisible = audioService != null &&
					currentTrack != -1 && isPlaybackActive() &&
					(playlist == null || playlist.getCurrentIndex() != currentTrack);
			if (oldVisible != newVisible) {
				gotoTrackMenuItem.setVisible(newVisible);
				invalidateOptionsMenu();
			}
		}
    }
    
    
    
    
    // Sets the current time text
    final void setCurrentTime(final String time) {
    	// This is the only place currentTimeText is looked up, and startTicker does nothing until
    	// it has been.
    	if (currentTimeText == null) {
			currentTimeText = (TextView)findViewById(R.id.time_current);
    	}
        if (currentTimeText != null) {
        	currentTimeText.setText(time);
        }
    }
    
    
    
    
    // Sets the total time text
    private void setTotalTime(final String time) {
    	if (totalTimeText == null) {
			totalTimeText = (TextView)findViewById(R.id.time_total);
    	}
        if (totalTimeText != null) {
        	totalTimeText.setText(time);
        }
    }
	
	
	
	
    /**
     * Updates the menu items for download/delete and any others that need
     * to be contextually selected.
     */
    final void updateMenuItems() {
		// Records whether any of the three items changed, so the menu is invalidated at most once
		// per call.
		boolean invalidate = false;
        if (cacheService != null && playlist != null) {
	    	// Check if it should have download and delete items
			final String currentUri = getCurrentUri();
			final AudioItem item = playlist.getItem(currentTrack);
			final boolean isItemDownloadable =
				(item != null && item.isRemote() &&
				!cacheService.isCached(currentUri));

			// Show download
			boolean visible = (downloadMenuItem != null ? downloadMenuItem.isVisible() : false);
			// Download is shown for a remote item that is not cached and whose status still allows
			// a new download.
			boolean show = (isItemDownloadable && isDownloadable(currentUri));
			if (downloadMenuItem != null && visible != show) {
				downloadMenuItem.setVisible(show);
				invalidate = true;
			}

			// Show cancel
			visible = (cancelDownloadMenuItem != null ? cancelDownloadMenuItem.isVisible() : false);
			show = (isItemDownloadable && isQueued(currentUri));
			if (cancelDownloadMenuItem != null && visible != show) {
				cancelDownloadMenuItem.setVisible(show);
				invalidate = true;
			}

			// Show delete
			visible = (deleteMenuItem != null ? deleteMenuItem.isVisible() : false);
			show = (item != null && item.isRemote() && cacheService.isCached(getCurrentUri()));
			if (deleteMenuItem != null && visible != show) {
				deleteMenuItem.setVisible(show);
				invalidate = true;
			}
		} else {
			// Without a cache or playlist, only items currently visible are hidden, so invalidate
			// stays false when all three are already hidden.
			if (downloadMenuItem != null && downloadMenuItem.isVisible()) {
				downloadMenuItem.setVisible(false);
				invalidate = true;
			}
			if (cancelDownloadMenuItem != null && cancelDownloadMenuItem.isVisible()) {
				cancelDownloadMenuItem.setVisible(false);
				invalidate = true;
			}
			if (deleteMenuItem != null && deleteMenuItem.isVisible()) {
				deleteMenuItem.setVisible(false);
				invalidate = true;
			}
		}

		if (invalidate) {
			invalidateOptionsMenu();
		}
    }
	
    
    
    
	/**
	 * Returns the shown item's URI, or an empty string when there is no playlist or the playlist
	 * returns no item for currentTrack.
	 */
	final String getCurrentUri() {
		String uri = "";
		if (playlist != null) {
			final AudioItem item = playlist.getItem(currentTrack);
			if (item != null) {
				return item.getUri();
			}
		}
		return uri;
	}
	
	
	
	
	/**
	 * Fills in the progress from the last position saved in the cache
	 * service.
	 */
	final void updateProgressFor(final String uri) {
		if (cacheService != null) {
			final int position = cacheService.getPosition(uri);
			// A stored position of 0 or less leaves the bar as it is; showTrack has already reset
			// progress to 0 for a new track.
			if (position > 0 && getSeekBar() != null) {
				seekBar.setProgress(position);	
				setCurrentTime(TimeFormatter.formatMillis(position));
			}
		}
	}
	
	
	
	
	/**
	 * Shows the cached status of the given uri.
	 */
	final void updateStatusFor(final String uri) {
		if (cacheService != null) {
			final CacheStatus status = cacheService.getStatus(uri);
			showStatus(status);
		}
	}
	
    
    
    
	/**
	 * Updates the settable elements of the seek bar such as the current
	 * progress.
	 */
	final void updateSeekBar() {
		// Looks the view up again on every call, replacing the cached field.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
	    if (seekBar != null && audioService != null) {
	    	boolean playingCurrent =
	    		  ((playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) &&
	    				  audioService.getTrackIndex() == currentTrack);
	    	// Live values come from the service only when it is prepared and working on the shown
	    	// track; otherwise the bar shows the resume point stored in the cache.
	    	if (audioService.isPrepared() && playingCurrent) {
	    		seekBar.setMax(audioService.getDuration());
	    		final int progress = audioService.getPosition();
	        	if (progress > 0) {
	        		seekBar.setProgress(progress);
	        		setCurrentTime(TimeFormatter.formatMillis(progress));
	        	} else {
	        		seekBar.setProgress(0);
	        		setCurrentTime("0:00");
	        	}
	        	final int duration = audioService.getDuration();
	        	if (duration > 0) {
	        		setTotalTime(TimeFormatter.formatMillis(duration));
	        	} else {
	        		setTotalTime("0:00");
	        	}
	        	if (audioService.isPlaying()) {
	        		// progressUpdater is posted on the seek bar, to run 1000 ms later, only while
	        		// the service is playing.
	        		seekBar.postDelayed(progressUpdater, 1000);
	        	}
	    	} else {    		
        		AudioItem currentItem = null;
				if (playlist != null) {
					currentItem = playlist.getItem(currentTrack);
				}
	    		if (cacheService != null && currentItem != null) {
	        		int cacheSeekPosition = cacheService.getPosition(currentItem.getUri());
	        		if (cacheSeekPosition <= 0) {
	        			seekBar.setProgress(0);
	        			setCurrentTime("0:00");
	        		} else {
	        			// For example, a stored position of 65000 sets the bar to 65000 and the
	        			// time text to formatMillis(65000).
	        			seekBar.setProgress(cacheSeekPosition);
	        			setCurrentTime(TimeFormatter.formatMillis(cacheSeekPosition));
	        		}
		        } else {
		        	// Without a cache or an item, only the bar is zeroed, and the time text keeps
		        	// its old value.
		        	seekBar.setProgress(0);
		        }
	    	}
	        // Each call installs a new SeekBarListener2, replacing the previous listener.
	        seekBar.setOnSeekBarChangeListener(new SeekBarListener2(this));
	        // The pause button shows only while the service is playing and the shown track is the
	        // one playing.
	        updatePlayPauseButtons(audioService.isPlaying() && playingCurrent);
	    }
	}
	
	
	
	
    /**
     * Update play and pause buttons.
     */
    void updatePlayPauseButtons(boolean showPause) {
    	if (playButton == null) { playButton = (ImageButton)findViewById(R.id.play); }
		if (pauseButton == null) { pauseButton = (ImageButton)findViewById(R.id.pause); }
		if (buttonsView == null) { buttonsView = findViewById(R.id.buttons); }
		// Exactly one of play and pause is visible, and the container's click runs the same action
		// as the visible button.
		if (buttonsView != null) { buttonsView.setOnClickListener((showPause) ? pauseClickListener : playClickListener); }
		if (playButton != null) { playButton.setVisibility((showPause) ? View.GONE : View.VISIBLE); }
		if (pauseButton != null) { pauseButton.setVisibility((showPause) ? View.VISIBLE : View.GONE); }
    }
    
    
    
    
	/**
	 * Runnable that updates the SeekBar progress when the track is playing.
	 */
    Runnable progressUpdater = new Podcast9263_Episode$ProgressUpdater2(this);

    
    
    
    /**
     * The ticker's callback is a Podcast9263_Episode$TickerCallback on this activity; stopTicker
     * and startTicker turn its blinking on and off.
     */
    private ProgressTicker progressTicker = new ProgressTicker(new Podcast9263_Episode$TickerCallback(this));
	
	
    // Called when paused: the time stops ticking and blinks.
    final void stopTicker() {
    	if (progressTicker != null) { progressTicker.startBlinking(); }
    }
    
    
    
    
    final void startTicker() {
    	// The time ticks on, shown steadily, once the time view exists, because it is made visible
    	// alongside.
    	if (progressTicker != null && currentTimeText != null) {
    		progressTicker.stopBlinking();
    		currentTimeText.setVisibility(View.VISIBLE);
    	}
    }
    

    
    
	/**
	 * Starts playing the track with an intent to the AudioService.
	 */
	void startPlayback(final PlayMode playMode) {
		// Does nothing unless a playlist is loaded and currentTrack is a valid index in it.
		if (playlist != null && playlist.isValidIndex(currentTrack)) {
			if (audioService != null) {
				// A bound player service gets this playlist, a sync and the user-initiated flag
				// before any PLAY intent is sent.
				audioService.setPlaylist(playlist);
				audioService.syncPlaylist();
				audioService.setUserInitiated(true);
			}
			final AudioItem item = playlist.getItem(currentTrack);
			if (item != null) {
				// Local files and live streams play at once, using the seek bar position as
				// SEEK_TO.
				if (item.isLocalFile() || item.isLiveStream()) {
					final Intent startIntent = new Intent("com.mivorio.dev232445.app387456.audio.action.PLAY", null,
							getApplicationContext(), AudioService.class);
					startIntent.putExtra("com.mivorio.dev232445.app387456.extra.TRACK_INDEX", currentTrack);
					startIntent.putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 2);
					final int seekTo = getSeekPosition();
					startIntent.putExtra("com.mivorio.dev232445.app387456.extra.SEEK_TO", seekTo);
					// The position is stored in the cache only while the cache is bound.
					if (cacheService != null) {
						cacheService.setPosition(item.getUri(), seekTo);
					}
					showStatus(CacheStatus.PLAYING);
					startAudioService(startIntent);
				} else {
					// Unsupported items fall through every branch, and no play intent is sent for
					// them.
					if (!item.isUnsupported()) {
						if (item.isRemote()) {
							// Downloadable or cached
							if (cacheService != null) {
								// A cached remote item plays from the cache; the label is
								// STREAMING only if the player is already streaming this same
								// item.
								if (cacheService.isCached(item.getUri())) {
									final Intent startIntent = new Intent("com.mivorio.dev232445.app387456.audio.action.PLAY", null,
											getApplicationContext(), AudioService.class);
									startIntent.putExtra("com.mivorio.dev232445.app387456.extra.TRACK_INDEX", currentTrack);
									startIntent.putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 2);
									// Pick up where it left off
									final int seekTo = getSeekPosition();
									startIntent.putExtra("com.mivorio.dev232445.app387456.extra.SEEK_TO", seekTo);
									cacheService.setPosition(item.getUri(), seekTo);
									if (audioService != null &&
											isCurrentTrack(audioService.getCurrentItem().getUri()) &&
											audioService.isStreaming()) {
										showStatus(CacheStatus.STREAMING);
									} else {
										showStatus(CacheStatus.PLAYING);
									}
									startAudioService(startIntent);
								} else {
									// Not cached, but downloadable
									if (playMode == PlayMode.STREAM) {
										// Stream it
										final Intent startIntent = new Intent("com.mivorio.dev232445.app387456.audio.action.PLAY", null,
												getApplicationContext(), AudioService.class);
										// In stream mode an uncached item is streamed; the label
										// is PLAYING only when the player is already playing this
										// item from a local file.
										startIntent.putExtra("com.mivorio.dev232445.app387456.extra.TRACK_INDEX", currentTrack);
										startIntent.putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 2);
										// Pick up where it left off
										final int seekTo = getSeekPosition();
										startIntent.putExtra("com.mivorio.dev232445.app387456.extra.SEEK_TO", seekTo);
										cacheService.setPosition(item.getUri(), seekTo);
										if (audioService != null &&
												isCurrentTrack(audioService.getCurrentItem().getUri()) &&
												audioService.isPlayingLocalFile()) {
											showStatus(CacheStatus.PLAYING);
										} else {
											showStatus(CacheStatus.STREAMING);
										}
										startAudioService(startIntent);
									} else {
										// Download option
										if (isDownloadable(item.getUri())) {
											// In download mode, an item whose status blocks a new
											// download, such as QUEUED or DOWNLOADING, sends
											// nothing. Otherwise, the seek position is stored as
											// the resume point and a download is requested with
											// the third argument true.
											final String uri = item.getUri();
											if (uri != null && uri.length() > 0) {
												// When external storage is not available, the only
												// result is a toast.
												if (StorageChecker.isExternalStorageAvailable()) {
													cacheService.setPosition(item.getUri(), getSeekPosition());
													if (!cacheService.download(uri,
															false, true)) {
														Toast.makeText(this,
																R.string.error_unable_to_start_download,
																Toast.LENGTH_LONG).show();			
													}
												} else {
													Toast.makeText(this,
															R.string.error_external_storage_not_available,
															Toast.LENGTH_LONG).show();
												}
											}
										}
									}
								}
							} else {
				    			// A remote item with no bound cache shows a toast instead of
				    			// playing.
				    			Toast.makeText(this,
				    					R.string.error_unable_to_access_cache,
				    					Toast.LENGTH_LONG).show();
			    			}
						}
					}
				}
			}
		}
	}
	
}
