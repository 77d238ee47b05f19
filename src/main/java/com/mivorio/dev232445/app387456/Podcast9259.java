/*
 * Podcast episode list screen. It shows a playlist in a ListView and lets the user play, download,
 * share and inspect episodes, driving playback through AudioService and downloads through
 * AudioCacheService. onCreate either builds the playlist from bundled resource arrays or asks
 * Podcast9259_PlaylistManager to load or expand it, and the answers arrive as broadcasts to the
 * receivers. onStart binds both services and registers the receivers, and onStop saves, unbinds
 * and unregisters them, so the service fields may be null at any time. Playlists are passed to the
 * manager and the episode screen through Podcast9259_PlaylistManager's static current playlist.
 */
package com.mivorio.dev232445.app387456;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

public class Podcast9259 extends SherlockListActivity implements
		View.OnClickListener {
	private static ResourceLookup resourceLookup;
	CacheStatusTask cacheLoadTask;
	private boolean playlistIsExpandable;
	int themeStyle;
	boolean pendingRestore;
	/**
	 * True only on a fresh start with no saved state. updateListAdapter uses it to auto-play track
	 * 0 once and then clears it.
	 */
	boolean firstLoad;
	TrackLoadTask trackInfoTask;
	boolean showingTrackInfo;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	private PlayMode playerMode;
	Playlist playlist;
	private Toast toast;
	TextView timeCurrentView;
	SeekBar seekBar;
	CacheStore playlistObserver;
	/**
	 * Read together with serviceStarting, so the audio service is not bound twice and onStop knows
	 * whether to unbind.
	 */
	boolean audioServiceConnected;
	private boolean serviceStarting;
	AudioService audioService;
	AudioCacheService audioCacheService;
	/**
	 * Together with audioCacheBinding, stops onStart from binding the cache service twice and
	 * tells onStop whether to unbind.
	 */
	boolean audioCacheBound;
	private boolean audioCacheBinding;
	private boolean retainingConfig;
	private boolean ringtoneSetAllowed;
	private boolean notificationSetAllowed;
	private boolean alarmSetAllowed;
	private boolean shareAllowed;
	/**
	 * Added to a list position to get a playlist index in the context menu and in list clicks.
	 * Menu item ids store the raw position.
	 */
	private int playlistOffset;
	private boolean shareActionEnabled;
	private View trackInfoView;
	private TextView trackTitleView;
	private ImageView backgroundView;
	private Parcelable listState;
	private String statusText;
	/**
	 * Records a spinner request made before the options menu created refreshItem.
	 * onCreateOptionsMenu replays it.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Whether the options menu keeps its refresh item. It is set for expandable playlists and
	 * saved across recreation.
	 */
	private boolean needRefreshAction;
	AudioItem trackInfoItem;
	private MenuItem refreshItem;
	private static boolean showDownloadOptions;
	private static final int DIALOG_ERROR = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_TRACK_LOADING = 3;
	/**
	 * Context menu group ids. onCreateContextMenu adds items using the same numbers as literals,
	 * so the two methods must stay in step.
	 */
	private static final int GROUP_SET_RINGTONE = 1;
	private static final int GROUP_SET_NOTIFICATION = 2;
	private static final int GROUP_SET_ALARM = 3;
	private static final int GROUP_SHARE = 4;
	private static final int GROUP_TRACK_INFO = 6;
	private static final int GROUP_DOWNLOAD_AND_PLAY = 11;
	private static final int GROUP_DOWNLOAD = 12;
	private static final int GROUP_CANCEL_DOWNLOAD = 13;
	private static final int GROUP_STREAM = 14;
	private static final int GROUP_PLAY = 15;
	private static final int GROUP_PAUSE = 16;
	private static final int GROUP_STOP = 17;
	private static final int GROUP_REWIND = 18;
	private static final int GROUP_DELETE_DOWNLOAD = 19;
	private Podcast9259$AudioServiceReceiver audioServiceReceiver;
	private Podcast9259$AudioCacheServiceReceiver audioCacheReceiver;
	private Podcast9259$SetRingtoneReceiver ringtoneReceiver;
	private Podcast9259$PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * Bound to the thread that constructs the activity. It is used to post track-info results
	 * after onPrepareDialog returns.
	 */
	private final Handler handler = new Handler();
	private ServiceConnection audioServiceConnection;
	private ServiceConnection audioCacheConnection;
	private ProgressTicker ringtoneCallback;
	Runnable refreshRunnable;
	static {
		resourceLookup = new ResourceLookup();
		showDownloadOptions = true;
	}
	
	/**
	 * The connections and runnables are created once per instance, so onStop can pass the same
	 * ServiceConnection objects to unbindService. A themeStyle of -1 means onCreate has not yet
	 * resolved the theme.
	 */
	public Podcast9259() {
		super();
		themeStyle = -1;
		playerMode = PlayMode.STREAM;
		toast = null;
		audioServiceConnected = false;
		serviceStarting = false;
		ringtoneSetAllowed = false;
		notificationSetAllowed = false;
		alarmSetAllowed = false;
		shareAllowed = true;
		shareActionEnabled = false;
		pendingRestore = false;
		audioServiceConnection = new PodcastPlayerConnection(this);
		audioCacheConnection = new PodcastCacheConnection(this);
		ringtoneCallback = new ProgressTicker(new BlinkRunnable(this));
		refreshRunnable = new ProgressUpdater(this);
	}

	/**
	 * Builds text of the form "Title (artist, album, date) uri" inside the listening_to string.
	 * Each part in parentheses appears only when non-empty, and the date appears only when
	 * DateParser can parse it, formatted by DateUtils with a fixed flag set. For example, title
	 * "Ep 1", artist "Ann", no album and an unparsable date give "Ep 1 (Ann) " followed by the
	 * URI. Without a title only the URI is used. With no item, or no URI either, the argument is
	 * empty.
	 */
	private String formatTrackTitle(AudioItem audioitem) {
		String s1;
		if (audioitem != null) {
			String s3 = audioitem.getTitle();
			if (s3 != null && s3.length() > 0) {
				String s5 = audioitem.getArtist();
				String s6 = audioitem.getAlbum();
				String s7 = audioitem.getDate();
				boolean flag = s5 != null && s5.length() > 0;
				boolean flag1 = s6 != null && s6.length() > 0;
				boolean flag2 = s7 != null && s7.length() > 0 && DateParser.parse(s7) != null;
				// Commas go only between parts that are present, so a missing artist leaves no
				// leading comma.
				if (flag || flag1 || flag2) {
					String s2 = s3 + " (";
					if (flag) {
						s2 = s2 + s5;
						if (flag1)
							s2 = s2 + ", " + s6;
						if (flag2)
							s2 = s2
									+ ", "
									+ DateUtils.formatDateTime(this, DateParser
											.parse(s7).getTime(), 0x80010);
					} else if (flag1) {
						s2 = s2 + s6;
						if (flag2)
							s2 = s2
									+ ", "
									+ DateUtils.formatDateTime(this, DateParser
											.parse(s7).getTime(), 0x80010);
					} else if (flag2)
						s2 = s2
								+ DateUtils.formatDateTime(this, DateParser.parse(
										s7).getTime(), 0x80010);
					s3 = s2 + ")";
				}
				s1 = (s3.length() > 0 ? s3 + " " : s3) + audioitem.getUri();
			} else {
				String s4 = audioitem.getUri();
				if (s4 != null && s4.length() > 0)
					s1 = audioitem.getUri();
				else
					s1 = "";
			}
		} else {
			s1 = "";
		}
		return getString(R.string.listening_to, s1);
	}

	/**
	 * i is a playlist index and j a ringtone type code 1, 2 or 4, as named by getRingtoneTypeName.
	 * The checks run in order: external storage mounted, a playlist, an item at i, not a live
	 * stream, and for type 1 a device with telephony. Only when all pass is SetRingtoneService
	 * started with the item, its folder and the type. Each failed check shows its own toast
	 * instead.
	 */
	private void startRingtoneSetting(int i, int j) {
		if("mounted".equals(Environment.getExternalStorageState())) {
			if(playlist != null) {
				AudioItem audioitem = null;
				if(playlist.isValidIndex(i))
					audioitem = playlist.getItem(i);
				if(audioitem != null) {
					if(audioitem.getTrackType().isLiveStream())
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, new Object[] {getRingtoneTypeName(j)}), 1).show();
					else {
						// Phone type 0 is TelephonyManager.PHONE_TYPE_NONE. When the manager is
						// unavailable, the device is treated as having a phone.
						TelephonyManager telephonymanager = (TelephonyManager)getSystemService("phone");
						boolean flag = true;
						if(telephonymanager != null)
							flag = telephonymanager.getPhoneType() != 0;
						if(!flag && j == 1) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, 1).show();
						} else {
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev232445.app387456.SetRingtoneService.AUDIO_ITEM", audioitem);
							intent.putExtra("com.mivorio.dev232445.app387456.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.mivorio.dev232445.app387456.SetRingtoneService.RINGTONE_TYPE", j);
							startService(intent);
						}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, 1).show();
			}
		} else {
			String s = getString(R.string.unable_to_set_no_external_storage, new Object[] {
			    getRingtoneTypeName(j)
			});
			Toast.makeText(this, s, 1).show();
		}
	}

    /**
     * Asks the manager service to load the saved playlist JSON file, passing l as the maximum age
     * in milliseconds. The receiver's PLAYLIST_LOADED and PLAYLIST_NOT_LOADED branches act on the
     * outcome.
     */
    private void loadPlaylist(long l) {
		Intent intent = new Intent(
				"com.mivorio.dev232445.app387456.Podcast9259.PlaylistManager.action.LOAD", null,
				this, Podcast9259_PlaylistManager.class);
		intent.putExtra(
				"com.mivorio.dev232445.app387456.PlaylistManager.extra.FILENAME",
				"Podcast9259_playlist.json");
		intent.putExtra(
				"com.mivorio.dev232445.app387456.PlaylistManager.extra.MAX_AGE_MILLISECS",
				l);
		startService(intent);
    }

	/**
	 * Does nothing for a null list view. Otherwise it creates the PlaylistAdapter on first call,
	 * and later only swaps in the current playlist and, when bound, the cache service. It then
	 * restores the scroll position written by savePlaybackPosition. On a fresh start it may also
	 * begin playback of track 0.
	 */
	void updateListAdapter(ListView listview) {
		if (listview != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist,
						audioCacheService,
						R.layout.podcast_list_row_podcast9259));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
					if (audioCacheService != null)
						adapter.setCacheStore(audioCacheService);
				}
			}

			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				ListView lst = getListView();

				// The defaults of 0 and 0 put the list at the top when nothing has been saved yet.
				lst.setSelectionFromTop(index, top);
			}

			if (firstLoad && playlist != null && audioService != null) {
				boolean flag = playlist.isSamePlaylist(audioService.getPlaylist());
				// && binds before ||, so playback starts when the service is stopped, or when it
				// is paused on another playlist. A service that is playing, or paused on this
				// list, is left alone.
				if(audioService.isStopped() || audioService.isPaused() && !flag)
					playTrack(0);
				// firstLoad is cleared only once both the playlist and the service were present,
				// so a later call still auto-plays if the service was not yet bound.
				firstLoad = false;
			}
		}
	}

	/**
	 * Applies the mode to the service and the playlist, then stores its enum name under
	 * REPEAT_MODE in a shared preferences file. After that it shows s in a single reused toast. A
	 * null or empty s shows nothing, which the options menu relies on.
	 */
	private void setRepeatMode(RepeatMode repeatmode, String s) {
		if(audioService != null)
			audioService.setRepeatMode(repeatmode);
		if(playlist != null)
			playlist.setRepeatMode(repeatmode);
		SharedPreferences sharedpreferences = getSharedPreferences("com.mivorio.dev232445.app387456.SoundBoardActivity", 0);
		if(sharedpreferences != null) {
			SharedPreferences.Editor editor = sharedpreferences.edit();
			if(editor != null) {
				String s1 = repeatmode.name();
				editor.putString("REPEAT_MODE", s1);
				editor.commit();
			}
		}
		if(s != null && s.length() > 0)
			if(s != null && s.length() > 0) {
				// Keeping one toast lets repeated taps on the repeat button replace its text
				// instead of queueing new toasts.
				if(toast == null)
					toast = Toast.makeText(this, "", 0);
				if(toast != null) {
					toast.setText(s);
					toast.show();
				}
			}
	}

	/**
	 * statusText is saved in onSaveInstanceState and restored in onCreate. The view is looked up
	 * again whenever the cached reference has been dropped, as onStop and playTrack do.
	 */
	void setTrackTitle(String s) {
		statusText = s;
		if (trackTitleView == null)
			trackTitleView = (TextView) findViewById(R.id.track_title);
		if (trackTitleView != null)
			trackTitleView.setText(s);
	}

	/**
	 * Shows s in the current-time view, looked up on first use.
	 */
	void setTimeText(String s) {
		if (timeCurrentView == null)
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		if (timeCurrentView != null)
			timeCurrentView.setText(s);
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty, and the service's file path
	 * for it exists on disk.
	 */
	boolean isDownloaded(String s) {
		return audioCacheService != null && s != null && s.length() > 0
				&& new File(audioCacheService.getFilePath(s)).exists();
	}

	/**
	 * Starts the service's play action at list index i. It first sets the playlist's current index
	 * and hands the playlist to the service, so TRACK_INDEX matches. A cached resume position of
	 * zero or more becomes SEEK_TO. If the service is not yet connected, it is also bound with the
	 * same intent. Nothing is sent when the adapter has no item at i or no service is bound.
	 */
	final void playTrack(int i) {
		if (playlist != null)
			playlist.setCurrentIndex(i);
		AudioItem item = (AudioItem) getListAdapter().getItem(i);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.syncPlaylist();
			audioService.setUserInitiated(true);
			Intent intent = new Intent(audioService.getPlayAction(), null, this,
					audioService.getClass());
			intent.putExtra(
	    			"com.mivorio.dev232445.app387456.extra.TRACK_INDEX",  i);
			if (audioCacheService != null) {
				int j = audioCacheService.getPosition(item.getUri());
				if (j >= 0)
					intent.putExtra(
							"com.mivorio.dev232445.app387456.extra.SEEK_TO",
							j);
			}
			startService(intent);
			// Forces setTrackTitle to look the view up again.
			trackTitleView = null;

			if (!audioServiceConnected) {
				serviceStarting = true;
				bindService(intent, audioServiceConnection, 1);
			}
		}
	}

	// Hands a freshly loaded playlist to the audio service, keeping the track it is currently on.
	void updateServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist playlist1 = audioService.getPlaylist();
			if (playlist1 != null) {
				// This compares the service's list with the activity's current field, not with
				// newPlaylist. When they differ and the service is on an unrelated playlist, the
				// method returns and the service keeps its list.
				if (!playlist1.equals(playlist)) {
					if (!playlist1.isSamePlaylist(newPlaylist))
						return;
					// The service's index is kept if it still points at the item being played.
					// Otherwise that item is looked up in the new list, first as an item and then
					// by URI, for example after a refresh reordered the episodes. An index of -1
					// fails isValidIndex and is not applied.
					int i = playlist1.getCurrentIndex();
					if (i == -1 || !AudioItem.isSameItem(playlist1.getItem(i), audioService.getCurrentItem())) {
						AudioItem audioitem = audioService.getCurrentItem();
						if (audioitem != null) {
							i = newPlaylist.indexOfItem(audioitem);
							if (i == -1)
								i = newPlaylist.indexOfUri(audioitem.getUri());
						} else {
							i = -1;
						}
					}
					if (newPlaylist.isValidIndex(i))
						newPlaylist.setCurrentIndex(i);
				}
				// The new list takes over the service's player state, so the row icons match what
				// is playing.
				newPlaylist.setPlayerState(audioService.getPlayerState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.syncPlaylist();
		}
	}

	boolean updateTrackTitle() {
		return false;
	}

	boolean updateNowPlaying() {
		return false;
	}

	boolean updateControls() {
		return true;
	}

	boolean updateCoverArt() {
		return false;
	}

	/**
	 * Maps the type codes 1, 2 and 4 used by startRingtoneSetting and onContextItemSelected to
	 * labels. Any other code throws IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int i) {
		String s;
		switch (i) {
		case 1:
			s = getString(R.string.ringtone);
			break;

		case 2:
			s = getString(R.string.notification_sound);
			break;

		case 4:
			s = getString(R.string.alarm_sound);
			break;

		default:
			throw new IllegalArgumentException("Invalid type: " + i);
		}
		return s;
	}

	/**
	 * Builds a manual playlist shell holding the folder, play order and detail activity but no
	 * track resources, and publishes it as the manager's current playlist. It then asks the
	 * manager to fill it from the four track resource arrays and save it to the playlist JSON
	 * file, and shows the refresh spinner. If no shell can be built, a toast appears and the list
	 * is refreshed with the existing playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent(
	    			"com.mivorio.dev232445.app387456.Podcast9259.PlaylistManager.action.EXPAND", null,
	    			getApplicationContext(), Podcast9259_PlaylistManager.class);
		// This local shadows the field. The activity's own playlist changes only when the
		// PLAYLIST_EXPANDED broadcast arrives.
		Playlist playlist = (new PlaylistExpander(this)).setFolder("Podcast9259/podcast_playlist_387456_232445_9259").setMode(PlaylistMode.MANUAL).setPlayOrder(getPlayOrder()).setRepeatMode(RepeatMode.OFF).setDetailActivity("com.mivorio.dev232445.app387456.Podcast9259_Episode").build();
		if(playlist != null) {
			Podcast9259_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast9259_track_files);
			intent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast9259_track_titles);
			intent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast9259_track_descriptions);
			intent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast9259_track_types);
			intent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.FILENAME", "Podcast9259_playlist.json");
			intent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, 1).show();
			updateListAdapter(getListView());
		}
	}

	final PlayOrder getPlayOrder() {
		PlayOrder playorder = PlayOrder.SEQUENTIAL;
		if(playorder == null)
			if(playlist != null)
				playorder = playlist.getPlayOrder();
			else
			if(audioService != null)
				playorder = audioService.getPlayOrder();
			else
				playorder = PlayOrder.SEQUENTIAL;
		return playorder;
	}

	RepeatMode getRepeatMode() {
		return RepeatMode.OFF;
	}

	/**
	 * True when the bound service holds a playlist that isSamePlaylist matches with the
	 * activity's. The receivers and the prev and next buttons use it to choose between commanding
	 * the service and moving the local index.
	 */
	final boolean isPlayingPlaylist() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Builds a text/plain SEND intent. While the service is active, the text is a listening_to
	 * line for its now-playing text, skipped when that text is the no_track placeholder, followed
	 * by the current item's URI. Otherwise the text is the formatted current playlist item. If the
	 * result is still empty, it falls back to a listening_to line naming the activity title.
	 */
	private Intent buildShareIntent() {
	    String s = "";
	    if (audioService != null && audioService.isActive()) {
			String s2 = audioService.getNowPlayingText();
			if(s2 != null && s2.length() > 0 && !s2.equals(getString(R.string.no_track)))
				s = getString(R.string.listening_to, new Object[] {
				    s2
				});
			AudioItem audioitem = audioService.getCurrentItem();
			if(audioitem != null) {
			    if(s.length() > 0)
					s = s + " ";
				s = s + audioitem.getUri();
			}
	    } else if(playlist != null && playlist.getCurrentIndex() != -1)
		    s = formatTrackTitle(playlist.getCurrentItem());
	    String s1 = s.length() == 0 ? getString(R.string.listening_to, new Object[] {
    			    UiHelper.getActivityTitle(this, themeStyle)
    			}) : s;
	    Intent intent = new Intent("android.intent.action.SEND");
	    intent.setType("text/plain");
	    intent.putExtra("android.intent.extra.TEXT", s1);
	    return intent;
	}

	/**
	 * Replaces the refresh item with an indeterminate progress view. If the menu is not built yet,
	 * the request is parked in startProgressWhenReady for onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
	    if(refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
	    } else {
			startProgressWhenReady = true;
	    }
	}

	/**
	 * Also clears any parked request, so a later menu build does not show a stale spinner.
	 */
	final void hideRefreshProgress() {
		if(refreshItem != null)
			refreshItem.setActionView(null);
		startProgressWhenReady = false;
	}

	/**
	 * The manager takes the playlist to save from its static current playlist, so that is set
	 * before the service starts.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev232445.app387456.Podcast9259.PlaylistManager.action.SAVE", null, this, Podcast9259_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.FILENAME", "Podcast9259_playlist.json");
		Podcast9259_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * serviceStarting blocks a second bind while the first is pending, and onStop resets both
	 * flags after unbinding. Flag 1 is Context.BIND_AUTO_CREATE, so binding also creates the
	 * service.
	 */
	final void bindAudioService() {
	    if(!audioServiceConnected && !serviceStarting) {
	    	serviceStarting = true;
	    	Intent intent = new Intent("com.mivorio.dev232445.app387456.audio.action.START", null, this, AudioService.class);
	    	intent.putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 2);
	    	bindService(intent, audioServiceConnection, 1);
	    }
	}

	/**
	 * Each receiver is created and registered only while its field is null. onStop unregisters
	 * each one and sets it back to null, so each onStart registers a fresh set once. Each filter's
	 * actions must match the strings its receiver compares.
	 */
	private void registerReceivers() {
		if (audioCacheReceiver == null) {
			IntentFilter intentfilter = new IntentFilter(
					"com.mivorio.dev232445.app387456.AudioCache.broadcast.DOWNLOADED");
			intentfilter
					.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.STATUS_CHANGE");
			intentfilter
					.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.ALREADY_IN_CACHE");
			intentfilter
					.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.DELETED");
			intentfilter
					.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.LOADED");
			intentfilter
					.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.CANCELLED");
			intentfilter
					.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.ERROR");
			intentfilter.addCategory("android.intent.category.DEFAULT");
			audioCacheReceiver = new Podcast9259$AudioCacheServiceReceiver(this);
			if (audioCacheReceiver != null)
				registerReceiver(audioCacheReceiver, intentfilter);
		}
		if (audioServiceReceiver == null) {
			IntentFilter intentfilter1 = new IntentFilter(
					"com.mivorio.dev232445.app387456.broadcast.STATE_CHANGED");
			intentfilter1.addAction("com.mivorio.dev232445.app387456.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentfilter1
					.addAction("com.mivorio.dev232445.app387456.broadcast.POSITION_CHANGED");
			intentfilter1
					.addAction("com.mivorio.dev232445.app387456.broadcast.TRACK_CHANGED");
			intentfilter1
					.addAction("com.mivorio.dev232445.app387456.broadcast.ERROR");
			intentfilter1.addCategory("android.intent.category.DEFAULT");
			audioServiceReceiver = new Podcast9259$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver, intentfilter1);
		}
		if (ringtoneReceiver == null) {
			IntentFilter intentfilter4 = new IntentFilter("com.mivorio.dev232445.app387456.SetRingtoneService.RINGTONE_SET");
			intentfilter4.addAction("com.mivorio.dev232445.app387456.SetRingtoneService.ERROR");
			intentfilter4.addCategory("android.intent.category.DEFAULT");
			ringtoneReceiver = new Podcast9259$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
				registerReceiver(ringtoneReceiver, intentfilter4);
		}
		if (playlistManagerReceiver == null) {
			IntentFilter intentfilter2 = new IntentFilter(
					"com.mivorio.dev232445.app387456.Podcast9259.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentfilter2
					.addAction("com.mivorio.dev232445.app387456.Podcast9259.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentfilter2
					.addAction("com.mivorio.dev232445.app387456.Podcast9259.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentfilter2
					.addAction("com.mivorio.dev232445.app387456.Podcast9259.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentfilter2
					.addAction("com.mivorio.dev232445.app387456.Podcast9259.PlaylistManager.broadcast.ERROR");
			intentfilter2.addCategory("android.intent.category.DEFAULT");
			playlistManagerReceiver = new Podcast9259$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
				registerReceiver(playlistManagerReceiver,
						intentfilter2);
		}
	}

	@Override
	protected void onActivityResult(int i, int j, Intent intent) {
		super.onActivityResult(i, j, intent);
	}

	@Override
	public void onBackPressed() {
		ActivityHooks.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Handles the player buttons. Play re-syncs the playlist and sends the service's play action
	 * at the current index, or 0 without a playlist, with PLAYER_TYPE 2. Pause and stop go
	 * straight to the service. Prev and next command the service only when it plays this playlist,
	 * and otherwise move the local current index and redraw the list. The repeat button cycles
	 * OFF, ONE_TRACK, ALL_TRACKS with a toast, and a missing playlist counts as OFF.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int i = view.getId();
			if (i == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.syncPlaylist();
					Intent playbutton = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					playbutton.putExtra("com.mivorio.dev232445.app387456.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					playbutton.putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 2);
					startService(playbutton);
				}
			} else if (i == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			} else if (i == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			} else if (i == R.id.prev) {
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter baseadapter1 = (BaseAdapter) getListAdapter();
					if (baseadapter1 != null)
						baseadapter1.notifyDataSetChanged();
				} else {
					Toast.makeText(this, R.string.error_no_playlist, 1)
							.show();
				}
			} else if (i == R.id.next) {
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.moveToNext(AdvanceReason.MANUAL);
					BaseAdapter baseadapter = (BaseAdapter) getListAdapter();
					if (baseadapter != null)
						baseadapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, R.string.error_no_playlist, 1)
							.show();
				}
			} else if (i == R.id.indicator_shuffle_box) {
				if (getPlayOrder() == PlayOrder.SEQUENTIAL) {
					PlayOrder playorder = PlayOrder.SHUFFLE;
				} else {
					PlayOrder playorder = PlayOrder.SEQUENTIAL;
				}
			} else if (i == R.id.indicator_repeat_box) {
				switch (playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;

				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;

				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;

				default:
					break;
				}
			}
		}
	}

	/**
	 * The item id carries the list position and the group id the action, and j = position +
	 * playlistOffset is the playlist index. Each known group is handled and returns true. An
	 * unknown group, or an item id of -1, goes to the superclass. Download actions use the bound
	 * cache service directly, or otherwise start it with a DOWNLOAD intent whose AUTOPLAY extra
	 * the cache receiver checks when the download finishes.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem menuitem) {
		boolean flag;
		int i = menuitem.getItemId();
		if (i != -1) {
			Intent intent = null;
			int j = i + playlistOffset;
			int k = menuitem.getGroupId();
			switch (k) {

			case GROUP_SET_RINGTONE:
				// The three ringtone groups act only when their allowed flag is true, and the
				// constructor sets all three to false.
				if(ringtoneSetAllowed)
					startRingtoneSetting(j, 1);
				break;

			case GROUP_SET_NOTIFICATION:
				if(notificationSetAllowed)
					startRingtoneSetting(j, 2);
				break;

			case GROUP_SET_ALARM:
				if(alarmSetAllowed)
					startRingtoneSetting(j, 4);
				break;

			case GROUP_SHARE:
				if(shareAllowed) {
					if(playlist != null) {
						AudioItem audioitem = playlist.getItem(j);
						if(audioitem != null) {
							String s = formatTrackTitle(audioitem);
							String s1;
							if(s.length() == 0)
								s1 = getString(R.string.listening_to, new Object[] {
								    UiHelper.getActivityTitle(this, themeStyle)
								});
							else
								s1 = s;
							intent = new Intent("android.intent.action.SEND");
							intent.setType("text/plain");
							intent.putExtra("android.intent.extra.TEXT", s1);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, 1).show();
					}
					if(intent != null)
						startActivity(intent);
				}
				break;

			case GROUP_TRACK_INFO:
				if(playlist != null) {
					AudioItem audioitem1 = playlist.getItem(j);
					if(audioitem1 != null) {
						audioitem1.getTrackType().isLiveStream();
						trackInfoItem = audioitem1;
						// The loading dialog's onPrepareDialog reads trackInfoItem to start the
						// matching info task.
						showDialog(DIALOG_TRACK_LOADING);
					}
				}
				break;

			case GROUP_DOWNLOAD_AND_PLAY:
				if(playlist != null) {
					AudioItem audioitem2 = playlist.getItem(j);
					if(audioitem2 != null && audioitem2.isRemote() && !audioitem2.getTrackType().isLiveStream())
						if(audioCacheService != null) {
							// The third argument is true here and false for a plain download, like
							// the AUTOPLAY extra in the intent fallback.
							audioCacheService.download(audioitem2.getUri(), false, true);
						} else {
							Intent intent1 = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent1.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", audioitem2.getUri());
							intent1.putExtra("com.mivorio.dev232445.app387456.extra.AUTOPLAY", true);
							startService(intent1);
						}
				}
				break;

			case GROUP_DOWNLOAD:
				if(playlist != null) {
					AudioItem audioitem3 = playlist.getItem(j);
					if(audioitem3 != null && audioitem3.isRemote() && !audioitem3.getTrackType().isLiveStream())
						if(audioCacheService != null) {
							audioCacheService.download(audioitem3.getUri(), false, false);
						} else {
							Intent intent2 = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent2.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", audioitem3.getUri());
							intent2.putExtra("com.mivorio.dev232445.app387456.extra.AUTOPLAY", false);
							startService(intent2);
						}
				}
				break;

			case GROUP_CANCEL_DOWNLOAD:
				if(playlist != null && audioCacheService != null) {
					AudioItem audioitem4 = playlist.getItem(j);
					if(audioitem4 != null)
						audioCacheService.cancelDownload(audioitem4.getUri());
				}
				break;

			case GROUP_STREAM:
				playTrack(j);
				break;

			case GROUP_PLAY:
				playTrack(j);
				break;

			case GROUP_PAUSE:
				if(audioService != null && playlist != null) {
					// Pause and stop act only on the track the service is on in this same
					// playlist. Other rows are ignored.
					boolean flag2 = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(j);
					if(flag2) {
						audioService.syncPlaylist();
						audioService.setUserInitiated(true);
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
				}
				break;

			case GROUP_STOP:
				if(audioService != null && playlist != null) {
					boolean flag5 = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(j);
					if(flag5) {
						audioService.syncPlaylist();
						audioService.setUserInitiated(true);
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
				}
				break;

			case GROUP_REWIND:
				if(audioService != null && playlist != null) {
					boolean flag8;
					// For the service's current track, the service seeks to 0. In every case where
					// the cache is bound, the stored position becomes 0, so the next playTrack
					// starts from the beginning. The list is redrawn only when something was
					// reset.
					if(playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(j)) {
						audioService.syncPlaylist();
						audioService.setUserInitiated(true);
						audioService.seekTo(0);
						if(audioCacheService != null)
							audioCacheService.setPosition(playlist.getUri(j), 0);
						flag8 = true;
					} else
					if(audioCacheService != null) {
						audioCacheService.setPosition(playlist.getUri(j), 0);
						flag8 = true;
					} else {
						flag8 = false;
					}
					if(flag8) {
						BaseAdapter baseadapter1 = (BaseAdapter)getListAdapter();
						if(baseadapter1 != null)
							baseadapter1.notifyDataSetChanged();
					}
				}
				break;

			case GROUP_DELETE_DOWNLOAD:
				if(playlist != null) {
					AudioItem audioitem5 = playlist.getItem(j);
					if(audioitem5 != null) {
						if(audioCacheService != null) {
							audioCacheService.delete(audioitem5.getUri());
						} else {
							Intent intent5 = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent5.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", audioitem5.getUri());
							startService(intent5);
						}
					}
				}
				break;

			default:
				return super.onContextItemSelected(menuitem);
			}
			flag = true;
		} else
		{
			flag = super.onContextItemSelected(menuitem);
		}
		return flag;
	}

	/**
	 * Sets up the action bar and list, then restores the track-info, status and progress state
	 * from the bundle. If the manager is idle, an expandable playlist is loaded from its saved
	 * file, and any other playlist is built directly from the resource arrays and shown. If the
	 * manager is busy loading or expanding, only the flags and the spinner are restored and the
	 * pending broadcast supplies the playlist.
	 */
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.audio_list);
		// themeStyle is resolved here only once per instance.
		if(themeStyle == -1)
			themeStyle = UiHelper.getActivityIndex(this);
		ActionBar actionbar = getSupportActionBar();
		if(actionbar != null) {
			UiHelper.setupActionBar(actionbar, false, resourceLookup.getResourceId(this, "button_grid"));
			UiHelper.applyActionBarStyle(actionbar, themeStyle);
		}
		ListView listview = getListView();
		registerForContextMenu(listview);

		View view = findViewById(R.id.background_frosting);
		if(view != null)
			view.setBackgroundColor(0x7f333333);

		boolean restoringTrackInfo;
		if(bundle != null) {
			showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
			trackInfoItem = (AudioItem)bundle.getParcelable("GettingTrackInfo");
			restoringTrackInfo = trackInfoItem != null || showingTrackInfo;
			trackInfoTitle = bundle.getString("TrackInfoTitle");
			trackInfoAlbum = bundle.getString("TrackInfoAlbum");
			trackInfoArtist = bundle.getString("TrackInfoArtist");
			trackInfoYear = bundle.getString("TrackInfoYear");
			trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
			trackInfoDescription = bundle.getString("TrackInfoDescription");
			trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
			statusText = bundle.getString("StatusText");
			if(statusText != null)
				setTrackTitle(statusText);
			startProgressWhenReady = bundle.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = bundle.getBoolean("NeedRefreshAction");
			playlistIsExpandable = bundle.getBoolean("PlaylistIsExpandable");
		} else {
			restoringTrackInfo = false;
		}
		// updateListAdapter auto-plays the first track only on a fresh start, never after
		// recreation.
		firstLoad = bundle == null;
		if(!Podcast9259_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistIsExpandable = Playlist.isExpandable(this, R.array.Podcast9259_track_types, R.array.Podcast9259_track_files);
			if(playlistIsExpandable) {
				needRefreshAction = true;
				// The max age is 0 while track info is showing or being restored, and a fixed
				// positive value otherwise.
				loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? 0x5265c00L : 0L);
			} else {
				// Non-expandable playlists come straight from the four resource arrays, so no
				// manager round trip is needed.
				playlist = (new PlaylistExpander(this)).setFolder("Podcast9259/podcast_playlist_387456_232445_9259").setTrackResources(this, R.array.Podcast9259_track_files, R.array.Podcast9259_track_titles, R.array.Podcast9259_track_descriptions, R.array.Podcast9259_track_types).setMode(PlaylistMode.MANUAL).setPlayOrder(getPlayOrder()).setRepeatMode(RepeatMode.OFF).setDetailActivity("com.mivorio.dev232445.app387456.Podcast9259_Episode").build();
				updateListAdapter(listview);
			}
		} else {
			// With saved state, the flags already came from the bundle. Otherwise they are
			// recomputed while the manager is still working.
			if(bundle == null)
				needRefreshAction = playlistIsExpandable = Playlist.isExpandable(this, R.array.Podcast9259_track_types, R.array.Podcast9259_track_files);
			if(Podcast9259_PlaylistManager.isExpanding(this))
				showRefreshProgress();
		}
		setVolumeControlStream(3);
		ActivityHooks.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
		StartupHelper.init(this);
	}

	/**
	 * Builds the menu for one row. i = position + playlistOffset must be a valid playlist index,
	 * or no menu is built. Without a bound cache service, only the header and share appear.
	 * Remote, non-live, uncached items get download, cancel, stream, pause, stop and rewind
	 * according to their cache status and whether the service is on them. Other items get play,
	 * pause, stop, rewind and delete, driven by the playlist's player state.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu contextmenu, View view, ContextMenu.ContextMenuInfo contextmenuinfo) {
		super.onCreateContextMenu(contextmenu, view, contextmenuinfo);
		AdapterView.AdapterContextMenuInfo adaptercontextmenuinfo = (AdapterView.AdapterContextMenuInfo)contextmenuinfo;
		int i = playlistOffset + adaptercontextmenuinfo.position;
		if(playlist == null || !playlist.isValidIndex(i)) {
			return;
		}
		AudioItem audioitem = playlist.getItem(i);
		if(audioitem != null)
			contextmenu.setHeaderTitle(audioitem.getTitle());
		else
			contextmenu.setHeaderTitle(R.string.audio_context_menu_title);
		if(audioCacheService != null) {
			if(audioitem != null && audioitem.isRemote() && !audioitem.isLiveStream() && !audioCacheService.isCached(audioitem.getUri())) {
				if(showDownloadOptions) {
					boolean flag3 = false;
					String s2 = audioitem.getUri();
					if(audioCacheService != null) {
						CacheStatus cachestatus1 = audioCacheService.getStatus(s2);
						// Download choices appear only while the item is not queued, downloading,
						// downloaded or playing. Download-and-play is also hidden while the item
						// streams.
						flag3 = cachestatus1 != CacheStatus.QUEUED && cachestatus1 != CacheStatus.DOWNLOADING && cachestatus1 != CacheStatus.DOWNLOADED && cachestatus1 != CacheStatus.PLAYING;
					}
					if(flag3) {
						if(audioCacheService.getStatus(audioitem.getUri()) != CacheStatus.STREAMING)
							contextmenu.add(11, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_download_and_play);
						contextmenu.add(12, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_download);
					}
				}
				boolean flag5 = false;
				String s4 = audioitem.getUri();
				if(audioCacheService != null)
					flag5 = audioCacheService.getStatus(s4) == CacheStatus.DOWNLOADING;
				if(flag5)
					contextmenu.add(13, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_cancel_download);
				boolean flag6 = false;
				String s5 = audioitem.getUri();
				if(audioCacheService != null) {
					CacheStatus cachestatus2 = audioCacheService.getStatus(s5);
					if(cachestatus2 != CacheStatus.STREAMING && cachestatus2 != CacheStatus.DOWNLOADING && cachestatus2 != CacheStatus.DOWNLOADED && cachestatus2 != CacheStatus.PLAYING)
						flag6 = true;
				}
				if(flag6)
					contextmenu.add(14, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_stream);
				boolean flag7 = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(i);
				if(flag7 && audioService.isPlaying())
					contextmenu.add(16, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_pause);
				// When the service is not on this track, rewind is offered from the cache's stored
				// position instead of the live one.
				if(flag7 && (audioService.isPlaying() || audioService.isPaused())) {
					contextmenu.add(17, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_stop);
					if(audioService != null && audioService.getPosition() > 0)
						contextmenu.add(18, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_rewind);
				} else
				if(audioCacheService.getPosition(audioitem.getUri()) > 0)
					contextmenu.add(18, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_rewind);
			} else {
				boolean flag4 = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(i);
				PlayerState playerstate = playlist.getPlayerState();
				// Play is offered unless this row is the service's current track and the playlist
				// is in the Playing state.
				if(!flag4 || playerstate != PlayerState.Playing)
					contextmenu.add(15, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_play);
				if(flag4) {
					if(playerstate == PlayerState.Playing || playerstate == PlayerState.Preparing)
						contextmenu.add(16, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_pause);
					if(playerstate != PlayerState.Stopped)
						contextmenu.add(17, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_stop);
					if(audioService != null && audioService.getPosition() > 0)
						contextmenu.add(18, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_rewind);
				} else
				if(audioCacheService.getPosition(audioitem.getUri()) > 0)
					contextmenu.add(18, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_rewind);
				// Delete appears only for items the cache holds.
				if(audioitem != null && audioCacheService.isCached(audioitem.getUri()))
					contextmenu.add(19, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_delete);
			}
		}
		if(shareAllowed)
			contextmenu.add(4, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_share);
	}

	/**
	 * Each dialog is created once per id, and onPrepareDialog fills it every time it is shown. The
	 * button and cancel listeners each receive the activity so they can reset its track-info
	 * state.
	 */
	@Override
	protected Dialog onCreateDialog(int i) {
		int id = i;
		Dialog obj;
		switch (id) {
		case DIALOG_ERROR:
			obj = DialogFactory.create(this);
			break;

		case DIALOG_TRACK_INFO:
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			obj = (new AlertDialog.Builder(this)).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new ResetFlagClickListener(this)).setOnCancelListener(new DismissFlagListener(this)).create();
			break;

		case DIALOG_TRACK_LOADING:
			ProgressDialog progressdialog = new ProgressDialog(this);
			obj = progressdialog;
			progressdialog.setMessage(getString(R.string.getting_track_info));
			progressdialog.setIndeterminate(true);
			progressdialog.setOnCancelListener(new CancelTaskListener(this));
			break;

		default:
			obj = super.onCreateDialog(id);
			break;
		}
		return obj;
	}

	/**
	 * The share item stays only when shareActionEnabled is set, which the constructor leaves
	 * false, and is removed otherwise. The refresh item stays when needRefreshAction is set, and a
	 * parked spinner request is replayed now that refreshItem exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuinflater = getSupportMenuInflater();
		menuinflater.inflate(R.menu.podcast_list_options_menu, menu);
		if(shareActionEnabled) {
			MenuItem menuitem = menu.findItem(R.id.share);
			if(menuitem != null) {
				ShareActionProvider shareactionprovider = (ShareActionProvider)menuitem.getActionProvider();
				shareactionprovider.setShareHistoryFileName("share_history.xml");
				shareactionprovider.setShareIntent(buildShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}
		UiHelper.addCommonMenuItems(menuinflater, menu, true);
		if(needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if(startProgressWhenReady)
				showRefreshProgress();
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels any running track-info task and drops the references to the service, the pending
	 * info item and the background image.
	 */
	@Override
	protected void onDestroy() {
		ActivityHooks.onDestroy(this);
		super.onDestroy();
		AudioService audioservice = audioService;
		if(trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		if(backgroundView != null) {
			backgroundView.setImageDrawable(null);
			backgroundView.setBackgroundDrawable(null);
			backgroundView = null;
		}
	}

	/**
	 * Opens the episode screen for the clicked playlist index. Only the index goes in the intent,
	 * and the playlist itself is passed through the manager's static current playlist. CLEAR_TOP
	 * brings back an existing episode screen instead of stacking a new one.
	 */
	@Override
	protected void onListItemClick(ListView listview, View view, int i, long l) {
		int j = i + playlistOffset;
		if(j >= 0) {
			Intent intent = new Intent(this, Podcast9259_Episode.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("TRACK_INDEX", j);
			Podcast9259_PlaylistManager.setCurrentPlaylist(playlist);
			startActivity(intent);
		}
		super.onListItemClick(listview, view, i, l);
	}

	/**
	 * Handled items return true. Unhandled ones go to UiHelper and then to the superclass. Refresh
	 * saves the list position before expanding. Without a playlist the repeat items return false,
	 * so later handlers can try them. goto_current_track opens the episode screen for this
	 * playlist's current index only while the service plays it, and otherwise shows a toast.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem menuitem) {
		boolean flag;
		boolean flag1;
		switch(menuitem.getItemId()) {

		case R.id.stop:
			if(audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			flag = true;
			break;

		case R.id.preferences:
			Intent intent2 = new Intent(this, PodcastPreferences.class);
			startActivity(intent2);
			flag = true;
			break;

		case R.id.refresh:
			savePlaybackPosition();
			expandPlaylist();
			flag = true;
			break;

		case R.id.share:
			Intent intent3 = buildShareIntent();
			startActivity(intent3);
			flag = true;
			break;

		case R.id.shuffle_mode_on: {
			PlayOrder playorder = PlayOrder.SHUFFLE;
			flag = false;
			break;
		}

		case R.id.shuffle_mode_off: {
			PlayOrder playorder = PlayOrder.SEQUENTIAL;
			flag = false;
			break;
		}

		case R.id.repeat_mode_off:
			if(playlist != null) {
				flag1 = true;
				setRepeatMode(RepeatMode.OFF, null);
			} else
			{
				flag1 = false;
			}
			flag = flag1;
			break;

		case R.id.repeat_mode_single:
			if(playlist != null) {
				flag1 = true;
				setRepeatMode(RepeatMode.ONE_TRACK, null);
			} else
			{
				flag1 = false;
			}
			flag = flag1;
			break;

		case R.id.repeat_mode_all:
			if(playlist != null) {
				flag1 = true;
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
			} else
			{
				flag1 = false;
			}
			flag = flag1;
			break;

		case R.id.goto_current_track:
			if(playlist != null && audioService != null) {
				boolean flag2 = playlist.isSamePlaylist(audioService.getPlaylist());
				int l = playlist.getCurrentIndex();
				if(flag2 && l != -1) {
					Intent intent5 = new Intent(this, Podcast9259_Episode.class);
					intent5.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent5.putExtra("TRACK_INDEX", l);
					Podcast9259_PlaylistManager.setCurrentPlaylist(playlist);
					startActivity(intent5);
				} else
				{
					Toast.makeText(this, R.string.no_current_track, 1).show();
				}
			} else
			{
				Toast.makeText(this, R.string.no_current_track, 1).show();
			}
			flag = true;
			break;

		default:
			flag = false;
			break;
		}
		return flag || UiHelper.handleMenuItem(this, menuitem) || super.onOptionsItemSelected(menuitem);
	}

	/**
	 * Saves the list scroll position and the playback index on every pause, so updateListAdapter
	 * can restore them on the next load.
	 */
	@Override
	protected void onPause() {
		ActivityHooks.pauseSession();
		ActivityHooks.onPause(this);
		super.onPause();
		savePlaybackPosition();
		retainingConfig = false;
	}

	/**
	 * For the info dialog, sets the title and shows artist, album, year, shoutcast and
	 * description, each with its heading and divider, only when that text is non-empty. For the
	 * loading dialog, starts the task that matches the pending item: a stream task for live
	 * streams, a metadata task on the asset file for assets, and a URL task otherwise. With no
	 * pending item, a failure runnable is posted.
	 */
	@Override
	protected void onPrepareDialog(int i, Dialog dialog) {
		super.onPrepareDialog(i, dialog);
		if(i == DIALOG_TRACK_INFO) {
			if(showingTrackInfo && trackInfoView != null) {
				TextView textview = (TextView)trackInfoView.findViewById(R.id.title_text);
				if(textview != null)
					if(trackInfoTitle != null && trackInfoTitle.length() > 0)
						textview.setText(trackInfoTitle);
					else
						textview.setText(getString(R.string.track_has_no_title));
				View view = trackInfoView.findViewById(R.id.artist_heading);
				View view1 = trackInfoView.findViewById(R.id.artist_line);
				TextView textview1 = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if(trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if(view != null)
						view.setVisibility(View.VISIBLE);
					if(view1 != null)
						view1.setVisibility(View.VISIBLE);
					if(textview1 != null) {
						textview1.setText(trackInfoArtist);
						textview1.setVisibility(View.VISIBLE);
					}
				} else {
					if(view != null)
						view.setVisibility(View.GONE);
					if(view1 != null)
						view1.setVisibility(View.GONE);
					if(textview1 != null)
						textview1.setVisibility(View.GONE);
				}
				View view2 = trackInfoView.findViewById(R.id.album_heading);
				View view3 = trackInfoView.findViewById(R.id.album_line);
				TextView textview2 = (TextView)trackInfoView.findViewById(R.id.album_text);
				if(trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if(view2 != null)
						view2.setVisibility(View.VISIBLE);
					if(view3 != null)
						view3.setVisibility(View.VISIBLE);
					if(textview2 != null) {
						textview2.setText(trackInfoAlbum);
						textview2.setVisibility(View.VISIBLE);
					}
				} else {
					if(view2 != null)
						view2.setVisibility(View.GONE);
					if(view3 != null)
						view3.setVisibility(View.GONE);
					if(textview2 != null)
						textview2.setVisibility(View.GONE);
				}
				View view4 = trackInfoView.findViewById(R.id.year_heading);
				View view5 = trackInfoView.findViewById(R.id.year_line);
				TextView textview3 = (TextView)trackInfoView.findViewById(R.id.year_text);
				if(trackInfoYear != null && trackInfoYear.length() > 0) {
					if(view4 != null)
						view4.setVisibility(View.VISIBLE);
					if(view5 != null)
						view5.setVisibility(View.VISIBLE);
					if(textview3 != null) {
						textview3.setText(trackInfoYear);
						textview3.setVisibility(View.VISIBLE);
					}
				} else {
					if(view4 != null)
						view4.setVisibility(View.GONE);
					if(view5 != null)
						view5.setVisibility(View.GONE);
					if(textview3 != null)
						textview3.setVisibility(View.GONE);
				}
				View view6 = trackInfoView.findViewById(R.id.shoutcast_heading);
				View view7 = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView textview4 = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if(view6 != null)
						view6.setVisibility(View.VISIBLE);
					if(view7 != null)
						view7.setVisibility(View.VISIBLE);
					if(textview4 != null) {
						textview4.setText(trackInfoShoutcast);
						textview4.setVisibility(View.VISIBLE);
					}
				} else {
					if(view6 != null)
						view6.setVisibility(View.GONE);
					if(view7 != null)
						view7.setVisibility(View.GONE);
					if(textview4 != null)
						textview4.setVisibility(View.GONE);
				}
				View view8 = trackInfoView.findViewById(R.id.description_heading);
				View view9 = trackInfoView.findViewById(R.id.description_line);
				TextView textview5 = (TextView)trackInfoView.findViewById(R.id.description_text);
				if(trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if(view8 != null)
						view8.setVisibility(View.VISIBLE);
					if(view9 != null)
						view9.setVisibility(View.VISIBLE);
					if(textview5 != null) {
						textview5.setText(trackInfoDescription);
						textview5.setVisibility(View.VISIBLE);
						ScrollView scrollview = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if(scrollview != null)
							scrollview.post(new ScrollRunnable(this, scrollview));
					}
				} else {
					if(view8 != null)
						view8.setVisibility(View.GONE);
					if(view9 != null)
						view9.setVisibility(View.GONE);
					if(textview5 != null)
						textview5.setVisibility(View.GONE);
				}
			}
		} else if(i == DIALOG_TRACK_LOADING) {
			AudioItem audioitem = trackInfoItem;
			if(audioitem != null) {
				if(audioitem.getTrackType().isLiveStream()) {
					trackInfoItem = audioitem;
					TrackInfoResultHandler trackinforesulthandler = new TrackInfoResultHandler(this, audioitem);
					StreamLoadTask streamloadtask = new StreamLoadTask(trackinforesulthandler);
					trackInfoTask = streamloadtask;
					streamloadtask.execute(new String[] {
					    audioitem.getUri()
					});
				} else {
					trackInfoItem = audioitem;
					ShowTrackInfoCallback callback = new ShowTrackInfoCallback(this, audioitem);
					if(audioitem.isAsset()) {
						MetadataTask metadatatask = new MetadataTask(callback);
						trackInfoTask = metadatatask;
						try {
							String s1 = audioitem.getUri();
							String s = playlist != null ? playlist.getFolder() : "Podcast9259/podcast_playlist_387456_232445_9259";
							// An empty folder means the URI is already the asset path. For
							// example, folder "a" and URI "b.mp3" open "a/b.mp3".
							String path = s != null && !"".equals(s) ? s + "/" + s1 : s1;
							metadatatask.execute(new AssetFileDescriptor[] {getAssets().openFd(path)});
						}
						catch(IOException ioexception)
						{
							// On failure the task and item are cleared, and the result runnable is
							// posted rather than run inline, so it executes after onPrepareDialog
							// returns.
							ioexception.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if(handler != null)
								handler.post(new ShowTrackInfoRunnable(this, audioitem));
						}
					} else
					{
						UrlLoadTask urlloadtask = new UrlLoadTask(callback);
						trackInfoTask = urlloadtask;
						urlloadtask.execute(new String[] {
						    audioitem.getUri()
						});
					}
				}
			} else
			if(handler != null)
				handler.post(new UnableToGetInfoRunnable(this));
		}
	}

	/**
	 * goto_current_track is visible only while the service plays this playlist and the playlist
	 * has a current index.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem menuitem = menu.findItem(R.id.goto_current_track);
		if(menuitem != null) {
			if(playlist != null && audioService != null) {
				boolean flag1 = playlist.isSamePlaylist(audioService.getPlaylist());
				int i = playlist.getCurrentIndex();
				menuitem.setVisible(flag1 && i != -1);
			} else {
				menuitem.setVisible(false);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For expandable playlists, re-reads the manager's stored status. EXPANDED starts a new
	 * expansion, SAVED reloads the file, and any other status leaves the playlist alone.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if(playlistIsExpandable) {
			ActivityHooks.restartSession();
			PlaylistStatus playliststatus = Podcast9259_PlaylistManager.readStatus(this);
			if(playliststatus == PlaylistStatus.EXPANDED)
				expandPlaylist();
			else
			if(playliststatus == PlaylistStatus.SAVED)
				loadPlaylist(0x5265c00L);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle bundle) {
		super.onRestoreInstanceState(bundle);
		// The list state is kept until onResume, which applies it once and clears it.
		listState = bundle.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(listState != null) {
		    getListView().onRestoreInstanceState(listState);
		    listState = null;
		}
		ActivityHooks.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves every value onCreate reads back: the list state, the track-info fields and scroll
	 * offset, the progress and refresh flags, the expandable flag and the status text. The scroll
	 * offset is taken from the live view only while the info dialog is showing.
	 */
	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		listState = getListView().onSaveInstanceState();
		bundle.putParcelable("listState", listState);
		if(trackInfoItem != null)
			bundle.putParcelable("GettingTrackInfo", trackInfoItem);
		bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if(showingTrackInfo && trackInfoView != null) {
			View view = trackInfoView.findViewById(R.id.scrollview);
			if(view != null) {
				trackInfoScrollY = view.getScrollY();
				bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		bundle.putString("TrackInfoTitle", trackInfoTitle);
		bundle.putString("TrackInfoAlbum", trackInfoAlbum);
		bundle.putString("TrackInfoArtist", trackInfoArtist);
		bundle.putString("TrackInfoYear", trackInfoYear);
		bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
		bundle.putString("TrackInfoDescription", trackInfoDescription);
		bundle.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		bundle.putBoolean("NeedRefreshAction", needRefreshAction);
		bundle.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
		bundle.putString("StatusText", statusText);
	}

	/**
	 * Binds the audio service and the cache service, each at most once as guarded by its flags,
	 * and registers the receivers. The play mode preference is read again on every start.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ActivityHooks.onStart(this);
		UiHelper.applyActionBarStyle(getSupportActionBar(), themeStyle);
		playerMode = PodcastPreferences.getDefaultPlayMode(this);
		bindAudioService();
		if(!audioCacheBound && !audioCacheBinding) {
			audioCacheBinding = true;
			bindService(new Intent("com.mivorio.dev232445.app387456.AudioCache.action.START", null, this, AudioCacheService.class), audioCacheConnection, 1);
		}
		registerReceivers();
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding it. It then
	 * cancels the cache status task, unbinds both services and unregisters every receiver.
	 * Unbinding happens whenever a bind was started, even one not yet connected. Cached views are
	 * dropped and the spinner is hidden.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (playlistIsExpandable && !Podcast9259_PlaylistManager.isSavingOrExpanding(this))
			savePlaylist();
		if(cacheLoadTask != null) {
			cacheLoadTask.cancel(true);
			cacheLoadTask = null;
		}

		if(audioServiceConnected || serviceStarting) {
			unbindService(audioServiceConnection);
			audioServiceConnected = false;
			serviceStarting = false;
		}
		// The adapter is detached from the cache service before that service is unbound.
		PlaylistAdapter playlistadapter = (PlaylistAdapter)getListAdapter();
		if(playlistadapter != null)
			playlistadapter.setCacheStore((CacheStore)null);
		if(audioCacheBound || audioCacheBinding) {
			unbindService(audioCacheConnection);
			audioCacheBound = false;
			audioCacheBinding = false;
		}
		if(audioCacheReceiver != null) {
			unregisterReceiver(audioCacheReceiver);
			audioCacheReceiver = null;
		}
		if(audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if(ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if(playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		ActivityHooks.stopSession();
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService audioService1 = audioService;
	}

	/**
	 * Stores the first visible row and its top offset in pixels, which updateListAdapter reads
	 * back, plus the playlist's player state name and current index. An empty list stores an
	 * offset of 0.
	 */
	private void savePlaybackPosition() {
		int i = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		int j = 0;
		if(view != null)
			j = view.getTop();
		SharedPreferences sharedpreferences = getPreferences(MODE_PRIVATE);
		if(sharedpreferences != null) {
			SharedPreferences.Editor editor = sharedpreferences.edit();
			if(editor != null) {
				editor.putInt("listIndex", i);
				editor.putInt("listTop", j);
				if(playlist != null) {
					String s = playlist.getPlayerState().name();
					editor.putString("playerState", s);
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

}
