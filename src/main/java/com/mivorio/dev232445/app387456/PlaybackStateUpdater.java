/*
 * Updates the Podcast9269_Episode status display and option items. A bound player that is playing
 * or paused sets the state. Otherwise the cache service's status for the current URI is used, if
 * that service is bound.
 */
package com.mivorio.dev232445.app387456;

final class PlaybackStateUpdater implements Runnable
{
	final Podcast9269_Episode$AudioCacheServiceReceiver receiver;

	PlaybackStateUpdater(Podcast9269_Episode$AudioCacheServiceReceiver receiver)
	{
		this.receiver = receiver;
	}

	@Override
	public final void run()
	{
		if (receiver.episode.audioService != null)
		{
			if (receiver.episode.audioService.isPlaying())
				receiver.episode.showState(CacheStatus.PLAYING);
			else
			if (receiver.episode.audioService.isPaused())
				receiver.episode.showState(CacheStatus.PAUSED);
			else
			if (receiver.episode.cacheService != null)
				receiver.episode.showState(receiver.episode.cacheService.getStatus(receiver.episode.getCurrentUri()));
		}
		else
		if (receiver.episode.cacheService != null)
			receiver.episode.showState(receiver.episode.cacheService.getStatus(receiver.episode.getCurrentUri()));
		
		// This runs even when no state was shown because neither service is bound.
		receiver.episode.updateOptionItems();
	}
}
