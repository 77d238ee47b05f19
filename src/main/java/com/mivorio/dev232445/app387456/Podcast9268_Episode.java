/*
 * Shows one episode of the current podcast playlist and lets the user play, pause, stream,
 * download or delete it. playTrack fills the views from the AudioItem at trackIndex, the shared
 * pointer that getCurrentUri, the menus and the three receivers all compare against; -1 means
 * nothing is shown. onStart loads the playlist, binds AudioService and AudioCacheService and
 * registers the receivers. onStop saves the cache, unbinds and unregisters, and clears
 * audioService and audioCache. User actions go through startPlayback, pausePlayback or the cache,
 * with service intents as the fallback when the cache is unbound.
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

public class Podcast9268_Episode extends SherlockActivity {
	/**
	 * Null whenever the cache service is not bound; onStop clears it, and most callers either
	 * check it or fall back to an intent to AudioCacheService.
	 */
	AudioCacheService audioCache;
	AudioService audioService;
	boolean audioBound;
	/**
	 * Set by each bindService call made here; onStart checks it with audioBound so a second bind
	 * is not issued while one is in flight, and onStop unbinds when either flag is set, releasing
	 * a bind that never connected.
	 */
	private boolean audioBindPending;
	boolean cacheBound;
	/**
	 * Same role for the cache service binding.
	 */
	private boolean cacheBindPending;
	Playlist playlist;
	boolean cacheFlag;

	/**
	 * Shared by every instance; gates the download entries in both the context and the options
	 * menus.
	 */
	private static boolean downloadEnabled = true;
	private static ResourceLookup themeHelper = new ResourceLookup();
	private boolean shareEnabled = false;
	/**
	 * Index into playlist of the shown episode; -1 means none, which makes getCurrentUri return an
	 * empty string.
	 */
	int trackIndex = -1;
	/**
	 * Replaced in onStart by the preference value; context item 15 plays with it.
	 */
	PlayMode playMode = PlayMode.STREAM;
	private Podcast9268_Episode$AudioServiceReceiver audioServiceReceiver;
	private Podcast9268_Episode$FileDownloaderReceiver fileDownloaderReceiver;
	private Podcast9268_Episode$AudioCacheServiceReceiver audioCacheReceiver;
	SeekBar seekBar;
	ProgressBar downloadProgress;
	TextView currentTimeText;
	private TextView totalTimeText;
	private TextView statusText;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
	private MenuItem gotoItem;
	/**
	 * The cache receiver posts its delayed task on this handler after a delete.
	 */
	final Handler handler = new Handler();
	private ActionClickListener2 playClick = new ActionClickListener2(this, (byte) 0);
	private PlayClickListener5 pauseClick = new PlayClickListener5(this, (byte) 0);
	private ServiceConnection audioConnection = new AltEpisodeServiceConnection(this);
	private ServiceConnection cacheConnection = new EpisodeCacheServiceConnection4(this);
	/**
	 * Its startBlinking and stopBlinking calls are made only through startProgressTimer and
	 * stopProgressTimer.
	 */
	private ProgressTicker progressTimer = new ProgressTicker(new VisibilityToggleTask(this));
	/**
	 * updateProgress posts this on the seek bar 1000 ms later while the service is playing the
	 * shown track.
	 */
	Runnable progressRunnable = new EpisodeProgressTask(this);
	/**
	 * -1 until onCreate looks up this activity's index; that index supplies the action bar title.
	 */
	int themeResId = -1;
	
	/**
	 * Looks the view up only when the field is null; onStop clears the field, so the first call
	 * after a restart finds it again. It returns null if the layout has no seek bar.
	 */
	final SeekBar getSeekBar() {
		if (this.seekBar == null)
			this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
		return this.seekBar;
	}
	
	/**
	 * Prefers what the cache records for the URI: with the cache reporting DOWNLOADED and a
	 * default of PLAYING, DOWNLOADED is returned, while NONE or an unbound cache yields the
	 * default.
	 */
	final CacheStatus resolveStatus(String url, CacheStatus defaultStatus) {
		CacheStatus status = this.audioCache != null ? this.audioCache.getStatus(url) 
				: CacheStatus.NONE;
		if (status == CacheStatus.NONE) status = defaultStatus;
		return status;
	}

	/**
	 * Points the screen at the track at trackIndex, rebuilds the views from its AudioItem, then
	 * syncs status, position, menus and buttons; without a playlist or an item at that index
	 * nothing changes.
	 */
	void playTrack(int trackIndex) {
		if (this.playlist != null) {
			AudioItem item = this.playlist.getItem(trackIndex);
			if (item != null) {
				// Progress is zeroed only when switching to a different track, so showing the
				// current one again keeps its seek position.
				if (trackIndex != this.trackIndex) this.resetProgress();
				this.trackIndex = trackIndex;
				
				// Update the UI to show the current track
				String title = item.getTitle();
				String description = item.getDescription();
				String date = "";
				
				// A date that DateParser can parse is shown relative to now at minute resolution
				// with abbreviated units; an unparseable one is shown as given, and an empty or
				// null date hides the date view.
				if (item.getDate() != null && item.getDate().length() > 0) {
					Date pubDate = DateParser.parse(item.getDate());
					Date currentDate = new Date();
					
					if (pubDate != null)
						date = DateUtils.getRelativeTimeSpanString(pubDate.getTime(), currentDate.getTime(), 
								DateUtils.MINUTE_IN_MILLIS,
								DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
					else
						date = item.getDate();
				}
				
				// Title
				TextView titleText = (TextView)this.findViewById(R.id.title_text);
				if (titleText != null) {
					titleText.setText(title);
				}
				
				// Track
				TextView trackText = (TextView)this.findViewById(R.id.track_text);
				if (this.trackIndex != -1 && this.playlist != null) {
					// Shown one-based: index 0 in a playlist of 12 formats x_of_y with 1 and 12.
					String trackLabel = this.getString(R.string.x_of_y, this.trackIndex + 1, this.playlist.size());
					if (trackText != null) {
						trackText.setText(trackLabel);
						trackText.setVisibility(View.VISIBLE);
					}
				} else {
					if (trackText != null)
						trackText.setVisibility(View.GONE);
				}
				
				TextView dateText = (TextView)this.findViewById(R.id.date_text);
				if (date != null && date.length() > 0) {
					if (dateText != null) {
						dateText.setText(date);
						dateText.setVisibility(View.VISIBLE);
					}
				} else {
					if (dateText != null)
						dateText.setVisibility(View.GONE);
				}
				
				// Description
				TextView descriptionText = (TextView)this.findViewById(R.id.description_text);
				if (descriptionText != null) {
					// A null description falls back to the no_description string instead of
					// keeping the previous track's text.
					if (description != null)
						descriptionText.setText(description);
					else
						descriptionText.setText(this.getString(R.string.no_description));
				}
				
				// Artist
				TextView artistLabelText = (TextView)this.findViewById(R.id.artist_heading);
				View artistSeparator = this.findViewById(R.id.artist_line);
				TextView artistText = (TextView)this.findViewById(R.id.artist_text);
				String artist = item.getArtist();
				// The heading, separator and value are shown or hidden together, so an empty
				// artist leaves no heading behind.
				if (artist != null && artist.length() > 0) {
					if (artistLabelText != null)
						artistLabelText.setVisibility(View.VISIBLE);

					if (artistSeparator != null)
						artistSeparator.setVisibility(View.VISIBLE);
					
					if (artistText != null) {
						artistText.setText(artist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistLabelText != null)
						artistLabelText.setVisibility(View.GONE);
					if (artistSeparator != null)
						artistSeparator.setVisibility(View.GONE);
					if (artistText != null)
						artistText.setVisibility(View.GONE);
				}
				
				this.refreshItemStatus(item.getUri());
				// The maximum is set before restoreProgress so a stored position is not clamped by
				// the previous track's maximum; a duration of 90 sets a maximum of 90000, and
				// items without a positive duration keep the old maximum.
				if (item.getDuration() > 0) {
					// Show the duration and set the seekbar maximum
					this.setTotalTime(TimeFormatter.formatSeconds(item.getDuration()));
					if (this.getSeekBar() != null)
						this.seekBar.setMax(item.getDuration() * 1000);
				}				
				this.restoreProgress(item.getUri());
				
				this.updateGotoItem();
				this.updateDownloadItems();
				// When bound, the same state mapping as AudioServiceReceiver's STATE_CHANGED
				// branch is applied, so a freshly shown track reflects the player without waiting
				// for a broadcast.
				if (this.audioService != null) {
					this.updatePlayPauseButtons(this.audioService.isPlaying());
					PlayerState playerState = this.audioService.getPlayerState();
					if (playerState == PlayerState.Playing) {
						this.updateProgress();
						this.stopProgressTimer();
						this.updateStatusText(this.resolveStatus(
								this.getCurrentUri(), CacheStatus.PLAYING));
					} else if (playerState == PlayerState.Paused) {
						this.startProgressTimer();
						this.updateStatusText(CacheStatus.PAUSED);
					} else if (playerState == PlayerState.Stopped) {
						this.resetProgress();
						this.stopProgressTimer();
						this.updateStatusText(this.resolveStatus(
								this.getCurrentUri(), CacheStatus.STOPPED));
					} else if (playerState == PlayerState.Preparing) {
						this.stopProgressTimer();
						if (this.playlist != null) {
							AudioItem playItem = this.playlist.getItem(this.trackIndex);
							if (playItem != null && playItem.isRemote() && 
									!(this.audioCache != null && this.audioCache.isCached(playItem.getUri())))
								this.setStatusText(this.getString(R.string.buffering));
						}
					}
				}
				String itemId = "Podcast (" + UiHelper.getActivityTitle(this, this.themeResId) + ")";
				
			}
		}
		
	}
	
	/**
	 * startService runs first, so the PLAY action is delivered even when already bound;
	 * bindService is called only while unbound and marks the bind as pending, and a bound screen
	 * just refreshes its progress.
	 */
	void bindAudioService(Intent playIntent) {
		this.startService(playIntent);
		if (!this.audioBound) {
			this.audioBindPending = true;
			this.bindService(playIntent, this.audioConnection, Context.BIND_AUTO_CREATE);
		} else {
			this.updateProgress();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.podcast_episode_podcast9268);
		
		// Status label
		TextView statusText = (TextView)this.findViewById(R.id.status_text);
		if (statusText != null) {
			try {
				// A parse failure leaves the layout's colour; the exception is swallowed.
				statusText.setTextColor(ColorParser.parseColor("#bebebe"));
			} catch (IllegalArgumentException e) {
				// Ignored
			} 
		}
		
		// Play/pause buttons
		if (this.playButton == null)
			this.playButton = (ImageButton)this.findViewById(R.id.play);
		// Both buttons and their container open the same context menu on long press.
		if (this.playButton != null) {
			this.playButton.setOnClickListener(this.playClick);
			this.registerForContextMenu(this.playButton);
		}
		
		if (this.pauseButton == null)
			this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
		if (this.pauseButton != null) {
			this.pauseButton.setOnClickListener(this.pauseClick);
			this.registerForContextMenu(this.pauseButton);
		}
		
		if (this.buttonsView == null)
			this.buttonsView = this.findViewById(R.id.buttons);
		if (this.buttonsView != null)
			this.registerForContextMenu(this.buttonsView);
		
		// Looked up once per instance by activity name; a negative result makes the action bar
		// fall back to the app name.
		if (this.themeResId == -1)
			this.themeResId = UiHelper.getActivityIndex(this, "com.mivorio.dev232445.app387456.Podcast9268");
		
		ActionBar actionBar = this.getSupportActionBar();
		if (actionBar != null) {
			UiHelper.setupActionBar(actionBar, true, themeHelper.getResourceId(this, "button_grid"));
			if (this.themeResId >= 0)
				UiHelper.setTitle(actionBar, UiHelper.getActivityTitle(this, this.themeResId));
			else
				UiHelper.setTitle(actionBar, this.getString(R.string.app_name));
		}

		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null)
			frosting.setBackgroundColor(0x7f333333);
		
		// Only the index is restored here; onStart then shows it, because trackIndex is no longer
		// -1 when it loads the playlist.
		if (savedInstanceState != null) {
			// Restore state from the previous instance
			this.trackIndex = savedInstanceState.getInt("Track");
			
			if (this.playlist != null && this.trackIndex != -1)
				this.playTrack(this.trackIndex);
		}
		
		if (this.playlist != null && this.trackIndex == -1) {
			// A playlist exists but no track is shown yet. Retrieve
			// the track index from the intent
			Intent playIntent = this.getIntent();
			if (playIntent != null) {
				int trackIndex = playIntent.getIntExtra("TRACK_INDEX", -1);
				
				// Retrieve the current playlist
				this.playlist = Podcast9268_PlaylistManager.getCurrentPlaylist();
				this.playTrack(trackIndex);
			}
		}
		
		ActivityHooks.onCreate(this);
		// Hardware volume keys adjust the music stream while this screen is in front.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	
	@Override
	protected void onDestroy() {
		ActivityHooks.onDestroy(this);
		super.onDestroy();
		
		if (this.backgroundImage != null) {
			this.backgroundImage.setImageDrawable(null);
			this.backgroundImage.setBackgroundDrawable(null);
			this.backgroundImage = null;
		}
	}
	
	
	@Override
	protected void onNewIntent(Intent intent) {
		// The playlist is replaced only when the manager has one, and a missing TRACK_INDEX leaves
		// the shown track unchanged.
		if (intent != null) {
			// Update the intent
			this.setIntent(intent);
			
			Playlist playlist = Podcast9268_PlaylistManager.getCurrentPlaylist();
			if (playlist != null)
				this.playlist = playlist;
			
			int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
			if (trackIndex != -1)
				this.playTrack(trackIndex);
		}
	}
	
	
	/**
	 * Skips ids already present in the menu, so an entry is not added twice.
	 */
	private static void addMenuItem(ContextMenu menu, int menuItemId, int stringResId) {
		if (menu.findItem(menuItemId) == null)
			menu.add(0, menuItemId, 0, stringResId);
	}
	
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
		ContextMenu.ContextMenuInfo menuInfo) {
		
		super.onCreateContextMenu(menu, v, menuInfo);
		if (menu != null) {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
			
			// Without both a bound cache and a playlist, only the header is set.
			if (this.audioCache != null && this.playlist != null) {
				AudioItem item = this.playlist.getItem(this.trackIndex);
				boolean isRemote = item != null && item.isRemote();
				// Local items and cached remote ones get player controls; an uncached remote item
				// gets download and stream choices instead.
				if (!isRemote || this.audioCache.isCached(this.getCurrentUri())) {
					if (this.audioService != null) {
						// Play is offered unless this exact track is the one the service is
						// playing.
						if (!this.isCurrentTrackActive() || !this.audioService.isPlaying())
							addMenuItem(menu, 15, R.string.audio_context_menu_play);
					} else {
						if (!this.isCurrentTrackActive() || !this.audioService.isPlaying())
							addMenuItem(menu, 15, R.string.audio_context_menu_play);
					}
					
					// isCurrentTrackActive implies a bound service, so audioService is non-null
					// when isPlaying or isPaused is called.
					if (this.isCurrentTrackActive() && this.audioService.isPlaying())
						addMenuItem(menu, 16, R.string.audio_context_menu_pause);
					
					if (this.isCurrentTrackActive() && (this.audioService.isPlaying() || this.audioService.isPaused()))
						addMenuItem(menu, 17, R.string.audio_context_menu_stop);
				} else {
					if (downloadEnabled && this.isDownloadable(this.getCurrentUri())) {
						addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
						addMenuItem(menu, 12, R.string.audio_context_menu_download);
					}
					
					if (this.isDownloading(this.getCurrentUri()))
						addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
					
					String url = this.getCurrentUri();
					CacheStatus status = this.audioCache != null 
							? this.audioCache.getStatus(url) : CacheStatus.NONE;
					// Streaming is offered only when nothing is already under way for the file:
					// NONE, CANCELLED or ERROR allow it, while DOWNLOADING or PAUSED hide it.
					boolean canStream = status != CacheStatus.STREAMING &&
							status != CacheStatus.DOWNLOADING && 
							status != CacheStatus.DOWNLOADED && 
							status != CacheStatus.PLAYING &&
							status != CacheStatus.PAUSED;
					if (canStream)
						addMenuItem(menu, 14, R.string.audio_context_menu_stream);
					
					if (this.isCurrentTrackActive() && this.audioService.isPlaying())
						addMenuItem(menu, 16, R.string.audio_context_menu_pause);
					
					if (this.isCurrentTrackActive() && (this.audioService.isPlaying() || this.audioService.isPaused()))
						addMenuItem(menu, 17, R.string.audio_context_menu_stop);
				}
				
				// Reads the field directly, so rewind appears only once the seek bar has been
				// looked up and its progress is past zero.
				if (this.seekBar != null && this.seekBar.getProgress() > 0)
					addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
				
				if (this.audioCache.isCached(this.getCurrentUri()))
					addMenuItem(menu, 19, R.string.audio_context_menu_delete);					
			}
		} // if (menu != null)
	}
	
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		
		boolean result = true;
		switch (item.getItemId()) {
			// 11 downloads and then plays (autoplay true); 12 below downloads only. With no bound
			// cache, the same request goes to AudioCacheService as a DOWNLOAD intent.
			case 11:
				if (this.audioCache != null)
					this.audioCache.download(this.getCurrentUri(), false, true);
				else {
					Intent downloadIntent = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.DOWNLOAD", null,
							this.getApplicationContext(), AudioCacheService.class);
					downloadIntent.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", this.getCurrentUri());
					downloadIntent.putExtra("com.mivorio.dev232445.app387456.extra.AUTOPLAY", true);
					this.startService(downloadIntent);
				}
			break;
			
			case 12:
				if (this.audioCache != null)
					this.audioCache.download(this.getCurrentUri(), false, false);
				else {
					Intent downloadIntent = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.DOWNLOAD", null,
							this.getApplicationContext(), AudioCacheService.class);
					downloadIntent.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", this.getCurrentUri());
					downloadIntent.putExtra("com.mivorio.dev232445.app387456.extra.AUTOPLAY", false);
					this.startService(downloadIntent);
				}
			break;
			
			// 14 streams regardless of the preferred mode; 15 uses playMode from the preferences.
			case 14:
				this.startPlayback(PlayMode.STREAM);
			break;
			
			case 16:
				if (this.isCurrentTrackActive())
					this.pausePlayback();
				
			break;
			
			// Stop only needs the service to hold this playlist, not this track.
			case 17:
				if (this.isPlaylistActive()) {
					Intent stopIntent = new Intent("com.mivorio.dev232445.app387456.audio.action.STOP", null,
							this.getApplicationContext(), AudioService.class);
					this.startService(stopIntent);
				}
				
			break;
			
			case 13:
				if (this.audioCache != null)
					this.audioCache.cancelDownload(this.getCurrentUri());
			break;
			
			case 15:
				this.startPlayback(this.playMode);
			break;
			
			// Seeks the service to 0 and zeroes the stored position of the playlist's current
			// item, which may differ from the shown track; the seek bar is reset only if the shown
			// track is the active one.
			case 18:
				if (this.isPlaylistActive()) {
					this.audioService.seekTo(0);
				
					if (this.audioCache != null && this.playlist != null) {
						AudioItem startingItem = this.playlist.getCurrentItem();
						if (startingItem != null)
							this.audioCache.setPosition(startingItem.getUri(), 0);
					}
					
					if (this.getSeekBar() != null) {
						if (this.isCurrentTrackActive()) {
							this.seekBar.setProgress(0);
							this.setCurrentTime("0:00");
						}
					}
				}
			break;
			
			case 19:
				if (this.audioCache != null)
					this.audioCache.delete(this.getCurrentUri());
				else {
					Intent deleteIntent = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.DELETE", null,
							this.getApplicationContext(), AudioCacheService.class);
					deleteIntent.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", this.getCurrentUri());
					this.startService(deleteIntent);
				}
			break;
			
			default:
				result = super.onContextItemSelected(item);
			break;
		}
		
		return result;
	}
	
	
	/**
	 * Acts only when the service holds this playlist and this track; the PAUSED status is written
	 * to the cache before the PAUSE intent is sent.
	 */
	final void pausePlayback() {
		if (this.audioService != null && this.playlist != null) {
			boolean playlistActive = this.playlist.isSamePlaylist(this.audioService.getPlaylist()) 
					&& this.audioService.getTrackIndex() == this.trackIndex;
			if (playlistActive) {
				if (this.audioCache != null)
					this.audioCache.setStatus(this.getCurrentUri(), CacheStatus.PAUSED);
				
				Intent pauseIntent = new Intent("com.mivorio.dev232445.app387456.audio.action.PAUSE", null,
						this.getApplicationContext(), AudioService.class);
				this.startService(pauseIntent);
			}
		}
	}
	
	
	/**
	 * Picks how to play the shown track. Local files and live streams play directly. A supported
	 * remote item plays from the cache when cached, streams when playMode is STREAM, and otherwise
	 * is downloaded with autoplay when its status allows; other items do nothing. When bound, the
	 * service is first given this playlist and marked as user-initiated.
	 */
	void startPlayback(PlayMode playMode) {
		if (this.playlist != null && this.playlist.isValidIndex(this.trackIndex)) {
			if (this.audioService != null) {
				this.audioService.setPlaylist(this.playlist);
				this.audioService.syncPlaylist();
				this.audioService.setUserInitiated(true);
			}

			AudioItem item = this.playlist.getItem(this.trackIndex);
			if (item != null) {
				if (!item.isLocalFile() && !item.isLiveStream()) {
					if (!item.isUnsupported() && item.isRemote()) {
						if (this.audioCache != null) {
							if (this.audioCache.isCached(item.getUri())) {
								// File is cached: play it
								Intent playIntent = new Intent("com.mivorio.dev232445.app387456.audio.action.PLAY",
										null, this.getApplicationContext(), AudioService.class);
								playIntent.putExtra("com.mivorio.dev232445.app387456.extra.TRACK_INDEX", this.trackIndex);
								playIntent.putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 2);
								// The start position comes from the seek bar, or 0 without one,
								// and is stored in the cache too, so the cache and the SEEK_TO
								// extra agree.
								int start = this.getSeekPosition();
								playIntent.putExtra("com.mivorio.dev232445.app387456.extra.SEEK_TO", start);
								this.audioCache.setPosition(item.getUri(), start);
								
								// If the service is already streaming this file, the status says
								// STREAMING rather than PLAYING.
								if (this.audioService != null && this.isCurrentFile(this.audioService.getCurrentItem().getUri())
										&& this.audioService.isStreaming())
									this.updateStatusText(CacheStatus.STREAMING);
								else
									this.updateStatusText(CacheStatus.PLAYING);
								
								this.bindAudioService(playIntent);
							} else if (playMode == PlayMode.STREAM) {
								Intent playIntent = new Intent("com.mivorio.dev232445.app387456.audio.action.PLAY",
										null, this.getApplicationContext(), AudioService.class);
								playIntent.putExtra("com.mivorio.dev232445.app387456.extra.TRACK_INDEX", this.trackIndex);
								playIntent.putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 2);
								int start = this.getSeekPosition();
								playIntent.putExtra("com.mivorio.dev232445.app387456.extra.SEEK_TO", start);
								this.audioCache.setPosition(item.getUri(), start);
									
								// Conversely, if the service is already playing this file from a
								// local copy, PLAYING is shown instead of STREAMING.
								if (this.audioService != null && this.isCurrentFile(this.audioService.getCurrentItem().getUri())
										&& this.audioService.isPlayingLocalFile()) 
									this.updateStatusText(CacheStatus.PLAYING);
								else
									this.updateStatusText(CacheStatus.STREAMING);
								
								// Not in the cache: stream it
								this.bindAudioService(playIntent);
							} else if (this.isDownloadable(item.getUri())) {
								// Download the file and cache it
								String url = item.getUri();
								if (url != null && url.length() > 0) {
									if (StorageChecker.isExternalStorageAvailable()) {
										// Remember the current position
										this.audioCache.setPosition(item.getUri(), this.getSeekPosition());
										// The last argument is the autoplay choice, as in context
										// case 11; a false return means the download was not
										// queued, and the user is told.
										boolean queued = 
												this.audioCache.download(url, false, true);
										if (!queued) {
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
						} else {
							Toast.makeText(this, 
									R.string.error_unable_to_access_cache,
									Toast.LENGTH_LONG).show();
						}
					} // if (!item.isUnsupported() && item.isRemote())
				} else {
					// Live stream or local item: play it directly
					Intent playIntent = new Intent("com.mivorio.dev232445.app387456.audio.action.PLAY",
							null, this.getApplicationContext(), AudioService.class);
					playIntent.putExtra("com.mivorio.dev232445.app387456.extra.TRACK_INDEX", this.trackIndex);
					playIntent.putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 2);
					int start = this.getSeekPosition();
					playIntent.putExtra("com.mivorio.dev232445.app387456.extra.SEEK_TO", start);
					if (this.audioCache != null)
						this.audioCache.setPosition(item.getUri(), start);
					this.updateStatusText(CacheStatus.PLAYING);
					
					this.bindAudioService(playIntent);
				}
			}
		}
	}
	
	
	/**
	 * Null or empty never match, so an empty extra cannot equal the empty URI that getCurrentUri
	 * returns when no track is shown.
	 */
	final boolean isCurrentFile(String file) {
		return file != null && file.length() > 0 && file.equals(this.getCurrentUri());
	}
	
	
	/**
	 * False without a bound cache; true for QUEUED or DOWNLOADING.
	 */
	private boolean isDownloading(String url) {
		if (this.audioCache == null)
			return false;
		CacheStatus status = this.audioCache.getStatus(url);
		return status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING;
	}
	
	
	/**
	 * False without a bound cache; every status except QUEUED, DOWNLOADING, DOWNLOADED and PLAYING
	 * counts, so NONE, ERROR or PAUSED allow a new download.
	 */
	private boolean isDownloadable(String url) {
		if (this.audioCache == null)
			return false;
		CacheStatus status = this.audioCache.getStatus(url);
		return status != CacheStatus.QUEUED &&
				status != CacheStatus.DOWNLOADING &&
				status != CacheStatus.DOWNLOADED &&
				status != CacheStatus.PLAYING;
	}
	
	
	/**
	 * Only a positive stored position is applied; 0 leaves the seek bar as it is.
	 */
	final void restoreProgress(String file) {
		// Restore the player's position
		if (this.audioCache != null) {
			int position = this.audioCache.getPosition(file);
			if (position > 0) {
				if (this.getSeekBar() != null) {
					this.seekBar.setProgress(position);
					this.setCurrentTime(TimeFormatter.formatMillis(position));
				}
			}
		}
	}
	
	
	@Override
	public void onBackPressed() {
		ActivityHooks.onBackPressed(this);
		this.finish();
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
		ActivityHooks.onStart(this);
		
		if (this.playlist == null) {
			this.playlist = Podcast9268_PlaylistManager.getCurrentPlaylist();
			this.playlist = Podcast9268_PlaylistManager.getCurrentPlaylist();
		}
		
		// A remembered index wins over the launch intent, so a restored or already shown track
		// stays after a restart.
		if (this.playlist != null) {
			if (this.trackIndex != -1)
				this.playTrack(this.trackIndex);
			else {
				Intent playIntent = this.getIntent();
				if (playIntent != null) {
					int trackIndex = playIntent.getIntExtra("TRACK_INDEX", -1);
					
					if (trackIndex != -1)
						this.playTrack(trackIndex);
				}
			}
		}

		// Read on every start, so a changed preference applies when the user returns from the
		// preferences screen.
		this.playMode = PodcastPreferences.getDefaultPlayMode(this);
		
		// Bind to the audio service
		if (!this.audioBound && !this.audioBindPending) {
			this.audioBindPending = true;
			
			Intent intent = new Intent("com.mivorio.dev232445.app387456.audio.action.START", null,
					this.getApplicationContext(), AudioService.class);
			intent.putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 2);
			this.bindService(intent, this.audioConnection, Context.BIND_AUTO_CREATE);
		}
				
		if (!this.cacheBound && !this.cacheBindPending) {
			this.cacheBindPending = true;
			
			// Bind to the audio cache service
			Intent cacheIntent = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.START", null,
					this.getApplicationContext(), AudioCacheService.class);
			this.bindService(cacheIntent, this.cacheConnection, Context.BIND_AUTO_CREATE);
		}

		// Register the receivers (listen for broadcasts from the services)
		IntentFilter filter = null;
		// Each receiver is created and registered only when its field is null; onStop unregisters
		// and clears them, so each start registers a fresh set once.
		if (this.audioServiceReceiver == null) {
			filter = new IntentFilter("com.mivorio.dev232445.app387456.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev232445.app387456.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev232445.app387456.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev232445.app387456.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev232445.app387456.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			this.audioServiceReceiver = new Podcast9268_Episode$AudioServiceReceiver(this);
			if (this.audioServiceReceiver != null) {
				this.registerReceiver(this.audioServiceReceiver, filter);
			}
		}
		
		if (this.fileDownloaderReceiver == null) {
			filter = new IntentFilter("com.mivorio.dev232445.app387456.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev232445.app387456.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.mivorio.dev232445.app387456.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev232445.app387456.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			this.fileDownloaderReceiver = new Podcast9268_Episode$FileDownloaderReceiver(this);
			if (this.fileDownloaderReceiver != null) {
				this.registerReceiver(this.fileDownloaderReceiver, filter);
			}
		}
		
		if (this.audioCacheReceiver == null) {
			filter = new IntentFilter("com.mivorio.dev232445.app387456.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			this.audioCacheReceiver = new Podcast9268_Episode$AudioCacheServiceReceiver(this);
			if (this.audioCacheReceiver != null) {
				this.registerReceiver(this.audioCacheReceiver, filter);
			}
		}

		// With audioService still null, this only looks up the seek bar.
		this.updateProgress();
	}
	
	
	/**
	 * Exactly one of play and pause is visible, and the container gets pauseClick while playing
	 * and playClick otherwise, matching the visible button.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		if (this.playButton == null)
			this.playButton = (ImageButton)this.findViewById(R.id.play);
		if (this.pauseButton == null)
			this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
		if (this.buttonsView == null)
			this.buttonsView = this.findViewById(R.id.buttons);
		if (this.buttonsView != null) {
			this.buttonsView.setOnClickListener(
					isPlaying ? this.pauseClick : this.playClick);
		}
		if (this.playButton != null)
			this.playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
		if (this.pauseButton != null)
			this.pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
	}
	
	
	void updateStatusText(CacheStatus status) {
		if (this.statusText == null)
			this.statusText = (TextView)this.findViewById(R.id.status_text);
		if (this.statusText != null) {
			// STOPPED and READY clear the text; every other status shows its label.
			switch (status) {
				case STOPPED:
				case READY:
					this.statusText.setText("");
				break;
				
				default:
					this.statusText.setText(status.getLabel(this));
				break;
			}
		}
	}
	
	
	private int getSeekPosition() {
		int start = 0;
		if (this.getSeekBar() != null)
			start = this.seekBar.getProgress();
		
		return start;
	}

	
	final void refreshItemStatus(String url) {
		if (this.audioCache != null)
			this.updateStatusText(this.audioCache.getStatus(url));
	}

	
	/**
	 * Returns an empty string when there is no playlist or no item at trackIndex.
	 */
	final String getCurrentUri() {
		String url = "";
		if (this.playlist != null) {
			AudioItem item = this.playlist.getItem(this.trackIndex);
			if (item != null)
				url = item.getUri();
		}
		
		return url;
	}
	
	
	final void setStatusText(String sequenceValue) {
		if (this.statusText == null)
			this.statusText = (TextView)this.findViewById(R.id.status_text);
		if (this.statusText != null)
			this.statusText.setText(sequenceValue);
	}
	
	
	/**
	 * True when the service holds this playlist, whatever track it is on; isCurrentTrackActive
	 * also requires the shown track.
	 */
	private boolean isPlaylistActive() {
		return this.audioService != null && 
				this.playlist != null && 
				this.playlist.isSamePlaylist(this.audioService.getPlaylist());
		
	}
	
	
	private boolean isCurrentTrackActive() {
		return this.audioService != null && 
				this.playlist != null && 
				this.playlist.isSamePlaylist(this.audioService.getPlaylist())
				&& this.audioService.getTrackIndex() == this.trackIndex;
		
	}
	
	
	/**
	 * Order matters: the cache is saved while audioCache may still be set, before the unbind below
	 * clears it.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		
		// Save the cache data
		if (this.audioCache != null) {
			this.audioCache.saveCache("Podcast9268_cache.dat");
		} else {
			// When the cache is unbound, a SAVE_CACHE intent with the same file name asks
			// AudioCacheService to save instead.
			Intent saveIntent = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.SAVE_CACHE", null,
					this.getApplicationContext(), AudioCacheService.class);
			saveIntent.putExtra("com.mivorio.dev232445.app387456.extra.FILENAME", "Podcast9268_cache.dat");
			this.startService(saveIntent);
		}		
		
		if (this.audioBound || this.audioBindPending) {
			this.unbindService(this.audioConnection);
			this.audioBound = false;
			this.audioBindPending = false;
			this.audioService = null;
		}
		if (this.cacheBound || this.cacheBindPending) {
			this.unbindService(this.cacheConnection);
			this.cacheBound = false;
			this.cacheBindPending = false;
			this.audioCache = null;
		}
		
		if (this.audioServiceReceiver != null) {
			this.unregisterReceiver(this.audioServiceReceiver);
			this.audioServiceReceiver = null;
		}
		
		if (this.fileDownloaderReceiver != null) {
			this.unregisterReceiver(this.fileDownloaderReceiver);
			this.fileDownloaderReceiver = null;
		}
		
		if (this.audioCacheReceiver != null) {
			this.unregisterReceiver(this.audioCacheReceiver);
			this.audioCacheReceiver = null;
		}

		// Cleared so getSeekBar, setStatusText and updateStatusText look the views up again after
		// the next start.
		this.statusText = null;
		this.seekBar = null;
		
		ActivityHooks.stopSession();
	}

	
	final void resetProgress() {
		if (this.seekBar == null)
			this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
		if (this.seekBar != null)
			this.seekBar.setProgress(0);
		this.setCurrentTime("0:00");
	}
	
	
	/**
	 * Always re-finds the seek bar and does nothing more while the service is unbound. When the
	 * service is prepared on this playlist and track, the bar takes the service duration and
	 * position, and progressRunnable is posted 1000 ms later while playing. Otherwise the bar
	 * shows the position the cache stored for the shown item, or 0.
	 */
	final void updateProgress() {
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (this.seekBar != null && this.audioService != null) {
			boolean playlistActive = this.playlist != null && 
					this.playlist.isSamePlaylist(this.audioService.getPlaylist());
			boolean isSource = playlistActive &&
					this.audioService.getTrackIndex() == this.trackIndex;
			if (this.audioService.isPrepared() && isSource) {
				this.seekBar.setMax(this.audioService.getDuration());
				int elapsed = this.audioService.getPosition();
				if (elapsed > 0) {
					this.seekBar.setProgress(elapsed);
					this.setCurrentTime(TimeFormatter.formatMillis(elapsed));
				} else {
					this.seekBar.setProgress(0);
					this.setCurrentTime("0:00");
				}
				int duration = this.audioService.getDuration();
				if (duration > 0)
					this.setTotalTime(TimeFormatter.formatMillis(duration));
				else
					this.setTotalTime("0:00");
				
				if (this.audioService.isPlaying()) {
					this.seekBar.postDelayed(this.progressRunnable, 1000);
				}
			} else {
				// Load the position of the track
				AudioItem item = this.playlist != null ?
						this.playlist.getItem(this.trackIndex) : null;
				if (this.audioCache != null && item != null) {
					int position = this.audioCache.getPosition(item.getUri());
					if (position > 0) {
						this.seekBar.setProgress(position);
						this.setCurrentTime(TimeFormatter.formatMillis(position));
					} else {
						this.seekBar.setProgress(0);
						this.setCurrentTime("0:00");
					}
				} else {
					this.seekBar.setProgress(0);
				}
			}
			
			// A new listener is attached on every call.
			this.seekBar.setOnSeekBarChangeListener(new EpisodeSeekBarListener2(this));
			
			// Show play or pause depending on whether this track is playing
			boolean progressUpdated = this.audioService != null &&
					this.audioService.isPlaying() && isSource;
			// Pause is shown only when the service is playing this exact track.
			this.updatePlayPauseButtons(progressUpdated);
		}
	}

	
	final void startProgressTimer() {
		if (this.progressTimer != null)
			this.progressTimer.startBlinking();
	}
	
	
	/**
	 * Does nothing until the current-time view has been looked up; afterwards it leaves that view
	 * visible, whatever state the blinking left it in.
	 */
	final void stopProgressTimer() {
		if (this.progressTimer != null && this.currentTimeText != null) {
			this.progressTimer.stopBlinking();
			
			// Ensure the texts are visible
			this.currentTimeText.setVisibility(View.VISIBLE);
		}
	}
	
	
	private void setTotalTime(String totalTime) {
		if (this.totalTimeText == null)
			this.totalTimeText = (TextView)this.findViewById(R.id.time_total);
		if (this.totalTimeText != null)
			this.totalTimeText.setText(totalTime);
	}
	
	
	final void setCurrentTime(String currentTime) {
		if (this.currentTimeText == null)
			this.currentTimeText = (TextView)this.findViewById(R.id.time_current);
		if (this.currentTimeText != null)
			this.currentTimeText.setText(currentTime);
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		ActivityHooks.onResume(this);
	}
	
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Save the current track so it can be restored in onCreate
		super.onSaveInstanceState(outState);
		
		// onCreate reads this back under the same "Track" key.
		outState.putInt("Track", this.trackIndex);
	}
	

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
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
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			// Dialog id 0 is built by DialogFactory; other ids go to the framework.
			case 0: {
				dialog = DialogFactory.create(this);
			} break;
			default: {
				dialog = super.onCreateDialog(id);
			} break;
		}
		
		return dialog;
	}


	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
			default: {
				super.onPrepareDialog(id, dialog);
				break;
			}
		}
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = this.getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);
		
		this.gotoItem = menu.findItem(R.id.goto_current_track);
		this.downloadItem = menu.findItem(R.id.download);
		this.cancelDownloadItem = menu.findItem(R.id.cancel_download);
		this.deleteItem = menu.findItem(R.id.delete);
		
		// The share text is built once, when the menu is created, from the track shown at that
		// moment.
		if (this.shareEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider actionProvider = (ShareActionProvider)shareItem.getActionProvider();
				actionProvider.setShareHistoryFileName("share_history.xml");
				
				String shareText = "";
				String title = this.getTitle().toString();
				
				if (this.playlist != null) {
					// Share the current track info, if possible
					AudioItem item = this.playlist.getItem(this.trackIndex);
					if (item != null) {
						String trackTitle = item.getTitle();
						String author = item.getArtist();
						String extra = item.getAlbum();
						String dateText = item.getDate();
						boolean hasAuthor = author != null && author.length() > 0;
						boolean hasExtra = extra != null && extra.length() > 0;
						boolean hasDate = dateText != null && dateText.length() > 0;
						
						// Details are added in parentheses: title "Ep", artist "A", album "B" and
						// a parseable date give "Ep (A, B, <date>)", then a space and the URI; a
						// date DateParser cannot parse is left out.
						if (hasAuthor || hasExtra || hasDate) {
							String detailsText = " (";
							if (hasAuthor) {
								detailsText += author;
								if (hasExtra)
									detailsText += ", " + extra;
								if (hasDate) {
									Date date = DateParser.parse(dateText);
									if (date != null)
										detailsText += ", " + DateUtils.formatDateTime(this, date.getTime(), 
												DateUtils.FORMAT_ABBREV_ALL | 
												DateUtils.FORMAT_SHOW_DATE);
								}
							} else if (hasExtra) {
								detailsText += extra;
								if (hasDate) {
									Date date = DateParser.parse(dateText);
									if (date != null)
										detailsText += ", " + DateUtils.formatDateTime(this, date.getTime(), 
												DateUtils.FORMAT_ABBREV_ALL | 
												DateUtils.FORMAT_SHOW_DATE);
								}
							}

							else if (hasDate) {
								Date date = DateParser.parse(dateText);
								if (date != null)
									detailsText += DateUtils.formatDateTime(this, date.getTime(), 
											DateUtils.FORMAT_ABBREV_ALL | 
											DateUtils.FORMAT_SHOW_DATE);
							}
									
							detailsText += ")";
									
							trackTitle += detailsText;
						}
						
						shareText = trackTitle + " " + item.getUri();		
					}
				} else {
					// Without a playlist, the activity title is shared.
					shareText = title;
				}
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, 
					this.getString(R.string.listening_to, shareText));
				actionProvider.setShareIntent(shareIntent);
			}
		} else {
			// With sharing off, the entry is removed from the inflated menu.
			menu.removeItem(R.id.share);
		}
		
		UiHelper.addCommonMenuItems(inflater, menu, true);
		return super.onCreateOptionsMenu(menu);
	}
	
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (this.gotoItem != null) {
			// Go to current track is visible only when the service holds this playlist and its
			// current index is set and differs from the shown one, e.g. playing 3 while showing 5.
			boolean playlistActive = this.playlist != null && this.audioService != null;
			if (playlistActive) {
				playlistActive = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
				int currentTrack = this.playlist.getCurrentIndex();
				this.gotoItem.setVisible(playlistActive && currentTrack != -1
						&& currentTrack != this.trackIndex);
			} else {
				this.gotoItem.setVisible(false);
			}
		}
		
		// Download needs a remote, uncached item whose status allows a new download; cancel shows
		// for QUEUED or DOWNLOADING; delete needs a remote item that is in the cache.
		if (downloadEnabled && this.audioCache != null && this.playlist != null) {
			String url = this.getCurrentUri();
			AudioItem item = this.playlist.getItem(this.trackIndex);
			boolean isDownloadable = item != null && item.isRemote() && !this.audioCache.isCached(url);
			
			if (this.downloadItem != null) {
				boolean itemVisible = isDownloadable && this.isDownloadable(url);
				this.downloadItem.setVisible(itemVisible);
			}
			if (this.cancelDownloadItem != null) {
				boolean itemVisible = isDownloadable && this.isDownloading(url);
				this.cancelDownloadItem.setVisible(itemVisible);
			}
			if (this.deleteItem != null) {
				boolean itemVisible = item != null && item.isRemote() && this.audioCache.isCached(this.getCurrentUri());
				this.deleteItem.setVisible(itemVisible);
			}
		} else {
			if (this.downloadItem != null)
				this.downloadItem.setVisible(false);
			if (this.cancelDownloadItem != null)
				this.cancelDownloadItem.setVisible(false);
			if (this.deleteItem != null)
				this.deleteItem.setVisible(false);
		}
		
		return super.onPrepareOptionsMenu(menu);
	}

	
	/**
	 * Hides the entry when unbound, when nothing is shown, when the service holds another
	 * playlist, or when the playlist's current track is the shown one; the menu is invalidated
	 * only if visibility changes.
	 */
	final void updateGotoItem() {
		// Show the item only while the playlist is playing another track
		boolean visible = true;
		if (this.gotoItem != null) {
			boolean wasVisible = this.gotoItem.isVisible();
			if (this.audioService == null || this.trackIndex == -1 || !this.isPlaylistActive()
					|| (this.playlist != null && this.playlist.getCurrentIndex() == this.trackIndex))
				visible = false;
			if (wasVisible != visible) {
				this.gotoItem.setVisible(visible);
				this.invalidateOptionsMenu();
			}
		}
	}


	/**
	 * Recomputes the three download entries from the cache and invalidates the menu only when one
	 * of them changed, since the receivers call this often, e.g. on every progress broadcast; here
	 * cancel is shown only for DOWNLOADING.
	 */
	final void updateDownloadItems() {
		boolean changed = false;
		if (this.audioCache != null && this.playlist != null) {
			String url = this.getCurrentUri();
			AudioItem item = this.playlist.getItem(this.trackIndex);
			boolean isDownloadable = item != null && item.isRemote() && !this.audioCache.isCached(url);
			
			if (this.downloadItem != null) {
				boolean wasVisible = this.downloadItem.isVisible();
				boolean itemVisible = isDownloadable && this.isDownloadable(url);
				if (wasVisible != itemVisible) {
					this.downloadItem.setVisible(itemVisible);
					changed = true;
				}
			}
			if (this.cancelDownloadItem != null) {
				boolean wasVisible = this.cancelDownloadItem.isVisible();
				boolean itemVisible = isDownloadable && this.audioCache != null
						&& this.audioCache.getStatus(url) == CacheStatus.DOWNLOADING;
				if (wasVisible != itemVisible) {
					this.cancelDownloadItem.setVisible(itemVisible);
					changed = true;
				}
			}
			if (this.deleteItem != null) {
				boolean wasVisible = this.deleteItem.isVisible();
				boolean itemVisible = item != null && item.isRemote() && this.audioCache.isCached(this.getCurrentUri());
				if (wasVisible != itemVisible) {
					this.deleteItem.setVisible(itemVisible);
					changed = true;
				}
			}
		} else {
			// Without a bound cache or a playlist, all three entries are hidden.
			if (this.downloadItem != null && this.downloadItem.isVisible()) {
				this.downloadItem.setVisible(false);
				changed = true;
			}
			if (this.cancelDownloadItem != null && this.cancelDownloadItem.isVisible()) {
				this.cancelDownloadItem.setVisible(false);
				changed = true;
			}
			if (this.deleteItem != null && this.deleteItem.isVisible()) {
				this.deleteItem.setVisible(false);
				changed = true;
			}
		}
		
		if (changed)
			this.invalidateOptionsMenu();
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
			case R.id.preferences: {
				Intent prefsIntent = new Intent(this, PodcastPreferences.class);
				this.startActivity(prefsIntent);
			} break;
			
			// Download from the options menu never autoplays, matching context item 12.
			case R.id.download: {
				if (this.audioCache != null)
					this.audioCache.download(this.getCurrentUri(), false, false);
				else {
					Intent downloadIntent = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.DOWNLOAD", null,
							this.getApplicationContext(), AudioCacheService.class);
					downloadIntent.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", this.getCurrentUri());
					downloadIntent.putExtra("com.mivorio.dev232445.app387456.extra.AUTOPLAY", false);
					this.startService(downloadIntent);
				}
			} break;
			
			// Cancel has no fallback intent, so it does nothing while the cache is unbound.
			case R.id.cancel_download: {
				if (this.audioCache != null)
					this.audioCache.cancelDownload(this.getCurrentUri());
			} break;
			
			case R.id.delete: {
				if (this.audioCache != null)
					this.audioCache.delete(this.getCurrentUri());
				else {
					Intent deleteIntent = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.DELETE", null,
							this.getApplicationContext(), AudioCacheService.class);
					deleteIntent.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", this.getCurrentUri());
					this.startService(deleteIntent);
				}
			} break;
			
			// Moves the screen to the playlist's current track, or tells the user when there is no
			// current track or no playlist.
			case R.id.goto_current_track: {
				if (this.playlist != null) {
					int currentTrackIndex = this.playlist.getCurrentIndex();
					if (currentTrackIndex != -1)
						this.playTrack(currentTrackIndex);
					else {
						Toast.makeText(this, R.string.no_current_track, 
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, 
							Toast.LENGTH_LONG).show();
				}
			} break;
			
			case R.id.rewind: {
				if (this.isPlaylistActive()) {
					this.audioService.seekTo(0);
					
					if (this.audioCache != null && this.playlist != null) {
						AudioItem startingItem = this.playlist.getCurrentItem();
						if (startingItem != null)
							this.audioCache.setPosition(startingItem.getUri(), 0);
					}
					
					if (this.getSeekBar() != null) {
						if (this.isCurrentTrackActive()) {
							this.seekBar.setProgress(0);
							this.setCurrentTime("0:00");
						}
					}
				}
			} break;
			
			case R.id.stop: {
				if (this.isPlaylistActive()) {
					Intent stopIntent = new Intent("com.mivorio.dev232445.app387456.audio.action.STOP", null,
							this.getApplicationContext(), AudioService.class);
					this.startService(stopIntent);
				}
			} break;
			
			// Unknown ids go first to the shared UiHelper handler and only then to the framework.
			default:
				if (UiHelper.handleMenuItem(this, item)) {
					handled = true;
				} else {
					handled = super.onOptionsItemSelected(item);
				}
				break;
		}

		return handled;
	}
}
