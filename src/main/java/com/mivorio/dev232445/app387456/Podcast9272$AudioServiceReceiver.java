/*
 * Keeps the player area of the podcast list in step with the audio service's broadcasts, but only
 * while that service is playing the activity's own playlist. State changes redraw the list rows,
 * and position changes move the seek bar and the elapsed-time label. Now-playing text changes and
 * error messages replace the track title.
 */
package com.mivorio.dev232445.app387456;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Podcast9272$AudioServiceReceiver extends BroadcastReceiver {
  final Podcast9272 activity;

  public Podcast9272$AudioServiceReceiver(Podcast9272 activity) {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    // Broadcasts about another playlist would show foreign progress and titles here, so they are
    // all dropped.
    if (this.activity.isPlayingOwnPlaylist()) {
      if ("com.mivorio.dev232445.app387456.broadcast.STATE_CHANGED".equals(action)) {
        intent.getStringExtra("com.mivorio.dev232445.app387456.extra.STATE");
        intent.getIntExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 0);
        BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      } else if ("com.mivorio.dev232445.app387456.broadcast.POSITION_CHANGED".equals(action)) {
        // onStop clears seekBar, so position updates are skipped until it is set again.
        if (this.activity.seekBar != null) {
          int position = intent.getIntExtra("com.mivorio.dev232445.app387456.extra.SEEK_POSITION", 0);
          this.activity.seekBar.setProgress(position);
          this.activity.setTimeText(TimeFormatter.formatMillis(position));
        }
      } else if ("com.mivorio.dev232445.app387456.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        // isPlayingOwnPlaylist above guarantees audioService is non-null here.
        this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
      } else if (!"com.mivorio.dev232445.app387456.broadcast.TRACK_CHANGED".equals(action)
          && "com.mivorio.dev232445.app387456.broadcast.ERROR".equals(action)) {
        String message = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.ERROR_MESSAGE");
        if (message != null) {
          this.activity.setTrackTitle(message);
        }
      }
    }
  }
}
