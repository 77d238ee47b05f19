/*
 * Mirrors the file downloader's progress broadcasts into the owning service's store and
 * re-broadcasts them under the service's own actions. Each reply is keyed by its source URI. It is
 * ignored unless that URI is non-empty and the store already contains it, so replies for items the
 * current map does not hold leave the map untouched. DOWNLOADING and DOWNLOADED update the item's
 * status and are forwarded with the target path. CANCELLED only updates the status. ERROR updates
 * the status and forwards the message when one is present.
 */
package com.mivorio.dev232445.app387456;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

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
			if (fromUri != null && fromUri.length() > 0 && this.service.store.contains(fromUri))
			{
				toPath = intent.getStringExtra(AudioCacheService.EXTRA_TO_PATH);
				this.service.store.setStatus(fromUri, CacheStatus.DOWNLOADING);
				this.service.broadcastDownloading(fromUri, toPath);
			}
		}
		if ("com.mivorio.dev232445.app387456.FileDownloader.broadcast.DOWNLOADED".equals(action))
		{
			fromUri = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
			if (fromUri != null && fromUri.length() > 0 && this.service.store.contains(fromUri))
			{
				toPath = intent.getStringExtra(AudioCacheService.EXTRA_TO_PATH);
				// The item is marked cached before its state changes, so listeners reacting to
				// DOWNLOADED see it cached.
				this.service.store.setCached(fromUri, true);
				this.service.store.setStatus(fromUri, CacheStatus.DOWNLOADED);
				// The autoplay flag that the service put on the download request comes back on
				// this reply and is passed on unchanged; a missing flag counts as false.
				autoplay = intent.getBooleanExtra(AudioCacheService.EXTRA_AUTOPLAY, false);
				this.service.broadcastDownloaded(fromUri, toPath, autoplay);
			}
		}
		else if ("com.mivorio.dev232445.app387456.FileDownloader.broadcast.CANCELLED".equals(action))
		{
			fromUri = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
			if (fromUri != null && fromUri.length() > 0 && this.service.store.contains(fromUri))
			{
				this.service.store.setStatus(fromUri, CacheStatus.CANCELLED);
			}
		}
		else if ("com.mivorio.dev232445.app387456.FileDownloader.broadcast.ERROR".equals(action))
		{
			fromUri = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
			if (fromUri != null && fromUri.length() > 0 && this.service.store.contains(fromUri))
			{
				this.service.store.setStatus(fromUri, CacheStatus.ERROR);
				errorMessage = intent.getStringExtra(AudioCacheService.EXTRA_ERROR_MESSAGE);
				// A missing or empty message falls back to the plain error broadcast, which
				// carries neither the URI nor a message.
				if (errorMessage != null && errorMessage.length() > 0)
				{
					this.service.broadcastErrorWithMessage(fromUri, errorMessage);
				}
				else
				{
					this.service.broadcastError();
				}
			}
		}
	}

}
