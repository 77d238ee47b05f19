/*
 * Applies playlist manager service results to the podcast list activity. A loaded or expanded
 * playlist is taken from the manager's static current playlist, given the activity's play order
 * and repeat off, handed to the audio service and shown in the list. A failed load falls back to
 * expandPlaylist, whose completion broadcast comes back here; expand completion and an expand
 * error both stop the refresh spinner.
 */
package com.mivorio.dev232445.app387456;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives playlist load, save and expand results
 */
public class Podcast9261$PlaylistManagerReceiver extends BroadcastReceiver {
    final Podcast9261 activity;

    public Podcast9261$PlaylistManagerReceiver(Podcast9261 podcast) {
        activity = podcast;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        boolean currentTrackPlaying;
        // Computed against the activity's previous playlist: true when the service has no playlist
        // or plays the same one, and only ever true with a non-null service.
        if ("com.mivorio.dev232445.app387456.Podcast9261.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            currentTrackPlaying = false;
            if (activity.audioService != null) {
                Playlist audioServicePlaylist = activity.audioService.getPlaylist();
                if (audioServicePlaylist == null || audioServicePlaylist.isSamePlaylist(activity.playlist)) {
                    currentTrackPlaying = true;
                }
            }
            // A playlist loaded from file is saved again; an expanded one is not, and
            // expandPlaylist's request already sets SAVE_AFTER_EXPANDING.
            applyCurrentPlaylist(currentTrackPlaying, true);
        } else if ("com.mivorio.dev232445.app387456.Podcast9261.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            activity.expandPlaylist();
        } else if ("com.mivorio.dev232445.app387456.Podcast9261.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            currentTrackPlaying = false;
            if (activity.audioService != null) {
                Playlist audioServicePlaylist = activity.audioService.getPlaylist();
                if (audioServicePlaylist == null || audioServicePlaylist.isSamePlaylist(activity.playlist)) {
                    currentTrackPlaying = true;
                }
            }
            applyCurrentPlaylist(currentTrackPlaying, false);

            activity.hideRefreshProgress();
        } else if ("com.mivorio.dev232445.app387456.Podcast9261.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.mivorio.dev232445.app387456.Podcast9261.PlaylistManager.broadcast.ERROR".equals(action)) {
            String playlistStatusString = intent.getStringExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.STATUS");
            if (playlistStatusString != null) {
                // valueOf throws IllegalArgumentException for a name that is not a PlaylistStatus
                // constant; only ERROR_EXPANDING has an effect.
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(playlistStatusString);
                switch (playlistStatus) {
                    case ERROR_EXPANDING:
                        activity.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Installs the manager's current playlist on the activity, syncs it with the service, rebuilds
     * the adapter and optionally saves it; a null playlist from the manager changes nothing.
     * activity.playlist is replaced before syncServicePlaylist runs, so inside that method
     * activity.playlist and newPlaylist are the same object.
     */
    private void applyCurrentPlaylist(boolean currentTrackPlaying, boolean savePlaylist) {
        RepeatMode newRepeatMode = RepeatMode.OFF;
        PlayOrder newOrder = activity.currentShuffleMode();
        Playlist newPlaylist = Podcast9261_PlaylistManager.getCurrentPlaylist();
        if (newPlaylist != null) {
            activity.playlist = newPlaylist;
            activity.playlist.setRepeatMode(newRepeatMode);
            activity.playlist.setPlayOrder(newOrder);
            syncServicePlaylist(activity.playlist);
            activity.updateListAdapter(activity.getListView());
            if (savePlaylist) {
                activity.savePlaylist();
            }
            if (currentTrackPlaying) {
                // audioService is non-null here because currentTrackPlaying is only set true
                // inside a null check on it.
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.syncPlaylist();
            }
            // The options menu is rebuilt so items such as go-to-current-track and the share text
            // reflect the new playlist.
            activity.invalidateOptionsMenu();
        }
    }

    /**
     * Hands newPlaylist to the service, carrying over where playback is. A service list that
     * differs and fails isSamePlaylist is kept and nothing is sent. Otherwise the service's index
     * is kept when its item is the now-playing item, else that item is looked up in newPlaylist by
     * item and then by URI; e.g. old index 4 holds another item and the playing item sits at 2 in
     * newPlaylist, so newPlaylist's index becomes 2.
     */
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (activity.audioService != null && newPlaylist != null) {
            Playlist currentList = activity.audioService.getPlaylist();
            if (currentList != null) {
                if (!currentList.equals(activity.playlist)) {
                    if (!currentList.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // keep the track that the service is playing selected in the new playlist
                    int currentIndex = currentList.getCurrentIndex();
                    if (currentIndex == -1 || !AudioItem.isSameItem(currentList.getItem(currentIndex), activity.audioService.getCurrentItem())) {
                        AudioItem currentNowPlayingItem = activity.audioService.getCurrentItem();
                        if (currentNowPlayingItem != null) {
                            currentIndex = newPlaylist.indexOfItem(currentNowPlayingItem);
                            if (currentIndex == -1) {
                                currentIndex = newPlaylist.indexOfUri(currentNowPlayingItem.getUri());
                            }
                        } else {
                            currentIndex = -1;
                        }
                    }
                    // Only an index isValidIndex accepts is applied; otherwise newPlaylist keeps
                    // its own current index.
                    if (newPlaylist.isValidIndex(currentIndex)) {
                        newPlaylist.setCurrentIndex(currentIndex);
                    }
                }
                // The service's player state is copied into the new playlist.
                newPlaylist.setPlayerState(activity.audioService.getPlayerState());
            }
            // A service with no playlist receives newPlaylist without any index or state
            // carry-over.
            activity.audioService.setPlaylist(newPlaylist);
            activity.audioService.syncPlaylist();
        }
    }
}
