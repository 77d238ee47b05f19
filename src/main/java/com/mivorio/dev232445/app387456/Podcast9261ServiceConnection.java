/*
 * Connects the second playlist screen to the audio service. If the service holds a non-empty
 * playlist equal to the screen's, the screen and its adapter adopt that instance; if it holds
 * none, the screen's playlist is pushed to it, and caching is enabled in both cases. A cache load
 * task then runs, and on the first start track 0 may begin playing. The options menu is rebuilt on
 * every connect.
 */
package com.mivorio.dev232445.app387456;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Podcast9261ServiceConnection implements ServiceConnection {
   final Podcast9261 podcast;

   Podcast9261ServiceConnection(Podcast9261 player) {
      podcast = player;
   }

   public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
      podcast.audioService = (AudioService) ((ServiceBinder) ibinder).getService();
      podcast.serviceBound = true;
      if(podcast.playlist != null && podcast.audioService != null) {
         Playlist playlist = podcast.audioService.getPlaylist();
         if(playlist != null && playlist.size() != 0) {
            // A different non-empty playlist in the service is left untouched and caching is not
            // enabled for it.
            if(podcast.playlist.isSamePlaylist(playlist)) {
               podcast.playlist = playlist;
               podcast.audioService.syncPlaylist();
               AudioService service = podcast.audioService;
               service.setCacheEnabled(true);
               PlaylistAdapter playlistadapter = (PlaylistAdapter) podcast.getListAdapter();
               if(playlistadapter != null)
                  playlistadapter.setPlaylist(playlist);
            }
         } else {
            AudioService service = podcast.audioService;
            Playlist ownPlaylist = podcast.playlist;
            service.setPlaylist(ownPlaylist);
            podcast.audioService.syncPlaylist();
            AudioService boundService = podcast.audioService;
            boundService.setCacheEnabled(true);
         }
         // Runs on every connect with a screen playlist, even when the service's playlist differs.
         podcast.cacheLoadTask = new CacheLoadTask(podcast);
         podcast.cacheLoadTask.execute();
         // On the first start, track 0 plays once the service holds a playlist, if the player is
         // stopped or paused on another playlist.
         if(podcast.firstStart) {
            if(podcast.audioService.isStopped() || (podcast.audioService.isPaused()
                  && !podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist()))) {
               podcast.playTrack(0);
            }
            // firstStart is cleared whether or not playback started, so later reconnects never
            // auto-play.
            podcast.firstStart = false;
         }
      }
      podcast.invalidateOptionsMenu();
   }

   public final void onServiceDisconnected(ComponentName componentname) {
      // Only serviceBound is cleared; audioService keeps its reference.
      podcast.serviceBound = false;
   }
}
