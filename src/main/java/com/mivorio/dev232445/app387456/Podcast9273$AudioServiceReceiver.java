/*
 * Mirrors playback broadcasts from the audio service in the list activity. State changes redraw
 * the rows, position updates move the seek bar and the elapsed-time label, and now-playing text or
 * error messages replace the track title. Every broadcast is ignored unless isPlayingPlaylist
 * shows that the service is playing this activity's playlist.
 */
package com.mivorio.dev232445.app387456;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Podcast9273$AudioServiceReceiver extends BroadcastReceiver {

    final Podcast9273 activity;

    public Podcast9273$AudioServiceReceiver(Podcast9273 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Only handle broadcasts while this playlist is playing
        if (activity.isPlayingPlaylist()) {
            if ("com.mivorio.dev232445.app387456.broadcast.STATE_CHANGED".equals(action)) {
                String stateText = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 0);
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev232445.app387456.broadcast.POSITION_CHANGED".equals(action)) {
                // seekBar is set to null in the activity's onStop, so updates arriving after that
                // are skipped. The position is treated as milliseconds and becomes both the
                // progress value and the formatted time text.
                if (activity.seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev232445.app387456.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTimeText(TimeFormatter.formatMillis(position));
                }
            }
            else if ("com.mivorio.dev232445.app387456.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // audioService cannot be null here, because isPlayingPlaylist already required it.
                activity.setTrackTitle(activity.audioService.getNowPlayingText());
            }
            else if ("com.mivorio.dev232445.app387456.broadcast.TRACK_CHANGED".equals(action)) {
            }
            else if ("com.mivorio.dev232445.app387456.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.ERROR_MESSAGE");
                // A null message leaves the current title unchanged.
                if (errorMessage != null) {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
