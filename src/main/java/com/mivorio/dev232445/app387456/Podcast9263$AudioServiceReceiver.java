/*
 * Mirrors AudioService broadcasts onto the Podcast9263 screen. State changes redraw the list.
 * Position updates move the seek bar and the current-time label. Now-playing text or an error
 * message replaces the track title. Every broadcast is dropped unless the bound service is playing
 * the same playlist the screen shows, so progress from another playlist never lands on this list.
 */
package com.mivorio.dev232445.app387456;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

//   Broadcast receiver for AudioService
public class Podcast9263$AudioServiceReceiver extends BroadcastReceiver {
    
    final Podcast9263 activity;

    public Podcast9263$AudioServiceReceiver(Podcast9263 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // isPlayingPlaylist needs a bound service and a playlist the service reports as the same.
        // Until binding completes, every broadcast is dropped.
        if (activity.isPlayingPlaylist()) {
            if ("com.mivorio.dev232445.app387456.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 0);
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev232445.app387456.broadcast.POSITION_CHANGED".equals(action)) {
                // seekBar is cleared in onStop; position broadcasts are skipped while it is null.
                // The same value drives the bar and formatMillis.
                if (activity.seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev232445.app387456.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    // Looked up on first use and kept, as setTimeText does.
                    if (activity.timeCurrentView == null) {
                        activity.timeCurrentView = (TextView)activity.findViewById(R.id.time_current);
                    }
                    if (activity.timeCurrentView != null) {
                        activity.timeCurrentView.setText(TimeFormatter.formatMillis(position));
                    }
                }
            } else if ("com.mivorio.dev232445.app387456.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Reads the text from the service, not from the intent. audioService is non-null
                // here because isPlayingPlaylist checked it.
                activity.showTrackTitle(activity.audioService.getNowPlayingText());
            } else if ("com.mivorio.dev232445.app387456.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev232445.app387456.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.ERROR_MESSAGE");                        
                // A missing message leaves the current title in place.
                if (errorMessage != null) {
                    activity.showTrackTitle(errorMessage);
                }
            }
        }
    }
    
}
