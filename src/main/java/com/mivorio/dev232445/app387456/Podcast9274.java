/*
 * Shows a podcast playlist as a list and drives playback, downloads and ringtone setting through
 * background services. onStart binds AudioService and AudioCacheService and registers four
 * receivers; onStop saves, unbinds and unregisters, so the service fields may be null at any time.
 * An expandable playlist is loaded, expanded and saved by Podcast9274_PlaylistManager, which
 * passes the Playlist through its static setLoadedPlaylist and getLoadedPlaylist and returns
 * results as broadcasts. Otherwise onCreate builds a static playlist from resource arrays. Before
 * a play request the playlist is pushed to the service with setPlaylist and syncPlaylist, and an
 * intent carrying the track index follows.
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
 * Podcast episode list. Plays the episodes through {@link AudioService} and
 * downloads them through {@link AudioCacheService}.
 */
public class Podcast9274 extends SherlockListActivity implements
        View.OnClickListener {
    // Looks up resources by name.
    private static ResourceLookup resourceLookup = new ResourceLookup();

    // Whether download options are offered in the context menu.
    private static boolean downloadEnabled = true;

    // Controls the service that plays audio files and streams.
    AudioService audioService;
    /**
     * Cleared in onStop. Together with audioServiceBinding it keeps bindAudioService and playTrack
     * from binding twice and tells onStop whether to unbind.
     */
    boolean audioServiceConnected = false;

    // Connection to the audio service.
    private ServiceConnection audioServiceConnection = new Podcast9274AudioServiceConnection(this);
    /**
     * Set just before each bindService call for the audio service and cleared in onStop, so a bind
     * that is still pending is also unbound there.
     */
    private boolean audioServiceBinding = false;
    // These are used for downloading items into the cache.
    private ServiceConnection audioCacheConnection = new Podcast9274CacheConnection(this);
    /**
     * May be null before the bind completes and after onStop; the code here tests it first, often
     * falling back to an intent sent to AudioCacheService.
     */
    AudioCacheService audioCacheService;
    boolean audioCacheConnected;
    /**
     * Like audioServiceBinding, marks a pending bind so onStart binds only once and onStop unbinds
     * it.
     */
    private boolean audioCacheBinding;
    // Handler used to post messages back to the main UI thread
    private final Handler handler = new Handler();

    private ProgressTicker callbackHolder = new ProgressTicker(new Podcast9274TickListener(this));
    Runnable updateRunnable = new Podcast9274UpdateRunnable(this);
    // Task for loading the cache in the background.
    Podcast9274CacheLoadTask cacheLoadTask;

    // Saved state of the list view, restored in onResume.
    private Parcelable listState;

    // The broadcast receivers for the services and the playlist manager.
    private Podcast9274$AudioServiceReceiver audioServiceReceiver;
    /**
     * Each receiver field is non-null exactly while that receiver is registered. onStart creates
     * and registers a receiver only when its field is null, and onStop unregisters it and nulls
     * the field, so repeated start and stop cycles never register one twice.
     */
    private Podcast9274$AudioCacheServiceReceiver audioCacheReceiver;
    private Podcast9274$SetRingtoneReceiver ringtoneReceiver;
    private Podcast9274$PlaylistManagerReceiver playlistReceiver;

    // The current status text to be shown in the UI.
    private String statusText;

    // UI elements that are saved so we don't have to search for them every time
    // they need to be updated.
    private TextView trackTitleView;
    private ImageView backgroundImage;
    /**
     * Read by the audio service receiver for position updates, which it skips while this is null;
     * onStop clears it.
     */
    SeekBar seekBar;
    TextView currentTimeView;

    /**
     * Set true in onRetainNonConfigurationInstance and reset to false in onPause.
     */
    private boolean retainingConfig;
    /**
     * Remembers a progress request made before refreshMenuItem existed, so onCreateOptionsMenu can
     * show it. It is saved across recreation under StartProgressWhenActionReady.
     */
    private boolean refreshInProgress;
    /**
     * When false, onCreateOptionsMenu removes the refresh item; onCreate sets it whenever the
     * playlist is expandable.
     */
    private boolean needRefreshAction;
    /**
     * Null until the options menu is created, and kept null when the refresh item is removed.
     */
    private MenuItem refreshMenuItem;

    // The async task that loads a track's metadata.
    TrackLoadTask trackInfoTask;
    /**
     * Restored from the bundle and checked by onPrepareDialog before it fills the track info
     * dialog.
     */
    boolean showingTrackInfo;
    // The item whose details are currently being loaded into the dialog.
    AudioItem trackInfoItem;
    /**
     * The track info scroll offset in pixels, saved only while the dialog is showing.
     */
    int trackInfoScrollY;
    /**
     * These six strings fill the track info dialog, and each is saved and restored under its own
     * bundle key. An empty or null value hides its section, except the title, which shows a
     * placeholder instead.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Inflated by onCreateDialog for id 2 and read by onPrepareDialog and onSaveInstanceState;
     * null until that dialog is first created.
     */
    private View trackInfoView;

    /**
     * -1 means not computed yet. onCreate fills it from UiHelper.getActivityIndex, and it styles
     * the action bar and supplies the activity title used as the share fallback.
     */
    int layoutStyle = -1;

    // For setting as the ringtone, etc.
    private boolean ringtoneMenuEnabled = false;
    /**
     * With ringtoneMenuEnabled above, these flags gate the ringtone, notification and alarm
     * actions in onContextItemSelected.
     */
    private boolean notificationMenuEnabled = false;
    private boolean alarmMenuEnabled = false;
    /**
     * Gates both the Share entry added in onCreateContextMenu and its handling in
     * onContextItemSelected.
     */
    private boolean shareMenuEnabled = true;
    /**
     * When false, onCreateOptionsMenu removes the share action item.
     */
    private boolean shareProviderEnabled = false;
    /**
     * Chooses between loading or expanding through the playlist manager and building a static
     * playlist. onStop only saves, and onRestart only reloads, when it is true.
     */
    private boolean playlistExpandable;

    // Use to show brief status messages.
    private Toast toast = null;

    // True when the activity was created without saved state.
    boolean initialSync;

    boolean loadingFlag = false;

    // Play mode read from the preferences.
    private PlayMode sourceMode = PlayMode.STREAM;

    // Offset added to list positions to get playlist indices.
    private int indexOffset;

    // Holds the playlist.
    Playlist playlist;

    CacheStore playlistListener;

    /**
     * Checks in order that external storage is mounted, a playlist exists, the position holds an
     * item, the item is not a live stream and, for TYPE_RINGTONE only, that the device has phone
     * support. The first failing check shows a toast and returns. On success it hands the item,
     * the playlist folder and the type to SetRingtoneService, whose result broadcasts reach
     * SetRingtoneReceiver.
     */
    private void setAsRingtone(int position, int ringtoneType) {
        // Alert the user if there is no external storage.
        if (!Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            // getRingtoneTypeName throws for unknown types, so ringtoneType must be one of the
            // three RingtoneManager types even on this error path.
            String message = getString(
                    R.string.unable_to_set_no_external_storage,
                    getRingtoneTypeName(ringtoneType));
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            return;
        }

        if (playlist == null) {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                    .show();
            return;
        }

        AudioItem selectedItem = null;
        // An invalid position leaves selectedItem null, which the next check reports.
        if (playlist.isValidIndex(position)) {
            selectedItem = playlist.getItem(position);
        }
        if (selectedItem == null) {
            Toast.makeText(this, R.string.error_could_not_get_selected_item,
                    Toast.LENGTH_LONG).show();
            return;
        }

        // Live streams shouldn't be set as a ringtone.
        if (selectedItem.getTrackType().isLiveStream()) {
            String message = getString(R.string.unable_to_set_live_stream,
                    getRingtoneTypeName(ringtoneType));
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            return;
        }

        // A ringtone can't be set on a device without phone support.
        TelephonyManager mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A null TelephonyManager counts as having a phone. Notification and alarm sounds are
        // allowed even on devices without one.
        boolean noPhone = (mgr != null && mgr.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE);
        if (noPhone && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                    Toast.LENGTH_LONG).show();
            return;
        }

        // Run the download and ringtone set task in the background.
        Intent intent = new Intent(this, SetRingtoneService.class);
        intent.putExtra("com.mivorio.dev232445.app387456.SetRingtoneService.AUDIO_ITEM", selectedItem);
        intent.putExtra("com.mivorio.dev232445.app387456.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
        // Indicates whether a ringtone, alarm or notification sound.
        intent.putExtra("com.mivorio.dev232445.app387456.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
        startService(intent);
    }

    /**
     * Maps TYPE_RINGTONE, TYPE_NOTIFICATION and TYPE_ALARM to their display names and throws
     * IllegalArgumentException for any other value.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        String name;
        switch (ringtoneType) {
        case RingtoneManager.TYPE_RINGTONE:
            name = getString(R.string.ringtone);
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            name = getString(R.string.notification_sound);
            break;
        case RingtoneManager.TYPE_ALARM:
            name = getString(R.string.alarm_sound);
            break;
        default:
            throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return name;
    }

    /**
     * maxAge is passed unchanged as MAX_AGE_MILLISECS: onCreate sends 0 when restoring track info
     * and 86,400,000 (24 hours) otherwise, and onRestart always sends the latter. The answer comes
     * back as PLAYLIST_LOADED, which installs the playlist, or PLAYLIST_NOT_LOADED, which makes
     * the receiver call expandPlaylist.
     */
    private void loadPlaylist(long maxAge) {
        // Ask the playlist manager to load the saved playlist; it broadcasts
        // the result.
        Intent intent = new Intent(
                "com.mivorio.dev232445.app387456.Podcast9274.PlaylistManager.action.LOAD",
                null, this, Podcast9274_PlaylistManager.class);
        intent.putExtra(
                "com.mivorio.dev232445.app387456.PlaylistManager.extra.FILENAME",
                "Podcast9274_playlist.json");
        intent.putExtra(
                "com.mivorio.dev232445.app387456.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAge);
        startService(intent);
    }

    /**
     * Creates the adapter on the first call. Later calls swap the current playlist, and the cache
     * service once it is bound, into the existing adapter. It then restores the scroll position
     * saved by saveListState, and does nothing at all when listView is null.
     */
    void refreshListView(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                // audioCacheService may still be null here; later calls hand it to the adapter
                // once it is bound.
                setListAdapter(new PlaylistAdapter(this, playlist, audioCacheService,
                        R.layout.podcast_list_row_podcast9274));
            } else {
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                    if (audioCacheService != null) {
                        playlistAdapter.setCacheStore(audioCacheService);
                    }
                }
            }

            // Restore the last list location.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                // Defaults of 0 and 0 put the first row at the top when nothing was saved.
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            // On first start, play from the start of this playlist if the
            // service is stopped, or paused on another playlist.
            if (initialSync && playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                boolean isSamePlaylist = playlist.isSamePlaylist(servicePlaylist);
                // Cases: if the service is stopped, track 0 plays; if it is paused on another
                // playlist, track 0 plays; if it is paused on this playlist or playing anything,
                // it is left alone.
                if (audioService.isStopped()
                        || (audioService.isPaused() && !isSamePlaylist)) {
                    playTrack(0);
                }
                // Cleared only inside this branch, so a call made before the playlist or service
                // is ready keeps the one-time auto start pending for a later call.
                initialSync = false;
            }
        }
    }

    // Sets the repeat mode on the service and the playlist, saves it and shows
    // the message, if any.
    private void setRepeatMode(RepeatMode repeatMode, String message) {
        // The service and the playlist are updated separately, so the mode takes effect whether or
        // not the service is bound or a playlist exists; the preference is saved in either case.
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }

        // Save the repeat mode to preferences.
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev232445.app387456.SoundBoardActivity", 0);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // Stored as the enum constant's name, such as ONE_TRACK, under REPEAT_MODE in that
                // preferences file.
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        // Let the user know if a message was supplied.
        if (message != null && message.length() > 0) {
            if (message != null && message.length() > 0) {
                // One Toast is created lazily and reused, so each new message replaces the text of
                // the same toast.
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
     * Keeps the text in statusText so onSaveInstanceState can save it, and finds the title view
     * lazily. playTrack and onStop null the view, so the next call looks it up again.
     */
    void setTrackTitle(String s) {
        // Save status text to be shown when this activity is visible.
        statusText = s;
        // Change the track to the supplied text.
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(s);
        }
    }

    /**
     * True only when the cache service is bound, the URI is non-empty and a file exists at the
     * path the service gives for it.
     */
    boolean isInCache(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    // Plays the given track through the audio service.
    final void playTrack(int trackIndex) {
        // Sets the playlist's current index and reads the item at the same position from the
        // adapter, so the adapter must already be set. With a bound service it installs this
        // playlist and sends the play action with TRACK_INDEX, adding SEEK_TO when the cache holds
        // a saved position for the item. With no bound service nothing is sent.
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }
        // The adapter item at trackIndex is taken as the playlist item at that index, so list
        // positions and playlist indices must line up.
        AudioItem trackItem = (AudioItem) getListAdapter().getItem(trackIndex);
        if (trackItem != null && audioService != null) {
            // Make sure that the audio service is using this playlist.
            audioService.setPlaylist(playlist);
            audioService.syncPlaylist();
            audioService.setUserInitiated(true);

            Intent intent = new Intent(audioService.getPlayAction(), null, this,
                    audioService.getClass());
            intent.putExtra("com.mivorio.dev232445.app387456.extra.TRACK_INDEX", trackIndex);
            // Resume from the saved position, if there is one.
            if (audioCacheService != null) {
                int seekPosition = audioCacheService
                        .getPosition(trackItem.getUri());
                // A negative position means none is saved; a position of 0 is still sent.
                if (seekPosition >= 0) {
                    intent.putExtra("com.mivorio.dev232445.app387456.extra.SEEK_TO", seekPosition);
                }
            }
            startService(intent);
            trackTitleView = null;

            // The same play intent is used to bind. The binding flag is set first, so onStop
            // unbinds even if the connection never completes.
            if (!audioServiceConnected) {
                audioServiceBinding = true;
                bindService(intent, audioServiceConnection,
                        Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Installs newPlaylist in the bound service while carrying over the service's current track
     * and player state. If the service holds a playlist other than this.playlist, and it is not
     * the same playlist as newPlaylist, the method returns and leaves the service alone. Otherwise
     * it keeps the service's index when the item there is still the current item, else searches
     * newPlaylist by item and then by URI. Example: service index 3 no longer holds its current
     * item, newPlaylist has that item at 5, so newPlaylist's index becomes 5.
     */
    void syncPlaylistWithService(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            // Get playlist currently in use by AudioService.
            Playlist servicePlaylist = audioService.getPlaylist();

            if (servicePlaylist != null) {
                // Compared with the playlist field, not newPlaylist; when the service already
                // holds that object the track search is skipped.
                if (!servicePlaylist.equals((Object) playlist)) {
                    // Leave the service alone if it plays another playlist.
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // Will be -1 if not set.
                    int newTrackIndex = servicePlaylist.getCurrentIndex();

                    // If the current track isn't at that index, look it up
                    // in the new list, by item and then by URI.
                    if (newTrackIndex == -1
                            || !AudioItem.isSameItem(servicePlaylist
                                    .getItem(newTrackIndex),
                                    audioService.getCurrentItem())) {
                        AudioItem audioItem = audioService.getCurrentItem();
                        if (audioItem != null) {
                            newTrackIndex = newPlaylist.indexOfItem(audioItem);
                            if (newTrackIndex == -1) {
                                newTrackIndex = newPlaylist.indexOfUri(audioItem
                                        .getUri());
                            }
                        } else {
                            // With no current item there is no index to carry over.
                            newTrackIndex = -1;
                        }
                    }

                    // A result of -1, or one out of range, leaves newPlaylist's own current index.
                    if (newPlaylist.isValidIndex(newTrackIndex)) {
                        newPlaylist.setCurrentIndex(newTrackIndex);
                    }
                }

                // Copy the service's player state to the new playlist.
                newPlaylist.setPlayerState(audioService.getPlayerState());
            }

            // Update the audio service's playlist.
            audioService.setPlaylist(newPlaylist);

            // Hook up the latest listeners.
            audioService.syncPlaylist();
        }
    }

    /**
     * Looks the view up once and keeps it in currentTimeView.
     */
    void setCurrentTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * Starts a fresh load task on each call, replacing the reference in cacheLoadTask, which
     * onStop cancels. The cache receiver calls this when this activity's cache file has been
     * loaded.
     */
    void startCacheLoad() {
        cacheLoadTask = new Podcast9274CacheLoadTask(this);
        if (cacheLoadTask != null) {
            cacheLoadTask.execute();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The hook runs before the default handling, which finishes the activity.
        ActivityHooks.onBackPressed(this);
        super.onBackPressed();
    }

    /*
     * Called when the Activity is created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Sets up the layout and action bar, then restores track info, status and refresh state
        // from a saved bundle. It obtains the playlist through the playlist manager when the
        // playlist is expandable, or builds it directly when it is not, unless the manager is
        // already loading or expanding.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        // layoutStyle is computed only once; -1 marks it unset.
        if (layoutStyle == -1) {
            layoutStyle = UiHelper.getActivityIndex(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            UiHelper.setupActionBar(actionBar, false,
                    resourceLookup.getResourceId(this, "button_grid"));
            UiHelper.applyActionBarStyle(actionBar, layoutStyle);
        }

        ListView listView = getListView();

        // Handle context menu.
        registerForContextMenu(listView);

        View v = findViewById(R.id.background_frosting);
        if (v != null) {
            // Semi-transparent frosting behind the list.
            v.setBackgroundColor(0x7f333333);
        }

        // Get any saved state.
        if (savedInstanceState != null) {
            // These keys match the ones written in onSaveInstanceState.
            showingTrackInfo = savedInstanceState
                    .getBoolean("ShowingTrackInfo");
            trackInfoItem = (AudioItem) savedInstanceState
                    .getParcelable("GettingTrackInfo");
            trackInfoTitle = savedInstanceState
                    .getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState
                    .getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState
                    .getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState
                    .getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState
                    .getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState
                    .getString("TrackInfoDescription");

            trackInfoScrollY = savedInstanceState.getInt(
                    "TrackInfoScrollY", 0);

            // Get the text that was showing when the screen was rotated.
            statusText = savedInstanceState
                    .getString("StatusText");
            if (statusText != null) {
                // Restore the track title in the TextView.
                setTrackTitle(statusText);
            }

            // Get the latest refresh state.
            refreshInProgress = savedInstanceState
                    .getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState
                    .getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState
                    .getBoolean("PlaylistIsExpandable");
        }

        // True only for a fresh start; refreshListView then may start track 0 once and clears the
        // flag.
        initialSync = savedInstanceState == null;

        // Load the playlist unless the playlist manager is already busy.
        if (!Podcast9274_PlaylistManager.isLoadingOrExpanding(this)) {
            // Expandability is decided from the track type and file arrays.
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast9274_track_types, R.array.Podcast9274_track_files);
            if (playlistExpandable) {
                // Expandable playlists keep the refresh item in the options menu.
                needRefreshAction = true;

                // Accept a day-old saved playlist, unless track info is being
                // restored.
                long maxAge = (showingTrackInfo || (trackInfoItem != null)) ? 0
                        : 24 * 60 * 60 * 1000;
                // Example: a fresh start with no track info accepts a saved playlist up to
                // 86,400,000 ms old, while restoring track info passes 0.
                loadPlaylist(maxAge);
            } else {
                // Build a static playlist from the resources.
                playlist = new PlaylistExpander(this)
                        .setFolder("Podcast9274/podcast_playlist_387456_232445_9274")
                        .setTrackResources(this,
                                R.array.Podcast9274_track_files,
                                R.array.Podcast9274_track_titles,
                                R.array.Podcast9274_track_descriptions,
                                R.array.Podcast9274_track_types)
                        .setMode(PlaylistMode.MANUAL)
                        .setPlayOrder(getShuffleMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setDetailActivity("com.mivorio.dev232445.app387456.Podcast9274_Episode")
                        .build();
                // A static playlist is shown at once, with no broadcast involved.
                refreshListView(listView);
            }
        } else {
            // With saved state the flags already came from the bundle; only a fresh start computes
            // them here.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Podcast9274_track_types, R.array.Podcast9274_track_files);
                needRefreshAction = playlistExpandable;
            }

            // If already expanding the playlist, show the progress indicator.
            if (Podcast9274_PlaylistManager.isExpanding(this)) {
                // If the menu does not exist yet, showRefreshProgress records the request for
                // onCreateOptionsMenu.
                showRefreshProgress();
            }
        }

        // The volume keys then adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityHooks
                .onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

        StartupHelper.init(this);
    }

    /*
     * Handles clicks on the player buttons.
     */
    public void onClick(View view) {
        // Handles the player buttons. Play, pause and stop only send intents to a bound service.
        // Previous and next go to the service when it plays this playlist; otherwise they just
        // move the playlist's current index and redraw the list. The repeat box cycles OFF,
        // ONE_TRACK, ALL_TRACKS and back to OFF.
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // Make sure that the audio service is using this playlist.
                    audioService.setPlaylist(playlist);
                    audioService.syncPlaylist();
                    // Start the playlist at its current track.
                    Intent defineIntent = new Intent(audioService.getPlayAction(),
                            null, this, audioService.getClass());
                    // Starts at the playlist's current index, or at 0 when there is no playlist.
                    int currentTrackIndex = (playlist != null) ? playlist.getCurrentIndex()
                            : 0;
                    defineIntent.putExtra("com.mivorio.dev232445.app387456.extra.TRACK_INDEX",
                            currentTrackIndex);
                    defineIntent.putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 2);
                    startService(defineIntent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent defineIntent = new Intent(audioService.getPauseAction(),
                            null, this, audioService.getClass());
                    startService(defineIntent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent defineIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(defineIntent);
                }
            } else if (id == R.id.prev) {
                if (isPlayingThisPlaylist()) {
                    Intent defineIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(defineIntent);
                } else if (playlist != null) {
                    playlist.moveToPrevious();
                    // Update the list view.
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    Intent defineIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(defineIntent);
                } else if (playlist != null) {
                    // The MANUAL reason is passed to moveToNext; moveToPrevious takes no reason.
                    playlist.moveToNext(AdvanceReason.MANUAL);
                    // Update the list view.
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // The new shuffle mode is computed but not applied.
                PlayOrder newShuffleMode = PlayOrder.SEQUENTIAL;
                if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
                    newShuffleMode = PlayOrder.SHUFFLE;
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Without a playlist the cycle starts from OFF, so a tap sets ONE_TRACK on the
                // service, if bound, and saves it.
                RepeatMode newRepeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
                switch (newRepeatMode) {
                case OFF:
                    newRepeatMode = RepeatMode.ONE_TRACK;
                    String message = getString(R.string.repeating_current_song);
                    setRepeatMode(newRepeatMode, message);
                    break;

                case ONE_TRACK:
                    newRepeatMode = RepeatMode.ALL_TRACKS;
                    message = getString(R.string.repeating_all_songs);
                    setRepeatMode(newRepeatMode, message);
                    break;

                case ALL_TRACKS:
                    newRepeatMode = RepeatMode.OFF;
                    message = getString(R.string.repeat_is_off);
                    setRepeatMode(newRepeatMode, message);
                    break;

                default:
                    break;
                }
            }
        }
    }

    /**
     * Menu item ids hold the list position given to menu.add in onCreateContextMenu, and group ids
     * pick the action. An id of -1, or an unknown group, goes to the superclass. Handled groups
     * return true even when their checks fail and nothing happens.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean success = true;
        int itemId = item.getItemId();
        if (itemId != -1) {
            // Example: a tap on row 4 with indexOffset 0 acts on playlist index 4.
            int position = itemId + indexOffset;
            switch (item.getGroupId()) {
            case 1: // Set as ringtone.
                if (ringtoneMenuEnabled) {
                    setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2: // Set as notification sound.
                if (notificationMenuEnabled) {
                    setAsRingtone(position,
                            RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3: // Set as alarm sound.
                if (alarmMenuEnabled) {
                    setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                }
                break;
            case 4: // Share.
                if (shareMenuEnabled) {
                    Intent shareIntent = null;
                    if (playlist != null) {
                        AudioItem selectedItem = playlist
                                .getItem(position);
                        if (selectedItem != null) {
                            // describeTrack already wraps the text in the listening_to string; the
                            // activity title is used only when that comes back empty.
                            String descrip = describeTrack(selectedItem);

                            String title;
                            if (descrip.length() == 0) {
                                title = getString(R.string.listening_to,
                                        UiHelper.getActivityTitle(this, layoutStyle));
                            } else {
                                title = descrip;
                            }

                            shareIntent = new Intent(
                                    android.content.Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT,
                                    title);
                        } else {
                            Toast.makeText(
                                    this,
                                    R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }

                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                break;
            case 6: // Get track info.
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(position);
                    if (selectedItem != null) {
                        selectedItem.getTrackType().isLiveStream();
                        // trackInfoItem must be set before showDialog(3), because onPrepareDialog
                        // for id 3 reads it to choose a loader.
                        trackInfoItem = selectedItem;
                        // Load the metadata for this track.
                        showDialog(3);
                    }
                }
                break;
            case 11: // Download and play.
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(position);
                    // Only remote, non-live items are downloaded; other items are ignored without
                    // a message.
                    if (selectedItem != null
                            && selectedItem.isRemote()
                            && !selectedItem.getTrackType().isLiveStream()) {
                        // A bound cache service is called directly. Otherwise a DOWNLOAD intent
                        // starts the service with FROM_URI and AUTOPLAY. The cache receiver plays
                        // the track when the DOWNLOADED or ALREADY_IN_CACHE broadcast asks for
                        // autoplay and the URI is in the playlist.
                        if (audioCacheService != null) {
                            // The third argument is true here and false for a plain download,
                            // matching the AUTOPLAY extra of the intent path.
                            audioCacheService.download(
                                    selectedItem.getUri(), false,
                                    true);
                        } else {
                            Intent intent = new Intent(
                                    "com.mivorio.dev232445.app387456.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                            intent.putExtra(
                                    "com.mivorio.dev232445.app387456.extra.FROM_URI",
                                    selectedItem.getUri());
                            intent.putExtra("com.mivorio.dev232445.app387456.extra.AUTOPLAY",
                                    true);
                            startService(intent);
                        }
                    }
                }
                break;

            case 12: // Download.
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(position);
                    if (selectedItem != null
                            && selectedItem.isRemote()
                            && !selectedItem.getTrackType().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(
                                    selectedItem.getUri(), false,
                                    false);
                        } else {
                            Intent intent = new Intent(
                                    "com.mivorio.dev232445.app387456.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                            intent.putExtra(
                                    "com.mivorio.dev232445.app387456.extra.FROM_URI",
                                    selectedItem.getUri());
                            intent.putExtra("com.mivorio.dev232445.app387456.extra.AUTOPLAY",
                                    false);
                            startService(intent);
                        }
                    }
                }
                break;

            case 13: // Cancel download.
                // Cancelling needs a bound cache service; there is no intent fallback.
                if (playlist != null && audioCacheService != null) {
                    AudioItem selectedItem = playlist.getItem(position);
                    if (selectedItem != null) {
                        audioCacheService
                                .cancelDownload(selectedItem.getUri());
                    }
                }
                break;

            case 14: // Stream.
                // Stream and Play both call playTrack; the two entries differ only in when the
                // menu offers them.
                playTrack(position);
                break;

            case 15: // Play.
                playTrack(position);
                break;

            case 16: // Pause.
                if (audioService != null && playlist != null) {
                    Playlist servicePlaylist = audioService.getPlaylist();
                    if (playlist.isSamePlaylist(servicePlaylist)) {
                        // Pause and stop act only on the row that is current in the service's
                        // playlist; other rows do nothing.
                        if (playlist.isCurrentIndex(position)) {
                            audioService.syncPlaylist();
                            audioService.setUserInitiated(true);
                            Intent defineIntent = new Intent(
                                    audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(defineIntent);
                        }
                    }
                }
                break;

            case 17: // Stop.
                if (audioService != null && playlist != null) {
                    Playlist servicePlaylist = audioService.getPlaylist();
                    if (playlist.isSamePlaylist(servicePlaylist)) {
                        if (playlist.isCurrentIndex(position)) {
                            audioService.syncPlaylist();
                            audioService.setUserInitiated(true);
                            Intent defineIntent = new Intent(
                                    audioService.getStopAction(), null, this, audioService.getClass());
                            startService(defineIntent);
                        }
                    }
                }
                break;

            case 18: // Rewind.
                if (audioService != null && playlist != null) {
                    boolean isVisible;
                    // If the row is the service's current track, the player seeks to 0 and any
                    // saved position is reset. Otherwise only the saved position is reset, which
                    // needs the cache service. With neither, nothing changes and the list is not
                    // redrawn.
                    boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(position);
                    if (isCurrent) {
                        // Rewind the player and the saved position.
                        audioService.syncPlaylist();
                        audioService.setUserInitiated(true);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setPosition(
                                    playlist.getUri(position), 0);
                        }
                        isVisible = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setPosition(
                                playlist.getUri(position), 0);
                        isVisible = true;
                    } else {
                        isVisible = false;
                    }
                    if (isVisible) {
                        // Update the list to show the new position.
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

            case 19: // Delete the downloaded file.
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(position);
                    if (selectedItem != null) {
                        if (audioCacheService != null) {
                            // If the cache service broadcasts DELETED for this URI, the cache
                            // receiver shows a toast.
                            audioCacheService.delete(selectedItem
                                    .getUri());
                        } else {
                            Intent intent = new Intent(
                                    "com.mivorio.dev232445.app387456.AudioCache.action.DELETE", null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                            intent.putExtra(
                                    "com.mivorio.dev232445.app387456.extra.FROM_URI",
                                    selectedItem.getUri());
                            startService(intent);
                        }
                    }
                }
                break;

            default:
                // success then carries the superclass's answer.
                success = super.onContextItemSelected(item);
                break;
            }
        } else {
            success = super.onContextItemSelected(item);
        }
        return success;
    }

    /*
     * Builds the context menu for a list item.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
            ContextMenu.ContextMenuInfo menuInfo) {
        // Builds the actions for one row from its cache status and player state. Each entry uses
        // the action as group id and the list position as item id, which onContextItemSelected
        // decodes. Rows outside the playlist get no entries, and without a bound cache service
        // only Share is offered.
        super.onCreateContextMenu(menu, view, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position + indexOffset;
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem audioItem = playlist.getItem(position);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // Can't control track unless cache service is bound.
            if (audioCacheService != null) {
                // This branch covers remote, non-live items not yet cached; the else branch covers
                // local, live and cached items.
                if (audioItem != null && audioItem.isRemote()
                        && !audioItem.isLiveStream()
                        && !audioCacheService.isCached(audioItem.getUri())) {
                    // Remote item that isn't in the cache.
                    CacheStatus cacheStatus;
                    if (downloadEnabled) {
                        String uri = audioItem.getUri();
                        // Downloadable unless the status is QUEUED, DOWNLOADING, DOWNLOADED or
                        // PLAYING. Example: a STREAMING item is downloadable, but the next check
                        // gives it only the plain Download entry.
                        boolean isDownloadable = audioCacheService != null
                                && (cacheStatus = audioCacheService.getStatus(uri)) != CacheStatus.QUEUED
                                && cacheStatus != CacheStatus.DOWNLOADING
                                && cacheStatus != CacheStatus.DOWNLOADED
                                && cacheStatus != CacheStatus.PLAYING;
                        if (isDownloadable) {
                            if (audioCacheService
                                    .getStatus(audioItem.getUri()) != CacheStatus.STREAMING) {
                                menu.add(11, info.position, 0,
                                        R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(12, info.position, 0,
                                    R.string.audio_context_menu_download);
                        }
                    }

                    String trackId = audioItem.getUri();
                    boolean isDownloading = audioCacheService != null
                            && audioCacheService.getStatus(trackId) == CacheStatus.DOWNLOADING;
                    if (isDownloading) {
                        menu.add(13, info.position, 0,
                                R.string.audio_context_menu_cancel_download);
                    }

                    // Streamable unless the status is STREAMING, DOWNLOADING, DOWNLOADED or
                    // PLAYING, so a QUEUED item can still be streamed.
                    boolean isStreamable = audioCacheService != null
                            && (cacheStatus = audioCacheService.getStatus(trackId)) != CacheStatus.STREAMING
                            && cacheStatus != CacheStatus.DOWNLOADING
                            && cacheStatus != CacheStatus.DOWNLOADED
                            && cacheStatus != CacheStatus.PLAYING;
                    if (isStreamable) {
                        menu.add(14, info.position, 0,
                                R.string.audio_context_menu_stream);
                    }

                    // Current means the service holds the same playlist and this row is its
                    // current index.
                    boolean isCurrent = audioService != null
                            && playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(position);
                    if (isCurrent && audioService.isPlaying()) {
                        menu.add(16, info.position, 0,
                                R.string.audio_context_menu_pause);
                    }
                    // Stop appears while playing or paused, and Rewind only when the service's
                    // position is above 0.
                    if (isCurrent && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(17, info.position, 0,
                                R.string.audio_context_menu_stop);
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(18, info.position, 0,
                                    R.string.audio_context_menu_rewind);
                        }
                    } else if (audioCacheService.getPosition(audioItem.getUri()) > 0) {
                        // Not the current track, but it has a saved position.
                        menu.add(18, info.position, 0,
                                R.string.audio_context_menu_rewind);
                    }
                } else {
                    boolean isCurrent = audioService != null
                            && playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(position);
                    // The playlist's player state, which syncPlaylistWithService copies from the
                    // service, decides these entries.
                    PlayerState playerState = playlist.getPlayerState();

                    // Allow playing unless this item is already playing.
                    if (!isCurrent || playerState != PlayerState.Playing) {
                        // Example: the current row still gets Play while paused, but not while
                        // playing.
                        menu.add(15, info.position, 0,
                                R.string.audio_context_menu_play);
                    }

                    if (isCurrent) {
                        // In this branch Pause also appears while Preparing.
                        if (playerState == PlayerState.Playing
                                || playerState == PlayerState.Preparing) {
                            menu.add(16, info.position, 0,
                                    R.string.audio_context_menu_pause);
                        }
                        if (playerState != PlayerState.Stopped) {
                            menu.add(17, info.position, 0,
                                    R.string.audio_context_menu_stop);
                        }
                        if (audioService != null
                                && audioService.getPosition() > 0) {
                            menu.add(18, info.position, 0,
                                    R.string.audio_context_menu_rewind);
                        }
                    } else if (audioCacheService
                            .getPosition(audioItem.getUri()) > 0) {
                        // Not the current track, but it has a saved position.
                        menu.add(18, info.position, 0,
                                R.string.audio_context_menu_rewind);
                    }

                    if (audioItem != null
                            && audioCacheService.isCached(audioItem.getUri())) {
                        // Add button to delete the cached file.
                        menu.add(19, info.position, 0,
                                R.string.audio_context_menu_delete);
                    }
                }
            }

            // Share is added for every valid row, whether or not the cache service is bound.
            if (shareMenuEnabled) {
                menu.add(4, info.position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    /*
     * Creates the error, track info and progress dialogs.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // Creates dialog 0 through DialogFactory, 2 as the track info dialog and 3 as an
        // indeterminate progress dialog; other ids go to the superclass. onPrepareDialog fills in
        // their content later.
        Dialog dialog = null;
        switch (id) {
        case 0:
            dialog = DialogFactory.create(this);
            break;
        case 2: // Track info.
            LayoutInflater inflater = LayoutInflater.from(this);
            // Kept in trackInfoView so onPrepareDialog and onSaveInstanceState can reach the
            // dialog's views.
            trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok,
                            new Podcast9274TrackInfoOkListener(this))
                    .setOnCancelListener(new Podcast9274TrackInfoCancelListener(this))
                    .create();

            break;

        case 3: // Getting track info.
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            String message = getString(R.string.getting_track_info);
            progressDialog.setMessage(message);
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new Podcast9274CancelListener(this));
            break;

        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    /*
     * Called once to create the options menu for the Activity.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Shows the share action only when shareProviderEnabled is set, keeps the refresh item
        // only when needRefreshAction is set, and applies any refresh progress requested before
        // the menu existed.
        MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.podcast_list_options_menu, menu);
        if (shareProviderEnabled) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) shareMenuItem
                        .getActionProvider();
                // The provider keeps its share history under this file name.
                shareActionProvider.setShareHistoryFileName("share_history.xml");
                shareActionProvider.setShareIntent(createShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }

        UiHelper.addCommonMenuItems(menuInflater, menu,
                true);

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshInProgress) {
                // Progress was requested before the menu existed.
                showRefreshProgress();
            }
        } else {
            // With the item gone, refreshMenuItem stays null, so later progress requests are only
            // recorded.
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /*
     * Called when the Activity is about to be destroyed.
     */
    @Override
    protected void onDestroy() {
        // Cancels the track info task and drops the service and background image references. The
        // services themselves were already unbound in onStop.
        ActivityHooks.onDestroy(this);
        super.onDestroy();

        AudioService origService = audioService;

        // Cancel any track info request.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        audioService = null;

        // Release the background image.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /*
     * Opens the episode screen for the clicked item.
     */
    @Override
    protected void onListItemClick(ListView listView, View view, int index,
            long id) {
        // Opens the episode screen with the playlist index. The playlist itself goes through
        // Podcast9274_PlaylistManager.setLoadedPlaylist, not the intent. Negative indices open nothing.
        int selectedIndex = index + indexOffset;
        if (selectedIndex >= 0) {
            Intent intent = new Intent(this, Podcast9274_Episode.class);
            // CLEAR_TOP brings an existing episode screen in the task forward and closes the
            // screens above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("TRACK_INDEX", selectedIndex);

            // The playlist must be stored before startActivity, since the intent carries only the
            // index.
            Podcast9274_PlaylistManager.setLoadedPlaylist(playlist);

            startActivity(intent);
        }

        super.onListItemClick(listView, view, index, id);
    }

    /*
     * Called when a Menu option is clicked.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Each known item sets handled. When it stays false, UiHelper.handleMenuItem and then the
        // superclass get the item.
        boolean handled = false;

        // Handle item selection
        switch (item.getItemId()) {

        case R.id.stop:
            if (audioService != null) {
                Intent defineIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(defineIntent);
            }
            handled = true;
            break;

        case R.id.preferences:
            Intent intent = new Intent(this, PodcastPreferences.class);
            startActivity(intent);
            handled = true;
            break;

        case R.id.refresh:
            // The scroll position is saved first so refreshListView can restore it after the
            // expanded playlist arrives.
            saveListState();
            expandPlaylist();
            handled = true;
            break;
        case R.id.share:
            Intent shareIntent = createShareIntent();
            startActivity(shareIntent);
            handled = true;
            break;

        case R.id.shuffle_mode_on: {
            // The shuffle mode is not applied.
            PlayOrder shuffleMode = PlayOrder.SHUFFLE;
            break;
        }

        case R.id.shuffle_mode_off: {
            PlayOrder shuffleMode = PlayOrder.SEQUENTIAL;
            break;
        }

        case R.id.repeat_mode_off:
            // Repeat items count as handled only when a playlist exists; otherwise they fall
            // through to UiHelper and the superclass.
            if (playlist != null) {
                String message = null;
                setRepeatMode(RepeatMode.OFF, message);
                handled = true;
            }
            break;

        case R.id.repeat_mode_single:
            if (playlist != null) {
                String message = null;
                setRepeatMode(RepeatMode.ONE_TRACK, message);
                handled = true;
            }
            break;

        case R.id.repeat_mode_all:
            if (playlist != null) {
                String message = null;
                setRepeatMode(RepeatMode.ALL_TRACKS, message);
                handled = true;
            }
            break;

        case R.id.goto_current_track:
            if (playlist != null && audioService != null) {
                boolean isPlaying = playlist.isSamePlaylist(audioService
                        .getPlaylist());
                int currentTrack = playlist.getCurrentIndex();
                // Opening needs this playlist in the service and a current index other than -1;
                // otherwise a toast reports that there is no current track.
                if (isPlaying && currentTrack != -1) {
                    intent = new Intent(this, Podcast9274_Episode.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("TRACK_INDEX", currentTrack);
                    Podcast9274_PlaylistManager.setLoadedPlaylist(playlist);

                    startActivity(intent);
                } else {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            }
            handled = true;
            break;
        }

        // UiHelper is consulted only when no case above handled the item.
        handled = handled || UiHelper.handleMenuItem(this, item);
        // If didn't handle it, let parent class have a shot at it.
        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        ActivityHooks.pauseSession();
        ActivityHooks.onPause(this);
        super.onPause();

        // Save the current list position.
        saveListState();

        // Cleared here and set again by onRetainNonConfigurationInstance when the activity is
        // being recreated for a configuration change.
        retainingConfig = false;
    }

    /**
     * Writes the first visible row and its pixel offset, which refreshListView reads back, plus
     * the player state name and the current index.
     */
    private void saveListState() {
        // Remember the first visible item and its offset.
        int index = getListView().getFirstVisiblePosition();
        View listItemView = getListView().getChildAt(0);
        // Example: row 7 scrolled 20 px off the top gives index 7 and top -20, and
        // setSelectionFromTop(7, -20) later returns the list to the same place. With no rows
        // visible, top is 0.
        int top = listItemView == null ? 0 : listItemView.getTop();

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);

                // Save the state of the player.
                if (playlist != null) {
                    editor.putString("playerState",
                            playlist.getPlayerState().name());
                    editor.putInt("currentTrack",
                            playlist.getCurrentIndex());
                }

                // commit writes the values synchronously before returning.
                editor.commit();
            }
        }
    }

    /*
     * Called just before displaying a Dialog.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // For id 2, fills the dialog from the trackInfo fields once showingTrackInfo is set. Each
        // optional section shows its heading, line view and text only for a non-empty value and is
        // set to GONE otherwise. For id 3, starts the loader that matches the item's kind.
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                // Fill the dialog in with the current values.
                TextView textView = (TextView) trackInfoView
                        .findViewById(R.id.title_text);
                if (textView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        textView.setText(trackInfoTitle);
                    } else {
                        // An empty title shows a placeholder instead of hiding the row.
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }

                // Display the artist.
                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                // Display the album.
                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) trackInfoView
                        .findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                // Display the year.
                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                // Display the extra shoutcast info.
                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) trackInfoView
                        .findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null
                        && trackInfoShoutcast.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                // Display the description.
                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView) trackInfoView
                        .findViewById(R.id.description_text);
                if (trackInfoDescription != null
                        && trackInfoDescription.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        ScrollView scroller = (ScrollView) trackInfoView
                                .findViewById(R.id.scrollview);
                        if (scroller != null) {
                            // Posted, so the runnable runs on the UI thread after this method
                            // returns.
                            scroller.post(new Podcast9274ScrollRunnable(this, scroller));
                        }
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            // Start loading the metadata of the selected item.
            final AudioItem item = trackInfoItem;
            // Live streams read metadata from the stream URI, bundled assets from an asset file
            // descriptor, and other items from their URI. Each task is kept in trackInfoTask so
            // onDestroy can cancel it.
            if (item != null) {
                if (item.getTrackType().isLiveStream()) {
                    // Live stream: read the stream's metadata.
                    trackInfoItem = item;
                    TextTrackCallback callback = new TextTrackCallback(this,
                            item);
                    StreamLoadTask task = new StreamLoadTask(callback);
                    trackInfoTask = task;
                    task.execute(item.getUri());
                } else {
                    trackInfoItem = item;
                    Podcast9274TrackInfoCallback callback = new Podcast9274TrackInfoCallback(this, item);

                    if (item.isAsset()) {
                        // Read the metadata from the bundled asset.
                        MetadataTask task = new MetadataTask(callback);
                        trackInfoTask = task;
                        try {
                            String item2 = item.getUri();
                            // Example: folder Podcast9274/podcast_playlist_387456_232445_9274 and
                            // URI ep1.mp3 give
                            // Podcast9274/podcast_playlist_387456_232445_9274/ep1.mp3, and a null
                            // or empty folder uses the URI alone. The constant folder applies when
                            // there is no playlist.
                            String folderPath = playlist != null ? playlist.getFolder() : "Podcast9274/podcast_playlist_387456_232445_9274";
                            String streamItem;
                            if (folderPath != null && !"".equals(folderPath)) {
                                streamItem = folderPath + "/" + item2;
                            } else {
                                streamItem = item2;
                            }
                            task.execute(getAssets().openFd(streamItem));
                        } catch (IOException e) {
                            // openFd throws when the asset is missing or stored compressed. The
                            // state is reset so no stale task or item remains.
                            e.printStackTrace();
                            // Reset status and report the failure.
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                // The error is reported from a posted runnable, after
                                // onPrepareDialog has returned.
                                handler.post(new ErrorRunnable(this, item));
                            }
                        }
                    } else {
                        UrlLoadTask task = new UrlLoadTask(callback);
                        trackInfoTask = task;
                        task.execute(item.getUri());
                    }
                }
            } else {
                // Nothing to load; reset the dialog.
                if (handler != null) {
                    // The dialog is reset through a posted runnable as well.
                    handler.post(new MissingTrackInfoRunnable(this));
                }
            }
        }
    }

    /*
     * Shows "Go to Current Track" only while a track of this playlist is
     * current in the service.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Shows Go to Current Track under the same condition that onOptionsItemSelected checks
        // before opening it.
        MenuItem item = menu.findItem(R.id.goto_current_track);
        if (item != null) {
            if (playlist != null && audioService != null) {
                boolean isPlaying = playlist.isSamePlaylist(audioService
                        .getPlaylist());
                int currentTrack = playlist.getCurrentIndex();
                item.setVisible(isPlaying && currentTrack != -1);
            } else {
                item.setVisible(false);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Update the playlist, if it's expandable and needs to be updated.
        if (playlistExpandable) {
            ActivityHooks.restartSession();
            PlaylistStatus status = Podcast9274_PlaylistManager
                    .getStatus(this);
            // EXPANDED re-expands and SAVED reloads with a 24-hour limit; any other status leaves
            // the playlist as it is.
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(24 * 60 * 60 * 1000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Keep the list state until onResume.
        listState = savedInstanceState
                .getParcelable("listState");
    }

    /*
     * Called when the Activity becomes visible.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Restore the list view position and selection.
        if (listState != null) {
            // The state is applied once and cleared, so a later resume does not jump back.
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityHooks.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Called when the activity is being recreated for a configuration change; onPause clears
        // the flag again.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /*
     * Saves the list position, the track info dialog's contents and the
     * refresh state.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Every key here is read back in onCreate or onRestoreInstanceState.
        super.onSaveInstanceState(savedInstanceState);

        // Save the list view position and selection.
        listState = getListView().onSaveInstanceState();
        // The list state is also kept in the field, which onResume applies and clears.
        savedInstanceState.putParcelable("listState", listState);

        if (trackInfoItem != null) {
            savedInstanceState.putParcelable(
                    "GettingTrackInfo", trackInfoItem);
        }
        savedInstanceState.putBoolean("ShowingTrackInfo",
                showingTrackInfo);
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View view = trackInfoView.findViewById(R.id.scrollview);
                if (view != null) {
                    // The scroll offset is saved only while the dialog is showing and its scroll
                    // view exists; otherwise onCreate reads 0.
                    trackInfoScrollY = view.getScrollY();
                    savedInstanceState.putInt(
                            "TrackInfoScrollY",
                            trackInfoScrollY);
                }
            }
        }
        savedInstanceState
                .putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState
                .putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState
                .putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState
                .putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast",
                trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription",
                trackInfoDescription);

        // refreshInProgress is stored as StartProgressWhenActionReady and restored into the same
        // field in onCreate.
        savedInstanceState.putBoolean(
                "StartProgressWhenActionReady",
                refreshInProgress);
        savedInstanceState.putBoolean("NeedRefreshAction",
                needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable",
                playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }

    /*
     * Binds the services and registers the broadcast receivers.
     */
    @Override
    protected void onStart() {
        // Binds both services and registers the four receivers. Each step is skipped when already
        // done, so a repeated call adds nothing.
        super.onStart();

        ActivityHooks.onStart(this);

        ActionBar actionBar = getSupportActionBar();
        UiHelper.applyActionBarStyle(actionBar, layoutStyle);

        sourceMode = PodcastPreferences.getDefaultPlayMode(this);

        bindAudioService();

        // Create connection to the audio cache service.
        if (!audioCacheConnected && !audioCacheBinding) {
            // Marked before bindService, so a second onStart or an onStop sees the pending bind.
            audioCacheBinding = true;
            Intent intent = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.START", null,
                    this, AudioCacheService.class);
            bindService(intent, audioCacheConnection, Context.BIND_AUTO_CREATE);
        }

        // Registers the cache receiver for all seven cache actions it handles.
        if (audioCacheReceiver == null) {
            String intentName;
            IntentFilter filter;
            intentName = "com.mivorio.dev232445.app387456.AudioCache.broadcast.DOWNLOADED";
            filter = new IntentFilter(intentName);
            filter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheReceiver = new Podcast9274$AudioCacheServiceReceiver(this);
            if (audioCacheReceiver != null) {
                registerReceiver(audioCacheReceiver, filter);
            }
        }

        if (audioServiceReceiver == null) {
            String intentName;
            IntentFilter filter;
            intentName = "com.mivorio.dev232445.app387456.broadcast.STATE_CHANGED";
            filter = new IntentFilter(intentName);
            filter.addAction("com.mivorio.dev232445.app387456.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev232445.app387456.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev232445.app387456.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev232445.app387456.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Podcast9274$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            String intentName;
            IntentFilter filter;
            intentName = "com.mivorio.dev232445.app387456.SetRingtoneService.RINGTONE_SET";
            filter = new IntentFilter(intentName);
            filter.addAction("com.mivorio.dev232445.app387456.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Podcast9274$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        // The playlist manager's five result actions; PLAYLIST_SAVED is received but ignored.
        if (playlistReceiver == null) {
            String intentName;
            IntentFilter filter;
            intentName = "com.mivorio.dev232445.app387456.Podcast9274.PlaylistManager.broadcast.PLAYLIST_LOADED";
            filter = new IntentFilter(intentName);
            filter.addAction("com.mivorio.dev232445.app387456.Podcast9274.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev232445.app387456.Podcast9274.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev232445.app387456.Podcast9274.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev232445.app387456.Podcast9274.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Podcast9274$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }
    }

    /*
     * Saves the playlist, unbinds the services and unregisters the receivers.
     */
    @Override
    protected void onStop() {
        // Saves an expandable playlist unless the manager is already saving or expanding. It then
        // cancels the cache load, unbinds both services, unregisters the receivers and clears view
        // references.
        super.onStop();

        if (playlistExpandable
                && !Podcast9274_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        // Cancel any pending tasks.
        if (cacheLoadTask != null) {
            cacheLoadTask.cancel(true);
            cacheLoadTask = null;
        }

        // Disconnect from the audio service.
        if (audioServiceConnected || audioServiceBinding) {
            // Unbinds when connected or still binding, matching the flags set before bindService.
            unbindService(audioServiceConnection);
            audioServiceConnected = false;
            audioServiceBinding = false;
        }

        // Disconnect the adapter from the cache.
        PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
        if (adapter != null) {
            // The adapter drops its cache store before the cache service is unbound.
            adapter.setCacheStore((CacheStore) null);
        }

        // Disconnect from the audio cache service.
        if (audioCacheConnected || audioCacheBinding) {
            unbindService(audioCacheConnection);
            audioCacheConnected = false;
            audioCacheBinding = false;
        }

        // Delete the broadcast receivers.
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

        // Clear out the view references.
        trackTitleView = null;
        seekBar = null;

        // Hiding also clears refreshInProgress.
        hideRefreshProgress();
        ActivityHooks.stopSession();
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService currentService = audioService;
    }

    /**
     * Builds an empty playlist carrying the folder, manual mode, play order, repeat OFF and
     * episode activity, and hands it to the manager through setLoadedPlaylist. It then sends the
     * resource array ids with SAVE_AFTER_EXPANDING set. The PLAYLIST_EXPANDED broadcast installs
     * the result and hides the progress indicator, and an ERROR broadcast with ERROR_EXPANDING
     * also hides it.
     */
    final void expandPlaylist() {
        // Request the expansion; the playlist manager broadcasts the result.
        Intent intent = new Intent(
                "com.mivorio.dev232445.app387456.Podcast9274.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Podcast9274_PlaylistManager.class);
        Playlist tmpPlaylist = new PlaylistExpander(this)
                .setFolder("Podcast9274/podcast_playlist_387456_232445_9274")
                .setMode(PlaylistMode.MANUAL)
                .setPlayOrder(getShuffleMode())
                .setRepeatMode(RepeatMode.OFF)
                .setDetailActivity("com.mivorio.dev232445.app387456.Podcast9274_Episode")
                .build();

        // If no playlist could be built, a toast appears and the list is redrawn with the current
        // playlist.
        if (tmpPlaylist != null) {
            Podcast9274_PlaylistManager.setLoadedPlaylist(tmpPlaylist);

            intent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Podcast9274_track_files);
            intent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Podcast9274_track_titles);
            intent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Podcast9274_track_descriptions);
            intent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Podcast9274_track_types);
            intent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.FILENAME",
                    "Podcast9274_playlist.json");
            intent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();

            refreshListView(getListView());
        }
    }

    /**
     * Supplies the play order used when onCreate, expandPlaylist and the playlist receiver build
     * or install a playlist.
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
     * The playlist travels through the manager's static holder, set before the SAVE intent is
     * sent; the PLAYLIST_SAVED reply is ignored.
     */
    final void savePlaylist() {
        Intent intent = new Intent(
                "com.mivorio.dev232445.app387456.Podcast9274.PlaylistManager.action.SAVE",
                null, this, Podcast9274_PlaylistManager.class);
        intent.putExtra(
                "com.mivorio.dev232445.app387456.PlaylistManager.extra.FILENAME",
                "Podcast9274_playlist.json");

        Podcast9274_PlaylistManager.setLoadedPlaylist(playlist);
        startService(intent);
    }

    /**
     * The audio service receiver and the previous and next buttons use this to decide whether the
     * service is on this playlist. It is false whenever the service or the playlist is null.
     */
    final boolean isPlayingThisPlaylist() {
        return audioService != null
                && playlist != null
                && playlist.isSamePlaylist(audioService
                        .getPlaylist());
    }

    /**
     * Builds the plain-text share message. With an active service it is listening_to over the
     * now-playing text, followed by the current item's URI. Otherwise it is the playlist's current
     * track through describeTrack. When that leaves the message empty, it is listening_to over the
     * activity title.
     */
    private Intent createShareIntent() {
        // Create a message based on what is currently playing, or the screen
        // title if nothing is.
        String message = "";
        if (audioService != null && audioService.isActive()) {
            String trackName = audioService.getNowPlayingText();

            // The no_track placeholder is not shared as a track name.
            if (trackName != null
                    && trackName.length() > 0
                    && !trackName.equals(getString(R.string.no_track))) {
                message = getString(R.string.listening_to, trackName);
            }

            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
                if (message.length() > 0) {
                    message += " ";
                }
                message += item.getUri();
            }
        } else if (playlist != null
                && playlist.getCurrentIndex() != -1) {
            AudioItem audioItem = playlist.getCurrentItem();
            message = describeTrack(audioItem);
        }
        if (message.length() == 0) {
            message = getString(
                    R.string.listening_to,
                    UiHelper.getActivityTitle(this, layoutStyle));
        }

        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, message);

        return shareIntent;
    }

    /**
     * Formats a track as listening_to over the title, an optional parenthesised label of album,
     * artist and date, then a space and the URI. Example: title Ep 5, album Season 1, no artist
     * and a readable date give Ep 5 (Season 1, <date>) followed by the URI. Without a title the
     * URI alone is used, and a null item or an empty URI gives an empty inner text.
     */
    private String describeTrack(AudioItem audioItem) {
        String trackTitle;
        if (audioItem != null) {
            String title = audioItem.getTitle();
            if (title != null && title.length() > 0) {
                String album = audioItem.getAlbum();
                String artist = audioItem.getArtist();
                String year = audioItem.getDate();

                boolean gotAlbum = album != null && album.length() > 0;
                boolean gotArtist = artist != null && artist.length() > 0;
                // A date counts only if DateParser can parse it, so unreadable dates are left out
                // instead of shown raw.
                boolean gotYear = year != null && year.length() > 0 && DateParser.parse(year) != null;
                boolean gotTrackLabel = gotAlbum || gotArtist || gotYear;

                trackTitle = title;
                // Append "(album, artist, date)" with whatever is known.
                if (gotTrackLabel) {
                    trackTitle = trackTitle + " (";
                    if (gotAlbum) {
                        trackTitle = trackTitle + album;

                        if (gotArtist) {
                            trackTitle = trackTitle + ", " + artist;
                        }

                        if (gotYear) {
                            // gotYear holds only for a date DateParser can read.
                            trackTitle = trackTitle
                                    + ", "
                                    + DateUtils.formatDateTime(
                                            this,
                                            DateParser.parse(year)
                                                    .getTime(),
                                            DateUtils.FORMAT_SHOW_DATE
                                                    | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (gotArtist) {
                        trackTitle = trackTitle + artist;
                        if (gotYear) {
                            trackTitle = trackTitle
                                    + ", "
                                    + DateUtils.formatDateTime(
                                            this,
                                            DateParser.parse(year)
                                                    .getTime(),
                                            DateUtils.FORMAT_SHOW_DATE
                                                    | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else {
                        if (gotYear) {
                            trackTitle = trackTitle
                                    + DateUtils.formatDateTime(
                                            this,
                                            DateParser.parse(year)
                                                    .getTime(),
                                            DateUtils.FORMAT_SHOW_DATE
                                                    | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    }

                    trackTitle = trackTitle + ")";
                }

                // The title is non-empty here, so a space always separates it from the URI.
                if (trackTitle.length() > 0) {
                    trackTitle = trackTitle + " ";
                }

                // Append the item's URI.
                String trackLabel = audioItem.getUri();
                trackTitle = trackTitle + trackLabel;
            } else {
                // Just use the URI if the title isn't defined.
                String trackLabel = audioItem.getUri();
                if (trackLabel == null || trackLabel.length() <= 0) {
                    trackTitle = "";
                } else {
                    trackTitle = audioItem.getUri();
                }
            }
        } else {
            trackTitle = "";
        }
        String playing = getString(R.string.listening_to, trackTitle);
        return playing;
    }

    /**
     * With the refresh item present, shows the indeterminate progress view now and clears the
     * pending flag. Otherwise it sets refreshInProgress so onCreateOptionsMenu shows the progress
     * later.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem
                    .setActionView(R.layout.actionbar_indeterminate_progress);
            // Once the progress is shown the flag is false, so a saved state records no pending
            // request.
            refreshInProgress = false;
        } else {
            // Show the progress once the menu has been created.
            refreshInProgress = true;
        }
    }

    /**
     * Also clears a pending request, so onCreateOptionsMenu will not show progress afterwards.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshInProgress = false;
    }

    /*
     * Binds the audio service unless it is already bound or binding.
     */
    final void bindAudioService() {
        if (!audioServiceConnected && !audioServiceBinding) {
            audioServiceBinding = true;
            Intent defineIntent = new Intent("com.mivorio.dev232445.app387456.audio.action.START", null,
                    this, AudioService.class);
            defineIntent.putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 2);
            bindService(defineIntent, audioServiceConnection,
                    Context.BIND_AUTO_CREATE);
        }
    }
}
