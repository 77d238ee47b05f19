/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread.
 * Results are announced by broadcast and kept as a PlaylistStatus in private preferences that the
 * static getters read back. LOAD publishes a recent enough stored playlist as the static current
 * playlist. EXPAND extends that playlist with tracks from four string-array resources and can save
 * the result, and SAVE writes the current playlist. A CANCEL intent is intercepted in
 * onStartCommand on the main thread, which sets a flag and cancels the storage or expander task in
 * progress.
 */
package com.mivorio.dev232445.app387456;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

import static com.mivorio.dev232445.app387456.PlaylistStatus.*;

public class Podcast9268_PlaylistManager extends IntentService {
    /**
     * Names the private preferences file whose status key is written by setStatus and read by
     * getStatus.
     */
    private static final String PREFERENCES_KEY = "com.mivorio.dev232445.app387456.Podcast9268.PlaylistManager";
    private static final String PREFERENCES_STATUS = "STATUS";

    /**
     * These broadcast actions use this manager's prefix and differ from those of the other
     * playlist manager. Every broadcast adds CATEGORY_DEFAULT.
     */
    private static final String BROADCAST_ERROR = "com.mivorio.dev232445.app387456.Podcast9268.PlaylistManager.broadcast.ERROR";
    private static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev232445.app387456.Podcast9268.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev232445.app387456.Podcast9268.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev232445.app387456.Podcast9268.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev232445.app387456.Podcast9268.PlaylistManager.broadcast.PLAYLIST_SAVED";

    /**
     * CANCEL is acted on in onStartCommand, and the other three actions are processed in
     * onHandleIntent.
     */
    private static final String ACTION_CANCEL = "com.mivorio.dev232445.app387456.Podcast9268.PlaylistManager.action.CANCEL";
    private static final String ACTION_LOAD = "com.mivorio.dev232445.app387456.Podcast9268.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.mivorio.dev232445.app387456.Podcast9268.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.mivorio.dev232445.app387456.Podcast9268.PlaylistManager.action.SAVE";

    /**
     * Extra keys carry no manager prefix and match those of the other playlist manager.
     */
    public static final String EXTRA_FILENAME = "com.mivorio.dev232445.app387456.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev232445.app387456.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev232445.app387456.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev232445.app387456.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev232445.app387456.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev232445.app387456.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev232445.app387456.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev232445.app387456.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_STATUS = "com.mivorio.dev232445.app387456.PlaylistManager.extra.STATUS";

    /**
     * Set on the main thread and read on the worker thread, hence volatile. It is never cleared,
     * so after a CANCEL every later load or expansion in this instance is reported as cancelled.
     */
    private volatile boolean cancelled;

    /**
     * Holds the status last set. broadcastError and the NOT_LOADED broadcast send its name, and
     * onDestroy tests it.
     */
    private volatile PlaylistStatus status = UNKNOWN;
    /**
     * Holds the storage task of the most recent load or save, stored in a field so that
     * onStartCommand and onDestroy can cancel it.
     */
    private volatile PlaylistStorage store;
    private volatile PlaylistExpander expander;
    /**
     * Shared by all instances. Successful LOAD and EXPAND replace it, EXPAND and SAVE read it, and
     * the static accessors expose it.
     */
    private static Playlist currentPlaylist;

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Reads the persisted status, returning UNKNOWN when none was stored, so it works after the
     * service has stopped. valueOf throws IllegalArgumentException if the stored text names no
     * PlaylistStatus constant.
     */
    static PlaylistStatus getStatus(ContextWrapper ctx) {
        PlaylistStatus result = UNKNOWN;

        SharedPreferences settings = ctx.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
        if (settings != null) {
            if (settings.contains(PREFERENCES_STATUS)) {
                String status = settings.getString(PREFERENCES_STATUS, UNKNOWN.name());
                result = PlaylistStatus.valueOf(status);
            }
        }

        return result;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        Podcast9268_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * Yields the playlist only when loading succeeds and the age check passes; otherwise it yields
     * null and records STALE, NOT_FOUND or ERROR_LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {

        Playlist playlist = null;

        store = new PlaylistStorage();
        if (store != null) {
            try {
                // The clock is read before loading, so the load's own duration does not count
                // toward the file's age.
                long now = System.currentTimeMillis();
                store.load(this, filename);
                if (!store.isCancelled() && !store.isFailed()) {
                    // Example: a file stamped 30 hours before now has age 108,000,000, which
                    // exceeds the default 86,400,000, so the status becomes STALE and null is
                    // returned.
                    long age = now - store.timestamp;
                    // A positive maxAge rejects files that are too old or dated in the future
                    if (maxAge > 0 && (age < 0 || age > maxAge)) {
                        setStatus(STALE);
                    } else {
                        // A null result from readPlaylist still sets FRESH, and the caller then
                        // sends NOT_LOADED carrying FRESH.
                        playlist = store.readPlaylist(this);
                        setStatus(FRESH);
                    }
                } else if (!store.isCancelled()) {
                    // Reached when the task failed without being cancelled. A cancelled task
                    // leaves the status unchanged here, failed or not, and the caller records
                    // CANCELLED_LOADING.
                    setStatus(ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // Caught before IOException, its superclass, so a missing file is reported as
                // NOT_FOUND rather than as a read error.
                setStatus(NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * On success it sends SAVED with the filename. A null playlist, a missing or empty filename,
     * or an IOException each lead to ERROR_SAVING and an error broadcast naming the file.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        boolean success = false;
        try {
            if (playlist != null && filename != null && !"".equals(filename)) {
                // Set before the storage task is created because onDestroy leaves the store
                // running while the status is SAVING.
                setStatus(SAVING);
                store = new PlaylistStorage(playlist);
                if (store != null) {
                    store.save(this, filename);
                    // Assigned only once save has returned, so an IOException leaves success
                    // false.
                    success = true;

                    setStatus(SAVED);

                    Intent intent = new Intent();
                    intent.setAction(BROADCAST_PLAYLIST_SAVED);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(intent);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            success = false;
        }

        if (!success) {
            setStatus(ERROR_SAVING);

            // broadcastError sends the status current at the call, so ERROR_SAVING has to be set
            // first.
            broadcastError(filename, null);
        }
    }

    private void setStatus(PlaylistStatus status) {
        // The field serves the broadcasts and the preferences entry serves the static getters.
        // commit is synchronous, so the entry is stored before the next broadcast.
        this.status = status;

        SharedPreferences settings = getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(PREFERENCES_STATUS, status.name());
                editor.commit();
            }
        }
    }

    /**
     * The status name is always included. Filename and playlist id are added only when non-null,
     * so receivers must cope with their absence.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) intent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null) intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        sendBroadcast(intent);
    }

    /**
     * These check the persisted status, not the field, so any component can call them without a
     * running service.
     */
    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == LOADING || status == EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == SAVING || status == EXPANDING;
    }

    public Podcast9268_PlaylistManager() {
        // Names the single worker thread that runs onHandleIntent for one queued intent at a time.
        super("Podcast9268_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // While the status is SAVING, the store is allowed to finish. A pending or running
        // expander is cancelled in every case.
        if (status != SAVING) {
            if (store != null && (store.isPending() || store.isRunning())) {
                store.state = TaskState.CANCELLED;
            }
        }

        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOAD sets LOADING, lets loadPlaylist set the outcome, and sends exactly one
                // LOADED, NOT_LOADED or error broadcast.
                setStatus(LOADING);

                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The default is 24 × 60 × 60 × 1000 = 86,400,000 ms, one day. A value of zero or
                // less disables the age check.
                long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);

                if (filename != null && !"".equals(filename)) {
                    boolean success = false;
                    Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);
                    // Three sources of cancellation are checked: the service flag, the storage
                    // task, and any expander kept from an earlier EXPAND in this instance.
                    if (!cancelled && (store == null || !store.isCancelled()) && (expander == null || !expander.isCancelled())) {
                        success = (playlist != null);
                        if (success) {
                            if (playlist != null) {
                                Intent intent2 = new Intent();
                                intent2.setAction(BROADCAST_PLAYLIST_LOADED);
                                intent2.addCategory(Intent.CATEGORY_DEFAULT);
                                // Set as current before broadcasting, so receivers can fetch it
                                // with getCurrentPlaylist.
                                currentPlaylist = playlist;
                                intent2.putExtra(EXTRA_FILENAME, filename);
                                sendBroadcast(intent2);
                            }
                        } else {
                            Intent intent2 = new Intent();
                            intent2.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            intent2.addCategory(Intent.CATEGORY_DEFAULT);
                            // Carries the status loadPlaylist left: STALE, NOT_FOUND,
                            // ERROR_LOADING, or FRESH when the read gave null.
                            intent2.putExtra(EXTRA_STATUS, status.name());
                            intent2.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(intent2);
                        }
                    } else {
                        setStatus(CANCELLED_LOADING);

                        broadcastError(filename, null);
                    }
                } else {
                    // A null or empty filename is rejected as ERROR_LOADING without touching
                    // storage.
                    setStatus(ERROR_LOADING);

                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // EXPAND builds a new playlist from the current playlist's settings plus tracks
                // from four string-array resources. On success that playlist replaces the current
                // one.
                setStatus(EXPANDING);

                Playlist expanded = null;
                String playlistId = null;
                Playlist source = currentPlaylist;
                if (source != null) {
                    playlistId = source.getId();

                    // Each resource id is 0 when its extra is missing.
                    int idFiles = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int idTitles = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int idDescriptions = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int idTypes = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // The save happens only if the flag is true and the filename is not empty. A
                    // null filename passes this check, and savePlaylist then reports ERROR_SAVING.
                    boolean save = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // A CANCEL received earlier stops the expansion before any resource is read.
                    if (cancelled) {
                        setStatus(CANCELLED_EXPANDING);

                        broadcastError(null, source.getId());
                        return;
                    } else if (source != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // Kept in a field so that CANCEL or onDestroy on another thread can
                            // cancel the build in progress.
                            expander = new PlaylistExpander(source.getId(), source.getTitle());
                            if (expander != null) {
                                String[] files = res.getStringArray(idFiles);
                                String[] titles = res.getStringArray(idTitles);
                                String[] descs = res.getStringArray(idDescriptions);
                                String[] types = res.getStringArray(idTypes);
                                expanded = expander
                                        .copySettingsFrom(source)
                                        .addTracks(files, titles, descs, types)
                                        .build();
                            }
                        }
                    }

                    // A cancelled expander outranks a built result, which is then discarded rather
                    // than made current.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(CANCELLED_EXPANDING);

                        broadcastError(null, playlistId);
                    } else if (expanded != null) {
                        setStatus(EXPANDED);
                        if (expanded != null) {
                            Intent intent2 = new Intent();
                            intent2.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            intent2.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaces the current playlist before the broadcast, which carries
                            // the expanded playlist's id.
                            currentPlaylist = expanded;
                            intent2.putExtra(EXTRA_PLAYLIST_ID, expanded.getId());
                            sendBroadcast(intent2);
                        }
                        if (save) {
                            // Runs after EXPANDED is broadcast, so a SAVED or error broadcast
                            // follows and the status moves on.
                            savePlaylist(expanded, filename);
                        }
                    } else {
                        setStatus(ERROR_EXPANDING);

                        broadcastError(null, playlistId);
                    }
                } else {
                    // Without a current playlist the expansion cannot start, and the error
                    // broadcast carries only the status.
                    setStatus(ERROR_EXPANDING);

                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(SAVING);

                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Writes whichever playlist is current, from a LOAD, an EXPAND or
                // setCurrentPlaylist. With none, savePlaylist reports ERROR_SAVING.
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Not handled here
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;

                if (store != null) {
                    store.state = TaskState.CANCELLED;
                }

                if (expander != null) {
                    expander.cancel();
                }

                // Stopping triggers onDestroy, which cancels a leftover expander, and the storage
                // task unless the status is SAVING.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
