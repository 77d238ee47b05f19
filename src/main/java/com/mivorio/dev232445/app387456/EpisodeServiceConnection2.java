package com.mivorio.dev232445.app387456;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the episode screen to the audio service and reconciles the screen's playlist with the
 * service's.
 */
final class EpisodeServiceConnection2 implements ServiceConnection
{
	final Podcast9267_Episode episode;

	EpisodeServiceConnection2(Podcast9267_Episode playActivity)
	{
		this.episode = playActivity;
	}

	public void onServiceConnected(ComponentName name, IBinder service)
	{
        ServiceBinder binder = (ServiceBinder)service;
        episode.audioService = (AudioService)binder.getService();
        if(episode.audioService != null)
        {
	        // Flag and progress are set before playlist reconciliation so the seek bar reflects
	        // any running playback at once.
	        episode.audioServiceBound = true;

	    	episode.updateProgress();

			if(episode.playlist != null)
			{
                Playlist running = episode.audioService.getPlaylist();

                // An empty or missing service playlist is replaced, never merged.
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

                //If we are currently paused on this track stop the ticker
				if(episode.audioService != null && episode.playlist.getCurrentIndex() == episode.currentTrack && episode.audioService.getPlayerState() == PlayerState.Paused)
				{
					AudioItem track = episode.playlist.getCurrentItem();
					if(track != null && track.isSameAs(episode.audioService.getCurrentItem()))
					{
						episode.stopTicker();
					}
				}
			}
            else
            {
	            //restore playlist from service
                Playlist running = episode.audioService.getPlaylist();

                // With no playlist of its own, the screen takes the service playlist only when the
                // player type is 2 and the owner class or name matches this screen.
                if(running != null && running.size() > 0 && episode.audioService.getPlayerType() == 2)
                {
                    String activePodcast = episode.getClass().getName();
                    if(activePodcast.equals(running.getOwnerClassName()) || activePodcast.contains(running.getOwnerName()))
                    {
                        episode.playlist = running;
                        episode.showTrack(episode.playlist.getCurrentIndex());
                    }
                }
            }
        }
	}

	/**
	 * Clearing the reference makes every null check elsewhere treat the service as gone.
	 */
	public void onServiceDisconnected(ComponentName name)
	{
        episode.audioServiceBound = false;
        episode.audioService = null;
	}
}
