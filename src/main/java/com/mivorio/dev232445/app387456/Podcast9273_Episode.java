/*
 * Activity showing one podcast episode from the shared playlist: title, date, description, artist,
 * cache status, seek bar, play and pause buttons, and menus to download, cancel, delete, stream,
 * rewind or stop. onStart takes the playlist and loads the track index from saved state or the
 * launch intent. It also binds AudioService and AudioCacheService and registers the three
 * broadcast receivers; onStop saves the cache file, unbinds and unregisters. In between,
 * audioService and audioCache may each be null until their connections set them, so most methods
 * check them and some fall back to sending intents. The receivers and listeners read and write
 * this class's package-visible fields directly.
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

public class Podcast9273_Episode extends SherlockActivity {
	/**
	 * Gates the download entries in onPrepareOptionsMenu and the context menu; it starts true and
	 * this class never assigns it again.
	 */
	private static boolean cacheEnabled = true;
	
	/**
	 * Bound cache service; null until cacheConnection sets it and again after onStop.
	 */
	AudioCacheService audioCache;
	AudioService audioService;
	Playlist playlist;
	/**
	 * Index of the shown track in playlist; -1 means none is loaded yet. It is saved under "Track"
	 * in onSaveInstanceState.
	 */
	int trackIndex = -1;

	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;
	SeekBar seekBar;
	
	private MenuItem gotoCurrentItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
	
	private TextView statusText;
	TextView currentTimeText;
	private TextView totalTimeText;
	ProgressBar downloadProgress;	
		
	private ImageView backgroundView;
	private boolean shareEnabled = false;
	
	private Podcast9273_Episode$AudioServiceReceiver audioServiceReceiver;
	private Podcast9273_Episode$FileDownloaderReceiver fileDownloaderReceiver;
	private Podcast9273_Episode$AudioCacheServiceReceiver cacheReceiver;
	
	/**
	 * Mode used by the plain Play context item; onStart replaces it with the user's default
	 * preference.
	 */
	PlayMode playerMode = PlayMode.STREAM;
	boolean resumed;
	
	/**
	 * The cache receiver posts its status-clearing runnable here.
	 */
	final Handler handler = new Handler();
	private Podcast9273EpisodePlayClickListener playClickListener = new Podcast9273EpisodePlayClickListener(this);
	private PauseClickListener3 pauseClickListener = new PauseClickListener3(this);
	
	private ServiceConnection audioConnection = new AudioServiceConnection4(this);
	private ServiceConnection cacheConnection = new AudioCacheServiceConnection2(this);
	/**
	 * The Bound flags are set by the connection objects; the Binding flags mark a bindService call
	 * in flight. This stops onStart from binding twice and lets onStop unbind even before the
	 * connection completes.
	 */
	boolean audioServiceBound;
	boolean cacheServiceBound;
	private boolean audioServiceBinding;
	private boolean cacheServiceBinding;
	
	private static ResourceLookup themer = new ResourceLookup();
	/**
	 * Activity index from UiHelper, -1 until looked up in onCreate; a negative result makes the
	 * action bar use the app name as title.
	 */
	int themeId = -1;
	
	/**
	 * Controls blinking of the current-time label; see startTicker and stopTicker.
	 */
	private ProgressTicker ticker = new ProgressTicker(new TickListener2(this));
	Runnable progressUpdater = new Podcast9273EpisodeProgressUpdater(this);
	
    @Override
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog = null;
    	// Dialog id 0 comes from DialogFactory; any other id goes to the framework.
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

    final String getCurrentUri() {
    	// With no playlist this returns "", so callers that also require a non-empty URI never
    	// match it.
    	String uri = "";
    	if (playlist != null)
    		uri = this.playlist.getUri(trackIndex);
    	return uri;
    }

    final boolean isCurrentTrack(String uri) {
    	// Null or empty input gives false without consulting the playlist.
    	boolean value = false;
    	if (uri != null && uri.length() > 0) {
    		value = uri.equals(getCurrentUri());
    	}
    	return value;
    }

    
    // Sets up UI
    void loadTrack(int index) {
    	// Nothing happens without a playlist or when the index has no item. The seek bar resets
    	// only when switching to a different track, so reloading the same track keeps its
    	// progress.
    	if (playlist != null) {
    		AudioItem item = playlist.getItem(index);
    		if (item != null) {
    			if (index != this.trackIndex) resetSeekBar();
    			this.trackIndex = index;
    			
    			String title = item.getTitle();
    			String description = item.getDescription();
	
    			String date = "";
    			// A parsed date is shown relative to now at minute granularity in abbreviated
    			// form; text DateParser cannot parse is shown as is.
    			if (item.getDate() != null && item.getDate().length() > 0) {
        			Date pubDate = DateParser.parse(item.getDate());
					Date now = new Date();
    				if (pubDate != null)
    					date = DateUtils.getRelativeTimeSpanString(pubDate.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
    				else
    					date = item.getDate();
    			}
    			
    			TextView textView;
    			
    			// Title
    			textView = (TextView)findViewById(R.id.title_text);
    			if (textView != null) textView.setText(title);
    			
    			// Track position
    			textView = (TextView)findViewById(R.id.track_text);
    			if (this.trackIndex != -1 && this.playlist != null) {
        			// The shown number is 1-based: track index 2 in a playlist of 10 formats
        			// x_of_y with 3 and 10.
        			String tracktext = getString(R.string.x_of_y, trackIndex + 1, playlist.size());
    				if (textView != null) {
    					textView.setText(tracktext);
    					textView.setVisibility(View.VISIBLE);
    				}
    			} else {
    				if (textView != null) textView.setVisibility(View.GONE);
    			}
    			
    			// Date
    			textView = (TextView)findViewById(R.id.date_text);
    			if (date != null && date.length() > 0) {
    				if (textView != null) {
    					textView.setText(date);
    					textView.setVisibility(View.VISIBLE);
    				}
    			} else {
    				if (textView != null) textView.setVisibility(View.GONE);
    			}
    			
    			// Description
    			textView = (TextView)findViewById(R.id.description_text);
    			if (textView != null) {
        			if (description != null)
        				textView.setText(description);
        			else
        				textView.setText(getString(R.string.no_description));
    			}
    			
    			// Artist
    			TextView heading = (TextView)findViewById(R.id.artist_heading);
    			View line = (View)findViewById(R.id.artist_line);
    			textView = (TextView)findViewById(R.id.artist_text);
    			// With no artist, the artist heading, line and text are hidden.
    			String artist = item.getArtist();
    			// getArtist must not return null here, since length() is called on it directly.
    			if (artist.length() > 0) {
        			if (heading != null) heading.setVisibility(View.VISIBLE);
        			if (line != null) line.setVisibility(View.VISIBLE);
    				if (textView != null) {
    					textView.setText(artist);
    					textView.setVisibility(View.VISIBLE);
    				}
    			} else {
    				if (heading != null) heading.setVisibility(View.GONE);
    				if (line != null) line.setVisibility(View.GONE);
    				if (textView != null) textView.setVisibility(View.GONE);
    			}
    			
    			// Update the status now that file name is set
    			updateStatusFor(item.getUri());
    			
    			// Set total duration
    			if (item.getDuration() > 0) {
        			// The item duration is in seconds while the seek bar works in milliseconds, so
        			// 180 s gives a max of 180000, matching positions from the service.
        			String totalTime = TimeFormatter.formatSeconds(item.getDuration());
        			setTotalTime(totalTime);
        			if (getSeekBar() != null) {
            			seekBar.setMax(item.getDuration() * 1000);
        			}
    			}
    			// updateProgressFor restores the cache's saved position only when it is above 0.
    			updateProgressFor(item.getUri());
    			
    			updateMenuVisibility();
    			updateDownloadMenu();

    			// The bound service's state drives buttons, ticker and status with the same rules
    			// as updatePlayerState.
    			if (audioService != null) {
        			updatePlayPauseButtons(audioService.isPlaying());
        			PlayerState state = audioService.getPlayerState();
        			if (state == PlayerState.Playing) {
        	       		refreshProgress();
        	           	startTicker();
        	           	// resolveState shows the cache's stored status for this URI, falling back
        	           	// to PLAYING only when the cache reports NONE or is unbound.
        	           	CacheStatus notSetState = resolveState(getCurrentUri(), CacheStatus.PLAYING);
        	      		updateStatus(notSetState);
        			} else if (state == PlayerState.Paused) {
        				stopTicker();
        				updateStatus(CacheStatus.PAUSED);
        			} else if (state == PlayerState.Stopped) {
        				resetSeekBar();
        				startTicker();
        				CacheStatus notSetState = resolveState(getCurrentUri(), CacheStatus.STOPPED);
        	      		updateStatus(notSetState);
        	       	} else if (state == PlayerState.Preparing) {
        				startTicker();
        				// Indicate if the file is not buffered in cache
        				if (playlist != null) {
        					AudioItem audioItem = playlist.getItem(trackIndex);
        		    		// Buffering is shown only for remote items that the cache does not
        		    		// hold, or whenever the cache is unbound.
        		    		if (audioItem != null && audioItem.isRemote() && (audioCache == null || !audioCache.isCached(audioItem.getUri())))
        		    			setStatusText(getString(R.string.buffering));
        		    	}
        			}
    			}
    			
    			String analyticsTitle = "Podcast" + " (" + UiHelper.getActivityTitle(this, themeId) + ")";
    		}
    	}
    }

    // Updates buttons, progress and status for a new player state
    void updatePlayerState(PlayerState state) {
    	// The play and pause buttons are set first; each state then sets the ticker and status
    	// text as loadTrack does for the same state.
    	updatePlayPauseButtons(state == PlayerState.Playing);
		if (state == PlayerState.Playing) {
       		refreshProgress();
           	startTicker();
           	// Example: if the cache reports DOWNLOADED for this URI, that label is shown rather
           	// than PLAYING.
           	CacheStatus notSetState = resolveState(getCurrentUri(), CacheStatus.PLAYING);
      		updateStatus(notSetState);
		} else if (state == PlayerState.Paused) {
			// stopTicker starts the time label blinking, marking the paused position.
			stopTicker();
			updateStatus(CacheStatus.PAUSED);
		} else if (state == PlayerState.Stopped) {
			// A stopped player sets progress and the time label to 0 and stops the blinking.
			resetSeekBar();
			startTicker();
			CacheStatus notSetState = resolveState(getCurrentUri(), CacheStatus.STOPPED);
      		updateStatus(notSetState);
       	} else if (state == PlayerState.Preparing) {
			startTicker();
			// Indicate if the file is not buffered in cache
			if (playlist != null) {
				AudioItem audioItem = playlist.getItem(trackIndex);
	    		if (audioItem != null && audioItem.isRemote() && (audioCache == null || !audioCache.isCached(audioItem.getUri())))
	    			setStatusText(getString(R.string.buffering));
	    	}
		}
    }
    
    final CacheStatus resolveState(String uri, CacheStatus notSetState) {
		// Returns the cache status for the URI unless the cache is unbound or reports NONE; then
		// it returns notSetState.
		CacheStatus state = CacheStatus.NONE;
		if (this.audioCache != null) {
			state = this.audioCache.getStatus(uri);
		}
		if (state == CacheStatus.NONE) state = notSetState;
		return state;
    }

    /**
     * Nothing happens unless the current time view is already found; the blinking stops and that
     * view is left visible.
     */
    final void startTicker() {
    	if (ticker != null) {
            if (ticker != null && this.currentTimeText != null) {
                ticker.stopBlinking();
       			this.currentTimeText.setVisibility(View.VISIBLE);
    		}
    	}
    }
    
    final void stopTicker() {
    	// Starts blinking the current-time label; it is used when playback pauses.
    	if (ticker != null) ticker.startBlinking();
    }

    final SeekBar getSeekBar() {
    	// The view is looked up once and kept until onStop clears the field.
    	if (this.seekBar == null)
    		seekBar = (SeekBar)findViewById(R.id.seekbar);
    	return seekBar;
    }
    
    final void refreshProgress() {
        // The seek bar is looked up fresh every time; nothing happens unless both the view and the
        // audio service exist.
        seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null && audioService != null) {
			
			boolean playingCurrentTrack = false;
	           // Live values are used only when the service holds the same playlist and the same
	           // track index as this screen.
	           if (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
	        	   playingCurrentTrack = audioService.getTrackIndex() == trackIndex;
	           }
	           
			if (audioService.isPrepared() == true && playingCurrentTrack == true) {
				// Set the duration of the audio
				int duration = audioService.getDuration();
				// Duration and position from the service are in milliseconds, the same unit as the
				// seek bar.
				seekBar.setMax(duration);
				
				// Set the current position of the audio
				int currentPosition = audioService.getPosition();
	           	if (currentPosition > 0) {
	           		seekBar.setProgress(currentPosition);
	           		setCurrentTime(TimeFormatter.formatMillis(currentPosition));
	           	} else {
	           		seekBar.setProgress(0);
	           		setCurrentTime("0:00");
	           	}
	           	
	    		// Despite the variable name this value is in milliseconds, so it goes through
	    		// formatMillis.
	    		int durationSeconds = audioService.getDuration();
	    		if (durationSeconds > 0) {
	    			setTotalTime(TimeFormatter.formatMillis(durationSeconds));
	    		} else {
	           		setTotalTime("0:00");
	    		}
	           	
	           	// The progress updater is scheduled one second ahead only while the service is
	           	// playing.
	           	if (audioService.isPlaying())
	           		seekBar.postDelayed(progressUpdater, 1000);
			} else {
		    	AudioItem item = null;
		    	if (this.playlist != null) {
		    		item = playlist.getItem(trackIndex);
		    	}
		    	
				if (audioCache != null && item != null) {

					// When the service is not on this track, the cache's saved position is shown
					// instead of live progress.
					int seekPosition = audioCache.getPosition(item.getUri());
		           	if (seekPosition > 0) {
		           		seekBar.setProgress(seekPosition);
		           		setCurrentTime(TimeFormatter.formatMillis(seekPosition));
		           	} else {
		           		seekBar.setProgress(0);
		           		setCurrentTime("0:00");
		           	}
		           	
				} else {
	            	seekBar.setProgress(0);
				}
			}
	           
			// A new listener replaces any earlier one on each refresh.
			seekBar.setOnSeekBarChangeListener(new SeekListener2(this));
	           
			// Set button state
			updatePlayPauseButtons(audioService.isPlaying() && playingCurrentTrack == true);
		}
    }

    final void updateStatusFor(String uri) {
		// Without a bound cache the status text is left unchanged.
		if (audioCache != null) {
			updateStatus(audioCache.getStatus(uri));
		}
    }

    final void updateProgressFor(String uri) {
		// Positions of 0 or less leave the seek bar and time label as they are.
		if (audioCache != null) {
			int seekPosition = audioCache.getPosition(uri);
           	if (seekPosition > 0 && getSeekBar() != null) {
           		seekBar.setProgress(seekPosition);
           		setCurrentTime(TimeFormatter.formatMillis(seekPosition));
           	}
		}
    }
    
    final void updateMenuVisibility() {
    	// Hide "Go to Current Track" item if it's not appropriate
       	if (gotoCurrentItem != null) {
       		boolean visible = gotoCurrentItem.isVisible();
       		boolean setVisible = false;
       		if (audioService != null && trackIndex != -1 && isCurrentTrackPlaying()) {
	    		if (playlist == null || playlist.getCurrentIndex() != trackIndex)
	    			setVisible = true;
       		}
       		if (visible != setVisible) {
       			gotoCurrentItem.setVisible(setVisible);
       			// The menu is invalidated only when visibility actually changed;
       			// onPrepareOptionsMenu then recomputes every item.
       			invalidateOptionsMenu();
       		}
       	}
    }
    
    final void setStatusText(String statusText) {
    	// The view is looked up lazily because onStop clears the field.
    	if (this.statusText == null) {
    		this.statusText = (TextView)findViewById(R.id.status_text);
    	}
    	if (this.statusText != null) {
    		this.statusText.setText(statusText);
    	}
    }
    
    
    // Updates download status text
    void updateStatus(CacheStatus status) {
    	if (this.statusText == null)
    		this.statusText = (TextView)findViewById(R.id.status_text);
    		
		if (this.statusText != null) {
	    	// STOPPED and READY clear the text, so an idle track shows no status; every other
	    	// status shows its label.
	    	if (status == CacheStatus.STOPPED || status == CacheStatus.READY) {
	    		this.statusText.setText("");
	    	} else {
				this.statusText.setText(status.getLabel(this));
	    	}
		}
    }
    
    private boolean isQueuedOrDownloading(String uri) {
    	// True only for QUEUED or DOWNLOADING; false when the cache is unbound.
    	boolean value = false;
    	if (audioCache != null) {
    		// Get download status
    		CacheStatus status = audioCache.getStatus(uri);
    		value = (status == CacheStatus.QUEUED ||
    			status == CacheStatus.DOWNLOADING);
    	}
    	return value;
    }

    
    // Shows the download menu items that apply to the current track
    void updateDownloadMenu() {
    	// Download is shown for a remote, uncached track whose status is not queued, downloading,
    	// downloaded or playing; Cancel for a remote, uncached track that is queued or
    	// downloading; Delete for a remote, cached track.
    	boolean menuChanged = false;
        if (audioCache != null && this.playlist != null) {
        	String uri = getCurrentUri();
        	
        	// Determine if it's permissible to download this item
        	boolean downloadable = false;
        	AudioItem audioItem = playlist.getItem(trackIndex);
        	// Local files and other non-remote items are never downloadable, and cached remote
        	// items are not either.
        	if (audioItem != null && audioItem.isRemote())
        		downloadable = !audioCache.isCached(uri);

        	// Download track
        	boolean visible = false;
        	if (downloadItem != null) {
        		visible = downloadItem.isVisible();
        		boolean setVisible = false;
        		if (downloadable && isDownloadable(uri)) {
                	setVisible = true;
        		}
            	if (visible != setVisible) {
            		downloadItem.setVisible(setVisible);
            		menuChanged = true;
            	}
        	}
        	if (cancelDownloadItem != null) {
        		visible = cancelDownloadItem.isVisible();
        		boolean setVisible = false;
        		if (downloadable && isQueuedOrDownloading(uri))
        			setVisible = true;
            	if (visible != setVisible) {
            		cancelDownloadItem.setVisible(setVisible);
            		menuChanged = true;
            	}
        	}
        	if (deleteItem != null) {
        		visible = deleteItem.isVisible();
        		boolean setVisible = false;
        		if (audioItem != null && audioItem.isRemote()) {
        			if (audioCache.isCached(getCurrentUri())) setVisible = true;
        		}
            	if (visible != setVisible) {
            		deleteItem.setVisible(setVisible);
            		menuChanged = true;
            	}
        	}
        } else {
       		// Without the cache service or a playlist, all three download items are hidden.
       		if (downloadItem != null && downloadItem.isVisible()) {
           		downloadItem.setVisible(false);
           		menuChanged = true;
       		}
       		if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
           		cancelDownloadItem.setVisible(false);
           		menuChanged = true;
       		}
       		if (deleteItem != null && deleteItem.isVisible()) {
           		deleteItem.setVisible(false);
           		menuChanged = true;
       		}
        }
        // The menu is redrawn only when at least one item changed visibility.
        if (menuChanged) {
        	this.invalidateOptionsMenu();
        }
    }
    
    final void setCurrentTime(String currentTime) {
    	if (this.currentTimeText == null) {
    		this.currentTimeText = (TextView)findViewById(R.id.time_current);
    	}
		if (this.currentTimeText != null) {
			this.currentTimeText.setText(currentTime);
		}
    }

    private void setTotalTime(String totalTime) {
    	if (this.totalTimeText == null) {
    		this.totalTimeText = (TextView)findViewById(R.id.time_total);
    	}
		if (this.totalTimeText != null) {
			this.totalTimeText.setText(totalTime);
		}
    }
    
    final void resetSeekBar() {
    	// Sets progress and the time label to 0; the time label is still updated when there is no
    	// seek bar.
    	if (getSeekBar() != null) {
    		seekBar.setProgress(0);
    	}
    	setCurrentTime("0:00");
    }

    final void pausePlayback() {
		// A pause is sent only when the service holds this playlist at the shown index. PAUSED is
		// stored in the cache before the PAUSE intent goes out, so a later status lookup already
		// sees it.
		if (audioService != null && this.playlist != null) {
			boolean playingCurrentTrack = false;
	       	if (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
	       		playingCurrentTrack = audioService.getTrackIndex() == trackIndex;
	       	}
	       	if (playingCurrentTrack) {
	       		if (audioCache != null)
	       			audioCache.setStatus(getCurrentUri(), CacheStatus.PAUSED);
	    		Intent intent = new Intent("com.mivorio.dev232445.app387456.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
	    		startService(intent);
			}
		}
    }
    
    private boolean isCurrentTrackPlaying() {
    	// True whenever the service holds the same playlist, whatever its track index or play
    	// state.
    	boolean playingTrack = false;
    	if (audioService != null && this.playlist != null) {
    		if (playlist.isSamePlaylist(audioService.getPlaylist())) {
    			playingTrack = true;
    		}
    	}
    	return playingTrack;
    }

    private boolean isCurrentServiceTrack() {
    	// Like isCurrentTrackPlaying, but also requires the service's track index to equal the
    	// shown one.
    	boolean playingCurrentTrack = false;
    	if (audioService != null && this.playlist != null) {
    		if (playlist.isSamePlaylist(audioService.getPlaylist())) {
	    		playingCurrentTrack = audioService.getTrackIndex() == trackIndex;
    		}
    	}
    	return playingCurrentTrack;
    }

    private boolean isDownloadable(String uri) {
    	// True unless the status is QUEUED, DOWNLOADING, DOWNLOADED or PLAYING; false when the
    	// cache is unbound.
    	boolean value = false;
    	if (audioCache != null) {
    		// Get download status
    		CacheStatus status = audioCache.getStatus(uri);
    		value = (status != CacheStatus.QUEUED &&
    			status != CacheStatus.DOWNLOADING &&
    			status != CacheStatus.DOWNLOADED &&
    			status != CacheStatus.PLAYING);
    	}
    	return value;
    }

    
    void updatePlayPauseButtons(boolean isPlaying) {
    	// Exactly one of play and pause is visible. A click on the whole buttons area runs the
    	// action of the visible button: pause while playing, play otherwise.
    	if (playButton == null)
    		playButton = (ImageButton)findViewById(R.id.play);
    	if (pauseButton == null)
    		pauseButton = (ImageButton)findViewById(R.id.pause);
		if (buttonsView == null) {
			buttonsView = (View)findViewById(R.id.buttons);
		}
   		if (buttonsView != null) {
			buttonsView.setOnClickListener((isPlaying) ? pauseClickListener : playClickListener);
    	}
		if (playButton != null) playButton.setVisibility((isPlaying) ? View.GONE : View.VISIBLE);
		if (pauseButton != null) pauseButton.setVisibility((isPlaying) ? View.VISIBLE : View.GONE);
    }
    
    // Start playing
    void startPlayback(PlayMode playMode) {
        // Requires a valid track index. The bound service first receives this screen's playlist,
        // then local, live, cached or streamable tracks are played from the seek bar position. A
        // remote track that is neither cached nor streamed is downloaded with autoplay.
        if (this.playlist != null && this.playlist.isValidIndex(this.trackIndex)) {
        	if (audioService != null) {
    			// Pass latest state to service
    			audioService.setPlaylist(this.playlist);
    			audioService.syncPlaylist();
    			audioService.setUserInitiated(true);
    		}
    		    		
    		AudioItem audioItem = this.playlist.getItem(this.trackIndex);
    		if (audioItem != null) {
    	       	if (audioItem.isLocalFile() || audioItem.isLiveStream()) {
    				Intent intent = new Intent("com.mivorio.dev232445.app387456.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
	       			intent.putExtra("com.mivorio.dev232445.app387456.extra.TRACK_INDEX", this.trackIndex);
	       			intent.putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 2);
					// The seek bar position is sent and also saved in the cache, so a progress of
					// 42000 sends SEEK_TO 42000.
					int seekPosition = getSeekPosition();
					intent.putExtra("com.mivorio.dev232445.app387456.extra.SEEK_TO", seekPosition);
					if (audioCache != null)
						audioCache.setPosition(audioItem.getUri(), seekPosition);
		    		updateStatus(CacheStatus.PLAYING);
    				this.startAudioService(intent);
	    	       	return;
	    	    } else {
	    	       	if (!audioItem.isUnsupported() && audioItem.isRemote()) {
	    	    		// Is the track in cache?
	    	    		if (audioCache != null) {
		    	           	if (audioCache.isCached(audioItem.getUri())) {
		    	       			Intent intent = new Intent("com.mivorio.dev232445.app387456.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
		    	       			intent.putExtra("com.mivorio.dev232445.app387456.extra.TRACK_INDEX", this.trackIndex);
		    	       			intent.putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 2);
		    					int seekPosition = getSeekPosition();
		    					intent.putExtra("com.mivorio.dev232445.app387456.extra.SEEK_TO", seekPosition);
		    					audioCache.setPosition(audioItem.getUri(), seekPosition);
		    		    		boolean isStreaming = false;
		    		    		// The status reads STREAMING when the service is already streaming
		    		    		// this same track, PLAYING otherwise.
		    		    		if (audioService != null && isCurrentTrack(audioService.getCurrentItem().getUri()) && audioService.isStreaming()) {
		    		    			isStreaming = true;
		    		    		}
		    		    		if (isStreaming)
		    		    			updateStatus(CacheStatus.STREAMING);
		    		    		else
		    		    			updateStatus(CacheStatus.PLAYING);
		    					this.startAudioService(intent);
		    	       			return;
		    	           	} else if (playMode == PlayMode.STREAM) {
				    	    	// If not in cache:
		    	    			Intent intent = new Intent("com.mivorio.dev232445.app387456.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
		    	       			intent.putExtra("com.mivorio.dev232445.app387456.extra.TRACK_INDEX", this.trackIndex);
		    	       			intent.putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 2);
		    					int seekPosition = getSeekPosition();
		    					intent.putExtra("com.mivorio.dev232445.app387456.extra.SEEK_TO", seekPosition);
		    					audioCache.setPosition(audioItem.getUri(), seekPosition);
		    					boolean isPlaying = false;
		    		    		// For a stream request the status reads PLAYING only when the
		    		    		// service is already playing this track from a local file.
		    		    		if (audioService != null && isCurrentTrack(audioService.getCurrentItem().getUri()) && audioService.isPlayingLocalFile()) {
		    		    			isPlaying = true;
		    		    		}
		    		    		if (isPlaying)
			    		    		updateStatus(CacheStatus.PLAYING);
		    		    		else
			    		    		updateStatus(CacheStatus.STREAMING);
				    			this.startAudioService(intent);
		       		    		return;
		    	    		} else {
		    	    			// Non-stream modes download the uncached track. The true third
		    	    			// argument matches the download-and-play menu path, so the cache
		    	    			// receiver starts playback once the download arrives.
		    	    			if (isDownloadable(audioItem.getUri())) { 
			    	    			// Download the track and play it when done
	        						String uri = audioItem.getUri();
	        						if (uri != null && uri.length() > 0) {
										// Ensure storage is available
										if (StorageChecker.isExternalStorageAvailable()) {
											audioCache.setPosition(audioItem.getUri(), getSeekPosition());
											// A false return from download means the cache could
											// not start it, and the user is told.
											if (!audioCache.download(uri, false, true))
												Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
										} else {
											Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
										}
	        						}
		    						return;
			    	    		}
		    	    		}
	    	    		} else {
	    	    			// Remote tracks need the cache service for every route above; without
	    	    			// it only a toast appears.
	    	    			Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
	    	    		}
	    	       	}
	    	    }
    		}
        }

    }
    
    private int getSeekPosition() {
		// Seek bar progress in milliseconds, or 0 when the view is absent.
		return (getSeekBar() != null) ? seekBar.getProgress() : 0;
    }
        
    private static void addMenuItem(ContextMenu menu, int id, int stringResource) {
      	// Ids already in the menu are skipped, so building the menu again never duplicates
      	// entries.
      	if (menu.findItem(id) == null)
       		menu.add(Menu.NONE, id, Menu.NONE, stringResource);
    }
    
	void startAudioService(Intent intent) {
		// The service is started before binding so it keeps running after onStop unbinds; when
		// already bound, only the progress is refreshed.
		startService(intent);
		if (!audioServiceBound) {
			audioServiceBinding = true;
			bindService(intent, audioConnection, BIND_AUTO_CREATE);
		} else {
			refreshProgress();
		}
	}
    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
    	super.onPrepareDialog(id, dialog);
    }

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
       	// Go-to-current is recomputed here: it is visible when the service holds this playlist,
       	// the playlist has a current index (not -1), and that index is not the shown track.
       	if (gotoCurrentItem != null) {
       		boolean visible = false;
       		if (playlist != null && audioService != null) {
       	       	boolean playingCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist());
    			int currentTrack = this.playlist.getCurrentIndex();
	    		visible = playingCurrentTrack && currentTrack != -1 && currentTrack != trackIndex;
       		}
       		gotoCurrentItem.setVisible(visible);
		}
		// These are the same visibility rules as updateDownloadMenu, plus the cacheEnabled switch.
		if (cacheEnabled && audioCache != null && this.playlist != null) {
        	String uri = getCurrentUri();

        	// Determine if it's permissible to download this item
        	boolean downloadable = false;
        	AudioItem audioItem = playlist.getItem(trackIndex);
        	if (audioItem != null && audioItem.isRemote())
        		downloadable = !audioCache.isCached(uri);
        	
        	if (downloadItem != null)
        		downloadItem.setVisible(downloadable && isDownloadable(uri));
        	if (cancelDownloadItem != null)
        		cancelDownloadItem.setVisible(downloadable && isQueuedOrDownloading(uri));
        	if (deleteItem != null) {
           		deleteItem.setVisible(audioItem != null && audioItem.isRemote() && audioCache.isCached(getCurrentUri()));
        	}
		} else {
        	if (downloadItem != null)
        		downloadItem.setVisible(false);
        	if (cancelDownloadItem != null)
        		cancelDownloadItem.setVisible(false);
        	if (deleteItem != null)
        		deleteItem.setVisible(false);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean handled = false;
    	switch (item.getItemId()) {
		case R.id.preferences:
	        handled = true;
			Intent intent = new Intent(this, PodcastPreferences.class);
            startActivity(intent);
			break;
		case R.id.download:
			// With the cache bound the download starts directly; otherwise a DOWNLOAD intent with
			// AUTOPLAY false goes to the cache service.
			if (this.audioCache != null) {
				this.audioCache.download(getCurrentUri(), false, false);
			} else {
				intent = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", getCurrentUri());
				intent.putExtra("com.mivorio.dev232445.app387456.extra.AUTOPLAY", false);
				startService(intent);
			}
			handled = true;
			break;
		case R.id.stop:
			if (this.isCurrentTrackPlaying()) {
			    intent = new Intent("com.mivorio.dev232445.app387456.audio.action.STOP", null, getApplicationContext(), AudioService.class);
			    startService(intent);
			}
			handled = true;
			break;
		case R.id.cancel_download:
			if (this.audioCache != null) {
				this.audioCache.cancelDownload(getCurrentUri());
			}
			handled = true;
			break;			
		case R.id.rewind:
	   		// Rewind seeks the service to 0 and clears the saved position of the playlist's
	   		// current item. The seek bar changes only if that item is the shown track.
	   		if (isCurrentTrackPlaying()) {
	   			audioService.seekTo(0);
	   			if (this.audioCache != null && playlist != null) {
	   				AudioItem audioItem = playlist.getCurrentItem();
	   				if (audioItem != null) {
	   					this.audioCache.setPosition(audioItem.getUri(), 0);
	   				}
	   			}
	   			if (getSeekBar() != null && isCurrentServiceTrack()) {
		   			seekBar.setProgress(0);
		   			setCurrentTime("0:00");
				}
			}
			handled = true;
			break;
		case R.id.delete:
			if (audioCache != null) {
				// Delete goes through the bound cache or, when it is unbound, a DELETE intent to
				// the cache service.
				audioCache.delete(getCurrentUri());
			} else {
				intent = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", getCurrentUri());
				startService(intent);
			}
			handled = true;
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				// Jumps the screen to the playlist's current track; -1 means there is none.
				int id = this.playlist.getCurrentIndex();
	    		if (id != -1) {
					loadTrack(id);
	    		} else {
	    			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
	    		}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			handled = true;
			break;
    	default:
    		// Unknown items go to UiHelper first and then to the framework.
    		handled = UiHelper.handleMenuItem(this, item);
    		if (!handled)
    			handled = super.onOptionsItemSelected(item);
    		break;
    	}
    	return handled;
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);
		// Item references are kept for later visibility updates; each is null if the menu resource
		// lacks it.
		gotoCurrentItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);
		// When sharing is off the share item is removed from the menu.
		if (shareEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider actionProvider = (ShareActionProvider)shareItem.getActionProvider();
				actionProvider.setShareHistoryFileName("share_history.xml");
				String supportName = "";
				String title = getTitle().toString();
				if (playlist != null) {
					AudioItem item = playlist.getItem(trackIndex);
					if (item != null) {
						String mediaName = item.getTitle();
						String artistName = item.getArtist();
						String albumName = item.getAlbum();
						String dateText = item.getDate();
						boolean hasArtistName = artistName != null && artistName.length() > 0;
						boolean hasAlbumName = albumName != null && albumName.length() > 0;
						boolean hasDate = dateText != null && dateText.length() > 0;
						// Example: title T with artist A, album B and a date gives "T (A, B, date)
						// uri"; with only a date it gives "T (date) uri"; without artist, album
						// and date it gives "T uri".
						if (hasArtistName || hasAlbumName || hasDate) {
							mediaName += " (";
							if (hasArtistName) {
								mediaName += artistName;
								if (hasAlbumName) {
									mediaName += ", " + albumName;
								}
								if (hasDate) {
									Date date = DateParser.parse(dateText);
									if (date != null)
										mediaName += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
								}
							} else if (hasAlbumName) {
								mediaName += albumName;
								if (hasDate) {
									Date date = DateParser.parse(dateText);
									if (date != null)
										mediaName += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
								}
							}
							// Runs only when there is no artist or album, so the date appears once.
							if (!hasArtistName && !hasAlbumName && hasDate) {
								Date date = DateParser.parse(dateText);
								if (date != null)
									mediaName += DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
							}
							mediaName += ")";
						}

						mediaName += " ";
						mediaName += item.getUri();
						supportName = mediaName;
					}
				} else {
					// Without a playlist the activity title is shared instead of track details.
					supportName = title;
				}
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				// The share text comes from the listening_to string with the composed name.
				shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, supportName));
				actionProvider.setShareIntent(shareIntent);
			}
		} else {
			menu.removeItem(R.id.share);
		}
		UiHelper.addCommonMenuItems(inflater, menu, true);
		return super.onCreateOptionsMenu(menu);
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	   // The views looked up everywhere else come from this layout.
	   setContentView(R.layout.podcast_episode_podcast9273);
	   
		TextView statusText = (TextView)findViewById(R.id.status_text);
		if (statusText != null) {
			try {
				// An unparseable color would leave the default color, since the exception is
				// ignored.
				statusText.setTextColor(ColorParser.parseColor("#bebebe"));
			} catch (IllegalArgumentException e) {}
		}
	    
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
    	if (playButton != null) {
    		playButton.setOnClickListener(playClickListener);
    		// Long-pressing play, pause or the buttons area opens the playback context menu built
    		// in onCreateContextMenu.
    		registerForContextMenu(playButton);
    	}
    	
    	if (pauseButton == null)
    		pauseButton = (ImageButton)findViewById(R.id.pause);
    	if (pauseButton != null) {
    		pauseButton.setOnClickListener(pauseClickListener);
    		registerForContextMenu(pauseButton);
    	}
    	
    	if (buttonsView == null)
    		buttonsView = (View)findViewById(R.id.buttons);
   		if (buttonsView != null) {
    		registerForContextMenu(buttonsView);
    	}
    	
   		if (themeId == -1) {
      		// The theme index is looked up only once; -1 means not yet looked up.
      		themeId = UiHelper.getActivityIndex(this, "com.mivorio.dev232445.app387456.Podcast9273");
   		}
    	
   		ActionBar actionBar = getSupportActionBar();
   		if (actionBar != null) {
   			UiHelper.setupActionBar(actionBar, true, themer.getResourceId(this, "button_grid"));
   			if (themeId >= 0)
   				UiHelper.setTitle(actionBar, UiHelper.getActivityTitle(this, themeId));
   			else
   				UiHelper.setTitle(actionBar, getString(R.string.app_name));
   		}

		View frosting = (View)findViewById(R.id.background_frosting);
		if (frosting != null) {
			// ARGB value: alpha 0x7f, about half opacity, over gray 0x333333.
			frosting.setBackgroundColor(0x7f333333);
		}
		
		if (savedInstanceState != null) {
			// The restored index is kept so onStart can load that track once the playlist is
			// taken.
			this.trackIndex = savedInstanceState.getInt("Track");
			// Need to reinitialize controls from playlist
			if (playlist != null && this.trackIndex != -1) loadTrack(this.trackIndex);
		}

        if (this.playlist != null && this.trackIndex == -1) {
	    	Intent intent = getIntent();
	    	if (intent != null) {
		    	int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
	          	playlist = Podcast9273_PlaylistManager.getCurrentPlaylist();    	
	       	  	loadTrack(trackIndex);
	       	}
       	}
       	ActivityHooks.onCreate(this);
       	
       	// Hardware volume keys control the music stream while this screen is shown.
       	this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) { 
	   super.onCreateContextMenu(menu, view, menuInfo);
	   if (menu != null) {
	      menu.setHeaderTitle(R.string.audio_context_menu_title);
	      
	      // Entries are offered only with the cache bound and a playlist present. Remote uncached
	      // tracks get download, cancel, stream, pause and stop entries, other tracks play, pause
	      // and stop; rewind and delete are added in both cases.
	      if (audioCache != null && this.playlist != null) {
	       	AudioItem audioItem = playlist.getItem(trackIndex);
	       	if (audioItem != null && audioItem.isRemote() && !audioCache.isCached(getCurrentUri())) {
			       if (cacheEnabled && isDownloadable(getCurrentUri())) {
			      	addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
			      	addMenuItem(menu, 12, R.string.audio_context_menu_download);
			       }

			       if (isQueuedOrDownloading(getCurrentUri())) {
			      	addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
	       	    }
			    
					boolean notPlaying = false;

			        	String uri = getCurrentUri();
			      		if (audioCache != null) {
			      			// Get download status
			      			CacheStatus status = audioCache.getStatus(uri);
			          		// Stream is offered only when the status is none of STREAMING,
			          		// DOWNLOADING, DOWNLOADED, PLAYING or PAUSED.
			          		notPlaying = (status != CacheStatus.STREAMING &&
			        			status != CacheStatus.DOWNLOADING &&
			        			status != CacheStatus.DOWNLOADED &&
			        			status != CacheStatus.PLAYING &&
			        			status != CacheStatus.PAUSED);
			          	}
			        	if (notPlaying)
			       		addMenuItem(menu, 14, R.string.audio_context_menu_stream);

						
		          		// isCurrentServiceTrack is false without a bound service, so audioService
		          		// is non-null whenever these calls run.
		          		if (isCurrentServiceTrack() && audioService.isPlaying())
							addMenuItem(menu, 16, R.string.audio_context_menu_pause);

						
						if (isCurrentServiceTrack() && (audioService.isPlaying() || audioService.isPaused()))
							addMenuItem(menu, 17, R.string.audio_context_menu_stop);
	       		} else {
	       		   	if (audioService != null) {
				      	if (!isCurrentServiceTrack() || !audioService.isPlaying())
				      		addMenuItem(menu, 15, R.string.audio_context_menu_play);
	
				      	if (isCurrentServiceTrack() && audioService.isPlaying())
				      		addMenuItem(menu, 16, R.string.audio_context_menu_pause);
				
					    if (isCurrentServiceTrack() && (audioService.isPlaying() || audioService.isPaused()))
				      		addMenuItem(menu, 17, R.string.audio_context_menu_stop);
	       		   	} else {
				      	// In this branch audioService is null, so isCurrentServiceTrack is false
				      	// and Play is always added.
				      	if (!isCurrentServiceTrack() || !audioService.isPlaying())
				      		addMenuItem(menu, 15, R.string.audio_context_menu_play);
	       		   	}
	       		}
	
				// Rewind is offered only when the seek bar has moved past 0.
				if (seekBar != null && seekBar.getProgress() > 0) {
			      	addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
			    }			
			       
			    // Delete is offered only when the cache holds the current track.
			    if (audioCache.isCached(getCurrentUri())) {
			      	addMenuItem(menu, 19, R.string.audio_context_menu_delete);
			    }
		   }
	   }
	}


	@Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
    	// Ids 11 to 19 are always reported as handled, even when their action does nothing.
    	boolean consumed = true;
        switch (item.getItemId()) {

    	// Download
    	case 11:
    		// Download and play
            if (audioCache != null) {
                // The true third argument requests playback after download; the intent fallback
                // carries AUTOPLAY true for the same purpose.
                audioCache.download(getCurrentUri(), false, true);
            } else {
	            Intent intent = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
		        intent.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", getCurrentUri());
		        intent.putExtra("com.mivorio.dev232445.app387456.extra.AUTOPLAY", true);
	            startService(intent);
            }
    		break;
    	case 12:
    		// Download only
            if (audioCache != null) {
                audioCache.download(getCurrentUri(), false, false);
            } else {
	            Intent intent = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
		        intent.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", getCurrentUri());
		        intent.putExtra("com.mivorio.dev232445.app387456.extra.AUTOPLAY", false);
	            startService(intent);
            }
    		break;
    	case 13:
    		// Cancel download
            if (audioCache != null) {
                audioCache.cancelDownload(getCurrentUri());
            }
    		break;
        
    	// Play/Pause/Stop
    	case 14:
    		// Stream
    		startPlayback(PlayMode.STREAM);
    		break;
    	case 15:
    		// Play
    		startPlayback(this.playerMode);
    		// Plain Play uses the preference mode set in onStart, while Stream forces STREAM.
    		break;
    	case 16:
    		// Pause
    		if (isCurrentServiceTrack()) {
               	pausePlayback();
    		}
    		break;
    	case 17:
    		// Stop
            if (isCurrentTrackPlaying()) {
               	Intent intent = new Intent("com.mivorio.dev232445.app387456.audio.action.STOP", null, getApplicationContext(), AudioService.class);
               	startService(intent);
            }
    		break;
    	case 18:
    		// Rewind
    		if (isCurrentTrackPlaying()) {
	    		// As in the options menu, the saved position reset targets the playlist's current
	    		// item, and the seek bar changes only if it is the shown track.
	    		audioService.seekTo(0);
	    		if (audioCache != null && playlist != null) {
	    			AudioItem audioItem = playlist.getCurrentItem();
	    			if (audioItem != null)
	    				audioCache.setPosition(audioItem.getUri(), 0);
	    		}
	    		if (getSeekBar() != null && isCurrentServiceTrack()) {
	    			seekBar.setProgress(0);
	    			setCurrentTime("0:00");
	    		}
            }
    		break;
    	case 19:
    		// Remove Download
            if (audioCache != null) {
                audioCache.delete(getCurrentUri());
            } else {
	            Intent intent = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
		        intent.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", getCurrentUri());
	            startService(intent);
            }
    		break;

    	default:
    		consumed = super.onContextItemSelected(item);
    		break;
    	}
    	return consumed;
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	// The index saved here is read back in onCreate.
    	outState.putInt("Track", this.trackIndex);
    }
	
    @Override
    public void onBackPressed() {
   		ActivityHooks.onBackPressed(this);
    	// Hooks run before the activity finishes.
    	finish();
    }

    @Override
    protected void onResume() {
    	super.onResume();
		ActivityHooks.onResume(this);
    }

    @Override
    protected void onPause() {
    	// The session hooks run before the framework's onPause.
    	ActivityHooks.pauseSession();
		ActivityHooks.onPause(this);

    	super.onPause();
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
   		ActivityHooks.onStart(this);
    	
    	if (this.playlist == null) {
    		// The shared playlist is taken only when this screen has none.
    		this.playlist = Podcast9273_PlaylistManager.getCurrentPlaylist();
    		this.playlist = Podcast9273_PlaylistManager.getCurrentPlaylist();
    	}
    	if (this.playlist != null) {
    		// A known index is reloaded; otherwise the launch intent's TRACK_INDEX is used, and -1
    		// loads nothing.
    		if (this.trackIndex != -1) {
    			loadTrack(this.trackIndex);
    		} else {
    	    	Intent intent = getIntent();
    	    	if (intent != null) {
    		    	int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
    	       	  	if (trackIndex != -1) loadTrack(trackIndex);
    	       	}
    		}
    	}
    	
    	this.playerMode = PodcastPreferences.getDefaultPlayMode(this);

    	// The Binding flag prevents a second bind if onStart runs again before the connection
    	// completes.
    	if (!audioServiceBound && !audioServiceBinding) {
    		audioServiceBinding = true;
   			// This intent is only used to bind; player type 2 is the value the receivers check
   			// for.
   			Intent intent = new Intent("com.mivorio.dev232445.app387456.audio.action.START", null, getApplicationContext(), AudioService.class);
   			intent.putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 2);
   			bindService(intent, audioConnection, BIND_AUTO_CREATE);
    	}
    	
    	if (!cacheServiceBound && !cacheServiceBinding) {
    		cacheServiceBinding = true;
   			Intent intent = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
   			bindService(intent, cacheConnection, BIND_AUTO_CREATE);
    	}	
   	
       // Each receiver is created and registered once per start; onStop unregisters it and nulls
       // the field so the next onStart registers it again.
       if (audioServiceReceiver == null) {
           IntentFilter filter = new IntentFilter("com.mivorio.dev232445.app387456.broadcast.STATE_CHANGED");
           filter.addAction("com.mivorio.dev232445.app387456.broadcast.NOW_PLAYING_TEXT_CHANGED");
           filter.addAction("com.mivorio.dev232445.app387456.broadcast.POSITION_CHANGED");
           filter.addAction("com.mivorio.dev232445.app387456.broadcast.TRACK_CHANGED");
           filter.addAction("com.mivorio.dev232445.app387456.broadcast.ERROR");
           filter.addCategory(Intent.CATEGORY_DEFAULT);
           this.audioServiceReceiver = new Podcast9273_Episode$AudioServiceReceiver(this);
           if (this.audioServiceReceiver != null)
               registerReceiver(this.audioServiceReceiver, filter);
       }
       
    	if (fileDownloaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev232445.app387456.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev232445.app387456.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.mivorio.dev232445.app387456.FileDownloader.broadcast.CANCELLED");            
            filter.addAction("com.mivorio.dev232445.app387456.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.fileDownloaderReceiver = new Podcast9273_Episode$FileDownloaderReceiver(this);
            if (this.fileDownloaderReceiver != null)
                registerReceiver(this.fileDownloaderReceiver, filter);
         }
    	
    	if (cacheReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev232445.app387456.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.CANCELLED");            
            filter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.cacheReceiver = new Podcast9273_Episode$AudioCacheServiceReceiver(this);
            if (this.cacheReceiver != null)
                registerReceiver(this.cacheReceiver, filter);
       }

    	// This acts only when the audio service is already connected, because refreshProgress
    	// needs audioService.
    	refreshProgress();
    }

    @Override
    protected void onStop() {
    	super.onStop();

    	if (audioCache != null) {
    		// The cache is saved under the file name that the cache receiver's LOADED branch
    		// checks for.
    		audioCache.saveCache("Podcast9273_cache.dat");
    	} else {
	    	Intent intent = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
	    	intent.putExtra("com.mivorio.dev232445.app387456.extra.FILENAME", "Podcast9273_cache.dat");
	    	startService(intent);
    	}

      	// Unbinding also runs while a bind is pending. The references are nulled so later code
      	// falls back to intents.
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
    		audioCache = null;
    	}
    	
    	if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            this.audioServiceReceiver = null;
    	}
    	if (fileDownloaderReceiver != null) {
            unregisterReceiver(fileDownloaderReceiver);
            this.fileDownloaderReceiver = null;
    	}
    	if (cacheReceiver != null) {
            unregisterReceiver(cacheReceiver);
            this.cacheReceiver = null;
    	}
    	
    	// View references are dropped so they are looked up again after a restart.
    	statusText = null;
    	seekBar = null;
    	
    	// Session tracking stops after services and receivers are released.
    	ActivityHooks.stopSession();
    }
    
    @Override
    public Object onRetainNonConfigurationInstance() {
        return super.onRetainNonConfigurationInstance();
    }
    
	@Override
    protected void onNewIntent(Intent intent) {
    	if (intent != null) {
    		// The new intent replaces the old one, so onStart later reads its TRACK_INDEX. The
    		// playlist is swapped only if the manager has one.
    		setIntent(intent);
    		Playlist newPlaylist = Podcast9273_PlaylistManager.getCurrentPlaylist();
    		if (newPlaylist != null) {
    			this.playlist = newPlaylist;
    		}
   	     	int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
 	       	if (trackIndex != -1) loadTrack(trackIndex);
    	}
    }

    @Override
    protected void onDestroy() {
    	// Hooks run before the framework's onDestroy.
    	ActivityHooks.onDestroy(this);
    	
    	super.onDestroy();
    	
    	// Drawables on the background view are released before the reference is dropped.
    	if (backgroundView != null) {
    		backgroundView.setImageDrawable(null);
    		backgroundView.setBackgroundDrawable(null);
    		backgroundView = null;
    	}
    }
}
