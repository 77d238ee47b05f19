/*
 * Mirrors playback broadcasts from the audio service into the podcast list activity. State changes
 * redraw the list. Position updates move the seek bar and the elapsed-time label. Now-playing text
 * and error messages replace the track title. Every broadcast is ignored unless the service holds
 * the same playlist as the activity, so events from another playlist never touch this screen.
 */
package com.mivorio.dev232445.app387456;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Podcast9266$AudioServiceReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String s = intent.getAction();
        // isPlaylistPlaying only compares playlists, so this also passes while playback is stopped
        // or paused.
        if(podcast.isPlaylistPlaying())
            if("com.mivorio.dev232445.app387456.broadcast.STATE_CHANGED".equals(s))
            {
                intent.getStringExtra("com.mivorio.dev232445.app387456.extra.STATE");
                intent.getIntExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 0);
                BaseAdapter baseadapter = (BaseAdapter)podcast.getListAdapter();
                if(baseadapter != null)
                    baseadapter.notifyDataSetChanged();
            } else
            if("com.mivorio.dev232445.app387456.broadcast.POSITION_CHANGED".equals(s))
            {
                if(podcast.seekBar != null)
                {
                    // One value drives both the seek bar and the formatted time label, so both
                    // always show the same position.
                    int i = intent.getIntExtra("com.mivorio.dev232445.app387456.extra.SEEK_POSITION", 0);
                    podcast.seekBar.setProgress(i);
                    podcast.setTimeCurrent(TimeFormatter.formatMillis(i));
                }
            } else
            if("com.mivorio.dev232445.app387456.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(s))
            {
                // The title is read back from the service instead of the intent. audioService is
                // non-null here because isPlaylistPlaying already required it.
                podcast.setTrackTitle(podcast.audioService.getNowPlayingText());
            } else
            if(!"com.mivorio.dev232445.app387456.broadcast.TRACK_CHANGED".equals(s) && "com.mivorio.dev232445.app387456.broadcast.ERROR".equals(s))
            {
                // An error message takes the place of the track title. A null message leaves the
                // title as it was.
                String s1 = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.ERROR_MESSAGE");
                if(s1 != null)
                    podcast.setTrackTitle(s1);
            }
    }

    final Podcast9266 podcast;

    public Podcast9266$AudioServiceReceiver(Podcast9266 podcast9266)
    {
        podcast = podcast9266;
    }
}
