package com.mivorio.dev232445.app387456;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service, attaches the shared store and links it to the player and the list.
 */
final class CacheServiceConnection6 implements ServiceConnection
{
	final Podcast9270 podcast;

	CacheServiceConnection6(Podcast9270 podcast)
	{
		this.podcast = podcast;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service)
	{
		// We've bound to AudioCacheService, cast the IBinder and get the AudioCacheService instance
		ServiceBinder	binder = (ServiceBinder)service;
		podcast.audioCacheService = (AudioCacheService)binder.getService();
		podcast.audioCacheBound = true;

		// Attach cache store to this activity
		podcast.audioCacheService.loadCache("Podcast9270_cache.dat");
		
		// Check if player is using this playlist
		if (podcast.audioService != null && podcast.playlist != null && podcast.playlist.isSamePlaylist(podcast.audioService.getPlaylist()))
			podcast.audioService.setCacheEnabled(true);
		
		// Attach cache store to list adapter
		PlaylistAdapter playlistAdapter = (PlaylistAdapter)podcast.getListAdapter();
		if (playlistAdapter != null)
			playlistAdapter.setCacheStore(podcast.audioCacheService);

		podcast.startCacheLoad();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		podcast.audioCacheBound = false;
		
		// The dead audioCacheService is cleared along with the bound flag and the adapter link.
		podcast.audioCacheService = null;
		
		// Unbind cache store from list adapter
		PlaylistAdapter playlistAdapter = (PlaylistAdapter)podcast.getListAdapter();
		if (playlistAdapter != null)
			playlistAdapter.setCacheStore((CacheStore)null);
	}
}
