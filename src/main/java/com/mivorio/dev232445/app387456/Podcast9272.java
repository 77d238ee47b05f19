/*
 * Shows a podcast's episode list and drives playback, download, ringtone setting and sharing of
 * its tracks through two bound services, an audio player and an audio cache. onCreate either asks
 * the playlist manager service to load a saved playlist or builds a fixed one straight from
 * resource arrays. The manager, the player, the cache and the ringtone service answer through four
 * broadcast receivers that onStart registers and onStop removes, and those receivers write back
 * into this activity's fields. Context-menu, button and options-menu actions become intents for
 * the services, or direct calls when a service is bound, while scroll position, player state and
 * track-info dialog text persist through preferences and the instance-state bundle.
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

public class Podcast9272 extends SherlockListActivity implements View.OnClickListener {
  // Fields
  CacheRefreshTask4 cacheLoadTask;
  /**
   * Bound player service; it may be null, and onDestroy clears it, so callers test it before use.
   */
  AudioService audioService;
  /**
   * Bound cache service, also handed to the list adapter as its cache store; null while unbound.
   */
  AudioCacheService audioCacheService;
  /**
   * Playlist shown in the list. The playlist manager receiver replaces it on load or expansion,
   * and it is compared with the service's playlist to decide whether controls go to the service.
   */
  Playlist playlist;
  CacheStore cacheStore;
  private Podcast9272$SetRingtoneReceiver ringtoneReceiver;
  private Podcast9272$PlaylistManagerReceiver playlistReceiver;
  private Podcast9272$AudioServiceReceiver audioServiceReceiver;
  private Podcast9272$AudioCacheServiceReceiver audioCacheReceiver;
  private ProgressTicker playlistChangeListener = new ProgressTicker(new ProgressTickListener(this));
  SeekBar seekBar;
  TextView timeCurrentView;
  private TextView trackTitleView;
  private ImageView frostingView;
  /**
   * Theme index, resolved once in onCreate while still -1 and used to style the action bar and to
   * build the share fallback text.
   */
  int themeId = -1;
  private PlayMode streamMode = PlayMode.STREAM;
  private Toast toast = null;
  /**
   * Bound and binding-in-progress flags for each service keep onStart from binding twice and let
   * onStop unbind only what was bound or pending.
   */
  boolean audioCacheBound;
  private boolean audioCacheBinding;
  boolean playerBound = false;
  private boolean playerConnecting = false;
  /**
   * True only after a fresh create; updateListAdapter uses it once to auto-play the first track,
   * then clears it.
   */
  boolean initialLoad;
  /**
   * Track-info dialog state, saved in onSaveInstanceState and restored in onCreate so the dialog
   * survives recreation.
   */
  boolean showingTrackInfo;
  TrackLoadTask trackInfoTask;
  AudioItem trackInfoItem;
  private View trackInfoView;
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  int trackInfoScrollY;
  Runnable pendingAction = new UpdateRunnable(this);
  /**
   * Switches for the context menu: each sound action checks its flag before setAsRingtone runs,
   * and share decides whether the share entry is added.
   */
  private boolean ringtoneEnabled = false;
  private boolean notificationEnabled = false;
  private boolean alarmEnabled = false;
  private boolean shareEnabled = true;
  private static ResourceLookup buttonStyleHelper = new ResourceLookup();
  private MenuItem refreshItem;
  /**
   * Set when a spinner was asked for before the options menu created refreshItem;
   * onCreateOptionsMenu shows it once the item exists.
   */
  private boolean progressPending;
  /**
   * Whether the options menu keeps the refresh item; onCreate sets it for playlists that can be
   * expanded.
   */
  private boolean needRefreshAction;
  private boolean playlistExpandable;
  private boolean retainingConfig;
  /**
   * List scroll state captured in onRestoreInstanceState and applied once in onResume, then
   * cleared.
   */
  private Parcelable savedListState;
  /**
   * Added to list positions and menu item ids to turn them into playlist indexes.
   */
  private int listOffset;
  /**
   * Static, so it applies to every instance of this activity; when false, no download entries are
   * offered.
   */
  private static boolean allowDownload = true;
  /**
   * When false, the share action provider item is removed from the options menu.
   */
  private boolean shareMenuEnabled = false;
  /**
   * Last text put in the track title, kept so it can be saved and shown again after recreation.
   */
  private String statusText;
  /**
   * Handler on the thread that created the activity, used to post error toasts from the track-info
   * preparation path.
   */
  private final Handler handler = new Handler();
  private ServiceConnection audioServiceConnection = new PodcastServiceConnection2(this);
  private ServiceConnection audioCacheConnection = new PodcastCacheConnection2(this);
  boolean forceRefresh = false;

  /**
   * Asks SetRingtoneService to make the track at position the ringtone, notification or alarm
   * sound given by type, a RingtoneManager constant. It first needs mounted external storage, a
   * playlist, a valid index and a track that is not a live stream, and shows a toast for each
   * failed check. A plain ringtone also needs phone hardware: a TelephonyManager reporting
   * PHONE_TYPE_NONE blocks TYPE_RINGTONE but not the other two types, and a null manager counts as
   * a phone.
   */
  private void setAsRingtone(int position, int type) {
    boolean downloaded = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    if (downloaded) {
      if (playlist != null) {
        // isValidIndex guards getItem, so an out-of-range position gives the could-not-get-item
        // toast instead of failing.
        AudioItem item = (playlist.isValidIndex(position)) ? playlist.getItem(position) : null;
        if (item != null) {
          // Live streams are refused with a toast that names the requested sound type.
          if (item.getTrackType().isLiveStream()) {
            String typeLabel = getRingtoneTypeLabel(type);
            String msg = getString(R.string.unable_to_set_live_stream, typeLabel);
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
          } else {
            TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            boolean isPhone = tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
            if (isPhone || type != RingtoneManager.TYPE_RINGTONE) {
              Intent intent = new Intent(this, SetRingtoneService.class);
              intent.putExtra("com.mivorio.dev232445.app387456.SetRingtoneService.AUDIO_ITEM", item);
              intent.putExtra("com.mivorio.dev232445.app387456.SetRingtoneService.AUDIO_FOLDER",
                  playlist.getFolder());
              intent.putExtra("com.mivorio.dev232445.app387456.SetRingtoneService.RINGTONE_TYPE", type);
              startService(intent);
            } else {
              String msg = getString(R.string.unable_to_set_ringtone_on_wifi);
              Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
            }
          }
        } else {
          String msg = getString(R.string.error_could_not_get_selected_item);
          Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        }
      } else {
        String msg = getString(R.string.error_no_playlist);
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
      }
    } else {
      String typeLabel = getRingtoneTypeLabel(type);
      String msg = getString(R.string.unable_to_set_no_external_storage, typeLabel);
      Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Maps a RingtoneManager type to its display label; any other value throws
   * IllegalArgumentException, so callers pass only TYPE_RINGTONE, TYPE_NOTIFICATION or TYPE_ALARM.
   */
  private String getRingtoneTypeLabel(int type) {
    String typeLabel;
    switch (type) {
    case RingtoneManager.TYPE_RINGTONE:
      typeLabel = getString(R.string.ringtone);
      break;
    case RingtoneManager.TYPE_NOTIFICATION:
      typeLabel = getString(R.string.notification_sound);
      break;
    case RingtoneManager.TYPE_ALARM:
      typeLabel = getString(R.string.alarm_sound);
      break;
    default:
      throw new IllegalArgumentException("Invalid type: " + type);
    }
    return typeLabel;
  }

  /**
   * Shows the current playlist in the list. The adapter is created on the first call; later calls
   * swap in the playlist and, when bound, the cache service. It then restores the scroll position
   * saved by saveListState and, on the first load after a fresh create, may start track 0. A null
   * list view makes it do nothing.
   */
  void updateListAdapter(ListView lv) {
    if (lv != null) {
      if (getListAdapter() == null) {
        setListAdapter(new PlaylistAdapter(this, playlist, audioCacheService, R.layout.podcast_list_row_podcast9272));
      } else {
        PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
        if (adapter != null) {
          adapter.setPlaylist(playlist);
          if (audioCacheService != null) {
            adapter.setCacheStore(audioCacheService);
          }
        }
      }

      SharedPreferences prefs = getPreferences(MODE_PRIVATE);
      if (prefs != null) {
        // Defaults of 0 and 0 scroll to the top when nothing was saved yet.
        int position = prefs.getInt("listIndex", 0);
        int top = prefs.getInt("listTop", 0);
        ListView listView = getListView();
        listView.setSelectionFromTop(position, top);
      }

      // If the playlist or the service is missing, initialLoad stays true and a later call can
      // still start playback.
      if (initialLoad && playlist != null && audioService != null) {
        boolean playingCurrentList = playlist.isSamePlaylist(audioService.getPlaylist());
        // A service paused on this same list keeps its pause. One that is stopped, or paused on
        // another list, is switched to track 0 of this list.
        if (audioService.isStopped() || (audioService.isPaused() && !playingCurrentList)) {
          playTrack(0);
        }
        initialLoad = false;
      }
    }
  }

  /**
   * True when the bound player holds a list that isSamePlaylist matches with this one; receivers
   * and the previous and next buttons use it to decide whether to act on the service.
   */
  final boolean isPlayingOwnPlaylist() {
    return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
  }

  /**
   * Stores the text before the view lookup so it is saved even if the title view is not found. The
   * view is cached after the first successful lookup, and playTrack and onStop drop that cache.
   */
  void setTrackTitle(String text) {
    statusText = text;
    if (trackTitleView == null) {
      trackTitleView = (TextView) findViewById(R.id.track_title);
    }
    if (trackTitleView != null) {
      trackTitleView.setText(text);
    }
  }

  /**
   * Same lazy lookup as the title, for the elapsed-time label.
   */
  void setTimeText(String text) {
    if (timeCurrentView == null) {
      timeCurrentView = (TextView) findViewById(R.id.time_current);
    }
    if (timeCurrentView != null) {
      timeCurrentView.setText(text);
    }
  }

  /**
   * Each call creates and runs a new task and overwrites the reference, so onStop can cancel only
   * the latest one.
   */
  void startCacheLoadTask() {
    cacheLoadTask = new CacheRefreshTask4(this);
    if (cacheLoadTask != null) {
      cacheLoadTask.execute(new Void[0]);
    }
  }

  // Hands the given playlist to the audio service, keeping the track the service is on selected.
  void applyPlaylistToService(Playlist newPlaylist) {
    if (audioService != null && newPlaylist != null) {
      Playlist servicePlaylist = audioService.getPlaylist();
      if (servicePlaylist != null) {
        // When the service's list equals the activity's current list, the index step is skipped
        // and only the player state is copied.
        if (!servicePlaylist.equals((Object) playlist)) {
          // A service on an unrelated playlist is left untouched, and the new list is not handed
          // over at all.
          if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
            return;
          }
          // The service list's own index is kept while it still points at the item the service is
          // playing. Otherwise the playing item is searched for in the new list, first as the same
          // item, then by URI. Example: the service index is 3 but its current item sits at 5 in
          // the new list; index 3 fails isSameItem, so indexOfItem returns 5.
          int index = servicePlaylist.getCurrentIndex();
          if (index == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
            AudioItem current = audioService.getCurrentItem();
            if (current != null) {
              index = newPlaylist.indexOfItem(current);
              if (index == -1) {
                index = newPlaylist.indexOfUri(current.getUri());
              }
            } else {
              index = -1;
            }
          }
          // An index of -1, or any other index the new list rejects, leaves the new list's current
          // index as it was.
          if (newPlaylist.isValidIndex(index)) {
            newPlaylist.setCurrentIndex(index);
          }
        }
        // Copied even when the lists are equal, so the new list reports the service's play state.
        newPlaylist.setPlayerState(audioService.getPlayerState());
      }
      // Also reached when the service has no playlist; the new list is then handed over without
      // any index or state matching.
      audioService.setPlaylist(newPlaylist);
      audioService.syncPlaylist();
    }
  }

  /**
   * True only with a bound cache service and a non-empty URI whose cache file exists on disk; any
   * missing piece gives false.
   */
  boolean isCachedFileOnDisk(String uri) {
    return audioCacheService != null && uri != null && uri.length() > 0
        && new File(audioCacheService.getFilePath(uri)).exists();
  }

  /**
   * Binds the player with a START intent unless a bind is already up or pending. playerConnecting
   * is set first, so a second call before the connection arrives does nothing, and onStop clears
   * both flags when it unbinds.
   */
  final void bindAudioService() {
    if (!playerBound && !playerConnecting) {
      playerConnecting = true;
      Intent serviceIntent = new Intent("com.mivorio.dev232445.app387456.audio.action.START", null, this,
          AudioService.class);
      serviceIntent.putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 2);
      bindService(serviceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
    }
  }

  /**
   * Saves the first visible row and its pixel offset, plus the playlist's player state and current
   * track, to the activity's private preferences; updateListAdapter reads the two list values
   * back. Example: with row 7 first and scrolled 20 px up, it stores listIndex 7 and listTop -20.
   * With no child view the offset is 0, and commit writes synchronously.
   */
  private void saveListState() {
    int index = getListView().getFirstVisiblePosition();
    View v = getListView().getChildAt(0);
    int top = (v == null) ? 0 : v.getTop();
    SharedPreferences prefs = getPreferences(MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor edit = prefs.edit();
      if (edit != null) {
        edit.putInt("listIndex", index);
        edit.putInt("listTop", top);

        if (playlist != null) {
          PlayerState state = playlist.getPlayerState();
          edit.putString("playerState", state.name());
          int trackIndex = playlist.getCurrentIndex();
          edit.putInt("currentTrack", trackIndex);
        }

        edit.commit();
      }
    }
  }

  /**
   * Removes the spinner from the refresh item and clears any pending request, so a later
   * onCreateOptionsMenu will not show it again.
   */
  final void hideRefreshProgress() {
    if (refreshItem != null) {
      refreshItem.setActionView(null);
    }
    progressPending = false;
  }

  /**
   * Puts a spinner on the refresh item or, when the menu is not built yet, records the request in
   * progressPending for onCreateOptionsMenu to honour.
   */
  private void showRefreshProgress() {
    if (refreshItem != null) {
      refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
      progressPending = false;
    } else {
      progressPending = true;
    }
  }

  /**
   * Builds a plain-text ACTION_SEND intent describing what is playing. With an active player it
   * uses the service's now-playing text, skipped if empty or the no-track placeholder, followed by
   * the current item's URI. Otherwise it describes the playlist's current item through
   * buildNowPlayingText, and an empty result falls back to the listening-to text with the activity
   * title.
   */
  private Intent createShareIntent() {
    String info = "";
    if (audioService != null && audioService.isActive()) {
      String extraInfo = audioService.getNowPlayingText();
      if (extraInfo != null && extraInfo.length() > 0
          && !extraInfo.equals(getString(R.string.no_track))) {
        info = getString(R.string.listening_to, extraInfo);
      }

      AudioItem meta = audioService.getCurrentItem();
      if (meta != null) {
        if (info.length() > 0) {
          // A space goes between the now-playing text and the URI only when some text comes before
          // it.
          info += " ";
        }
        info += meta.getUri();
      }
    } else if (playlist != null && playlist.getCurrentIndex() != -1) {
      info = buildNowPlayingText(playlist.getCurrentItem());
    }

    if (info.length() == 0) {
      info = getString(R.string.listening_to, UiHelper.getActivityTitle(this, themeId));
    }

    Intent shareIntent = new Intent(Intent.ACTION_SEND);
    shareIntent.setType("text/plain");
    shareIntent.putExtra(Intent.EXTRA_TEXT, info);
    return shareIntent;
  }

  /**
   * Formats an item as its title, an optional parenthesised part with album, artist and date, and
   * then its URI, all wrapped in the listening-to string. Example: title "Ep 5", no album, an
   * artist "Artist" and a readable date give "Ep 5 (Artist, <short date>) <uri>". A date that
   * DateParser cannot read is left out. An item without a title falls back to its URI alone, and a
   * null item gives the listening-to string around empty text.
   */
  private String buildNowPlayingText(AudioItem item) {
    String info = "";
    if (item != null) {
      String title = item.getTitle();
      if (title != null && title.length() > 0) {
        String album = item.getAlbum();
        String artist = item.getArtist();
        String dateString = item.getDate();
        boolean hasAlbum = album != null && album.length() > 0;
        boolean hasArtist = artist != null && artist.length() > 0;
        boolean hasDate = dateString != null && dateString.length() > 0 && DateParser.parse(dateString) != null;
        info = title;
        // The parentheses appear only if at least one of album, artist or date is present; album
        // comes first, and the others follow after comma separators.
        if (hasAlbum || hasArtist || hasDate) {
          info = title + " (";
          if (hasAlbum) {
            info += album;
            if (hasArtist) {
              info += ", " + artist;
            }
            if (hasDate) {
              // hasDate holds only for a date DateParser can read, so it is reformatted here.
              String dateText = DateUtils.formatDateTime(this, DateParser.parse(dateString).getTime(),
                  DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
              info += ", " + dateText;
            }
          } else if (hasArtist) {
            info += artist;
            if (hasDate) {
              String dateText = DateUtils.formatDateTime(this, DateParser.parse(dateString).getTime(),
                  DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
              info += ", " + dateText;
            }
          } else if (hasDate) {
            String dateText = DateUtils.formatDateTime(this, DateParser.parse(dateString).getTime(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
            info += dateText;
          }
          info += ")";
        }
        if (info.length() > 0) {
          info += " ";
        }
        info += item.getUri();
      } else {
        // Without a title only the URI is used, and an empty or null URI leaves the text empty.
        title = item.getUri();
        if (title != null && title.length() > 0) {
          info = item.getUri();
        }
      }
    }
    return getString(R.string.listening_to, info);
  }

  /**
   * Builds a playlist for the podcast's asset folder with the activity's play order and repeat
   * off, and puts it in the manager's static slot. It then starts the manager's EXPAND action with
   * the resource ids of the track arrays and the JSON file to save to afterwards. The playlist
   * receiver gets PLAYLIST_EXPANDED or ERROR and hides the spinner shown here. If the builder
   * returns null, a toast is shown and the list is redrawn with the playlist already held.
   */
  final void expandPlaylist() {
    Intent intent = new Intent("com.mivorio.dev232445.app387456.Podcast9272.PlaylistManager.action.EXPAND", null,
        getApplicationContext(), Podcast9272_PlaylistManager.class);
    Playlist list = new PlaylistExpander(this).setFolder("Podcast9272/podcast_playlist_387456_232445_9272")
        .setMode(PlaylistMode.MANUAL).setPlayOrder(getPlayOrder()).setRepeatMode(RepeatMode.OFF)
        .setDetailActivity("com.mivorio.dev232445.app387456.Podcast9272_Episode").build();
    if (list != null) {
      // The static slot is the handoff with the manager; the playlist receiver later reads the
      // expanded list back from it.
      Podcast9272_PlaylistManager.setCurrentPlaylist(list);
      int filesId = R.array.Podcast9272_track_files;
      intent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.FILES_RES_ID", filesId);
      int titlesId = R.array.Podcast9272_track_titles;
      intent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.TITLES_RES_ID", titlesId);
      int descriptionsId = R.array.Podcast9272_track_descriptions;
      intent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.DESCRIPTIONS_RES_ID", descriptionsId);
      int typesId = R.array.Podcast9272_track_types;
      intent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.TRACK_TYPES_RES_ID", typesId);
      intent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.FILENAME",
          "Podcast9272_playlist.json");
      intent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
      startService(intent);
      showRefreshProgress();
    } else {
      String msg = getString(R.string.unable_to_expand_playlist);
      Toast.makeText(this, msg, Toast.LENGTH_LONG).show();

      updateListAdapter(getListView());
    }
  }

  /**
   * Puts the current playlist in the manager's static slot and asks the manager to write it to the
   * playlist JSON file; onStop calls this only for expandable lists and only when no save is
   * already running.
   */
  final void savePlaylist() {
    Intent intent = new Intent("com.mivorio.dev232445.app387456.Podcast9272.PlaylistManager.action.SAVE", null, this,
        Podcast9272_PlaylistManager.class);
    intent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.FILENAME",
        "Podcast9272_playlist.json");
    Podcast9272_PlaylistManager.setCurrentPlaylist(playlist);
    startService(intent);
  }

  /**
   * Supplies the play order given to playlists built in onCreate and expandPlaylist and to
   * playlists taken from the manager.
   */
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
   * Applies a repeat mode to the bound service and the playlist, and stores its name under
   * REPEAT_MODE in a named preferences file. When text is non-empty it is shown in one reused
   * toast, so quick repeated taps replace the message instead of stacking toasts. Null text, as
   * from the options menu, shows no toast.
   */
  private void setRepeatMode(RepeatMode mode, String text) {
    if (audioService != null) {
      audioService.setRepeatMode(mode);
    }
    if (playlist != null) {
      playlist.setRepeatMode(mode);
    }
    SharedPreferences prefs = getSharedPreferences("com.mivorio.dev232445.app387456.SoundBoardActivity",
        MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString("REPEAT_MODE", mode.name());
        editor.commit();
      }
    }
    if (text != null && text.length() > 0) {
      if (text != null && text.length() > 0) {
        if (toast == null) {
          toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        }
        if (toast != null) {
          toast.setText(text);
          toast.show();
        }
      }
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * Asks the manager to load the saved playlist JSON, passing maxAge in milliseconds; onCreate
   * passes 0 or one day and onRestart passes one day. The answer comes back as PLAYLIST_LOADED or
   * PLAYLIST_NOT_LOADED to the playlist receiver.
   */
  private void loadPlaylist(long maxAge) {
    Intent intent = new Intent("com.mivorio.dev232445.app387456.Podcast9272.PlaylistManager.action.LOAD", null, this,
        Podcast9272_PlaylistManager.class);
    intent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.FILENAME", "Podcast9272_playlist.json");
    intent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
    startService(intent);
  }

  /**
   * Makes position the playlist's current index. When the adapter has an item there and the player
   * is bound, it pushes the playlist to the service and sends the play action with that index. A
   * resume position of 0 or more, stored by the cache service for the track's URI, goes along as
   * SEEK_TO. Without a bound player nothing is sent, but the playlist index has still moved, and
   * the list adapter must already exist.
   */
  final void playTrack(int position) {
    if (playlist != null) {
      playlist.setCurrentIndex(position);
    }
    AudioItem track = (AudioItem) getListAdapter().getItem(position);
    if (track != null && audioService != null) {
      audioService.setPlaylist(playlist);
      audioService.syncPlaylist();
      audioService.setUserInitiated(true);
      Intent playerIntent = new Intent(audioService.getPlayAction(), null, this, audioService
          .getClass());
      playerIntent.putExtra("com.mivorio.dev232445.app387456.extra.TRACK_INDEX", position);
      if (audioCacheService != null) {
        String filename = track.getUri();
        int position2 = audioCacheService.getPosition(filename);
        if (position2 >= 0) {
          playerIntent.putExtra("com.mivorio.dev232445.app387456.extra.SEEK_TO", position2);
        }
      }
      startService(playerIntent);
      // Dropping the cached title view makes the next setTrackTitle look it up again.
      trackTitleView = null;
      // If the player is not marked bound, the play intent also serves to bind it, with
      // playerConnecting set so bindAudioService will not bind again.
      if (!playerBound) {
        playerConnecting = true;
        bindService(playerIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
      }
    }
  }

  @Override
  public void onBackPressed() {
    ActivityHooks.onBackPressed(this);
    super.onBackPressed();
  }

  /**
   * Handles the player bar buttons. Play, pause and stop act only with a bound player; play first
   * pushes the playlist and starts at its current index, or at 0 without a playlist. Previous and
   * next go to the service only while it plays this list; otherwise they move the playlist's
   * current index and redraw the rows, or show a toast when there is no playlist.
   */
  @Override
  public void onClick(View view) {
    if (view != null) {
      int id = view.getId();
      if (id == R.id.play) {
        if (audioService != null) {
          audioService.setPlaylist(playlist);
          audioService.syncPlaylist();
          Class<?> cls = audioService.getClass();
          Intent intent = new Intent(audioService.getPlayAction(), null, this, cls);
          int index = playlist != null ? playlist.getCurrentIndex() : 0;
          intent.putExtra("com.mivorio.dev232445.app387456.extra.TRACK_INDEX", index);
          intent.putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 2);
          startService(intent);
        }
      } else if (id == R.id.pause) {
        if (audioService != null) {
          Class<?> cls = audioService.getClass();
          Intent intent = new Intent(audioService.getPauseAction(), null, this, cls);
          startService(intent);
        }
      } else if (id == R.id.stop) {
        if (audioService != null) {
          Class<?> cls = audioService.getClass();
          Intent intent = new Intent(audioService.getStopAction(), null, this, cls);
          startService(intent);
        }
      } else if (id == R.id.prev) {
        if (isPlayingOwnPlaylist()) {
          Class<?> cls = audioService.getClass();
          Intent intent = new Intent(audioService.getPreviousAction(), null, this, cls);
          startService(intent);
        } else if (playlist != null) {
          playlist.moveToPrevious();
          BaseAdapter adapter = (BaseAdapter) getListAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        } else {
          String msg = getString(R.string.error_no_playlist);
          Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        }
      } else if (id == R.id.next) {
        if (isPlayingOwnPlaylist()) {
          Class<?> cls = audioService.getClass();
          Intent intent = new Intent(audioService.getNextAction(), null, this, cls);
          startService(intent);
        } else if (playlist != null) {
          playlist.moveToNext(AdvanceReason.MANUAL);
          BaseAdapter adapter = (BaseAdapter) getListAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        } else {
          String msg = getString(R.string.error_no_playlist);
          Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        }
      } else if (id == R.id.indicator_shuffle_box) {
        // The toggled play order is computed but not applied.
        PlayOrder playOrder = getPlayOrder();
        playOrder = (playOrder == PlayOrder.SEQUENTIAL) ? PlayOrder.SHUFFLE
            : PlayOrder.SEQUENTIAL;
      } else if (id == R.id.indicator_repeat_box) {
        // Each tap moves the playlist's mode on: off, one track, all tracks.
        RepeatMode mode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
        switch (mode) {
        case OFF:
          setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
          break;
        case ONE_TRACK:
          setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
          break;
        case ALL_TRACKS:
          setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
          break;
        }
      }
    }
  }

  /**
   * Runs the actions that onCreateContextMenu built. The group id picks the action and the item id
   * carries the list position, and adding listOffset to it gives the playlist index. Every group
   * handled here returns true even when its guard fails, so the click is consumed; unknown groups,
   * and an item id of -1, go to the superclass.
   */
  @Override
  public boolean onContextItemSelected(android.view.MenuItem item) {
    boolean result = false;
    int groupId = item.getGroupId();
    int id = item.getItemId();
    if (id != -1) {
      int index = id + listOffset;
      switch (groupId) {
      case 1: // set as ringtone
        result = true;
        if (ringtoneEnabled) {
          setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
        }
        break;
      case 2: // set as notification sound
        result = true;
        if (notificationEnabled) {
          setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
        }
        break;
      case 3: // set as alarm sound
        result = true;
        if (alarmEnabled) {
          setAsRingtone(index, RingtoneManager.TYPE_ALARM);
        }
        break;
      case 6: // track info
        result = true;
        if (playlist != null) {
          AudioItem track = playlist.getItem(index);
          if (track != null) {
            track.getTrackType().isLiveStream();
            // The item is stored before showDialog(3), because onPrepareDialog reads trackInfoItem
            // to start the info lookup.
            trackInfoItem = track;
            showDialog(3);
          }
        }
        break;
      case 4: // share
        result = true;
        if (shareEnabled) {
          Intent intent = null;
          if (playlist != null) {
            AudioItem meta = playlist.getItem(index);
            if (meta != null) {
              String info = buildNowPlayingText(meta);
              if (info.length() == 0) {
                info = getString(R.string.listening_to, UiHelper.getActivityTitle(this, themeId));
              }
              intent = new Intent(Intent.ACTION_SEND);
              intent.setType("text/plain");
              intent.putExtra(Intent.EXTRA_TEXT, info);
            } else {
              String msg = getString(R.string.error_could_not_get_selected_item);
              Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
            }
          } else {
            String msg = getString(R.string.error_no_playlist);
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
          }
          if (intent != null) {
            startActivity(intent);
          }
        }
        break;
      case 15: // play
        result = true;
        // Play and stream both go through playTrack with the same index.
        playTrack(index);
        break;
      case 14: // stream
        result = true;
        playTrack(index);
        break;
      case 16: // pause
        // Pause and stop act only when the service is on this playlist and the chosen row is its
        // current track; otherwise the click is consumed with no effect.
        if (audioService != null && playlist != null
            && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
          audioService.syncPlaylist();
          audioService.setUserInitiated(true);
          Class<?> cls = audioService.getClass();
          Intent intent = new Intent(audioService.getPauseAction(), null, this, cls);
          startService(intent);
        }
        result = true;
        break;
      case 17: // stop
        if (audioService != null && playlist != null
            && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
          audioService.syncPlaylist();
          audioService.setUserInitiated(true);
          Class<?> cls = audioService.getClass();
          Intent intent = new Intent(audioService.getStopAction(), null, this, cls);
          startService(intent);
        }
        result = true;
        break;
      case 18: // rewind
        // When the row is the track the service is on, the player seeks to 0. In either case a
        // bound cache service has the track's saved position reset to 0, so the next play starts
        // from the beginning, and the rows are redrawn.
        if (audioService != null && playlist != null) {
          boolean playingList = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
          if (playingList) {
            audioService.syncPlaylist();
            audioService.setUserInitiated(true);
            audioService.seekTo(0);
            if (audioCacheService != null) {
              String filename = playlist.getUri(index);
              audioCacheService.setPosition(filename, 0);
            }
            BaseAdapter adapter = (BaseAdapter) getListAdapter();
            if (adapter != null) {
              adapter.notifyDataSetChanged();
            }
          } else if (audioCacheService != null) {
            String filename = playlist.getUri(index);
            audioCacheService.setPosition(filename, 0);
            BaseAdapter adapter = (BaseAdapter) getListAdapter();
            if (adapter != null) {
              adapter.notifyDataSetChanged();
            }
          }
        }
        result = true;
        break;
      case 11: // download and play
        if (playlist != null) {
          AudioItem track = playlist.getItem(index);
          // Only remote tracks that are not live streams are downloaded. With the cache bound the
          // call is direct; otherwise a DOWNLOAD intent starts the cache service, and its AUTOPLAY
          // true makes the cache receiver start playback once the file is ready.
          if (track != null && track.isRemote()) {
            boolean isStreaming = track.getTrackType().isLiveStream();
            if (!isStreaming) {
              if (audioCacheService != null) {
                String streamFilename = track.getUri();
                audioCacheService.download(streamFilename, false, true);
              } else {
                Intent intent = new Intent(
                        "com.mivorio.dev232445.app387456.AudioCache.action.DOWNLOAD", null, getApplicationContext(),
                        AudioCacheService.class);
                String streamFilename = track.getUri();
                intent.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", streamFilename);
                intent.putExtra("com.mivorio.dev232445.app387456.extra.AUTOPLAY", true);
                startService(intent);
              }
            }
          }
        }
        result = true;
        break;
      case 12: // download
        // Same path as download-and-play, but with AUTOPLAY false, so a finished download does not
        // start playback.
        if (playlist != null) {
          AudioItem track = playlist.getItem(index);
          if (track != null && track.isRemote()) {
            boolean isStreaming = track.getTrackType().isLiveStream();
            if (!isStreaming) {
              if (audioCacheService != null) {
                String streamFilename = track.getUri();
                audioCacheService.download(streamFilename, false, false);
              } else {
                Intent intent = new Intent(
                        "com.mivorio.dev232445.app387456.AudioCache.action.DOWNLOAD", null, getApplicationContext(),
                        AudioCacheService.class);
                String streamFilename = track.getUri();
                intent.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", streamFilename);
                intent.putExtra("com.mivorio.dev232445.app387456.extra.AUTOPLAY", false);
                startService(intent);
              }
            }
          }
        }
        result = true;
        break;
      case 13: // cancel download
        // Cancelling needs a bound cache service; without one the click is consumed and nothing
        // happens.
        if (playlist != null && audioCacheService != null) {
          AudioItem track = playlist.getItem(index);
          if (track != null) {
            String filename = track.getUri();
            audioCacheService.cancelDownload(filename);
          }
        }
        result = true;
        break;
      case 19: // delete downloaded file
        // Deletion goes to a bound cache service directly or, when unbound, through a DELETE
        // intent that starts it; the cache receiver then shows a toast for a DELETED broadcast
        // about a track in this playlist.
        if (playlist != null) {
          AudioItem track = playlist.getItem(index);
          if (track != null) {
            if (audioCacheService != null) {
              String filename = track.getUri();
              audioCacheService.delete(filename);
            } else {
              Intent intent = new Intent(
                      "com.mivorio.dev232445.app387456.AudioCache.action.DELETE", null, getApplicationContext(),
                      AudioCacheService.class);
              String filename = track.getUri();
              intent.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", filename);
              startService(intent);
            }
          }
        }
        result = true;
        break;
      default:
        result = super.onContextItemSelected(item);
        break;
      }
    } else {
      result = super.onContextItemSelected(item);
    }
    return result;
  }

  /**
   * Sets up the list screen, restores track-info and menu state from a saved bundle, and gets a
   * playlist. If the manager is not already loading, an expandable playlist is requested through
   * loadPlaylist, and a fixed one is built from the resource arrays and shown at once. If it is
   * loading, only the refresh flags are set and the spinner is shown while an expansion runs.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.audio_list);
    // themeId starts at -1, so the theme index is resolved once per instance.
    if (themeId == -1) {
      themeId = UiHelper.getActivityIndex((Context) this);
    }
    ActionBar ab = getSupportActionBar();
    if (ab != null) {
      int styleId = buttonStyleHelper.getResourceId(this, "button_grid");
      UiHelper.setupActionBar(ab, false, styleId);
      UiHelper.applyActionBarStyle(ab, themeId);
    }
    ListView lv = getListView();
    // Registering the list makes long presses on its rows call onCreateContextMenu.
    registerForContextMenu(lv);

    View frosting = findViewById(R.id.background_frosting);
    if (frosting != null) {
      frosting.setBackgroundColor(0x7f333333);
    }

    boolean hasInfo = false;
    if (savedInstanceState != null) {
      showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
      // A saved item marks a track-info request that was under way; then, as with the info dialog
      // showing, the playlist load below uses a max age of 0.
      Parcelable parcel = savedInstanceState.getParcelable("GettingTrackInfo");
      if (parcel != null) {
        trackInfoItem = (AudioItem) parcel;
        hasInfo = true;
      }
      trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
      trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
      trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
      trackInfoYear = savedInstanceState.getString("TrackInfoYear");
      trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
      trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
      trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
      statusText = savedInstanceState.getString("StatusText");
      if (statusText != null) {
        setTrackTitle(statusText);
      }
      progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
      needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
      playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    }

    // Only a fresh start, not a recreation, may auto-play track 0 in updateListAdapter.
    initialLoad = savedInstanceState == null;

    // While the manager is busy no new request is made, and the receivers deliver its result.
    boolean hasPlaylist = Podcast9272_PlaylistManager.isLoading(this);
    if (!hasPlaylist) {
      int typesId = R.array.Podcast9272_track_types;
      playlistExpandable = Playlist.isExpandable(this, typesId, R.array.Podcast9272_track_files);
      if (playlistExpandable) {
        needRefreshAction = true;
        // Example: after recreation with the info dialog showing, days is 0, so maxAge is 0 ms; on
        // a normal start it is one day, 86,400,000 ms.
        int days = (showingTrackInfo || hasInfo) ? 0 : 1;
        loadPlaylist(DateUtils.DAY_IN_MILLIS * days);
      } else {
        int filesId = R.array.Podcast9272_track_files;
        int titlesId = R.array.Podcast9272_track_titles;
        int descriptionsId = R.array.Podcast9272_track_descriptions;
        playlist = new PlaylistExpander(this).setFolder("Podcast9272/podcast_playlist_387456_232445_9272")
            .setTrackResources(this, filesId, titlesId, descriptionsId, typesId).setMode(PlaylistMode.MANUAL)
            .setPlayOrder(getPlayOrder()).setRepeatMode(RepeatMode.OFF)
            .setDetailActivity("com.mivorio.dev232445.app387456.Podcast9272_Episode").build();
        updateListAdapter(lv);
      }
    } else {
      // A recreated activity already has these flags from the bundle, so they are computed only on
      // a fresh start.
      if (savedInstanceState == null) {
        int typesId = R.array.Podcast9272_track_types;
        playlistExpandable = Playlist.isExpandable(this, typesId, R.array.Podcast9272_track_files);
        needRefreshAction = playlistExpandable;
      }
      boolean expanding = Podcast9272_PlaylistManager.isExpanding(this);
      if (expanding) {
        showRefreshProgress();
      }
    }

    // Hardware volume keys adjust the music stream on this screen.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    LinearLayout content = (LinearLayout) findViewById(R.id.contentLayout);
    ActivityHooks.onCreate(this, content);
    StartupHelper.init(this);
  }

  /**
   * Builds the menu for one track. The group id encodes the action for onContextItemSelected, and
   * the item id is the list position. The entries that depend on cache or player state appear only
   * with a bound cache service, and share is offered for any valid track when enabled.
   */
  @Override
  public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, view, menuInfo);
    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
    int listPosition = info.position;
    // listOffset turns the list position into a playlist index; an index outside the playlist
    // gives an empty menu.
    int index = listPosition + listOffset;
    if (playlist != null && playlist.isValidIndex(index)) {
      AudioItem item = playlist.getItem(index);
      if (item != null) {
        menu.setHeaderTitle(item.getTitle());
      } else {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }
      if (audioCacheService != null) {
        // Remote tracks that are neither live nor cached get entries based on cache status; all
        // other tracks go to the else branch, which goes by the playlist's player state.
        if (item != null && item.isRemote() && !item.isLiveStream()
            && !audioCacheService.isCached(item.getUri())) {
          if (allowDownload) {
            String streamUri = item.getUri();
            boolean downloadingStream = false;
            if (audioCacheService != null) {
              CacheStatus status = audioCacheService.getStatus(streamUri);
              // True when the cache reports none of QUEUED, DOWNLOADING, DOWNLOADED or PLAYING, so
              // no download is under way or done; only then are the download entries offered, and
              // download-and-play is withheld while the track is STREAMING.
              downloadingStream = status != CacheStatus.QUEUED
                  && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED
                  && status != CacheStatus.PLAYING;
            }
            if (downloadingStream) {
              if (audioCacheService.getStatus(item.getUri()) != CacheStatus.STREAMING) {
                menu.add(11, info.position, 0,
                    R.string.audio_context_menu_download_and_play);
              }
              menu.add(12, info.position, 0,
                  R.string.audio_context_menu_download);
            }
          }
          String streamUri = item.getUri();
          boolean downloading = audioCacheService != null
              && audioCacheService.getStatus(streamUri) == CacheStatus.DOWNLOADING;
          // Cancel appears only while the cache reports DOWNLOADING for this URI.
          if (downloading) {
            menu.add(13, info.position, 0,
                R.string.audio_context_menu_cancel_download);
          }
          String streamUri2 = item.getUri();
          boolean isStreaming = false;
          if (audioCacheService != null) {
            CacheStatus status = audioCacheService.getStatus(streamUri2);
            // Stream is offered only when the cache reports none of STREAMING, DOWNLOADING,
            // DOWNLOADED or PLAYING for the URI.
            isStreaming = status != CacheStatus.STREAMING && status != CacheStatus.DOWNLOADING
                && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING;
          }
          if (isStreaming) {
            menu.add(14, info.position, 0,
                R.string.audio_context_menu_stream);
          }
          boolean isPlaying = audioService != null
              && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
          // Pause needs the service to be playing; stop also appears when paused, and rewind only
          // when the player position is past 0. For a track the service is not on, rewind depends
          // on a saved cache position above 0.
          if (isPlaying && audioService.isPlaying()) {
            menu.add(16, info.position, 0,
                R.string.audio_context_menu_pause);
          }
          if (isPlaying && (audioService.isPlaying() || audioService.isPaused())) {
            menu.add(17, info.position, 0,
                R.string.audio_context_menu_stop);
            if (audioService != null && audioService.getPosition() > 0) {
              menu.add(18, info.position, 0,
                  R.string.audio_context_menu_rewind);
            }
          } else if (audioCacheService.getPosition(item.getUri()) > 0) {
            menu.add(18, info.position, 0,
                R.string.audio_context_menu_rewind);
          }
        } else {
          boolean isPlaying = audioService != null
              && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
          // Here the playlist's recorded player state decides which entries show; play is hidden
          // only for the current track while it is Playing.
          PlayerState playerState = playlist.getPlayerState();
          if (!isPlaying || playerState != PlayerState.Playing) {
            menu.add(15, info.position, 0,
                R.string.audio_context_menu_play);
          }
          if (isPlaying) {
            if (playerState == PlayerState.Playing || playerState == PlayerState.Preparing) {
              menu.add(16, info.position, 0,
                  R.string.audio_context_menu_pause);
            }
            if (playerState != PlayerState.Stopped) {
              menu.add(17, info.position, 0,
                  R.string.audio_context_menu_stop);
            }
            if (audioService != null && audioService.getPosition() > 0) {
              menu.add(18, info.position, 0,
                  R.string.audio_context_menu_rewind);
            }
          } else if (audioCacheService.getPosition(item.getUri()) > 0) {
            menu.add(18, info.position, 0,
                R.string.audio_context_menu_rewind);
          }
          // Delete is offered only when the cache service holds a copy of the track.
          if (item != null && audioCacheService.isCached(item.getUri())) {
            menu.add(19, info.position, 0,
                R.string.audio_context_menu_delete);
          }
        }
      }
      if (shareEnabled) {
        menu.add(4, info.position, 0,
            R.string.audio_context_menu_share);
      }
    }
  }

  /**
   * Creates dialogs by id: 0 comes from DialogFactory, and 3 is an indeterminate progress dialog
   * shown while track info loads, with a cancel listener. 2 is the track-info view whose fields
   * onPrepareDialog fills, and the inflated view is kept in trackInfoView for that step and for
   * saving its scroll offset.
   */
  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog = null;
    switch (id) {
    case 0:
      dialog = DialogFactory.create(this);
      break;
    case 3: {
      ProgressDialog progDialog = new ProgressDialog(this);
      dialog = progDialog;
      String msg = getString(R.string.getting_track_info);
      progDialog.setMessage(msg);
      progDialog.setIndeterminate(true);
      progDialog.setOnCancelListener(new CancelTaskListener4(this));
    }
      break;
    case 2: {
      LayoutInflater factory = LayoutInflater.from(this);
      trackInfoView = factory.inflate(R.layout.audio_track_info, null);
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle(R.string.track_info_dialog_title);
      builder.setView(trackInfoView);
      builder.setPositiveButton(android.R.string.ok, new ClickClearListener(this));
      builder.setOnCancelListener(new CancelClearListener(this));
      dialog = builder.create();
    }
      break;
    default:
      dialog = super.onCreateDialog(id);
    }
    return dialog;
  }

  /**
   * Inflates the options menu, then wires or removes the share provider and keeps or removes the
   * refresh item. refreshItem is captured here because showRefreshProgress and hideRefreshProgress
   * work on it, and a spinner requested before the menu existed is shown now. When refresh is not
   * needed, refreshItem is nulled so later spinner requests are only recorded.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getSupportMenuInflater();
    inflater.inflate(R.menu.podcast_list_options_menu, menu);
    if (shareMenuEnabled) {
      MenuItem item = menu.findItem(R.id.share);
      if (item != null) {
        ShareActionProvider sap = (ShareActionProvider) item.getActionProvider();
        String historyFilename = "share_history.xml";
        sap.setShareHistoryFileName(historyFilename);
        Intent shareIntent = createShareIntent();
        sap.setShareIntent(shareIntent);
      }
    } else {
      menu.removeItem(R.id.share);
    }
    UiHelper.addCommonMenuItems(inflater, menu, true);

    if (needRefreshAction) {
      refreshItem = menu.findItem(R.id.refresh);
      if (progressPending) {
        showRefreshProgress();
      }
    } else {
      refreshItem = null;
      menu.removeItem(R.id.refresh);
    }

    return super.onCreateOptionsMenu(menu);
  }

  /**
   * Cancels any running track-info task with interruption and drops the references to the item,
   * the player service and the frosting image.
   */
  @Override
  protected void onDestroy() {
    ActivityHooks.onDestroy(this);
    super.onDestroy();
    AudioService service = audioService;
    if (trackInfoTask != null) {
      trackInfoTask.cancel(true);
      trackInfoTask = null;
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
   * Opens the episode screen for the tapped track with its index in TRACK_INDEX, handing over the
   * playlist through the manager's static slot; FLAG_ACTIVITY_CLEAR_TOP reuses an episode screen
   * already on the back stack.
   */
  @Override
  protected void onListItemClick(ListView l, View v, int position, long id) {
    int index = position + listOffset;
    if (index >= 0) {
      Class<?> cls = Podcast9272_Episode.class;
      Intent intent = new Intent(this, cls);
      int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP;
      intent.addFlags(flags);
      String trackExtra = "TRACK_INDEX";
      intent.putExtra(trackExtra, index);
      Podcast9272_PlaylistManager.setCurrentPlaylist(playlist);
      startActivity(intent);
    }
    super.onListItemClick(l, v, position, id);
  }

  /**
   * Handles this screen's menu items and passes any item not consumed to UiHelper, then to the
   * superclass. Refresh saves the scroll position before expanding, so updateListAdapter returns
   * the rebuilt list to the same row. Repeat-mode items are consumed only when there is a
   * playlist, and they show no toast.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean status = false;
    boolean consumed = false;
    switch (item.getItemId()) {
    case R.id.preferences:
      consumed = true;
      Intent prefIntent = new Intent(this, PodcastPreferences.class);
      startActivity(prefIntent);
      break;
    case R.id.stop:
      consumed = true;
      if (audioService != null) {
        Class<?> cls = audioService.getClass();
        Intent viewIntent = new Intent(audioService.getStopAction(), null, this, cls);
        startService(viewIntent);
      }
      break;
    case R.id.refresh:
      consumed = true;
      saveListState();
      expandPlaylist();
      break;
    case R.id.share:
      consumed = true;
      Intent shareIntent = createShareIntent();
      startActivity(shareIntent);
      break;
    case R.id.goto_current_track:
      consumed = true;
      // Going to the current track needs the service on this playlist and a current index;
      // otherwise a toast says there is none.
      boolean onTrackList = playlist != null && audioService
          != null && playlist.isSamePlaylist(audioService.getPlaylist());
      int currentIndex = playlist != null ? playlist.getCurrentIndex()
          : -1;
      if (onTrackList && currentIndex != -1) {
        Class<?> cls = Podcast9272_Episode.class;
        Intent intent = new Intent(this, cls);
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP;
        intent.addFlags(flags);
        String extraTrack = "TRACK_INDEX";
        int index = currentIndex;
        intent.putExtra(extraTrack, index);
        Podcast9272_PlaylistManager.setCurrentPlaylist(playlist);
        startActivity(intent);
      } else {
        String text = getString(R.string.no_current_track);
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
      }
      break;
    case R.id.shuffle_mode_on:
      // The chosen play order is not applied and the item is not consumed here.
      PlayOrder order = PlayOrder.SHUFFLE;
      break;
    case R.id.shuffle_mode_off:
      order = PlayOrder.SEQUENTIAL;
      break;
    case R.id.repeat_mode_off:
      if (playlist != null) {
        consumed = true;
        RepeatMode mode = RepeatMode.OFF;
        String text = null;
        setRepeatMode(mode, text);
      }
      break;
    case R.id.repeat_mode_single:
      if (playlist != null) {
        consumed = true;
        RepeatMode mode = RepeatMode.ONE_TRACK;
        String text = null;
        setRepeatMode(mode, text);
      }
      break;
    case R.id.repeat_mode_all:
      if (playlist != null) {
        consumed = true;
        RepeatMode mode = RepeatMode.ALL_TRACKS;
        String text = null;
        setRepeatMode(mode, text);
      }
      break;
    }
    if (!status && !consumed) {
      boolean uiHandled = UiHelper.handleMenuItem(this, item);
      status = uiHandled || super.onOptionsItemSelected(item);
    } else {
      status = true;
    }
    return status;
  }

  /**
   * Saves list position and playback state to preferences on every pause.
   */
  @Override
  protected void onPause() {
    ActivityHooks.pauseSession();
    ActivityHooks.onPause(this);
    super.onPause();

    saveListState();
    retainingConfig = false;
  }

  /**
   * For dialog 2, fills each track-info field from the saved strings and hides the heading,
   * divider and text of any field whose value is empty; the title instead falls back to a no-title
   * string. For dialog 3, starts the task that fetches info for trackInfoItem: a stream task for
   * live streams, a metadata task on an opened asset for bundled files, and a URL task otherwise.
   * With no item, an error toast is posted.
   */
  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);
    if (id == 2) {
      if (showingTrackInfo && trackInfoView != null) {
        TextView title = (TextView) trackInfoView.findViewById(R.id.title_text);
        if (title != null) {
          if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
            title.setText(trackInfoTitle);
          } else {
            String titleText = getString(R.string.track_has_no_title);
            title.setText(titleText);
          }
        }
        View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
        View artistLine = trackInfoView
            .findViewById(R.id.artist_line);
        TextView artist = (TextView) trackInfoView.findViewById(R.id.artist_text);
        if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
          if (artistHeading != null) {
            artistHeading.setVisibility(View.VISIBLE);
          }
          if (artistLine != null) {
            artistLine.setVisibility(View.VISIBLE);
          }
          if (artist != null) {
            artist.setText(trackInfoArtist);
            artist.setVisibility(View.VISIBLE);
          }
        } else {
          if (artistHeading != null) {
            artistHeading.setVisibility(View.GONE);
          }
          if (artistLine != null) {
            artistLine.setVisibility(View.GONE);
          }
          if (artist != null) {
            artist.setVisibility(View.GONE);
          }
        }
        View albumHeading = trackInfoView.findViewById(R.id.album_heading);
        View albumLine = trackInfoView
            .findViewById(R.id.album_line);
        TextView album = (TextView) trackInfoView.findViewById(R.id.album_text);
        if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
          if (albumHeading != null) {
            albumHeading.setVisibility(View.VISIBLE);
          }
          if (albumLine != null) {
            albumLine.setVisibility(View.VISIBLE);
          }
          if (album != null) {
            album.setText(trackInfoAlbum);
            album.setVisibility(View.VISIBLE);
          }
        } else {
          if (albumHeading != null) {
            albumHeading.setVisibility(View.GONE);
          }
          if (albumLine != null) {
            albumLine.setVisibility(View.GONE);
          }
          if (album != null) {
            album.setVisibility(View.GONE);
          }
        }
        View yearHeading = trackInfoView.findViewById(R.id.year_heading);
        View yearLine = trackInfoView.findViewById(R.id.year_line);
        TextView year = (TextView) trackInfoView.findViewById(R.id.year_text);
        if (trackInfoYear != null && trackInfoYear.length() > 0) {
          if (yearHeading != null) {
            yearHeading.setVisibility(View.VISIBLE);
          }
          if (yearLine != null) {
            yearLine.setVisibility(View.VISIBLE);
          }
          if (year != null) {
            year.setText(trackInfoYear);
            year.setVisibility(View.VISIBLE);
          }
        } else {
          if (yearHeading != null) {
            yearHeading.setVisibility(View.GONE);
          }
          if (yearLine != null) {
            yearLine.setVisibility(View.GONE);
          }
          if (year != null) {
            year.setVisibility(View.GONE);
          }
        }
        View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
        View shoutcastLine = trackInfoView
            .findViewById(R.id.shoutcast_line);
        TextView shoutcast = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
        if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
          if (shoutcastHeading != null) {
            shoutcastHeading.setVisibility(View.VISIBLE);
          }
          if (shoutcastLine != null) {
            shoutcastLine.setVisibility(View.VISIBLE);
          }
          if (shoutcast != null) {
            shoutcast.setText(trackInfoShoutcast);
            shoutcast.setVisibility(View.VISIBLE);
          }
        } else {
          if (shoutcastHeading != null) {
            shoutcastHeading.setVisibility(View.GONE);
          }
          if (shoutcastLine != null) {
            shoutcastLine.setVisibility(View.GONE);
          }
          if (shoutcast != null) {
            shoutcast.setVisibility(View.GONE);
          }
        }
        View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
        View descriptionLine = trackInfoView
            .findViewById(R.id.description_line);
        TextView description = (TextView) trackInfoView.findViewById(R.id.description_text);
        if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
          if (descriptionHeading != null) {
            descriptionHeading.setVisibility(View.VISIBLE);
          }
          if (descriptionLine != null) {
            descriptionLine.setVisibility(View.VISIBLE);
          }
          if (description != null) {
            description.setText(trackInfoDescription);
            description.setVisibility(View.VISIBLE);
            ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
              // Posted so the scroll runs after the view has been laid out.
              scrollView.post(new ScrollRunnable3(this, scrollView));
            }
          }
        } else {
          if (descriptionHeading != null) {
            descriptionHeading.setVisibility(View.GONE);
          }
          if (descriptionLine != null) {
            descriptionLine.setVisibility(View.GONE);
          }
          if (description != null) {
            description.setVisibility(View.GONE);
          }
        }
      }
    } else if (id == 3) {
      AudioItem item = trackInfoItem;
      if (item != null) {
        boolean isStreaming = item.getTrackType().isLiveStream();
        if (isStreaming) {
          trackInfoItem = item;
          PodcastStreamInfoCallback taskCallback = new PodcastStreamInfoCallback(this, trackInfoItem);
          StreamLoadTask streamLoad = new StreamLoadTask(taskCallback);
          trackInfoTask = streamLoad;
          String path = item.getUri();
          streamLoad.execute(new String[] { path });
        } else {
          trackInfoItem = item;
          PodcastInfoCallback taskCallback = new PodcastInfoCallback(this, trackInfoItem);
          boolean isLocalFile = item.isAsset();
          if (isLocalFile) {
            MetadataTask metadataTask = new MetadataTask(taskCallback);
            trackInfoTask = metadataTask;
            try {
              String filename = item.getUri();
              // The asset path is the folder, a slash and the URI; without a playlist the
              // podcast's default folder is used, and an empty or null folder leaves the URI
              // unchanged. Example: folder "a/b" and URI "x.mp3" give "a/b/x.mp3".
              String folder = playlist != null ? playlist.getFolder() : "Podcast9272/podcast_playlist_387456_232445_9272";
              if (folder != null && !"".equals(folder)) {
                folder += "/";
                filename = folder + filename;
              }
              String path = filename;
              AssetFileDescriptor afd = this.getAssets().openFd(path);
              metadataTask.execute(new AssetFileDescriptor[] { afd });
            } catch (IOException e) {
              e.printStackTrace();
              trackInfoTask = null;
              trackInfoItem = null;
              if (handler != null) {
                Runnable r = new ItemRunnable(this, item);
                handler.post(r);
              }
            }
          } else {
            UrlLoadTask urlLoad = new UrlLoadTask(taskCallback);
            trackInfoTask = urlLoad;
            String path = item.getUri();
            urlLoad.execute(new String[] { path });
          }
        }
      } else if (handler != null) {
        Runnable r = new UnableToGetInfoToast(this);
        handler.post(r);
      }
    }
  }

  /**
   * Shows go-to-current-track only when the service plays this list and the list has a current
   * index, the same check onOptionsItemSelected makes.
   */
  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    MenuItem gotoCurrent = menu.findItem(R.id.goto_current_track);
    if (gotoCurrent != null) {
      boolean onTrackList = playlist != null && audioService
          != null && playlist.isSamePlaylist(audioService.getPlaylist());
      int currentIndex = playlist != null ? playlist.getCurrentIndex()
          : -1;
      gotoCurrent.setVisible(onTrackList && currentIndex != -1);
    }
    boolean result = super.onPrepareOptionsMenu(menu);
    return result;
  }

  /**
   * For expandable playlists, brings the list up to date when the activity returns: a manager
   * status of EXPANDED starts a new expansion, SAVED loads with one day as the max age, and any
   * other status does nothing.
   */
  @Override
  protected void onRestart() {
    super.onRestart();
    if (playlistExpandable) {
      ActivityHooks.restartSession();
      PlaylistStatus status = Podcast9272_PlaylistManager.readStatus(this);
      if (status == PlaylistStatus.EXPANDED) {
        expandPlaylist();
      } else if (status == PlaylistStatus.SAVED) {
        loadPlaylist(DateUtils.DAY_IN_MILLIS);
      }
    }
  }

  /**
   * Keeps the list's scroll state for onResume, which applies it once and clears it.
   */
  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    savedListState = savedInstanceState.getParcelable("listState");
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (savedListState != null) {
      final ListView lv = getListView();
      lv.onRestoreInstanceState(savedListState);
      savedListState = null;
    }
    ActivityHooks.onResume(this);
  }

  @Override
  public Object onRetainNonConfigurationInstance() {
    retainingConfig = true;
    return super.onRetainNonConfigurationInstance();
  }

  /**
   * Saves the list scroll state and all track-info dialog values so onCreate can rebuild the
   * dialog, along with the pending-spinner, refresh and expandable flags and the title text. The
   * scroll offset inside the info dialog is captured only while the dialog is showing.
   */
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    ListView lv = getListView();
    savedListState = lv.onSaveInstanceState();
    outState.putParcelable("listState", savedListState);
    if (trackInfoItem != null) {
      outState.putParcelable("GettingTrackInfo", trackInfoItem);
    }
    outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
    if (showingTrackInfo && trackInfoView != null) {
      View scroller = trackInfoView.findViewById(R.id.scrollview);
      if (scroller != null) {
        int scrollPos = scroller.getScrollY();
        trackInfoScrollY = scrollPos;
        outState.putInt("TrackInfoScrollY", trackInfoScrollY);
      }
    }
    outState.putString("TrackInfoTitle", trackInfoTitle);
    outState.putString("TrackInfoAlbum", trackInfoAlbum);
    outState.putString("TrackInfoArtist", trackInfoArtist);
    outState.putString("TrackInfoYear", trackInfoYear);
    outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
    outState.putString("TrackInfoDescription", trackInfoDescription);
    outState.putBoolean("StartProgressWhenActionReady", progressPending);
    outState.putBoolean("NeedRefreshAction", needRefreshAction);
    outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
    outState.putString("StatusText", statusText);
  }

  /**
   * Binds both services and registers the four receivers, each guarded by its own flag or null
   * check so a repeated onStart does not bind or register twice; onStop undoes every step. The
   * default play mode is read from the preferences on each start.
   */
  @Override
  protected void onStart() {
    super.onStart();
    ActivityHooks.onStart(this);
    ActionBar ab = getSupportActionBar();
    UiHelper.applyActionBarStyle(ab, themeId);
    streamMode = PodcastPreferences.getDefaultPlayMode(this);
    bindAudioService();
    if (!audioCacheBound && !audioCacheBinding) {
      audioCacheBinding = true;
      Intent cacheIntent = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.START", null, this,
          AudioCacheService.class);
      bindService(cacheIntent, audioCacheConnection, Context.BIND_AUTO_CREATE);
    }
    if (audioCacheReceiver == null) {
      // Both DOWNLOADED and ALREADY_IN_CACHE must be in the filter, since the cache receiver
      // starts autoplay on either.
      IntentFilter filter = new IntentFilter("com.mivorio.dev232445.app387456.AudioCache.broadcast.DOWNLOADED");
      filter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.STATUS_CHANGE");
      filter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.ALREADY_IN_CACHE");
      filter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.DELETED");
      filter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.LOADED");
      filter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.CANCELLED");
      filter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      audioCacheReceiver = new Podcast9272$AudioCacheServiceReceiver(this);
      if (audioCacheReceiver != null) {
        registerReceiver(audioCacheReceiver, filter);
      }
    }
    if (audioServiceReceiver == null) {
      IntentFilter filter = new IntentFilter("com.mivorio.dev232445.app387456.broadcast.STATE_CHANGED");
      filter.addAction("com.mivorio.dev232445.app387456.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filter.addAction("com.mivorio.dev232445.app387456.broadcast.POSITION_CHANGED");
      filter.addAction("com.mivorio.dev232445.app387456.broadcast.TRACK_CHANGED");
      filter.addAction("com.mivorio.dev232445.app387456.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      audioServiceReceiver = new Podcast9272$AudioServiceReceiver(this);
      if (audioServiceReceiver != null) {
        registerReceiver(audioServiceReceiver, filter);
      }
    }
    if (ringtoneReceiver == null) {
      IntentFilter filter = new IntentFilter("com.mivorio.dev232445.app387456.SetRingtoneService.RINGTONE_SET");
      filter.addAction("com.mivorio.dev232445.app387456.SetRingtoneService.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      ringtoneReceiver = new Podcast9272$SetRingtoneReceiver(this);
      if (ringtoneReceiver != null) {
        registerReceiver(ringtoneReceiver, filter);
      }
    }
    if (playlistReceiver == null) {
      IntentFilter filter = new IntentFilter(
          "com.mivorio.dev232445.app387456.Podcast9272.PlaylistManager.broadcast.PLAYLIST_LOADED");
      filter.addAction("com.mivorio.dev232445.app387456.Podcast9272.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      filter.addAction("com.mivorio.dev232445.app387456.Podcast9272.PlaylistManager.broadcast.PLAYLIST_SAVED");
      filter.addAction("com.mivorio.dev232445.app387456.Podcast9272.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      filter.addAction("com.mivorio.dev232445.app387456.Podcast9272.PlaylistManager.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      playlistReceiver = new Podcast9272$PlaylistManagerReceiver(this);
      if (playlistReceiver != null) {
        registerReceiver(playlistReceiver, filter);
      }
    }
  }

  /**
   * Tears down what onStart set up. It saves an expandable playlist unless the manager is already
   * saving, cancels the cache load task, and unbinds the player and then the cache, detaching the
   * cache store from the adapter before the cache is unbound. It also unregisters the receivers
   * and hides the spinner. Unbinding depends on the bound-or-pending flags, because unbindService
   * throws IllegalArgumentException for a connection that was never bound.
   */
  @Override
  protected void onStop() {
    super.onStop();
    boolean save = playlistExpandable && !Podcast9272_PlaylistManager.isSaving(this);
    if (save) {
      savePlaylist();
    }
    if (cacheLoadTask != null) {
      cacheLoadTask.cancel(true);
      cacheLoadTask = null;
    }
    if (playerBound || playerConnecting) {
      unbindService(audioServiceConnection);
      playerBound = false;
      playerConnecting = false;
    }
    PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
    if (adapter != null) {
      adapter.setCacheStore((CacheStore) null);
    }
    if (audioCacheBound || audioCacheBinding) {
      unbindService(audioCacheConnection);
      audioCacheBound = false;
      audioCacheBinding = false;
    }
    if (audioCacheReceiver != null) {
      unregisterReceiver(audioCacheReceiver);
      audioCacheReceiver = null;
    }
    if (audioServiceReceiver != null) {
      unregisterReceiver(audioServiceReceiver);
      audioServiceReceiver = null;
    }
    if (ringtoneReceiver != null) {
      unregisterReceiver(ringtoneReceiver);
      ringtoneReceiver = null;
    }
    if (playlistReceiver != null) {
      unregisterReceiver(playlistReceiver);
      playlistReceiver = null;
    }
    // Cached views are dropped so later lookups find fresh ones; the audio receiver skips seek
    // updates while seekBar is null.
    trackTitleView = null;
    seekBar = null;
    hideRefreshProgress();
    ActivityHooks.stopSession();
  }

  @Override
  protected void onUserLeaveHint() {
    AudioService service = audioService;
  }
}
