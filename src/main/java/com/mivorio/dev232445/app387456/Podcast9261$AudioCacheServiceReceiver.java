/*
 * Turns audio cache service broadcasts into updates on the podcast list activity, reading and
 * replacing that activity's package-private fields directly. Status changes and a finished cache
 * load redraw the list rows. A finished or already-cached download requested with autoplay starts
 * its track, and deletions of playlist tracks and cache errors appear as long toasts. The activity
 * creates and registers the receiver in onStart and unregisters it in onStop.
 */
package com.mivorio.dev232445.app387456;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast9261$AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * The activity whose adapter, playlist, services and task field are read and replaced; the
     * receiver keeps no other state.
     */
    final Podcast9261 activity;

    public Podcast9261$AudioCacheServiceReceiver(Podcast9261 podcast) {
        activity = podcast;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            // Row contents depend on each track's cache status, so any status change just
            // invalidates the adapter; before an adapter exists there is nothing to redraw.
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.DOWNLOADED".equals(action)
                || "com.mivorio.dev232445.app387456.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0) {
                int trackIndex = -1;
                // With no playlist, or a URI the playlist does not contain, the index stays -1 and
                // nothing plays.
                if (activity.playlist != null) {
                    trackIndex = activity.playlist.indexOfUri(fromUri);
                }
                if (trackIndex != -1) {
                    // A missing AUTOPLAY extra counts as false; the context menu's
                    // download-and-play intent sets it true and the plain download intent sets it
                    // false.
                    boolean startPlaying = intent.getBooleanExtra("com.mivorio.dev232445.app387456.extra.AUTOPLAY", false);
                    if (startPlaying) {
                        // The bound service is given this playlist first, so the TRACK_INDEX below
                        // is resolved against the list it came from.
                        if (activity.audioService != null) {
                            activity.audioService.setPlaylist(activity.playlist);
                            activity.audioService.syncPlaylist();
                            activity.audioService.setUserInitiated(true);
                        }
                        Intent playIntent = new Intent("com.mivorio.dev232445.app387456.audio.action.PLAY", null, activity, AudioService.class);
                        playIntent.putExtra("com.mivorio.dev232445.app387456.extra.TRACK_INDEX", trackIndex);
                        playIntent.putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 2);
                        // Starting works before a bind exists; startAudioService then binds only
                        // if neither bound nor already binding.
                        activity.startService(playIntent);
                        activity.startAudioService();
                    }
                }
            }
        } else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.DELETED".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0 && activity.playlist != null) {
                // Only deletions of this playlist's tracks are announced.
                boolean trackIsInPlaylist = activity.playlist.indexOfUri(fromUri) != -1;
                if (trackIsInPlaylist) {
                    Toast.makeText(activity, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                }
            }
        } else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.LOADED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FILENAME");
            // Only the activity's own cache data file triggers a reload; each such broadcast
            // replaces cacheLoadTask with a new task, and onStop cancels whichever task the field
            // holds.
            if (filename != null && filename.equals("Podcast9261_cache.dat")) {
                activity.cacheLoadTask = new CacheLoadTask(activity);
                if (activity.cacheLoadTask != null) {
                    activity.cacheLoadTask.execute();
                }
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.CANCELLED".equals(action)) {
            // nothing to do
        } else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.ERROR".equals(action)) {
            String errorMessage = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.ERROR_MESSAGE");
            // Errors without text are ignored rather than shown as an empty toast.
            if (errorMessage != null && errorMessage.length() > 0) {
                Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
            }
        }
    }
}
