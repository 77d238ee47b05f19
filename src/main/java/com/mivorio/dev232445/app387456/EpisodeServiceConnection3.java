package com.mivorio.dev232445.app387456;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Service connection for the audio playback service used to update
 * the seek bar and current playlist.
 */
final class EpisodeServiceConnection3 implements ServiceConnection {
    final Podcast9269_Episode episode;

    EpisodeServiceConnection3(Podcast9269_Episode parent) {
        episode = parent;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The cast to ServiceBinder is not checked; a binder of another kind throws here.
        ServiceBinder binder = (ServiceBinder) service;
        episode.audioService = (AudioService) binder.getService();
        
        if (episode.audioService != null) {
            episode.audioServiceBound = true;
            episode.updateSeekBar();

            if (episode.playlist != null) {
                // In some scenarios the audio service is synchronized with an existing playlist.
                // If this is not the case then we will force a playlist reload on the service.
                Playlist currentPlaylist = episode.audioService.getPlaylist();
                // A service with no playlist, or an empty one, is given ours, so it always has
                // something it can play.
                if (currentPlaylist == null || currentPlaylist.size() == 0) {
                    episode.audioService.setPlaylist(episode.playlist);
                    episode.audioService.syncPlaylist();
                } else if (episode.playlist.isSamePlaylist(currentPlaylist)) {
                    // Adopt the matching playlist of the audio service
                    episode.playlist = currentPlaylist;
                } else {
                    // A different playlist is replaced only when it is not preparing, playing or
                    // paused, so current playback is never cut off.
                    if (currentPlaylist.getPlayerState() != PlayerState.Preparing
                            && currentPlaylist.getPlayerState() != PlayerState.Playing
                            && currentPlaylist.getPlayerState() != PlayerState.Paused)
                    {
                        // Populate the audio service with this playlist
                        episode.audioService.setPlaylist(episode.playlist);
                        episode.audioService.syncPlaylist();
                    }
                }

                episode.invalidateOptionsMenu();

                // When the service is paused on this same item, the ticker starts so the time
                // label blinks.
                if (episode.audioService != null && episode.playlist.getCurrentIndex() == episode.currentTrack) {
                    if (episode.audioService.getPlayerState() == PlayerState.Paused) {
                        AudioItem current = episode.playlist.getCurrentItem();
                        if (current != null && current.isSameAs(episode.audioService.getCurrentItem())) {
                            episode.stopTicker();
                        }
                    }
                }
            } else {
                // Adopt the playlist of the audio service when it belongs to this activity
                Playlist currentPlaylist = episode.audioService.getPlaylist();
                // With no playlist of our own, the service's playlist is adopted only if it is
                // player type 2, not empty, and owned by this class.
                if (currentPlaylist != null && currentPlaylist.size() > 0
                        && episode.audioService.getPlayerType() == 2) {
                    String filename = episode.getClass().getName();
                    // The owner matches either on the exact class name or when the class name
                    // contains the owner name.
                    if (filename.equals(currentPlaylist.getOwnerClassName())
                            || filename.contains(currentPlaylist.getOwnerName())) {
                        episode.playlist = currentPlaylist;
                        episode.showTrack(episode.playlist.getCurrentIndex());
                    }
                }
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Dropping the reference stops later callbacks from calling into a service that is gone.
        episode.audioServiceBound = false;
        episode.audioService = null;
    }
}
