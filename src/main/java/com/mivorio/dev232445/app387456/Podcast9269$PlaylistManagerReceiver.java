/*
 * Applies the playlist manager service's results to the activity. Loaded and expanded playlists
 * are taken from Podcast9269_PlaylistManager's static current playlist, given repeat OFF and the
 * activity's play order, handed to the audio service and shown in the list. A missing saved
 * playlist starts an expansion, and an expansion error clears the refresh spinner.
 */
package com.mivorio.dev232445.app387456;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast9269$PlaylistManagerReceiver extends BroadcastReceiver
{

    final Podcast9269 podcast;
    
    public Podcast9269$PlaylistManagerReceiver(final Podcast9269 outer)
    {
        super();
        podcast = outer;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        final Podcast9269 podcast = Podcast9269$PlaylistManagerReceiver.this.podcast;
        String action = intent.getAction();
        // LOADED also saves the playlist again, while EXPANDED hides the refresh spinner instead;
        // otherwise the two branches take the same steps.
        if ("com.mivorio.dev232445.app387456.Podcast9269.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // This is decided before podcast.playlist is replaced, because the test compares the
            // service's list with the old one. A service with no playlist at all also counts as
            // playing this one, so it adopts the new list.
            boolean playlistWasPlaying = false;
            AudioService audioService = podcast.audioService;
            if (audioService != null) {
                Playlist expectedList = audioService.getPlaylist();
                if (expectedList == null || expectedList.isSamePlaylist(podcast.playlist)) {
                    playlistWasPlaying = true;
                }
            }
            RepeatMode repeatMode = RepeatMode.OFF;
            PlayOrder playOrder = podcast.getPlayOrder();
            Playlist currentPlaylist = Podcast9269_PlaylistManager.getCurrentPlaylist();
            if (currentPlaylist != null) {
                podcast.playlist = currentPlaylist;
                podcast.playlist.setRepeatMode(repeatMode);
                podcast.playlist.setPlayOrder(playOrder);
                // syncServicePlaylist may already give the service the new list with its current
                // track carried over; the hand-over below repeats this only when
                // playlistWasPlaying.
                podcast.syncServicePlaylist(podcast.playlist);
                podcast.updateListAdapter(podcast.getListView());
                podcast.savePlaylist();
                if (playlistWasPlaying) {
                    podcast.audioService.setPlaylist(podcast.playlist);
                    podcast.audioService.syncPlaylist();
                }
                // Rebuilds the options menu so the go-to-current-track item reflects the new list.
                podcast.invalidateOptionsMenu();
            }
        } else if ("com.mivorio.dev232445.app387456.Podcast9269.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No saved playlist could be used, so the activity builds one and asks the manager to
            // expand it; the result comes back here as PLAYLIST_EXPANDED or ERROR.
            podcast.expandPlaylist();
        } else if ("com.mivorio.dev232445.app387456.Podcast9269.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean playlistWasPlaying = false;
            AudioService audioService = podcast.audioService;
            if (audioService != null) {
                Playlist expectedList = audioService.getPlaylist();
                if (expectedList == null || expectedList.isSamePlaylist(podcast.playlist)) {
                    playlistWasPlaying = true;
                }
            }
            RepeatMode repeatMode = RepeatMode.OFF;
            PlayOrder playOrder = podcast.getPlayOrder();
            Playlist currentPlaylist = Podcast9269_PlaylistManager.getCurrentPlaylist();
            if (currentPlaylist != null) {
                podcast.playlist = currentPlaylist;
                podcast.playlist.setRepeatMode(repeatMode);
                podcast.playlist.setPlayOrder(playOrder);
                podcast.syncServicePlaylist(podcast.playlist);
                podcast.updateListAdapter(podcast.getListView());
                if (playlistWasPlaying) {
                    podcast.audioService.setPlaylist(podcast.playlist);
                    podcast.audioService.syncPlaylist();
                }
                podcast.invalidateOptionsMenu();
            }
            // Runs even when the manager returned no playlist, so the spinner started by
            // expandPlaylist does not stay up after an expansion broadcast.
            podcast.hideRefreshProgress();
        } else if ("com.mivorio.dev232445.app387456.Podcast9269.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.mivorio.dev232445.app387456.Podcast9269.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusName = intent.getStringExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.STATUS");
            if (statusName != null) {
                // valueOf throws IllegalArgumentException for a name that is not a PlaylistStatus
                // constant. Only ERROR_EXPANDING has an effect here.
                PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                switch (status) {
                    case ERROR_EXPANDING:
                        podcast.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }

}
