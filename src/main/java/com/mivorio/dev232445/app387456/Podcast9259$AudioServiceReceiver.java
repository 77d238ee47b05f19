/*
 * Mirrors AudioService broadcasts into the podcast list activity. This happens only while the
 * service plays the activity's own playlist, which isPlayingPlaylist checks on each broadcast. A
 * state change redraws the list. A position change moves the seek bar and current-time label, and
 * new now-playing text or an error replaces the track title. TRACK_CHANGED passes the filter but
 * changes nothing here.
 */
package com.mivorio.dev232445.app387456;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Podcast9259$AudioServiceReceiver extends BroadcastReceiver {

    final Podcast9259 podcast;

    public Podcast9259$AudioServiceReceiver(Podcast9259 activity) {
        super();
        podcast = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String s = intent.getAction();
		if (podcast.isPlayingPlaylist()) {
			if ("com.mivorio.dev232445.app387456.broadcast.STATE_CHANGED".equals(s)) {
				intent.getStringExtra("com.mivorio.dev232445.app387456.extra.STATE");
				intent.getIntExtra(
						"com.mivorio.dev232445.app387456.extra.PLAYER_TYPE",
						0);
				BaseAdapter baseadapter = (BaseAdapter) podcast
						.getListAdapter();
				if (baseadapter != null)
					baseadapter.notifyDataSetChanged();
			} else if ("com.mivorio.dev232445.app387456.broadcast.POSITION_CHANGED"
					.equals(s)) {
				if (podcast.seekBar != null) {
					// The position is in milliseconds, as TimeFormatter.formatMillis formats it.
					// The time view is looked up on first use and then kept. When there is no seek
					// bar, the title is refreshed instead.
					int j = intent
							.getIntExtra(
									"com.mivorio.dev232445.app387456.extra.SEEK_POSITION",
									0);
					podcast.seekBar.setProgress(j);
					String time = TimeFormatter.formatMillis(j);
					if (podcast.timeCurrentView == null)
						podcast.timeCurrentView = (TextView) podcast
								.findViewById(R.id.time_current);
					if (podcast.timeCurrentView != null)
						podcast.timeCurrentView.setText(time);
				} else {
					podcast.updateTrackTitle();
				}
			} else if ("com.mivorio.dev232445.app387456.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(s)) {
				// isPlayingPlaylist has just confirmed that audioService is non-null.
				podcast.setTrackTitle(podcast.audioService.getNowPlayingText());
			} else if (!"com.mivorio.dev232445.app387456.broadcast.TRACK_CHANGED"
					.equals(s)
					&& "com.mivorio.dev232445.app387456.broadcast.ERROR"
							.equals(s)) {
				String s2 = intent
						.getStringExtra("com.mivorio.dev232445.app387456.extra.ERROR_MESSAGE");
				if (s2 != null)
					podcast.setTrackTitle(s2);
			}
		}
	}
}
