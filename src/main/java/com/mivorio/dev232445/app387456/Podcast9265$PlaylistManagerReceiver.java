/*
 * Applies results from the playlist manager service to the podcast list activity. A loaded or
 * expanded playlist is read from the manager's static current playlist. It gets repeat mode OFF
 * and the activity's play order, and is then handed to the audio service, shown in the list and
 * reflected in a rebuilt options menu; a loaded one is also saved. A failed load falls back to
 * expanding the playlist from resources. A finished expansion or an expansion error hides the
 * refresh spinner.
 */
package com.mivorio.dev232445.app387456;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast9265$PlaylistManagerReceiver extends BroadcastReceiver
{
    final Podcast9265 podcast;

    public Podcast9265$PlaylistManagerReceiver(Podcast9265 podcast)
    {
        this.podcast = podcast;
    }


    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        if ("com.mivorio.dev232445.app387456.Podcast9265.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            // Decided before the activity's playlist is replaced. It is true when the service has
            // no playlist or holds the same playlist as the old one, so the service is only moved
            // onto the new list when it was not busy with another list.
            boolean playingPlaylist = (podcast.audioService != null) &&
                    ((podcast.audioService.getPlaylist() == null) ||
                    podcast.audioService.getPlaylist().isSamePlaylist(podcast.playlist));
            // Repeat mode is reset to OFF on the new playlist instead of being copied from the old
            // one. Play order is carried over.
            RepeatMode oldRepeatMode = RepeatMode.OFF;
            PlayOrder oldPlayOrder = podcast.getPlayOrder();
            // The manager must have set its current playlist before broadcasting. A null value
            // leaves the old playlist and list untouched.
            Playlist newPlaylist = Podcast9265_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null)
            {
                podcast.playlist = newPlaylist;
                podcast.playlist.setRepeatMode(oldRepeatMode);
                podcast.playlist.setPlayOrder(oldPlayOrder);
                // syncServicePlaylist keeps the service's current track where it can. The explicit
                // setPlaylist below applies only when the service was on this list.
                podcast.syncServicePlaylist(podcast.playlist);
                podcast.refreshList(podcast.getListView());
                // Only the load path saves here. The expand request already asks the manager to
                // save after expanding.
                podcast.savePlaylist();
                if (playingPlaylist)
                {
                    podcast.audioService.setPlaylist(podcast.playlist);
                    podcast.audioService.syncPlaylist();
                }
                // Rebuilds the options menu so items such as go-to-current-track match the new
                // playlist.
                podcast.invalidateOptionsMenu();
            }
        }
        else if ("com.mivorio.dev232445.app387456.Podcast9265.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
            // The stored playlist could not be used, so the list is rebuilt from the track
            // resource arrays.
            podcast.expandPlaylist();
        }
        else if ("com.mivorio.dev232445.app387456.Podcast9265.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
        {
        }
        else if ("com.mivorio.dev232445.app387456.Podcast9265.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            boolean playingPlaylist = (podcast.audioService != null) &&
                    ((podcast.audioService.getPlaylist() == null) ||
                    podcast.audioService.getPlaylist().isSamePlaylist(podcast.playlist));
            RepeatMode oldRepeatMode = RepeatMode.OFF;
            PlayOrder oldPlayOrder = podcast.getPlayOrder();
            Playlist newPlaylist = Podcast9265_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null)
            {
                podcast.playlist = newPlaylist;
                podcast.playlist.setRepeatMode(oldRepeatMode);
                podcast.playlist.setPlayOrder(oldPlayOrder);
                podcast.syncServicePlaylist(podcast.playlist);
                podcast.refreshList(podcast.getListView());
                if (playingPlaylist)
                {
                    podcast.audioService.setPlaylist(podcast.playlist);
                    podcast.audioService.syncPlaylist();
                }
                podcast.invalidateOptionsMenu();
            }
            // Runs even when no playlist came back, so an empty result still ends the spinner
            // started by expandPlaylist.
            podcast.hideRefreshProgress();
        }
        else if ("com.mivorio.dev232445.app387456.Podcast9265.PlaylistManager.broadcast.ERROR".equals(action))
        {
            String statusString = intent.getStringExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.STATUS");
            if (statusString != null)
            {
                // valueOf throws IllegalArgumentException for a name that is not a PlaylistStatus
                // constant.
                PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                switch (status)
                {
                    // An expansion error is the only status that needs UI work: it ends the
                    // refresh spinner. Other error statuses are ignored.
                    case ERROR_EXPANDING:
                    {
                        podcast.hideRefreshProgress();

                        break;
                    }

                    default:
                    {
                        break;
                    }
                }
            }
        }
    }

}
