/*
 * Binds the episode screen to the audio service and reconciles their playlists when the connection
 * comes up. On connect it stores the service, marks it bound and refreshes the seek bar. It then
 * either shares or hands over a playlist, depending on whether the screen already has one. On
 * disconnect it clears the flag and the reference, which the progress and seek listeners check
 * before they touch the service.
 */
package com.mivorio.dev232445.app387456;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeAudioServiceConnection implements ServiceConnection {
    
    final Podcast9266_Episode episode;
    
    EpisodeAudioServiceConnection(Podcast9266_Episode episode) {
        super();
        this.episode = episode;
    }
    
    public final void onServiceConnected(ComponentName componentname,
                                         IBinder ibinder) {
        episode.audioService = (AudioService) ((AudioBinder) ibinder)
                .getService();
        if (episode.audioService != null) {
            episode.audioBound = true;
            episode.refreshSeekBar();
            if (episode.playlist != null) {
                Playlist playlisttemp = episode.audioService.getPlaylist();
                if (playlisttemp != null
                        && playlisttemp.size() != 0) {
                    if (episode.playlist.isSamePlaylist(playlisttemp)) {
                        // Taking the service's own instance of an equivalent list means the index
                        // checks below read the service's current position in it.
                        episode.playlist = playlisttemp;
                    } else if (playlisttemp.getPlayerState() != PlayerState.Preparing
                            && playlisttemp.getPlayerState() != PlayerState.Playing
                            && playlisttemp.getPlayerState() != PlayerState.Paused) {
                        // A different list replaces the service's only when the service is not
                        // preparing, playing or paused, so audio already in progress keeps its own
                        // list.
                        episode.audioService.setPlaylist(episode.playlist);
                        episode.audioService.syncPlaylist();
                    }
                } else {
                    // With no playlist, or an empty one, in the service, this screen's playlist is
                    // handed to it.
                    episode.audioService.setPlaylist(episode.playlist);
                    episode.audioService.syncPlaylist();
                }
                episode.invalidateOptionsMenu();
                // pauseTicker runs only when this screen's track is the playlist's current one,
                // the service is paused and the current items match, for example trackIndex 2 with
                // current index 2 while paused.
                if (episode.audioService != null
                        && (episode.playlist.getCurrentIndex() == episode.trackIndex && episode.audioService.getPlayerState() == PlayerState.Paused)) {
                    AudioItem audioitemtemp = episode.playlist.getCurrentItem();
                    if (audioitemtemp != null
                            && audioitemtemp.isSameAs(episode.audioService
                                            .getCurrentItem()))
                        episode.pauseTicker();
                }
            } else {
                // With no playlist of its own, the screen attaches to the service's playlist when
                // the player type is 2 and the playlist names this class, either exactly or
                // through its hint.
                Playlist playlisttemp = episode.audioService.getPlaylist();
                if (playlisttemp != null
                        && playlisttemp.size() > 0
                        && (episode.audioService.getPlayerType() == 2)) {
                    String s = episode.getClass().getName();
                    if (s.equals(playlisttemp.getOwnerClassName())
                            || s.contains(playlisttemp
                                                  .getOwnerName())) {
                        episode.playlist = playlisttemp;
                        // The screen then loads the track the service is on instead of its own
                        // trackIndex.
                        episode.loadTrack(episode.playlist.getCurrentIndex());
                    }
                }
            }
        }
    }
    
    public final void onServiceDisconnected(ComponentName componentname) {
        // Both are cleared together so checks on audioService stop using the lost service.
        episode.audioBound = false;
        episode.audioService = null;
    }
}
