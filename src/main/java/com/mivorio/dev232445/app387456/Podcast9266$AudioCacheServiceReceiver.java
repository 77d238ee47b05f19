/*
 * Reacts to broadcasts from the audio cache service for the podcast list activity it is built
 * with, and reads and drives that activity's fields directly. A status change or a loaded cache
 * redraws the list, and a loaded Podcast9266_cache.dat also starts a cache sync. A finished or
 * already-cached download starts playback of that URI when the request asked for autoplay.
 * Deletions and errors become long toasts. The activity registers it in onStart and unregisters it
 * in onStop, so it only runs while the screen is started.
 */
package com.mivorio.dev232445.app387456;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast9266$AudioCacheServiceReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String s = intent.getAction();
        // A status change for any item only needs the rows redrawn. The adapter may still be null
        // before the first playlist has been shown.
        if("com.mivorio.dev232445.app387456.AudioCache.broadcast.STATUS_CHANGE".equals(s))
        {
            BaseAdapter baseadapter = (BaseAdapter)podcast.getListAdapter();
            if(baseadapter != null)
                baseadapter.notifyDataSetChanged();
        } else
        if("com.mivorio.dev232445.app387456.AudioCache.broadcast.DOWNLOADED".equals(s) || "com.mivorio.dev232445.app387456.AudioCache.broadcast.ALREADY_IN_CACHE".equals(s))
        {
            // Auto-play only applies to a URI in the current playlist. The AUTOPLAY extra is the
            // one the activity sets in its download-and-play context menu fallback.
            String s2 = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
            if(s2 != null && s2.length() > 0)
            {
                int j;
                // indexOfUri gives the track index to play. -1 means the URI is not in the
                // playlist, or there is no playlist, and then nothing happens.
                if(podcast.playlist != null)
                    j = podcast.playlist.indexOfUri(s2);
                else
                    j = -1;
                if(j != -1 && intent.getBooleanExtra("com.mivorio.dev232445.app387456.extra.AUTOPLAY", false))
                {
                    if(podcast.audioService != null)
                    {
                        // The service gets and syncs this playlist first, so the TRACK_INDEX sent
                        // below refers to this playlist's order.
                        podcast.audioService.setPlaylist(podcast.playlist);
                        podcast.audioService.syncPlaylist();
                        AudioService audioservice = podcast.audioService;
                        audioservice.setUserInitiated(true);
                    }
                    // The play intent also starts the service when it is not bound yet.
                    // PLAYER_TYPE 2 matches the value the activity puts in its own play and bind
                    // intents. bindAudioService then binds unless a bind is already done or
                    // pending.
                    Intent intent1 = new Intent("com.mivorio.dev232445.app387456.audio.action.PLAY", null, podcast, AudioService.class);
                    intent1.putExtra("com.mivorio.dev232445.app387456.extra.TRACK_INDEX", j);
                    intent1.putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 2);
                    podcast.startService(intent1);
                    podcast.bindAudioService();
                }
            }
        } else
        if("com.mivorio.dev232445.app387456.AudioCache.broadcast.DELETED".equals(s))
        {
            String s1 = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
            // A deletion is only reported when the URI belongs to this playlist. The 1 passed to
            // Toast is Toast.LENGTH_LONG.
            if(s1 != null && s1.length() > 0 && podcast.playlist != null && podcast.playlist.indexOfUri(s1) != -1)
                Toast.makeText(podcast, R.string.downloaded_file_deleted, 1).show();
        } else
        if("com.mivorio.dev232445.app387456.AudioCache.broadcast.LOADED".equals(s))
        {
            String s3 = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FILENAME");
            // Only a load of this podcast's own cache file starts a sync. Loads of other cache
            // files are ignored.
            if(s3 != null && s3.equals("Podcast9266_cache.dat"))
            {
                podcast.startCacheSync();
                BaseAdapter baseadapter1 = (BaseAdapter)podcast.getListAdapter();
                if(baseadapter1 != null)
                    baseadapter1.notifyDataSetChanged();
            }
        } else
        if(!"com.mivorio.dev232445.app387456.AudioCache.broadcast.CANCELLED".equals(s) && "com.mivorio.dev232445.app387456.AudioCache.broadcast.ERROR".equals(s))
        {
            // Errors without a message are dropped without a toast.
            String s4 = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.ERROR_MESSAGE");
            if(s4 != null && s4.length() > 0)
                Toast.makeText(podcast, s4, 1).show();
        }
    }

    /**
     * The activity whose list, playlist and services this receiver updates.
     */
    final Podcast9266 podcast;

    public Podcast9266$AudioCacheServiceReceiver(Podcast9266 podcast9266)
    {
        podcast = podcast9266;
    }
}
