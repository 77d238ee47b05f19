/*
 * Shows one podcast playlist as a list and drives playback, downloading, ringtone setting and
 * sharing of its tracks through two bound services and four broadcast receivers. The playlist is
 * either built at once from bundled string-array resources or, when those resources are
 * expandable, loaded, expanded and saved as JSON by a playlist manager service. That service hands
 * finished playlists back through a static current-playlist slot and a broadcast. onStart binds
 * the audio and cache services and registers the receivers, and onStop saves the playlist, unbinds
 * and unregisters, so every service field may be null outside that window and is checked before
 * use. Playback commands go out as intents to the audio service's own class, while list rows,
 * context menus and share text read live state from the playlist and both services.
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
 * A list activity with an action bar; it also acts as the click listener for the transport buttons
 * handled in onClick.
 */
public class Podcast9260 extends SherlockListActivity implements
        View.OnClickListener {

    /*
    *  Variables used by detail (track) view
    */
    private static boolean downloadOptionsEnabled = true;
    /**
     * True when the track resources describe a playlist that the manager service must expand. It
     * decides whether onCreate loads from the saved file, whether onRestart reloads or re-expands,
     * and whether onStop saves. It is kept in the saved-state bundle so a recreated screen does
     * not have to recompute it.
     */
    private boolean playlistExpandable;
    /**
     * When false, onCreateOptionsMenu removes the share action item. The share entry of the
     * context menu is gated by shareAllowed instead.
     */
    private boolean shareEnabled = false;
    TextView currentTimeView;
    /**
     * Set while the track info dialog content is on screen. It enables filling that dialog in
     * onPrepareDialog and saving its scroll offset, and it makes onCreate request a playlist load
     * with an age limit of 0.
     */
    boolean showingTrackInfo;
    /**
     * Inflated once when dialog 2 is first created. It is reused by onPrepareDialog to fill the
     * fields and by onSaveInstanceState to read the scroll offset.
     */
    private View trackInfoView;
    /**
     * Metadata strings shown in the track info dialog. All six are written to the saved-state
     * bundle and read back in onCreate, and a null or empty one hides its whole section.
     */
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoDescription;
    String trackInfoShoutcast;

    /**
     * Each flag gates one of the ringtone, notification and alarm context actions. setAsRingtone
     * runs only when the matching flag is true, and the menu event is still reported as handled
     * when it is false.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    /**
     * Gates both the share entry added in onCreateContextMenu and the share action in
     * onContextItemSelected.
     */
    private boolean shareAllowed = true;
    /**
     * Re-read from PodcastPreferences at every onStart.
     */
    private PlayMode playbackSource = PlayMode.STREAM;

    /**
     * True only for an expandable playlist. onCreateOptionsMenu keeps the refresh item only when
     * this is set.
     */
    private boolean needRefreshAction;
    /**
     * Records that a refresh spinner was asked for before the refresh menu item existed.
     * onCreateOptionsMenu then shows the spinner once the item is found. The flag is also saved
     * across recreation.
     */
    private boolean refreshInProgress;
    private MenuItem refreshMenuItem;

    /**
     * The track whose metadata is being fetched for the info dialog. The Info context action sets
     * it before dialog 3 opens, and onPrepareDialog reads it to choose a loader. It is saved in
     * the bundle, and a non-null value on restore marks details as being shown.
     */
    AudioItem trackInfoItem;
    /**
     * The metadata loader started by onPrepareDialog. It is held here so onDestroy can cancel it.
     */
    TrackLoadTask pendingLoadTask;
    /**
     * ListView scroll state taken from the bundle in onRestoreInstanceState. onResume applies it
     * once and then clears it.
     */
    private Parcelable savedListState;
    private boolean configurationChanging;
    /**
     * Static helper used to look up resources by name, shared by every instance.
     */
    private static ResourceLookup styleHelper = new ResourceLookup();
    /**
     * A single toast kept for repeat-mode messages. It is created lazily and later messages only
     * replace its text.
     */
    private Toast toast = null;

    /**
     * Cached lookup of the track title view. playTrack and onStop reset it to null, so the next
     * update looks it up again.
     */
    private TextView trackTitleView;
    private ImageView backgroundImage;

    /**
     * True only on a fresh launch with no saved state. refreshListAdapter performs the one-time
     * player sync and then clears it.
     */
    boolean needsInitialSync;
    /**
     * Last text shown in the track title view. It is saved in the bundle so onCreate can show it
     * again after recreation.
     */
    private String statusText;
    /**
     * A value of -1 means the theme has not been read yet. onCreate fills it from
     * UiHelper.getActivityIndex.
     */
    int themeStyle = -1;
    /**
     * Added to a list position to get a playlist index in the click handler and both context-menu
     * methods. With an offset of 0, list row 3 is track 3.
     */
    private int playlistOffset;
    /**
     * Vertical scroll of the info dialog's scroll view. It is saved in onSaveInstanceState and
     * restored from the bundle with a default of 0.
     */
    int trackInfoScrollY;
    boolean actionPending = false;


    /*
    * Variables used by audio playback
    */
    AudioService audioService;
    /**
     * The playlist shown in the list. The playlist manager receiver replaces it whole when a load
     * or expansion finishes.
     */
    Playlist playlist;
    /**
     * audioServiceBound and audioServiceBinding together keep bindAudioService and playTrack from
     * binding twice. onStop unbinds when bound or binding, then clears both flags so the next onStart
     * binds again.
     */
    boolean audioServiceBound = false;
    private boolean audioServiceBinding = false;
    boolean audioCacheBound;

    /**
     * Connection used to bind the cache service in onStart. It is unbound in onStop when
     * audioCacheBound is set.
     */
    private ServiceConnection audioCacheConnection = new Podcast9260ServiceConnection(this);
    /**
     * Each receiver is created and registered in onStart only while its field is null. onStop
     * unregisters it and sets the field back to null, so a receiver is never registered twice.
     */
    private Podcast9260$AudioCacheServiceReceiver audioCacheReceiver;

    private Podcast9260$AudioServiceReceiver audioServiceReceiver;
    private Podcast9260$SetRingtoneReceiver setRingtoneReceiver;
    private Podcast9260$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Set when the cache bind starts, so a second onStart does not bind again while one is
     * pending. onStop clears it together with audioCacheBound.
     */
    private boolean audioCacheBinding;

    private ServiceConnection audioServiceConnection = new Podcast9260AudioServiceConnection(this);
    /**
     * Created with the activity, so posted runnables run on the thread that created this screen.
     * onPrepareDialog uses it to report load failures after its own callback returns.
     */
    private final Handler uiHandler = new Handler();

    CacheStore adapterListener;
    /**
     * The cache task started by the cache receiver when the cache file is loaded. onStop cancels
     * it.
     */
    Podcast9260CacheTask cacheLoadTask;
    /**
     * May be null. Position broadcasts then update neither the seek bar nor the elapsed time.
     */
    SeekBar seekBar;
    AudioCacheService audioCacheService;

    private ProgressTicker playlistListener = new ProgressTicker(new Podcast9260TickListener(this));
    Runnable updateRunnable = new Podcast9260UpdateRunnable(this);


    /**
     * Builds the text that names one track and wraps it in the listening_to string. With a title,
     * any present album, artist and year are joined by commas in brackets, and the URI is appended
     * after a space. For example, title Ep1, album Show, artist Host and no year give "Ep1 (Show,
     * Host)" followed by a space and the URI. Without a title, only a non-empty URI is used. A
     * null track gives an empty name inside the format.
     */
    private String describeTrack(AudioItem track) {
        StringBuilder sb = null;
        String title = "";
        if (track != null) {
            title = track.getTitle();
            if (title != null && title.length() > 0) {
                String album = track.getAlbum();
                String artist = track.getArtist();
                String year = track.getDate();
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0 && DateParser.parse(year) != null;
                // Brackets appear only when at least one of album, artist or year is present.
                // Otherwise the bare title is kept and the URI follows it.
                if (hasAlbum || hasArtist || hasYear) {
                    sb = new StringBuilder();
                    sb.append(title);
                    sb.append(" ");
                    sb.append("(");
                    // The three branches put a comma only between parts that exist. Artist and
                    // year alone give "(Host, date)", and a year alone gives "(date)". The year
                    // string goes through DateParser and is shown as a localized abbreviated date.
                    if (hasAlbum) {
                        sb.append(album);
                        if (hasArtist) {
                            sb.append(", ");
                            sb.append(artist);
                        }
                        if (hasYear) {
                            sb.append(", ");
                            sb.append(DateUtils.formatDateTime(this,
                                    DateParser.parse(year).getTime(),
                                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
                        }
                    } else if (hasArtist) {
                        sb.append(artist);
                        if (hasYear) {
                            sb.append(", ");
                            sb.append(DateUtils.formatDateTime(this,
                                    DateParser.parse(year).getTime(),
                                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
                        }
                    } else if (hasYear) {
                        sb.append(DateUtils.formatDateTime(this,
                                DateParser.parse(year).getTime(),
                                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
                    }
                    sb.append(")");
                    title = sb.toString();
                }
                // The URI is appended in both the bracketed and the plain-title case.
                title = (title.length() > 0 ? title + " " : title) + track.getUri();
            } else {
                String uri = track.getUri();
                if (uri != null && uri.length() > 0) {
                    title = track.getUri();
                } else {
                    title = "";
                }
            }
        }
        return this.getString(R.string.listening_to, title);
    }

    /**
     * Asks SetRingtoneService to install the track at a playlist position as ringtone,
     * notification or alarm sound. It passes the item, the playlist folder and the RingtoneManager
     * type as extras. Each failed precondition shows its own long toast instead: no mounted
     * external storage, no playlist, an invalid position or missing item, a live stream, or a
     * ringtone request on a device without telephony. The outcome later arrives as a broadcast
     * handled by SetRingtoneReceiver.
     */
    private void setAsRingtone(int position, int type) {
        String s = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(s)) {
            AudioItem clickedItem = null;
            if (playlist != null) {
                // An out-of-range position leaves clickedItem null, which falls through to the
                // could-not-get-item toast.
                if (playlist.isValidIndex(position)) {
                    clickedItem = playlist
                            .getItem(position);
                }
                if (clickedItem != null) {
                    if (!clickedItem.getTrackType().isLiveStream()) {
                        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
                        // A missing TelephonyManager counts as a phone being present; only an
                        // explicit PHONE_TYPE_NONE blocks a ringtone. Notification and alarm
                        // sounds pass this check on any device.
                        boolean phoneAvailable = !(tm != null && tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE);
                        if (phoneAvailable || type != RingtoneManager.TYPE_RINGTONE) {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev232445.app387456.SetRingtoneService.AUDIO_ITEM", clickedItem);
                            intent.putExtra("com.mivorio.dev232445.app387456.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            intent.putExtra("com.mivorio.dev232445.app387456.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(intent);
                        } else {
                            Toast t = Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG);
                            t.show();
                        }
                    } else {
                        Toast t = Toast.makeText(this, getString(R.string.unable_to_set_live_stream, this.ringtoneTypeName(type)), Toast.LENGTH_LONG);
                        t.show();
                    }
                } else {
                    Toast t = Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
                    t.show();
                }
            } else {
                Toast t = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                t.show();
            }
        } else {
            Toast t = Toast.makeText(this,
                    this.getString(R.string.unable_to_set_no_external_storage,
                            this.ringtoneTypeName(type)),
                    Toast.LENGTH_LONG);
            t.show();
        }
    }

    /**
     * Asks the playlist manager service to load the saved JSON playlist file, passing the given
     * age limit as MAX_AGE_MILLISECS. The answer comes back as PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED to the playlist manager receiver. The second answer starts a fresh
     * expansion.
     */
    private void loadPlaylist(long maxAgeInMilliseconds) {
        Intent intent = new Intent("com.mivorio.dev232445.app387456.Podcast9260.PlaylistManager.action.LOAD", null, this,
                Podcast9260_PlaylistManager.class);
        intent.putExtra(
                "com.mivorio.dev232445.app387456.PlaylistManager.extra.FILENAME",
                "Podcast9260_playlist.json");
        intent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeInMilliseconds);
        this.startService(intent);
    }

    /**
     * Binds the current playlist and cache service to the list, then restores the saved scroll
     * position and, on a fresh launch only, syncs with the player. The adapter is created once;
     * later calls swap the playlist into it. A cache is set only when one is bound, so this method
     * never clears an existing cache. Nothing happens when lv is null.
     */
    void refreshListAdapter(ListView lv) {
        if (lv != null) {
            if (getListAdapter() == null) {
                PlaylistAdapter listAdapter = new PlaylistAdapter(
                        this, playlist, audioCacheService, R.layout.podcast_list_row_podcast9260);
                setListAdapter(listAdapter);
            } else {
                PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(playlist);
                    if (audioCacheService != null) {
                        listAdapter.setCacheStore(audioCacheService);
                    }
                }
            }
            // Restores the row index and pixel offset written by saveListPosition. Both default to
            // 0, which is the top of the list.
            SharedPreferences preferences = this.getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                int listPosition = preferences.getInt("listIndex", 0);
                int listOffset = preferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(listPosition, listOffset);
            }
            // If the playlist or the service is still missing, the flag stays set, so a later call
            // can still perform this one-time sync.
            if (needsInitialSync && playlist != null && audioService != null) {
                // Sync with player status
                boolean playingThisPlaylist = playlist.isSamePlaylist(audioService
                        .getPlaylist());
                // Starts track 0 when the player is stopped, or paused on a different playlist. A
                // paused session of this same playlist, or anything already playing, is left
                // alone.
                if (audioService.isStopped()
                        || (audioService.isPaused() && !playingThisPlaylist)) {
                    playTrack(0);
                }
                needsInitialSync = false;
            }
        }
    }

    /**
     * Applies the repeat mode to the service and the playlist when present. It stores the enum
     * name under REPEAT_MODE in the preference file named after SoundBoardActivity, and shows a
     * non-empty message in the reused toast.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        SharedPreferences preferences = getSharedPreferences(
                "com.mivorio.dev232445.app387456.SoundBoardActivity", MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                // commit writes the preference synchronously before the toast is shown.
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            if (message != null && message.length() > 0) {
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
     * Keeps the text in statusText so it can be saved and shown again after recreation.
     */
    void showTrackTitle(String text) {
        statusText = text;
        updateTrackTitle();
    }

    private void updateTrackTitle() {
        // The view is looked up lazily. After playTrack or onStop reset the field, the next call
        // looks it up again.
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(statusText);

        }
    }

    /**
     * Shows text in the current-time view, looked up on first use.
     */
    void setTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * True only when a cache service is bound, the URI is non-empty, and a file exists at the
     * cache path that service reports for the URI.
     */
    boolean hasCachedFile(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Starts playback of a playlist position through the audio service and binds the service if it
     * is not bound yet. A list adapter must exist, because the track is read from it. The
     * playlist's current index moves first, even when no play intent is then sent because the item
     * or the service is missing.
     */
    final void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        AudioItem track = (AudioItem) getListAdapter().getItem(
                position);
        if (track != null && audioService != null) {
            // The service receives this playlist and refreshes before the play intent, so
            // TRACK_INDEX refers to positions in this playlist.
            audioService.setPlaylist(playlist);
            audioService.syncPlaylist();
            audioService.setUserInitiated(true);
            Class<?> serviceClass = audioService.getClass();
            Intent intent = new Intent(audioService.getPlayAction(), null, this,
                    serviceClass);
            intent.putExtra("com.mivorio.dev232445.app387456.extra.TRACK_INDEX", position);
            if (audioCacheService != null) {
                int seekPosition = audioCacheService.getPosition(track.getUri());
                // A saved position is sent as SEEK_TO only when it is 0 or more. Negative values
                // leave the extra out.
                if (seekPosition >= 0) {
                    intent.putExtra(
                            "com.mivorio.dev232445.app387456.extra.SEEK_TO", seekPosition);
                }
            }

            this.startService(intent);
            // Dropping the cached title view forces updateTrackTitle to look it up again.
            trackTitleView = null;
            if (!audioServiceBound) {
                audioServiceBinding = true;
                // Binds with the same play intent. The binding flag keeps bindAudioService from
                // starting another bind before the connection reports back.
                bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
            }
        }
    }

    // Hands the new playlist to the audio service, keeping the service's current track and order
    void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist oldPlaylist = audioService.getPlaylist();
            // When the service has no playlist yet, the index remapping and the track order copy
            // are skipped and the new playlist is simply handed over.
            if (oldPlaylist != null) {
                // When the service still holds the activity's own playlist, only the player
                // state is copied. Otherwise the service must be on the same logical
                // playlist as the new one; if not, the method returns without touching the
                // service, so other playback keeps running.
                if (!oldPlaylist.equals(playlist)) {
                    if (!oldPlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The service's current index is kept when the item at that index is still the
                    // one it is playing. Otherwise the playing item is searched in the new
                    // playlist, first as an item and then by URI. For example, if index 4 no
                    // longer holds the playing track and that track now sits at 6, then 6 becomes
                    // the current index.
                    int currentTrack = oldPlaylist.getCurrentIndex();
                    if (currentTrack == -1
                            || !AudioItem.isSameItem(oldPlaylist.getItem(currentTrack),
                            audioService.getCurrentItem())) {
                        AudioItem track = audioService.getCurrentItem();
                        if (track != null) {
                            currentTrack = newPlaylist.indexOfItem(track);
                            if (currentTrack == -1) {
                                currentTrack = newPlaylist.indexOfUri(track.getUri());
                            }
                        } else {
                            currentTrack = -1;
                        }
                    }
                    // An index of -1 or out of range leaves the new playlist's own current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(currentTrack)) {
                        newPlaylist.setCurrentIndex(currentTrack);
                    }
                }
                // The service's player state is copied into the new playlist whenever the service
                // already had a playlist.
                newPlaylist.setPlayerState(audioService.getPlayerState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.syncPlaylist();
        }
    }

    /**
     * Maps a RingtoneManager type to its display name for toasts. Any other value throws
     * IllegalArgumentException, so callers may pass only the three types handled here.
     */
    private String ringtoneTypeName(int type) {
        final String name;
        switch (type) {
            case RingtoneManager.TYPE_ALARM:
                name = this.getString(R.string.alarm_sound);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                name = this.getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_RINGTONE:
                name = this.getString(R.string.ringtone);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return name;
    }

    /**
     * Starts a full expansion of the bundled track resources by the playlist manager service and
     * shows the refresh spinner. The built playlist goes into the manager's static
     * current-playlist slot. The intent names the four resource arrays and the JSON file and asks
     * the service to save after expanding. The result arrives as PLAYLIST_EXPANDED or ERROR in the
     * playlist manager receiver, which hides the spinner.
     */
    final void expandPlaylist() {
        Intent intent = new Intent(
                "com.mivorio.dev232445.app387456.Podcast9260.PlaylistManager.action.EXPAND",
                null, getApplicationContext(),
                Podcast9260_PlaylistManager.class);

        // Uses the same name, mode, play order, repeat mode and episode activity as the resource
        // build in onCreate.
        Playlist tempPlaylist = new PlaylistExpander(this).setFolder("Podcast9260/podcast_playlist_387456_232445_9260")
                .setMode(PlaylistMode.MANUAL).setPlayOrder(getShuffleMode()).setRepeatMode(RepeatMode.OFF)
                .setDetailActivity("com.mivorio.dev232445.app387456.Podcast9260_Episode").build();

        if (tempPlaylist != null) {
            Podcast9260_PlaylistManager.setCurrentPlaylist(tempPlaylist);
            intent.putExtra(
                    "com.mivorio.dev232445.app387456.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Podcast9260_track_files);
            intent.putExtra(
                    "com.mivorio.dev232445.app387456.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Podcast9260_track_titles);
            intent.putExtra(
                    "com.mivorio.dev232445.app387456.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Podcast9260_track_descriptions);
            intent.putExtra(
                    "com.mivorio.dev232445.app387456.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Podcast9260_track_types);
            intent.putExtra(
                    "com.mivorio.dev232445.app387456.PlaylistManager.extra.FILENAME",
                    "Podcast9260_playlist.json");
            intent.putExtra(
                    "com.mivorio.dev232445.app387456.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);
            startService(intent);
            showRefreshProgress();
        } else {
            Toast t = Toast.makeText(this,
                    R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG);
            t.show();
            refreshListAdapter(getListView());
        }
    }

    /**
     * Returns the play order that this activity applies to playlists it builds or receives from
     * the manager. The value starts as SEQUENTIAL and the playlist and service are consulted only
     * when it is null, so callers receive SEQUENTIAL.
     */
    final PlayOrder getShuffleMode() {
        PlayOrder shuffleMode = PlayOrder.SEQUENTIAL;
        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.getPlayOrder();
            } else if (audioService != null) {
                shuffleMode = audioService.getPlayOrder();
            } else {
                shuffleMode = PlayOrder.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    /**
     * Stores the first visible row and the pixel offset of its top edge in this activity's private
     * preferences. It also stores the playlist's player state name and current index. A list with
     * no visible children stores an offset of 0. The method runs in onPause and before a manual
     * refresh, so refreshListAdapter can return the list to the same place after the playlist is
     * replaced.
     */
    private void saveListPosition() {
        int listPosition = getListView().getFirstVisiblePosition();
        View listItem = getListView().getChildAt(0);
        int listOffset = listItem == null ? 0 : listItem.getTop();
        SharedPreferences preferences = this.getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", listPosition);
                editor.putInt("listTop", listOffset);
                if (playlist != null) {
                    editor.putString("playerState", playlist
                            .getPlayerState().name());
                    editor.putInt("currentTrack",
                            playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True when the bound service holds a playlist that isSamePlaylist matches to this one; it
     * does not check whether audio is actually playing. It routes previous and next to the
     * service, and the audio receiver uses it to ignore other playlists.
     */
    final boolean isCurrentPlaylistPlaying() {
        return (audioService != null) && (playlist != null)
                && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Builds a plain-text ACTION_SEND intent describing what is being heard. An active service
     * gives listening_to with its now-playing text, which is skipped when empty or equal to
     * no_track, followed by the current item's URI. Otherwise the playlist's current item, when
     * one is set, is described by describeTrack. If both give nothing, the app's display name is
     * shared inside listening_to.
     */
    private Intent buildShareIntent() {
        String title = "";
        if (audioService != null && audioService.isActive()) {
            String name = audioService.getNowPlayingText();
            if (name != null && name.length() > 0
                    && !name.equals(this.getString(R.string.no_track))) {
                title = getString(R.string.listening_to, name);
            }
            AudioItem currentTrack = audioService.getCurrentItem();
            // The URI is appended even when no usable now-playing text was found. In that case the
            // URI alone becomes the text.
            if (currentTrack != null) {
                if (title.length() > 0) {
                    title += " ";
                }
                title += currentTrack.getUri();
            }
        } else if (playlist != null) {
            if (playlist.getCurrentIndex() != -1) {
                title = describeTrack(playlist.getCurrentItem());
            }
        }
        if (title.length() == 0) {
            title = getString(R.string.listening_to,
                    UiHelper.getActivityTitle(this, this.themeStyle));
        }
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, title);
        return intent;
    }

    /**
     * Replaces the refresh action with an indeterminate progress view when the menu item exists.
     * Before onCreateOptionsMenu has run there is no item, so refreshInProgress records the
     * request, and onCreateOptionsMenu calls back here once it finds the item. The flag is cleared
     * once the spinner is actually shown.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem
                    .setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        } else {
            refreshInProgress = true;
        }
    }

    /**
     * Restores the normal refresh icon and clears the pending flag, so a spinner requested before
     * the menu existed is dropped as well.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshInProgress = false;
    }

    /**
     * The intent names only the file, so the playlist itself is published through the manager's
     * static slot before the SAVE action starts. The PLAYLIST_SAVED broadcast needs no handling.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev232445.app387456.Podcast9260.PlaylistManager.action.SAVE", null, this,
                Podcast9260_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.FILENAME",
                "Podcast9260_playlist.json");
        Podcast9260_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Binds the audio service unless a bind is done or under way. Only the binding flag is set
     * here. The START action and the player type extra match those sent by the play button and by
     * download autoplay.
     */
    final void bindAudioService() {
        if (!audioServiceBound && !audioServiceBinding) {
            audioServiceBinding = true;
            Intent intent = new Intent(
                    "com.mivorio.dev232445.app387456.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 2);
            bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent result) {
        super.onActivityResult(requestCode, resultCode, result);

    }

    @Override
    public void onBackPressed() {
        ActivityHooks.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles the transport buttons. Play, pause and stop always go to the service and are ignored
     * until it is bound. Previous and next go to the service only while it holds this playlist;
     * otherwise they move the playlist's own current index and redraw the list.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int viewId = view.getId();
            if (viewId == R.id.play) {
                if (audioService != null) {
                    // Play first hands this playlist to the service, so a different playlist that
                    // was playing is replaced before the index is used.
                    audioService.setPlaylist(playlist);
                    audioService.syncPlaylist();
                    Class<?> serviceClass = audioService.getClass();

                    Intent intent = new Intent(audioService.getPlayAction(), null,
                            this, serviceClass);
                    intent.putExtra(
                            "com.mivorio.dev232445.app387456.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 2);
                    this.startService(intent);
                }
            } else if (viewId == R.id.pause) {
                if (audioService != null) {
                    Class<?> serviceClass = audioService.getClass();
                    Intent intent = new Intent(audioService.getPauseAction(), null, this,
                            serviceClass);
                    this.startService(intent);
                }
            } else if (viewId == R.id.stop) {
                if (audioService != null) {
                    Class<?> serviceClass = audioService.getClass();
                    Intent intent = new Intent(audioService.getStopAction(), null, this,
                            serviceClass);
                    this.startService(intent);
                }
            } else if (viewId == R.id.prev) {
                if (isCurrentPlaylistPlaying()) {
                    Class<?> serviceClass = audioService.getClass();
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this,
                            serviceClass);
                    this.startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.moveToPrevious();
                        // Does not sync with player
                        BaseAdapter a = (BaseAdapter) getListAdapter();
                        if (a != null) {
                            a.notifyDataSetChanged();
                        }
                    } else {
                        Toast t = Toast.makeText(this,
                                R.string.error_no_playlist,
                                Toast.LENGTH_LONG);
                        t.show();
                    }
                }
            } else if (viewId == R.id.next) {
                if (isCurrentPlaylistPlaying()) {
                    Class<?> serviceClass = audioService.getClass();
                    Intent intent = new Intent(audioService.getNextAction(), null, this,
                            serviceClass);
                    this.startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.moveToNext(AdvanceReason.MANUAL);
                        // Does not sync with player
                        BaseAdapter a = (BaseAdapter) getListAdapter();
                        if (a != null) {
                            a.notifyDataSetChanged();
                        }
                    } else {
                        Toast t = Toast.makeText(this,
                                R.string.error_no_playlist,
                                Toast.LENGTH_LONG);
                        t.show();
                    }
                }
            } else if (viewId == R.id.indicator_shuffle_box) {
                if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
                    PlayOrder mode = PlayOrder.SHUFFLE;
                } else {
                    PlayOrder mode = PlayOrder.SEQUENTIAL;
                }
            } else if (viewId == R.id.indicator_repeat_box) {
                RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
                switch (repeatMode) {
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
                }
            }
        }
    }

    /**
     * Runs the context-menu action picked for a row. The group id set in onCreateContextMenu names
     * the action, and the item id carries the list position, which becomes a playlist index by
     * adding playlistOffset; row 2 with offset 0 acts on track 2. Every known group reports the
     * event as handled even when a precondition fails and nothing happens. Unknown groups and an
     * item id of -1 go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean processed = false;
        int listIndex = item.getItemId();
        if (listIndex != -1) {
            int trackIndex = listIndex + playlistOffset;
            AudioItem clickedItem;
            switch (item.getGroupId()) {
                case 13:
                    // Cancel download
                    if (playlist != null && audioCacheService != null) {
                        clickedItem = playlist
                                .getItem(trackIndex);
                        if (clickedItem != null) {
                            audioCacheService
                                    .cancelDownload(clickedItem
                                            .getUri());
                        }
                    }
                    processed = true;
                    break;
                // Downloads go through the bound cache service when there is one, otherwise
                // through a DOWNLOAD intent carrying the URI and an AUTOPLAY extra. The third
                // download argument is true here and false for download only, the same as that
                // extra.
                case 11:
                    // Download and play
                    if (playlist != null) {
                        clickedItem = playlist
                                .getItem(trackIndex);
                        // Only remote items that are not live streams are downloaded. Other items
                        // are ignored without a message.
                        if (clickedItem != null
                                && clickedItem.isRemote()
                                && !clickedItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(clickedItem
                                                .getUri(),
                                        false, true);
                            } else {
                                Intent intent = new Intent(
                                        "com.mivorio.dev232445.app387456.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra(
                                        "com.mivorio.dev232445.app387456.extra.FROM_URI",
                                        clickedItem.getUri());
                                intent.putExtra(
                                        "com.mivorio.dev232445.app387456.extra.AUTOPLAY",
                                        true);
                                this.startService(intent);
                            }
                        }
                    }
                    processed = true;
                    break;
                case 12:
                    // Download only
                    if (playlist != null) {
                        clickedItem = playlist
                                .getItem(trackIndex);
                        if (clickedItem != null
                                && clickedItem.isRemote()
                                && !clickedItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(clickedItem
                                                .getUri(),
                                        false, false);
                            } else {
                                Intent intent = new Intent(
                                        "com.mivorio.dev232445.app387456.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra(
                                        "com.mivorio.dev232445.app387456.extra.FROM_URI",
                                        clickedItem.getUri());
                                intent.putExtra(
                                        "com.mivorio.dev232445.app387456.extra.AUTOPLAY",
                                        false);
                                this.startService(intent);
                            }
                        }
                    }
                    processed = true;
                    break;
                case 19:
                    // Delete
                    if (playlist != null) {
                        // Removes the cached copy. The later DELETED broadcast shows a toast only
                        // when the URI belongs to this playlist.
                        clickedItem = playlist.getItem(trackIndex);
                        if (clickedItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.delete(clickedItem
                                        .getUri());
                            } else {
                                Intent intent = new Intent(
                                        "com.mivorio.dev232445.app387456.AudioCache.action.DELETE",
                                        null, getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra(
                                        "com.mivorio.dev232445.app387456.extra.FROM_URI",
                                        clickedItem.getUri());
                                this.startService(intent);
                            }
                        }
                    }
                    processed = true;
                    break;
                // Stream (14) and Play (15) both start the track through playTrack. playTrack
                // reads from the list adapter, which must already be set.
                case 14:
                    playTrack(trackIndex);
                    processed = true;
                    break;
                case 15:
                    playTrack(trackIndex);
                    processed = true;
                    break;
                case 16:
                    // Pause
                    if (audioService != null && playlist != null) {
                        // Pause and stop act only when the service holds this playlist and its
                        // current index is the clicked track. Otherwise the choice is ignored
                        // without a message.
                        boolean playingThisPlaylist = playlist
                                .isSamePlaylist(audioService
                                        .getPlaylist());
                        boolean playingThisTrack = playingThisPlaylist
                                && playlist
                                .isCurrentIndex(trackIndex);
                        if (playingThisTrack) {
                            audioService.syncPlaylist();
                            audioService.setUserInitiated(true);
                            Intent intent = new Intent(
                                    audioService.getPauseAction(),
                                    null, this, audioService.getClass());
                            this.startService(intent);
                        }
                    }
                    processed = true;
                    break;
                case 17:
                    // Stop
                    if (audioService != null && playlist != null) {
                        boolean playingThisPlaylist = playlist
                                .isSamePlaylist(audioService
                                        .getPlaylist());
                        boolean playingThisTrack = playingThisPlaylist
                                && playlist
                                .isCurrentIndex(trackIndex);
                        if (playingThisTrack) {
                            audioService.syncPlaylist();
                            audioService.setUserInitiated(true);
                            Intent intent = new Intent(
                                    audioService.getStopAction(),
                                    null, this, audioService.getClass());
                            this.startService(intent);
                        }
                    }
                    processed = true;
                    break;
                case 18:
                    // Rewind
                    boolean updateUi = false;
                    // Rewind sets the track's saved position in the cache service to 0. If the
                    // track is the one loaded in the service, it also seeks the player to 0. The
                    // list is redrawn only when one of these happened, so a missing cache service
                    // for an idle track changes nothing.
                    if (audioService != null && playlist != null) {
                        boolean playingThisPlaylist = playlist
                                .isSamePlaylist(audioService
                                        .getPlaylist());
                        boolean playingThisTrack = playingThisPlaylist
                                && playlist
                                .isCurrentIndex(trackIndex);
                        if (playingThisTrack) {
                            audioService.syncPlaylist();
                            audioService.setUserInitiated(true);
                            audioService.seekTo(0);
                            updateUi = true;
                            if (audioCacheService != null) {
                                audioCacheService.setPosition(playlist.getUri(trackIndex), 0);
                            }
                        } else if (audioCacheService != null) {
                            audioCacheService.setPosition(playlist.getUri(trackIndex), 0);
                            updateUi = true;
                        }
                    }
                    if (updateUi) {
                        // Sync with player
                        BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                        if (listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }
                    }
                    processed = true;
                    break;
                case 6:
                    // Info
                    if (playlist != null) {
                        clickedItem = playlist
                                .getItem(trackIndex);
                        if (clickedItem != null) {
                            clickedItem.getTrackType().isLiveStream();
                            // Stores the item and opens progress dialog 3. onPrepareDialog then
                            // starts the metadata load for it.
                            trackInfoItem = clickedItem;
                            showDialog(
                                    3);
                        }
                    }
                    processed = true;
                    break;
                case 4:
                    // Share
                    if (shareAllowed) {
                        clickedItem = null;
                        if (playlist != null) {
                            clickedItem = playlist.getItem(trackIndex);
                            if (clickedItem != null) {
                                // Shares the clicked row as described by describeTrack. When that
                                // text is empty, the app's display name inside listening_to is
                                // used instead.
                                String track = describeTrack(clickedItem);
                                if (track.length() == 0) {
                                    track = getString(R.string.listening_to,
                                            UiHelper.getActivityTitle(this, this.themeStyle));
                                }
                                Intent intent = new Intent(
                                        android.content.Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(android.content.Intent.EXTRA_TEXT,
                                        track);
                                startActivity(intent);
                            } else {
                                Toast t = Toast.makeText(this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG);
                                t.show();
                            }
                        } else {
                            Toast t = Toast.makeText(this,
                                    R.string.error_no_playlist,
                                    Toast.LENGTH_LONG);
                            t.show();
                        }
                    }
                    processed = true;
                    break;
                case 1:
                    // Ringtone, notification and alarm actions run only when their allow flag is
                    // set, and they are reported as handled either way.
                    if (ringtoneAllowed) {
                        setAsRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    }
                    processed = true;
                    break;
                case 2:
                    if (notificationAllowed) {
                        setAsRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    processed = true;
                    break;
                case 3:
                    if (alarmAllowed) {
                        setAsRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
                    }
                    processed = true;
                    break;
                default:
                    processed = super.onContextItemSelected(item);
                    break;
            }
        } else {
            processed = super.onContextItemSelected(item);
        }
        return processed;
    }

    /**
     * Sets up the list screen and obtains the playlist. Saved state restores the info-dialog
     * fields, status text and refresh flags. If the playlist manager is already loading or
     * expanding, no new request is made, and the spinner shows for an expansion. Otherwise an
     * expandable playlist is requested from the saved file, while a plain one is built directly
     * from the resource arrays and bound to the list at once.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.audio_list);

        // extract theme
        if (this.themeStyle == -1) {
            this.themeStyle = UiHelper.getActivityIndex(this);
        }

        // Set up action bar
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            UiHelper.setupActionBar(actionBar, false,
                    styleHelper.getResourceId(this, "button_grid"));
            UiHelper.applyActionBarStyle(actionBar, themeStyle);
        }

        ListView lv = getListView();
        // Long-pressing a row opens the menu built in onCreateContextMenu.
        this.registerForContextMenu(lv);

        // Tint the view that covers the background image
        View frostingView = this.findViewById(R.id.background_frosting);
        if (frostingView != null) {
            frostingView.setBackgroundColor(0x7f333333);
        }

        // Set up instance state
        boolean showDetails = false;
        // These keys must match the ones written in onSaveInstanceState.
        if (savedInstanceState != null) {
            // Restore saved instance state
            this.showingTrackInfo = savedInstanceState
                    .getBoolean("ShowingTrackInfo");
            this.trackInfoItem = savedInstanceState
                    .getParcelable("GettingTrackInfo");
            if (this.trackInfoItem != null) {
                showDetails = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState
                    .getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState
                    .getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState
                    .getInt("TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");
            if (this.statusText != null) {
                this.showTrackTitle(statusText);
            }
            refreshInProgress = savedInstanceState
                    .getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState
                    .getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState
                    .getBoolean("PlaylistIsExpandable");

        }
        // True only on a fresh launch, so recreating the screen never triggers the auto-start in
        // refreshListAdapter.
        needsInitialSync = savedInstanceState == null;
        final boolean loadingOrExpanding = Podcast9260_PlaylistManager.isLoadingOrExpanding(this);
        if (loadingOrExpanding) {
            // On a fresh launch while the manager is busy, the expandability flags are computed
            // here. After recreation they were already restored from the bundle.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Podcast9260_track_types, R.array.Podcast9260_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Podcast9260_PlaylistManager.isExpanding(this)) {
                this.showRefreshProgress();
            }
        } else {
            boolean expandable = Playlist.isExpandable(this,
                    R.array.Podcast9260_track_types,
                    R.array.Podcast9260_track_files);
            playlistExpandable = expandable;
            if (expandable) {
                needRefreshAction = true;
                long expiry = 24L * 60L * 60L * 1000L; // One day in ms
                // When the info dialog is being restored, the age limit passed to loadPlaylist is
                // 0 instead of one day (86,400,000 ms).
                if (showDetails
                        || showingTrackInfo) {
                    expiry = 0L;
                }
                this.loadPlaylist(expiry);
            } else {
                // Build the playlist from the bundled resources
                PlaylistExpander expander = new PlaylistExpander(this);
                // The arrays are set on the builder here, so build returns a filled playlist and
                // the list is bound without waiting for a broadcast.
                Playlist tempPlaylist = expander.setFolder("Podcast9260/podcast_playlist_387456_232445_9260").setTrackResources(this, R.array.Podcast9260_track_files, R.array.Podcast9260_track_titles, R.array.Podcast9260_track_descriptions, R.array.Podcast9260_track_types).setMode(PlaylistMode.MANUAL).setPlayOrder(getShuffleMode()).setRepeatMode(RepeatMode.OFF).setDetailActivity("com.mivorio.dev232445.app387456.Podcast9260_Episode").build();
                playlist = tempPlaylist;
                this.refreshListAdapter(lv);
            }
        }

        // Set volume control stream
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityHooks.onCreate(this, (LinearLayout) this.findViewById(R.id.contentLayout));
        StartupHelper.init(this);
    }

    /**
     * Builds the per-row context menu from the track and from the live cache and player state.
     * Group ids name the actions: 11 download and play, 12 download, 13 cancel download, 14
     * stream, 15 play, 16 pause, 17 stop, 18 rewind, 19 delete, and 4 share. The item id carries
     * the list position for onContextItemSelected. Download, playback and delete entries need a
     * bound cache service, and share needs only shareAllowed. Nothing is added when the playlist
     * is null or the index is invalid.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int clickedPosition = info.position;
        int clickedTrack = clickedPosition + playlistOffset;
        if (playlist != null && playlist.isValidIndex(clickedTrack)) {
            AudioItem track = playlist.getItem(clickedTrack);

            if (track != null) {
                menu.setHeaderTitle(track.getTitle());

            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (audioCacheService != null) {
                String trackName;
                boolean optionAdded;
                // The first branch covers remote tracks that are not stream-only and not yet
                // cached. Every other track, including local and already cached ones, takes the
                // second branch, where play controls follow the playlist's player state.
                if (track != null && track.isRemote() && !track.isLiveStream() &&
                        !this.audioCacheService.isCached(track.getUri())) {
                    // Add download options
                    if (downloadOptionsEnabled) {
                        trackName = track.getUri();
                        optionAdded = false;
                        if (audioCacheService != null) {
                            CacheStatus status = this.audioCacheService
                                    .getStatus(trackName);
                            // Download choices are hidden while the file is queued, downloading,
                            // downloaded or playing. Download-and-play is also hidden while the
                            // file is streaming.
                            optionAdded = status != CacheStatus.QUEUED
                                    && status != CacheStatus.DOWNLOADING
                                    && status != CacheStatus.DOWNLOADED
                                    && status != CacheStatus.PLAYING;
                        }
                        if (optionAdded) {
                            if (audioCacheService.getStatus(track.getUri()) != CacheStatus.STREAMING) {
                                menu.add(
                                        11,
                                        info.position,
                                        0,
                                        R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(
                                    12,
                                    info.position,
                                    0,
                                    R.string.audio_context_menu_download);
                        }
                    }
                    trackName = track.getUri();
                    optionAdded = false;
                    if (audioCacheService != null) {
                        // Cancel appears only during an active download.
                        optionAdded = this.audioCacheService.getStatus(trackName) == CacheStatus.DOWNLOADING;
                    }

                    if (optionAdded) {
                        menu.add(13,
                                info.position,
                                0,
                                R.string.audio_context_menu_cancel_download);

                    }
                    trackName = track.getUri();
                    optionAdded = false;
                    if (audioCacheService != null) {
                        CacheStatus status = audioCacheService
                                .getStatus(trackName);
                        // Stream is offered unless the file is already streaming, downloading,
                        // downloaded or playing.
                        optionAdded = status != CacheStatus.STREAMING
                                && status != CacheStatus.DOWNLOADING
                                && status != CacheStatus.DOWNLOADED
                                && status != CacheStatus.PLAYING;
                    }
                    if (optionAdded) {
                        menu.add(14,
                                info.position,
                                0,
                                R.string.audio_context_menu_stream);
                    }
                    boolean playingThisPlaylist = this.audioService != null &&
                            playlist.isSamePlaylist(this.audioService
                                    .getPlaylist());
                    boolean playingThisTrack = playingThisPlaylist
                            && playlist.isCurrentIndex(clickedTrack);
                    // For the track loaded in the service: pause shows while it plays, stop while
                    // it plays or is paused, and rewind when the player position is above 0. When
                    // that track is neither playing nor paused, or is not loaded at all, rewind
                    // depends on a saved cache position above 0.
                    if (playingThisTrack) {
                        if (this.audioService.isPlaying()) {
                            menu.add(
                                    16,
                                    info.position,
                                    0,
                                    R.string.audio_context_menu_pause);
                        }
                        if (this.audioService.isPlaying() ||
                                this.audioService.isPaused()) {
                            menu.add(
                                    17,
                                    info.position,
                                    0,
                                    R.string.audio_context_menu_stop);
                            if (audioService != null
                                    && audioService.getPosition() > 0) {
                                menu.add(
                                        18,
                                        info.position,
                                        0,
                                        R.string.audio_context_menu_rewind);
                            }

                        } else if (audioCacheService.getPosition(track.getUri()) > 0) {
                            menu.add(18,
                                    info.position,
                                    0,
                                    R.string.audio_context_menu_rewind);
                        }
                    } else {
                        if (audioCacheService.getPosition(track.getUri()) > 0) {
                            menu.add(18,
                                    info.position,
                                    0,
                                    R.string.audio_context_menu_rewind);
                        }
                    }
                } else {
                    boolean playingThisPlaylist = audioService != null &&
                            playlist.isSamePlaylist(this.audioService
                                    .getPlaylist());
                    boolean playingThisTrack = playingThisPlaylist
                            && playlist.isCurrentIndex(clickedTrack);

                    // In this branch the playlist's player state decides. Play is hidden only
                    // while this track is playing, pause shows while playing or preparing, and
                    // stop shows whenever the state is not Stopped.
                    PlayerState st = playlist.getPlayerState();

                    if (!(playingThisTrack && st == PlayerState.Playing)) {
                        menu.add(15,
                                info.position,
                                0,
                                R.string.audio_context_menu_play);
                    }
                    if (playingThisTrack) {
                        if (st == PlayerState.Playing || st == PlayerState.Preparing) {
                            menu.add(16,
                                    info.position,
                                    0,
                                    R.string.audio_context_menu_pause);

                        }
                        if (st != PlayerState.Stopped) {
                            menu.add(17,
                                    info.position,
                                    0,
                                    R.string.audio_context_menu_stop);
                        }
                        if (audioService != null
                                && audioService.getPosition() > 0) {
                            menu.add(18,
                                    info.position,
                                    0,
                                    R.string.audio_context_menu_rewind);
                        }
                    } else {
                        if (audioCacheService.getPosition(track.getUri()) > 0) {
                            menu.add(18,
                                    info.position,
                                    0,
                                    R.string.audio_context_menu_rewind);
                        }
                    }

                    // Delete is offered only for a file the cache already holds.
                    if (track != null
                            && audioCacheService.isCached(
                            track.getUri())) {
                        menu.add(19, info.position, 0,
                                R.string.audio_context_menu_delete);
                    }

                }
            }
            if (shareAllowed) {
                menu.add(4, info.position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Creates the managed dialogs by id. Dialog 0 comes from DialogFactory. Dialog 2 is the track
     * info dialog, whose view is inflated once and kept in trackInfoView. Dialog 3 is the
     * indeterminate progress dialog shown while track info loads. The activity creates each of
     * these once and reuses it, so content that changes is filled in onPrepareDialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 0:
                dialog = DialogFactory.create(this);
                break;
            case 2:
                LayoutInflater factory = LayoutInflater.from(this);
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok,
                                new Podcast9260ClickListener(this))
                        .setOnCancelListener(new Podcast9260CancelListener(this))
                        .create();
                break;
            case 3: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog
                        .setMessage(this.getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new Podcast9260CancelTaskListener(this));
            }
            break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Inflates the list menu, removes share unless shareEnabled is set and refresh unless
     * needRefreshAction is set, and adds the UiHelper standard items. refreshMenuItem is kept for
     * the spinner methods. A spinner requested before the menu existed is shown here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);
        if (shareEnabled) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) shareMenuItem.getActionProvider();
                shareActionProvider.setShareHistoryFileName("share_history.xml");
                shareActionProvider.setShareIntent(buildShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }

        UiHelper.addCommonMenuItems(inflater, menu, true);
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshInProgress) {
                this.showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a metadata load still running and drops the references to the service, the info item
     * and the background image. Both drawables are detached from the image view before the field
     * is cleared.
     */
    @Override
    protected void onDestroy() {
        ActivityHooks.onDestroy(this);
        super.onDestroy();
        AudioService service = audioService;
        if (this.pendingLoadTask != null) {
            pendingLoadTask.cancel(true);
            this.pendingLoadTask = null;
        }
        this.trackInfoItem = null;
        audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Opens the episode screen for the tapped row. The playlist travels through the manager's
     * static current-playlist slot, and only the index goes in the intent. CLEAR_TOP brings back
     * an episode screen already in the task and closes anything above it.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int trackIndex = position + this.playlistOffset;
        if (trackIndex >= 0) {
            Intent intent = new Intent(this, Podcast9260_Episode.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("TRACK_INDEX", trackIndex);
            Podcast9260_PlaylistManager.setCurrentPlaylist(playlist);
            startActivity(intent);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Handles the list menu. Items not handled here fall through to UiHelper's standard items and
     * then to the superclass. The result is true when any of the three handled the item, and the
     * later handlers are skipped once one succeeds.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean processed;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Class<?> serviceClass = audioService.getClass();
                    Intent intent = new Intent(audioService.getStopAction(), null, this,
                            serviceClass);
                    this.startService(intent);
                }
                processed = true;
                break;
            case R.id.preferences:
                startActivity(new Intent(this, PodcastPreferences.class));
                processed = true;
                break;
            case R.id.refresh:
                // The scroll position is saved first so refreshListAdapter can restore it when the
                // expanded playlist arrives.
                this.saveListPosition();
                this.expandPlaylist();
                processed = true;
                break;
            case R.id.share:
                startActivity(this.buildShareIntent());
                processed = true;
                break;
            case R.id.shuffle_mode_on: {
                PlayOrder mode = PlayOrder.SHUFFLE;
                processed = false;
            }
            break;
            case R.id.shuffle_mode_off: {
                PlayOrder mode = PlayOrder.SEQUENTIAL;
                processed = false;
            }
            break;
            // Repeat changes need a playlist. Without one, the item falls through to the standard
            // handlers.
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    processed = true;
                } else {
                    processed = false;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    processed = true;
                } else {
                    processed = false;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    processed = true;
                } else {
                    processed = false;
                }
                break;
            case R.id.goto_current_track:
                // Opens the episode screen on the current track only when the service holds this
                // playlist and an index is set. Otherwise a toast says there is no current track.
                if (playlist != null && audioService != null) {
                    boolean playingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    int currentTrack = playlist.getCurrentIndex();
                    if (playingThisPlaylist && currentTrack != -1) {
                        Intent intent = new Intent(this, Podcast9260_Episode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", currentTrack);
                        Podcast9260_PlaylistManager.setCurrentPlaylist(playlist);
                        startActivity(intent);
                    } else {
                        Toast t = Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG);
                        t.show();
                    }
                } else {
                    Toast t = Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG);
                    t.show();
                }
                processed = true;
                break;
            default:
                processed = false;
                break;
        }
        if (!processed && !UiHelper.handleMenuItem(this, item) && !super.onOptionsItemSelected(item)) {
            processed = false;
        } else {
            processed = true;
        }
        return processed;
    }

    /**
     * Saves the list scroll position every time the screen leaves the foreground, after the
     * session hooks have run.
     */
    @Override
    protected void onPause() {
        ActivityHooks.pauseSession();
        ActivityHooks.onPause(this);
        super.onPause();
        saveListPosition();
        configurationChanging = false;
    }

    /**
     * For dialog 2, fills the fields from the trackInfo strings; for dialog 3, starts the
     * background load of the selected track's metadata. The loader is kept in pendingLoadTask so
     * onDestroy can cancel it, and the load callbacks receive this activity and the track.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // The fields are filled only while showingTrackInfo is set and the view exists. Each
            // optional field shows its heading, divider line and text together when non-empty, and
            // hides all three with GONE otherwise so an empty field takes no space. A missing
            // title shows track_has_no_title instead.
            if (this.showingTrackInfo && this.trackInfoView != null) {
                TextView titleTextView = (TextView) this.trackInfoView.findViewById(R.id.title_text);
                if (titleTextView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleTextView.setText(trackInfoTitle);
                    } else {
                        titleTextView.setText(getString(R.string.track_has_no_title));
                    }
                }
                View edgeView = trackInfoView.findViewById(R.id.artist_heading);
                View lineView = trackInfoView.findViewById(R.id.artist_line);
                TextView textView = (TextView) trackInfoView.findViewById(R.id.artist_text);

                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (edgeView != null) {
                        edgeView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (edgeView != null) {
                        edgeView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                edgeView = trackInfoView.findViewById(R.id.album_heading);
                lineView = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) trackInfoView.findViewById(R.id.album_text);

                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (edgeView != null) {
                        edgeView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (edgeView != null) {
                        edgeView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                edgeView = trackInfoView.findViewById(R.id.year_heading);
                lineView = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) trackInfoView.findViewById(R.id.year_text);

                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (edgeView != null) {
                        edgeView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (edgeView != null) {
                        edgeView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                edgeView = trackInfoView.findViewById(R.id.shoutcast_heading);
                lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (edgeView != null) {
                        edgeView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (edgeView != null) {
                        edgeView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                edgeView = trackInfoView.findViewById(R.id.description_heading);
                lineView = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView) trackInfoView.findViewById(R.id.description_text);

                if (trackInfoDescription != null
                        && trackInfoDescription.length() > 0) {
                    if (edgeView != null) {
                        edgeView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView) trackInfoView
                                .findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll restore is posted to the scroll view rather than run at
                            // once, so it runs from the view's queue after this method has set the
                            // text.
                            scrollView.post(new Podcast9260ScrollRunnable(this, scrollView));
                        }

                    }
                } else {
                    if (edgeView != null) {
                        edgeView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            AudioItem track = trackInfoItem;
            if (track != null) {
                // Live streams are read by StreamLoadTask from the stream URI, assets through a
                // file descriptor, and any other track by UrlLoadTask from its URI.
                if (track.getTrackType().isLiveStream()) {
                    // Live stream
                    MetadataCallback callback = new MetadataCallback(this, track);
                    StreamLoadTask task = new StreamLoadTask(callback);
                    pendingLoadTask = task;
                    task.execute(track.getUri());
                } else {
                    // Read metadata
                    Podcast9260MetadataCallback callback = new Podcast9260MetadataCallback(this, track);
                    if (track.isAsset()) {
                        MetadataTask task = new MetadataTask(callback);
                        pendingLoadTask = task;
                        try {
                            // Asset paths are relative to the playlist folder when one is set. For
                            // example, folder audio and URI ep1.mp3 open audio/ep1.mp3.
                            String subPath = track.getUri();
                            String folder = playlist != null ? playlist.getFolder() : "Podcast9260/podcast_playlist_387456_232445_9260";
                            if (folder != null && !"".equals(folder)) {
                                subPath = folder + "/" + subPath;
                            }
                            AssetFileDescriptor afd = this.getAssets().openFd(subPath);
                            task.execute(afd);
                        } catch (IOException e) {
                            // When the asset cannot be opened, the load is abandoned, the pending
                            // task and item are cleared, and a runnable is posted to the UI
                            // handler with the track.
                            e.printStackTrace();
                            pendingLoadTask = null;
                            trackInfoItem = null;
                            if (this.uiHandler != null) {
                                uiHandler.post(new Podcast9260LoadRunnable(this, track));
                            }
                        }
                    } else {
                        UrlLoadTask task = new UrlLoadTask(callback);
                        pendingLoadTask = task;
                        task.execute(track.getUri());
                    }
                }
            } else if (this.uiHandler != null) {
                // With no item to inspect, an error runnable is posted instead of starting a load.
                uiHandler.post(new Podcast9260TrackInfoErrorToast(this));
            }
        }
    }

    /**
     * Shows "go to current track" only when the service holds this playlist and the playlist has a
     * current index.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean processed = false;
        MenuItem item = menu.findItem(R.id.goto_current_track);
        if (item != null) {
            if (this.playlist != null && this.audioService != null) {
                boolean enabled = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentTrack = playlist.getCurrentIndex();
                item.setVisible(enabled && currentTrack != -1);
            } else {
                item.setVisible(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * When returning to an expandable playlist, the manager's recorded status picks the next step.
     * After an expansion the resources are expanded again; after a save the file is reloaded with
     * the one-day limit of 86,400,000 ms. Any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            ActivityHooks.restartSession();
            PlaylistStatus playlistStatus = Podcast9260_PlaylistManager.readStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                this.loadPlaylist(24L * 60L * 60L * 1000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Kept until onResume, where the list view applies it.
        this.savedListState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied once and then cleared, so later resumes keep the user's current scroll.
        if (savedListState != null) {
            getListView().onRestoreInstanceState(savedListState);
            this.savedListState = null;
        }
        ActivityHooks.onResume(this);
    }

    /**
     * Marks that a configuration change is under way. onPause resets the flag.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        this.configurationChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the list scroll state and every value onCreate reads back: the info-dialog item and
     * strings, the status text and the refresh flags. The dialog's scroll offset is taken from the
     * live view only while its content exists. Otherwise no offset is written, and onCreate falls
     * back to 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save list view state
        this.savedListState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", savedListState);

        // Save the item whose info is being fetched, if any
        if (this.trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", this.trackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);

        if (this.showingTrackInfo && this.trackInfoView != null) {

            View view = this.trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
                trackInfoScrollY = view.getScrollY();
                outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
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
        outState.putString("StatusText", this.statusText);
    }

    /**
     * Refreshes the action bar and the play mode preference, then binds the audio and cache
     * services and registers receivers for cache, player, ringtone and playlist manager
     * broadcasts. Each bind and registration is guarded by its flag or a null check, and onStop
     * undoes all of them, so the screen listens only while it is started.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityHooks.onStart(this);
        UiHelper.applyActionBarStyle(getSupportActionBar(), themeStyle);
        playbackSource = PodcastPreferences
                .getDefaultPlayMode(this);

        bindAudioService();


        // The cache service is bound with its START action. The binding flag keeps a second bind
        // from starting while one is pending.
        if (!audioCacheBound && !audioCacheBinding) {
            audioCacheBinding = true;
            Intent i = new Intent(
                    "com.mivorio.dev232445.app387456.AudioCache.action.START", null, this,
                    AudioCacheService.class);
            this.bindService(i, audioCacheConnection, BIND_AUTO_CREATE);
        }
        if (audioCacheReceiver == null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter
                    .addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.DOWNLOADED");
            intentFilter
                    .addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.STATUS_CHANGE");
            intentFilter
                    .addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.ALREADY_IN_CACHE");
            intentFilter
                    .addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.DELETED");
            intentFilter
                    .addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.LOADED");
            intentFilter
                    .addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.CANCELLED");
            intentFilter
                    .addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.ERROR");

            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheReceiver = new Podcast9260$AudioCacheServiceReceiver(
                    this);
            if (audioCacheReceiver != null) {
                registerReceiver(audioCacheReceiver,
                        intentFilter);
            }
        }
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter
                    .addAction("com.mivorio.dev232445.app387456.broadcast.STATE_CHANGED");
            intentFilter
                    .addAction("com.mivorio.dev232445.app387456.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter
                    .addAction("com.mivorio.dev232445.app387456.broadcast.POSITION_CHANGED");
            intentFilter
                    .addAction("com.mivorio.dev232445.app387456.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev232445.app387456.broadcast.ERROR");

            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Podcast9260$AudioServiceReceiver(
                    this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, intentFilter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter ringtoneIntentFilter = new IntentFilter();
            ringtoneIntentFilter
                    .addAction("com.mivorio.dev232445.app387456.SetRingtoneService.RINGTONE_SET");
            ringtoneIntentFilter
                    .addAction("com.mivorio.dev232445.app387456.SetRingtoneService.ERROR");

            ringtoneIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Podcast9260$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver,
                        ringtoneIntentFilter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter playlistIntentFilter = new IntentFilter();
            playlistIntentFilter
                    .addAction("com.mivorio.dev232445.app387456.Podcast9260.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistIntentFilter
                    .addAction("com.mivorio.dev232445.app387456.Podcast9260.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistIntentFilter
                    .addAction("com.mivorio.dev232445.app387456.Podcast9260.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistIntentFilter
                    .addAction("com.mivorio.dev232445.app387456.Podcast9260.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistIntentFilter
                    .addAction("com.mivorio.dev232445.app387456.Podcast9260.PlaylistManager.broadcast.ERROR");

            playlistIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Podcast9260$PlaylistManagerReceiver(
                    this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver,
                        playlistIntentFilter);
            }
        }
    }

    /**
     * Undoes onStart. An expandable playlist is saved first unless the manager is already saving
     * or expanding. Then the cache task is cancelled, both services are unbound with their flags
     * reset so onStart binds again, and the four receivers are unregistered and set to null. The
     * adapter loses its cache reference before the cache service is unbound, and the cached views
     * and the refresh spinner are cleared.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (playlistExpandable) {
            if (!Podcast9260_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }
        if (cacheLoadTask != null) {
            cacheLoadTask.cancel(true);
            cacheLoadTask = null;
        }

        if (audioServiceBound || audioServiceBinding) {
            unbindService(audioServiceConnection);
            audioServiceBound = false;
            audioServiceBinding = false;
        }
        PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
        if (listAdapter != null) {
            listAdapter.setCacheStore((CacheStore) null);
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
        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        this.trackTitleView = null;
        this.seekBar = null;
        this.hideRefreshProgress();
        ActivityHooks.stopSession();

    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = this.audioService;
    }

}
