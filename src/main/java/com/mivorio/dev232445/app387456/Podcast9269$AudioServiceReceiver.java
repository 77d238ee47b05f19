/*
 * Mirrors the audio service's playback broadcasts onto the list activity. State changes refresh
 * the list, position ticks move the seek bar and the elapsed-time text, and now-playing or error
 * text replaces the track title.
 */
package com.mivorio.dev232445.app387456;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Podcast9269$AudioServiceReceiver extends BroadcastReceiver
{

    final Podcast9269 podcast;
    
    public Podcast9269$AudioServiceReceiver(final Podcast9269 outer)
    {
        super();
        podcast = outer;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // Every broadcast is ignored unless the service is playing this activity's playlist, so
        // updates about another list leave the screen alone. The same check guarantees that
        // audioService is non-null when the now-playing text is read below.
        if (podcast.isPlaylistActive()) {
            if ("com.mivorio.dev232445.app387456.broadcast.STATE_CHANGED".equals(action)) {
                String playerStateName = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.STATE");
                int newPlayerType = intent.getIntExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 0);
                BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev232445.app387456.broadcast.POSITION_CHANGED".equals(action)) {
                // The whole position update is skipped while the activity has no seek bar.
                if (podcast.seekBar != null) {
                    int value = intent.getIntExtra("com.mivorio.dev232445.app387456.extra.SEEK_POSITION", 0);
                    podcast.seekBar.setProgress(value);
                    String timeString = TimeFormatter.formatMillis(value);
                    // The time view is looked up on first use and kept in the activity field,
                    // which onStop does not clear.
                    if (podcast.currentTimeView == null) {
                        podcast.currentTimeView = (TextView)podcast.findViewById(R.id.time_current);
                    }
                    if (podcast.currentTimeView != null) {
                        podcast.currentTimeView.setText(timeString);
                    }
                }
            } else if ("com.mivorio.dev232445.app387456.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                podcast.setTrackTitle(podcast.audioService.getNowPlayingText());
            } else if ("com.mivorio.dev232445.app387456.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev232445.app387456.broadcast.ERROR".equals(action)) {
                String errorText = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.ERROR_MESSAGE");
                // An ERROR broadcast without a message leaves the title unchanged.
                if (errorText != null) {
                    podcast.setTrackTitle(errorText);
                }
            }
        }
    }

}
