/*
 * Shows a podcast playlist as a list and drives playback through a bound audio service and
 * downloads through a bound audio cache service. onCreate either asks the playlist manager service
 * to load or expand the playlist, whose answer comes back through the playlist receiver, or builds
 * it directly from track resources; refreshList then binds it to a PlaylistAdapter. onStart binds
 * both services and registers four broadcast receivers, and onStop saves the playlist, unbinds and
 * unregisters them. Buttons, options menu and per-track context menu turn user actions into
 * intents to the audio, cache or ringtone services, and the services report back by broadcast.
 */
package com.mivorio.dev232445.app387456;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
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

/**
 * Implements OnClickListener for the transport buttons and indicator boxes, which onClick tells
 * apart by view id.
 */
public class Podcast9268 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Static, so it applies to every instance; when false the context menu offers no download
	 * actions for uncached remote tracks.
	 */
	private static boolean showDownloadOptions = true;
	/**
	 * Shared lookup that onCreate uses to resolve the action bar resource by name.
	 */
	private static ResourceLookup layoutPrefs = new ResourceLookup();
	/**
	 * -1 until onCreate resolves it through UiHelper; it then selects the action bar style and the
	 * fallback share title.
	 */
	int themeId = -1;
	private PlayMode playbackSource = PlayMode.STREAM;
	/**
	 * Created on first use and reused, so a new repeat-mode message replaces the one on screen.
	 */
	private Toast statusToast = null;
	/**
	 * Cache reload task started by the cache receiver on a LOADED broadcast; cancelled and cleared
	 * in onStop.
	 */
	CacheRefreshTask2 cacheLoadTask;
	/**
	 * Null until the audio service connection supplies it and again after onDestroy, so nearly
	 * every use below checks it first.
	 */
	AudioService audioService;
	/**
	 * Null while the cache service is unbound; cache actions then fall back to intents sent
	 * straight to AudioCacheService.
	 */
	AudioCacheService audioCacheService;
	/**
	 * Playlist shown in the list; the playlist receiver replaces it after a load or an expansion.
	 */
	Playlist playlist;
	CacheStore adapterListener;
	/**
	 * Metadata task for the track info dialog; onDestroy cancels it.
	 */
	TrackLoadTask trackInfoLoader;
	/**
	 * Each receiver is created and registered in onStart only when null, and unregistered and
	 * nulled in onStop, so none is registered twice.
	 */
	private Podcast9268$AudioServiceReceiver audioReceiver;
	private Podcast9268$AudioCacheServiceReceiver cacheReceiver;
	private Podcast9268$SetRingtoneReceiver ringtoneReceiver;
	private Podcast9268$PlaylistManagerReceiver playlistReceiver;
	private View trackInfoView;
	/**
	 * Together with bindingInProgress, keeps bindAudioService from binding twice and lets onStop
	 * unbind a binding that has not connected yet.
	 */
	boolean audioServiceBound = false;
	/**
	 * cacheServiceBound and cacheBindRequested play the same role for the cache service binding
	 * made in onStart.
	 */
	boolean cacheServiceBound;
	private boolean cacheBindRequested;
	private boolean bindingInProgress = false;
	private boolean canSetRingtone = false;
	private boolean canSetNotificationSound = false;
	private boolean canSetAlarmSound = false;
	/**
	 * Gates both the per-track Share context item and its handler.
	 */
	private boolean canShare = true;
	/**
	 * When false, onCreateOptionsMenu removes the share action provider item.
	 */
	private boolean shareActionEnabled = false;
	boolean ignoreUpdates = false;
	/**
	 * Handler used to post follow-up runnables out of onPrepareDialog instead of running them
	 * during dialog preparation.
	 */
	private final Handler mainHandler = new Handler();
	/**
	 * Each connection is created once per activity and reused, so unbindService always receives
	 * the same object that bindService was given.
	 */
	private ServiceConnection audioServiceConnection = new PlaylistServiceConnection3(this);
	private ServiceConnection cacheServiceConnection = new PlaylistCacheServiceConnection(this);
	private ProgressTicker trackLoader = new ProgressTicker(new PlaylistBlinkRunnable(this));
	Runnable updateRunnable = new PlaylistProgressRunnable2(this);
	/**
	 * True while the track info dialog is showing; saved and restored across recreation together
	 * with the track-info fields below.
	 */
	boolean showingTrackInfo;
	/**
	 * Track whose info is being fetched; when non-null after recreation it also shortens the
	 * playlist max age in onCreate.
	 */
	AudioItem trackInfoItem;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Scroll offset of the info dialog's description, saved in onSaveInstanceState only while the
	 * dialog is showing.
	 */
	int trackInfoScrollY;
	/**
	 * True when the track resources describe an expandable playlist; enables the refresh action,
	 * the reloads in onRestart and the save in onStop.
	 */
	private boolean playlistExpandable;
	/**
	 * Null until the options menu is built, and null whenever refresh is not offered.
	 */
	private MenuItem refreshMenuItem;
	private boolean needRefreshAction;
	/**
	 * Records a spinner request made before the refresh menu item exists; onCreateOptionsMenu
	 * replays it.
	 */
	private boolean refreshInProgress;
	/**
	 * Kept so the status line can be restored after recreation.
	 */
	private String statusText;
	/**
	 * Looked up lazily by setStatusText; playTrack and onStop set it to null so the next update
	 * finds the view again.
	 */
	private TextView trackTitleView;
	private ImageView frostingView;
	/**
	 * True only on a launch without saved state; lets the first refreshList with a bound service
	 * auto-play.
	 */
	boolean initialLoad;
	/**
	 * Set in onRetainNonConfigurationInstance and cleared in onPause.
	 */
	private boolean retainingConfig;
	/**
	 * List scroll state saved in onSaveInstanceState and applied once in onResume.
	 */
	private Parcelable savedListState;
	/**
	 * Added to adapter positions to get playlist indexes in the click and context menu handlers.
	 */
	private int listOffset;
	/**
	 * Found lazily by setTimeText; layouts without the view simply show no time.
	 */
	TextView timeCurrentView;
	SeekBar seekBar;

	/**
	 * Formats a playback position for the time label through TimeFormatter.
	 */
	static String formatPosition(int position) {
		return TimeFormatter.formatMillis(position);
	}

	/**
	 * Builds share text of the form "title (album, artist, date) uri" inside the listening_to
	 * string; each bracketed part appears only when non-empty, and the date only when DateParser
	 * can parse it. Example: title A, artist B, no album or date gives "A (B) " followed by the
	 * URI. Without a title only the URI is used, and with no track the string is formatted with
	 * empty text.
	 */
	private String describeTrack(AudioItem track) {
		String text = "";
		String trackTitle = (track != null) ? track.getTitle() : "";
		if ((trackTitle != null) && (trackTitle.length() > 0)) {
			String trackAlbum = track.getAlbum();
			String trackArtist = track.getArtist();
			String trackYear = track.getDate();
			boolean hasAlbum = ((trackAlbum != null) && (trackAlbum.length() > 0));
			boolean hasArtist = ((trackArtist != null) && (trackArtist.length() > 0));
			// A date string that DateParser cannot parse is left out rather than formatted.
			boolean hasYear = ((trackYear != null) && (trackYear.length() > 0)) && DateParser.parse(trackYear) != null;
			if (hasAlbum || hasArtist || hasYear) {
				trackTitle += " (";
				if (hasAlbum) {
					trackTitle += trackAlbum;

					if (hasArtist) {
						trackTitle +=  ", " + trackArtist;
					}

					if (hasYear) {
						trackTitle += ", " + DateUtils.formatDateTime(this, DateParser.parse(trackYear).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					}
				} else if (hasArtist) {
					trackTitle += trackArtist;
					if (hasYear) {
						trackTitle += ", " + DateUtils.formatDateTime(this, DateParser.parse(trackYear).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					}
				} else if (hasYear) {
					trackTitle += DateUtils.formatDateTime(this, DateParser.parse(trackYear).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				}

				trackTitle +=  ")";
			}

			// Separates the title block from the URI that follows.
			if (trackTitle.length() > 0) {
				trackTitle += " ";
			}

			text += trackTitle + track.getUri();
		} else {
			String trackUri = (track != null) ? track.getUri() : "";
			if ((trackUri != null) && (trackUri.length() > 0)) {
				text += track.getUri();
			}
		}

		// listening_to receives the built text as its format argument.
		text = getString(R.string.listening_to, text);
		return text;
	}

	/**
	 * Hands a track to SetRingtoneService as a ringtone, notification or alarm sound after
	 * checking that external storage is mounted, a playlist exists, the index is valid and the
	 * track is not a live stream; each failed check shows its own toast. The outcome comes back
	 * only as broadcasts to the ringtone receiver.
	 */
	private void setAsRingtone(int position, int ringtoneType) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem track = (playlist.isValidIndex(position)) ? playlist.getItem(position) : null;
				if (track != null) {
					boolean isLive = track.getTrackType().isLiveStream();
					if (!isLive) {
						TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
						// A missing TelephonyManager counts as a phone; only a device reporting
						// PHONE_TYPE_NONE is refused, and only for the ringtone type, so
						// notification and alarm sounds still go through.
						boolean isCorrectPhoneType = (telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
						if (isCorrectPhoneType || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
							Intent startServiceIntent = new Intent(this, SetRingtoneService.class);
							startServiceIntent.putExtra("com.mivorio.dev232445.app387456.SetRingtoneService.AUDIO_ITEM", track);
							startServiceIntent.putExtra("com.mivorio.dev232445.app387456.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							startServiceIntent.putExtra("com.mivorio.dev232445.app387456.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(startServiceIntent);
						} else {
							final int dialogMsgId = R.string.unable_to_set_ringtone_on_wifi;
							Toast.makeText(this, dialogMsgId, Toast.LENGTH_LONG).show();
						}
					} else {
						// getRingtoneTypeName throws for any type other than ringtone,
						// notification or alarm, so callers must pass one of those three.
						final String errorMessage = getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType));
						Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			final String errorMessage = getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType));
			Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager service to load the saved playlist file, passing maxAge as
	 * MAX_AGE_MILLISECS; the answer arrives later as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED on the
	 * playlist receiver.
	 */
	private void loadPlaylist(long maxAge) {
		Intent startServiceIntent = new Intent("com.mivorio.dev232445.app387456.Podcast9268.PlaylistManager.action.LOAD", null, this, Podcast9268_PlaylistManager.class);
		startServiceIntent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.FILENAME", "Podcast9268_playlist.json");
		startServiceIntent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(startServiceIntent);
	}

	/**
	 * Creates the PlaylistAdapter on first use, otherwise points the existing one at the current
	 * playlist and cache service, then restores the saved scroll position; a null list view makes
	 * it do nothing.
	 */
	private void refreshList(ListView lv) {
		if (lv != null) {
			if (getListAdapter() == null) {
				int rowLayout = R.layout.podcast_list_row_podcast9268;
				setListAdapter(new PlaylistAdapter(this, playlist, audioCacheService, rowLayout));
			} else {
				PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(playlist);
					// A null cache service is not pushed, so the adapter keeps its previous store
					// until onStop detaches it.
					if (audioCacheService != null) {
						playlistAdapter.setCacheStore(audioCacheService);
					}
				}
			}

			// Position written by savePlaybackState; a first run has neither key and starts at the
			// top.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}

			// If the service is not bound yet, initialLoad stays true and a later refreshList,
			// e.g. from the playlist receiver, tries again.
			if (initialLoad && playlist != null && audioService != null) {
				boolean playlistMatches = playlist.isSamePlaylist(audioService.getPlaylist());
				// Example: a service paused on this same playlist is left alone to keep its place;
				// a stopped service, or one paused on another playlist, starts track 0 here.
				if (audioService.isStopped() || (audioService.isPaused() && !playlistMatches)) {
					int trackToPlay = 0;
					playTrack(trackToPlay);
				}

				// Cleared only after the check ran, so the auto-play happens at most once per
				// fresh launch.
				initialLoad = false;
			}
		}
	}

	/**
	 * Static bridge that lets the receivers call the private refreshList.
	 */
	static void refreshListFor(Podcast9268 podcast, ListView lv) {
		podcast.refreshList(lv);
	}

	/**
	 * Change the repeat mode for the current playlist and audio service, if they're available.
	 * @param repeatMode the new repeat mode
	 * @param popupMessage confirmatory message to show. null or "" for no message.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String popupMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}

		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}

		// Persisted as the enum name in the named preferences file; commit writes synchronously
		// before returning.
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev232445.app387456.SoundBoardActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}

		if ((popupMessage != null) && popupMessage.length() > 0) {
			if ((popupMessage != null) && (popupMessage.length() > 0)) {
				// The toast is created once and reused, so rapid taps on the repeat box replace
				// the message instead of stacking toasts.
				if (statusToast == null) {
					statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				}

				if (statusToast != null) {
					statusToast.setText(popupMessage);
					statusToast.show();
				}
			}
		}
	}

	/**
	 * Stores the text for onSaveInstanceState and shows it in the track title view, looking the
	 * view up again whenever it has been cleared.
	 */
	private void setStatusText(String text) {
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}

		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	static boolean hasSeekBarUpdates() {
		return false;
	}

	/** Whether the downloaded file for the given URI exists in the audio cache. */
	static boolean isDownloadedFileOnDisk(Podcast9268 podcast, String uri) {
		// False when the cache service is unbound or the URI is null or empty; otherwise checks
		// the path the cache service maps the URI to.
		return podcast.audioCacheService != null && uri != null && uri.length() > 0 && new File(podcast.audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Makes trackIndex current, hands the playlist to the audio service and sends it a play
	 * intent; with no service bound it only moves the playlist's current index.
	 */
	final void playTrack(int trackIndex) {
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}

		// Reads the track through the list adapter, so the adapter must already exist and
		// trackIndex must be a valid adapter position.
		AudioItem track = (AudioItem) getListAdapter().getItem(trackIndex);
		if (track != null) {
			if (audioService != null) {
				// Set and reset the playlist on the audio service.
				audioService.setPlaylist(playlist);
				audioService.syncPlaylist();
				audioService.setUserInitiated(true);

				// Tell the audio service to play this item.
				Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				playIntent.putExtra("com.mivorio.dev232445.app387456.extra.TRACK_INDEX", trackIndex);
				if (audioCacheService != null) {
					int seekTo = audioCacheService.getPosition(track.getUri());
					// Only a non-negative stored position is passed on: 0 asks for the start, a
					// negative value sends no SEEK_TO at all.
					if (seekTo >= 0) {
						playIntent.putExtra("com.mivorio.dev232445.app387456.extra.SEEK_TO", seekTo);
					}
				}
				startService(playIntent);

				// Force the title view to be looked up again.
				trackTitleView = null;

				// Marks the binding as pending so bindAudioService does not bind again and onStop
				// still unbinds it.
				if (!audioServiceBound) {
					bindingInProgress = true;
					bindService(playIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
				}
			}
		}
	}

	/**
	 * Carries the audio service's current track and state over to the new playlist,
	 * then hands the new playlist to the service.
	 */
	static void syncServicePlaylist(Podcast9268 podcast, Playlist newPlaylist) {
		// Does nothing without a bound service or a new playlist.
		if (podcast.audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = podcast.audioService.getPlaylist();
			if (servicePlaylist != null) {
				// When the service already holds the host's current playlist, the index copy is
				// skipped and only the player state is carried over.
				if (!servicePlaylist.equals(podcast.playlist)) {
					// A service playing an unrelated playlist is left untouched: the method
					// returns before setPlaylist.
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}

					int index = servicePlaylist.getCurrentIndex();
					// The service's stored index is kept only while it still points at the item
					// the service is playing; otherwise the item is searched in the new playlist
					// by identity, then by URI, giving -1 when neither matches.
					if (index == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(index), podcast.audioService.getCurrentItem())) {
						AudioItem currentItem = podcast.audioService.getCurrentItem();
						if (currentItem != null) {
							index = newPlaylist.indexOfItem(currentItem);
							if (index == -1) {
								index = newPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							index = -1;
						}
					}

					// An index of -1 or out of range leaves the new playlist's own current index
					// in place.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}

				newPlaylist.setPlayerState(podcast.audioService.getPlayerState());
			}

			// Reached when the service had no playlist, held the host's playlist, or held the same
			// playlist as the new one.
			podcast.audioService.setPlaylist(newPlaylist);
			podcast.audioService.syncPlaylist();
		}
	}

	static boolean hasNowPlayingText() {
		return false;
	}

	/**
	 * Turns a RingtoneManager type into its display name for error toasts; the local constant 2
	 * matches RingtoneManager.TYPE_NOTIFICATION.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String ringtoneTypeName;
		final int RINGTONE_TYPE_NOTIFICATION = 2;
		switch (ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE:
				ringtoneTypeName = getString(R.string.ringtone);
				break;

			case RINGTONE_TYPE_NOTIFICATION:
				ringtoneTypeName = getString(R.string.notification_sound);
				break;

			case RingtoneManager.TYPE_ALARM:
				ringtoneTypeName = getString(R.string.alarm_sound);
				break;

			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}

		return ringtoneTypeName;
	}

	static boolean shouldAutoStart() {
		return true;
	}

	/**
	 * Static setter for callers outside the class; clears the pending track-info item and returns
	 * the new value, null.
	 */
	static AudioItem clearTrackInfoItem(Podcast9268 podcast) {
		podcast.trackInfoItem = null;
		return null;
	}

	static RepeatMode defaultRepeatMode() {
		return RepeatMode.OFF;
	}

	static int resetTrackInfoScroll(Podcast9268 podcast) {
		podcast.trackInfoScrollY = 0;
		return 0;
	}

	static boolean hasPendingRestore() {
		return false;
	}

	static TrackLoadTask clearTrackInfoLoader(Podcast9268 podcast) {
		podcast.trackInfoLoader = null;
		return null;
	}

	/**
	 * Asks the playlist manager service to expand the playlist from the track resources.
	 */
	final void expandPlaylist() {
		// Expansion is requested on the application context; the manager answers with
		// PLAYLIST_EXPANDED or an ERROR broadcast.
		Intent startServiceIntent = new Intent("com.mivorio.dev232445.app387456.Podcast9268.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast9268_PlaylistManager.class);
		// Unlike the direct build in onCreate, no track resources are attached here; the manager
		// receives the resource arrays through the extras below.
		Playlist expandablePlaylist = new PlaylistExpander(this).setFolder("Podcast9268/podcast_playlist_387456_232445_9268")
			.setMode(PlaylistMode.MANUAL)
			.setPlayOrder(getPlayOrder())
			.setRepeatMode(RepeatMode.OFF)
			.setDetailActivity("com.mivorio.dev232445.app387456.Podcast9268_Episode")
			.build();

		if (expandablePlaylist != null) {
			// Placed in the manager's static slot before startService so the slot already holds
			// this playlist when the request runs.
			Podcast9268_PlaylistManager.setCurrentPlaylist(expandablePlaylist);
			startServiceIntent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast9268_track_files);
			startServiceIntent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast9268_track_titles);
			startServiceIntent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast9268_track_descriptions);
			startServiceIntent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast9268_track_types);
			startServiceIntent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.FILENAME", "Podcast9268_playlist.json");
			startServiceIntent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(startServiceIntent);
			// The spinner stays until the playlist receiver handles PLAYLIST_EXPANDED or an
			// ERROR_EXPANDING status.
			showRefreshProgress();
		} else {
			// When the builder returns null, the current playlist stays and the list is redrawn
			// with it.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	final PlayOrder getPlayOrder() {
		PlayOrder playOrder = PlayOrder.SEQUENTIAL;
		if (playOrder == null) {
			if (playlist != null) {
				playOrder = playlist.getPlayOrder();
			} else if (audioService != null) {
				playOrder = audioService.getPlayOrder();
			} else {
				playOrder = PlayOrder.SEQUENTIAL;
			}
		}

		return playOrder;
	}

	/**
	 * Saves the current scroll position of the list and, if there is a playlist,
	 * its player state and current track index to the activity's preferences.
	 */
	private void savePlaybackState() {
		ListView lv = getListView();
		int listIndex = lv.getFirstVisiblePosition();
		// Pixel offset of the first visible row, 0 when the list has no children;
		// setSelectionFromTop in refreshList puts a partly scrolled row back at the same offset.
		final View c = lv.getChildAt(0);
		int listTop = (c == null) ? 0 : c.getTop();

		final String listIndexKey = "listIndex";
		final String listTopKey = "listTop";
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt(listIndexKey, listIndex);
				editor.putInt(listTopKey, listTop);

				if (playlist != null) {
					// Player state is stored by enum name next to the current index, which is -1
					// when there is none.
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}

				editor.commit();
			}
		}
	}

	/**
	 * Static bridge for the position broadcast; finds the time view lazily and ignores layouts
	 * without one.
	 */
	static void setTimeText(Podcast9268 podcast, String text) {
		if (podcast.timeCurrentView == null) {
			podcast.timeCurrentView = (TextView) podcast.findViewById(R.id.time_current);
		}

		if (podcast.timeCurrentView != null) {
			podcast.timeCurrentView.setText(text);
		}
	}

	/**
	 * Static bridge so the audio receiver can reach the private setStatusText.
	 */
	static void showStatusText(Podcast9268 podcast, String text) {
		podcast.setStatusText(text);
	}

	/**
	 * True when the bound service holds the same playlist as this screen; the audio receiver and
	 * the prev and next buttons use it to choose between commanding the service and moving the
	 * local cursor.
	 */
	final boolean isPlaylistPlaying() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Builds a text/plain ACTION_SEND intent. With an active service the text is its now-playing
	 * text, unless that equals the no_track string, followed by the current item's URI; otherwise
	 * the playlist's current track through describeTrack; with neither, the activity title inside
	 * listening_to.
	 */
	private Intent buildShareIntent() {
		String trackTitle = "";
		if (audioService != null && audioService.isActive()) {
			String serviceTitle = audioService.getNowPlayingText();
			if ((serviceTitle != null) && (serviceTitle.length() > 0) && !serviceTitle.equals(getString(R.string.no_track))) {
				trackTitle = getString(R.string.listening_to, serviceTitle);
			}

			AudioItem currentItem = audioService.getCurrentItem();
			if (currentItem != null) {
				if (trackTitle.length() > 0) {
					trackTitle += " ";
				}

				trackTitle += currentItem.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			trackTitle = describeTrack(playlist.getCurrentItem());
		}

		if (trackTitle.length() == 0) {
			trackTitle = getString(R.string.listening_to, UiHelper.getActivityTitle(this, themeId));
		}

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, trackTitle);
		return shareIntent;
	}

	/**
	 * Puts an indeterminate progress view on the refresh item; if the menu is not built yet it
	 * sets refreshInProgress so onCreateOptionsMenu shows the spinner later.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} else {
			refreshInProgress = true;
		}
	}

	/**
	 * Removes the spinner and clears any pending request, so a spinner hidden before the menu
	 * exists never appears.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}

		refreshInProgress = false;
	}

	/**
	 * Static entry for the cache receiver; replaces cacheLoadTask with a new task and runs it.
	 */
	static void startCacheLoadTask(Podcast9268 podcast) {
		podcast.cacheLoadTask = new CacheRefreshTask2(podcast);
		if (podcast.cacheLoadTask != null) {
			podcast.cacheLoadTask.execute(new Void[0]);
		}
	}

	/**
	 * Puts the current playlist into the manager's static slot and asks the manager to save it to
	 * the playlist file.
	 */
	final void savePlaylist() {
		Intent startServiceIntent = new Intent("com.mivorio.dev232445.app387456.Podcast9268.PlaylistManager.action.SAVE", null, this, Podcast9268_PlaylistManager.class);
		startServiceIntent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.FILENAME", "Podcast9268_playlist.json");
		Podcast9268_PlaylistManager.setCurrentPlaylist(playlist);
		startService(startServiceIntent);
	}

	/**
	 * Starts track 0 for callers outside the class.
	 */
	static void playFirstTrack(Podcast9268 podcast) {
		podcast.playTrack(0);
	}

	/**
	 * Static setter that clears initialLoad for callers outside the class and returns the new
	 * value, false.
	 */
	static boolean clearInitialLoad(Podcast9268 podcast) {
		podcast.initialLoad = false;
		return false;
	}

	/**
	 * Static setter that drops the cache service reference and returns the new value, null.
	 */
	static CacheStore clearCacheStore(Podcast9268 podcast) {
		podcast.audioCacheService = null;
		return null;
	}

	/** Called with the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The superclass call and content view come first because everything below looks up views
		// in this layout.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		// Keeps a theme index that is already set on this instance.
		if (themeId == -1) {
			themeId = UiHelper.getActivityIndex((Context) this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			// Resolves the resource by name at run time through the shared lookup.
			int statusRes = layoutPrefs.getResourceId(this, "button_grid");
			boolean stocks = false;
			UiHelper.setupActionBar(actionBar, stocks, statusRes);
			UiHelper.applyActionBarStyle(actionBar, themeId);
		}

		ListView lv = getListView();
		registerForContextMenu(lv);

		// Set the background frosting color
		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
			frostingView.setBackgroundColor(0x7f333333);
		}

		// True when the restored state had the info dialog open or a fetch pending; it sets the
		// playlist max age to 0 below.
		boolean showTrackInfo = false;
		if (savedInstanceState != null) {
			// The track-info fields are restored so onPrepareDialog can refill the dialog the
			// activity re-creates.
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			showTrackInfo = (trackInfoItem != null) || showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setStatusText(statusText);
			}

			// A spinner that was pending or showing before recreation is requested again once the
			// menu exists.
			refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// Only a launch without saved state may auto-play the first track in refreshList.
		initialLoad = (savedInstanceState == null);
		// A new load starts only when the manager is not already loading or expanding; otherwise
		// the running request's broadcast delivers the playlist.
		if (Podcast9268_PlaylistManager.isLoadingOrExpanding(this) == false) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Podcast9268_track_types, R.array.Podcast9268_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;

				// Ask the playlist manager to load the saved playlist; the maximum age is one day
				// unless track info is being shown or retrieved.
				long maxAge = (!showingTrackInfo && !showTrackInfo) ? 86400000L : 0L;
				loadPlaylist(maxAge);
			} else {
				// A playlist that is not expandable is built here directly from the track
				// resources, so no manager round trip and no refresh action are needed.
				playlist = new PlaylistExpander(this).setFolder("Podcast9268/podcast_playlist_387456_232445_9268")
					.setTrackResources(this, R.array.Podcast9268_track_files, R.array.Podcast9268_track_titles, R.array.Podcast9268_track_descriptions, R.array.Podcast9268_track_types)
					.setMode(PlaylistMode.MANUAL)
					.setPlayOrder(getPlayOrder())
					.setRepeatMode(RepeatMode.OFF)
					.setDetailActivity("com.mivorio.dev232445.app387456.Podcast9268_Episode")
					.build();

				refreshList(lv);
			}
		} else {
			// With saved state the expandable flags were already restored from the bundle above.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Podcast9268_track_types, R.array.Podcast9268_track_files);
				needRefreshAction = playlistExpandable;
			}

			// Shows the spinner again for an expansion still running across the recreation.
			if (Podcast9268_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityHooks.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		StartupHelper.init(this);
	}

	/**
	 * Builds the per-track context menu. Each item's group id is the action code
	 * onContextItemSelected dispatches on and its item id is the adapter row. Tracks that play
	 * without downloading get play, pause, stop, rewind and delete; uncached remote tracks get
	 * download, cancel, stream, pause, stop and rewind. These playback items appear only while the
	 * cache service is bound, while Share is added for any valid row when canShare is set.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// listOffset turns the adapter row into a playlist index.
		int position = listOffset + info.position;
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem track = playlist.getItem(position);
			if (track != null) {
				menu.setHeaderTitle(track.getTitle());
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (audioCacheService != null) {
				// Tracks that need no download: local files, live streams and remote files already
				// in the cache.
				if ((track == null) || !track.isRemote() || track.isLiveStream() || audioCacheService.isCached(track.getUri())) {
					// isActive means this row is the current track of the playlist the service is
					// playing.
					boolean isActive = (this.audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position));
					PlayerState playerState = playlist.getPlayerState();

					// Add play option unless this track is playing right now.
					if (!isActive || playerState != PlayerState.Playing) {
						menu.add(15, info.position, 0, R.string.audio_context_menu_play);
					}

					if (isActive) {
						// Add a pause option if it's playing.
						if (playerState == PlayerState.Playing || playerState == PlayerState.Preparing) {
							menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
						}

						// Add a stop option if the player is running.
						if (playerState != PlayerState.Stopped) {
							menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
						}

						// Add a rewind option if playback has moved past the start.
						if (audioService != null && audioService.getPosition() > 0) {
							menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
						}
					} else {
						// For a row that is not active, Rewind appears only when the cache service
						// remembers a position past 0 for it.
						int seekPosition = audioCacheService.getPosition(track.getUri());
						if (seekPosition > 0) {
							menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
						}
					}

					// If there's a cached file, add an option to delete it.
					if (track != null && audioCacheService.isCached(track.getUri())) {
						menu.add(19, info.position, 0, R.string.audio_context_menu_delete);
					}
				} else {
					if (showDownloadOptions) {
						String fromUriString = track.getUri();
						boolean canDownload = false;
						if (audioCacheService != null) {
							CacheStatus cacheStatus = audioCacheService.getStatus(fromUriString);
							// Download actions are hidden while the track is queued, downloading,
							// downloaded or playing.
							canDownload = (cacheStatus != CacheStatus.QUEUED && cacheStatus != CacheStatus.DOWNLOADING && cacheStatus != CacheStatus.DOWNLOADED && cacheStatus != CacheStatus.PLAYING);
						}

						// Add options to download and play, and download only if the track is not already
						// queued, being downloaded, downloaded or playing
						if (canDownload) {
							CacheStatus itemStatus = audioCacheService.getStatus(track.getUri());
							// Download-and-play is also hidden while the track is streaming; plain
							// download is still offered.
							if (itemStatus != CacheStatus.STREAMING) {
								menu.add(11, info.position, 0, R.string.audio_context_menu_download_and_play);
							}

							menu.add(12, info.position, 0, R.string.audio_context_menu_download);
						}
					}

					String fromUriString = track.getUri();
					boolean isCurrentlyDownloading = (audioCacheService != null && audioCacheService.getStatus(fromUriString) == CacheStatus.DOWNLOADING);
					if (isCurrentlyDownloading) {
						menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
					}

					String fromUri = track.getUri();
					boolean canStream = false;
					if (audioCacheService != null) {
						CacheStatus cacheStatus = audioCacheService.getStatus(fromUri);
						// Streaming is offered unless the track is already streaming, downloading,
						// downloaded or playing.
						canStream = (cacheStatus != CacheStatus.STREAMING && cacheStatus != CacheStatus.DOWNLOADING && cacheStatus != CacheStatus.DOWNLOADED && cacheStatus != CacheStatus.PLAYING);
					}

					if (canStream) {
						menu.add(14, info.position, 0, R.string.audio_context_menu_stream);
					}

					boolean isActive = (this.audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position));
					if (isActive && audioService.isPlaying()) {
						menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
					}

					// For the active row the service's position decides Rewind; any other row
					// falls back to the cache service's stored position.
					if (isActive && (audioService.isPlaying() || audioService.isPaused())) {
						menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
						if (audioService != null && audioService.getPosition() > 0) {
							menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
						}
					} else if (audioCacheService.getPosition(track.getUri()) > 0) {
						menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
					}
				}
			}

			// Add the "Share" option
			if (canShare) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Creates dialogs by id: 0 comes from DialogFactory, 2 is the track info dialog whose view is
	 * kept in trackInfoView, 3 is the indeterminate progress dialog that the track-info fetch runs
	 * behind; other ids go to the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		LayoutInflater factory;
		switch (id) {
			case 0:
				dialog = DialogFactory.create(this);
				break;

			case 2:
				factory = LayoutInflater.from(this);
				// Inflated once per dialog creation; onPrepareDialog fills it in each time the
				// dialog is shown.
				trackInfoView = factory.inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogDismissListener(this)).setOnCancelListener(new DialogCancelListener4(this)).create();
				break;

			case 3:
				ProgressDialog dlg = new ProgressDialog(this);
				dialog = dlg;
				dlg.setMessage(getString(R.string.getting_track_info));
				dlg.setIndeterminate(true);
				dialog.setOnCancelListener(new DownloadCancelListener(this));
				break;

			default:
				dialog = super.onCreateDialog(id);
				break;
		}

		return dialog;
	}

	/**
	 * Inflates the options menu, removes share and refresh when they are not enabled, and keeps
	 * the refresh item so progress can be shown on it.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);
		if (shareActionEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				// The share intent is built when the menu is created and rebuilt whenever
				// invalidateOptionsMenu re-creates the menu, as the playlist receiver does after a
				// load.
				ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
				shareProvider.setShareHistoryFileName("share_history.xml");
				Intent shareIntent = buildShareIntent();
				shareProvider.setShareIntent(shareIntent);
			}
		} else {
			menu.removeItem(R.id.share);
		}

		UiHelper.addCommonMenuItems(inflater, menu, true);

		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			// Replays a spinner requested before the menu existed.
			if (refreshInProgress) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels a running track-info fetch and drops the references the activity holds.
	 */
	@Override
	protected void onDestroy() {
		ActivityHooks.onDestroy(this);
		super.onDestroy();

		if (trackInfoLoader != null) {
			trackInfoLoader.cancel(true);
			trackInfoLoader = null;
		}

		trackInfoItem = null;
		audioService = null;
		if (frostingView != null) {
			frostingView.setImageDrawable(null);
			frostingView.setBackgroundDrawable(null);
			frostingView = null;
		}
	}

	/**
	 * Opens the episode screen for the tapped track; the playlist goes through the manager's
	 * static slot and the index through TRACK_INDEX. CLEAR_TOP closes anything above an existing
	 * episode screen instead of stacking another.
	 */
	@Override
	protected void onListItemClick(ListView lv, View v, int position, long id) {
		int trackIndex = listOffset + position;
		if (trackIndex >= 0) {
			Intent trackView = new Intent(this, Podcast9268_Episode.class);
			trackView.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			trackView.putExtra("TRACK_INDEX", trackIndex);
			Podcast9268_PlaylistManager.setCurrentPlaylist(playlist);
			startActivity(trackView);
		}

		super.onListItemClick(lv, v, position, id);
	}

	/**
	 * Handles options menu items; anything not processed here falls through to UiHelper and then
	 * to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean processed = false;
		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}

				processed = true;
				break;

			case R.id.preferences:
				processed = true;
				Intent prefsIntent = new Intent(this, PodcastPreferences.class);
				startActivity(prefsIntent);
				break;

			case R.id.refresh:
				// Saves the scroll position before expanding so refreshList can restore it when
				// the new playlist arrives.
				savePlaybackState();
				expandPlaylist();
				processed = true;
				break;

			case R.id.share:
				Intent shareIntent = buildShareIntent();
				startActivity(shareIntent);
				processed = true;
				break;

			case R.id.shuffle_mode_on: {
				PlayOrder playOrder = PlayOrder.SHUFFLE;
				break;
			}

			case R.id.shuffle_mode_off: {
				PlayOrder playOrder = PlayOrder.SEQUENTIAL;
				break;
			}

			// Repeat items act only when a playlist exists; otherwise processed stays false and
			// the item is passed on.
			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					processed = true;
				}

				break;

			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					processed = true;
				}

				break;

			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					processed = true;
				}

				break;

			case R.id.goto_current_track:
				if (playlist != null && audioService != null) {
					boolean playlistMatch = playlist.isSamePlaylist(audioService.getPlaylist());
					int currentTrack = playlist.getCurrentIndex();
					// Needs the service to be playing this playlist and a current index; otherwise
					// a toast says there is no current track.
					if (playlistMatch && currentTrack != -1) {
						Intent trackView = new Intent(this, Podcast9268_Episode.class);
						trackView.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						trackView.putExtra("TRACK_INDEX", currentTrack);
						Podcast9268_PlaylistManager.setCurrentPlaylist(playlist);
						startActivity(trackView);
					} else {
						Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}

				processed = true;
				break;

			default:
				break;
		}

		return processed || UiHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	/**
	 * Saves scroll position and player state each time the activity leaves the foreground.
	 */
	@Override
	protected void onPause() {
		ActivityHooks.pauseSession();
		ActivityHooks.onPause(this);
		super.onPause();
		savePlaybackState();
		retainingConfig = false;
	}

	/**
	 * For the info dialog (id 2) fills each field from the track-info strings and hides the
	 * heading, divider and text of every empty one; for the progress dialog (id 3) starts the
	 * metadata loader that matches the track kind.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			// Runs only while showingTrackInfo is set and the view exists; otherwise the dialog
			// keeps its previous content.
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleView.setText(trackInfoTitle);
					} else {
						titleView.setText(getString(R.string.track_has_no_title));
					}
				}

				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}

					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}

					if (artistView != null) {
						artistView.setText(trackInfoArtist);
						artistView.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}

					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}

					if (artistView != null) {
						artistView.setVisibility(View.GONE);
					}
				}

				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}

					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}

					if (albumView != null) {
						albumView.setText(trackInfoAlbum);
						albumView.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}

					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}

					if (albumView != null) {
						albumView.setVisibility(View.GONE);
					}
				}

				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}

					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}

					if (yearView != null) {
						yearView.setText(trackInfoYear);
						yearView.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}

					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}

					if (yearView != null) {
						yearView.setVisibility(View.GONE);
					}
				}

				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}

					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}

					if (shoutcastView != null) {
						shoutcastView.setText(trackInfoShoutcast);
						shoutcastView.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}

					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}

					if (shoutcastView != null) {
						shoutcastView.setVisibility(View.GONE);
					}
				}

				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}

					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}

					if (descriptionView != null) {
						descriptionView.setText(trackInfoDescription);
						descriptionView.setVisibility(View.VISIBLE);
						ScrollView scroller = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scroller != null) {
							// Posted to the scroll view rather than run now, so it executes after
							// the new description text is laid out.
							scroller.post(new ScrollToPositionRunnable2(this, scroller));
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}

					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}

					if (descriptionView != null) {
						descriptionView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			// Set by the context menu before showDialog(3), or restored from saved state after
			// recreation.
			AudioItem track = trackInfoItem;
			if (track != null) {
				// Live streams, asset files and other URIs each get their own loader task, all
				// stored in trackInfoLoader so onDestroy can cancel whichever runs.
				boolean isLive = track.getTrackType().isLiveStream();
				if (isLive) {
					trackInfoItem = track;
					MetadataLoadedListener listener = new MetadataLoadedListener(this, track);
					StreamLoadTask task = new StreamLoadTask(listener);
					trackInfoLoader = task;
					task.execute(new String[]{track.getUri()});
				} else {
					trackInfoItem = track;
					TrackMetadataListener listener;
					listener = new TrackMetadataListener(this, track);
					if (track.isAsset()) {
						MetadataTask task = new MetadataTask(listener);
						trackInfoLoader = task;
						try {
							String uri = track.getUri();
							// Asset paths are relative to the playlist folder, with the built-in
							// folder used when there is no playlist; an empty folder leaves the
							// URI unchanged.
							String folder = playlist != null ? playlist.getFolder() : "Podcast9268/podcast_playlist_387456_232445_9268";
							if (folder != null && !"".equals(folder)) {
								uri = folder + "/" + uri;
							}

							task.execute(new AssetFileDescriptor[]{getAssets().openFd(uri)});
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoLoader = null;
							trackInfoItem = null;
							if (mainHandler != null) {
								mainHandler.post(new MetadataDialogRunnable(this, track));
							}
						}
					} else {
						UrlLoadTask task = new UrlLoadTask(listener);
						trackInfoLoader = task;
						task.execute(new String[]{track.getUri()});
					}
				}
			} else {
				// With no track to look up, the failure is reported through a posted runnable.
				if (mainHandler != null) {
					mainHandler.post(new UnableToGetTrackInfoRunnable(this));
				}
			}
		}
	}

	/**
	 * Shows the go-to-current-track item only when the service plays this playlist and it has a
	 * current index, the same test its handler repeats.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem currentItem = menu.findItem(R.id.goto_current_track);
		if (currentItem != null) {
			boolean gotoCurrentItemEnabled = false;
			if (playlist != null && audioService != null) {
				boolean playlistMatch = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentTrack = playlist.getCurrentIndex();
				gotoCurrentItemEnabled = playlistMatch && currentTrack != -1;
			}

			currentItem.setVisible(gotoCurrentItemEnabled);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * On return from the stopped state an expandable playlist is read again: re-expanded if the
	 * manager last expanded it, reloaded with a one-day maximum age (86400000 ms) if it last saved
	 * it; any other status does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			ActivityHooks.restartSession();
			PlaylistStatus status = Podcast9268_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	/**
	 * Keeps the list state until onResume, when the list can apply it.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		savedListState = savedInstanceState.getParcelable("listState");
	}

	/**
	 * Applies the saved list state once and clears it so a later resume does not jump back.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (savedListState != null) {
			getListView().onRestoreInstanceState(savedListState);
			savedListState = null;
		}

		ActivityHooks.onResume(this);
	}

	/**
	 * Set when the activity is about to be recreated for a configuration change.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves list scroll state and everything needed to rebuild the track-info dialogs, refresh
	 * spinner and status line; onCreate reads the same keys back.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		savedListState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", savedListState);
		// Only a pending fetch is saved, so onCreate reads null for GettingTrackInfo when none was
		// running.
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}

		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scroller = trackInfoView.findViewById(R.id.scrollview);
			if (scroller != null) {
				// Read from the live view only while the dialog is showing; otherwise no key is
				// written and onCreate reads 0.
				trackInfoScrollY = scroller.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}

		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds the audio and cache services and registers the four receivers; each step is guarded by
	 * a flag or null check, so an onStart after onStop starts fresh and nothing is bound or
	 * registered twice.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ActivityHooks.onStart(this);
		UiHelper.applyActionBarStyle(getSupportActionBar(), themeId);
		playbackSource = PodcastPreferences.getDefaultPlayMode(this);

		// Bind to the audio service
		bindAudioService();

		// Bind to the audio cache service unless already bound or binding
		boolean bindCacheAudioService = (!cacheServiceBound && !cacheBindRequested);
		if (bindCacheAudioService) {
			cacheBindRequested = true;
			Intent startCacheAudioServiceIntent = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.START", null, this, AudioCacheService.class);
			bindService(startCacheAudioServiceIntent, cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}

		// Create a broadcast receiver for audio cache events
		if (cacheReceiver == null) {
			IntentFilter cacheServiceFilter = new IntentFilter("com.mivorio.dev232445.app387456.AudioCache.broadcast.DOWNLOADED");
			cacheServiceFilter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.STATUS_CHANGE");
			cacheServiceFilter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.ALREADY_IN_CACHE");
			cacheServiceFilter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.DELETED");
			cacheServiceFilter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.LOADED");
			cacheServiceFilter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.CANCELLED");
			cacheServiceFilter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.ERROR");
			cacheServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new Podcast9268$AudioCacheServiceReceiver(this);
			if (cacheReceiver != null) {
				registerReceiver(cacheReceiver, cacheServiceFilter);
			}
		}

		// Create a broadcast receiver for audio service events
		if (audioReceiver == null) {
			IntentFilter serviceFilter = new IntentFilter("com.mivorio.dev232445.app387456.broadcast.STATE_CHANGED");
			serviceFilter.addAction("com.mivorio.dev232445.app387456.broadcast.NOW_PLAYING_TEXT_CHANGED");
			serviceFilter.addAction("com.mivorio.dev232445.app387456.broadcast.POSITION_CHANGED");
			serviceFilter.addAction("com.mivorio.dev232445.app387456.broadcast.TRACK_CHANGED");
			serviceFilter.addAction("com.mivorio.dev232445.app387456.broadcast.ERROR");
			serviceFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Podcast9268$AudioServiceReceiver(this);
			if (audioReceiver != null) {
				registerReceiver(audioReceiver, serviceFilter);
			}
		}

		// Create a broadcast receiver for ringtone-set events
		if (ringtoneReceiver == null) {
			IntentFilter ringtoneFilter = new IntentFilter("com.mivorio.dev232445.app387456.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter.addAction("com.mivorio.dev232445.app387456.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Podcast9268$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, ringtoneFilter);
			}
		}

		if (playlistReceiver == null) {
			IntentFilter playlistFilter = new IntentFilter("com.mivorio.dev232445.app387456.Podcast9268.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistFilter.addAction("com.mivorio.dev232445.app387456.Podcast9268.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistFilter.addAction("com.mivorio.dev232445.app387456.Podcast9268.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistFilter.addAction("com.mivorio.dev232445.app387456.Podcast9268.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistFilter.addAction("com.mivorio.dev232445.app387456.Podcast9268.PlaylistManager.broadcast.ERROR");
			playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Podcast9268$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, playlistFilter);
			}
		}
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
	 * cache load task, unbinds both services, detaches the adapter from the cache store and
	 * unregisters every receiver; flags and fields are reset so the next onStart binds and
	 * registers again.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		// Save playlist
		if (playlistExpandable) {
			boolean wipSaving = Podcast9268_PlaylistManager.isSavingOrExpanding(this);
			if (!wipSaving) {
				savePlaylist();
			}
		}

		// Kill the background loader
		if (cacheLoadTask != null) {
			cacheLoadTask.cancel(true);
			cacheLoadTask = null;
		}

		// Remove the audio service listener
		if (audioServiceBound || bindingInProgress) {
			unbindService(audioServiceConnection);
			audioServiceBound = false;
			bindingInProgress = false;
		}

		// Disconnect the adapter from the cache store
		PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
		// Detached before the cache service is unbound so the adapter stops reading it.
		if (playlistAdapter != null) {
			playlistAdapter.setCacheStore(null);
		}

		// Unbind from the cache service
		if (cacheServiceBound || cacheBindRequested) {
			unbindService(cacheServiceConnection);
			cacheServiceBound = false;
			cacheBindRequested = false;
		}

		// Unregister for events from the cache service
		if (cacheReceiver != null) {
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}

		// Unregister for events from the audio service
		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}

		// Unregister for events from the ringtone service
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// Drop the cached title view and seek bar
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		ActivityHooks.stopSession();
	}

	/**
	 * Dispatches transport buttons by view id: play, pause and stop go to the service; prev and
	 * next command the service when it plays this playlist and otherwise move the playlist's
	 * cursor and redraw; the repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and back with a toast
	 * each time.
	 */
	@Override
	public void onClick(View sender) {
		if (sender != null) {
			int id = sender.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// Set and reset the playlist on the audio service, then ask it to play.
					audioService.setPlaylist(playlist);
					audioService.syncPlaylist();
					Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// Plays the playlist's current index, or index 0 without a playlist.
					playIntent.putExtra("com.mivorio.dev232445.app387456.extra.TRACK_INDEX", (playlist != null ? playlist.getCurrentIndex() : 0));
					playIntent.putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 2);
					startService(playIntent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(pauseIntent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stopIntent);
				}
			} else if (id == R.id.prev) {
				if (isPlaylistPlaying()) {
					Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(prevIntent);
				} else {
					// Change the position in the list and refresh it.
					if (playlist != null) {
						// Moves only the local cursor; nothing plays until a play action is sent.
						playlist.moveToPrevious();
						BaseAdapter blockAdapter = (BaseAdapter) getListAdapter();
						if (blockAdapter != null) {
							blockAdapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				if (isPlaylistPlaying()) {
					Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(nextIntent);
				} else {
					// Change the position in the list and refresh it.
					if (playlist != null) {
						playlist.moveToNext(AdvanceReason.MANUAL);
						BaseAdapter blockAdapter = (BaseAdapter) getListAdapter();
						if (blockAdapter != null) {
							blockAdapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				PlayOrder current = getPlayOrder();
				if (current == PlayOrder.SEQUENTIAL) {
					current = PlayOrder.SHUFFLE;
				} else {
					current = PlayOrder.SEQUENTIAL;
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode current = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
				switch (current) {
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
	 * Runs the action chosen in the context menu. The item id is the adapter row, turned back into
	 * a playlist index with listOffset, and the group id selects the action; unknown groups and
	 * item id -1 go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean processed;
		if (item.getItemId() != -1) {
			int position = item.getItemId() + listOffset;
			AudioItem track = null;
			switch (item.getGroupId()) {
				case 1:
					if (canSetRingtone) {
						setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
					}
					break;

				case 2:
					if (canSetNotificationSound) {
						final int RINGTONE_TYPE_NOTIFICATION = 2;
						setAsRingtone(position, RINGTONE_TYPE_NOTIFICATION);
					}
					break;

				case 3:
					if (canSetAlarmSound) {
						setAsRingtone(position, RingtoneManager.TYPE_ALARM);
					}
					break;

				case 4:
					if (canShare) {
						Intent shareIntent = null;
						if (playlist != null) {
							track = playlist.getItem(position);
							if (track != null) {
								String trackTitle = describeTrack(track);
								if (trackTitle.length() == 0) {
									trackTitle = UiHelper.getActivityTitle(this, themeId);
									trackTitle = getString(R.string.listening_to, trackTitle);
								}

								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, trackTitle);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}

						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}
					break;

				// Stores the track and shows progress dialog 3; onPrepareDialog then starts the
				// loader for it.
				case 6:
					// Show the progress dialog, which starts retrieving the track info.
					if (playlist != null) {
						track = playlist.getItem(position);
						if (track != null) {
							track.getTrackType().isLiveStream();
							trackInfoItem = track;
							showDialog(3);
						}
					}
					break;

				case 11:
					if (playlist != null) {
						track = playlist.getItem(position);
						// Downloads only remote tracks that are not live streams; AUTOPLAY true
						// lets the cache receiver start playback on DOWNLOADED or
						// ALREADY_IN_CACHE.
						if (track != null && track.isRemote() && !track.getTrackType().isLiveStream()) {
							// Calls the bound service directly, or falls back to a DOWNLOAD intent
							// carrying the same URI and autoplay flag when it is not bound.
							if (audioCacheService != null) {
								boolean autoPlay = true;
								audioCacheService.download(track.getUri(), false, autoPlay);
							} else {
								boolean autoPlay = true;
								Intent downloadIntent = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", track.getUri());
								downloadIntent.putExtra("com.mivorio.dev232445.app387456.extra.AUTOPLAY", autoPlay);
								startService(downloadIntent);
							}
						}
					}
					break;

				case 12:
					if (playlist != null) {
						track = playlist.getItem(position);
						// Same checks as download-and-play but with autoplay false, so the file is
						// only cached.
						if (track != null && track.isRemote() && !track.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
								boolean autoPlay = false;
								audioCacheService.download(track.getUri(), false, autoPlay);
							} else {
								boolean autoPlay = false;
								Intent downloadIntent = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", track.getUri());
								downloadIntent.putExtra("com.mivorio.dev232445.app387456.extra.AUTOPLAY", autoPlay);
								startService(downloadIntent);
							}
						}
					}
					break;

				case 13:
					if (playlist != null && audioCacheService != null) {
						track = playlist.getItem(position);
						if (track != null) {
							audioCacheService.cancelDownload(track.getUri());
						}
					}
					break;

				// Stream and play both go through playTrack, which adds a stored seek position
				// when the cache service has one.
				case 14:
					playTrack(position);
					break;

				case 15:
					playTrack(position);
					break;

				case 16:
					// Pause and stop act only on this playlist's current track in the service;
					// other rows are ignored but the item still counts as handled.
					if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.syncPlaylist();
						audioService.setUserInitiated(true);
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
					break;

				case 17:
					if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.syncPlaylist();
						audioService.setUserInitiated(true);
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
					break;

				case 18:
					if (audioService != null && playlist != null) {
						boolean refreshChangedTrack = false;
						// For the current track, rewind seeks the player to 0 and clears its
						// stored cache position; any other track only has its stored position
						// reset, and the list redraws so the rows reflect it.
						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
							audioService.syncPlaylist();
							audioService.setUserInitiated(true);
							audioService.seekTo(0);
							if (audioCacheService != null) {
								audioCacheService.setPosition(playlist.getUri(position), 0);
							}

							refreshChangedTrack = true;
						} else if (audioCacheService != null) {
							audioCacheService.setPosition(playlist.getUri(position), 0);
							refreshChangedTrack = true;
						}

						if (refreshChangedTrack) {
							BaseAdapter blockAdapter = (BaseAdapter) getListAdapter();
							if (blockAdapter != null) {
								blockAdapter.notifyDataSetChanged();
							}
						}
					}
					break;

				case 19:
					// Delete the cached file through the bound cache service, or ask the service to do it.
					if (playlist != null) {
						track = playlist.getItem(position);
						if (track != null) {
							if (audioCacheService != null) {
								audioCacheService.delete(track.getUri());
							} else {
								Intent deleteIntent = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								deleteIntent.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", track.getUri());
								startService(deleteIntent);
							}
						}
					}
					break;

				default:
					return super.onContextItemSelected(item);
			}

			processed = true;
		} else {
			processed = super.onContextItemSelected(item);
		}

		return processed;
	}

	@Override
	protected void onUserLeaveHint() {
		// Nothing to do when the user leaves the activity.
	}

	/**
	 * Binds to the audio service with a START action unless a binding exists or is pending; the
	 * service reference arrives through audioServiceConnection. Called from onStart and from the
	 * cache receiver after an autoplay download.
	 */
	void bindAudioService() {
		if (!audioServiceBound && !bindingInProgress) {
			bindingInProgress = true;
			Intent intent = new Intent("com.mivorio.dev232445.app387456.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 2);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Lets ActivityHooks see the back press before the default handling finishes the activity.
	 */
	@Override
	public void onBackPressed() {
		ActivityHooks.onBackPressed(this);
		super.onBackPressed();
	}
}
