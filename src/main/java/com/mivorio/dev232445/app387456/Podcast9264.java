/*
 * Shows a podcast playlist as a list and lets the user play, pause, stop, rewind, download, delete
 * and share tracks by driving an audio playback service and an audio cache service, through bound
 * references when they are connected and through intents otherwise. On create, the activity either
 * asks a playlist manager service to load a saved JSON playlist (when the track resources are
 * expandable) or builds the playlist directly from resource arrays. Results from the manager and
 * both services come back as broadcasts, handled by inner receivers that replace the playlist,
 * sync it with the playback service and refresh the list adapter. onStart binds both services and
 * registers four receivers and onStop undoes all of it, so service references and receivers are
 * live only between those two calls. Track info is loaded by a background task chosen in
 * onPrepareDialog, and its fields survive recreation through the saved instance state.
 */
package com.mivorio.dev232445.app387456;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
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
import android.widget.ListAdapter;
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
 * The audio list activity provides a list of audio tracks, with
 * controls to manipulate the audio service.
 */
public class Podcast9264 extends SherlockListActivity
        implements View.OnClickListener {
    /**
     * Boolean that controls whether caching is enabled.
     */
    private static boolean cacheEnabled = true;
    /**
     * ResourceLookup used to resolve named resources.
     */
    private static ResourceLookup styleResolver = new ResourceLookup();

    // Context menu group IDs.
    private static final int CONTEXT_MENU_RINGTONE_GROUP_ID = 1;
    /**
     * Each group ID selects an action in onContextItemSelected, while every entry's item ID is the
     * list position, so the pair identifies both the action and the track without any extra state.
     * The values only need to be distinct from one another.
     */
    private static final int CONTEXT_MENU_NOTIFICATION_GROUP_ID = 2;
    private static final int CONTEXT_MENU_ALARM_GROUP_ID = 3;
    private static final int CONTEXT_MENU_SHARE_GROUP_ID = 4;
    private static final int CONTEXT_MENU_INFO_GROUP_ID = 6;
    private static final int CONTEXT_MENU_DOWNLOAD_AND_PLAY_GROUP_ID = 11;
    private static final int CONTEXT_MENU_DOWNLOAD_GROUP_ID = 12;
    private static final int CONTEXT_MENU_CANCEL_DOWNLOAD_GROUP_ID = 13;
    private static final int CONTEXT_MENU_STREAM_GROUP_ID = 14;
    private static final int CONTEXT_MENU_PLAY_GROUP_ID = 15;
    private static final int CONTEXT_MENU_PAUSE_GROUP_ID = 16;
    private static final int CONTEXT_MENU_STOP_GROUP_ID = 17;
    private static final int CONTEXT_MENU_REWIND_GROUP_ID = 18;
    private static final int CONTEXT_MENU_DELETE_GROUP_ID = 19;

    // Dialog IDs.
    private static final int TRACK_INFO_DIALOG = 2;
    /**
     * GET_TRACK_INFO_DIALOG is the progress dialog shown while a task loads metadata, and
     * TRACK_INFO_DIALOG displays the loaded fields. Both differ from 0, which onCreateDialog hands
     * to DialogFactory.
     */
    private static final int GET_TRACK_INFO_DIALOG = 3;

    /**
     * Offset added to list positions to get playlist indexes.
     */
    private int listOffset;
    /**
     * ID of the theme used by the activity.
     */
    int themeId = -1;
    /**
     * The playlist.
     */
    Playlist playlist;
    /**
     * True until the list adapter has been set up after a fresh start.
     */
    boolean firstLoad;

    /**
     * The source type (stream or local) for audio tracks.
     */
    private PlayMode sourceType = PlayMode.STREAM;

    /**
     * Reference to the Audio Cache service.
     */
    AudioCacheService audioCacheService;
    /**
     * Indicates whether the service is bound to the activity.
     */
    boolean audioCacheBound;

    /**
     * Set just before bindService is called for the cache service and cleared in onStop. Together
     * with audioCacheBound it stops onStart from binding a second time while a connection is still
     * pending.
     */
    private boolean audioCacheBinding;
    /**
     * Reference to the audio service.
     */
    AudioService audioService;
    /**
     * Indicates whether the service is bound to the activity.
     */
    boolean serviceBound = false;

    /**
     * True from the moment bindService is called for the audio service. startAudioService and
     * playTrack check it to avoid duplicate bindings, and onStop unbinds whenever this flag or
     * serviceBound is set.
     */
    private boolean serviceBinding = false;

    /**
     * A Toast object that is used when showing messages.
     */
    private Toast toast = null;

    /**
     * Text last shown in the track title view. It is written to the StatusText key in
     * onSaveInstanceState and reapplied in onCreate, so the title survives recreation.
     */
    private String statusText;

    /**
     * Refresh action from the options menu. It is null until onCreateOptionsMenu runs, or when the
     * refresh action is removed, and showRefreshProgress records a deferred request while it is
     * null.
     */
    private MenuItem refreshItem;

    /**
     * Records that refresh progress should appear once refreshItem exists. onCreateOptionsMenu
     * consumes it, and it survives recreation under the StartProgressWhenActionReady key.
     */
    private boolean refreshPending;

    /**
     * Created and executed when the cache service broadcasts LOADED for this activity's cache
     * file. onStop cancels it and drops the reference.
     */
    CacheRefreshTask cacheLoadTask;

    CacheStore cacheStore;

    private boolean retainingConfig;

    /**
     * Parcelable object that contains the list position/state of a retained list object.
     */
    private Parcelable savedListState;

    // These flags determine which context menu items are available.
    /**
     * Indicates that the ringtone option is enabled.
     */
    private boolean ringtoneEnabled = false;
    /**
     * Indicates that the notification sound option is enabled.
     */
    private boolean notificationEnabled = false;
    /**
     * Indicates that the alarm sound option is enabled.
     */
    private boolean alarmEnabled = false;
    /**
     * Indicates that the Share option should be shown in the context menu.
     */
    private boolean shareEnabled = true;
    /**
     * Indicates whether the Share option should be shown in the action bar.
     */
    private boolean shareActionEnabled = false;

    boolean trackChangePending = false;

    // Information needed to support the Track Info dialog.
    /**
     * Indicates whether the Track Info dialog is being shown.
     */
    boolean showingTrackInfo;
    /**
     * Task object that loads track info into the Track Info dialog.
     */
    TrackLoadTask trackInfoTask;
    /**
     * AudioItem object representing the track to show info for.
     */
    AudioItem pendingTrackInfo;
    /**
     * View to show info in.
     */
    private View trackInfoView;
    /**
     * Vertical scroll position of Track Info view.
     */
    int trackInfoScrollY;
    /**
     * Title of the track being shown in Track Info dialog.
     */
    String trackInfoTitle;
    /**
     * Album being shown in Track Info dialog.
     */
    String trackInfoAlbum;
    /**
     * Artist being shown in Track Info dialog.
     */
    String trackInfoArtist;
    /**
     * Year being shown in Track Info dialog.
     */
    String trackInfoYear;
    /**
     * Shoutcast info being shown in Track Info dialog.
     */
    String trackInfoShoutcast;
    /**
     * Description being shown in Track Info dialog.
     */
    String trackInfoDescription;

    /**
     * Handler used to post work to the UI thread.
     */
    private final Handler handler = new Handler();

    Runnable updateRunnable = new Podcast9264UpdateRunnable(this);

    private ProgressTicker playlistLoader = new ProgressTicker(new TickListener(this));
    /**
     * Seek bar showing the playback position.
     */
    SeekBar seekBar;
    /**
     * TextView object that shows the elapsed time.
     */
    TextView currentTimeView;

    /**
     * Looked up lazily by setTrackTitle. playTrack and onStop reset it to null so that the next
     * use finds the view again.
     */
    private TextView trackTitleView;

    /**
     * Cleared only in onDestroy, which detaches both of its drawables before dropping the
     * reference.
     */
    private ImageView backgroundImage;

    /**
     * ServiceConnection implementation used to interact with the audio service.
     */
    private ServiceConnection audioServiceConnection = new Podcast9264AudioServiceConnection(this);
    /**
     * ServiceConnection implementation used to interact with the audio cache service.
     */
    private ServiceConnection audioCacheConnection = new AudioCacheConnection(this);

    /**
     * BroadcastReceiver used to monitor audio service events.
     */
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * BroadcastReceiver used to monitor audio cache events.
     */
    private AudioCacheServiceReceiver audioCacheReceiver;
    /**
     * BroadcastReceiver used to monitor set ringtone events.
     */
    private SetRingtoneReceiver ringtoneReceiver;
    /**
     * BroadcastReceiver used to monitor playlist manager events.
     */
    private PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Indicates whether the playlist is expandable.
     */
    private boolean playlistExpandable;
    /**
     * Indicates whether a refresh action should be shown in the action bar.
     */
    private boolean needRefreshAction;

    // -------------------------------------------------------------------------
    // Utility methods
    // -------------------------------------------------------------------------

    /**
     * Constructs a descriptive string representing the current "now playing" track.
     * 
     * @param item
     *            AudioItem representing the current track
     * @return A descriptive string.
     */
    private String buildNowPlayingText(AudioItem item) {
        // Produces "title (album, artist, date) uri" wrapped in the listening_to format, leaving
        // out any part that is empty. For example, title "Ep 1" with album "Show", no artist and a
        // parseable date gives "Ep 1 (Show, <formatted date>) <uri>". With no title, only the URI
        // is used, and with neither title nor URI the empty string is still passed through
        // listening_to.
        String result = "";

        if (item != null) {
            String s = item.getTitle();

            if (s != null && s.length() > 0) {
                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getDate();
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                // The date counts only if DateParser can parse it, so an unparseable string is
                // dropped instead of being shown raw. The same string is parsed again below when
                // it is formatted.
                boolean hasYear = year != null && year.length() > 0 && DateParser.parse(year) != null;

                if (hasAlbum || hasArtist || hasYear) {
                    String extra = " (";

                    // Parts are added in a fixed order (album, then artist, then date), each after
                    // the first preceded by ", ". The three branches exist so that no leading
                    // comma appears when album or artist is missing.
                    if (hasAlbum) {
                        extra += album;

                        if (hasArtist) {
                            extra += ", " + artist;
                        }
                        if (hasYear) {
                            extra += ", " + DateUtils.formatDateTime(this,
                                    DateParser.parse(year).getTime(),
                                    DateUtils.FORMAT_SHOW_DATE
                                            | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (hasArtist) {
                        extra += artist;

                        if (hasYear) {
                            extra += ", " + DateUtils.formatDateTime(this,
                                    DateParser.parse(year).getTime(),
                                    DateUtils.FORMAT_SHOW_DATE
                                            | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (hasYear) {
                        extra += DateUtils.formatDateTime(this,
                                DateParser.parse(year).getTime(),
                                DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_ABBREV_ALL);
                    }

                    extra += ")";
                    s += extra;
                }
                // s is non-empty on this path because it began with the title, so a single space
                // always separates the title block from the URI.
                result = (s.length() > 0 ? s + " " : s) + item.getUri();
            } else {
                // No title: fall back to the bare URI. When the URI is also null or empty, result
                // stays the empty string.
                s = item.getUri();
                if (s != null && s.length() > 0) {
                    result = item.getUri();
                }
            }
        }

        // Every path ends here, so the caller always receives text formatted by the listening_to
        // resource, even when there is no item.
        result = getString(R.string.listening_to, result);

        return result;
    }

    // -------------------------------------------------------------------------
    // Callbacks into the audio list view menu
    // -------------------------------------------------------------------------

    /**
     * Sets an audio track as a ringtone, notification sound
     * or alarm sound.
     * 
     * @param index Playlist index of the track to set
     * @param type Ringtone type (ringtone, notification sound or alarm sound)
     */
    private void setRingtone(int index, int type) {
        // Checks run in order: external storage mounted, playlist present, index valid, track not
        // a live stream, then a phone radio present for the ringtone type. The first failing check
        // shows a long toast and nothing is started.
        if (android.os.Environment.MEDIA_MOUNTED
                .equals(android.os.Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item = null;
    
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                }
                if (item != null) {
                    String msg = null;
    
                    if (item.getTrackType().isLiveStream()) {
                        // Android can't set the ringtone to a stream.
                        // Let the user know.
                        msg = getString(R.string.unable_to_set_live_stream,
                                getRingtoneTypeName(type));
    
                        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                    } else {
                        // A ringtone can't be set on a device without a phone.
                        boolean isMobile = true;
                        // isMobile stays true when no TelephonyManager is available, so only a
                        // reported PHONE_TYPE_NONE blocks. Notification and alarm sounds are still
                        // allowed on devices without a phone.
                        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(
                                Context.TELEPHONY_SERVICE);
    
                        if (telephonyManager != null) { 
                            isMobile = telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
                        }
                        if (!isMobile && type == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
                        } else {
                            // Launch service to set the ringtone.
                            Intent intent = new Intent(this,
                                    SetRingtoneService.class);
    
                            // SetRingtoneService does the actual work from these three extras.
                            // ringtoneReceiver is registered for its RINGTONE_SET and ERROR
                            // broadcasts.
                            intent.putExtra(
                                    "com.mivorio.dev232445.app387456.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra(
                                    "com.mivorio.dev232445.app387456.SetRingtoneService.AUDIO_FOLDER",
                                    playlist.getFolder());
                            intent.putExtra(
                                    "com.mivorio.dev232445.app387456.SetRingtoneService.RINGTONE_TYPE",
                                    type);
    
                            startService(intent);
                        }
                    }
                } else {
                    Toast.makeText(this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            // getRingtoneTypeName throws for an unknown type, so even this error path requires
            // type to be one of the three RingtoneManager constants.
            String msg = getString(
                    R.string.unable_to_set_no_external_storage,
                    getRingtoneTypeName(type));

            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Starts the PlaylistManager service to load the playlist.
     * 
     * @param fileAge Maximum allowable age (in milliseconds) for a file to be loaded.
     */
    private void loadPlaylist(long fileAge) {
        // Sends a LOAD action to the playlist manager service and returns at once; the list is not
        // touched here. PlaylistManagerReceiver handles PLAYLIST_LOADED by adopting the manager's
        // current playlist, and PLAYLIST_NOT_LOADED by expanding from resources.
        Intent intent = new Intent (
                "com.mivorio.dev232445.app387456.Podcast9264.PlaylistManager.action.LOAD", null, this,
                Podcast9264_PlaylistManager.class);

        intent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.FILENAME",
                "Podcast9264_playlist.json");
        intent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.MAX_AGE_MILLISECS", fileAge);
        startService(intent);
    }

    /**
     * Returns the localized name associated with the specified ringtone type.
     * 
     * @param type One of RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION
     * or RingtoneManager.TYPE_ALARM.
     */
    private String getRingtoneTypeName(int type) {
        // An unknown type throws IllegalArgumentException instead of returning null. Callers must
        // pass RingtoneManager.TYPE_RINGTONE, TYPE_NOTIFICATION or TYPE_ALARM.
        String result = null;

        switch(type) {
        case RingtoneManager.TYPE_RINGTONE:
            result = getString(R.string.ringtone);
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            result = getString(R.string.notification_sound);
            break;
        case RingtoneManager.TYPE_ALARM:
            result = getString(R.string.alarm_sound);
            break;
        default:
            throw new IllegalArgumentException("Invalid type: " + type);
        }

        return result;
    }

    /**
     * This method updates the list adapter for the ListView that shows the playlist.
     */
    private void updateListAdapter(ListView listView) {
        // The first call creates the PlaylistAdapter. Later calls update that same adapter with
        // the new playlist and cache store, so the ListView keeps its adapter and is not reset.
        if (listView != null) {
            ListAdapter listAdapter = getListAdapter();

            if (listAdapter == null) {
                listAdapter = new PlaylistAdapter(this, playlist,
                        audioCacheService, R.layout.podcast_list_row_podcast9264);

                setListAdapter(listAdapter);
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) listAdapter;

                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                    // When the cache service is not bound, the adapter's current store is left as
                    // it is. onStop sets it to null, so it stays null until a later call finds a
                    // bound service.
                    if (audioCacheService != null) {
                        adapter.setCacheStore(audioCacheService);
                    }
                }
            }

            // Scroll to the last-shown position
            SharedPreferences settings = getPreferences(MODE_PRIVATE);

            if (settings != null) {
                // Reads the values written by saveListPosition. Defaults of 0 and 0 put the list
                // at its top on the first run.
                int idx = settings.getInt("listIndex", 0);
                int top = settings.getInt("listTop", 0);

                getListView().setSelectionFromTop(idx, top);
            }

            // firstLoad is true only after a fresh onCreate, and it is cleared only once both the
            // playlist and the service are present, so autostart happens at most once per fresh
            // creation. Service stopped: play track 0. Paused on the same list: stay paused.
            // Paused on a different list: play track 0. Playing anything: leave it alone.
            if (firstLoad && playlist != null && audioService != null) {
                // On first load, start from the first track if the
                // service is idle or paused on another list.
                boolean sameList = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped()
                    || (audioService.isPaused() && !sameList)) {
                    playTrack(0);
                }
                firstLoad = false;
            }
        }
    }

    /**
     * Applies the mode to the service and the playlist when each exists, then stores the enum name
     * under REPEAT_MODE in the named shared preferences file. That file is separate from the
     * per-activity preferences used for the list position. A null or empty message skips the
     * toast.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if(playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        SharedPreferences settings = getSharedPreferences(
                "com.mivorio.dev232445.app387456.SoundBoardActivity", MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if(message != null && message.length() > 0) {
            if (message != null && message.length() > 0) {
                // A single Toast is created once and reused, so quick repeated taps replace its
                // text instead of queuing several toasts.
                if (toast == null) {
                    toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                }
                if (toast != null) {
                    toast.setText(message);
                    toast.show();
                }
            }
        }
    }

    /**
     * statusText is stored before the view lookup, so the text is still saved for recreation even
     * when the title view is not found in the layout.
     */
    private void setTrackTitle(String title) {
        statusText = title;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    // -------------------------------------------------------------------------
    // Internal methods that manage audio playback
    // -------------------------------------------------------------------------

    /**
     * Starts playback of an audio track.
     * 
     * @param index Index of the track to play;
     */
    final void playTrack(int index) {
        // The playlist's current index is set first, even when the service is not bound and
        // nothing is started, so the selection is kept for later.
        if(playlist != null) {
            playlist.setCurrentIndex(index);
        }
        // Requires a list adapter to exist (updateListAdapter creates it). The item is only used
        // to check that the position holds a track and to look up its cached position.
        AudioItem item = (AudioItem) getListAdapter().getItem(index);
        if (item != null) {
            // Start audio service and play the specified track
            if (audioService != null) {
                // The whole playlist is handed to the service and synced before the play intent is
                // sent, so TRACK_INDEX refers to that list.
                audioService.setPlaylist(playlist);
                audioService.syncPlaylist();
                audioService.setUserInitiated(true);

                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

                intent.putExtra("com.mivorio.dev232445.app387456.extra.TRACK_INDEX", index);

                if(audioCacheService != null) {
                    int offset = audioCacheService.getPosition(item.getUri());
                    // Only a non-negative cached position is sent as SEEK_TO, so playback resumes
                    // where the cache recorded it. A position of 0 is also sent.
                    if(offset >= 0) {
                        intent.putExtra("com.mivorio.dev232445.app387456.extra.SEEK_TO", offset);
                    }
                }
                startService(intent);

                // Dropped so that setTrackTitle finds the view again after playback starts.
                trackTitleView = null;
                // Binds with the same play intent when not yet bound. Setting serviceBinding first
                // makes onStop unbind even if the connection never completes.
                if (!serviceBound) {
                    serviceBinding = true;
                    bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
                }
            }
        }
    }

    /**
     * Starts the PlaylistManager service to expand the playlist.
     */
    final void expandPlaylist() {
        // Unlike onCreate, no track resources are set on the expander; the resource array IDs
        // travel as extras instead. The built playlist is published through the manager's static
        // setCurrentPlaylist slot before EXPAND is sent, and the PLAYLIST_EXPANDED handler later
        // adopts the manager's current playlist and hides the progress shown here.
        Intent intent = new Intent("com.mivorio.dev232445.app387456.Podcast9264.PlaylistManager.action.EXPAND",
                null, getApplicationContext(),
                Podcast9264_PlaylistManager.class);
        PlaylistExpander expander = new PlaylistExpander(this);
        PlayOrder playOrder = getPlayOrder();

        Playlist expandedPlaylist = expander
                .setFolder("Podcast9264/podcast_playlist_387456_232445_9264")
                .setMode(PlaylistMode.MANUAL).setPlayOrder(playOrder)
                .setRepeatMode(RepeatMode.OFF)
                .setDetailActivity("com.mivorio.dev232445.app387456.Podcast9264_Episode")
                .build();
        // If the builder returns null, the user is told, and the list is redrawn from the existing
        // playlist so it does not stay empty.
        if (expandedPlaylist != null) {
            Podcast9264_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
            intent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Podcast9264_track_files);
            intent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Podcast9264_track_titles);
            intent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Podcast9264_track_descriptions);
            intent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Podcast9264_track_types);
            intent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.FILENAME",
                    "Podcast9264_playlist.json");
            intent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);

            // The spinner stays until a PLAYLIST_EXPANDED broadcast, an ERROR broadcast with
            // ERROR_EXPANDING status, or onStop.
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();

            updateListAdapter(getListView());
        }
    }

    final PlayOrder getPlayOrder() {
        PlayOrder result = PlayOrder.SEQUENTIAL;

        if (result == null) {
            if (playlist != null) {
                result = playlist.getPlayOrder();
            } else {
                if(audioService != null) {
                    result = audioService.getPlayOrder();
                } else {
                    result = PlayOrder.SEQUENTIAL;
                }
            }
        }

        return result;
    }

    // Used to save some information to shared preferences
    // when the activity is stopped.
    private void saveListPosition() {
        // Save the currently-displayed position so it can be
        // restored if the activity is restarted.
        int idx = getListView().getFirstVisiblePosition();
        // Saves the first visible row and its pixel offset from the top, so setSelectionFromTop
        // can restore the exact scroll. For example, row 12 scrolled up by 30 pixels is stored as
        // listIndex 12 and listTop -30. An empty list has no child, so top is stored as 0.
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();

        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putInt("listIndex", idx);
                editor.putInt("listTop", top);
                // Player state is stored by enum name along with the current index, and only when
                // a playlist exists.
                if(playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                // commit writes synchronously, so the values are on disk before the activity goes
                // on to stop.
                editor.commit();
            }
        }
    }

    /**
     * True only when the service is bound and isSamePlaylist reports that it holds this activity's
     * list; it does not check whether audio is actually playing. The receivers and the prev/next
     * buttons use it to choose between moving the service and moving the local playlist.
     */
    final boolean isPlaylistPlaying() {
        boolean result = false;

        if (audioService != null) {
            if (playlist != null) {
                result = playlist.isSamePlaylist(audioService.getPlaylist());
            }
        }

        return result;
    }

    /**
     * Hands the given playlist to the audio service, keeping the
     * current track and player state if the service is using the same list.
     */
    private void syncServicePlaylist(Playlist newPlaylist) {
        // When the service already holds a different playlist object: if isSamePlaylist says it is
        // another list, the service is left untouched and the method returns. Otherwise the
        // current track is carried over, using the old list's index unless it is -1 or no longer
        // matches the service's current item. In that case the new list is searched by item and
        // then by URI. For example, old index 3 while the service now plays item X, found at 5 in
        // the new list, gives index 5.
        if (audioService != null && newPlaylist != null) {
            Playlist oldPlayList = audioService.getPlaylist();

            if (oldPlayList != null) {
                                // Callers assign the new list to the playlist field before
                                // calling, so this equals check compares the service's list with
                                // the incoming one. Identical lists skip the index carry-over but
                                // still receive the player state below.
                                if (!oldPlayList.equals(playlist)) {
                    if (!oldPlayList.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int index = oldPlayList.getCurrentIndex();

                    if (index == -1 || !AudioItem.isSameItem(oldPlayList.getItem(index),
                            audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();

                        if (currentItem != null) {
                            index = newPlaylist.indexOfItem(currentItem);

                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }

                    // An index of -1 or out of range leaves the new list's own current index as it
                    // was.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // Copied whenever the service had a playlist, so the new list reports the same
                // playing, paused or stopped state as the service.
                newPlaylist.setPlayerState(audioService.getPlayerState());
            }
            // Reached when the service had no playlist, or had the same list. The early return
            // above is the only path that leaves the service's playlist unchanged.
            audioService.setPlaylist(newPlaylist);
            audioService.syncPlaylist();
        }
    }

    /**
     * Returns true if the cached file for the given URI exists.
     */
    boolean isDownloaded(String uri) {
        // Checks for the file on disk instead of the cache status, so a file removed by any other
        // means reads as not downloaded. The short-circuit keeps getFilePath from being called
        // without a bound service or with a null or empty URI.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Builds an intent that shares the name of the track being listened to.
     */
    private Intent buildShareIntent() {
        // Prefers the service's now-playing text while the service is active, ignores the no_track
        // placeholder, and appends the current item's URI. Otherwise it builds the text from the
        // playlist's current item. If both give nothing, it falls back to the activity title.
        String msg = "";

        if (audioService != null && audioService.isActive()) {
            String s = audioService.getNowPlayingText();
            if (s != null && s.length() > 0
                    && !s.equals(getString(R.string.no_track))) {
                msg = getString(R.string.listening_to, s);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
                if (msg.length() > 0) {
                    // A space is added only when text already comes before the URI, so a bare URI
                    // has no leading space.
                    msg += " ";
                }
                msg += item.getUri();
            }
        } else {
            if (playlist != null) {
                if (playlist.getCurrentIndex() != -1) {
                    msg = buildNowPlayingText(playlist.getCurrentItem());
                }
            }
        }
        if (msg.length() == 0) {
            String trackTitle = UiHelper.getActivityTitle(this, themeId);

            msg = getString(R.string.listening_to, trackTitle);
        }

        // A plain-text ACTION_SEND intent, used both by the action-bar share provider and by the
        // Share options item.
        Intent sendIntent = new Intent(Intent.ACTION_SEND);

        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, msg);

        return sendIntent;
    }

    // -------------------------------------------------------------------------
    // Standard Android activity lifecycle methods
    // -------------------------------------------------------------------------

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The hooks run before super because the default onBackPressed finishes the activity.
        ActivityHooks.onBackPressed(this);
        super.onBackPressed();
    }

    // Called when the activity is first created.

    /**
     * {@inheritDoc}
     * The method sets up the layout and loads the playlist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before getListView, findViewById and the track title lookups
        // below.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        // -1 marks the theme as not yet resolved, so it is looked up once per instance.
        if(themeId == -1) {
            themeId = UiHelper.getActivityIndex(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            UiHelper.setupActionBar(actionBar, false, styleResolver.getResourceId(this, "button_grid"));
            UiHelper.applyActionBarStyle(actionBar, themeId);
        }

        ListView listView = getListView();
        registerForContextMenu(listView);

        View v = findViewById(R.id.background_frosting);

        if (v != null) {
            v.setBackgroundColor(0x7F333333);
        }
        // Restores the track info fields and the refresh flags under the same keys that
        // onSaveInstanceState writes. Any key that is missing gives null, false or 0.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState
                    .getBoolean("ShowingTrackInfo");
            pendingTrackInfo = savedInstanceState
                    .getParcelable("GettingTrackInfo");
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            // The title is restored only when text was saved. Otherwise the layout's default text
            // stays.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        // firstLoad is false after recreation, so updateListAdapter does not restart playback
        // after a configuration change.
        firstLoad = savedInstanceState == null;

        // If the manager is already loading, for example after recreation in the middle of a load,
        // no second request is sent; the activity relies on the pending operation's broadcast.
        if (!Podcast9264_PlaylistManager
                .isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Podcast9264_track_types,
                    R.array.Podcast9264_track_files);
            if (playlistExpandable) {
                // Load the saved playlist and show the refresh action.
                needRefreshAction = true;
                // The age is 0 when track info is being shown or fetched, and otherwise one day:
                // 1000 * 60 * 60 * 24 = 86,400,000 milliseconds.
                long expiryAge = 0;

                if (!showingTrackInfo && !(pendingTrackInfo != null)) {
                    expiryAge = 1000 * 60 * 60 * 24;
                }
                loadPlaylist(expiryAge);
            } else {
                // Build the playlist from the resources.
                PlaylistExpander expander = new PlaylistExpander(this);
                PlayOrder playOrder = getPlayOrder();

                // Non-expandable resources: the playlist is built synchronously from the four
                // resource arrays, with no manager round trip and no refresh action.
                playlist = expander
                        .setFolder("Podcast9264/podcast_playlist_387456_232445_9264")
                        .setTrackResources(this, R.array.Podcast9264_track_files,
                                R.array.Podcast9264_track_titles,
                                R.array.Podcast9264_track_descriptions,
                                R.array.Podcast9264_track_types)
                        .setMode(PlaylistMode.MANUAL).setPlayOrder(playOrder).setRepeatMode(RepeatMode.OFF)
                        .setDetailActivity("com.mivorio.dev232445.app387456.Podcast9264_Episode")
                        .build();
                // audioService is normally still null here, because binding only begins in onStart
                // and is asynchronous. So first-load autoplay waits, and firstLoad stays true
                // until a call finds the service.
                updateListAdapter(listView);
            }
        } else {
            // On a fresh create while the manager is busy, expandability is computed here. On
            // recreation, the values restored from the bundle are kept.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Podcast9264_track_types,
                        R.array.Podcast9264_track_files);
                needRefreshAction = playlistExpandable;
            }

            // Progress is requested now. If the menu does not exist yet, showRefreshProgress
            // records the request and onCreateOptionsMenu shows it later.
            if (Podcast9264_PlaylistManager
                    .isExpanding(this)) {
                showRefreshProgress();
            }
        }
        // Hardware volume keys adjust the music stream while this activity is in front, even when
        // nothing is playing.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityHooks.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

        StartupHelper.init(this);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        // Entries are added per track with the action's group ID and the list position as item ID.
        // onContextItemSelected adds listOffset back to get the playlist index.
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // This menu is specific to the track that was clicked.
        int index = listOffset + adapterMenuInfo.position;

        // A position outside the playlist produces a menu with no header and no entries.
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);

            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // Without a bound cache service only Share can be added. With one, remote non-live
            // tracks that are not cached take the download and stream branch; everything else
            // takes the play branch.
            if (audioCacheService != null) {
                if (item != null && item.isRemote() && !item.isLiveStream()
                        && !audioCacheService.isCached(item.getUri())) {
                    // Download entries appear only when caching is enabled and the status is not
                    // queued, downloading, downloaded or playing. Download-and-play is also hidden
                    // while streaming. For example, STREAMING shows Download but hides both
                    // Download-and-play and Stream.
                    if (cacheEnabled) {
                        CacheStatus status = audioCacheService.getStatus(item.getUri());

                        boolean isDownloaded = status == CacheStatus.QUEUED
                                || status == CacheStatus.DOWNLOADING
                                || status == CacheStatus.DOWNLOADED
                                || status == CacheStatus.PLAYING;

                        if (!isDownloaded) {
                            if (audioCacheService.getStatus(item.getUri()) != CacheStatus.STREAMING) {
                                menu.add(CONTEXT_MENU_DOWNLOAD_AND_PLAY_GROUP_ID,
                                        adapterMenuInfo.position, 0,
                                        R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(CONTEXT_MENU_DOWNLOAD_GROUP_ID,
                                    adapterMenuInfo.position, 0,
                                    R.string.audio_context_menu_download);
                        }
                    }
                    // Cancel is offered only while the status is DOWNLOADING.
                    boolean isDownloading = audioCacheService
                            .getStatus(item.getUri()) == CacheStatus.DOWNLOADING;

                    if (isDownloading) {
                        menu.add(CONTEXT_MENU_CANCEL_DOWNLOAD_GROUP_ID,
                                adapterMenuInfo.position, 0,
                                R.string.audio_context_menu_cancel_download);
                    }

                    CacheStatus status = audioCacheService.getStatus(item.getUri());

                    // Stream is hidden whenever the track is already streaming, downloading,
                    // downloaded or playing.
                    boolean isBusy = status == CacheStatus.STREAMING
                            || status == CacheStatus.DOWNLOADING
                            || status == CacheStatus.DOWNLOADED
                            || status == CacheStatus.PLAYING;

                    if (!isBusy) {
                        menu.add(CONTEXT_MENU_STREAM_GROUP_ID,
                                adapterMenuInfo.position, 0,
                                R.string.audio_context_menu_stream);
                    }

                    // True only when the service is on this list and this row is the list's
                    // current index. playlist is non-null here because of the outer check.
                    boolean isPlayingCurrentTrack = (audioService != null
                            && playlist.isSamePlaylist(audioService.getPlaylist()))
                            && playlist.isCurrentIndex(index);

                    // This branch asks the live service for its state: Pause while playing, Stop
                    // while playing or paused, Rewind when the service position is above 0. For
                    // other rows, Rewind depends on the cache's saved position.
                    if (isPlayingCurrentTrack && audioService.isPlaying()) {
                        menu.add(CONTEXT_MENU_PAUSE_GROUP_ID,
                                adapterMenuInfo.position, 0,
                                R.string.audio_context_menu_pause);
                    }
                    if (isPlayingCurrentTrack
                            && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(CONTEXT_MENU_STOP_GROUP_ID,
                                adapterMenuInfo.position, 0,
                                R.string.audio_context_menu_stop);
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(CONTEXT_MENU_REWIND_GROUP_ID,
                                    adapterMenuInfo.position, 0,
                                    R.string.audio_context_menu_rewind);
                        }
                    } else if (audioCacheService.getPosition(item.getUri()) > 0) {
                        menu.add(CONTEXT_MENU_REWIND_GROUP_ID,
                                adapterMenuInfo.position, 0,
                                R.string.audio_context_menu_rewind);
                    }
                } else {
                    boolean isPlayingCurrentTrack = (audioService != null
                            && playlist.isSamePlaylist(audioService.getPlaylist()))
                            && playlist.isCurrentIndex(index);
                    // The play branch reads the playlist's stored player state instead of asking
                    // the service.
                    PlayerState playerState = playlist.getPlayerState();

                    // Play is shown for every row except the current row while it is Playing.
                    if (!isPlayingCurrentTrack || playerState != PlayerState.Playing) {
                        menu.add(CONTEXT_MENU_PLAY_GROUP_ID,
                                adapterMenuInfo.position, 0,
                                R.string.audio_context_menu_play);
                    }
                    if (isPlayingCurrentTrack) {
                        // Pause is offered while Playing or Preparing. Stop is offered in any
                        // state other than Stopped.
                        if (playerState == PlayerState.Playing
                                || playerState == PlayerState.Preparing) {
                            menu.add(CONTEXT_MENU_PAUSE_GROUP_ID,
                                    adapterMenuInfo.position, 0,
                                    R.string.audio_context_menu_pause);
                        }
                        if (playerState != PlayerState.Stopped) {
                            menu.add(CONTEXT_MENU_STOP_GROUP_ID,
                                    adapterMenuInfo.position, 0,
                                    R.string.audio_context_menu_stop);
                        }
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(CONTEXT_MENU_REWIND_GROUP_ID,
                                    adapterMenuInfo.position, 0,
                                    R.string.audio_context_menu_rewind);
                        }
                    } else if (audioCacheService.getPosition(item.getUri()) > 0) {
                        menu.add(CONTEXT_MENU_REWIND_GROUP_ID,
                                adapterMenuInfo.position, 0,
                                R.string.audio_context_menu_rewind);
                    }
                    // Delete appears only for tracks the cache reports as cached.
                    if (item != null && audioCacheService.isCached(item.getUri())) {
                        menu.add(CONTEXT_MENU_DELETE_GROUP_ID,
                                adapterMenuInfo.position, 0,
                                R.string.audio_context_menu_delete);
                    }
                }
            }

            // Share is added for any valid row, whether or not the cache service is bound.
            if (shareEnabled) {
                menu.add(CONTEXT_MENU_SHARE_GROUP_ID,
                        adapterMenuInfo.position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * {@inheritDoc}
     * Creates the track info dialogs.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // showDialog calls this once per ID and keeps the dialog. onPrepareDialog runs before
        // every showing and fills in the content.
        Dialog result;

        switch (id) {
        // ID 0 is built by DialogFactory.
        case 0:
            result = DialogFactory.create(this);
            break;
        case TRACK_INFO_DIALOG:
            LayoutInflater factory = LayoutInflater.from(this);

            // Kept in a field so that onPrepareDialog and onSaveInstanceState can reach the
            // inflated child views later.
            trackInfoView = factory.inflate(R.layout.audio_track_info, null);

            result = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok,
                            new TrackInfoOkListener(this))
                    .setOnCancelListener(new TrackInfoCancelListener(this))
                    .create();

            break;
        case GET_TRACK_INFO_DIALOG: {
            // Indeterminate, because the loading tasks report no progress.
            ProgressDialog progDialog = new ProgressDialog(this);

            result = progDialog;

            progDialog.setMessage(getString(R.string.getting_track_info));
            progDialog.setIndeterminate(true);
            progDialog.setOnCancelListener(new PodcastCancelListener(this));

            break;
        }
        default:
            result = super.onCreateDialog(id);
            break;
        }

        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();

        inflater.inflate(R.menu.podcast_list_options_menu, menu);
        // When enabled, the share item gets a ShareActionProvider preloaded with the current share
        // intent. Otherwise the item is removed.
        if(shareActionEnabled) {
            // Show the Share option in the action bar.
            MenuItem mi = menu.findItem(R.id.share);

            if(mi != null) {
                ShareActionProvider shareProvider = (ShareActionProvider) mi.getActionProvider();

                // The provider records past share targets in this file name.
                shareProvider.setShareHistoryFileName("share_history.xml");
                shareProvider.setShareIntent(buildShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }
        UiHelper.addCommonMenuItems(inflater, menu, true);
        // refreshItem is cached so that showRefreshProgress can reach it. A request recorded
        // before the menu existed is applied now.
        if(needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if(refreshPending) {
                showRefreshProgress();
            }
        } else {
            // Cleared so that showRefreshProgress and hideRefreshProgress never touch a removed
            // item.
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    private void showRefreshProgress() {
        // Replaces the refresh icon with an indeterminate progress view. Without a menu item, the
        // request is recorded in refreshPending and replayed by onCreateOptionsMenu.
        if(refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshPending = false;
        } else {
            refreshPending = true;
        }
    }

    final void hideRefreshProgress() {
        // refreshPending is cleared even when no item exists, so a stale request is not replayed
        // when the menu is built later.
        if(refreshItem != null) {
            refreshItem.setActionView(null);
        }
        refreshPending = false;
    }

    final void savePlaylist() {
        // The intent carries only the file name, so the playlist is passed through the manager's
        // static current-playlist slot, which is set just before the service starts.
        Intent intent = new Intent("com.mivorio.dev232445.app387456.Podcast9264.PlaylistManager.action.SAVE",
                null, this, Podcast9264_PlaylistManager.class);

        intent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.FILENAME",
                "Podcast9264_playlist.json");

        Podcast9264_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    // -------------------------------------------------------------------------
    // Lifecycle methods that start the service (and bind to it).
    // -------------------------------------------------------------------------

    final void startAudioService() {
        // Checking both flags keeps repeated onStart calls and autoplay broadcasts from stacking
        // bindings. BIND_AUTO_CREATE creates the service without starting playback.
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;

            Intent intent = new Intent("com.mivorio.dev232445.app387456.audio.action.START", null, this,
                    AudioService.class);

            intent.putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 2);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void onRestart() {
        // onCreate is not called on restart, so this is where an expandable playlist is reloaded:
        // re-expanded when the stored status is EXPANDED, or loaded from file with a one-day age
        // when it is SAVED. Any other status does nothing.
        super.onRestart();

        if (playlistExpandable) {
            ActivityHooks.restartSession();
            PlaylistStatus status = Podcast9264_PlaylistManager
                    .getStoredStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(1000 * 60 * 60 * 24);
            }
        }
    }

    // -------------------------------------------------------------------------
    // Callbacks invoked by the system as the activity state changes.
    // -------------------------------------------------------------------------

    @Override
    protected void onStart() {
        // Services are bound and receivers registered on every start. The null checks on the
        // receiver fields prevent double registration, and onStop sets the fields back to null.
        super.onStart();

        ActivityHooks.onStart(this);
        ActionBar bar = getSupportActionBar();

        UiHelper.applyActionBarStyle(bar, themeId);
        sourceType = PodcastPreferences
                .getDefaultPlayMode(this);
        // Start (but don't play) the service.
        startAudioService();
        // Same guard as for the audio service: no new bind while one is already bound or pending.
        if (!audioCacheBound && !audioCacheBinding) {
            audioCacheBinding = true;
            Intent intent = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.START",
                    null, this, AudioCacheService.class);

            bindService(intent, audioCacheConnection,
                    Context.BIND_AUTO_CREATE);
        }
        if (audioCacheReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(
                    "com.mivorio.dev232445.app387456.AudioCache.broadcast.DOWNLOADED");

            intentFilter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.STATUS_CHANGE");
            intentFilter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.ALREADY_IN_CACHE");
            intentFilter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.DELETED");
            intentFilter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.LOADED");
            intentFilter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.ERROR");
            // Broadcasts with no categories still match a filter that lists CATEGORY_DEFAULT, so
            // adding it does not narrow what is received.
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioCacheReceiver = new AudioCacheServiceReceiver(this);
            if (audioCacheReceiver != null) {
                registerReceiver(audioCacheReceiver, intentFilter);
            }
        }
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(
                    "com.mivorio.dev232445.app387456.broadcast.STATE_CHANGED");

            intentFilter.addAction("com.mivorio.dev232445.app387456.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev232445.app387456.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev232445.app387456.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev232445.app387456.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, intentFilter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(
                    "com.mivorio.dev232445.app387456.SetRingtoneService.RINGTONE_SET");

            intentFilter.addAction("com.mivorio.dev232445.app387456.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, intentFilter);
            }
        }
        // Receives load, save, expand and error results from the playlist manager service started
        // by loadPlaylist, expandPlaylist and savePlaylist.
        if(playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(
                    "com.mivorio.dev232445.app387456.Podcast9264.PlaylistManager.broadcast.PLAYLIST_LOADED");

            intentFilter.addAction(
                    "com.mivorio.dev232445.app387456.Podcast9264.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction(
                    "com.mivorio.dev232445.app387456.Podcast9264.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction(
                    "com.mivorio.dev232445.app387456.Podcast9264.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction(
                    "com.mivorio.dev232445.app387456.Podcast9264.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver(this);
            if(playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }
    }

    /**
     * {@inheritDoc}
     * Saves some state to shared preferences so the activity can be
     * restored to the correct state.
     */
    @Override
    protected void onPause() {
        // The hooks run before super. The list position is saved on every pause so it survives the
        // process being killed once the activity is in the background.
        ActivityHooks.pauseSession();
        ActivityHooks
                .onPause(this);
        super.onPause();

        saveListPosition();

        retainingConfig = false;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Only stored here, because the list state is applied in onResume, which follows
        // onRestoreInstanceState.
        super.onRestoreInstanceState(savedInstanceState);

        savedListState = savedInstanceState.getParcelable("listState");
    }

    /**
     * {@inheritDoc}
     * Restores the saved list state, if any.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Applied once and then cleared, so later resumes do not jump back to an old scroll
        // position.
        if (savedListState != null) {
            getListView().onRestoreInstanceState(savedListState);
            savedListState = null;
        }
        ActivityHooks.onResume(this);
    }

    /**
     * {@inheritDoc}
     * Saves the Track Info dialog state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save the list state.
        ListView list = getListView();
        // Also kept in the field, and written under the listState key that onRestoreInstanceState
        // reads.
        savedListState = list.onSaveInstanceState();
        outState.putParcelable("listState", savedListState);
        // Remember whether the Track Info dialog was pending a refresh
        // request.
        if (pendingTrackInfo != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackInfo);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // Remember the scroll position.
        if (showingTrackInfo && trackInfoView != null) {
            View v = trackInfoView.findViewById(R.id.scrollview);

            if (v != null) {
                trackInfoScrollY = v.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        // These keys must match those read in onCreate, or the refresh state and title are lost on
        // recreation.
        outState.putBoolean("StartProgressWhenActionReady", refreshPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * {@inheritDoc}
     * Unbinds from the AudioService.
     */
    @Override
    protected void onStop() {
        // Teardown order: save an expandable playlist if no save is running, cancel the cache
        // task, unbind the audio service, clear the adapter's cache store, unbind the cache
        // service, unregister all four receivers, then drop view references and hide the spinner.
        super.onStop();
        if(playlistExpandable && !Podcast9264_PlaylistManager.isSaving(this)) {
            // Save the playlist if we can.
            savePlaylist();
        }
        if(cacheLoadTask != null) {
            cacheLoadTask.cancel(true);
            cacheLoadTask = null;
        }
        // Unbinds even while the bind is only pending, because bindService has already registered
        // the connection.
        if (serviceBound || serviceBinding) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBinding = false;
        }

        // The adapter's store is cleared before the cache service is unbound, so the rows no
        // longer hold the service reference that is being released.
        PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();

        if (adapter != null) {
            adapter.setCacheStore(null);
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
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Views are released here, and the receivers check seekBar for null before using it.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        ActivityHooks.stopSession();
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService svc = audioService;
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;

        return super.onRetainNonConfigurationInstance();
    }

    /**
     * {@inheritDoc}
     * Cancels the track info task and releases references held by the activity.
     */
    @Override
    protected void onDestroy() {
        // The track info task is cancelled so its callback, which holds this activity, does not
        // keep running after destroy. The service reference and background drawables are released
        // as well.
        ActivityHooks.onDestroy(this);
        super.onDestroy();

        AudioService svc = audioService;

        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackInfo = null;
        audioService = null;

        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    // -------------------- UI method implementations --------------------

    /**
     * {@inheritDoc}
     * Opens the episode screen for the selected track.
     */
    @Override
    protected void onListItemClick(ListView listView, View v, int index, long id) {
        // Tapping a row opens the episode screen instead of playing. The playlist is passed
        // through the manager's static slot, and CLEAR_TOP reuses an existing episode activity on
        // the stack.
        int playlistIndex = listOffset + index;

        if(playlistIndex >= 0) {
            Intent intent = new Intent(this, Podcast9264_Episode.class);
            
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("TRACK_INDEX", playlistIndex);
            Podcast9264_PlaylistManager.setCurrentPlaylist(playlist);
            startActivity(intent);
        }

        super.onListItemClick(listView, v, index, id);
    }

    /**
     * {@inheritDoc}
     * Handles the actions of the track context menu.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // The item ID holds the list position. An ID of -1 means the entry was not added by
        // onCreateContextMenu, so it goes straight to super.
        boolean result = true;
        int trackIndex = item.getItemId();

        if (trackIndex != -1) {
            // Converts the list position back to a playlist index, the reverse of
            // onCreateContextMenu.
            trackIndex += listOffset;
            int id = item.getGroupId();

            switch (id) {
            // The ringtone, notification and alarm actions each also require their enable flag.
            // With the flag false, the selection is consumed without effect.
            case CONTEXT_MENU_RINGTONE_GROUP_ID: {
                if (ringtoneEnabled) {
                    setRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case CONTEXT_MENU_NOTIFICATION_GROUP_ID: {
                if (notificationEnabled) {
                    setRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case CONTEXT_MENU_ALARM_GROUP_ID: {
                if (alarmEnabled) {
                    setRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            // Shares text built for the selected track, not for whatever is playing. A missing
            // item or playlist shows a toast instead.
            case CONTEXT_MENU_SHARE_GROUP_ID: {
                if (shareEnabled) {
                    Intent sendIntent = null;

                    if (playlist != null) {
                        AudioItem ai = playlist.getItem(trackIndex);

                        if (ai != null) {
                            String msg = buildNowPlayingText(ai);

                            if (msg.length() == 0) {
                                String trackTitle = UiHelper.getActivityTitle(this, themeId);

                                msg = getString(R.string.listening_to,
                                        trackTitle);
                            }
                            sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
                        } else {
                            Toast
                                    .makeText(
                                            this,
                                            R.string.error_could_not_get_selected_item,
                                            Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                    if (sendIntent != null) {
                        startActivity(sendIntent);
                    }
                }
                break;
            }
            // Stores the chosen item and shows the progress dialog. onPrepareDialog reads
            // pendingTrackInfo to start the matching load task.
            case CONTEXT_MENU_INFO_GROUP_ID: {
                if (playlist != null) {
                    AudioItem ai = playlist.getItem(trackIndex);
                    if (ai != null) {
                        ai.getTrackType().isLiveStream();
                        pendingTrackInfo = ai;
                        showDialog(GET_TRACK_INFO_DIALOG);
                    }
                }
                break;
            }
            // Uses the bound cache service when available, otherwise a DOWNLOAD intent with
            // AUTOPLAY true. AudioCacheServiceReceiver starts playback when a DOWNLOADED or
            // ALREADY_IN_CACHE broadcast carries AUTOPLAY true.
            case CONTEXT_MENU_DOWNLOAD_AND_PLAY_GROUP_ID: {
                if (playlist != null) {
                    AudioItem ai = playlist.getItem(trackIndex);

                    if (ai != null && ai.isRemote()
                            && !ai.getTrackType().isLiveStream()) {
                        if(audioCacheService != null) {
                            audioCacheService.download(ai.getUri(), false, true);
                        } else {
                            Intent intent = new Intent(
                                    "com.mivorio.dev232445.app387456.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(),
                                    AudioCacheService.class);

                            intent.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI",
                                    ai.getUri());
                            intent.putExtra("com.mivorio.dev232445.app387456.extra.AUTOPLAY", true);
                            startService(intent);
                        }
                    }
                }
                break;
            }
            // Same as download-and-play, but with autoplay off in both paths, so the file is only
            // cached.
            case CONTEXT_MENU_DOWNLOAD_GROUP_ID: {
                if (playlist != null) {
                    AudioItem ai = playlist.getItem(trackIndex);

                    if (ai != null && ai.isRemote()
                            && !ai.getTrackType().isLiveStream()) {
                        if(audioCacheService != null) {
                            audioCacheService.download(ai.getUri(), false, false);
                        } else {
                            Intent intent = new Intent(
                                    "com.mivorio.dev232445.app387456.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(),
                                    AudioCacheService.class);

                            intent.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", ai.getUri());
                            intent.putExtra("com.mivorio.dev232445.app387456.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;
            }
            // Cancel needs the bound service; unlike download and delete, there is no intent
            // fallback.
            case CONTEXT_MENU_CANCEL_DOWNLOAD_GROUP_ID: {
                if (playlist != null) {
                    if (audioCacheService != null) {
                        AudioItem ai = playlist.getItem(trackIndex);

                        if (ai != null) {
                            audioCacheService.cancelDownload(ai.getUri());
                        }
                    }
                }
                break;
            }
            // Stream and Play both go through playTrack. The cache service decides whether the
            // track streams or plays from the cached file.
            case CONTEXT_MENU_STREAM_GROUP_ID: {
                playTrack(trackIndex);
                break;
            }
            case CONTEXT_MENU_PLAY_GROUP_ID: {
                playTrack(trackIndex);
                break;
            }
            // Pause and Stop act only when the selected row is the current track of the list the
            // service holds. Otherwise the selection is consumed without effect.
            case CONTEXT_MENU_PAUSE_GROUP_ID: {
                boolean inPlaylist = audioService != null && playlist != null
                    && playlist.isSamePlaylist(audioService.getPlaylist())
                    && playlist.isCurrentIndex(trackIndex);

                if (inPlaylist) {
                    audioService.syncPlaylist();
                    audioService.setUserInitiated(true);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                break;
            }
            case CONTEXT_MENU_STOP_GROUP_ID: {
                boolean inPlaylist = audioService != null && playlist != null
                    && playlist.isSamePlaylist(audioService.getPlaylist())
                    && playlist.isCurrentIndex(trackIndex);

                if (inPlaylist) {
                    audioService.syncPlaylist();
                    audioService.setUserInitiated(true);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;
            }
            // For the current track, the service seeks to 0 and the cached position is reset. For
            // other tracks only the cached position is reset. Either way the list is redrawn so
            // the rows show the new position.
            case CONTEXT_MENU_REWIND_GROUP_ID: {
                if (audioService != null && playlist != null) {
                    boolean playingCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist())
                        && playlist.isCurrentIndex(trackIndex);
                    boolean updateUI = false;

                    if (playingCurrentTrack) {
                        audioService.syncPlaylist();
                        audioService.setUserInitiated(true);
                        audioService.seekTo(0);
                        if(audioCacheService != null) {
                            audioCacheService
                                .setPosition(playlist.getUri(trackIndex), 0);
                        }
                        updateUI = true;
                    } else if(audioCacheService != null) {
                        audioCacheService
                            .setPosition(playlist.getUri(trackIndex), 0);
                        updateUI = true;
                    }
                    if(updateUI) {
                        BaseAdapter listAdapter = (BaseAdapter)getListAdapter();

                        if(listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            }
            // Deletes through the bound service, or through a DELETE intent when it is not bound.
            // The DELETED broadcast then shows a toast for tracks in this playlist.
            case CONTEXT_MENU_DELETE_GROUP_ID: {
                if (playlist != null) {
                    AudioItem ai = playlist.getItem(trackIndex);
                    if(ai != null) {
                        if(audioCacheService != null) {
                            audioCacheService
                                .delete(ai.getUri());
                        } else {
                            Intent intent = new Intent(
                                    "com.mivorio.dev232445.app387456.AudioCache.action.DELETE", null,
                                    getApplicationContext(),
                                    AudioCacheService.class);

                            intent.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", ai.getUri());
                            startService(intent);
                        }
                    }
                }
                break;
            }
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
     * {@inheritDoc}
     * Handles the options menu items; items not handled here are
     * passed to UiHelper and then to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // result true means the item was handled here. false passes it to UiHelper.handleMenuItem
        // and then to super.
        boolean result = true;

        switch (item.getItemId()) {
        case R.id.stop:
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
            break;
        case R.id.preferences:
            startActivity(new Intent(this, PodcastPreferences.class));
            break;
        // The list position is saved first, so updateListAdapter restores the same scroll after
        // the expanded playlist arrives.
        case R.id.refresh: {
            saveListPosition();
            expandPlaylist();
            break;
        }
        case R.id.share: {
            startActivity(buildShareIntent());
            break;
        }
        case R.id.shuffle_mode_on: {
            PlayOrder newOrder = PlayOrder.SHUFFLE;
            result = false;
            break;
        }
        case R.id.shuffle_mode_off: {
            PlayOrder newOrder = PlayOrder.SEQUENTIAL;
            result = false;
            break;
        }
        // Without a playlist the repeat items are not handled here and fall through to UiHelper
        // and super.
        case R.id.repeat_mode_off:
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
            } else {
                result = false;
            }
            break;
        case R.id.repeat_mode_single:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
            } else {
                result = false;
            }
            break;
        case R.id.repeat_mode_all:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
            } else {
                result = false;
            }
            break;
        // Opens the episode screen for the current track only when the service is on this list and
        // an index is set. onPrepareOptionsMenu hides this item under the same conditions.
        case R.id.goto_current_track:
            if(playlist != null && audioService != null) {
                boolean playingLocal = playlist.isSamePlaylist(audioService.getPlaylist());
                int index = playlist.getCurrentIndex();

                if(!playingLocal || index == -1) {
                    Toast.makeText(this, R.string.no_current_track,
                            Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(this,
                                Podcast9264_Episode.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("TRACK_INDEX", index);
                    Podcast9264_PlaylistManager.setCurrentPlaylist(playlist);
                    startActivity(intent);
                }
            } else {
                Toast.makeText(this, R.string.no_current_track,
                        Toast.LENGTH_LONG).show();
            }
            break;
        default:
            result = false;
            break;
        }

        // UiHelper is consulted only when result is false, because of the short-circuit.
        if (result || UiHelper.handleMenuItem(this, item)) {
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();

            // Hands the playlist to the service and plays its current index, or index 0 when there
            // is no playlist. Nothing happens until the service is bound.
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.syncPlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev232445.app387456.extra.TRACK_INDEX",
                            (playlist != null) ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 2);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                // When the service is on this list, it moves tracks itself. Otherwise only the
                // local playlist cursor moves and the list is redrawn, without starting playback.
                if (isPlaylistPlaying()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.moveToPrevious();
                        BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                        if (listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlaylistPlaying()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.moveToNext(AdvanceReason.MANUAL);
                        BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                        if (listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                PlayOrder newOrder = PlayOrder.SEQUENTIAL;

                if(getPlayOrder() == PlayOrder.SEQUENTIAL) {
                    newOrder = PlayOrder.SHUFFLE;
                }
            } else if(id == R.id.indicator_repeat_box) {
                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast for each
                // step. Without a playlist the mode counts as OFF, so the first tap sets
                // ONE_TRACK.
                RepeatMode mode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
                switch(mode) {
                case OFF:
                    setRepeatMode(RepeatMode.ONE_TRACK,
                            getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    setRepeatMode(RepeatMode.ALL_TRACKS,
                            getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    setRepeatMode(RepeatMode.OFF,
                            getString(R.string.repeat_is_off));
                    break;
                default:
                    break;
                }
            }
        }
    }

    @Override
    protected void onPrepareDialog(int id, Dialog d) {
        // The managed dialog is reused, so the views are refreshed here from the track info fields
        // on every showing.
        super.onPrepareDialog(id, d);

        if (id == TRACK_INFO_DIALOG) {
            // Set up the Track Info dialog.
            if (showingTrackInfo && trackInfoView != null) {
                // Update the controls related to the current track.

                TextView tv = (TextView) trackInfoView
                        .findViewById(R.id.title_text);

                // An empty or missing title shows the track_has_no_title text instead of a blank.
                if (tv != null) {
                    if (trackInfoTitle != null
                            && trackInfoTitle.length() > 0) {
                        tv.setText(trackInfoTitle);
                    } else {
                        tv.setText(getString(R.string.track_has_no_title));
                    }
                }
                //--------------------------------------------------------------------------------
                View v = trackInfoView.findViewById(R.id.artist_heading);
                // Each optional section has a heading, a divider line and a text view that are
                // shown or hidden together. GONE removes empty sections from the layout entirely.
                View v2 = trackInfoView.findViewById(R.id.artist_line);
                tv = (TextView) trackInfoView
                        .findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if(v != null) {
                        v.setVisibility(View.VISIBLE);
                    }
                    if(v2 != null) {
                        v2.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoArtist);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(v != null) {
                        v.setVisibility(View.GONE);
                    }
                    if(v2 != null) {
                        v2.setVisibility(View.GONE);
                    }
                    if(tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }
                //--------------------------------------------------------------------------------
                v = trackInfoView.findViewById(R.id.album_heading);
                v2 = trackInfoView.findViewById(R.id.album_line);
                tv = (TextView) trackInfoView
                        .findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if(v != null) {
                        v.setVisibility(View.VISIBLE);
                    }
                    if(v2 != null) {
                        v2.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoAlbum);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(v != null) {
                        v.setVisibility(View.GONE);
                    }
                    if(v2 != null) {
                        v2.setVisibility(View.GONE);
                    }
                    if(tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }
                //--------------------------------------------------------------------------------
                v = trackInfoView.findViewById(R.id.year_heading);
                // The year is shown as the stored string, without the date formatting used by
                // buildNowPlayingText.
                v2 = trackInfoView.findViewById(R.id.year_line);
                tv = (TextView) trackInfoView
                        .findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if(v != null) {
                        v.setVisibility(View.VISIBLE);
                    }
                    if(v2 != null) {
                        v2.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoYear);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(v != null) {
                        v.setVisibility(View.GONE);
                    }
                    if(v2 != null) {
                        v2.setVisibility(View.GONE);
                    }
                    if(tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }
                //--------------------------------------------------------------------------------
                v = trackInfoView.findViewById(R.id.shoutcast_heading);
                v2 = trackInfoView.findViewById(R.id.shoutcast_line);
                tv = (TextView) trackInfoView
                        .findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if(v != null) {
                        v.setVisibility(View.VISIBLE);
                    }
                    if(v2 != null) {
                        v2.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoShoutcast);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(v != null) {
                        v.setVisibility(View.GONE);
                    }
                    if(v2 != null) {
                        v2.setVisibility(View.GONE);
                    }
                    if(tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }
                //--------------------------------------------------------------------------------
                v = trackInfoView.findViewById(R.id.description_heading);
                v2 = trackInfoView.findViewById(R.id.description_line);
                tv = (TextView) trackInfoView
                        .findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if(v != null) {
                        v.setVisibility(View.VISIBLE);
                    }
                    if(v2 != null) {
                        v2.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoDescription);
                        tv.setVisibility(View.VISIBLE);
                        // Restore the scroll position once the view is laid out.
                        ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);

                        // Posted so that it runs after layout, when the scroll range is known. The
                        // scroll position is restored only when a description is shown.
                        if (sv != null) {
                            sv.post(new EpisodeScrollRunnable(this, sv));
                        }
                    }
                } else {
                    if(v != null) {
                        v.setVisibility(View.GONE);
                    }
                    if(v2 != null) {
                        v2.setVisibility(View.GONE);
                    }
                    if(tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == GET_TRACK_INFO_DIALOG) {
            // Picks a loader by track kind: live streams use StreamLoadTask with the URI, assets
            // use MetadataTask with a descriptor from the assets folder, and everything else uses
            // UrlLoadTask with the URI. The task is kept in trackInfoTask so onDestroy can cancel
            // it.
            AudioItem item = pendingTrackInfo;

            if (item != null) {
                // Start the task to get track info.
                if (item.getTrackType().isLiveStream()) {
                    // Get track info for a stream.
                    pendingTrackInfo = item;

                    StreamCallback callback = new StreamCallback(this, item);
                    StreamLoadTask task = new StreamLoadTask(callback);

                    trackInfoTask = task;
                    task.execute(item.getUri());
                } else {
                    pendingTrackInfo = item;

                    TrackInfoCallback callback = new Podcast9264TrackInfoCallback(this,
                            item);

                    if (item.isAsset()) {
                        MetadataTask task = new MetadataTask(callback);

                        trackInfoTask = task;
                        try {
                            String uri = item.getUri();
                            // The asset path is folder + "/" + uri. For example, folder "F" and
                            // uri "a.mp3" open "F/a.mp3". With no playlist the folder constant is
                            // used, and an empty folder leaves the URI unchanged.
                            String folder = playlist != null ? playlist.getFolder() : "Podcast9264/podcast_playlist_387456_232445_9264";

                            if (folder != null && !"".equals(folder)) {
                                uri = folder + "/" + uri;
                            }
                            AssetFileDescriptor afd = this.getAssets()
                                    .openFd(uri);
                            task.execute(afd);
                        } catch (IOException ex) {
                            ex.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackInfo = null;
                            if(handler != null) {
                                handler.post(new MetadataErrorRunnable(this, item));
                            }
                        }
                    } else {
                        UrlLoadTask task = new UrlLoadTask(
                                callback);

                        trackInfoTask = task;
                        task.execute(item.getUri());
                    }
                }
            } else {
                // With no pending item, NoTrackRunnable is posted for the same reason, to run
                // after the dialog is prepared.
                if(handler != null) {
                    handler.post(new NoTrackRunnable(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The current-track item is visible only when the service holds this list and a current
        // index is set, matching the check in onOptionsItemSelected.
        MenuItem item = menu.findItem(R.id.goto_current_track);

        if (item != null) {
            if (playlist != null && audioService != null) {
                boolean playingLocal = playlist.isSamePlaylist(audioService.getPlaylist());
                int index = playlist.getCurrentIndex();

                item.setVisible(playingLocal && index != -1);
            } else {
                item.setVisible(false);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Every broadcast is ignored unless the service holds this activity's list, so events from
     * another playlist do not update this screen.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        final Podcast9264 activity;

        public AudioServiceReceiver(Podcast9264 parent) {
            activity = parent;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean listeningToTrack = activity.isPlaylistPlaying();

            if (listeningToTrack) {
                if ("com.mivorio.dev232445.app387456.broadcast.STATE_CHANGED".equals(action)) {
                    String text = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.STATE");
                    int playerType = intent.getIntExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 0);

                    // A state change only redraws the rows, which read their state when they are
                    // rebound.
                    BaseAdapter listAdapter = (BaseAdapter)activity.getListAdapter();

                    if(listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else if("com.mivorio.dev232445.app387456.broadcast.POSITION_CHANGED".equals(action)) {
                    // Position updates are applied only while seekBar is set. The time view is
                    // looked up lazily and shows the position formatted by TimeFormatter.
                    if(activity.seekBar != null) {
                        int seekPosition = intent.getIntExtra(
                                "com.mivorio.dev232445.app387456.extra.SEEK_POSITION", 0);

                        activity.seekBar.setProgress(seekPosition);
                        if(activity.currentTimeView == null) {
                            activity.currentTimeView = (TextView) activity.findViewById(R.id.time_current);
                        }
                        if(activity.currentTimeView != null) {
                            activity.currentTimeView.setText(TimeFormatter.formatMillis(seekPosition));
                        }
                    }
                } else if ("com.mivorio.dev232445.app387456.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    // The text is read from the service, not from the intent. isPlaylistPlaying
                    // has already confirmed that audioService is non-null.
                    activity.setTrackTitle(activity.audioService.getNowPlayingText());
                } else if ("com.mivorio.dev232445.app387456.broadcast.ERROR".equals(action)) {
                    // A service error replaces the track title with its message, when one is
                    // supplied.
                    String message = intent
                            .getStringExtra("com.mivorio.dev232445.app387456.extra.ERROR_MESSAGE");

                    if (message != null) {
                        activity.setTrackTitle(message);
                    }
                }
            }
        }
    }

    /**
     * Unlike AudioServiceReceiver, this receiver handles cache events whether or not the service
     * is playing this list.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        final Podcast9264 activity;

        public AudioCacheServiceReceiver(Podcast9264 parent) {
            activity = parent;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.STATUS_CHANGE"
                    .equals(action)) {
                BaseAdapter listAdapter = (BaseAdapter)activity.getListAdapter();

                if(listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            } else if("com.mivorio.dev232445.app387456.AudioCache.broadcast.DOWNLOADED".equals(action)
                    || "com.mivorio.dev232445.app387456.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                // With AUTOPLAY set and the URI found in this playlist, the playlist is synced to
                // the service when it is bound, and a PLAY intent for that index is sent. The
                // intent is sent even without a binding, since startService creates the service.
                String uri = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");

                if (uri != null && uri.length() > 0) {
                    int index = -1;

                    if (activity.playlist != null) {
                        index = activity.playlist.indexOfUri(uri);
                    }
                    if(index != -1 && intent.getBooleanExtra(
                            "com.mivorio.dev232445.app387456.extra.AUTOPLAY", false)) {
                        if(activity.audioService != null) {
                            activity.audioService.setPlaylist(activity.playlist);
                            activity.audioService.syncPlaylist();
                            activity.audioService.setUserInitiated(true);
                        }
                        Intent playIntent = new Intent("com.mivorio.dev232445.app387456.audio.action.PLAY",
                                null, activity, AudioService.class);

                        playIntent.putExtra("com.mivorio.dev232445.app387456.extra.TRACK_INDEX", index);
                        playIntent.putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 2);
                        activity.startService(playIntent);
                        // Binds if not already bound or binding, so later controls can reach the
                        // service. Otherwise it does nothing.
                        activity.startAudioService();
                    }
                }
            } else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.DELETED"
                    .equals(action)) {
                // The toast appears only for URIs that belong to this playlist.
                String uri = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");

                if(uri != null && uri.length() > 0 && activity.playlist != null
                        && activity.playlist.indexOfUri(uri) != -1) {
                    Toast.makeText(
                            activity,
                            R.string.downloaded_file_deleted,
                            Toast.LENGTH_LONG).show();
                }
            } else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.LOADED"
                    .equals(action)) {
                // Only a LOADED broadcast for this activity's cache file starts the refresh task
                // and redraws the list. Other file names are ignored.
                String fileName = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FILENAME");
                if(fileName != null && fileName.equals("Podcast9264_cache.dat")) {
                    activity.cacheLoadTask = new CacheRefreshTask(
                            activity);
                    if(activity.cacheLoadTask != null) {
                        activity.cacheLoadTask.execute();
                    }
                    BaseAdapter listAdapter = (BaseAdapter)activity.getListAdapter();

                    if(listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                }
            } else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.CANCELLED"
                    .equals(action)) {
            } else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.ERROR"
                    .equals(action)) {
                // A non-empty cache error message is shown as a long toast.
                String message = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.ERROR_MESSAGE");

                if(message != null && message.length() > 0) {
                    Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        final Podcast9264 activity;

        public SetRingtoneReceiver(Podcast9264 parent) {
            activity = parent;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.mivorio.dev232445.app387456.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.mivorio.dev232445.app387456.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    public class PlaylistManagerReceiver extends BroadcastReceiver {
        final Podcast9264 activity;

        public PlaylistManagerReceiver(Podcast9264 parent) {
            activity = parent;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.mivorio.dev232445.app387456.Podcast9264.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(action)) {
                // resume must be worked out against the old playlist, before activity.playlist is
                // replaced: true when the service has no list or holds the same list. The adopted
                // playlist's repeat mode is reset to OFF and the current play order applied, then
                // it is synced, shown, saved and handed back to the service if resuming.
                boolean resume = activity.audioService != null
                        && (activity.audioService.getPlaylist() == null
                        || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
                RepeatMode repeatMode = RepeatMode.OFF;
                PlayOrder playOrder = activity.getPlayOrder();
                Playlist pl = Podcast9264_PlaylistManager
                        .getCurrentPlaylist();

                if (pl != null) {
                    activity.playlist = pl;
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlayOrder(playOrder);
                    activity.syncServicePlaylist(activity.playlist);
                    activity.updateListAdapter(activity.getListView());
                    activity.savePlaylist();
                    if (resume) {
                        activity.audioService
                                .setPlaylist(activity.playlist);
                        activity.audioService.syncPlaylist();
                    }
                    // Rebuilds the options menu so the current-track item and refresh action
                    // reflect the new playlist.
                    activity.invalidateOptionsMenu();
                }
            } else if ("com.mivorio.dev232445.app387456.Podcast9264.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                // No saved playlist could be loaded, so the activity falls back to expanding from
                // resources, which shows the refresh progress.
                activity.expandPlaylist();
            } else if ("com.mivorio.dev232445.app387456.Podcast9264.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                // Handled like PLAYLIST_LOADED, except that no save is sent (the EXPAND request
                // already asked the manager to save), and the progress is hidden even when no
                // playlist is available.
                boolean resume = activity.audioService != null
                        && (activity.audioService.getPlaylist() == null
                        || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
                RepeatMode repeatMode = RepeatMode.OFF;
                PlayOrder playOrder = activity.getPlayOrder();
                Playlist pl = Podcast9264_PlaylistManager
                        .getCurrentPlaylist();

                if(pl != null) {
                    activity.playlist = pl;
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlayOrder(playOrder);
                    activity.syncServicePlaylist(activity.playlist);
                    activity.updateListAdapter(activity.getListView());
                    if(resume) {
                        activity.audioService
                                .setPlaylist(activity.playlist);
                        activity.audioService.syncPlaylist();
                    }
                    activity.invalidateOptionsMenu();
                }
                activity.hideRefreshProgress();
            } else if ("com.mivorio.dev232445.app387456.Podcast9264.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)) {
            } else if ("com.mivorio.dev232445.app387456.Podcast9264.PlaylistManager.broadcast.ERROR"
                    .equals(action)) {
                String s = intent
                        .getStringExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.STATUS");

                if (s != null) {
                    // valueOf throws IllegalArgumentException for any name that is not a
                    // PlaylistStatus constant, so STATUS must hold an exact enum name.
                    PlaylistStatus status = PlaylistStatus.valueOf(s);

                    switch (status) {
                    // Only an expansion error stops the spinner. Other statuses leave the refresh
                    // progress as it is.
                    case ERROR_EXPANDING:
                        activity.hideRefreshProgress();
                        break;
                    default:
                        break;
                    }
                }
            }
        }
    }
}
