/*
 * Keeps the playlist screen bound to the audio cache service. On connect it stores the service and
 * loads the screen's cache file. It turns caching on in the audio service when that service holds
 * this same playlist, gives the store to the list adapter and starts a cache load task. On
 * disconnect it clears the bound flag, the reference and the adapter's store.
 */
package com.mivorio.dev232445.app387456;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection4 implements ServiceConnection
{
	final Podcast9265 podcast;
	
	CacheServiceConnection4(Podcast9265 podcast)
	{
		this.podcast = podcast;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service)
	{
		podcast.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		
		podcast.audioCacheBound = true;
		podcast.audioCacheService.loadCache("Podcast9265_cache.dat");
		
		if (podcast.audioService != null)
		{
			if ((podcast.playlist != null) && podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist()))
			{
				podcast.audioService.setCacheEnabled(true);
			}
		}
		
		PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
		if (adapter != null)
		{
			adapter.setCacheStore(podcast.audioCacheService);
		}
		
		podcast.loadTask = new Podcast9265CacheLoadTask(podcast);
		podcast.loadTask.execute();
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		podcast.audioCacheBound = false;
		
		podcast.audioCacheService = null;
		
		PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
		if (adapter != null)
		{
			adapter.setCacheStore((CacheStore) null);
		}
	}
}
