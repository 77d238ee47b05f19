/*
 * Receives the audio cache service's broadcasts for the podcast list activity and turns each
 * action into a list redraw, a playback start or a toast. Status changes and cache loads redraw
 * the list adapter. A finished or already-cached download of a track in this playlist starts that
 * track through AudioService, but only when the broadcast asks for autoplay. Deletions and errors
 * show toasts. The receiver reads and writes the activity's package-visible fields directly, and
 * the activity registers it in onStart and unregisters it in onStop.
 */
package com.mivorio.dev232445.app387456;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast9265$AudioCacheServiceReceiver extends BroadcastReceiver
{
    /**
     * The owning activity. Every action handler reads or changes state through this reference.
     */
    final Podcast9265 podcast;

    public Podcast9265$AudioCacheServiceReceiver(Podcast9265 podcast)
    {
        this.podcast = podcast;
    }


    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.STATUS_CHANGE".equals(action))
        {
            // A status change can affect any row, so the whole list is redrawn rather than one
            // row.
            BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
            if (adapter != null)
            {
                adapter.notifyDataSetChanged();
            }
        }
        else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                "com.mivorio.dev232445.app387456.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
        {
            String trackUri = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
            // A missing or empty source URI cannot be matched to a playlist track, so the
            // broadcast is ignored.
            if ((trackUri != null) && (trackUri.length() > 0))
            {
                // Stays -1 when there is no playlist, so the URI counts as not found below.
                int trackIndex = -1;
                if (podcast.playlist != null)
                {
                    trackIndex = podcast.playlist.indexOfUri(trackUri);
                }
                if (trackIndex != -1)
                {
                    // Playback starts only for downloads requested with autoplay, such as the
                    // "Download and play" context item. A plain download ends quietly here.
                    if (intent.getBooleanExtra("com.mivorio.dev232445.app387456.extra.AUTOPLAY", false))
                    {
                        // A bound service gets this playlist first, so the track index sent below
                        // refers to the same list.
                        if (podcast.audioService != null)
                        {
                            podcast.audioService.setPlaylist(podcast.playlist);
                            podcast.audioService.syncPlaylist();
                            podcast.audioService.setUserInitiated(true);
                        }
                        // The PLAY intent goes through startService so it is delivered whether or
                        // not the service is bound yet. bindAudioService afterwards does nothing
                        // if a bind already exists or is pending.
                        Intent playIntent = new Intent("com.mivorio.dev232445.app387456.audio.action.PLAY", null, podcast, AudioService.class);
                        playIntent.putExtra("com.mivorio.dev232445.app387456.extra.TRACK_INDEX", trackIndex);
                        playIntent.putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 2);
                        podcast.startService(playIntent);
                        podcast.bindAudioService();
                    }
                }
            }
        }
        else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.DELETED".equals(action))
        {
            String trackUri = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
            // Deletions of files that do not belong to a track in this playlist are ignored.
            if ((trackUri != null) && (trackUri.length() > 0) && (podcast.playlist != null))
            {
                int trackIndex = podcast.playlist.indexOfUri(trackUri);
                if (trackIndex != -1)
                {
                    Toast.makeText(podcast, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                }
            }
        }
        else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.LOADED".equals(action))
        {
            String fileName = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FILENAME");
            // Only this activity's cache file triggers a cache load task. The task is stored in
            // loadTask so onStop can cancel it.
            if ((fileName != null) && fileName.equals("Podcast9265_cache.dat"))
            {
                podcast.loadTask = new Podcast9265CacheLoadTask(podcast);
                if (podcast.loadTask != null)
                {
                    podcast.loadTask.execute();
                }

                // execute returns before the task has run, so this redraw happens before the load
                // task has finished.
                BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
        }
        else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.CANCELLED".equals(action))
        {
            // Nothing to do for cancelled downloads
        }
        else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.ERROR".equals(action))
        {
            String errorMessage = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.ERROR_MESSAGE");
            // Empty messages are dropped. Any other text is shown exactly as the service sent it.
            if ((errorMessage != null) && (errorMessage.length() > 0))
            {
                Toast.makeText(podcast, errorMessage, Toast.LENGTH_LONG).show();
            }
        }
    }
}
