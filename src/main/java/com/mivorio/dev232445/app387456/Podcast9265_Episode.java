/*
 * Runs the episode screen. It shows one playlist track with its metadata and progress, and drives
 * playback and downloads through two bound services, an audio service and an audio cache service.
 * onStart loads the playlist, shows the track, binds both services and registers three broadcast
 * receivers. onStop saves the cache, unbinds and unregisters, so the services and receivers exist
 * only between those two calls. Menus and receivers work on shared state: trackIndex, playlist,
 * the service references and lazily found views. The service fields are null outside a binding,
 * and most paths check for that, falling back to start intents.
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

/**
 * Displays playback controls and handles playback either by streaming or by
 * instructing a {@link AudioService} object to play a cached local file.
 */
public class Podcast9265_Episode extends SherlockActivity {
	/**
	 * Static, so all instances share it. It is never assigned in this class, so the download
	 * entries depend only on the cache service and the item's state.
	 */
	private static boolean downloadAllowed = true;
	/**
	 * Context-menu item IDs. addMenuItem adds each at most once, and onContextItemSelected
	 * dispatches on them.
	 */
	private final static int MENU_DOWNLOAD_AND_PLAY = 11;
	private final static int MENU_DOWNLOAD = 12;
	private final static int MENU_CANCEL_DOWNLOAD = 13;
	private final static int MENU_STREAM = 14;
	private final static int MENU_PLAY = 15;
	private final static int MENU_PAUSE = 16;
	private final static int MENU_STOP = 17;
	private final static int MENU_REWIND = 18;
	private final static int MENU_DELETE = 19;

	private static ResourceLookup resourceLookup = new ResourceLookup();

	/**
	 * Each receiver is created and registered in onStart, then unregistered and nulled in onStop.
	 * The null check there keeps it from being registered twice.
	 */
	private Podcast9265_Episode$AudioCacheServiceReceiver cacheReceiver;
	private MenuItem gotoTrackItem;
	private MenuItem downloadItem;

	private MenuItem cancelDownloadItem;

	private MenuItem deleteItem;

	private TextView totalTimeText;

	private ImageView backgroundImage;
	boolean cacheFlag;
	/**
	 * Null outside a cache binding and cleared in onStop. While it is null, commands fall back to
	 * start intents or are skipped.
	 */
	AudioCacheService cacheService;
	/**
	 * cacheBound and cacheBinding together stop a second bindService call. onStop unbinds when
	 * either one is set.
	 */
	boolean cacheBound;

	private boolean cacheBinding;
	ProgressBar downloadProgress;

	Playlist playlist;

	/**
	 * Stays -1 until onCreate looks up the activity index. A negative result makes the title fall
	 * back to app_name.
	 */
	int iconResId = -1;
	/**
	 * Index of the track shown; -1 means none. It is saved as "Track" across recreation and
	 * compared with the service's index to decide whether this screen owns the playback.
	 */
	int trackIndex = -1;

	SeekBar seekBar;
	TextView currentTimeText;

	private TextView statusText;

	private ImageButton playButton;
	private ImageButton pauseButton;

	private View buttonsView;
	private boolean shareEnabled = false;

	/**
	 * Starting mode only. onStart replaces it with the preference value, and MENU_PLAY plays with
	 * it.
	 */
	PlayMode playMode = PlayMode.STREAM;
	/**
	 * Created together with the activity on the main thread, so tasks posted to it run there.
	 */
	final Handler handler = new Handler();

	private Podcast9265_Episode$PlayClickListener4 playClickListener = new Podcast9265_Episode$PlayClickListener4(this);
	private Podcast9265_Episode$PauseClickListener2 pauseClickListener = new Podcast9265_Episode$PauseClickListener2(this);

	/** Service used for playback */
	AudioService audioService;
	/** True when we have a bound service connection */
	boolean serviceBound;

	/** Used to prevent duplicate service bind requests */
	private boolean serviceBinding;

	private Podcast9265_Episode$AudioServiceReceiver audioReceiver;

	private Podcast9265_Episode$FileDownloaderReceiver downloaderReceiver;

	private ServiceConnection audioConnection = new Podcast9265_Episode$AudioServiceConnection2(this);

	private ServiceConnection cacheConnection = new Podcast9265_Episode$CacheServiceConnection5(this);

	/**
	 * Used only through startBlinking and stopBlinking in the timer methods below.
	 */
	private ProgressTicker progressTimer = new ProgressTicker(new Podcast9265_Episode$ProgressCallback(this));

	/**
	 * updateProgress posts it on the seek bar 1000 ms ahead while audio is playing.
	 */
	Runnable positionUpdater = new Podcast9265_Episode$PositionRunnable(this);

	/** {@inheritDoc} */
	@Override
	public void onBackPressed() {
		ActivityHooks.onBackPressed(this);

		this.finish();
	}

	/** {@inheritDoc} */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {

		case MENU_CANCEL_DOWNLOAD:
			if (cacheService != null) {
				// Cancelling needs the bound cache service. Without it, this choice does nothing.
				cacheService.cancelDownload(this.getCurrentUrl());
			}
			break;

		case MENU_DOWNLOAD:
			if (cacheService != null) {
				// Autoplay is off here, matching the false AUTOPLAY extra of the intent fallback.
				// Download-and-play passes true in the same place.
				cacheService.download(this.getCurrentUrl(), false, false);
			} else {
				// Without a bound cache service, the request goes out as a start intent with the
				// URL and AUTOPLAY. A later DOWNLOADED broadcast with AUTOPLAY true makes the
				// cache receiver start playback.
				Intent intent = new Intent(
						"com.mivorio.dev232445.app387456.AudioCache.action.DOWNLOAD", null,
						this.getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", this
						.getCurrentUrl());
				intent.putExtra("com.mivorio.dev232445.app387456.extra.AUTOPLAY", false);
				this.startService(intent);
			}

			break;

		case MENU_DELETE:
			if (cacheService != null) {
				cacheService.delete(this.getCurrentUrl());
			} else {
				Intent intent = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.DELETE",
						null, this.getApplicationContext(),
						AudioCacheService.class);
				intent.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", this
						.getCurrentUrl());
				this.startService(intent);
			}

			break;
			
		case MENU_DOWNLOAD_AND_PLAY:
			if (cacheService != null) {
				cacheService.download(this.getCurrentUrl(), false, true);
			} else {
				Intent intent = new Intent(
						"com.mivorio.dev232445.app387456.AudioCache.action.DOWNLOAD", null,
						this.getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", this
						.getCurrentUrl());
				intent.putExtra("com.mivorio.dev232445.app387456.extra.AUTOPLAY", true);
				this.startService(intent);
			}
			break;

		case MENU_PAUSE:
			// Pausing applies only when the service is on this exact track. pausePlayback checks
			// this again.
			if (isCurrentPlaying()) {
				pausePlayback();
			}
			break;

		case MENU_PLAY:
			play(this.playMode);
			break;

		case MENU_REWIND:
			// Rewind needs only a matching playlist. The zero position is stored for the
			// playlist's current item, and this screen's seek bar is reset only when its own track
			// is the one playing.
			if (isCurrentTrackPlaying()) {
				// Seek to the beginning
				audioService.seekTo(0);
				if (cacheService != null && playlist != null) {
					// Update cache to indicate new play position
					AudioItem currentItem = playlist.getCurrentItem();
					if (currentItem != null) {
						cacheService.setPosition(currentItem.getUri(), 0);
					}
				}

				if (this.getSeekBar() != null && isCurrentPlaying()) {
					// Also reset the position in the seek bar
					seekBar.setProgress(0);
					this.setCurrentTime("0:00");
				}
			}
			break;

		case MENU_STOP:
			if (isCurrentTrackPlaying()) {
				// Stop is always sent as a start intent, even when a binding exists.
				Intent stopIntent = new Intent(
						"com.mivorio.dev232445.app387456.audio.action.STOP", null,
						this.getApplicationContext(),
						AudioService.class);
				this.startService(stopIntent);
			}
			break;

		case MENU_STREAM:
			play(PlayMode.STREAM);
			break;
			
		default:
			// Let superclass handle it
			result = super.onContextItemSelected(item);
			break;
		}

		return result;
	}

	/** {@inheritDoc} */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.podcast_episode_podcast9265);

		TextView statusText = (TextView) this.findViewById(R.id.status_text);
		if (statusText != null) {
			try {
				// A color the parser rejects throws IllegalArgumentException. It is ignored, so
				// the layout's own color stays.
				statusText.setTextColor(ColorParser.parseColor("#bebebe"));

			} catch (IllegalArgumentException e) {
			} // Ignore

		}

		// The play and pause buttons and the button container all open the same context menu,
		// built in onCreateContextMenu.
		if (playButton == null) {
			playButton = (ImageButton) this.findViewById(R.id.play);
		}

		if (playButton != null) {
			playButton.setOnClickListener(playClickListener);
			registerForContextMenu(playButton);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) this.findViewById(R.id.pause);
		}

		if (pauseButton != null) {
			pauseButton.setOnClickListener(pauseClickListener);
			registerForContextMenu(pauseButton);
		}

		if (buttonsView == null) {
			buttonsView = this.findViewById(R.id.buttons);
		}

		if (buttonsView != null) {
			registerForContextMenu(buttonsView);
		}

		if (iconResId == -1) {
			// The index is looked up by activity name and later picks the action bar title.
			iconResId = UiHelper.getActivityIndex(this,
					"com.mivorio.dev232445.app387456.Podcast9265");
		}
		ActionBar actionBar = this.getSupportActionBar();
		if (actionBar != null) {

			UiHelper.setupActionBar(actionBar, true, resourceLookup
					.getResourceId(this, "button_grid"));

			if (iconResId >= 0) {
				UiHelper.setTitle(actionBar, UiHelper
						.getActivityTitle(this, iconResId));
			} else {
				// Branding fallback
				UiHelper.setTitle(actionBar, this
						.getString(R.string.app_name));
			}
		}

		View layout = findViewById(R.id.background_frosting);
		if (layout != null) {
			// ARGB 0x7f333333: dark gray at alpha 0x7f, about half opaque.
			layout.setBackgroundColor(0x7f333333);
		}

		if (savedInstanceState != null) {
			// Restores the index saved under "Track". Bundle.getInt returns 0 if the key is
			// absent.
			this.trackIndex = savedInstanceState.getInt("Track");
			if (this.playlist != null && this.trackIndex != -1) {
				playTrack(trackIndex);
			}
		}

		// Show the track given by the intent
		if (this.playlist != null && this.trackIndex == -1) {
			// Falls back to the launching intent's TRACK_INDEX, re-reading the playlist from the
			// manager before showing that track.
			Intent intent = this.getIntent();
			if (intent != null) {
				int index = intent.getIntExtra("TRACK_INDEX", -1);

				this.playlist = Podcast9265_PlaylistManager
						.getCurrentPlaylist();

				playTrack(index);
			}
		}

		ActivityHooks.onCreate(this);
        // The hardware volume keys adjust music volume while this screen is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
	}

	/** {@inheritDoc} */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo info) {
		super.onCreateContextMenu(menu, view, info);

		// A null menu gets no items at all.
		if (menu != null) {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
		} else {
			return;
		}

		// Without a bound cache service or a playlist, the menu has only its header.
		if (cacheService != null && playlist != null) {
			AudioItem item = playlist
					.getItem(trackIndex);

			// This branch is for remote items not yet cached. Cached or local items get the plain
			// play/pause/stop set below.
			if (item != null && item.isRemote() && !cacheService
					.isCached(this.getCurrentUrl())) {
				// This file can be both streamed and downloaded

				if (downloadAllowed) {
					// The download entries need the static switch and a status canDownload
					// accepts, such as NONE or CANCELLED but not QUEUED.
					if (canDownload(this.getCurrentUrl())) {
						addMenuItem(
								menu,
								MENU_DOWNLOAD_AND_PLAY,
								R.string.audio_context_menu_download_and_play);
						addMenuItem(menu, MENU_DOWNLOAD,
								R.string.audio_context_menu_download);
					} 
				}
				
				if (isQueuedOrDownloading(this.getCurrentUrl())) {
					addMenuItem(menu, MENU_CANCEL_DOWNLOAD,
							R.string.audio_context_menu_cancel_download);
				}
				
				boolean canStream = false;
				String url = this.getCurrentUrl();
				
				if (cacheService != null) {
					CacheStatus status = cacheService.getStatus(url);
					// Streaming is offered only when the file is not already streaming,
					// downloading, downloaded, playing or paused. A QUEUED file, for example, can
					// still be streamed.
					if (status != CacheStatus.STREAMING 
									&& status != CacheStatus.DOWNLOADING
									&& status != CacheStatus.DOWNLOADED
									&& status != CacheStatus.PLAYING
									&& status != CacheStatus.PAUSED) {
						canStream = true;
					}
				}

				if (canStream) {
					addMenuItem(menu, MENU_STREAM,
							R.string.audio_context_menu_stream);
				}
				
				// isCurrentPlaying is true only with a bound service, so audioService is non-null
				// before isPlaying is called.
				if (this.isCurrentPlaying()) {
					if (audioService.isPlaying()) {
						addMenuItem(menu, MENU_PAUSE,
								R.string.audio_context_menu_pause);
					}
				}

				if (isCurrentPlaying() && (audioService.isPlaying() || audioService
						.isPaused()))
					addMenuItem(menu, MENU_STOP,
							R.string.audio_context_menu_stop);

			} else {
				// Not a remote file, or it is already cached

				if (audioService != null) {
					// Play appears unless this track is the service's track and is playing. Pause
					// appears only while playing it, and stop while playing or paused.
					if (!isCurrentPlaying() || !audioService.isPlaying()) {
						addMenuItem(menu, MENU_PLAY,
								R.string.audio_context_menu_play);
					}
					
					if (isCurrentPlaying() && audioService.isPlaying())
						addMenuItem(menu, MENU_PAUSE,
								R.string.audio_context_menu_pause);

					if (isCurrentPlaying() && (audioService.isPlaying() || audioService
							.isPaused()))
						addMenuItem(menu, MENU_STOP,
								R.string.audio_context_menu_stop);

				} else {
					// Allow play menu item if we can't access the service

					if (!isCurrentPlaying() || !audioService.isPlaying()) {
						// With no service, isCurrentPlaying is false and the condition
						// short-circuits, so play is always offered.
						addMenuItem(menu, MENU_PLAY,
								R.string.audio_context_menu_play);
					}
				}

			}

			// Rewind appears once the seek bar has moved past 0.
			if (seekBar != null && seekBar.getProgress() > 0)
				addMenuItem(menu, MENU_REWIND,
						R.string.audio_context_menu_rewind);

			// Delete is offered for any cached file, whichever branch built the rest.
			if (cacheService.isCached(this.getCurrentUrl())) {
				addMenuItem(menu, MENU_DELETE,
						R.string.audio_context_menu_delete);
			}

		}

	}

	/** {@inheritDoc} */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
		// Dialog id 0 comes from DialogFactory. Every other id goes to the superclass.
		case 0:
			dialog = DialogFactory.create(this);
			break;

		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/** {@inheritDoc} */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater pMenuInflate = this.getSupportMenuInflater();

		pMenuInflate.inflate(R.menu.podcast_episode_options_menu,
				menu);

		// The items are kept so updateDownloadMenu and updateGotoItem can toggle them later
		// without a menu lookup.
		this.gotoTrackItem = menu.findItem(R.id.goto_current_track);
		this.downloadItem = menu.findItem(R.id.download);
		this.cancelDownloadItem = menu.findItem(R.id.cancel_download);
		this.deleteItem = menu.findItem(R.id.delete);

		if (shareEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider actionProvider = (ShareActionProvider) shareItem
						.getActionProvider();

				actionProvider
						.setShareHistoryFileName("share_history.xml");
				String message = "";
				String title = this.getTitle().toString();

				if (playlist != null) {
					AudioItem item = playlist.getItem(trackIndex);
					if (item != null) {
						String songName = item.getTitle();
						String artistName = item.getArtist();
						String albumName = item.getAlbum();
						String publishDate = item.getDate();

						boolean artistPresent = false;
						boolean albumPresent = false;
						boolean datePresent = false;

						if (artistName != null && artistName.length() > 0)
							artistPresent = true;
						if (albumName != null && albumName.length() > 0)
							albumPresent = true;
						if (publishDate != null && publishDate.length() > 0)
							datePresent = true;

						boolean additionalInfo = false;
						if (artistPresent || albumPresent || datePresent) {
							additionalInfo = true;
						}

						if (additionalInfo) {
							songName += " (";
						}

						if (artistPresent) {
							songName += artistName;

							if (albumPresent) {
								songName += ", " + albumName;
							}

							if (datePresent) {
								Date date = DateParser
										.parse(publishDate);
								if (date != null) {
									songName += ", "
											+ DateUtils
													.formatDateTime(
															this,
															date
																	.getTime(),
															DateUtils.FORMAT_ABBREV_ALL
																	| DateUtils.FORMAT_SHOW_DATE);
								}
							}

						} else {

							if (albumPresent) {
								songName += albumName;
								if (datePresent) {
									Date date = DateParser
											.parse(publishDate);
									if (date != null) {
										songName += ", "
												+ DateUtils
														.formatDateTime(
																this,
																date.getTime(),
																DateUtils.FORMAT_ABBREV_ALL
																		| DateUtils.FORMAT_SHOW_DATE);
									}
								}

							}
						}

						// The date alone, when neither artist nor album is shown
						if (datePresent && !artistPresent && !albumPresent) {
							Date date = DateParser
									.parse(publishDate);
							if (date != null) {
								songName += DateUtils
										.formatDateTime(
												this,
												date.getTime(),
												DateUtils.FORMAT_ABBREV_ALL
														| DateUtils.FORMAT_SHOW_DATE);
							}
						}

						if (additionalInfo) {
							songName += ")";
						}

						title = songName;
						title += " ";
						title += item.getUri();
						message += title;
					}
				} else {
					message += title;
				}

				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, this.getString(
						R.string.listening_to, message));

				actionProvider.setShareIntent(intent);
			}
		} else {
			// Without sharing, the share entry is taken out of the inflated menu.
			menu.removeItem(R.id.share);
		}

		// The common items are added after this screen's own entries.
		UiHelper.addCommonMenuItems(pMenuInflate, menu, true);

		return super.onCreateOptionsMenu(menu);
	}

	/** {@inheritDoc} */
	@Override
	protected void onDestroy() {
		ActivityHooks.onDestroy(this);

		super.onDestroy();

		// Drops the drawable references so the image view no longer holds them after the activity
		// ends.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/** {@inheritDoc} */
	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null) {
			// setIntent lets later getIntent calls, such as onStart's fallback, see the new
			// extras.
			this.setIntent(intent);

			// Rebind the playlist
			Playlist playlist = Podcast9265_PlaylistManager
					.getCurrentPlaylist();
			// A null playlist from the manager keeps the one already held.
			if (playlist != null) {
				this.playlist = playlist;
			}

			// Show the track requested by the intent
			int index = intent.getIntExtra("TRACK_INDEX", -1);
			// -1 means the intent has no TRACK_INDEX, so the shown track stays.
			if (index != -1) {
				this.playTrack(index);
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {

		case R.id.cancel_download:
			if (cacheService != null) {
				// Same rule as the context menu: without a bound cache service, cancelling does
				// nothing.
				cacheService.cancelDownload(this.getCurrentUrl());
			}
			break;

		case R.id.delete:
			if (cacheService != null) {
				cacheService.delete(this.getCurrentUrl());
			} else {
				Intent intent = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.DELETE",
						null, this.getApplicationContext(),
						AudioCacheService.class);
				intent.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", this
						.getCurrentUrl());
				this.startService(intent);
			}

			break;

		case R.id.download:
			if (cacheService != null) {
				cacheService.download(this.getCurrentUrl(), false, false);
			} else {
				Intent intent = new Intent(
						"com.mivorio.dev232445.app387456.AudioCache.action.DOWNLOAD", null,
						this.getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", this
						.getCurrentUrl());
				intent.putExtra("com.mivorio.dev232445.app387456.extra.AUTOPLAY", false);
				this.startService(intent);
			}

			break;

		case R.id.goto_current_track:
			if (playlist != null) {
				// Jumps to the playlist's current track. -1 means there is none, which is reported
				// with a toast.
				int index = playlist.getCurrentIndex();
				if (index != -1) {
					this.playTrack(index);
				} else {
					Toast.makeText(this, R.string.no_current_track,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
			break;

		case R.id.preferences:
			Intent myIntent = new Intent(this,
					PodcastPreferences.class);
			startActivity(myIntent);
			break;

		case R.id.rewind:
			// Same rewind rules as the context menu: a matching playlist is enough, and the seek
			// bar resets only for this exact track.
			if (isCurrentTrackPlaying()) {
				// Seek to the beginning
				audioService.seekTo(0);
				if (cacheService != null && playlist != null) {
					// Update cache to indicate new play position
					AudioItem currentItem = playlist.getCurrentItem();
					if (currentItem != null) {
						cacheService.setPosition(currentItem.getUri(), 0);
					}
				}

				if (this.getSeekBar() != null && isCurrentPlaying()) {
					// Also reset the position in the seek bar
					seekBar.setProgress(0);
					this.setCurrentTime("0:00");
				}
			}
			break;

		case R.id.stop:
			if (isCurrentTrackPlaying()) {
				Intent intent = new Intent(
						"com.mivorio.dev232445.app387456.audio.action.STOP", null,
						this.getApplicationContext(),
						AudioService.class);
				this.startService(intent);
			}
			break;

		default:
			// Unhandled items go to UiHelper first, then to the superclass when UiHelper returns
			// false.
			result = UiHelper.handleMenuItem(this, item);
			if (!result) {
				result = super.onOptionsItemSelected(item);
			}
			break;
		}

		return result;
	}

	/** {@inheritDoc} */
	@Override
	protected void onPause() {
		// The session is paused and the hooks are notified before the superclass pause.
		ActivityHooks.pauseSession();
		ActivityHooks.onPause(this);
		super.onPause();
	}

	/** {@inheritDoc} */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}

	/** {@inheritDoc} */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean result = true;

		if (this.gotoTrackItem != null) {
			// If audio service and playlist are running then we have the
			// option to view the track that is currently playing. Also, 
			// don't show it if we are playing the track that is current
			// viewed.
			if (playlist != null && audioService != null) {

				// Goto is shown only when the service holds this playlist, the playlist has a
				// current index, and that index is not the one shown. For example, viewing 2 while
				// 5 is current shows it.
				boolean stateVisible = playlist.isSamePlaylist(audioService.getPlaylist());
				int index = playlist.getCurrentIndex();
				gotoTrackItem.setVisible(stateVisible&& index != -1 && index != trackIndex);
			} else {
				gotoTrackItem.setVisible(false);
			}
		}
		
		// Download, cancel and delete follow the context-menu rules. Any missing precondition
		// hides all three.
		if (downloadAllowed && cacheService != null && playlist != null) {
			String url = this.getCurrentUrl();
			AudioItem item = playlist.getItem(trackIndex);
			// This file can be both streamed and downloaded
			boolean downloadable = item != null && item.isRemote() && !cacheService.isCached(url);
			
			if (downloadItem != null) {
				downloadItem.setVisible(downloadable && canDownload(url));
			}
			
			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(downloadable && isQueuedOrDownloading(url));
			}
			if (deleteItem != null) {
				deleteItem.setVisible(cacheService.isCached(this.getCurrentUrl()));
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
		
		// The superclass result is combined with AND, so the menu shows only if it also agrees.
		return result && super.onPrepareOptionsMenu(menu);
	}

	/** {@inheritDoc} */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/** {@inheritDoc} */
	@Override
	protected void onResume() {
		super.onResume();
		ActivityHooks.onResume(this);
	}

	/** {@inheritDoc} */
	@Override
	public Object onRetainNonConfigurationInstance() {
		return super.onRetainNonConfigurationInstance();
	}

	/** {@inheritDoc} */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Stored under "Track", the key onCreate reads back.
		outState.putInt("Track", trackIndex);
	}

	/** {@inheritDoc} */
	@Override
	protected void onStart() {
		super.onStart();
		ActivityHooks.onStart(this);

		// Attempt to get the latest playlist
		if (this.playlist == null) {
			// The playlist is taken from the manager only when none is held.
			playlist = Podcast9265_PlaylistManager
					.getCurrentPlaylist();
			playlist = Podcast9265_PlaylistManager
					.getCurrentPlaylist();
		}

		if (playlist != null) {
			// A known index is shown again so the views refresh on return. Otherwise the launching
			// intent's TRACK_INDEX is used.
			if (trackIndex != -1) {
				playTrack(trackIndex);
			} else {
				Intent intent = this.getIntent();
				if (intent != null) {
					int index = intent.getIntExtra("TRACK_INDEX",
							-1);
					if (index != -1) {
						playTrack(index);
					}
				}
			}
		}

		// Request the current playback preference from the settings
		this.playMode = PodcastPreferences
				.getDefaultPlayMode(this);

		// Bind to the audio service
		if (!serviceBound && !serviceBinding) {
			// The flag blocks a second bindService while the first is pending. onStop unbinds in
			// either state.
			serviceBinding = true;
			Intent intent = new Intent("com.mivorio.dev232445.app387456.audio.action.START",
					null, this.getApplicationContext(),
					AudioService.class);
			// Player type 2 is the same value the audio receiver filters state broadcasts on.
			intent.putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE",
					2);
			this.bindService(intent, audioConnection,
					Context.BIND_AUTO_CREATE);
		}

		// Bind to the audio cache service
		if (!cacheBound && !cacheBinding) {
			cacheBinding = true;
			Intent intent = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.START",
					null, this.getApplicationContext(),
					AudioCacheService.class);
			this.bindService(intent, cacheConnection,
					Context.BIND_AUTO_CREATE);
		}

		// Because onStop nulls each receiver, the next onStart registers it again, once.
		if (audioReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev232445.app387456.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev232445.app387456.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev232445.app387456.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev232445.app387456.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev232445.app387456.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Podcast9265_Episode$AudioServiceReceiver(
					this);
			if (audioReceiver != null) {
				this.registerReceiver(audioReceiver, filter);
			}
		}

		if (downloaderReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev232445.app387456.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev232445.app387456.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.mivorio.dev232445.app387456.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev232445.app387456.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			downloaderReceiver = new Podcast9265_Episode$FileDownloaderReceiver(
					this);
			if (downloaderReceiver != null) {
				this.registerReceiver(downloaderReceiver, filter);
			}
		}

		if (cacheReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev232445.app387456.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new Podcast9265_Episode$AudioCacheServiceReceiver(
					this);
			if (cacheReceiver != null) {
				this.registerReceiver(cacheReceiver, filter);
			}
		}

		// With no audio service bound yet, updateProgress only looks up the seek bar.
		updateProgress();
	}

	/** {@inheritDoc} */
	@Override
	protected void onStop() {
		super.onStop();

		// The cache is saved under the same file name the cache receiver's LOADED branch matches.
		// Without a binding, a SAVE_CACHE start intent asks the service to do it.
		if (cacheService != null) {
			cacheService
					.saveCache("Podcast9265_cache.dat");
		} else {
			// Since the service is not active, send an intent to
			// request that it be saved
			Intent intent = new Intent(
					"com.mivorio.dev232445.app387456.AudioCache.action.SAVE_CACHE", null,
					this.getApplicationContext(),
					AudioCacheService.class);
			intent.putExtra("com.mivorio.dev232445.app387456.extra.FILENAME",
					"Podcast9265_cache.dat");
			this.startService(intent);
		}

		// Unbind service when activity stops
		if (serviceBound || serviceBinding) {
			// Unbinding also when only a bind is pending leaves no connection behind. Clearing the
			// reference sends later commands to the intent fallbacks.
			this.unbindService(audioConnection);
			serviceBound = false;
			serviceBinding = false;
			audioService = null;
		}

		if (cacheBound || cacheBinding) {
			this.unbindService(cacheConnection);
			cacheBound = false;
			cacheBinding = false;
			cacheService = null;
		}

		// Remove audio service broadcast receiver 
		if (audioReceiver != null) {
			this.unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}

		if (downloaderReceiver != null) {
			this.unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}

		if (cacheReceiver != null) {
			this.unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}

		// The cached views are dropped and looked up again when next needed.
		statusText = null;
		seekBar = null;

		ActivityHooks.stopSession();
	}

	/**
	 * False without a cache service, or when the status is QUEUED, DOWNLOADING, DOWNLOADED or
	 * PLAYING. Any other status, such as NONE, PAUSED or ERROR, allows a download.
	 */
	private boolean canDownload(String url) {
		boolean downloadable = false;
		if (cacheService != null) {
			CacheStatus status = cacheService.getStatus(url);
			if (status == CacheStatus.QUEUED
					|| status == CacheStatus.DOWNLOADING
					|| status == CacheStatus.DOWNLOADED
					|| status == CacheStatus.PLAYING) {
				downloadable = false;
			} else {
				downloadable = true;
			}
		}
		return downloadable;
	}

	/**
	 * True when the service's playlist is the same as this one, whatever track it is on and
	 * whether or not it plays.
	 */
	private boolean isCurrentTrackPlaying() {
		return audioService != null && playlist != null
				&& playlist.isSamePlaylist(audioService
						.getPlaylist());
	}

	/**
	 * True only for QUEUED or DOWNLOADING. It is false without a cache service.
	 */
	private boolean isQueuedOrDownloading(String url) {
		boolean queued = false;
		if (cacheService != null) {
			CacheStatus status = cacheService.getStatus(url);
			if (status == CacheStatus.QUEUED
					|| status == CacheStatus.DOWNLOADING) {
				queued = true;
			}
		}
		return queued;
	}

	/**
	 * Adds to the playlist check that the service's track index equals the shown one. The actual
	 * playing state is not checked.
	 */
	private boolean isCurrentPlaying() {
		return audioService != null
				&& playlist != null
				&& playlist
						.isSamePlaylist(audioService
								.getPlaylist())
				&& audioService.getTrackIndex() == trackIndex;
	}

	/**
	 * An empty current URL (no playlist) never matches, because empty names are rejected first.
	 */
	final boolean isCurrentFile(String filename) {
		return (filename != null && filename.length() > 0 && filename
				.equals(this.getCurrentUrl()));
	}

	final void pausePlayback() {
		if (audioService == null) {
			return;
		}

		// Same test as isCurrentPlaying, repeated because the service reference was checked just
		// above.
		boolean thisTrackPlaying = (playlist != null
				&& playlist
						.isSamePlaylist(audioService
								.getPlaylist())
				&& audioService.getTrackIndex() == trackIndex);

		if (!thisTrackPlaying) {
			return;
		}

		// Record the paused state in the cache
		if (cacheService != null) {
			cacheService.setStatus(this.getCurrentUrl(),
					CacheStatus.PAUSED);
		}

		Intent pauseIntent = new Intent(
				"com.mivorio.dev232445.app387456.audio.action.PAUSE", null,
				this.getApplicationContext(), AudioService.class);
		this.startService(pauseIntent);
	}

	/**
	 * Sets the current status message
	 * 
	 * @param message
	 *            The message to be shown to the user
	 */
	final void setStatusMessage(String message) {
		// The status view is found lazily and kept; a layout without it makes this a no-op.
		if (statusText == null) {
			statusText = (TextView) this.findViewById(R.id.status_text);
		}

		if (statusText != null) {
			statusText.setText(message);
		}
	}

	private static void addMenuItem(ContextMenu menu, int ID, int string) {
		// An ID already in the menu is skipped, so repeated calls do not duplicate entries.
		if (menu.findItem(ID) == null) {
			menu.add(0, ID, 0, string);
		}
	}

	final String getCurrentUrl() {
		// Returns "" when no playlist is held. The receivers and isCurrentFile reject empty URIs,
		// so no broadcast matches in that case.
		String url = "";

		if (playlist != null) {
			url = playlist.getUri(trackIndex);
		}

		return url;
	}

	/**
	 * The seek bar progress, in milliseconds, becomes the SEEK_TO start of a play request. It is 0
	 * when there is no seek bar.
	 */
	private int getSeekPosition() {
		int startPosition = 0;
		if (this.getSeekBar() != null) {
			startPosition = seekBar.getProgress();
		}
		return startPosition;
	}

	/**
	 * Restores the seek bar to the position saved in the cache for the given
	 * file.
	 */
	final void restoreProgress(String url) {
		if (cacheService != null) {
			int resumePosition = cacheService.getPosition(url);

			// Only a positive stored position moves the bar. Otherwise the bar keeps the reset
			// that playTrack applied on a track switch.
			if (resumePosition > 0 && this.getSeekBar() != null) {
				seekBar.setProgress(resumePosition);
				this.setCurrentTime(TimeFormatter
						.formatMillis(resumePosition));
			}
		}
	}

	final SeekBar getSeekBar() {
		// Found lazily and kept until onStop clears it.
		if (seekBar == null) {
			seekBar = (SeekBar) this.findViewById(R.id.seekbar);
		}

		return seekBar;
	}

	final void updateDownloadMenu() {
		boolean menuChanged = false;
		if (cacheService != null && playlist != null) {
			String url = this.getCurrentUrl();
			AudioItem item = playlist.getItem(trackIndex);

			boolean fileNotCached = item != null && item.isRemote() && !cacheService
					.isCached(url);

			if (downloadItem != null) {
				// Each item changes only when its wanted visibility differs from its current one.
				// For example, when isCached turns true after a download, download and cancel hide
				// and delete shows, followed by one invalidateOptionsMenu call.
				if (downloadItem.isVisible() != (fileNotCached && canDownload(
						url))) {
					downloadItem.setVisible(fileNotCached && canDownload(url));
					menuChanged = true;
				}
			}

			if (cancelDownloadItem != null) {
				if (cancelDownloadItem.isVisible() != (fileNotCached
						&& isQueuedOrDownloading(url))) {
					cancelDownloadItem
							.setVisible(fileNotCached
									&& isQueuedOrDownloading(url));
					menuChanged = true;
				}
			}

			if (deleteItem != null) {
				if (deleteItem.isVisible() != (cacheService.isCached(this
						.getCurrentUrl()))) {
					deleteItem.setVisible(cacheService
							.isCached(this.getCurrentUrl()));
					menuChanged = true;
				}
			}
		} else {
			// Without a cache service or a playlist, all three entries are hidden.
			if (downloadItem != null) {
				if (downloadItem.isVisible()) {
					downloadItem.setVisible(false);
					menuChanged = true;
				}
			}

			if (cancelDownloadItem != null) {
				if (cancelDownloadItem.isVisible()) {
					cancelDownloadItem.setVisible(false);
					menuChanged = true;
				}
			}

			if (deleteItem != null) {
				if (deleteItem.isVisible()) {
					deleteItem.setVisible(false);
					menuChanged = true;
				}
			}
		}

		if (menuChanged) {
			invalidateOptionsMenu();
		}
	}

	final void updateGotoItem() {
		boolean gotoItemChanged = false;
		// Visible only with a bound service, a shown track and a matching playlist, and only when
		// the playlist's current index is not the shown track.
		if (gotoTrackItem != null) {
			// If audio service and playlist are running then we have the
			// option to view the track that is currently playing. Also, 
			// don't show it if we are playing the track that is current
			// viewed.
			boolean itemVisible = this.audioService != null && trackIndex != -1
					&& this.isCurrentTrackPlaying() && !(playlist != null
							&& playlist
									.getCurrentIndex() == trackIndex);

			if (gotoTrackItem.isVisible() != itemVisible) {
				gotoTrackItem.setVisible(itemVisible);
				gotoItemChanged = true;
			}
		}

		if (gotoItemChanged) {
			invalidateOptionsMenu();
		}
	}

	void playTrack(int index) {
		// With no playlist, nothing is shown or changed.
		if (playlist == null) {
			return;
		}

		// When getItem returns null, the screen and trackIndex are left as they are.
		AudioItem item = playlist.getItem(index);

		if (item != null) {
			// Progress is reset only on a track switch, so showing the same track again keeps its
			// position.
			if (index != trackIndex) resetProgress();
			trackIndex = index;

			String currentSong = item.getTitle();

			String description = item.getDescription();
			String publishDate = item.getDate();

			String formattedDate = "";
			// The date becomes a relative span at minute resolution. A date the parser rejects is
			// shown as the raw string.
			if (publishDate != null && publishDate.length() > 0) {
				Date date = DateParser.parse(publishDate);
				Date now = new Date();
				if (date != null) {
					formattedDate = DateUtils.getRelativeTimeSpanString(
							date.getTime(), now.getTime(),
							DateUtils.MINUTE_IN_MILLIS,
							DateUtils.FORMAT_ABBREV_RELATIVE
									| DateUtils.FORMAT_ABBREV_MONTH).toString();
				} else {
					formattedDate = publishDate;
				}
			}

			TextView titleText = (TextView) this
					.findViewById(R.id.title_text);
			if (titleText != null) {
				titleText.setText(currentSong);
			}

			TextView trackText = (TextView) this
					.findViewById(R.id.track_text);
			if (this.trackIndex != -1 && playlist != null) {
				// The display is one-based: index 0 in a 12-item playlist passes 1 and 12 to
				// x_of_y.
				String format = this.getString(R.string.x_of_y,
						(this.trackIndex + 1), playlist.size());
				if (trackText != null) {
					trackText.setText(format);
					trackText.setVisibility(View.VISIBLE);
				}
			} else {
				if (trackText != null) {
					trackText.setVisibility(View.GONE);
				}
			}

			TextView dateText = (TextView) this
					.findViewById(R.id.date_text);
			if (formattedDate != null && formattedDate.length() > 0) {
				if (dateText != null) {
					dateText.setText(formattedDate);
					dateText.setVisibility(View.VISIBLE);
				}
			} else {
				if (dateText != null) {
					dateText.setVisibility(View.GONE);
				}
			}

			TextView header = (TextView) this
					.findViewById(R.id.description_text);
			if (header != null) {
				// A null description shows the no_description text instead.
				if (description != null) {
					header.setText(description);
				} else {
					header.setText(this.getString(R.string.no_description));
				}
			}

			String artist = item.getArtist();
			TextView artistHeader = (TextView) this
					.findViewById(R.id.artist_heading);
			View artistSep = this.findViewById(R.id.artist_line);
			TextView artistText = (TextView) this
					.findViewById(R.id.artist_text);

			// The artist heading, separator and text are shown or hidden together.
			if (artist.length() > 0) {
				if (artistHeader != null) {
					artistHeader.setVisibility(View.VISIBLE);
				}
				if (artistSep != null) {
					artistSep.setVisibility(View.VISIBLE);
				}
				if (artistText != null) {
					artistText.setText(artist);
					artistText.setVisibility(View.VISIBLE);
				}
			} else {
				if (artistHeader != null) {
					artistHeader.setVisibility(View.GONE);
				}
				if (artistSep != null) {
					artistSep.setVisibility(View.GONE);
				}
				if (artistText != null) {
					artistText.setVisibility(View.GONE);
				}
			}

			// The status comes from the cache first. The player state handled further down may
			// overwrite it.
			this.updateStatus(item.getUri());

			// Update the formatted total time if known
			if (item.getDuration() > 0) {
				// The duration is in seconds and the seek bar works in milliseconds, so 90 becomes
				// a max of 90000. A zero duration keeps the previous max.
				this.setTotalTime(TimeFormatter.formatSeconds(item.getDuration()));
				// Update the seekbar's range to match this item's duration
				if (this.getSeekBar() != null) {
					this.seekBar.setMax(item.getDuration() * 1000);
				}
			}

			// The stored position is applied after the max, so it fits the new range.
			this.restoreProgress(item.getUri());

			// Refresh the option menu items
			this.updateGotoItem();
			this.updateDownloadMenu();

			// This will restore the player's display state
			if (audioService != null) {
				// Update the play/pause buttons
				this.updatePlayPauseButtons(audioService.isPlaying());

				// The player state is handled the same way as in the audio receiver, so the screen
				// is right without waiting for a broadcast.
				PlayerState state = audioService.getPlayerState();
				if (state == PlayerState.Playing) {
					// Move seekbar to correct position and start the
					// progress timer
					this.updateProgress();
					this.startProgressTimer();

					this
							.showStatus(this.resolveStatus(this.getCurrentUrl(),
									CacheStatus.PLAYING));
				} else if (state == PlayerState.Paused) {
					// Stop the progress timer while paused
					this.stopProgressTimer();

					this
							.showStatus(CacheStatus.PAUSED);
				} else if (state == PlayerState.Stopped) {
					// Reset the seek bar

					this.resetProgress();
					this.startProgressTimer();

					this
							.showStatus(this
									.resolveStatus(this.getCurrentUrl(),
											CacheStatus.STOPPED));
				} else if (state == PlayerState.Preparing) {
					this.startProgressTimer();

					if (playlist != null) {
						AudioItem currentItem = playlist
								.getItem(trackIndex);

						// Show buffering while a remote file that is not
						// fully cached is being prepared
						if (currentItem != null && currentItem
								.isRemote()) {

							if (cacheService == null || !cacheService
									.isCached(currentItem.getUri())) {
								this.setStatusMessage(this
										.getString(R.string.buffering));
							}
						}
					}

				}

			}

			String title = "Podcast ("
					+ UiHelper.getActivityTitle(this, iconResId) + ")";
		}
	}

	void play(PlayMode mode) {
		// Plays nothing without a playlist or with an index the playlist reports as invalid.
		if (playlist == null || !playlist.isValidIndex(trackIndex)) {
			return;
		}

		if (audioService != null) {
			// The service receives this playlist before any play intent, so TRACK_INDEX refers to
			// the same list.
			audioService.setPlaylist(playlist);
			audioService.syncPlaylist();
			audioService.setUserInitiated(true);
		}

		AudioItem item = playlist.getItem(trackIndex);

		if (item != null) {

			// Local files and live streams play directly and unsupported items do nothing. A remote
			// item plays from the cache, streams, or is downloaded with autoplay, depending on the
			// cache and the mode.
			if (item.isLocalFile() || item.isLiveStream()) {
				// Play directly
				Intent playIntent = new Intent(
						"com.mivorio.dev232445.app387456.audio.action.PLAY", null,
						this.getApplicationContext(),
						AudioService.class);
				playIntent.putExtra(
						"com.mivorio.dev232445.app387456.extra.TRACK_INDEX",
						trackIndex);

				playIntent.putExtra(
						"com.mivorio.dev232445.app387456.extra.PLAYER_TYPE",
						2);
				// The seek position becomes SEEK_TO and is also stored in the cache, so a later
				// restore shows the same point.
				int startPosition = getSeekPosition();
				playIntent.putExtra("com.mivorio.dev232445.app387456.extra.SEEK_TO",
						startPosition);
				if (cacheService != null) {
					cacheService.setPosition(item.getUri(), startPosition);
				}
				this
						.showStatus(CacheStatus.PLAYING);

				this.startPlayback(playIntent);
			} else if (item.isUnsupported()) {
				// Nothing to play

			} else if (item.isRemote()) {
				if (cacheService != null) {

					// A cached remote file plays from the cache whatever the mode.
					if (cacheService.isCached(item.getUri())) {
						// Play from the cache
						Intent playIntent = new Intent(
								"com.mivorio.dev232445.app387456.audio.action.PLAY", null,
								this.getApplicationContext(),
								AudioService.class);
						playIntent.putExtra(
								"com.mivorio.dev232445.app387456.extra.TRACK_INDEX",
								trackIndex);
						playIntent.putExtra(
								"com.mivorio.dev232445.app387456.extra.PLAYER_TYPE",
								2);

						int startPosition = getSeekPosition();
						playIntent.putExtra("com.mivorio.dev232445.app387456.extra.SEEK_TO",
								startPosition);

						cacheService.setPosition(item.getUri(), startPosition);

						// STREAMING is shown if the service is still streaming this same file;
						// otherwise PLAYING.
						if (audioService != null
								&& isCurrentFile(audioService
										.getCurrentItem().getUri())
								&& audioService.isStreaming()) {
							this.showStatus(CacheStatus.STREAMING);
						} else {
							this.showStatus(CacheStatus.PLAYING);
						}

						startPlayback(playIntent);
					} else {
						// In stream mode, PLAYING is shown if the service already plays a local
						// copy of this file; otherwise STREAMING.
						if (mode == PlayMode.STREAM) {
							Intent playIntent = new Intent(
									"com.mivorio.dev232445.app387456.audio.action.PLAY", null,
									this.getApplicationContext(),
									AudioService.class);
							playIntent.putExtra(
									"com.mivorio.dev232445.app387456.extra.TRACK_INDEX",
									trackIndex);

							playIntent.putExtra(
									"com.mivorio.dev232445.app387456.extra.PLAYER_TYPE",
									2);
							int startPosition = getSeekPosition();
							playIntent.putExtra("com.mivorio.dev232445.app387456.extra.SEEK_TO",
									startPosition);
							cacheService.setPosition(item.getUri(), startPosition);

							if (audioService != null
									&& isCurrentFile(audioService
											.getCurrentItem().getUri())
									&& audioService.isPlayingLocalFile()) {
								this.showStatus(CacheStatus.PLAYING);
							} else {
								this.showStatus(CacheStatus.STREAMING);
							}

							this.startPlayback(playIntent);
						} else {
							// Download the file and play it when done
							if (this.canDownload(item.getUri())) {
							// The download-and-play route needs canDownload, a non-empty URL and
							// external storage. The seek position is stored before the download
							// starts, and a failed start is reported with a toast.
							String url = item.getUri();	
							if (url != null && url.length() > 0) {
								if (StorageChecker.isExternalStorageAvailable()) {
									cacheService.setPosition(item.getUri(), getSeekPosition());
									boolean success = cacheService.download(url, false, true);
									if (!success) {
										Toast.makeText(
												this,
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
					// A remote item with no cache service is not played; a toast reports it.
					Toast.makeText(this,
							R.string.error_unable_to_access_cache,
							Toast.LENGTH_LONG).show();
				}
			}
		}

	}

	void startPlayback(Intent playIntent) {
		// The service is started first, then bound if needed. The serviceBinding flag makes
		// onStart skip a second bind and onStop unbind. When already bound, updateProgress
		// refreshes at once.
		this.startService(playIntent);

		// If we aren't already bound to the service, bind to it
		// and record the fact that we are binding.
		if (!serviceBound) {
			serviceBinding = true;
			this.bindService(playIntent, audioConnection,
					Context.BIND_AUTO_CREATE);
		} else {
			updateProgress();
		}
	}

	void showStatus(CacheStatus status) {
		if (statusText == null) {
			statusText = (TextView) this.findViewById(R.id.status_text);
		}

		if (statusText != null) {
			// STOPPED and READY clear the text; every other status shows its label.
			if (status != CacheStatus.STOPPED
					&& status != CacheStatus.READY) {
				statusText.setText(status.getLabel(this));
			} else {
				statusText.setText("");
			}
		}
	}

	final CacheStatus resolveStatus(String filename,
			CacheStatus fallback) {
		CacheStatus status;

		// NONE, or no cache service, yields the fallback. For example, NONE with a PLAYING
		// fallback shows PLAYING, while a stored DOWNLOADED is kept.
		if (cacheService != null) {
			status = cacheService.getStatus(filename);
		} else {
			status = CacheStatus.NONE;
		}

		if (status == CacheStatus.NONE) {
			status = fallback;
		}
		return status;
	}

	private void setTotalTime(String timeString) {
		if (totalTimeText == null) {
			totalTimeText = (TextView) this.findViewById(R.id.time_total);
		}
		if (totalTimeText != null) {
			totalTimeText.setText(timeString);
		}
	}

	// Set the text field that shows the current position of the seekbar (e.g. 0:37)
	final void setCurrentTime(String timeString) {
		if (currentTimeText == null) {
			currentTimeText = (TextView) this
					.findViewById(R.id.time_current);
		}
		if (currentTimeText != null) {
			currentTimeText.setText(timeString);
		}
	}

	final void resetProgress() {
		// Reset the seek bar to the beginning
		if (this.seekBar == null) {
			this.seekBar = (SeekBar) this.findViewById(R.id.seekbar);
		}
		if (this.seekBar != null) {
			// The time text resets to 0:00 even when the layout has no seek bar.
			this.seekBar.setProgress(0);
		}
		this.setCurrentTime("0:00");
	}

	/**
	 * Updates the seek bar's progress and text fields based on the audio
	 * service's current playback state, or on the position saved in the cache
	 * when this track is not the one being played.
	 */
	final void updateProgress() {
		// The seek bar is always looked up again here, replacing the cached one.
		this.seekBar = (SeekBar) this.findViewById(R.id.seekbar);

		if (this.seekBar != null && audioService != null) {
			// We should be playing the current track in the activity
			boolean correctTrack = playlist != null
					&& playlist
							.isSamePlaylist(audioService
									.getPlaylist())
					&& audioService.getTrackIndex() == trackIndex;

			// Not playing this track: show the position saved in the cache
			if (!audioService.isPrepared() || !correctTrack) {
				// The item is null without a playlist, which leads to a plain reset below.
				AudioItem item = null;

				if (playlist != null) {
					item = playlist
							.getItem(trackIndex);
				}

				// Read the stored time from the file cache
				if (cacheService != null && item != null) {
					int resumePosition = cacheService.getPosition(item.getUri());

					// A positive stored position is shown; 0 or less shows 0:00.
					if (resumePosition > 0) {
						seekBar.setProgress(resumePosition);
						this.setCurrentTime(TimeFormatter
								.formatMillis(resumePosition));
					} else {
						this.seekBar.setProgress(0);
						this.setCurrentTime("0:00");
					}
				} else {
					// Without a cache service or item, only the bar resets and the time text is
					// left as it was.
					this.seekBar.setProgress(0);
				}
			} else {
				// Live values come from the service. This max is in milliseconds and replaces the
				// one playTrack set from seconds.
				seekBar.setMax(audioService.getDuration());

				int position = audioService.getPosition();
				if (position > 0) {
					seekBar.setProgress(position);
					this.setCurrentTime(TimeFormatter.formatMillis(position));
				} else {
					this.seekBar.setProgress(0);
					this.setCurrentTime("0:00");
				}

				int duration = audioService.getDuration();
				if (duration > 0) {
					this.setTotalTime(TimeFormatter.formatMillis(duration));
				} else {
					this.setTotalTime("0:00");
				}

				// If the audio service is playing, schedule the next
				// position update
				if (audioService.isPlaying()) {
					// The next tick is scheduled 1000 ms later, and only while playing.
					seekBar.postDelayed(positionUpdater, 1000);
				}
			}

			// Let the user seek
			seekBar
					.setOnSeekBarChangeListener(new Podcast9265_Episode$SeekChangeListener(
							this));

			// Update the play/pause buttons based on the service's internal state.
			this.updatePlayPauseButtons(audioService.isPlaying()
					&& correctTrack);
		}

	}

	void updatePlayPauseButtons(boolean isPlaying) {

		// Update the play/pause buttons
		if (playButton == null) {
			playButton = (ImageButton) this.findViewById(R.id.play);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) this.findViewById(R.id.pause);
		}

		if (buttonsView == null) {
			buttonsView = this.findViewById(R.id.buttons);
		}

		// A click on the button container does the opposite action: while playing it pauses,
		// otherwise it plays.
		if (isPlaying) {
			if (buttonsView != null) {
				buttonsView.setOnClickListener(pauseClickListener);
			}

		} else {
			if (buttonsView != null) {
				buttonsView.setOnClickListener(playClickListener);
			}
		}

		if (playButton != null) {
			// Exactly one of the play and pause buttons is visible at a time.
			playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
		}

		if (pauseButton != null) {
			pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
		}
	}

	final void stopProgressTimer() {
		if (progressTimer != null) {
			// Stopping the timer means calling startBlinking on the ticker.
			progressTimer.startBlinking();
		}
	}

	final void startProgressTimer() {
		// Does nothing until setCurrentTime has found the time view. After that, it calls
		// stopBlinking and shows the time.
		if (progressTimer != null && currentTimeText != null) {
			progressTimer.stopBlinking();
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}

	final void updateStatus(String filename) {
		// Without a cache service, the status text is left unchanged.
		if (cacheService != null) {
			this.showStatus(cacheService.getStatus(filename));
		}
	}

}
