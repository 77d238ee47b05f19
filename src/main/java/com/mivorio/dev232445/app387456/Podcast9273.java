/*
 * Lists the episodes of one podcast playlist and controls their playback. The playlist is either
 * built directly from resource arrays or loaded and expanded by a background playlist manager. The
 * activity binds to an audio playback service and an audio cache service, and registers four
 * broadcast receivers that write results back into its fields. Binding and registration happen in
 * onStart and are undone in onStop, so playlist, audioService and audioCacheService can be null at
 * many points. Per-row context menus, chosen from cache status and player state, play, pause,
 * download, delete or share tracks, and list position and repeat mode persist in preferences.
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

public class Podcast9273 extends SherlockListActivity implements View.OnClickListener {

    private View trackInfoView;
    /**
     * Scroll offset of the track info dialog. It is written in onSaveInstanceState while the
     * dialog shows and read back in onCreate, defaulting to 0.
     */
    int trackInfoScrollY;
    /**
     * -1 means not yet resolved. onCreate fills it from UiHelper, and it then selects the action
     * bar styling and the activity title used as the share fallback.
     */
    int themeId = -1;
    /**
     * Static lookup shared by all instances; onCreate uses it to resolve the action bar drawable
     * by resource name.
     */
    private static ResourceLookup themeHelper = new ResourceLookup();
    private static boolean downloadOptionsEnabled = true;
    /**
     * True when the track resources must be expanded by the playlist manager. It gates background
     * loading in onCreate, saving in onStop and the reload in onRestart, and it is kept across
     * recreation.
     */
    private boolean playlistExpandable;
    /**
     * Set when the framework asks to retain an instance across a configuration change, and cleared
     * in onPause.
     */
    private boolean retainingInstance;
    /**
     * ListView scroll state carried from onRestoreInstanceState to onResume, then cleared so it is
     * applied only once.
     */
    private Parcelable listState;
    /**
     * The refresh action item. It is null until the options menu is built and stays null when the
     * menu drops refresh; while it is null, spinner requests are deferred through progressPending.
     */
    private MenuItem refreshMenuItem;
    /**
     * Set when a refresh spinner is requested before the menu item exists. onCreateOptionsMenu
     * shows the spinner once the item is there, and the flag survives recreation through the saved
     * bundle.
     */
    private boolean progressPending;
    /**
     * Whether the options menu keeps its refresh item. It is true only for expandable playlists,
     * which are the only ones that can be re-expanded.
     */
    private boolean needRefreshAction;
    /**
     * Added to a raw list position to give the playlist index in every click and context-menu
     * handler. For example, position 3 with offset 0 is playlist index 3.
     */
    private int listOffset;
    TextView currentTimeView;
    /**
     * Reread from the podcast preferences in each onStart.
     */
    private PlayMode sourceType = PlayMode.STREAM;
    /**
     * A single toast reused for repeat-mode messages, so quick successive taps replace the text
     * instead of queueing several toasts.
     */
    private Toast toast = null;
    /**
     * Switches for the ringtone, notification and alarm context actions; onContextItemSelected
     * runs the matching group only when its switch is on.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationSoundEnabled = false;
    private boolean alarmSoundEnabled = false;
    /**
     * Adds the share item to each row's context menu and lets onContextItemSelected handle the
     * share group.
     */
    private boolean shareEnabled = true;
    /**
     * Chooses between a share action provider in the options menu and removing the share item from
     * it.
     */
    private boolean shareActionEnabled = false;
    boolean infoEnabled = false;
    /**
     * True only on a fresh start with no saved bundle. refreshList uses it to start track 0 once
     * and then clears it.
     */
    boolean firstLoad;

    /**
     * Created on the thread that builds the activity, so runnables posted from onPrepareDialog run
     * on the UI thread after the dialog callback returns.
     */
    private final Handler handler = new Handler();
    private ImageView backgroundView;
    /**
     * Playback service shared with the receivers. It may be null at any time, and onDestroy sets
     * it to null.
     */
    AudioService audioService;
    /**
     * Together with audioServiceBinding, this keeps bindAudioService and playTrack from binding
     * twice and tells onStop whether an unbind is needed. The binding flag is set as soon as a
     * bind is requested.
     */
    boolean audioServiceBound = false;
    private boolean audioServiceBinding = false;
    /**
     * Cache-service counterparts of the playback binding flags, used by onStart to bind once and
     * by onStop to unbind.
     */
    boolean cacheServiceBound;
    private boolean cacheServiceBinding;
    /**
     * Cache service queried for download status, saved playback positions and file paths. It can
     * be null, and the adapter's reference to it is cleared in onStop.
     */
    AudioCacheService audioCacheService;

    /**
     * Each receiver is created and registered in onStart only when its field is null, and is
     * unregistered and set to null in onStop, so each one is registered at most once per start.
     */
    private Podcast9273$AudioCacheServiceReceiver audioCacheReceiver;
    private Podcast9273$AudioServiceReceiver audioServiceReceiver;
    private Podcast9273$SetRingtoneReceiver setRingtoneReceiver;
    private Podcast9273$PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * The most recent cache load task, which onStop cancels and clears.
     */
    CacheLoadTask4 cacheLoadTask;

    /**
     * Read by the service receiver for position updates; onStop sets it to null so later
     * broadcasts skip the seek bar.
     */
    SeekBar seekBar;
    /**
     * Looked up lazily in setTrackTitle. playTrack and onStop reset it to null so the next call
     * finds the view again.
     */
    private TextView trackTitleView;
    /**
     * Dialog id for the progress dialog shown while track metadata loads; onPrepareDialog starts
     * the fetch for this id.
     */
    private static final int GET_METADATA_PROGRESS_DIALOG = 3;

    /**
     * The item whose metadata is being fetched. It is saved in the bundle, so a recreated activity
     * can resume the fetch and onCreate can force a fresh playlist load.
     */
    AudioItem trackInfoItem;

    /**
     * The running metadata task, which onDestroy cancels.
     */
    TrackLoadTask trackInfoTask;

    /**
     * Whether the track info dialog is showing. Together with trackInfoItem it makes onCreate load
     * the playlist with a cache age of 0.
     */
    boolean showingTrackInfo;
    /**
     * Dialog id for the track info dialog, whose fields onPrepareDialog fills from the trackInfo
     * strings.
     */
    private static final int TRACK_INFO_DIALOG = 2;
    /**
     * Metadata strings shown in the track info dialog. A null or empty value hides that field's
     * heading, divider line and text together.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The last text passed to setTrackTitle, saved and restored so the title survives recreation.
     */
    private String statusText;

    /**
     * A single connection object is used for every bind and unbind of the playback service, so the
     * unbind in onStop matches the earlier bind.
     */
    private ServiceConnection audioServiceConnection = new Podcast9273AudioServiceConnection(this);

    // Callbacks for binding to the cache service
    private ServiceConnection audioCacheConnection = new Podcast9273CacheConnection(this);

    private ProgressTicker cacheMonitor = new ProgressTicker(new CacheMonitorCallback(this));

    // This is the playlist for this Activity
    Playlist playlist;

    CacheStore playlistListener;

    Runnable progressRunnable = new Podcast9273ProgressUpdater(this);

    /**
     * Builds share text for an item: the title, then the album, artist and parsed date in
     * parentheses when present, then the URI, all wrapped in the listening_to string. For example,
     * title "Ep 1" with artist "Host" and no album or date gives "Ep 1 (Host) " followed by the
     * URI. An item without a title contributes only its URI, and a null item contributes an empty
     * string inside listening_to.
     */
    private String describeItem(AudioItem item) {
        String infoText = "";

        if (item != null) {
            String itemTitle = item.getTitle();

            if (itemTitle != null && itemTitle.length() > 0) {
                String itemAlbum = item.getAlbum();
                String itemArtist = item.getArtist();
                String itemYear = item.getDate();

                boolean haveAlbum = itemAlbum != null && itemAlbum.length() > 0;
                boolean haveArtist = itemArtist != null && itemArtist.length() > 0;
                // A date counts only if DateParser accepts it, so an unparseable date is left out
                // rather than printed raw.
                boolean haveYear = itemYear != null && itemYear.length() > 0 && DateParser.parse(itemYear) != null;

                // Parts are separated by commas in album, artist, date order, and the parentheses
                // are added only when at least one part exists.
                if (haveAlbum || haveArtist || haveYear) {
                    itemTitle = itemTitle + " (";
                    if (haveAlbum) {
                        itemTitle = itemTitle + itemAlbum;
                        if (haveArtist) {
                            itemTitle = itemTitle + ", " + itemArtist;
                        }
                        if (haveYear) {
                            itemTitle = itemTitle + ", " + DateUtils.formatDateTime(this, DateParser.parse(itemYear).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    }
                    else if (haveArtist) {
                        itemTitle = itemTitle + itemArtist;
                        if (haveYear) {
                            itemTitle = itemTitle + ", " + DateUtils.formatDateTime(this, DateParser.parse(itemYear).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    }
                    else if (haveYear) {
                        itemTitle = itemTitle + DateUtils.formatDateTime(this, DateParser.parse(itemYear).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    }
                    itemTitle = itemTitle + ")";
                }
                // itemTitle is non-empty here because this branch required a title, so a space
                // always separates it from the URI.
                if (itemTitle.length() > 0) {
                    itemTitle += " ";
                }
                itemTitle += item.getUri();
                infoText = itemTitle;
            }
            else {
                String fileName = item.getUri();
                // An item with neither a title nor a URI leaves infoText empty.
                if (fileName != null && fileName.length() > 0) {
                    infoText = item.getUri();
                }
            }
        }

        return getString(R.string.listening_to, infoText);
    }

    /**
     * Asks SetRingtoneService to install a playlist track as a ringtone, notification or alarm
     * sound. The checks run in order: external storage mounted, playlist present, index valid,
     * track not a live stream, and for ringtones a phone radio. Each failed check shows a toast
     * naming the reason. The type must be one of the three RingtoneManager types, since
     * getRingtoneTypeLabel throws for anything else.
     */
    private void setAsSound(int playlistIndex, int type) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item = playlist.isValidIndex(playlistIndex) ? playlist.getItem(playlistIndex) : null;
                if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeLabel(type)), Toast.LENGTH_LONG).show();
                    }
                    else {
                        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
                        // PHONE_TYPE_NONE, as on a Wi-Fi-only device, blocks only the ringtone
                        // type; notification and alarm sounds are still set.
                        boolean telephonySupportsRingtones = (telephonyManager != null && telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
                        boolean toastAndPreventRingtone = !telephonySupportsRingtones && type == RingtoneManager.TYPE_RINGTONE;
                        if (toastAndPreventRingtone) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                        else {
                            // The service receives the item, the playlist folder and the
                            // RingtoneManager type. Its results come back as the RINGTONE_SET and
                            // ERROR broadcasts that SetRingtoneReceiver is registered for.
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev232445.app387456.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.mivorio.dev232445.app387456.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            intent.putExtra("com.mivorio.dev232445.app387456.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(intent);
                        }
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeLabel(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager service to load this list's saved JSON playlist, passing
     * cacheMaxAge as an age limit in milliseconds. onCreate passes 0 while track info is pending
     * and one day otherwise. The outcome arrives at the playlist manager receiver as
     * PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which starts an expansion.
     */
    private void loadPlaylist(long cacheMaxAge) {
        Intent intent = new Intent("com.mivorio.dev232445.app387456.Podcast9273.PlaylistManager.action.LOAD", null, this, Podcast9273_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.FILENAME", "Podcast9273_playlist.json");
        intent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.MAX_AGE_MILLISECS", cacheMaxAge);
        startService(intent);
    }

    /**
     * On the first call this installs a PlaylistAdapter; later calls point the existing adapter at
     * the current playlist and cache service. It then restores the saved scroll position. On the
     * first load of a fresh start it also plays track 0 when the service is stopped, or when it is
     * paused on a different playlist.
     */
    final void refreshList(ListView theListView) {
        if (theListView != null) {
            // A null adapter means this is the first refresh. The adapter is built with whatever
            // cache service exists at that moment, which may still be null.
            if (getListAdapter() == null) {
                PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, audioCacheService, R.layout.podcast_list_row_podcast9273);
                setListAdapter(adapter);
            }
            else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                    // A null cache service does not overwrite the adapter's store here; onStop
                    // clears the store explicitly instead.
                    if (audioCacheService != null) {
                        adapter.setCacheStore(audioCacheService);
                    }
                }
            }

            // Scroll to last visible list position
            SharedPreferences prefs = getPreferences(0);
            if (prefs != null) {
                // The defaults of 0 put a list with no saved position at the top. Values come from
                // saveListState, which runs in onPause and before a refresh.
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }

            // All three conditions must hold. If the service is not bound yet, firstLoad stays
            // true, so a later refreshList call can still start playback.
            if (firstLoad && playlist != null && audioService != null) {
                // Start playing playlist the first time the list loads
                boolean playlistPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                // A pause on this same playlist is left as it is; only a stopped service, or one
                // paused on another list, is told to play.
                if (audioService.isStopped() || (audioService.isPaused() && !playlistPlaying)) {
                    // Start playing playlist from track 0
                    playTrack(0);
                }
                firstLoad = false;
            }
        }
    }

    /**
     * Applies a repeat mode to both the service and the playlist, then stores its enum name under
     * REPEAT_MODE in a named private preferences file. If msg is non-empty it is shown in the
     * shared toast. Options-menu callers pass null to skip the toast, while the repeat indicator
     * passes a description of the new mode.
     */
    private void setRepeatMode(RepeatMode repeatMode, String msg) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        SharedPreferences prefs = this.getSharedPreferences("com.mivorio.dev232445.app387456.SoundBoardActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                // commit writes synchronously on the calling thread before returning.
                editor.commit();
            }
        }
        if (msg != null && msg.length() > 0 ) {
            if (msg != null && msg.length() > 0) {
                if (toast == null) {
                    toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                }
                if (toast != null) {
                    toast.setText(msg);
                    toast.show();
                }
            }
        }
    }

    /**
     * Stores the text in statusText first, so it is saved for recreation even when the title view
     * cannot be found, then looks up and caches the view.
     */
    final void setTrackTitle(String trackTitle) {
        statusText = trackTitle;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(trackTitle);
        }
    }

    /** Returns true if the cached file for the given URI exists. */
    final boolean isFileCached(String uri) {
        // The result is true only with the cache service bound and a non-empty URI, and it comes
        // from the file system for the path the service maps that URI to.
        return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Starts the track at an index. It sets the playlist's current index, hands the playlist to
     * the service, and sends the service's play action with the index. If the cache service has a
     * saved position for the track, that position is sent as SEEK_TO. Nothing is sent when the
     * adapter has no item at the index or the service is null. If not yet bound, it binds with the
     * same play intent.
     */
    final void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        AudioItem item = (AudioItem)getListAdapter().getItem(index);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.syncPlaylist();
            audioService.setUserInitiated(true);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev232445.app387456.extra.TRACK_INDEX", index);

            // Resume from the saved position, if any
            if (audioCacheService != null) {
                // A negative value means no saved position. Zero or more is sent, so a position
                // reset to 0 by rewind makes the track start from the beginning.
                int previousPosition = audioCacheService.getPosition(item.getUri());
                if (previousPosition >= 0) {
                    intent.putExtra("com.mivorio.dev232445.app387456.extra.SEEK_TO", previousPosition);
                }
            }
            startService(intent);
            // Cleared so the next setTrackTitle looks the view up again.
            trackTitleView = null;
            if (!audioServiceBound) {
                audioServiceBinding = true;
                // audioServiceBinding is set before the bind, so bindAudioService will not issue a
                // second bind while this one is pending.
                bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Makes newPlaylist the service's playlist. When the service holds a different instance of the
     * same playlist, the service's current track is found in newPlaylist: first by the service's
     * own index if it still matches the service's current item, then by item, then by URI.
     * newPlaylist also takes the service's player state. When the service holds an unrelated
     * playlist, the method returns without changing it.
     */
    final void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                // The comparison is with this.playlist, not newPlaylist, so the track search is
                // skipped whenever the service already holds the activity's current instance.
                if (!servicePlaylist.equals(this.playlist)) {
                    // ServicePlaylist is a different playlist instance
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        // Another playlist -- leave the service playlist alone
                        return;
                    }

                    // Find the index of the servicePlaylist current track in this playlist
                    // Try getting track by index first, then by item or URI if that doesn't match
                    int index = servicePlaylist.getCurrentIndex();
                    // Check if we found the right track
                    boolean foundTrack = index != -1 && AudioItem.isSameItem(servicePlaylist.getItem(index), audioService.getCurrentItem());
                    // Example: if the service's index 2 no longer holds its current item, index is
                    // reset to -1 and newPlaylist is searched by item and then by URI. If both
                    // fail, -1 remains.
                    if (!foundTrack) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        index = -1;
                        if (currentItem != null) {
                            index = newPlaylist.indexOfItem(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        }
                    }

                    // Only a valid index is applied; otherwise newPlaylist keeps its own current
                    // index.
                    if (newPlaylist.isValidIndex(index)) {
                        // Found the right track
                        newPlaylist.setCurrentIndex(index);
                    }
                }

                // Take over the service's player state
                newPlaylist.setPlayerState(audioService.getPlayerState());
            }

            // Set this playlist as audioService current playlist
            audioService.setPlaylist(newPlaylist);
            audioService.syncPlaylist();
        }
    }

    /**
     * Maps a RingtoneManager type to the label used in setAsSound's toasts. Any other type throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeLabel(int type) {
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
    }

    /**
     * Builds a default playlist skeleton, publishes it in the manager's static current-playlist
     * slot, and starts the manager's EXPAND action with the four track resource arrays, asking it
     * to save the JSON file afterwards. The refresh spinner runs until the receiver gets
     * PLAYLIST_EXPANDED or an ERROR_EXPANDING status. If the builder returns null, a toast is
     * shown and the list is refreshed with the existing playlist.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev232445.app387456.Podcast9273.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast9273_PlaylistManager.class);
        PlaylistExpander expander = new PlaylistExpander(this);
        Playlist defaultPlaylist = expander.setFolder("Podcast9273/podcast_playlist_387456_232445_9273")
            .setMode(PlaylistMode.MANUAL).setPlayOrder(getPlaybackOrder())
            .setRepeatMode(RepeatMode.OFF)
            .setDetailActivity("com.mivorio.dev232445.app387456.Podcast9273_Episode")
            .build();
        if (defaultPlaylist != null) {
            // The skeleton is placed in the manager's slot before the service starts, and the
            // receiver later reads the expanded result back from that same slot.
            Podcast9273_PlaylistManager.setCurrentPlaylist(defaultPlaylist);
            intent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast9273_track_files);
            intent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast9273_track_titles);
            intent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast9273_track_descriptions);
            intent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast9273_track_types);
            intent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.FILENAME", "Podcast9273_playlist.json");
            intent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        }
        else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    /**
     * Play order applied to every playlist this activity builds or receives from the playlist
     * manager, and the starting point for the shuffle indicator.
     */
    final PlayOrder getPlaybackOrder() {
        PlayOrder order = PlayOrder.SEQUENTIAL;
        if (order == null) {
            if (playlist != null) {
                order = playlist.getPlayOrder();
            }
            else {
                if (audioService != null) {
                    order = audioService.getPlayOrder();
                }
                else {
                    order = PlayOrder.SEQUENTIAL;
                }
            }
        }
        return order;
    }

    /**
     * Saves the first visible row and its pixel offset from the top, plus the playlist's player
     * state name and current index, into this activity's private preferences. refreshList reads
     * listIndex and listTop back to scroll. It runs from onPause and before a refresh.
     */
    private void saveListState() {
        int index = getListView().getFirstVisiblePosition();
        View firstView =  getListView().getChildAt(0);
        // An empty list has no child view, so an offset of 0 is stored.
        int pos = firstView == null ? 0 : firstView.getTop();
        SharedPreferences prefs = getPreferences(0);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", pos);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    int currentSelectedIndex = playlist.getCurrentIndex();
                    editor.putInt("currentTrack", currentSelectedIndex);
                }
                editor.commit();
            }
        }
    }

    /**
     * Caches the elapsed-time label on first use; if the layout has no such view, the text is
     * silently dropped.
     */
    final void setCurrentTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /** Returns true if current audioService playlist is this playlist. */
    final boolean isPlayingPlaylist() {
        // Uses isSamePlaylist, which syncServicePlaylist also relies on to recognise a different
        // instance of the same playlist, so the result does not depend on which instance the
        // service holds.
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Builds a plain-text share intent. While the service is active, the text is the now-playing
     * title, unless it is the no_track placeholder, followed by the current item's URI. Otherwise
     * the playlist's selected item is described. If the text is still empty, it falls back to
     * listening to the activity title.
     */
    private Intent createShareIntent() {
        String text = "";

        // Find out if playing
        if (audioService != null && audioService.isActive()) {

            String streamTitle = audioService.getNowPlayingText();
            if (streamTitle != null && streamTitle.length() > 0 && !streamTitle.equals(getString(R.string.no_track))) {
                text = getString(R.string.listening_to, streamTitle);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
                if (text.length() > 0) {
                    text += " ";
                }
                text += item.getUri();
            }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1) {
            // Get description of currently selected item
            text = describeItem(playlist.getCurrentItem());
        }

        if (text.length() == 0) {
            text = getString(R.string.listening_to, UiHelper.getActivityTitle(this, themeId));
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }

    /**
     * Puts an indeterminate progress view in the refresh action. When the menu has not been built
     * yet, it sets progressPending instead, so onCreateOptionsMenu shows the spinner later.
     */
    private void showRefreshProgress() {
        boolean showDeferred = true;
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            showDeferred = false;
        }
        progressPending = showDeferred;
    }

    /**
     * Clears both the progress view and any pending request, so a spinner that was deferred before
     * the menu existed does not appear afterwards.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressPending = false;
    }

    /**
     * Replaces cacheLoadTask with a new task and runs it; onStop cancels whichever task is
     * current.
     */
    final void startCacheLoad() {
        cacheLoadTask = new CacheLoadTask4(this);
        if (cacheLoadTask != null) {
            cacheLoadTask.execute();
        }
    }

    /**
     * Publishes the current playlist in the manager's static slot and asks the manager to write it
     * to the JSON file. The intent carries only the file name, so the slot must hold the playlist
     * when the service runs.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev232445.app387456.Podcast9273.PlaylistManager.action.SAVE",
                null, this, Podcast9273_PlaylistManager.class);

        intent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.FILENAME", "Podcast9273_playlist.json");
        Podcast9273_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Binds to the playback service once, skipping the call while already bound or while a bind is
     * pending. The START action and player type travel with the bind intent.
     */
    final void bindAudioService() {
        if (!audioServiceBound) {
            if (!audioServiceBinding) {
                audioServiceBinding = true;
                Intent intent = new Intent("com.mivorio.dev232445.app387456.audio.action.START",
                        null, this, AudioService.class);
                intent.putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 2);
                bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The hooks run before the default back handling finishes the activity.
        ActivityHooks.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles the transport buttons and the repeat indicator. Play, pause and stop are sent to the
     * service as intents. Previous and next go to the service only while it plays this playlist;
     * otherwise they move the playlist's own selection and redraw the list. Nothing happens for a
     * null view or when the needed service is missing.
     */
    @Override
    public void onClick(View button) {
        if (button != null) {
            int id = button.getId();
            if (id == R.id.play) {
                // Play first hands this playlist to the service, then plays its current index, or
                // index 0 when there is no playlist.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.syncPlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev232445.app387456.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 2);
                    startService(intent);
                }
            }
            else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            }
            else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            }
            else if (id == R.id.prev) {
                // When another playlist is playing, this only moves the selection in the list and
                // leaves playback alone.
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                }
                else {
                    if (playlist != null) {
                        playlist.moveToPrevious();
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                }
                else {
                    if (playlist != null) {
                        playlist.moveToNext(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (id == R.id.indicator_shuffle_box) {
                PlayOrder order = getPlaybackOrder();
                if (order == PlayOrder.SEQUENTIAL) {
                    order = PlayOrder.SHUFFLE;
                }
                else {
                    order = PlayOrder.SEQUENTIAL;
                }
            }
            else if (id == R.id.indicator_repeat_box) {
                // Cycles OFF, then one track, then all tracks, then back to OFF. With no playlist
                // the cycle starts from OFF, so a first tap chooses one-track repeat.
                final RepeatMode mode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
                switch (mode) {
                    // Change repeat mode to next mode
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
     * Dispatches a row's context-menu choice. onCreateContextMenu stores the raw list position as
     * the item id and the action as the group id, so the playlist index is rebuilt here and the
     * group picks the action. Handled groups return true, and unknown groups fall to the
     * superclass. Most actions need a playlist, and several also need a bound service.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == -1) {
            // Standard View.OnContextListener item
            return super.onContextItemSelected(item);
        }
        else {
            // Add listOffset to raw list position to get playlist index
            int playlistIndex = itemId + listOffset;

            switch (item.getGroupId()) {
                case 1:
                    if (ringtoneEnabled) {
                        setAsSound(playlistIndex, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationSoundEnabled) {
                        setAsSound(playlistIndex, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmSoundEnabled) {
                        setAsSound(playlistIndex, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    if (shareEnabled) {
                        // The share text describes the chosen row through describeItem, not the
                        // playing track as createShareIntent does.
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem selectedItem = playlist.getItem(playlistIndex);
                            if (selectedItem != null) {
                                // Get description of selected item
                                String description = describeItem(selectedItem);
                                if (description.length() == 0) {
                                    description = getString(R.string.listening_to, UiHelper.getActivityTitle(this, themeId));
                                }

                                // Start action send intent
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, description);
                            }
                            else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        }
                        else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                case 6:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(playlistIndex);
                        if (selectedItem != null) {
                            selectedItem.getTrackType().isLiveStream();
                            // The item is stored before showDialog because onPrepareDialog reads
                            // trackInfoItem to start the metadata task.
                            trackInfoItem = selectedItem;
                            showDialog(GET_METADATA_PROGRESS_DIALOG);
                        }
                    }
                    break;
                case 11:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(playlistIndex);
                        // Download and play applies only to remote, non-live items. With the cache
                        // service bound it calls download directly; otherwise it sends a DOWNLOAD
                        // intent with AUTOPLAY true, so the cache receiver starts playback on
                        // DOWNLOADED or ALREADY_IN_CACHE.
                        if (selectedItem != null && selectedItem.isRemote()) {
                            if (!selectedItem.getTrackType().isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.download(selectedItem.getUri(), false, true);
                                }
                                else {
                                    // cacheService not available via local binder
                                    Intent downloadIntent = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    downloadIntent.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", selectedItem.getUri());
                                    downloadIntent.putExtra("com.mivorio.dev232445.app387456.extra.AUTOPLAY", true);
                                    startService(downloadIntent);
                                }
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(playlistIndex);
                        // Plain download uses the same checks as download and play, but its
                        // fallback intent sets AUTOPLAY false, so the cache receiver starts
                        // nothing when the download completes.
                        if (selectedItem != null && selectedItem.isRemote()) {
                            if (!selectedItem.getTrackType().isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.download(selectedItem.getUri(), false, false);
                                }
                                else {
                                    // cacheService not available via local binder
                                    Intent downloadIntent = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    downloadIntent.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", selectedItem.getUri());
                                    downloadIntent.putExtra("com.mivorio.dev232445.app387456.extra.AUTOPLAY", false);
                                    startService(downloadIntent);
                                }
                            }
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs the bound cache service; unlike download and delete, there
                    // is no intent fallback.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(playlistIndex);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                // Stream (14) and play (15) both go through playTrack with the row's playlist
                // index.
                case 14:
                    // Stream
                    playTrack(playlistIndex);
                    break;
                case 15:
                    // Play
                    playTrack(playlistIndex);
                    break;
                case 16:
                    // Pause
                    if (audioService != null) {
                        // Pause and stop act only when the row is the current track of the
                        // playlist the service is playing, so choosing them for any other row does
                        // nothing.
                        boolean sameTrack = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(playlistIndex);

                        if (sameTrack) {
                            audioService.syncPlaylist();
                            audioService.setUserInitiated(true);
                            startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                        }
                    }
                    break;
                case 17:
                    // Stop
                    if (audioService != null) {
                        boolean sameTrack = playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(playlistIndex);

                        if (sameTrack) {
                            audioService.syncPlaylist();
                            audioService.setUserInitiated(true);
                            startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                        }
                    }
                    break;
                case 18:
                    // Rewind
                    if (audioService != null && playlist != null) {
                        boolean startService = false;
                        // On the current track, rewind seeks the service to 0 and resets the saved
                        // position. On any other row it only resets the saved position, which
                        // playTrack would otherwise send as SEEK_TO. For example, a saved 90000
                        // becomes 0, so the next play starts at the beginning.
                        boolean sameTrack = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(playlistIndex);

                        if (sameTrack) {
                            audioService.syncPlaylist();
                            audioService.setUserInitiated(true);
                            startService = true;
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setPosition(playlist.getUri(playlistIndex), 0);
                            }
                        }
                        else if (audioCacheService != null) {
                            audioCacheService.setPosition(playlist.getUri(playlistIndex), 0);
                            startService = true;
                        }
                        // The list is redrawn only when a position was actually reset.
                        if (startService) {
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(playlistIndex);
                        if (selectedItem != null) {
                            if (audioCacheService != null) {
                                // Deletion goes through the bound cache service, or otherwise
                                // through a DELETE intent. The cache receiver's DELETED handler
                                // then shows a toast for tracks in this playlist.
                                audioCacheService.delete(selectedItem.getUri());
                            }
                            else {
                                // cacheService is not available via local binder
                                Intent deleteIntent = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                deleteIntent.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", selectedItem.getUri());
                                startService(deleteIntent);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            return true;
        }
    }

    /**
     * Sets up the list screen: layout, theme and action bar, context menu registration, and dialog
     * and status state restored from the bundle. The playlist comes from one of three paths. If
     * the manager is already loading, the activity waits for its broadcast and only restores the
     * spinner. If the resources are expandable, loadPlaylist runs in the background. Otherwise the
     * playlist is built synchronously and shown at once.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        // themeId keeps its -1 start value only until it is resolved here.
        if (themeId == -1) {
            themeId = UiHelper.getActivityIndex(this);
        }

        // Setup action bar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            UiHelper.setupActionBar(actionBar, false, themeHelper.getResourceId(this, "button_grid"));
            UiHelper.applyActionBarStyle(actionBar, themeId);
        }

        ListView listView = getListView();
        // A long press on a row then calls onCreateContextMenu with that row's position.
        registerForContextMenu(listView);

        // Background frosting color
        View frostingCoverView = findViewById(R.id.background_frosting);
        if (frostingCoverView != null) {
            frostingCoverView.setBackgroundColor(0x7F333333);
        }

        boolean gettingMetaData = false;
        if (savedInstanceState != null) {
            // Track info
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // Metadata being fetched or shown forces a fresh playlist load below, with a max age
            // of 0.
            gettingMetaData = trackInfoItem != null || showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            // Other info
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            // Restored so that a spinner requested before recreation still appears once the
            // options menu exists.
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Only a fresh start autoplays track 0 in refreshList; a recreated activity keeps whatever
        // is playing.
        firstLoad = savedInstanceState == null;

        if (!Podcast9273_PlaylistManager.isLoading(this)) {
            // Not loading playlist in background -- safe to write to playlist field in this Activity
            playlistExpandable = (Playlist.isExpandable(this, R.array.Podcast9273_track_types, R.array.Podcast9273_track_files));

            if (playlistExpandable) {
                needRefreshAction = true;

                // Get new or cached playlist in background
                long cacheMaxAge = showingTrackInfo || gettingMetaData ? 0 : 60 * 60 * 24 * 1000;
                // Example: with no track info pending, cacheMaxAge is 60*60*24*1000 = 86,400,000
                // ms, one day; with track info pending it is 0.
                loadPlaylist(cacheMaxAge);
            }
            else {
                // Without expansion, the playlist is built directly from the four resource arrays,
                // with manual mode, repeat off and the same folder and detail activity that
                // expandPlaylist uses.
                playlist = (new PlaylistExpander(this))
                    .setFolder("Podcast9273/podcast_playlist_387456_232445_9273")
                    .setTrackResources(this, R.array.Podcast9273_track_files, R.array.Podcast9273_track_titles, R.array.Podcast9273_track_descriptions, R.array.Podcast9273_track_types)
                    .setMode(PlaylistMode.MANUAL).setPlayOrder(getPlaybackOrder())
                    .setRepeatMode(RepeatMode.OFF)
                    .setDetailActivity("com.mivorio.dev232445.app387456.Podcast9273_Episode")
                    .build();

                // Refresh list immediately if ready
                refreshList(listView);
            }
        }
        else {
            // PlaylistManager is still loading

            if (savedInstanceState == null) {
                // Base these flags on initial resource configuration instead
                playlistExpandable = Playlist.isExpandable(this, R.array.Podcast9273_track_types, R.array.Podcast9273_track_files);
                // With a saved bundle these flags were already restored, so they are recomputed
                // only on a fresh start.
                needRefreshAction = playlistExpandable;
            }

            // Reshow progress indicator in case background loader is expanding playlist
            if (Podcast9273_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Set media volume buttons to control music
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityHooks.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));

        StartupHelper.init(this);
    }

    /**
     * Builds a row's menu from the item's cache status and player state. The raw position becomes
     * the item id and the action becomes the group id, which onContextItemSelected decodes. Items
     * that need no download get play, pause, stop, rewind and delete as they apply. Remote
     * uncached items get download, cancel, stream and similar transport choices. Share is added
     * for any valid row. An invalid index adds nothing, and without the cache service only the
     * header and share appear.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View itemView, ContextMenu.ContextMenuInfo menuInfoIn) {
        super.onCreateContextMenu(menu, itemView, menuInfoIn);
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)menuInfoIn;

        // Add listOffset to raw list position to get playlist index
        int playlistIndex = menuInfo.position + listOffset;

        if (playlist != null && playlist.isValidIndex(playlistIndex)) {
            AudioItem item = playlist.getItem(playlistIndex);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (audioCacheService != null) {
                // This branch covers items that need no download: local files, live streams, or
                // remote files already in the cache.
                if (item == null || !item.isRemote() || item.isLiveStream() || audioCacheService.isCached(item.getUri())) {
                    boolean isPlayingPlaylist = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist());
                    boolean isCurrentTrack = isPlayingPlaylist && playlist.isCurrentIndex(playlistIndex);
                    PlayerState playerState = playlist.getPlayerState();
                    // Play is offered unless this row is already playing. For example, a paused
                    // current track shows play, no pause, stop, and rewind when its position is
                    // above 0.
                    if (!isCurrentTrack || playerState != PlayerState.Playing) {
                        menu.add(15, menuInfo.position, 0, R.string.audio_context_menu_play);
                    }
                    if (isCurrentTrack) {
                        if (playerState == PlayerState.Playing || playerState == PlayerState.Preparing) {
                            menu.add(16, menuInfo.position, 0, R.string.audio_context_menu_pause);
                        }
                        if (playerState != PlayerState.Stopped) {
                            menu.add(17, menuInfo.position, 0, R.string.audio_context_menu_stop);
                        }
                        // Rewind checks the live service position for the current track and the
                        // cache's saved position for other rows.
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(18, menuInfo.position, 0, R.string.audio_context_menu_rewind);
                        }
                    }
                    else {
                        if (audioCacheService.getPosition(item.getUri()) > 0) {
                            menu.add(18, menuInfo.position, 0, R.string.audio_context_menu_rewind);
                        }
                    }
                    if (item != null && audioCacheService.isCached(item.getUri())) {
                        menu.add(19, menuInfo.position, 0, R.string.audio_context_menu_delete);
                    }
                }
                else {
                    if (downloadOptionsEnabled) {
                        String itemUri = item.getUri();
                        CacheStatus downloadStatus;
                        // The assignment inside the condition reads the status once. Download is
                        // offered unless the item is queued, downloading, downloaded or playing.
                        boolean allowDownload =
                            audioCacheService != null &&
                            (
                                (downloadStatus = audioCacheService.getStatus(itemUri)) != CacheStatus.QUEUED
                                    && downloadStatus != CacheStatus.DOWNLOADING
                                    && downloadStatus != CacheStatus.DOWNLOADED
                                    && downloadStatus != CacheStatus.PLAYING
                            );

                        if (allowDownload) {
                            // Download and play is hidden while the item is streaming, but plain
                            // download is still offered.
                            if (CacheStatus.STREAMING != audioCacheService.getStatus(item.getUri())) {
                                // Download and play only works for items not currently streaming
                                menu.add(11, menuInfo.position, 0, R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(12, menuInfo.position, 0, R.string.audio_context_menu_download);
                        }
                    }
                    boolean cancelDownload =
                            audioCacheService != null &&
                            (
                                    CacheStatus.DOWNLOADING == audioCacheService.getStatus(item.getUri())
                            );
                    if (cancelDownload) {
                        menu.add(13, menuInfo.position, 0, R.string.audio_context_menu_cancel_download);
                    }
                    String streamUri = item.getUri();
                    CacheStatus streamStatus;
                    // Stream is offered unless the item is already streaming, downloading,
                    // downloaded or playing.
                    boolean allowStream =
                            audioCacheService != null &&
                            (
                                (streamStatus = audioCacheService.getStatus(streamUri)) != CacheStatus.STREAMING
                                    && streamStatus != CacheStatus.DOWNLOADING
                                    && streamStatus != CacheStatus.DOWNLOADED
                                    && streamStatus != CacheStatus.PLAYING
                            );

                    if (allowStream) {
                        menu.add(14, menuInfo.position, 0, R.string.audio_context_menu_stream);
                    }
                    // In this branch the transport choices follow the service's isPlaying and
                    // isPaused, not the playlist's player state used in the branch above.
                    boolean isCurrentTrack = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(playlistIndex);
                    if (isCurrentTrack && audioService.isPlaying()) {
                        menu.add(16, menuInfo.position, 0, R.string.audio_context_menu_pause);
                    }
                    if (isCurrentTrack && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(17, menuInfo.position, 0, R.string.audio_context_menu_stop);
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(18, menuInfo.position, 0, R.string.audio_context_menu_rewind);
                        }
                    }
                    else {
                        if (audioCacheService.getPosition(item.getUri()) > 0) {
                            menu.add(18, menuInfo.position, 0, R.string.audio_context_menu_rewind);
                        }
                    }
                }
            }
            if (shareEnabled) {
                menu.add(4, menuInfo.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Creates dialogs by id. Id 0 comes from DialogFactory. The track info dialog's inflated view
     * is kept in trackInfoView for onPrepareDialog. The metadata dialog is an indeterminate
     * progress dialog whose cancel listener holds this activity. Content is filled in
     * onPrepareDialog, which runs each time a managed dialog is shown.
     */
    @Override
    protected Dialog onCreateDialog(int id) {

        Dialog dialog;
        switch (id) {
            case 0:
                dialog = DialogFactory.create(this);
                break;
            case TRACK_INFO_DIALOG:
                // Get track display view
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

                // Setup track display dialog
                dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new Podcast9273TrackInfoOkListener(this))
                    .setOnCancelListener(new Podcast9273TrackInfoCancelListener(this))
                    .create();
                break;
            case GET_METADATA_PROGRESS_DIALOG:
                // Setup progress dialog
                ProgressDialog pd = new ProgressDialog(this);
                dialog = pd;
                pd.setMessage(getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                pd.setOnCancelListener(new MetadataCancelListener(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Inflates the options menu, keeps the share action only when shareActionEnabled is set, adds
     * the common items, and keeps the refresh item only when needRefreshAction is set. A spinner
     * requested earlier through progressPending is applied now that refreshMenuItem exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Intent shareIntent;
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);
        if (shareActionEnabled) {
            MenuItem shareItem = (MenuItem)menu.findItem(R.id.share);
            if (shareItem != null) {
                // Add share intent to share provider
                ShareActionProvider shareActionProvider = (ShareActionProvider)shareItem.getActionProvider();
                shareActionProvider.setShareHistoryFileName("share_history.xml");
                shareIntent = createShareIntent();
                shareActionProvider.setShareIntent(shareIntent);
            }
        }
        else {
            // Remove share action
            menu.removeItem(R.id.share);
        }
        UiHelper.addCommonMenuItems(inflater, menu, true);

        if (needRefreshAction) {
            refreshMenuItem = (MenuItem)menu.findItem(R.id.refresh);
            if (progressPending) {
                showRefreshProgress();
            }
        }
        else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        boolean result = super.onCreateOptionsMenu(menu);
        return result;
    }

    /**
     * Cancels a running metadata task and drops the references to the service, the metadata item
     * and the background image and its drawables. Unbinding and receiver removal already happened
     * in onStop.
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

        if (backgroundView != null) {
            backgroundView.setImageDrawable(null);
            backgroundView.setBackgroundDrawable(null);
            backgroundView = null;
        }
    }

    /**
     * Opens the episode screen for the tapped row, passing its playlist index and publishing the
     * playlist in the manager's static slot before starting. CLEAR_TOP removes activities stacked
     * above an existing episode screen. Negative indices open nothing.
     */
    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {

        // Add listOffset to raw list position to get playlist index
        int playlistIndex = position + listOffset;

        if (playlistIndex >= 0) {
            Intent intent = new Intent(this, Podcast9273_Episode.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("TRACK_INDEX", playlistIndex);
            Podcast9273_PlaylistManager.setCurrentPlaylist(playlist);
            startActivity(intent);
        }

        super.onListItemClick(listView, view, position, id);
    }

    /**
     * Handles this screen's menu items. Anything it does not handle is offered to UiHelper and
     * then to the superclass. Repeat items count as unhandled when there is no playlist.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;
            case R.id.preferences:
                startActivity(new Intent(this, PodcastPreferences.class));
                break;
            case R.id.refresh:
                // The scroll position is saved first, so the refreshed list returns to the same
                // rows.
                saveListState();
                expandPlaylist();
                break;
            case R.id.share:
                startActivity(createShareIntent());
                break;
            case R.id.shuffle_mode_on: {
                PlayOrder order = PlayOrder.SHUFFLE;
                handled = false;
                break;
            }
            case R.id.shuffle_mode_off: {
                PlayOrder order = PlayOrder.SEQUENTIAL;
                handled = false;
                break;
            }
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                }
                else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                }
                else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                }
                else {
                    handled = false;
                }
                break;
            case R.id.goto_current_track:
                // Repeats the visibility test from onPrepareOptionsMenu; if it fails at the moment
                // of the tap, a toast is shown instead.
                if (playlist != null && audioService != null) {
                    boolean isPlayingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    int currentTrackIndex = playlist.getCurrentIndex();
                    if (isPlayingPlaylist && currentTrackIndex != -1) {
                        Intent intent = new Intent(this, Podcast9273_Episode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", currentTrackIndex);
                        Podcast9273_PlaylistManager.setCurrentPlaylist(playlist);
                        startActivity(intent);
                    }
                    else {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }

                }
                else {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                break;
            default:
                handled = false;
                break;
        }

        // If no custom menu item was handled, try the standard app menu items, then super
        return handled || UiHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    /**
     * Ends the hooks session and saves scroll position and player state each time the activity
     * leaves the foreground, so refreshList can restore them.
     */
    @Override
    protected void onPause() {

        ActivityHooks.pauseSession();
        ActivityHooks.onPause(this);

        super.onPause();
        saveListState();
        retainingInstance = false;
    }

    /**
     * For the track info dialog, fills each field from the trackInfo strings, hiding heading,
     * divider and text together when a value is null or empty; the description also schedules a
     * scroll restore. For the metadata progress dialog, it starts the task that fetches
     * trackInfoItem's metadata. Live streams use a stream task, bundled assets use a metadata task
     * reading an asset file descriptor, and other items use a URL task.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {

        super.onPrepareDialog(id, dialog);

        if (id == TRACK_INFO_DIALOG) {
            // trackInfoView exists only after onCreateDialog has inflated it, and fields are
            // filled only while showingTrackInfo is set.
            if (showingTrackInfo && trackInfoView != null) {
                TextView textView;

                // Track info fields
                textView = (TextView)trackInfoView.findViewById(R.id.title_text);

                if (textView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        textView.setText(trackInfoTitle);
                    }
                    else {
                        // A missing title shows a placeholder instead of being hidden, unlike the
                        // other fields.
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);

                textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist == null || trackInfoArtist.length() <= 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                }

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);

                textView = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum == null || trackInfoAlbum.length() <= 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                }

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);

                textView = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear == null || trackInfoYear.length() <= 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                }

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);

                textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast == null || trackInfoShoutcast.length() <= 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                }

                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);

                textView = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription == null || trackInfoDescription.length() <= 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);

                        ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted so the scroll runs after the current layout pass, when the
                            // description has its full height.
                            scrollView.post(new ScrollPositionRestorer(this, scrollView));
                        }
                    }
                }
            }
        }
        else if (id == GET_METADATA_PROGRESS_DIALOG) {
            AudioItem item = trackInfoItem;
            if (item != null) {
                if (item.getTrackType().isLiveStream()) {
                    trackInfoItem = item;

                    StreamInfoListener listener = new StreamInfoListener(this, item);
                    StreamLoadTask streamTask = new StreamLoadTask(listener);
                    trackInfoTask = streamTask;
                    streamTask.execute(item.getUri());
                }
                else {
                    trackInfoItem = item;

                    Podcast9273TrackInfoListener listener = new Podcast9273TrackInfoListener(this, item);

                    if (item.isAsset()) {
                        MetadataTask metadataTask = new MetadataTask(listener);
                        trackInfoTask = metadataTask;

                        try {
                            String audioPath = item.getUri();
                            // The asset path is folder/uri, using the default folder when there is
                            // no playlist. For example, folder F and uri a.mp3 give F/a.mp3, while
                            // an empty folder gives just a.mp3.
                            String audioFolder = playlist != null ? playlist.getFolder() : "Podcast9273/podcast_playlist_387456_232445_9273";
                            String assetPath = audioFolder != null && !"".equals(audioFolder) ? audioFolder + "/" + audioPath : audioPath;
                            // openFd throws IOException when the asset cannot be opened, which
                            // leads to the catch below.
                            metadataTask.execute(getAssets().openFd(assetPath));
                        }
                        catch (IOException ex) {
                            ex.printStackTrace();
                            // On failure the task and item are cleared and the error runnable is
                            // posted, so it runs after this callback returns rather than inside
                            // it.
                            trackInfoTask = null;

                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new TrackInfoErrorRunnable(this, item));
                            }
                        }
                    }
                    else {
                        UrlLoadTask loader = new UrlLoadTask(listener);
                        trackInfoTask = loader;
                        loader.execute(item.getUri());
                    }
                }
            }
            else {
                if (handler != null) {
                    // With no item to fetch, a runnable is posted to report it after this callback
                    // returns.
                    handler.post(new MissingTrackInfoRunnable(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Show "Go to current track" only if this playlist is playing
        MenuItem item = menu.findItem(R.id.goto_current_track);
        if (item != null) {
            if (playlist != null && audioService != null) {
                boolean isPlayingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentTrackIndex = playlist.getCurrentIndex();
                // The item is visible only when the service is playing this playlist and the
                // playlist has a current track, meaning an index other than -1.
                item.setVisible(isPlayingPlaylist && currentTrackIndex != -1);
            }
            else {
                item.setVisible(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * When the activity returns from being stopped, an expandable playlist is refreshed according
     * to the manager's last recorded status. EXPANDED starts a new expansion, SAVED starts a load
     * with the one-day age limit, and any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            ActivityHooks.restartSession();
            PlaylistStatus playlistStatus = Podcast9273_PlaylistManager.readStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (playlistStatus == PlaylistStatus.SAVED) {
                loadPlaylist(1000 * 60 * 60 * 24);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Held until onResume, which applies it to the list.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityHooks.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks a configuration-change restart; the flag is cleared again in onPause.
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the list scroll state, the metadata item still being fetched, the track info dialog's
     * contents and scroll offset, the spinner and refresh flags, and the status text. onCreate
     * reads the same keys back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Also kept in the field, so onResume reapplies it if the activity resumes without being
        // recreated.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        // Other custom state variables
        if (trackInfoItem != null) {
            // Save item being fetched in background
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                // Read only while the dialog is showing; otherwise no offset is written, and
                // onCreate falls back to 0.
                trackInfoScrollY = scrollView.getScrollY();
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
     * Rereads the play mode preference, binds to both services and registers the four receivers
     * each time the activity becomes visible. Each step is skipped when it has already been done,
     * and onStop reverses all of them.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // Refresh action bar color
        ActivityHooks.onStart(this);
        UiHelper.applyActionBarStyle(getSupportActionBar(), themeId);

        sourceType = PodcastPreferences.getDefaultPlayMode(this);

        // Bind to AudioService
        bindAudioService();

        // Bind to AudioCacheService
        if (!cacheServiceBound) {
            if (!cacheServiceBinding) {
                cacheServiceBinding = true;
                Intent intent = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.START",
                        null, this, AudioCacheService.class);
                // The cache service is bound separately, with its own flags, so onStop can unbind
                // each service independently.
                bindService(intent, audioCacheConnection, BIND_AUTO_CREATE);
            }
        }

        // Setup AudioCacheService broadcast receiver
        if (audioCacheReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev232445.app387456.AudioCache.broadcast.DOWNLOADED");
            intentFilter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.STATUS_CHANGE");
            intentFilter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.ALREADY_IN_CACHE");
            intentFilter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.DELETED");
            intentFilter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.LOADED");
            intentFilter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.ERROR");
            // With DEFAULT in the filter, broadcasts that carry that category still match, and
            // broadcasts without categories match anyway.
            intentFilter.addCategory("android.intent.category.DEFAULT");
            audioCacheReceiver = new Podcast9273$AudioCacheServiceReceiver(this);
            if (audioCacheReceiver != null) {
                registerReceiver(audioCacheReceiver, intentFilter);
            }
        }

        // Setup AudioService broadcast receiver
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev232445.app387456.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev232445.app387456.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev232445.app387456.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev232445.app387456.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev232445.app387456.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            audioServiceReceiver = new Podcast9273$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

        // Setup SetRingtoneService broadcast receiver
        if (setRingtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev232445.app387456.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev232445.app387456.SetRingtoneService.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            setRingtoneReceiver = new Podcast9273$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, intentFilter);
            }
        }

        // Setup PlaylistManager broadcast receiver
        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev232445.app387456.Podcast9273.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev232445.app387456.Podcast9273.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev232445.app387456.Podcast9273.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev232445.app387456.Podcast9273.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev232445.app387456.Podcast9273.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            playlistManagerReceiver = new Podcast9273$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }
    }

    /**
     * Undoes onStart. It saves an expandable playlist unless the manager is already saving,
     * cancels cache loading, and unbinds both services if bound or binding. The adapter's cache
     * store is detached before the cache service is unbound, the receivers are unregistered, and
     * the views the receivers touch are dropped. Flags and fields are reset, so the next onStart
     * binds and registers again.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (playlistExpandable) {
            if (!Podcast9273_PlaylistManager.isSaving(this)) {
                savePlaylist();
            }
        }

        if (cacheLoadTask != null) {
            cacheLoadTask.cancel(true);
            cacheLoadTask = null;
        }

        if (audioServiceBound || audioServiceBinding) {
            // Both flags are cleared after unbinding, so bindAudioService binds again on the next
            // start.
            unbindService(audioServiceConnection);
            audioServiceBound = false;
            audioServiceBinding = false;
        }

        {
            // Clear the adapter's cache store
            PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
            if (adapter != null) {
                // Detached before the cache service is unbound, so the adapter no longer refers to
                // a service this activity is releasing.
                adapter.setCacheStore((CacheStore)null);
            }
        }

        if (cacheServiceBound || cacheServiceBinding) {
            unbindService(audioCacheConnection);
            cacheServiceBound = false;
            cacheServiceBinding = false;
        }

        if (audioCacheReceiver != null) {
            unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
        }
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        trackTitleView = null;
        seekBar = null;

        // Also drops any pending spinner request, so none appears when the menu is rebuilt.
        hideRefreshProgress();

        ActivityHooks.stopSession();
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }
}
