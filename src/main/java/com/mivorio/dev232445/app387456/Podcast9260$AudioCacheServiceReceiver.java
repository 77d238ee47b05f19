/*
 * Reacts to cache service broadcasts for the list screen. Status changes and a finished load of
 * this podcast's cache file redraw the list through its adapter. A finished download, or a file
 * already in the cache, can autoplay its track, but only when its URI is in the activity's
 * playlist. Deletion of a file from this playlist and cache errors are reported with long toasts,
 * and cancellations are ignored.
 */
package com.mivorio.dev232445.app387456;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast9260$AudioCacheServiceReceiver extends
        BroadcastReceiver {
    /**
     * The activity that registers this receiver in onStart and unregisters it in onStop. onReceive
     * reads and updates its fields directly.
     */
    final Podcast9260 activity;
    public Podcast9260$AudioCacheServiceReceiver(Podcast9260 audioList) {
        super();
        activity = audioList;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();
        if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.STATUS_CHANGE"
                .equals(intentAction)) {
            BaseAdapter adapter = (BaseAdapter) this.activity
                    .getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.DOWNLOADED"
                .equals(intentAction)
                || "com.mivorio.dev232445.app387456.AudioCache.broadcast.ALREADY_IN_CACHE"
                .equals(intentAction)) {
            String fromUri = intent
                    .getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0) {
                // An index of -1 means the URI is not in this playlist, and the broadcast is then
                // ignored.
                int index = this.activity.playlist != null ? this.activity.playlist.indexOfUri(fromUri)
                        : -1;
                if (index != -1) {
                    // A missing AUTOPLAY extra counts as false, so a plain download only finishes
                    // without starting playback.
                    boolean autoplay = intent
                            .getBooleanExtra(
                                    "com.mivorio.dev232445.app387456.extra.AUTOPLAY",
                                    false);
                    if (autoplay) {
                        if (this.activity.audioService != null) {
                            // The service receives this playlist before the PLAY intent, so
                            // TRACK_INDEX refers to this playlist's positions.
                            this.activity.audioService
                                    .setPlaylist(this.activity.playlist);
                            this.activity.audioService.syncPlaylist();
                            this.activity.audioService
                                    .setUserInitiated(true);
                        }
                        // The PLAY intent is sent to AudioService with startService, so it reaches
                        // the service even before binding. bindAudioService then binds if no bind
                        // is done or pending.
                        Intent newIntent = new Intent(
                                "com.mivorio.dev232445.app387456.audio.action.PLAY", null,
                                this.activity, AudioService.class);
                        newIntent.putExtra(
                                "com.mivorio.dev232445.app387456.extra.TRACK_INDEX",
                                index);
                        newIntent
                                .putExtra(
                                        "com.mivorio.dev232445.app387456.extra.PLAYER_TYPE",
                                        2);
                        this.activity.startService(newIntent);
                        this.activity.bindAudioService();
                    }
                }
            }
        } else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.DELETED"
                .equals(intentAction)) {
            String fromUri = intent
                    .getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0) {
                int index = this.activity.playlist != null ? this.activity.playlist.indexOfUri(fromUri)
                        : -1;
                if (index != -1) {
                    Toast t = Toast.makeText(this.activity, R.string.downloaded_file_deleted, Toast.LENGTH_LONG);
                    t.show();
                }
            }
        } else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.LOADED"
                .equals(intentAction)) {
            String fileName = intent
                    .getStringExtra("com.mivorio.dev232445.app387456.extra.FILENAME");
            // Only the load of this podcast's cache file starts the cache task. The task is stored
            // on the activity so onStop can cancel it.
            if (fileName != null
                    && fileName.equals("Podcast9260_cache.dat")) {
                this.activity.cacheLoadTask = new Podcast9260CacheTask(this.activity);
                if (this.activity.cacheLoadTask != null) {
                    this.activity.cacheLoadTask.execute(new Void[0]);
                }
                BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.CANCELLED"
                .equals(intentAction)) {
            // Do nothing
        } else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.ERROR"
                .equals(intentAction)) {
            String errorMessage = intent
                    .getStringExtra("com.mivorio.dev232445.app387456.extra.ERROR_MESSAGE");
            if (errorMessage != null && errorMessage.length() > 0) {
                Toast t = Toast.makeText(this.activity, errorMessage, Toast.LENGTH_LONG);
                t.show();
            }
        }
    }

}
