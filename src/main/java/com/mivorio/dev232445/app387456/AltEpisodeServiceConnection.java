package com.mivorio.dev232445.app387456;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Audio service binding for the second episode screen; it reconciles playlists the same way.
 */
final class AltEpisodeServiceConnection implements ServiceConnection
{
	final Podcast9268_Episode episode;

	AltEpisodeServiceConnection(Podcast9268_Episode playActivity)
	{
		this.episode = playActivity;
	}

	public void onServiceConnected(ComponentName name, IBinder service)
	{
        ServiceBinder binder = (ServiceBinder)service;
        episode.audioService = (AudioService)binder.getService();
        
        if(episode.audioService != null)
        {
	        episode.audioBound = true;

	    	episode.updateProgress();

			if(episode.playlist != null)
			{
                Playlist running = episode.audioService.getPlaylist();

                // An empty service gets our playlist; a matching one is adopted as the shared
                // instance.
                if(running == null || running.size() == 0)
                {
	                //if the service hasn't yet received a playlist, give it one
                    episode.audioService.setPlaylist(episode.playlist);
                    episode.audioService.syncPlaylist();
                }
                else if(episode.playlist.isSamePlaylist(running))
                {
                    //matching playlist: use the service's instance
                    episode.playlist = running;
                }
                else if(running.getPlayerState() != PlayerState.Preparing && running.getPlayerState() != PlayerState.Playing && running.getPlayerState() != PlayerState.Paused)
                {
	                //if the service has a different playlist and isn't actively playing it, replace it
                    episode.audioService.setPlaylist(episode.playlist);
                    episode.audioService.syncPlaylist();
                }
                //otherwise, keep the service playlist

                //Rebuild menu
                episode.invalidateOptionsMenu();

                //If we are currently paused on this track start the ticker
				if(episode.audioService != null && episode.playlist.getCurrentIndex() == episode.trackIndex && episode.audioService.getPlayerState() == PlayerState.Paused)
				{
					AudioItem track = episode.playlist.getCurrentItem();
					if(track != null && track.isSameAs(episode.audioService.getCurrentItem()))
					{
						episode.startProgressTimer();
					}
				}
			}
            else
            {
	            //restore playlist from service
                Playlist running = episode.audioService.getPlaylist();

                // Player type 2 plus an owner class or name match is needed before the service playlist
                // is taken.
                if(running != null && running.size() > 0 && episode.audioService.getPlayerType() == 2)
                {
                    String activePodcast = episode.getClass().getName();
                    if(activePodcast.equals(running.getOwnerClassName()) || activePodcast.contains(running.getOwnerName()))
                    {
                        episode.playlist = running;
                        // Uses playTrack with the service's current index, where the other screen
                        // calls showTrack.
                        episode.playTrack(episode.playlist.getCurrentIndex());
                    }
                }
            }
        }
	}

	/**
	 * Clearing the service reference makes the null checks treat the service as gone.
	 */
	public void onServiceDisconnected(ComponentName name)
	{
        episode.audioBound = false;
        episode.audioService = null;
	}
}
