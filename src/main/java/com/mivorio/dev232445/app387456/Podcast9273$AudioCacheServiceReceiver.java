/*
 * Handles the audio cache service's broadcasts for the podcast list activity that creates it. A
 * status change redraws the rows. A finished or already-cached download starts playback, but only
 * when the request asked for autoplay and the track is in the activity's playlist. Deletions of
 * this playlist's tracks and error messages are shown as toasts, and loading this list's cache
 * file starts a cache load and redraws the rows. Each branch reads the activity's playlist,
 * service and adapter fields directly, so it relies on the activity registering it in onStart and
 * unregistering it in onStop.
 */
package com.mivorio.dev232445.app387456;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast9273$AudioCacheServiceReceiver extends BroadcastReceiver {

    /**
     * The activity whose adapter, playlist and service references every branch reads; it is fixed
     * for the receiver's whole life.
     */
    final Podcast9273 activity;

    public Podcast9273$AudioCacheServiceReceiver(Podcast9273 activity) {
        super();
        this.activity = activity;
    }

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            // Redraws the rows so they match the new cache status; the adapter is null until
            // refreshList first installs one, so the check matters early in the activity's life.
            BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.DOWNLOADED".equals(action) ||
            "com.mivorio.dev232445.app387456.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            // The source URI is the key matched against playlist items; a null or empty extra
            // skips the whole branch.
            String streamUri = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
            if (streamUri != null && streamUri.length() > 0) {
                // Check if the stream is in the current playlist -- otherwise ignore it
                int index = activity.playlist != null ? activity.playlist.indexOfUri(streamUri) : -1;

                // Playback starts only when the URI is in this playlist and the request set
                // AUTOPLAY. The activity's download-and-play intent sets it true and the plain
                // download sets it false. For example, a URI found at index 4 sends PLAY with
                // TRACK_INDEX 4.
                if (index != -1 && intent.getBooleanExtra("com.mivorio.dev232445.app387456.extra.AUTOPLAY", false)) {
                    // Item is in the playlist and autoplay was requested -- start playing now
                    if (activity.audioService != null) {
                        // Handing this playlist to the service before the PLAY intent makes
                        // TRACK_INDEX refer to this activity's list rather than to whatever the
                        // service held before.
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.syncPlaylist();
                        activity.audioService.setUserInitiated(true);
                    }

                    Intent playIntent = new Intent("com.mivorio.dev232445.app387456.audio.action.PLAY",
                        null, activity, AudioService.class);
                    playIntent.putExtra("com.mivorio.dev232445.app387456.extra.TRACK_INDEX", index);
                    playIntent.putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 2);
                    activity.startService(playIntent);
                    // bindAudioService does nothing while the service is already bound or a bind
                    // is pending, so calling it after every autoplay is harmless.
                    activity.bindAudioService();
                }
            }
        }
        else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.DELETED".equals(action)) {
            String streamUri = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
            if (streamUri != null && streamUri.length() > 0) {
                // Check if streamUri is in the current playlist -- otherwise ignore it
                if (activity.playlist != null && activity.playlist.indexOfUri(streamUri) != -1) {
                    // Only deletions of tracks in the current playlist are announced; other URIs
                    // pass silently.
                    Toast.makeText(activity, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                }
            }
        }
        else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.LOADED".equals(action)) {
            String cacheFile = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FILENAME");
            // Only a LOADED broadcast naming this list's cache file triggers a reload; broadcasts
            // naming any other file are ignored.
            if (cacheFile != null && cacheFile.equals("Podcast9273" + "_cache.dat")) {
                // Starts a new cache load task, replacing the one held in the activity's
                // cacheLoadTask field, then redraws the rows at once without waiting for it.
                activity.startCacheLoad();
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
        else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.CANCELLED".equals(action)) {
        }
        else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.ERROR".equals(action)) {
            String errorMessage = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.ERROR_MESSAGE");
            // Null or empty messages are dropped, so no blank toast appears.
            if (errorMessage != null && errorMessage.length() > 0) {
                Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
            }
        }
    }
}
