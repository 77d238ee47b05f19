/*
 * Mirrors the audio service's playback broadcasts into the podcast list activity: state changes
 * redraw the list, position changes move the progress bar and elapsed-time text, and now-playing
 * text or an error replaces the title line. Every broadcast is ignored unless the service is
 * playing the activity's own playlist.
 */
package com.mivorio.dev232445.app387456;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Podcast9261$AudioServiceReceiver extends BroadcastReceiver {
    final Podcast9261 activity;

    public Podcast9261$AudioServiceReceiver(Podcast9261 podcast) {
        activity = podcast;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // isCurrentPlaylistPlaying is false whenever audioService or playlist is null, so the
        // branches below may use audioService without another check.
        if (activity.isCurrentPlaylistPlaying()) {
            if ("com.mivorio.dev232445.app387456.broadcast.STATE_CHANGED".equals(action)) {
                String playerState = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 0);
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev232445.app387456.broadcast.POSITION_CHANGED".equals(action)) {
                // Position updates are dropped until progressBar has been assigned; onStop sets it
                // back to null.
                if (activity.progressBar != null) {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev232445.app387456.extra.SEEK_POSITION", 0);
                    activity.progressBar.setProgress(seekPosition);
                    // A missing SEEK_POSITION extra reads as 0, which resets the bar and shows the
                    // formatted zero time.
                    String timeText = TimeFormatter.formatMillis(seekPosition);
                    if (activity.timeCurrentView == null) {
                        activity.timeCurrentView = (TextView) activity.findViewById(R.id.time_current);
                    }
                    if (activity.timeCurrentView != null) {
                        activity.timeCurrentView.setText(timeText);
                    }
                }
            } else if ("com.mivorio.dev232445.app387456.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                activity.setTrackTitle(activity.audioService.getNowPlayingText());
            } else if ("com.mivorio.dev232445.app387456.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev232445.app387456.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.ERROR_MESSAGE");
                // A null message leaves the title alone, but an empty one still blanks it.
                if (errorMessage != null) {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
