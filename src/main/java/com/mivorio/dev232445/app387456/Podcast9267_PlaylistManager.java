/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread.
 * Each outcome is reported as a broadcast and recorded as a PlaylistStatus in private shared
 * preferences, which other components poll through the static getters. LOAD reads a stored
 * playlist through PlaylistStorage and, if it is recent enough, publishes it as the static current
 * playlist. EXPAND builds a larger playlist from that one plus four string-array resources and may
 * save it, and SAVE writes the current playlist. CANCEL is caught in onStartCommand on the main
 * thread, where it flags the service and cancels the active storage or expander task.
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

public class Podcast9267_PlaylistManager extends IntentService {
    /**
     * Names the private preferences file. getStatus reads and setStatus writes the key below in
     * that file, so the two must stay in step.
     */
    private static final String PREFERENCES_KEY = "com.mivorio.dev232445.app387456.Podcast9267.PlaylistManager";
    private static final String PREFERENCES_STATUS = "STATUS";

    /**
     * Broadcast actions carry this manager's own prefix, so they differ from those of the other
     * playlist manager. Every broadcast also adds CATEGORY_DEFAULT.
     */
    private static final String BROADCAST_ERROR = "com.mivorio.dev232445.app387456.Podcast9267.PlaylistManager.broadcast.ERROR";
    private static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev232445.app387456.Podcast9267.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev232445.app387456.Podcast9267.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev232445.app387456.Podcast9267.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev232445.app387456.Podcast9267.PlaylistManager.broadcast.PLAYLIST_SAVED";

    /**
     * CANCEL is acted on in onStartCommand, while LOAD, EXPAND and SAVE are handled on the worker
     * thread in onHandleIntent.
     */
    private static final String ACTION_CANCEL = "com.mivorio.dev232445.app387456.Podcast9267.PlaylistManager.action.CANCEL";
    private static final String ACTION_LOAD = "com.mivorio.dev232445.app387456.Podcast9267.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.mivorio.dev232445.app387456.Podcast9267.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.mivorio.dev232445.app387456.Podcast9267.PlaylistManager.action.SAVE";

    /**
     * Extra keys have no manager prefix and are the same strings the other playlist manager uses.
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
     * Written on the main thread in onStartCommand and read on the worker thread, hence volatile.
     * Nothing resets it, so once a CANCEL arrives, later loads and expansions in this instance are
     * reported as cancelled.
     */
    private volatile boolean cancelled;

    /**
     * Holds the status last passed to setStatus. broadcastError and the NOT_LOADED broadcast send
     * its name, and onDestroy checks it.
     */
    private volatile PlaylistStatus status = UNKNOWN;
    /**
     * Holds the storage task of the latest load or save, which each new one replaces. It is kept
     * in a field so that onStartCommand and onDestroy can cancel it from another thread.
     */
    private volatile PlaylistStorage store;
    private volatile PlaylistExpander expander;
    /**
     * Shared across instances. LOAD and EXPAND replace it on success, EXPAND and SAVE read it, and
     * other classes reach it through the static accessors.
     */
    private static Playlist currentPlaylist;

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Works with any context and reads the persisted value, so it reflects the last setStatus call
     * even after the service has stopped. It returns UNKNOWN when nothing was ever stored, and
     * valueOf throws IllegalArgumentException if the stored text is not a PlaylistStatus name.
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
        Podcast9267_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * Returns the playlist only when the file loads and passes the age check; otherwise it returns
     * null and leaves the reason in status as STALE, NOT_FOUND or ERROR_LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {

        Playlist playlist = null;

        store = new PlaylistStorage();
        if (store != null) {
            try {
                // The clock is read before loading, so the time the load takes does not add to the
                // file's age.
                long now = System.currentTimeMillis();
                store.load(this, filename);
                if (!store.isCancelled() && !store.isFailed()) {
                    // Example: with the default maxAge of 86,400,000 ms and a file stamped two
                    // hours before now, age is 7,200,000. That is within the limit, so the
                    // playlist is read and the status becomes FRESH.
                    long age = now - store.timestamp;
                    // A positive maxAge rejects files that are too old or dated in the future
                    if (maxAge > 0 && (age < 0 || age > maxAge)) {
                        setStatus(STALE);
                    } else {
                        // readPlaylist may still yield null. FRESH is set regardless, and the
                        // caller then sends NOT_LOADED carrying FRESH.
                        playlist = store.readPlaylist(this);
                        setStatus(FRESH);
                    }
                } else if (store.isFailed()) {
                    // Only a failed task is marked here. A task cancelled without failing leaves
                    // the status at LOADING, and the caller replaces it with CANCELLED_LOADING.
                    setStatus(ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException, so it must be caught first
                // to tell a missing file apart from other read errors.
                setStatus(NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * On success it broadcasts SAVED with the filename. A null playlist, a null or empty filename,
     * or an IOException all end in ERROR_SAVING plus an error broadcast carrying the filename.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        boolean success = false;
        try {
            if (playlist != null && filename != null && !"".equals(filename)) {
                // SAVING is set before the storage task exists because onDestroy does not cancel
                // the store while this status holds.
                setStatus(SAVING);
                store = new PlaylistStorage(playlist);
                if (store != null) {
                    store.save(this, filename);
                    // Reached only after save returns, so an IOException from save leaves success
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

            // The status is set first because broadcastError sends whatever status holds at the
            // time of the call.
            broadcastError(filename, null);
        }
    }

    private void setStatus(PlaylistStatus status) {
        // The field feeds the broadcasts, and the preferences entry feeds the static getters.
        // commit writes synchronously on the worker thread, so the entry is stored before any
        // following broadcast.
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
     * Every error broadcast carries the current status name. Filename and playlist id are added
     * only when non-null, so receivers must allow either to be absent.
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
     * These helpers read the persisted status rather than the instance field, so they answer
     * without a running service.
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

    public Podcast9267_PlaylistManager() {
        // onHandleIntent runs on the single worker thread created under this name, one queued
        // intent at a time.
        super("Podcast9267_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // While the status is SAVING, the storage task is left to finish. A pending or running
        // expander is cancelled whatever the status.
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
                // LOAD moves the status to LOADING, then to whatever loadPlaylist leaves. It ends
                // with exactly one LOADED, NOT_LOADED or error broadcast.
                setStatus(LOADING);

                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Defaults to one day, 24 × 60 × 60 × 1000 = 86,400,000 ms. A zero or negative
                // value turns the age check off in loadPlaylist.
                long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);

                if (filename != null && !"".equals(filename)) {
                    boolean success = false;
                    Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);
                    // After the load, three cancellation sources are checked: the service flag,
                    // the storage task, and an expander left from an earlier EXPAND in this
                    // instance.
                    if (!cancelled && (store == null || !store.isCancelled()) && (expander == null || !expander.isCancelled())) {
                        success = (playlist != null);
                        if (success) {
                            if (playlist != null) {
                                Intent intent2 = new Intent();
                                intent2.setAction(BROADCAST_PLAYLIST_LOADED);
                                intent2.addCategory(Intent.CATEGORY_DEFAULT);
                                // The playlist becomes current before the broadcast is sent, so a
                                // receiver can fetch it through getCurrentPlaylist.
                                currentPlaylist = playlist;
                                intent2.putExtra(EXTRA_FILENAME, filename);
                                sendBroadcast(intent2);
                            }
                        } else {
                            Intent intent2 = new Intent();
                            intent2.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            intent2.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status sent here is whatever loadPlaylist left: STALE,
                            // NOT_FOUND, ERROR_LOADING, or FRESH when the read yielded null.
                            intent2.putExtra(EXTRA_STATUS, status.name());
                            intent2.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(intent2);
                        }
                    } else {
                        setStatus(CANCELLED_LOADING);

                        broadcastError(filename, null);
                    }
                } else {
                    // A null or empty filename never reaches storage and is reported as
                    // ERROR_LOADING.
                    setStatus(ERROR_LOADING);

                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // EXPAND copies the current playlist's settings into a PlaylistExpander and adds
                // tracks from four string-array resources. On success the result replaces the
                // current playlist.
                setStatus(EXPANDING);

                Playlist expanded = null;
                String playlistId = null;
                Playlist source = currentPlaylist;
                if (source != null) {
                    playlistId = source.getId();

                    // Each resource id is 0 when its extra is absent.
                    int idFiles = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int idTitles = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int idDescriptions = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int idTypes = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A save is planned only when the flag extra is true and the filename is not
                    // empty. A null filename also passes this test, and savePlaylist then reports
                    // ERROR_SAVING.
                    boolean save = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // A CANCEL that arrived before this point ends the expansion before any
                    // resource is read.
                    if (cancelled) {
                        setStatus(CANCELLED_EXPANDING);

                        broadcastError(null, source.getId());
                        return;
                    } else if (source != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // The expander is kept in a field so that a CANCEL or onDestroy on
                            // another thread can cancel the build while it runs.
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

                    // Cancellation outranks a result, so a playlist built just as the expander was
                    // cancelled is dropped and never becomes current.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(CANCELLED_EXPANDING);

                        broadcastError(null, playlistId);
                    } else if (expanded != null) {
                        setStatus(EXPANDED);
                        if (expanded != null) {
                            Intent intent2 = new Intent();
                            intent2.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            intent2.addCategory(Intent.CATEGORY_DEFAULT);
                            // The current playlist is replaced before the broadcast, whose extra
                            // is the id of the expanded playlist.
                            currentPlaylist = expanded;
                            intent2.putExtra(EXTRA_PLAYLIST_ID, expanded.getId());
                            sendBroadcast(intent2);
                        }
                        if (save) {
                            // The save runs after EXPANDED is broadcast, so receivers then get a
                            // second broadcast, either SAVED or an error, and the status moves
                            // past EXPANDED.
                            savePlaylist(expanded, filename);
                        }
                    } else {
                        setStatus(ERROR_EXPANDING);

                        broadcastError(null, playlistId);
                    }
                } else {
                    // With no current playlist there is nothing to expand, and the error broadcast
                    // carries only the status.
                    setStatus(ERROR_EXPANDING);

                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(SAVING);

                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saves whatever playlist is current, whether it came from a LOAD, an EXPAND or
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

                // Stopping leads to onDestroy, which applies its own cancellation rules to any
                // task still in progress.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
