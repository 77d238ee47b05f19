/*
 * Reacts to the audio cache service's broadcasts for the list activity it is built with. Status
 * changes and a loaded cache index refresh the list adapter. A finished or already-cached download
 * can start playback of the matching playlist track, and deletions and errors show up as toasts.
 * Every lookup goes through the activity's playlist, audioService and adapter fields, so a
 * broadcast naming a URI outside the current playlist changes nothing.
 */
package com.mivorio.dev232445.app387456;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast9269$AudioCacheServiceReceiver extends BroadcastReceiver
{

    /**
     * Activity whose playlist, services and list adapter the branches read and update; it is set
     * once in the constructor.
     */
    final Podcast9269 podcast;
    
    public Podcast9269$AudioCacheServiceReceiver(final Podcast9269 outer)
    {
        super();
        podcast = outer;
    }

    /**
     * Dispatches on the action string. Actions outside the handled set match no branch and are
     * ignored, and CANCELLED is received but changes nothing.
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        final Podcast9269 podcast = Podcast9269$AudioCacheServiceReceiver.this.podcast;
        String action = intent.getAction();
        if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.DOWNLOADED".equals(action)
                || "com.mivorio.dev232445.app387456.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            String uri = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
            if (uri != null && uri.length() > 0) {
                // -1 stands for "not in this playlist". It stays -1 both when no playlist is
                // loaded and when indexOfUri finds no match, and either way playback is skipped.
                int currentIndex = -1;
                if (podcast.playlist != null) {
                    currentIndex = podcast.playlist.indexOfUri(uri);
                }
                if (currentIndex != -1) {
                    // Playback starts only when the broadcast itself carries AUTOPLAY true; a
                    // plain download just finishes without playing.
                    final boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev232445.app387456.extra.AUTOPLAY", false);
                    if (autoPlay){
                        // When the service is bound, it gets the current playlist first, so the
                        // PLAY intent's TRACK_INDEX refers to this list. When it is unbound, the
                        // intent alone starts the service and bindAudioService connects
                        // afterwards.
                        if (podcast.audioService != null) {
                            podcast.audioService.setPlaylist(podcast.playlist);
                            podcast.audioService.syncPlaylist();
                            podcast.audioService.setUserInitiated(true);
                        }
                        Intent streamingIntent = new Intent("com.mivorio.dev232445.app387456.audio.action.PLAY", null,
                                podcast, AudioService.class);
                        // Example: a download for the third playlist entry gives currentIndex 2,
                        // so the service is asked to play index 2.
                        streamingIntent.putExtra("com.mivorio.dev232445.app387456.extra.TRACK_INDEX", currentIndex);
                        streamingIntent.putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 2);
                        podcast.startService(streamingIntent);
                        podcast.bindAudioService();
                    }
                }
            }
        } else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.DELETED".equals(action)) {
            String uri = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
            if (uri != null && uri.length() > 0) {
                if (podcast.playlist != null) {
                    // The toast appears only for files that belong to the shown playlist.
                    if (podcast.playlist.indexOfUri(uri) != -1) {
                        Toast.makeText(podcast, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                    }
                }
            }
        } else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.LOADED".equals(action)) {
            String fileName = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FILENAME");
            if (fileName != null) {
                // Only the load of this podcast's own cache file starts a CacheSyncTask and a list
                // refresh; loads of other cache files are ignored here.
                if (fileName.equals("Podcast9269_cache.dat")) {
                    
                    podcast.cacheLoadTask = new CacheSyncTask(podcast);
                    if (podcast.cacheLoadTask != null) {
                        podcast.cacheLoadTask.execute();
                    }
                    BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        } else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.CANCELLED".equals(action)) {
            // Nothing to do when a download is cancelled.
        } else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.ERROR".equals(action)) {
            String errorMessage = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.ERROR_MESSAGE");
            // A missing or empty message shows no toast.
            if (errorMessage != null && errorMessage.length() > 0) {
                Toast.makeText(podcast, errorMessage, Toast.LENGTH_LONG).show();
            }
        }
    }

}
