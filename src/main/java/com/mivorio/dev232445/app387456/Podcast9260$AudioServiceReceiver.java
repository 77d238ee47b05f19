/*
 * Mirrors audio player broadcasts on the list screen, but only while the service holds this
 * activity's playlist; broadcasts about other playlists return at once. State changes redraw the
 * list rows, and position changes move the seek bar and the elapsed-time text when a seek bar
 * exists. Errors replace the track title text, while now-playing text and track changes update
 * nothing.
 */
package com.mivorio.dev232445.app387456;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Podcast9260$AudioServiceReceiver extends
        BroadcastReceiver {
    final Podcast9260 activity;
    public Podcast9260$AudioServiceReceiver(Podcast9260 audioList) {
        super();
        activity = audioList;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        // This check runs before any action is read, so even errors from another playlist are not
        // shown here.
        if (!this.activity.isCurrentPlaylistPlaying()) {
            // Don't show playback of other playlists
            return;
        }
        if ("com.mivorio.dev232445.app387456.broadcast.STATE_CHANGED".equals(action)) {
            String state = intent
                    .getStringExtra("com.mivorio.dev232445.app387456.extra.STATE");
            int playMode = intent.getIntExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 0);

            BaseAdapter adapter = (BaseAdapter) this.activity
                    .getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if ("com.mivorio.dev232445.app387456.broadcast.POSITION_CHANGED".equals(action)) {
            // Without a seek bar the position is not shown at all. The elapsed-time view is looked
            // up once and cached on the activity.
            if (this.activity.seekBar != null) {
                int seekPosition = intent
                        .getIntExtra("com.mivorio.dev232445.app387456.extra.SEEK_POSITION",
                                0);
                this.activity.seekBar.setProgress(seekPosition);
                if (this.activity.currentTimeView == null) {
                    this.activity.currentTimeView = (TextView) this.activity
                            .findViewById(R.id.time_current);
                }
                if (this.activity.currentTimeView != null) {
                    this.activity.currentTimeView.setText(TimeFormatter
                            .formatMillis(seekPosition));
                }

            }
        } else if ("com.mivorio.dev232445.app387456.broadcast.NOW_PLAYING_TEXT_CHANGED"
                .equals(action)) {
            this.activity.showTrackTitle(this.activity.audioService.getNowPlayingText());
        } else if ("com.mivorio.dev232445.app387456.broadcast.TRACK_CHANGED".equals(action)) {

        } else if ("com.mivorio.dev232445.app387456.broadcast.ERROR".equals(action)) {
            String errorMessage = intent
                    .getStringExtra("com.mivorio.dev232445.app387456.extra.ERROR_MESSAGE");
            if (errorMessage != null) {
                this.activity.showTrackTitle(errorMessage);
            }
        }
    }

}
