package com.mivorio.dev232445.app387456;

/**
 * Chooses the status for the current URI. Player state comes first, then the cache status.
 */
final class EpisodeStateUpdater implements Runnable
{
	final Podcast9269_Episode$AudioCacheServiceReceiver receiver;

	EpisodeStateUpdater(Podcast9269_Episode$AudioCacheServiceReceiver receiver)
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
				Podcast9269_Episode.access$3200(receiver.episode, CacheStatus.PLAYING);
			else
			if (receiver.episode.audioService.isPaused())
				Podcast9269_Episode.access$3200(receiver.episode, CacheStatus.PAUSED);
			else
			if (receiver.episode.audioCache != null)
				Podcast9269_Episode.access$3200(receiver.episode, receiver.episode.audioCache.getStatus(receiver.episode.getCurrentUri()));
		}
		else
		if (receiver.episode.audioCache != null)
			Podcast9269_Episode.access$3200(receiver.episode, receiver.episode.audioCache.getStatus(receiver.episode.getCurrentUri()));
		
		// Runs even when no status was set.
		receiver.episode.updateOptionsMenu();
	}
}
