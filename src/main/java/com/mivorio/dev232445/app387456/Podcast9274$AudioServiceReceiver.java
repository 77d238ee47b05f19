/*
 * Mirrors the audio service's broadcasts in the Podcast9274 activity. State changes redraw the
 * list, position updates move the seek bar and time label, and now-playing text or errors replace
 * the track title. Every broadcast is dropped unless isPlayingThisPlaylist holds, that is, unless
 * the bound service's playlist isSamePlaylist as the activity's. The activity registers the
 * receiver in onStart and unregisters it in onStop.
 */
package com.mivorio.dev232445.app387456;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Podcast9274$AudioServiceReceiver extends BroadcastReceiver {

	final Podcast9274 activity;

	public Podcast9274$AudioServiceReceiver(final Podcast9274 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// Ignore broadcasts while the service plays another playlist.
		if (activity.isPlayingThisPlaylist()) {
			if ("com.mivorio.dev232445.app387456.broadcast.STATE_CHANGED".equals(action)) {
				String playerState = intent
						.getStringExtra("com.mivorio.dev232445.app387456.extra.STATE");
				int playerType = intent.getIntExtra(
						"com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 0);

				// Refresh the list to show the new player state.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev232445.app387456.broadcast.POSITION_CHANGED".equals(action)) {
				// Position updates are ignored while seekBar is null.
				if (activity.seekBar != null) {
					int position = intent
							.getIntExtra("com.mivorio.dev232445.app387456.extra.SEEK_POSITION",
									0);
					// The same position value drives the bar and, through
					// TimeFormatter.formatMillis, the time text.
					activity.seekBar.setProgress(position);
					String msg = TimeFormatter
							.formatMillis(position);
					activity.setCurrentTimeText(msg);
				}
			} else if ("com.mivorio.dev232445.app387456.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// audioService is non-null here because isPlayingThisPlaylist checked it.
				activity.setTrackTitle(activity.audioService.getNowPlayingText());
			} else if ("com.mivorio.dev232445.app387456.broadcast.TRACK_CHANGED".equals(action)) {
				// Nothing to update.
			} else if ("com.mivorio.dev232445.app387456.broadcast.ERROR".equals(action)) {
				// Show the error as the track title.
				String errorMessage = intent
						.getStringExtra("com.mivorio.dev232445.app387456.extra.ERROR_MESSAGE");
				// A null message leaves the title unchanged.
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
