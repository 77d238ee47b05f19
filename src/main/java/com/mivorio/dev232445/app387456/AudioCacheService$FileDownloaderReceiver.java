package com.mivorio.dev232445.app387456;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Turns FileDownloader broadcasts into cache state changes and rebroadcasts under the service's
 * own action names.
 */
public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver
{

	final AudioCacheService service;

	public AudioCacheService$FileDownloaderReceiver(AudioCacheService service)
	{
		super();
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action;
		String fromUri;
		String toPath;
		String errorMessage;
		boolean autoplay;
		action = intent.getAction();
		if ("com.mivorio.dev232445.app387456.FileDownloader.broadcast.DOWNLOADING".equals(action))
		{
			fromUri = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
			// Reports for URIs the store does not hold are ignored, such as entries dropped when
			// another cache was loaded.
			if (fromUri != null && fromUri.length() > 0 && this.service.store.isCached(fromUri))
			{
				toPath = intent.getStringExtra(AudioCacheService.EXTRA_TO_PATH);
				this.service.store.setState(fromUri, CacheState.DOWNLOADING);
				this.service.broadcastDownloading(fromUri, toPath);
			}
		}
		// This is a plain if, not else-if, but the actions differ, so at most one branch runs.
		if ("com.mivorio.dev232445.app387456.FileDownloader.broadcast.DOWNLOADED".equals(action))
		{
			fromUri = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
			if (fromUri != null && fromUri.length() > 0 && this.service.store.isCached(fromUri))
			{
				toPath = intent.getStringExtra(AudioCacheService.EXTRA_TO_PATH);
				// The item is marked saved before its state changes, so listeners reacting to
				// DOWNLOADED see it saved.
				this.service.store.setSaved(fromUri, true);
				this.service.store.setState(fromUri, CacheState.DOWNLOADED);
				autoplay = intent.getBooleanExtra(AudioCacheService.EXTRA_AUTOPLAY, false);
				this.service.broadcastDownloaded(fromUri, toPath, autoplay);
			}
		}
		else if ("com.mivorio.dev232445.app387456.FileDownloader.broadcast.CANCELLED".equals(action))
		{
			fromUri = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
			if (fromUri != null && fromUri.length() > 0 && this.service.store.isCached(fromUri))
			{
				// A cancel only updates the state; no service broadcast is sent for it.
				this.service.store.setState(fromUri, CacheState.CANCELLED);
			}
		}
		else if ("com.mivorio.dev232445.app387456.FileDownloader.broadcast.ERROR".equals(action))
		{
			fromUri = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
			if (fromUri != null && fromUri.length() > 0 && this.service.store.isCached(fromUri))
			{
				this.service.store.setState(fromUri, CacheState.ERROR);
				errorMessage = intent.getStringExtra(AudioCacheService.EXTRA_ERROR_MESSAGE);
				if (errorMessage != null && errorMessage.length() > 0)
				{
					// The error message is sent under EXTRA_FILE, as broadcastErrorFile takes it
					// as the file name.
					this.service.broadcastErrorFile(errorMessage);
				}
				else
				{
					this.service.broadcastError();
				}
			}
		}
	}

}
