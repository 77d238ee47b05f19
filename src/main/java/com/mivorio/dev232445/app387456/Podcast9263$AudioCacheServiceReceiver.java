/*
 * Turns cache-service broadcasts into updates on the Podcast9263 screen it holds. That screen
 * registers it in onStart and unregisters it in onStop. A status change, or a reload of this
 * screen's cache file, redraws the list. A finished or already-cached download of a track in the
 * current playlist starts playback through AudioService when the broadcast asks for autoplay.
 * Deletions of playlist tracks and cache errors appear as toasts. It is registered without a
 * handler, so onReceive runs on the main thread, where it reads and writes the activity's
 * package-visible playlist and audioService fields directly.
 */
package com.mivorio.dev232445.app387456;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

//   Broadcast receiver for AudioCacheService
public class Podcast9263$AudioCacheServiceReceiver extends BroadcastReceiver {
    
    final Podcast9263 activity;

    public Podcast9263$AudioCacheServiceReceiver(Podcast9263 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A status change only needs the rows redrawn. The adapter is null until bindListAdapter
        // has run, hence the check.
        if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev232445.app387456.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            // Both outcomes mean the file is now local. The source URI tells which playlist entry
            // it belongs to.
            String fromUri = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0) {
                // Stays -1 when there is no playlist, so the check below treats a missing playlist
                // like a URI that is not in the list.
                int index = -1;
                if (activity.playlist != null) {
                    index = activity.playlist.indexOfUri(fromUri);
                }
                if (index != -1) {
                    // The activity's download-and-play menu entry sends AUTOPLAY true when it has
                    // to reach the cache service by intent. A plain download sends false and
                    // leaves the track unplayed.
                    if (intent.getBooleanExtra("com.mivorio.dev232445.app387456.extra.AUTOPLAY", false)) {

                        // A bound service is first given this playlist, so the TRACK_INDEX sent
                        // below refers to the same list. setUserInitiated marks the start as a
                        // user action.
                        if (activity.audioService != null) {
                            activity.audioService.setPlaylist(activity.playlist);
                            activity.audioService.syncPlaylist();
                            AudioService service = activity.audioService;
                            service.setUserInitiated(true);
                        }
                        Intent playIntent = new Intent("com.mivorio.dev232445.app387456.audio.action.PLAY", null, activity, AudioService.class);
                        playIntent.putExtra("com.mivorio.dev232445.app387456.extra.TRACK_INDEX", index);
                        playIntent.putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 2);
                        // startService delivers PLAY even before a binding exists.
                        // bindAudioService then connects, unless a bind is already active or
                        // pending.
                        activity.startService(playIntent);
                        activity.bindAudioService();
                    }
                }
            }
        } else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.DELETED".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0) {
                // Only deletions of tracks in the current playlist are announced; other files are
                // deleted silently.
                if (activity.playlist != null && activity.playlist.indexOfUri(fromUri) != -1) {
                    Toast.makeText(activity, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                }
            }
        } else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.LOADED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FILENAME");
            // Only a load of this screen's own cache file matters; broadcasts for any other
            // filename are ignored.
            if (filename != null && filename.equals("Podcast9263_cache.dat")) {
                // Starts a new background cache-state load, stored in cacheLoadTask so onStop can
                // cancel it, then redraws the rows.
                activity.startCacheLoad();
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.CANCELLED".equals(action)) {
        } else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.ERROR".equals(action)) {
            String cacheErrorText = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.ERROR_MESSAGE");
            // Null or empty messages are skipped, so no blank toast appears.
            if (cacheErrorText != null && cacheErrorText.length() > 0) {
                Toast.makeText(activity, cacheErrorText, Toast.LENGTH_LONG).show();
            }
        }
    }
    
}
