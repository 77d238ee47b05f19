/*
 * Connects the playlist screen to the audio cache service. On connect it loads the screen's cache
 * file and enables caching in the audio service when both hold the same playlist. It then gives
 * the list adapter the cache store and starts the cache load task. On disconnect, the bound flag
 * is cleared and the adapter loses its store.
 */
package com.mivorio.dev232445.app387456;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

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
        podcast.audioCacheService.loadCache("Podcast9268_cache.dat");

        podcast.getPlayOrder();
        if(podcast.audioService != null && podcast.playlist != null)
        {
	        // Caching is enabled only when the service holds this same playlist.
	        if(podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist()))
	        {
	        	podcast.audioService.setCacheEnabled(true);
	        }
        }
        
        PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();
        // Before the list adapter exists only the screen holds the service. The adapter gets its
        // store on this call or not at all during this connection.
        if(adapter != null) adapter.setCacheStore( podcast.audioCacheService );
        Podcast9268.startCacheLoadTask(podcast);
	}

	public void onServiceDisconnected(ComponentName name)
	{
		podcast.cacheServiceBound = false;
        
    	// The screen's and the adapter's stores are cleared, so rows no longer read the
    	// lost service.
    	Podcast9268.clearCacheStore(podcast);

    	podcast.getPlayOrder();
        PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();
        if(adapter != null) adapter.setCacheStore( null );
	}
}
