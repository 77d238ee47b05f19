/*
 * Sets the episode screen's cache status and then rebuilds its menu items. A playing or paused
 * audio service takes priority; otherwise the cache service's status for the current URI is used.
 */
package com.mivorio.dev232445.app387456;

final class CacheReceiverUpdateRunnable implements Runnable
{
	final Podcast9267_Episode$AudioCacheServiceReceiver receiver;

	CacheReceiverUpdateRunnable(Podcast9267_Episode$AudioCacheServiceReceiver receiver)
	{
		this.receiver = receiver;
	}

	public void run()
	{
        // The cache service decides when there is no audio service, or when it is neither playing
        // nor paused. With neither service bound, the status is left unchanged.
        if(receiver.activity.audioService != null)
        {
        	if(receiver.activity.audioService.isPlaying()) receiver.activity.updateStatus(CacheStatus.PLAYING);
        	else if(receiver.activity.audioService.isPaused()) receiver.activity.updateStatus(CacheStatus.PAUSED);
        	else if(receiver.activity.audioCacheService != null) receiver.activity.updateStatus(receiver.activity.audioCacheService.getStatus(receiver.activity.getCurrentUri()));
        }
        else if(receiver.activity.audioCacheService != null) receiver.activity.updateStatus(receiver.activity.audioCacheService.getStatus(receiver.activity.getCurrentUri()));

        receiver.activity.updateMenuItems();
	}
}
