/*
 * Sets the episode screen's status after a cache-service event. The audio service's playing or
 * paused state comes first. Otherwise the status stored in the cache service for the current URI
 * is used. With neither service the status is left unchanged, but the menu items are updated in
 * every case.
 */
package com.mivorio.dev232445.app387456;

final class CacheStateRunnable implements Runnable
{
	final Podcast9264_Episode$AudioCacheServiceReceiver receiver;
	
	CacheStateRunnable(Podcast9264_Episode$AudioCacheServiceReceiver episodeAudioCacheServiceReceiver)
	{
		this.receiver = episodeAudioCacheServiceReceiver;
	}
	
	@Override
	public final void run()
	{
		if ((receiver.episode.audioService != null))
		{
			if (receiver.episode.audioService.isPlaying())
			{
				receiver.episode.setStatus(CacheStatus.PLAYING);
			}
			else if (receiver.episode.audioService.isPaused())
			{
				receiver.episode.setStatus(CacheStatus.PAUSED);
			}
			else if (receiver.episode.audioCacheService != null)
			{
				receiver.episode.setStatus(receiver.episode.audioCacheService.getStatus(receiver.episode.getCurrentUri()));
			}
		}
		else if (receiver.episode.audioCacheService != null)
		{
			receiver.episode.setStatus(receiver.episode.audioCacheService.getStatus(receiver.episode.getCurrentUri()));
		}
		receiver.episode.updateMenuItems();
	}
}
