/*
 * Installs playlists produced by the playlist manager service into the podcast list activity.
 * PLAYLIST_LOADED and PLAYLIST_EXPANDED both take the manager's static current playlist, set its
 * repeat mode to OFF and the activity's play order, sync it into the audio service and redraw the
 * list. Only the load path saves it again, and only the expand path hides the refresh spinner.
 * PLAYLIST_NOT_LOADED falls back to expanding from resources, and an ERROR with status
 * ERROR_EXPANDING hides the spinner.
 */
package com.mivorio.dev232445.app387456;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast9266$PlaylistManagerReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        boolean flag = true;
        String s = intent.getAction();
        if("com.mivorio.dev232445.app387456.Podcast9266.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(s))
        {
            // This is decided before the playlist field is replaced. The service is handed the new
            // playlist below only if it exists and either has no playlist or holds the same one
            // the activity showed before. A service playing some other playlist keeps it.
            if(podcast.audioService == null || podcast.audioService.getPlaylist() != null && !podcast.audioService.getPlaylist().isSamePlaylist(podcast.playlist))
                flag = false;
            RepeatMode repeatmode = RepeatMode.OFF;
            PlayOrder playorder1 = podcast.getPlayOrder();
            // When the manager has no result this is null: the activity keeps its previous
            // playlist and the menu is not rebuilt.
            Playlist playlist = Podcast9266_PlaylistManager.getCurrentPlaylist();
            if(playlist != null)
            {
                podcast.playlist = playlist;
                podcast.playlist.setRepeatMode(repeatmode);
                podcast.playlist.setPlayOrder(playorder1);
                // syncPlayers carries the service's current track and player state into the new
                // playlist before the list is redrawn.
                podcast.syncPlayers(podcast.playlist);
                podcast.updateListAdapter(podcast.getListView());
                // The loaded playlist, now with the applied order and repeat mode, is written back
                // through the manager.
                podcast.savePlaylist();
                if(flag)
                {
                    podcast.audioService.setPlaylist(podcast.playlist);
                    podcast.audioService.syncPlaylist();
                }
                // Rebuilds the options menu so the goto_current_track visibility and the refresh
                // item match the new playlist.
                podcast.invalidateOptionsMenu();
            }
        } else
        {
            if("com.mivorio.dev232445.app387456.Podcast9266.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(s))
            {
                // With no usable saved playlist, the list is rebuilt from the bundled resources,
                // whose reply comes back as PLAYLIST_EXPANDED.
                podcast.expandPlaylist();
                return;
            }
            if("com.mivorio.dev232445.app387456.Podcast9266.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(s))
            {
                if(podcast.audioService == null || podcast.audioService.getPlaylist() != null && !podcast.audioService.getPlaylist().isSamePlaylist(podcast.playlist))
                    flag = false;
                RepeatMode repeatmode1 = RepeatMode.OFF;
                PlayOrder playorder = podcast.getPlayOrder();
                Playlist playlist1 = Podcast9266_PlaylistManager.getCurrentPlaylist();
                if(playlist1 != null)
                {
                    podcast.playlist = playlist1;
                    podcast.playlist.setRepeatMode(repeatmode1);
                    podcast.playlist.setPlayOrder(playorder);
                    podcast.syncPlayers(podcast.playlist);
                    podcast.updateListAdapter(podcast.getListView());
                    if(flag)
                    {
                        podcast.audioService.setPlaylist(podcast.playlist);
                        podcast.audioService.syncPlaylist();
                    }
                    podcast.invalidateOptionsMenu();
                }
                // Runs even when no playlist was delivered, so the spinner does not outlive the
                // expansion.
                podcast.hideRefreshProgress();
            } else
            if(!"com.mivorio.dev232445.app387456.Podcast9266.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(s) && "com.mivorio.dev232445.app387456.Podcast9266.PlaylistManager.broadcast.ERROR".equals(s))
            {
                String s1 = intent.getStringExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.STATUS");
                if(s1 != null)
                {
                    // valueOf throws IllegalArgumentException for a status name that
                    // PlaylistStatus does not define.
                    PlaylistStatus playliststatus = PlaylistStatus.valueOf(s1);
                    switch(playliststatus)
                    {
                    // Only an expansion failure has a visible effect: it removes the spinner
                    // started by expandPlaylist. Other statuses are ignored.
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

    final Podcast9266 podcast;

    public Podcast9266$PlaylistManagerReceiver(Podcast9266 podcast9266)
    {
        podcast = podcast9266;
    }
}
