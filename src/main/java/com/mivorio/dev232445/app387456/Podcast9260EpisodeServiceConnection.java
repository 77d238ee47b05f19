/*
 * Connects the episode screen to the audio service and reconciles their playlists. With a screen
 * playlist, the service receives it when its own is empty or a different idle one, or the screen
 * adopts the service's equal playlist; the menu is then rebuilt and the progress timer stopped
 * when this track is paused. Without a screen playlist, the screen adopts the service's non-empty
 * playlist only when the player type matches and the playlist names this screen as owner.
 * Disconnect clears audioBound and audioService.
 */
package com.mivorio.dev232445.app387456;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Podcast9260EpisodeServiceConnection implements ServiceConnection {
   final Podcast9260_Episode episode;

   Podcast9260EpisodeServiceConnection(Podcast9260_Episode cast) {
      episode = cast;
   }

   public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
      episode.audioService = (AudioService) ((ServiceBinder) ibinder).getService();
      if (episode.audioService != null) {
         episode.audioBound = true;
         episode.updateSeekBar();
         if (episode.playlist != null) {
            Playlist playlist = episode.audioService.getPlaylist();
            if (playlist == null || playlist.size() == 0) {
               episode.audioService.setPlaylist(episode.playlist);
               episode.audioService.syncPlaylist();
            } else if (!episode.playlist.isSamePlaylist(playlist)) {
               PlayerState playerstate = playlist.getPlayerState();
               // A different playlist that is preparing, playing or paused is left in place, so
               // connecting does not take over that playback.
               if (playerstate != PlayerState.Preparing && playerstate != PlayerState.Playing && playerstate != PlayerState.Paused) {
                  episode.audioService.setPlaylist(episode.playlist);
                  episode.audioService.syncPlaylist();
               }
            } else {
               // Same playlist: the screen switches to the service's instance so both share one
               // object.
               episode.playlist = playlist;
            }
            episode.invalidateOptionsMenu();
            if (episode.audioService != null) {
               // Both the playlist's current index and its current item must match the service
               // before the timer is stopped.
               boolean pausedHere =
                     episode.playlist.getCurrentIndex() == episode.trackIndex && episode.audioService.getPlayerState() == PlayerState.Paused;
               if (pausedHere) {
                  AudioItem audioitem = episode.playlist.getCurrentItem();
                  if (audioitem != null && audioitem.isSameAs(episode.audioService.getCurrentItem())) {
                     episode.stopProgressTimer();
                  }
               }
            }
         } else {
            Playlist playlist = episode.audioService.getPlaylist();
            if (playlist != null && playlist.size() > 0 && episode.audioService.getPlayerType() == 2) {
               // Only adopt the service's playlist when it belongs to this screen.
               String name = episode.getClass().getName();
               if (name.equals(playlist.getOwnerClassName()) || name.contains(playlist.getOwnerName())) {
                  episode.playlist = playlist;
                  // Loads whichever track the adopted playlist marks as current.
                  episode.loadTrack(episode.playlist.getCurrentIndex());
               }
            }
         }
      }
   }

   public final void onServiceDisconnected(ComponentName componentname) {
      episode.audioBound = false;
      episode.audioService = null;
   }
}
