/*
 * Mirrors the audio service's playback broadcasts onto the episode screen. A state change is
 * applied only when it comes from player type 2 and concerns the track this screen shows, in the
 * playlist's current position. Any other state change resets the screen to a not-playing look.
 * Position changes move the seek bar and time label and store the position in the cache. Track
 * changes switch the shown track, and service errors set the error status. The per-state handling
 * matches the tail of the episode's showTrack, so a redraw and a broadcast leave the screen in the
 * same state.
 */
package com.mivorio.dev232445.app387456;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast9272_Episode$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Activity whose fields and helpers each broadcast updates. Fields are read at the time of
     * each broadcast, so a service that was unbound in onStop shows up here as null.
     */
    final Podcast9272_Episode episode;

    public Podcast9272_Episode$AudioServiceReceiver(Podcast9272_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev232445.app387456.broadcast.STATE_CHANGED".equals(action)) {
            String state = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.STATE");
            int playerType = intent.getIntExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 0);
            AudioItem item = intent.getParcelableExtra("com.mivorio.dev232445.app387456.extra.CURRENT_ITEM");
            // All of these must hold: player type 2, a playlist, the playlist's current index
            // equal to the shown trackIndex, and the broadcast item matching the playlist's
            // current item.
            if ((playerType == 2) && (episode.playlist != null)
                    && (item != null) && (episode.playlist.getCurrentIndex() == episode.trackIndex)
                    && (item.isSameAs(episode.playlist.getCurrentItem()))) {
                // STATE must be the exact name of a PlayerState constant. valueOf throws for any
                // other string and for null.
                PlayerState playerState = PlayerState.valueOf(state);
                boolean play = playerState == PlayerState.Playing;
                episode.updatePlayPauseButtons(play);
                if (playerState == PlayerState.Playing) {
                    episode.updateProgressUi();
                    episode.startTicker();
                    // A stored cache status such as DOWNLOADED takes precedence over the plain
                    // PLAYING label. A status of NONE, or an unbound cache, falls back to PLAYING.
                    episode.updateStatusText(episode.getStatusOrDefault(episode.getCurrentFileUrl(), CacheStatus.PLAYING));
                } else if (playerState == PlayerState.Paused) {
                    // While paused, stopTicker switches the ticker to blinking (it calls
                    // startBlinking) rather than stopping a timer.
                    episode.stopTicker();
                    episode.updateStatusText(CacheStatus.PAUSED);
                } else if (playerState == PlayerState.Stopped) {
                    // A stopped player shows position 0:00. The label then prefers the cache
                    // status, as in the playing case.
                    episode.resetProgress();
                    episode.startTicker();
                    episode.updateStatusText(episode.getStatusOrDefault(episode.getCurrentFileUrl(), CacheStatus.STOPPED));
                } else if (playerState == PlayerState.Preparing) {
                    episode.startTicker();
                    if (episode.playlist != null) {
                        AudioItem track = episode.playlist.getItem(episode.trackIndex);
                        if ((track != null) && track.isRemote()) {
                            // Buffering is shown only for a remote track that has no cached copy,
                            // or whose cache state is unknown because the cache service is
                            // unbound.
                            if ((episode.audioCache == null) || (!episode.audioCache.isCached(track.getUri()))) {
                                episode.setStatusText(episode.getString(R.string.buffering));
                            }
                        }
                    }
                }
                // The go-to-track menu item is refreshed only when the player is playing.
                boolean interactive = PlayerState.valueOf(state) == PlayerState.Playing;
                if (interactive) {
                    episode.updateGotoTrackItem();
                }
            } else { // not relevant
                // The broadcast concerns another player, playlist or track, so this screen shows
                // no progress and the play button.
                episode.resetProgress();
                episode.updatePlayPauseButtons(false);
                episode.startTicker();
            }
        } else if ("com.mivorio.dev232445.app387456.broadcast.POSITION_CHANGED".equals(action)) {
            String uri = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FILE");
            // isCurrentFile rejects a null or empty FILE extra, so position updates for other
            // files are ignored.
            if (episode.isCurrentFile(uri)) { // this item is playing
                int pos = intent.getIntExtra("com.mivorio.dev232445.app387456.extra.SEEK_POSITION", 0);
                if (episode.getSeekBar() != null) {
                    episode.seekBar.setProgress(pos);
                    // The seek bar and the time label are updated together, and only when the seek
                    // bar exists.
                    episode.setCurrentTime(TimeFormatter.formatMillis(pos));
                }
                if (episode.audioCache != null) {
                    // Each reported position is saved, so the next play of this file can resume
                    // from it even after the activity is recreated.
                    episode.audioCache.setPosition(uri, pos);
                }
            }
        } else if ("com.mivorio.dev232445.app387456.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            // do nothing
        } else if ("com.mivorio.dev232445.app387456.broadcast.TRACK_CHANGED".equals(action)) {
            // A missing extra gives -1, which showTrack ignores unless the playlist returns an
            // item for it.
            int index = intent.getIntExtra("com.mivorio.dev232445.app387456.extra.TRACK_INDEX", -1);
            // showTrack runs only when the index differs, because it resets progress and redraws
            // every view.
            if (index != episode.trackIndex) {
                episode.showTrack(index);
            }
        } else if ("com.mivorio.dev232445.app387456.broadcast.ERROR".equals(action)) {
            // The error label is set only while the audio service is bound to this activity.
            if ((episode.audioService != null)) {
                episode.updateStatusText(CacheStatus.ERROR);
            }
        }
    }
}
