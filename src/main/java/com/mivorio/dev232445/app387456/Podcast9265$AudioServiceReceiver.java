/*
 * Relays player broadcasts from AudioService to the podcast list activity, but only while the
 * service is playing this activity's own playlist. Broadcasts about any other playlist therefore
 * leave this screen untouched. State changes redraw the list, position changes move the seek bar
 * and the current-time text, and now-playing text and error messages replace the status line.
 */
package com.mivorio.dev232445.app387456;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Podcast9265$AudioServiceReceiver extends BroadcastReceiver
{
    final Podcast9265 podcast;

    public Podcast9265$AudioServiceReceiver(Podcast9265 podcast)
    {
        this.podcast = podcast;
    }


    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        // Checked on each broadcast, so a playlist change in the service takes effect at once. It
        // is false whenever the service is not bound.
        if (podcast.isPlayingPlaylist())
        {
            if ("com.mivorio.dev232445.app387456.broadcast.STATE_CHANGED".equals(action))
            {
                String state = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 0);
                // Rows show per-track player state, so any state change redraws the adapter.
                BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev232445.app387456.broadcast.POSITION_CHANGED".equals(action))
            {
                // Position updates are dropped while the activity has no seek bar, for example
                // after onStop clears it.
                if (podcast.seekBar != null)
                {
                    // One value drives both the bar and the time text. It is 0 when the extra is
                    // missing.
                    int position = intent.getIntExtra("com.mivorio.dev232445.app387456.extra.SEEK_POSITION", 0);
                    podcast.seekBar.setProgress(position);
                    podcast.setTimeText(TimeFormatter.formatMillis(position));
                }
            }
            else if ("com.mivorio.dev232445.app387456.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                // audioService is non-null here because isPlayingPlaylist required it.
                podcast.setStatusText(podcast.audioService.getNowPlayingText());
            }
            else if ("com.mivorio.dev232445.app387456.broadcast.TRACK_CHANGED".equals(action))
            {
                // Track changes are not shown in this list
            }
            else if ("com.mivorio.dev232445.app387456.broadcast.ERROR".equals(action))
            {
                String errorMessage = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.ERROR_MESSAGE");

                // A missing message leaves the current status text in place.
                if (errorMessage != null)
                {
                    podcast.setStatusText(errorMessage);
                }
            }
        }
    }

}
