package com.mivorio.dev232445.app387456;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the playlist screen to the cache service and feeds the cache into the list adapter.
 */
final class PlaylistCacheServiceConnection implements ServiceConnection
{
	final Podcast9268 podcast;

	PlaylistCacheServiceConnection(Podcast9268 podcast)
	{
		this.podcast = podcast;
	}

	public void onServiceConnected(ComponentName name, IBinder service)
	{
        ServiceBinder binder = (ServiceBinder)service;
        podcast.audioCacheService = (AudioCacheService)binder.getService();
        podcast.cacheServiceBound = true;
        // Loads the cache file right away, before any status lookups run.
        podcast.audioCacheService.loadCache("Podcast9268_cache.dat");

        podcast.getPlayOrder();
        if(podcast.audioService != null && podcast.playlist != null)
        {
	        // Play order is pushed only when the service holds this same playlist.
	        if(podcast.playlist.isSame(podcast.audioService.getPlaylist()))
	        {
	        	podcast.audioService.setPlayOrder(true);
	        }
        }
        
        PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();
        if(adapter != null) adapter.setCacheStore( podcast.audioCacheService );
        podcast.updateMenuItems();
	}

	public void onServiceDisconnected(ComponentName name)
	{
		podcast.cacheServiceBound = false;
        
    	// Cache services are stopped and the adapter's store cleared, so rows no longer read the
    	// lost service.
    	podcast.stopCacheServices();

    	podcast.getPlayOrder();
        PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();
        if(adapter != null) adapter.setCacheStore( null );
	}
}
