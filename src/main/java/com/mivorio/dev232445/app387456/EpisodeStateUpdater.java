/*
 * Updates the episode's status display and options menu. A bound player that is playing or paused
 * decides the status. Otherwise the cache's status for the current URI is shown, if the cache is
 * bound.
 */
package com.mivorio.dev232445.app387456;

final class EpisodeStateUpdater implements Runnable
{
	final Podcast9270_Episode$AudioCacheServiceReceiver receiver;

	EpisodeStateUpdater(Podcast9270_Episode$AudioCacheServiceReceiver receiver)
	{
		this.receiver = receiver;
	}

	@Override
	public final void run()
	{
		// Update cache state of the current URI
		if (receiver.episode.audioService != null)
		{
			// First check player state
			if (receiver.episode.audioService.isPlaying())
				receiver.episode.showStatus(CacheStatus.PLAYING);
			else
			if (receiver.episode.audioService.isPaused())
				receiver.episode.showStatus(CacheStatus.PAUSED);
			else
			if (receiver.episode.audioCache != null)
				receiver.episode.showStatus(receiver.episode.audioCache.getStatus(receiver.episode.getCurrentUri()));
		}
		else
		if (receiver.episode.audioCache != null)
			receiver.episode.showStatus(receiver.episode.audioCache.getStatus(receiver.episode.getCurrentUri()));
		
		// This runs even when neither service is bound and no status was shown.
		receiver.episode.updateOptionsMenu();
	}
}
