/*
 * Shows one episode from the current playlist (title, date, description, artist, time and cache
 * status) and lets the user play, pause, stop, rewind, download, cancel or delete it through
 * buttons, options and a context menu. It works against two bound services: AudioService plays
 * tracks, and AudioCacheService downloads files and keeps a status and position per URL. onStart
 * binds both services and registers three broadcast receivers that call back into the
 * package-level helpers here; onStop saves the cache and undoes all of it. trackIndex picks the
 * shown item, and getCurrentFileUrl turns it into the URL that cache lookups and receiver filters
 * compare against.
 */
package com.mivorio.dev232445.app387456;

import android.app.Dialog;
import android.content.Context;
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

public class Podcast9261_Episode extends SherlockActivity {

	/**
	 * Created with the activity; the cache receiver posts its delayed post-delete work on it.
	 */
	final Handler handler = new Handler();
	
	/**
	 * Mode used by the plain Play context item. It starts as STREAM and is replaced on every
	 * onStart by the default from PodcastPreferences.
	 */
	PlayMode playMode = PlayMode.STREAM;

	private static ResourceLookup styleHelper = new ResourceLookup();
	/**
	 * -1 until onCreate looks up this activity's index. A negative index makes the action bar
	 * title fall back to app_name.
	 */
	int titleResId = -1;
	/**
	 * -1 means no track is shown yet. The value is saved under "Track" across recreation, and the
	 * receivers compare it against the track indexes in broadcasts.
	 */
	int trackIndex = -1;
	/**
	 * While false, onCreateOptionsMenu removes the share item instead of building a share intent.
	 */
	private boolean shareEnabled = false;

	/**
	 * The view fields are filled lazily by findViewById on first use. onStop clears statusText and
	 * seekBar, so they are looked up again after a restart.
	 */
	private TextView totalTimeText;
	private TextView statusText;
	TextView currentTimeText;
	private ImageView artworkImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;
	ProgressBar downloadProgress;
	SeekBar seekBar;
	
	
	/**
	 * Filled from Podcast9261_PlaylistManager in onStart or onNewIntent. Most methods treat null
	 * as nothing to show or do.
	 */
	Playlist playlist;
	boolean fromSavedState;
	/**
	 * Static switch that gates the download-related options and context menu items.
	 */
	private static boolean downloadsEnabled = true;	
	
	// define menu item constants
	private static final int MENU_ONLINE_PLAY = 14;
	private static final int MENU_PAUSE = 16;
	private static final int MENU_STOP = 17;
	private static final int MENU_SEEK_START = 18;
	/**
	 * These ids only need to differ from one another within the context menu;
	 * onContextItemSelected dispatches on them.
	 */
	private static final int MENU_DOWNLOAD_AND_PLAY = 11;
	private static final int MENU_DOWNLOAD = 12;
	private static final int MENU_CANCEL_DOWNLOAD = 13;
	private static final int MENU_PLAY = 15;
	private static final int MENU_DELETE_FILE = 19;
	
	/**
	 * The menu item fields stay null until onCreateOptionsMenu runs, which is why every updater
	 * checks them for null.
	 */
	private MenuItem gotoCurrentTrackItem;

	private MenuItem downloadItem;

	private MenuItem cancelDownloadItem;

	private MenuItem deleteItem;

	boolean playerBound;
	/**
	 * Set as soon as bindService is called, so onStart does not bind a second time before the
	 * connection reports back. onStop unbinds if either flag is set, then clears both.
	 */
	private boolean playerBindRequested;
	/**
	 * Null until the player connection delivers the service and again after onStop, so every use
	 * checks for null first.
	 */
	AudioService audioService;
		
	/**
	 * Each receiver is non-null only while registered. onStop unregisters it and sets it to null,
	 * so the next onStart registers a new one.
	 */
	private Podcast9261_Episode$AudioServiceReceiver audioServiceReceiver;
	private Podcast9261_Episode$FileDownloaderReceiver fileDownloaderReceiver;
	private Podcast9261_Episode$AudioCacheServiceReceiver audioCacheReceiver;
	
	// click listeners for the play and pause controls
	private PlayClickListener playClickListener = new PlayClickListener(this, (byte) 0);
	/**
	 * The same two listeners are reused for the buttons and for the buttons container;
	 * setPlayingButtons swaps which one the container uses.
	 */
	private PauseClickListener pauseClickListener = new PauseClickListener(this, (byte) 0);

	// define service connection for player
	private ServiceConnection playerConnection = new PlayerServiceConnection(this);
	
	// define service connection for cache
	boolean cacheBound;
	/**
	 * Plays the same role for the cache binding that playerBindRequested plays for the player.
	 */
	private boolean cacheBindRequested;
	/**
	 * The bound cache service, or null. When it is null, downloads, deletes and saves are sent as
	 * startService intents instead.
	 */
	AudioCacheService audioCache;
	private ServiceConnection cacheConnection = new Podcast9261EpisodeCacheConnection(this);
	
	// progress timer
	private ProgressTicker progressTimer = new ProgressTicker(new ProgressTimerTask(this));

	// periodically updates the seek bar while playing
	Runnable progressTask = new Podcast9261EpisodeProgressUpdater(this);


	/**
	 * Sets up the layout, action bar, buttons and context menu registration. On a new instance
	 * playlist is still null, so showing a track (including a trackIndex restored from the bundle)
	 * is left to onStart.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.podcast_episode_podcast9261);
		// show theme text colors in the status text view
		TextView statusText = (TextView)findViewById(R.id.status_text);
		if (statusText != null) {
			// If parseColor throws IllegalArgumentException, the status text keeps the color from
			// the layout.
			try {
				statusText.setTextColor(ColorParser.parseColor("#bebebe"));
			} catch (IllegalArgumentException e) {}
		}

		if (buttonsView == null)
			buttonsView = findViewById(R.id.buttons);
		// A long press on the buttons area opens the context menu built in onCreateContextMenu.
		if (buttonsView != null)
			registerForContextMenu(buttonsView);
		
		// get the title resource id for this style
		if (titleResId == -1) {
			// The lookup result may be negative; the title branch below handles that case.
			titleResId = UiHelper.getActivityIndex(this, "com.mivorio.dev232445.app387456.Podcast9261");
		}

		// get the action bar for this activity
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			
			// The third argument is a resource id looked up by name for this style.
			UiHelper.setupActionBar(actionBar, true, styleHelper.getResourceId(this, "button_grid"));
			// set activity title
			if (titleResId >= 0) {
				UiHelper.setTitle(actionBar, UiHelper.getActivityTitle(this, titleResId));
			}
			else {
				UiHelper.setTitle(actionBar, getString(R.string.app_name));
			}
		}
		
		
		// Optional view: layouts without the background_frosting view are left unchanged.
		View view = findViewById(R.id.background_frosting);
		if (view != null)
			view.setBackgroundColor(0x7F333333);
		
		if (savedInstanceState != null) {
			// Restores the index saved by onSaveInstanceState, which always writes the "Track"
			// key.
			trackIndex = savedInstanceState.getInt("Track");
			if (playlist != null && trackIndex != -1)
				showTrack(trackIndex);
		}
		if (playlist != null && trackIndex == -1) {
			Intent intent = getIntent();
			if (intent != null) {
				// get track index for intent
				int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast9261_PlaylistManager.getCurrentPlaylist();
				// show current track information
				showTrack(trackIndex);
			}
		}
		
		ActivityHooks.onCreate(this);
		// use the 'music' volume stream type
		setVolumeControlStream(android.media.AudioManager.STREAM_MUSIC);
		
		// Both buttons get their click listener and are registered for the same context menu as
		// the buttons area.
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null) {
			playButton.setOnClickListener(playClickListener);
			registerForContextMenu(playButton);
		}
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null) {
			pauseButton.setOnClickListener(pauseClickListener);
			registerForContextMenu(pauseButton);
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	public void onSaveInstanceState (Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves -1 when no track has been shown, so a restored screen falls back to the intent's
		// TRACK_INDEX in onStart.
		outState.putInt("Track", trackIndex);
	}
	
	// returns the seekbar view
	final SeekBar getSeekBar() {
		// Cached after the first lookup. onStop clears the field, so the view is found again after
		// a restart.
		if (seekBar == null)
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		return seekBar;
	}
	
	// displays status text, if the text view is available
	final void showStatus(String status) {
		if (statusText == null)
			statusText = (TextView)findViewById(R.id.status_text);
		if (statusText != null)
			statusText.setText(status);
	}
	
	// returns the cache status for the given url, or resolvedStatus if the cache has none
	final CacheStatus resolveStatus(String url, CacheStatus resolvedStatus) {
		// Starts at NONE, so without a cache the fallback is always returned. For example, a cache
		// value of DOWNLOADED wins over a PLAYING fallback, while a cache value of NONE yields
		// PLAYING.
		CacheStatus status = CacheStatus.NONE;
		if (audioCache != null)
			status = audioCache.getStatus(url);
		if (status == CacheStatus.NONE)
			return resolvedStatus;
		else
			return status;
	}
	
	// updates the status text with an appropriate value for the given status
	private void setStatus(CacheStatus status) {
		// STOPPED and READY clear the text; every other status shows its label from getLabel.
		if (statusText == null)
			statusText = (TextView)findViewById(R.id.status_text);
		if (statusText != null) {
			// stopped and ready states clear the text
			if (status == CacheStatus.STOPPED || status == CacheStatus.READY)
				statusText.setText("");
			else {
	    		String statusString = status.getLabel(this);
				statusText.setText(statusString);
			}
		}
	}
	
	/**
	 * Fills every detail view for the item at trackIndex, then brings status, time, seek bar,
	 * menus and buttons in line with the cache and the player. It does nothing when there is no
	 * playlist or the playlist has no item at that index.
	 */
	private void showTrack(int trackIndex) {
		
		if (playlist == null)
			return;
		AudioItem item = playlist.getItem(trackIndex);
		if (item == null)
			return;
		
		// The seek bar is reset only when the shown track changes, so refreshing the same track
		// keeps its position.
		if (trackIndex != this.trackIndex) resetSeekBar();
		this.trackIndex = trackIndex;
		
		// get track information
    	String title = item.getTitle();
    	String description = item.getDescription();
    	String date = null;
        if (item.getDate() != null &&
            item.getDate().length() > 0) {
            // When DateParser returns null, the raw date string is shown as is. Otherwise the date
            // is shown relative to now, at minute resolution and abbreviated.
            Date dateValue = DateParser.parse(item.getDate());
            Date now = new Date();
            if (dateValue != null)
            	date = DateUtils.getRelativeTimeSpanString(dateValue.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
            else
                date = item.getDate();
        }
        // With no artist, the artist heading, line and text are hidden.
        String artist = item.getArtist();
		
	    // update ui with new information
	    TextView titleText = (TextView)findViewById(R.id.title_text);
	    if (titleText != null)
	    	titleText.setText(title);
	    
	    TextView trackText = (TextView)findViewById(R.id.track_text);
	    if (this.trackIndex != -1 && playlist != null) {
	    	// The track label is 1-based: index 0 in a 12-item playlist is formatted with the
	    	// arguments 1 and 12.
	    	String trackString = getString(R.string.x_of_y, this.trackIndex + 1, playlist.size());
		    if (trackText != null) {
		    	trackText.setText(trackString);
		    	trackText.setVisibility(View.VISIBLE);
		    }
	    }
	    else {
	    	if (trackText != null)
	    		trackText.setVisibility(View.GONE);
	    }
	    	
	    TextView dateText = (TextView)findViewById(R.id.date_text);
	    // A missing or empty date hides the date view instead of leaving old text in it.
	    if (date != null && date.length() > 0) {
	    	if (dateText != null) {
	    		dateText.setText(date);
	    		dateText.setVisibility(View.VISIBLE);
	    	}
	    }
    	else {
    		if (dateText != null)
    			dateText.setVisibility(View.GONE);
    	}
    	
    	TextView descriptionText = (TextView)findViewById(R.id.description_text);
    	if (descriptionText != null) {
	    	// A null description shows the no_description text; an empty one is shown as it is.
	    	if (description != null) {
	    		descriptionText.setText(description);
	    	}
	    	else
	    		descriptionText.setText(getString(R.string.no_description));
    	}

    	TextView artistHeading = (TextView)findViewById(R.id.artist_heading);
    	View artistLine = findViewById(R.id.artist_line);
    	TextView artistText = (TextView)findViewById(R.id.artist_text);
    	// The artist heading, divider line and text are shown or hidden together, and only when
    	// the artist is non-empty.
    	if (artist != null && artist.length() > 0) {
    		if (artistHeading != null)
    			artistHeading.setVisibility(View.VISIBLE);
    		if (artistLine != null)
    			artistLine.setVisibility(View.VISIBLE);
    		if (artistText != null) {
    			artistText.setText(artist);
    			artistText.setVisibility(View.VISIBLE);
    		}
    	}
    	else {
    		if (artistHeading != null)
    			artistHeading.setVisibility(View.GONE);
    		if (artistLine != null)
    			artistLine.setVisibility(View.GONE);
    		if (artistText != null)
    			artistText.setVisibility(View.GONE);
    	}
		
    	// show cache status
    	// get current status of file
    	refreshCacheStatus(item.getUri());
    	
    	// if valid total length, update total time text
    	if (item.getDuration() > 0) {
    		setTotalTime(TimeFormatter.formatSeconds(item.getDuration()));
    		if (getSeekBar() != null) {
    			// The item duration is in seconds, while the bar works in milliseconds like the
    			// player and cache positions. A 90-second item gets a max of 90000.
    			seekBar.setMax(item.getDuration() * 1000);
    		}
    	}
    	// if there is a download in progress, show progress
    	refreshCacheProgress(item.getUri());
    	
    	updateGotoItem();
    	// The goto and download menu items depend on the new trackIndex, so they are refreshed
    	// after it changes.
    	updateDownloadItems();

		//
		// check current player state
		// 
		if (audioService != null) {

			// update button state
        	setPlayingButtons(audioService.isPlaying());

        	// get player state
    		PlayerState playerState = audioService.getPlayerState();
    		// The same state-to-UI mapping as applyPlayerState, applied to the state the service
    		// reports right now.
    		if (playerState == PlayerState.Playing) {
    			updateSeekBar();
        		stopProgressTimer();
    			setStatus(resolveStatus(getCurrentFileUrl(), CacheStatus.PLAYING));
    		}
    		else if (playerState == PlayerState.Paused) {
    			startProgressTimer();
    			setStatus(CacheStatus.PAUSED);
    		}
    		else if (playerState == PlayerState.Stopped) {
    			resetSeekBar();
    			stopProgressTimer();
    			setStatus(resolveStatus(getCurrentFileUrl(), CacheStatus.STOPPED));
    		}
    		else if (playerState == PlayerState.Preparing) {
    			stopProgressTimer();
    			if (playlist != null) {
    				// check to see if buffering is expected for this item
    				// if local data is available, we probably don't need to show buffering
    				AudioItem audioItem = playlist.getItem(this.trackIndex);
    				// Buffering is only announced for remote items that are not yet cached; local
    				// or cached data is expected to start without buffering.
    				if (audioItem != null &&
    					audioItem.isRemote() && 
    					(audioCache == null || !audioCache.isCached(audioItem.getUri())))
    					showStatus(getString(R.string.buffering));
    			}
    		}
		}
				
		String label = "Podcast (" + UiHelper.getActivityTitle(this, titleResId) + ")";
	}
	
	/**
	 * Lets the audio receiver switch the shown track through the private showTrack.
	 */
	static void changeTrack(Podcast9261_Episode episode, int trackIndex) {
		episode.showTrack(trackIndex);
	}
	
	// shows the download progress bar while a download is incomplete
	static void updateDownloadProgress(Podcast9261_Episode episode, int progress, int max) {
		if (episode.downloadProgress == null)
			episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
		if (episode.downloadProgress != null) {
			episode.downloadProgress.setMax(max);
			episode.downloadProgress.setProgress(progress);
			// The bar is visible only while progress is below max: 500 of 1000 shows it, 1000 of
			// 1000 hides it.
			episode.downloadProgress.setVisibility(progress < max ? View.VISIBLE : View.GONE);
		}
	}
	
	/**
	 * Gives the cache receiver access to the private start-and-bind logic.
	 */
	static void sendPlayIntent(Podcast9261_Episode episode, Intent intent) {
		episode.startPlayerService(intent);
	}
	
	// updates the ui according to a new player state
	static void applyPlayerState(Podcast9261_Episode episode, PlayerState newState) {
		// update button state
		episode.setPlayingButtons(newState == PlayerState.Playing);
		// Playing follows the live position, so the paused time-text timer is stopped.
		// resolveStatus lets a cache status such as DOWNLOADED replace the plain PLAYING label.
		if (newState == PlayerState.Playing) {
			episode.updateSeekBar();
			episode.stopProgressTimer();
			episode.setStatus(episode.resolveStatus(episode.getCurrentFileUrl(), CacheStatus.PLAYING));
		}
		else if (newState == PlayerState.Paused) {
			// Paused starts the progress timer and always shows PAUSED, whatever the cache holds.
			episode.startProgressTimer();
			episode.setStatus(CacheStatus.PAUSED);
		}
		else if (newState == PlayerState.Stopped) {
			episode.resetSeekBar();
			episode.stopProgressTimer();
			episode.setStatus(episode.resolveStatus(episode.getCurrentFileUrl(), CacheStatus.STOPPED));
		}
		else if (newState == PlayerState.Preparing) {
			episode.stopProgressTimer();
			if (episode.playlist != null) {
				// check to see if buffering is expected for this item
				// if local data is available, we probably don't need to show buffering
				AudioItem audioItem = episode.playlist.getItem(episode.trackIndex);
				if (audioItem != null &&
					audioItem.isRemote() &&
					(episode.audioCache == null || !episode.audioCache.isCached(audioItem.getUri())))
					episode.showStatus(episode.getString(R.string.buffering));
			}
		}
	}
	
	static void showCacheStatus(Podcast9261_Episode episode, CacheStatus status) {
		episode.setStatus(status);
	}
	
	/**
	 * Lets other classes in the package call the private startPlayback.
	 */
	static void beginPlayback(Podcast9261_Episode episode, PlayMode playbackMode) {
		episode.startPlayback(playbackMode);
	}
	
	// stores the status, and the playback position if known, for the given url in the cache
	static void saveCacheStatus(Podcast9261_Episode episode, String fromUri, CacheStatus status) {
		// Nothing is saved unless a URL, a cache and a playlist are all present.
		if (fromUri != null && episode.audioCache != null && episode.playlist != null) {
			// -1 marks an unknown position. With the service playing this URL at 42000 ms, both
			// the position and the status are stored; for any other URL only the status is stored.
			int playbackPosition = episode.audioService != null && fromUri.equals(episode.audioService.getCurrentItem().getUri()) ? episode.audioService.getPosition() : -1;
			if (playbackPosition != -1)
				episode.audioCache.setPositionAndStatus(fromUri, playbackPosition, status);
			else
				episode.audioCache.setStatus(fromUri, status);
		}
	}
	
	static void hideDownloadProgress(Podcast9261_Episode episode) {
		if (episode.downloadProgress == null)
			episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
		if (episode.downloadProgress != null)
			episode.downloadProgress.setVisibility(View.GONE);
	}
	
	static void resetPlayingButtons(Podcast9261_Episode episode) {
		episode.setPlayingButtons(false);
	}
	
	/**
	 * Recomputes visibility for the download, cancel and delete items. Download needs a remote,
	 * uncached item that canDownload allows. Cancel needs a remote, uncached item that is queued
	 * or downloading. Delete needs a remote, cached item. Without a cache or a playlist, all three
	 * are hidden. The options menu is invalidated only when some visibility actually changed.
	 */
	final void updateDownloadItems() {
		// if cache is available, update menu items
		boolean needInvalidate = false;
		if (audioCache != null && playlist != null) {
			// redraw options menu if anything changes
			String url = getCurrentFileUrl();
			// determine whether to show the download menu buttons
			boolean hasDownload = false;
			// A null item, or an index outside the playlist, leaves hasDownload false.
			AudioItem item = playlist.getItem(trackIndex);
			if (item != null &&
				item.isRemote() && 
				!audioCache.isCached(url))
				hasDownload = true;
			
			if (downloadItem != null) {
				boolean wasVisible = downloadItem.isVisible();
				boolean isVisible = false;
				if (hasDownload && canDownload(url))
					isVisible = true;
				if (wasVisible != isVisible) {
					downloadItem.setVisible(isVisible);					
					needInvalidate = true;
				}
			}
			
			if (cancelDownloadItem != null) {
				boolean wasVisible = cancelDownloadItem.isVisible();
				boolean isVisible = false;
				if (hasDownload && isDownloadInProgress(url))
					isVisible = true;
				if (wasVisible != isVisible) {
					cancelDownloadItem.setVisible(isVisible);
					needInvalidate = true;
				}
			}
			
			if (deleteItem != null) {
				boolean wasVisible = deleteItem.isVisible();
				boolean isVisible = false;
				if (item != null && item.isRemote() && audioCache.isCached(url))
					isVisible = true;
				if (wasVisible != isVisible) {
					deleteItem.setVisible(isVisible);					
					needInvalidate = true;
				}
			}
		}
		else {
			if (downloadItem != null && downloadItem.isVisible()) {
				downloadItem.setVisible(false);
				needInvalidate = true;
			}
			if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
				cancelDownloadItem.setVisible(false);
				needInvalidate = true;
			}
			if (deleteItem != null && deleteItem.isVisible()) {
				deleteItem.setVisible(false);
				needInvalidate = true;
			}
		}
		
		// Invalidation makes onPrepareOptionsMenu run again, and it recomputes the same
		// visibilities with downloadsEnabled applied as well.
		if (needInvalidate)
			invalidateOptionsMenu();		
	}
	
	/**
	 * Exactly one of play or pause is visible, and a tap on the surrounding buttons area does the
	 * action of the visible button.
	 */
	private void setPlayingButtons(boolean isPlaying) {
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
	    
		// search for buttons view
		if (buttonsView == null)
			buttonsView = findViewById(R.id.buttons);
		if (buttonsView != null) {
		    buttonsView.setOnClickListener(isPlaying ? this.pauseClickListener : this.playClickListener);
		}
	    
	    if (playButton != null)
	    	playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
	    if (pauseButton != null)
	    	pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
	}
		
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {		
		super.onPrepareDialog(id, dialog);
	}

	/**
	 * Dialog id 0 is built by DialogFactory; all other ids go to the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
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

	// updates the seek bar and time texts from the player or the cache
	final void updateSeekBar() {
		// Unlike getSeekBar, this looks the view up every time.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar == null || audioService == null)
			return;
		
		// True only when the service holds this same playlist and is on this very track.
		boolean currentPlayerSource = false;
		if (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && audioService.getTrackIndex() == trackIndex)
			currentPlayerSource = true;
		
		// When the player is not prepared or is on another track, the bar shows the position
		// stored in the cache as a resume point rather than the player's position.
		if (!audioService.isPrepared() ||
			currentPlayerSource == false) {
			// if there is a download in progress for this item,
			// set seekbar progress to the download progress, if any
			AudioItem item = null;
			if (playlist != null)
				item = playlist.getItem(trackIndex);
			if (audioCache != null && item != null) {
				int downloadProgress = audioCache.getPosition(item.getUri());
				// A stored position of 0 or less shows 0:00; without a cache or item only the bar
				// is reset and the time text keeps its value.
				if (downloadProgress > 0) {
					seekBar.setProgress(downloadProgress);
					setCurrentTime(TimeFormatter.formatMillis(downloadProgress));
				}
				else {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}
			else
				seekBar.setProgress(0);
		}
		else {
	    	// The service's duration in milliseconds replaces the max that showTrack derived from
	    	// the item.
	    	seekBar.setMax(audioService.getDuration());
	    	int currentPosition = audioService.getPosition();
			if (currentPosition > 0) {
				seekBar.setProgress(currentPosition);
				setCurrentTime(TimeFormatter.formatMillis(currentPosition));
			}
			else {
				seekBar.setProgress(0);
				setCurrentTime("0:00");
			}
			
			int totalTime = audioService.getDuration();
			if (totalTime > 0) {
				setTotalTime(TimeFormatter.formatMillis(totalTime));
			}
			else {
				setTotalTime("0:00");
			}
			
			if (audioService.isPlaying()) {
				// progressTask runs one second later while playing, keeping the bar moving between
				// broadcasts.
				seekBar.postDelayed(progressTask, 1000);
			}
		}
		
		// set up seek listener
		seekBar.setOnSeekBarChangeListener(new Podcast9261EpisodeSeekListener(this));
		// The pause button is shown only when the service is playing this track, not merely any
		// track.
		setPlayingButtons(audioService.isPlaying() && currentPlayerSource ? true : false);
	}
	
	private void setTotalTime(String totalTime) {
		if (totalTimeText == null)
			totalTimeText = (TextView)findViewById(R.id.time_total);
		if (totalTimeText != null)
			totalTimeText.setText(totalTime);
	}
	
	final void setCurrentTime(String currentTime) {
		if (currentTimeText == null)
			currentTimeText = (TextView)findViewById(R.id.time_current);
		if (currentTimeText != null)
			currentTimeText.setText(currentTime);
	}

    /**
     * Loads the playlist and shows the track saved in trackIndex or, failing that, the one in the
     * intent's TRACK_INDEX. It then reads the play mode, binds both services, registers the three
     * receivers and updates the seek bar.
     */
    @Override
    protected void onStart() {
        super.onStart();

		ActivityHooks.onStart(this);
	
		// see if playlist should be loaded
		if (playlist == null) {
			// get newest loaded playlist
			playlist = Podcast9261_PlaylistManager.getCurrentPlaylist();
			playlist = Podcast9261_PlaylistManager.getCurrentPlaylist();
		}

		// if playlist is loaded
		if (playlist != null) {
			// get track index of this activity
			if (trackIndex != -1)
				showTrack(trackIndex);
			else {
				// get activity intent
				Intent i = getIntent();
				// An intent without TRACK_INDEX yields -1, which leaves the screen without a
				// track.
				if (i != null) {
					// set track index
					int newTrackIndex = i.getIntExtra("TRACK_INDEX", -1);
					// if track index is valid, show this track
					if (newTrackIndex != -1) {
						showTrack(newTrackIndex);
					}
				}
			}
		}
		
		// load current player selection
		playMode = PodcastPreferences.getDefaultPlayMode(this);
		
		// BIND_AUTO_CREATE creates the service if needed. The START intent carries the player type
		// value 2, which the play intents here also send.
		if (!playerBound && !playerBindRequested) {
			playerBindRequested = true;
			Intent startIntent = new Intent("com.mivorio.dev232445.app387456.audio.action.START", null, getApplicationContext(), AudioService.class);
			startIntent.putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 2);
			// bind to service
			bindService(startIntent, playerConnection, Context.BIND_AUTO_CREATE);
		}
		// Guarded the same way as the player bind, so a second onStart before the connection
		// reports does not bind again.
		if (!cacheBound && !cacheBindRequested) {
			cacheBindRequested = true;
			// bind to service
			Intent cacheIntent = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			bindService(cacheIntent, cacheConnection, Context.BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null) {
			// receiver for playback messages
			IntentFilter i = new IntentFilter("com.mivorio.dev232445.app387456.broadcast.STATE_CHANGED");
			i.addAction("com.mivorio.dev232445.app387456.broadcast.NOW_PLAYING_TEXT_CHANGED");
			i.addAction("com.mivorio.dev232445.app387456.broadcast.POSITION_CHANGED");
			i.addAction("com.mivorio.dev232445.app387456.broadcast.TRACK_CHANGED");
			i.addAction("com.mivorio.dev232445.app387456.broadcast.ERROR");
			// The DEFAULT category lets broadcasts that carry that category still match, because
			// every category on an intent must be present in the filter.
			i.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Podcast9261_Episode$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver, i);
		}
		if (fileDownloaderReceiver == null) {
			// receiver for download messages
			IntentFilter i = new IntentFilter("com.mivorio.dev232445.app387456.FileDownloader.broadcast.DOWNLOADED");
			i.addAction("com.mivorio.dev232445.app387456.FileDownloader.broadcast.PROGRESS");
			i.addAction("com.mivorio.dev232445.app387456.FileDownloader.broadcast.CANCELLED");
			i.addAction("com.mivorio.dev232445.app387456.FileDownloader.broadcast.ERROR");
			i.addCategory(Intent.CATEGORY_DEFAULT);
			fileDownloaderReceiver = new Podcast9261_Episode$FileDownloaderReceiver(this);
			if (fileDownloaderReceiver != null)
				registerReceiver(fileDownloaderReceiver, i);
		}
		if (audioCacheReceiver == null) {
			// receiver for cache messages
			IntentFilter i = new IntentFilter("com.mivorio.dev232445.app387456.AudioCache.broadcast.DOWNLOADED");
			i.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.STATUS_CHANGE");
			i.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.ALREADY_IN_CACHE");
			i.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.DELETED");
			i.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.CANCELLED");
			i.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.ERROR");
			// set default category
			i.addCategory(Intent.CATEGORY_DEFAULT);
			// Created and registered only when no cache receiver is registered, matching the
			// unregister-and-null step in onStop.
			audioCacheReceiver = new Podcast9261_Episode$AudioCacheServiceReceiver(this);
			if (audioCacheReceiver != null)
				registerReceiver(audioCacheReceiver, i);
		}
		
		// update the seek bar for the currently selected item
		updateSeekBar();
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
	
    /**
     * Saves the cache first while the service may still be bound, then unbinds both services and
     * unregisters all three receivers, so no broadcast reaches the screen while it is stopped.
     */
    @Override
    protected void onStop() {
        super.onStop();
        
		// save the cache file
		if (audioCache != null)
			audioCache.saveCache("Podcast9261_cache.dat");
		else {
			// if cache is not bound, ask the service to write the data
			Intent intent = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.SAVE_CACHE", null, this.getApplicationContext(), AudioCacheService.class);
			// Without a bound cache, the service is started with a SAVE_CACHE request naming the
			// same file.
			intent.putExtra("com.mivorio.dev232445.app387456.extra.FILENAME", "Podcast9261_cache.dat");
			startService(intent);							
		}
		
		// unbindService throws IllegalArgumentException for a connection that was never bound,
		// hence the flag check; the flags and service reference are cleared afterwards.
		if (playerBound || playerBindRequested) {
			unbindService(playerConnection);
			playerBound = false;
			playerBindRequested = false;
			audioService = null;
		}
		if (cacheBound || cacheBindRequested) {
			unbindService(cacheConnection);
			cacheBound = false;
			cacheBindRequested = false;
			audioCache = null;
		}

        if (audioServiceReceiver != null) {
        	unregisterReceiver(audioServiceReceiver);
        	audioServiceReceiver = null;
        }
		
		if (fileDownloaderReceiver != null) {
        	unregisterReceiver(fileDownloaderReceiver);
        	fileDownloaderReceiver = null;
		}
		if (audioCacheReceiver != null) {
        	unregisterReceiver(audioCacheReceiver);
        	audioCacheReceiver = null;
		}
		
		// Cleared so the next use looks the views up again.
		statusText = null;
		seekBar = null;
		ActivityHooks.stopSession();
    }
    
    @Override
	protected void onDestroy() {
		// The artwork drawables are released after the superclass teardown, if an artwork view was
		// set.
		ActivityHooks.onDestroy(this);
		super.onDestroy();
		if (artworkImage != null) {
			artworkImage.setImageDrawable(null);
			artworkImage.setBackgroundDrawable(null);
			artworkImage = null;
		}
	}
    
    @Override
    protected void onPause() {
		// The session is paused before the activity hook and the superclass run.
		ActivityHooks.pauseSession();
		ActivityHooks.onPause(this);
		super.onPause();
	}

    /**
     * Finishes explicitly after the back-press hook instead of deferring to the superclass.
     */
    @Override
    public void onBackPressed() {
    	ActivityHooks.onBackPressed(this);
    	finish();
    }

    /**
     * Handles a relaunch of the existing activity. setIntent makes later getIntent calls see the
     * new intent. A null playlist from the manager keeps the current one, and a missing
     * TRACK_INDEX keeps the shown track.
     */
    @Override
    protected void onNewIntent(Intent intent) {
    	if (intent == null)
    		return;
		setIntent(intent);
		// load latest playlist
		Playlist newList = Podcast9261_PlaylistManager.getCurrentPlaylist();
		if (newList != null)
			playlist = newList;
    		
		// load initial track number
		int intentTrackIndex = intent.getIntExtra("TRACK_INDEX", -1);

		// if valid track index passed, show this track
		if (intentTrackIndex != -1) {
			// show current track information
			showTrack(intentTrackIndex);
		}
    }

	/**
	 * Local items and live streams play right away. Cached remote items play from the cache. Uncached
	 * remote items stream in STREAM mode; in other modes they start a download that plays when
	 * done. Unsupported items do nothing. The seek bar position is passed as the start point and also
	 * stored in the cache.
	 */
	private void startPlayback(PlayMode playbackMode) {
		// don't start anything if playlist is not valid
		if (playlist == null || !playlist.isValidIndex(trackIndex))
			return;
		// update service playlist, if possible
		if (audioService != null) {
			// assign current playlist
			audioService.setPlaylist(playlist);
			audioService.syncPlaylist();
			audioService.setUserInitiated(true);
		}
		
		// The index was checked by isValidIndex, but the item can still be null, in which case
		// nothing plays.
		AudioItem item = playlist.getItem(trackIndex);
		if (item == null)
			return;
		
		if (item.isLocalFile() ||
			item.isLiveStream()) {
			// tell service to load current track
			Intent intent = new Intent("com.mivorio.dev232445.app387456.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
			// start at current index
			intent.putExtra("com.mivorio.dev232445.app387456.extra.TRACK_INDEX", trackIndex);
			// send player type value
			intent.putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 2);
			// The seek bar progress in milliseconds is sent as the start point and stored in the
			// cache, so a later updateSeekBar shows the same resume point.
			int seekTo = getSeekProgress();
			intent.putExtra("com.mivorio.dev232445.app387456.extra.SEEK_TO", seekTo);
			if (audioCache != null) {
				audioCache.setPosition(item.getUri(), seekTo);
			}
			setStatus(CacheStatus.PLAYING);
			// start intent on app thread
			startPlayerService(intent);			
		}
		else {
			if (item.isUnsupported()) {
				
			}
	    	// check to see if item is online
	    	else if (item.isRemote()) {
	    		// check to see if item is in cache
	    		if (audioCache != null) {
	    			if (audioCache.isCached(item.getUri())) {
	    				// tell service to load current track
	    				Intent intent = new Intent("com.mivorio.dev232445.app387456.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
	    				// start at current index
	    				intent.putExtra("com.mivorio.dev232445.app387456.extra.TRACK_INDEX", trackIndex);
	    				// send player type value
	    				intent.putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 2);
	    				int seekTo = getSeekProgress();
	    				intent.putExtra("com.mivorio.dev232445.app387456.extra.SEEK_TO", seekTo);
    					audioCache.setPosition(item.getUri(), seekTo);
    					// Shows STREAMING only when the service is already streaming this very
    					// track; in every other case the cached file plays and PLAYING is shown.
    					if (audioService == null ||
    						isCurrentTrack(audioService.getCurrentItem().getUri()) == false ||
    						audioService.isStreaming() == false)
    						setStatus(CacheStatus.PLAYING);
    					else
    						setStatus(CacheStatus.STREAMING);
	    				// start intent on app thread
	    				startPlayerService(intent);			
	    			}
	    			else {
			    			if (playbackMode == PlayMode.STREAM) {
	    			    		// tell service to stream current track
	    			    		Intent intent = new Intent("com.mivorio.dev232445.app387456.audio.action.PLAY", null, this.getApplicationContext(), AudioService.class);
	    			    		// start at current index
	    			    		intent.putExtra("com.mivorio.dev232445.app387456.extra.TRACK_INDEX", trackIndex);
	    			    		// send player type value
	    			    		intent.putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 2);
	    	    				int seekTo = getSeekProgress();
	    	    				intent.putExtra("com.mivorio.dev232445.app387456.extra.SEEK_TO", seekTo);
    	    					audioCache.setPosition(item.getUri(), seekTo);
    	    					// Shows PLAYING only when the service is already playing this
    	    					// track from a local file; otherwise STREAMING.
    	    					if (audioService == null ||
    	    						isCurrentTrack(audioService.getCurrentItem().getUri()) == false ||
    	    						audioService.isPlayingLocalFile() == false)
    	    							setStatus(CacheStatus.STREAMING);
    	    					else
    	    							setStatus(CacheStatus.PLAYING);
	    			    		// start intent on app thread
	    			    		startPlayerService(intent);			
	    					}
	    			    	else
	    		    		// otherwise start a download that plays when complete
	    		    		if (canDownload(item.getUri())) {	    		    			
	    		    			String fromUri = item.getUri();
	    		    			if (fromUri != null && fromUri.length() > 0) {
	    		    				// Downloads need external storage; without it only a toast is
	    		    				// shown and no download request is made.
	    		    				if (StorageChecker.isExternalStorageAvailable()) {
	    		    					audioCache.setPosition(item.getUri(), getSeekProgress());
		    		    				// The last argument is the one the context menu's
		    		    				// download-and-play item also sets true, making this a
		    		    				// download that plays when done. A false return means the
		    		    				// download did not start, and a toast says so.
		    		    				boolean result = audioCache.download(fromUri, false, true);
		    		    				if (!result)
		    		    					Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
			    		    		}
			    		    		else
			    		    			Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
	    		    			}
	    		    		}
	    			}
	    		}
	    		else {
		    		// Remote items cannot be played or downloaded here without a bound cache, so
		    		// only a toast is shown.
		    		Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
	    		}
	    	}
		}
	}
	
	/**
	 * Skips ids already in the menu, so the same entry is never added twice.
	 */
	private static void addMenuItem(ContextMenu menu, int id, int textId) {
		// add menu item if it is not already there
		if (menu.findItem(id) == null)
			menu.add(0, id, 0, textId);
	}

    /**
     * Always starts the service so it keeps running past unbinding. An unbound screen binds again
     * and gets its updates through the connection; an already bound one refreshes the seek bar at
     * once.
     */
    private void startPlayerService(Intent startIntent) {
    	// make sure service is started
    	startService(startIntent);
    	// bind to service if necessary
    	if (!playerBound) {
    		playerBindRequested = true;
    		bindService(startIntent, playerConnection, Context.BIND_AUTO_CREATE);
    	}
    	else
    		updateSeekBar();
    }
	
	/**
	 * Returns false without a cache or while the file is queued, downloading, downloaded or
	 * playing. Every other status, NONE included, allows a download.
	 */
	private boolean canDownload(String uri) {
		if (audioCache == null)
			return false;
		
		CacheStatus status = audioCache.getStatus(uri);
		if (status == CacheStatus.QUEUED ||
			status == CacheStatus.DOWNLOADING ||
			status == CacheStatus.DOWNLOADED ||
			status == CacheStatus.PLAYING)
			return false;
		
		return true;
	}
	
	private int getSeekProgress() {
		// Returns 0 when the layout has no seek bar, so playback starts from the beginning.
		return getSeekBar() != null ? seekBar.getProgress() : 0;
	}

	final void refreshCacheStatus(String infoUrl) {
		if (audioCache != null) {
			// No-op without a bound cache, so the status text keeps its current value.
			CacheStatus status = audioCache.getStatus(infoUrl);
			setStatus(status);
		}
	}
	
	/**
	 * isCurrentTrack and the receivers require a non-empty URL, so the empty result never matches
	 * a broadcast.
	 */
	final String getCurrentFileUrl() {
		// "" when there is no playlist or no track at trackIndex.
		return playlist != null ? playlist.getUri(trackIndex) : "";
	}

	final void refreshCacheProgress(String infoFileName) {
		if (audioCache != null) {
			// Reuses the cache's stored position for this URL; a value of 0 or less leaves the bar
			// untouched.
			int downloadProgress = audioCache.getPosition(infoFileName);
			if (downloadProgress > 0 && getSeekBar() != null) {
				seekBar.setProgress(downloadProgress);
				setCurrentTime(TimeFormatter.formatMillis(downloadProgress));
			}
		}
	}
	
	// updates the state of the "Go to current track" menu item
	final void updateGotoItem() {
		if (gotoCurrentTrackItem == null)
			return;
		boolean currentState = gotoCurrentTrackItem.isVisible();
		boolean showGotoCurrentItem = true;
		// Hidden when there is no service or shown track, when the service holds another playlist,
		// or when the shown track already is the playlist's current one.
		if (audioService == null ||
			trackIndex == -1 ||
			!isServicePlayingPlaylist() ||
			(playlist != null &&
			 playlist.getCurrentIndex() == trackIndex))
			showGotoCurrentItem = false;
		// update menu item visibility if necessary
		if (currentState != showGotoCurrentItem) {
			gotoCurrentTrackItem.setVisible(showGotoCurrentItem);
			// Invalidated only when the visibility actually changes.
			invalidateOptionsMenu();
		}
	}
	
	final boolean isCurrentTrack(String audioItemUrl) {
		return audioItemUrl != null &&
				audioItemUrl.length() > 0 &&
				audioItemUrl.equals(getCurrentFileUrl());
	}
	
	/**
	 * True only for QUEUED or DOWNLOADING; always false without a cache.
	 */
	private boolean isDownloadInProgress(String audioItemUrl) {
		if (audioCache != null) {
			CacheStatus status = audioCache.getStatus(audioItemUrl);
			if (status == CacheStatus.QUEUED ||
				status == CacheStatus.DOWNLOADING) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Compares playlists with isSamePlaylist and then the track index, so a service on another
	 * playlist never counts as playing this track.
	 */
	private boolean isPlayingCurrentTrack() {
		return audioService != null && 
				playlist != null && 
				playlist.isSamePlaylist(audioService.getPlaylist()) &&
				audioService.getTrackIndex() == trackIndex;		
	}
	
	// pauses playback if the service is playing this track
	final void pausePlayback() {
		// Does nothing unless the service is on this track. The cache records PAUSED before the
		// PAUSE request goes to the service.
		if (isPlayingCurrentTrack()) {
			if (audioCache != null)
				audioCache.setStatus(getCurrentFileUrl(), CacheStatus.PAUSED);
			startService(new Intent("com.mivorio.dev232445.app387456.audio.action.PAUSE", null, getApplicationContext(), AudioService.class));
		}
	}

	private boolean isServicePlayingPlaylist() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}
	
	final void startProgressTimer() {
		if (progressTimer != null)
			progressTimer.startBlinking();
	}
	
	final void stopProgressTimer() {
		// Does nothing until the time view has been looked up; when it has, the text is made
		// visible after the timer stops.
		if (progressTimer != null && currentTimeText != null) {
			progressTimer.stopBlinking();
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}
	
	final void resetSeekBar() {
		if (seekBar == null)
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null)
			seekBar.setProgress(0);
		// The time text is reset even when the layout has no seek bar.
		setCurrentTime("0:00");
	}

    /**
     * Inflates the options menu and keeps the download, cancel, delete and goto items so the
     * updaters can toggle them without a new inflation.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {    	
    	MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);
    	gotoCurrentTrackItem = menu.findItem(R.id.goto_current_track);

        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);
        
        if (shareEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);    	    	
	        if (shareItem != null) {
	            ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
	            shareProvider.setShareHistoryFileName("share_history.xml");
	            String shareText = "";
	            String title = getTitle().toString();
	            if (playlist != null) {
		            AudioItem item = playlist.getItem(trackIndex);
		            if (item != null) {
			            String currentTitle = item.getTitle();
			            String artist = item.getArtist();
			            String album = item.getAlbum();
			            String date = item.getDate();
			            boolean showArtist = artist != null && artist.length() > 0;
			            boolean showAlbum = album != null && album.length() > 0;
			            boolean showDate = date != null && date.length() > 0;
			            if (showArtist || showAlbum || showDate) {
				            // The share text is the title, then the non-empty parts among artist,
				            // album and parsed date in brackets, then the URI. An item with title
				            // T and artist A only gives "T (A) uri".
				            currentTitle += " (";
				            if (showArtist) {
				            	currentTitle += artist;
			            		if (showAlbum) {
			                    	currentTitle += ", " + album;
			            		}
				            	if (showDate) {
				                    Date dateValue = DateParser.parse(date);
				                    // An unparsable date adds nothing, though the brackets are
				                    // still written.
				                    if (dateValue != null)
				                    	currentTitle += ", " + DateUtils.formatDateTime(this, dateValue.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				            	}
					        }
				            else if (showAlbum) {
				            	currentTitle += album;
				            	if (showDate) {
				                    Date dateValue = DateParser.parse(date);
				                    if (dateValue != null)
				                    	currentTitle += ", " + DateUtils.formatDateTime(this, dateValue.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				            	}				            	
				            }
				            else if (showDate) {
			                    Date dateValue = DateParser.parse(date);
			                    if (dateValue != null)
			                    	currentTitle += DateUtils.formatDateTime(this, dateValue.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				            }
				            currentTitle += ")";
				        }
			            currentTitle += " " + item.getUri();
			            shareText = currentTitle;
		            }
	            }
	            else
	            	shareText = title;
	            
	            // A plain-text send intent whose text is wrapped by the listening_to string.
	            Intent shareIntent = new Intent(Intent.ACTION_SEND);
	            shareIntent.setType("text/plain");
	            shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, shareText));
                shareProvider.setShareIntent(shareIntent);
	        }	        
        }
        else {
        	menu.removeItem(R.id.share);
        }
	    	
		// Common app items are added after this screen's own items.
		UiHelper.addCommonMenuItems(inflater, menu, true);		
        return super.onCreateOptionsMenu(menu);
    }
        
    /**
     * Recomputes every conditional item each time the menu is prepared. The goto item shows only
     * when the service holds this playlist with a current track other than the shown one. The
     * download items follow the same rules as updateDownloadItems, plus downloadsEnabled.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean hasCurrentTrack = false;
        
    	// determine whether the audio service is playing the current playlist and what track is current
        if (gotoCurrentTrackItem != null) {
        	if (playlist != null && audioService != null) {
        		boolean isServicePlayingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
        		int currentTrack = playlist.getCurrentIndex();
        		// update visibility of menuitem
        		hasCurrentTrack = isServicePlayingPlaylist && currentTrack != -1 && currentTrack != trackIndex;
        	}
        	gotoCurrentTrackItem.setVisible(hasCurrentTrack);
        }
        
        // update options based on download state
        if (downloadsEnabled &&
        	audioCache != null && playlist != null) {
        	String url = getCurrentFileUrl();
        	boolean hasDownload = false;
        	AudioItem item = playlist.getItem(trackIndex);
			if (item != null && 
				item.isRemote() && 
				!audioCache.isCached(getCurrentFileUrl()))
				hasDownload = true;
			if (downloadItem != null) {
				downloadItem.setVisible(hasDownload && canDownload(url));				
			}
			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(hasDownload && isDownloadInProgress(url));
			}
			if (deleteItem != null) {
				deleteItem.setVisible(item != null && item.isRemote() && audioCache.isCached(getCurrentFileUrl()));				
			}
        }
        else {
			if (downloadItem != null) {
				downloadItem.setVisible(false);				
			}
			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(false);				
			}			
			if (deleteItem != null)
				deleteItem.setVisible(false);
        }
    	return super.onPrepareOptionsMenu(menu);
    }
    
    /**
     * Builds the long-press menu. For a remote, uncached item it offers download, cancel and
     * stream; otherwise it offers play. Pause and stop appear according to the player state, and
     * rewind and delete are added when they apply.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
    		ContextMenu.ContextMenuInfo menuInfo) {
    	super.onCreateContextMenu(menu, v, menuInfo);
    	if (menu == null)
    		return;
    	
    	menu.setHeaderTitle(R.string.audio_context_menu_title);
        
    	// get current download status and determine what menu items to show/hide
    	if (audioCache != null && playlist != null) {
    		
            AudioItem item = playlist.getItem(trackIndex);
            
	    	// A remote file not yet in the cache gets the download-oriented options; local or
	    	// cached items fall through to the regular playback controls.
	    	if (item != null &&
	    		item.isRemote() &&
	    		!audioCache.isCached(getCurrentFileUrl())) {
	    		// check whether downloads are allowed
	    		if (downloadsEnabled &&
	    			canDownload(getCurrentFileUrl())) {
	    			addMenuItem(menu, MENU_DOWNLOAD_AND_PLAY, R.string.audio_context_menu_download_and_play);
	    			addMenuItem(menu, MENU_DOWNLOAD, R.string.audio_context_menu_download);
	    		}
	    		// if download is in progress, give the user a chance to cancel it
				if (isDownloadInProgress(getCurrentFileUrl()))
					addMenuItem(menu, MENU_CANCEL_DOWNLOAD, R.string.audio_context_menu_cancel_download);
				// offer streaming unless the file is already streaming, downloading, downloaded, playing or paused
				String url = getCurrentFileUrl();
				boolean canStream = false;
				if (audioCache != null) {
					CacheStatus status = audioCache.getStatus(url);
					// Streaming is offered only when the cache status is none of STREAMING,
					// DOWNLOADING, DOWNLOADED, PLAYING or PAUSED.
					canStream = status != CacheStatus.STREAMING &&
						status != CacheStatus.DOWNLOADING &&
						status != CacheStatus.DOWNLOADED &&
						status != CacheStatus.PLAYING &&
						status != CacheStatus.PAUSED;
				}
				if (canStream)
					addMenuItem(menu, MENU_ONLINE_PLAY, R.string.audio_context_menu_stream);
	    		// only show pause option if currently playing this track
				if (isPlayingCurrentTrack() &&
					audioService.isPlaying())
					addMenuItem(menu, MENU_PAUSE, R.string.audio_context_menu_pause);
				// Stop is offered while this track is playing or paused.
				if (isPlayingCurrentTrack() &&
					(audioService.isPlaying() ||
					 audioService.isPaused()))
					addMenuItem(menu, MENU_STOP, R.string.audio_context_menu_stop);
	    	}
	    	// otherwise offer the regular playback controls
	    	else {
    			// only show play option if service is not playing current item
    			if (audioService != null) {
    				// Play is offered unless the service is already playing this very track.
    				if (!isPlayingCurrentTrack() ||
    					!audioService.isPlaying())
    					addMenuItem(menu, MENU_PLAY, R.string.audio_context_menu_play);
		    		// only show pause option if currently playing this track
					if (isPlayingCurrentTrack() &&
						audioService.isPlaying())
						addMenuItem(menu, MENU_PAUSE, R.string.audio_context_menu_pause);
					if (isPlayingCurrentTrack() &&
						(audioService.isPlaying() ||
						 audioService.isPaused()))
						addMenuItem(menu, MENU_STOP, R.string.audio_context_menu_stop);
    			}
    			else if (!isPlayingCurrentTrack() ||
    					!audioService.isPlaying())
    				addMenuItem(menu, MENU_PLAY, R.string.audio_context_menu_play);
	    	}
    			
			// Rewind appears only when the bar is past 0, and only if the seek bar has already
			// been looked up.
			if (seekBar != null && seekBar.getProgress() > 0)
				addMenuItem(menu, MENU_SEEK_START, R.string.audio_context_menu_rewind);
				
    		// delete the file if the file status is downloaded
			if (audioCache.isCached(getCurrentFileUrl())) {
				// Delete depends only on the file being cached, whichever branch ran above.
				addMenuItem(menu, MENU_DELETE_FILE, R.string.audio_context_menu_delete);
			}
    	}
    }

	/**
	 * Dispatches the context menu ids defined above; any other id goes to the superclass.
	 */
	@Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
    	boolean result = true;
    	switch (item.getItemId()) {
    		case MENU_PAUSE:
				if (isPlayingCurrentTrack())
					pausePlayback();
				break;
    		case MENU_STOP:
    			// Stop is sent only when the service holds this playlist, even if it is on another
    			// track.
    			if (isServicePlayingPlaylist()) {
        	    	Intent intent = new Intent("com.mivorio.dev232445.app387456.audio.action.STOP", null, getApplicationContext(), AudioService.class);
        	        startService(intent);
    			}
    			break;
    		case MENU_ONLINE_PLAY:
    			startPlayback(PlayMode.STREAM);
    			break;
    		case MENU_PLAY:
    			startPlayback(playMode);
				break;
    		case MENU_DOWNLOAD_AND_PLAY:
    		case MENU_DOWNLOAD:
    			// Both download items share this case, with download-and-play passing true as the
    			// last argument. Without a bound cache, the same request goes out as a DOWNLOAD
    			// intent with an AUTOPLAY extra.
    			if (audioCache != null)
    				audioCache.download(getCurrentFileUrl(), false, item.getItemId() == MENU_DOWNLOAD ? false : true);
    			else {
    				Intent cacheIntent = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
    				cacheIntent.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", getCurrentFileUrl());
    				cacheIntent.putExtra("com.mivorio.dev232445.app387456.extra.AUTOPLAY", item.getItemId() == MENU_DOWNLOAD ? false : true);
    				startService(cacheIntent);
    			}
    			break;
    		case MENU_CANCEL_DOWNLOAD:
    			if (audioCache != null)
    				audioCache.cancelDownload(getCurrentFileUrl());
    			break;
    		case MENU_SEEK_START:
    			// Seeks the service's current track, which may not be the shown one. The cache
    			// position is zeroed for the playlist's current item, and the bar is reset only
    			// when the shown track is the one playing.
    			if (isServicePlayingPlaylist()) {
    				audioService.seekTo(0);
    				// update resume information
    				if (audioCache != null && playlist != null) {
	    				AudioItem currentItem = playlist.getCurrentItem();
	    				if (currentItem != null) {
	    					audioCache.setPosition(currentItem.getUri(), 0);
	    				}
    				}
    				if (getSeekBar() != null && isPlayingCurrentTrack()) {
        				seekBar.setProgress(0);
        				setCurrentTime("0:00");
        			}
    			}
    			break;
    		case MENU_DELETE_FILE:
    			if (audioCache != null)
    				audioCache.delete(getCurrentFileUrl());
    			else {
    				Intent cacheIntent = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
    				cacheIntent.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", getCurrentFileUrl());
    				startService(cacheIntent);
    			}
    			break;
    		default:
    			result = false;
    	}
    	// Handled ids return true without calling the superclass.
    	if (result == true)
    		return result;    	
    	return super.onContextItemSelected(item);
    }
    
    // handles options menu selections
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts true; only the default branch replaces it, with the common handler's result or
        // the superclass result.
        boolean result = true;
    	// handle menu item
        switch (item.getItemId()) {
        	case R.id.preferences:
        		// start settings activity
        		{
        			Intent intent = new Intent(this, PodcastPreferences.class);	        		
        			startActivity(intent);
        		}
        		break;
    		// Jumps to the playlist's current track, or shows a toast when there is no current
    		// track or no playlist.
    		case R.id.goto_current_track:
        		{
        			if (playlist != null) {
        				int currentTrack = playlist.getCurrentIndex();
        				if (currentTrack != -1) {
        					// update ui to current track
        					showTrack(currentTrack);
        				}
    					else {
    						Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
    					}
        			}
    				else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    				}
    			}
    			break;
			case R.id.stop:
    			{
    				if (isServicePlayingPlaylist()) {
            	    	Intent intent = new Intent("com.mivorio.dev232445.app387456.audio.action.STOP", null, getApplicationContext(), AudioService.class);
            	        startService(intent);        	        
    				}
    			}
    			break;
        	// Downloads without autoplay, through the bound cache or a DOWNLOAD intent with
        	// AUTOPLAY set to false.
        	case R.id.download:
        		{
	        		if (audioCache != null)
        				audioCache.download(getCurrentFileUrl(), false, false);
        			else {
        				Intent cacheIntent = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
        				cacheIntent.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", getCurrentFileUrl());
        				cacheIntent.putExtra("com.mivorio.dev232445.app387456.extra.AUTOPLAY", false);
        				startService(cacheIntent);
        			}
	        		break;
        		}				
        	case R.id.cancel_download:
        		{
        			if (audioCache != null) {
				    		audioCache.cancelDownload(getCurrentFileUrl());
        			}
        			break;
        		}
    		// Same rewind logic as the context menu's rewind item.
    		case R.id.rewind:
        		{
	    			if (isServicePlayingPlaylist()) {
	    				audioService.seekTo(0);
	    				// update resume information
	    				if (audioCache != null && playlist != null) {
		    				AudioItem currentItem = playlist.getCurrentItem();
		    				if (currentItem != null) {
		    					audioCache.setPosition(currentItem.getUri(), 0);
		    				}
	    				}
	    				if (getSeekBar() != null && isPlayingCurrentTrack()) {
	        				seekBar.setProgress(0);
	        				setCurrentTime("0:00");
	        			}
	    			}
        			break;
        		}
        	// Deletes through the bound cache or a DELETE intent; the cache receiver's DELETED
        	// branch then updates the screen.
        	case R.id.delete:
	    		{
        			if (audioCache != null)
        				audioCache.delete(getCurrentFileUrl());
        			else {
        				Intent cacheIntent = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
        				cacheIntent.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", getCurrentFileUrl());
        				startService(cacheIntent);
        			}
	    			break;
	    		}
        	default:
        		// try common menu actions
        		 result = UiHelper.handleMenuItem(this, item) ? true : super.onOptionsItemSelected(item);
        }
        return result;
    }
}
