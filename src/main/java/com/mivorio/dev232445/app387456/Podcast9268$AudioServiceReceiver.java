/*
 * Relays audio service broadcasts to the host activity's screen, but only while the host's
 * playlist is the one the service is playing; broadcasts while the service plays another playlist
 * are dropped. State changes redraw the list, position updates move the seek bar and the time
 * label, and now-playing text and error messages go to the status line.
 */
package com.mivorio.dev232445.app387456;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Podcast9268$AudioServiceReceiver extends BroadcastReceiver {
    final Podcast9268 host;

    public Podcast9268$AudioServiceReceiver( Podcast9268 podcast ) {
        super();
        host = podcast;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        BaseAdapter blockAdapter;
        // isPlaylistPlaying requires a non-null audio service holding the same playlist, so every
        // branch below can read host.audioService without a null check.
        if (host.isPlaylistPlaying()) {
            if ("com.mivorio.dev232445.app387456.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 0);
                blockAdapter = (BaseAdapter) host.getListAdapter();
                if (blockAdapter != null) {
                    blockAdapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev232445.app387456.broadcast.POSITION_CHANGED".equals(action)) {
                // onStop sets seekBar to null, so position updates that arrive while it is null
                // are dropped.
                if (host.seekBar != null) {
                    // The same position value drives both the seek bar and the time label, so the
                    // two stay in step.
                    int position = intent.getIntExtra("com.mivorio.dev232445.app387456.extra.SEEK_POSITION", 0);
                    host.seekBar.setProgress(position);
                    String currentTime = Podcast9268.formatPosition(position);
                    Podcast9268.setTimeText(host, currentTime);
                } else {
                    Podcast9268.hasSeekBarUpdates();
                }
            } else if ("com.mivorio.dev232445.app387456.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Takes the text from the service rather than the intent; the guard above ensures
                // audioService is set.
                Podcast9268.showStatusText(host, host.audioService.getNowPlayingText());
            } else if ("com.mivorio.dev232445.app387456.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to do when the track changes
            } else if ("com.mivorio.dev232445.app387456.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.ERROR_MESSAGE");
                // A null message leaves the current status text unchanged.
                if (errorMessage != null) {
                    Podcast9268.showStatusText(host, errorMessage);
                }
            }
        }
    }
}
