package com.mivorio.dev232445.app387456;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the audio service to the list screen and syncs playlists between them.
 */
final class Podcast9261ServiceConnection implements ServiceConnection {
   final Podcast9261 podcast;

   Podcast9261ServiceConnection(Podcast9261 player) {
      podcast = player;
   }

   public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
      podcast.audioService = (AudioService) ((ServiceBinder) ibinder).getService();
      podcast.serviceBound = true;
      Podcast9261.refreshPlayerView();
      if(podcast.playlist != null && podcast.audioService != null) {
         Playlist playlist = podcast.audioService.getPlaylist();
         if(playlist != null && playlist.size() != 0) {
            // Same source: the service's instance is adopted so the list and adapter show its live
            // state.
            if(podcast.playlist.isSameSource(playlist)) {
               podcast.playlist = playlist;
               podcast.audioService.update();
               AudioService service = podcast.audioService;
               service.setCachingEnabled(Podcast9261.currentShuffleMode());
               Podcast9261.currentShuffleMode();
               PlaylistAdapter playlistadapter = (PlaylistAdapter) podcast.getListAdapter();
               if(playlistadapter != null)
                  playlistadapter.setPlaylist(playlist);
            }
         } else {
            AudioService service = podcast.audioService;
            Playlist ownPlaylist = podcast.playlist;
            service.setPlaylist(ownPlaylist);
            podcast.audioService.update();
            AudioService boundService = podcast.audioService;
            boundService.setCachingEnabled(Podcast9261.currentShuffleMode());
         }
         Podcast9261.currentShuffleMode();
         Podcast9261.refreshPlaybackUi(podcast);
         // First-start sync and hint run only after the service holds a playlist.
         if(podcast.firstStart) {
            Podcast9261.startInitialSync(podcast);
            Podcast9261.showFirstStartHint(podcast);
         }
      }
      // Runs even when nothing was synced, so the menu reflects the bound state.
      podcast.invalidateOptionsMenu();
   }

   public final void onServiceDisconnected(ComponentName componentname) {
      podcast.serviceBound = false;
   }
}
