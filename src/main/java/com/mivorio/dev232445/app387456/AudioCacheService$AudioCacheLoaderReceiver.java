/*
 * Applies the loader's LOADED, CANCELLED and ERROR broadcasts to the owning AudioCacheService. A
 * reply is used only when its filename equals the service's loadingFile, so a reply for a load
 * that a newer startLoad has replaced is dropped. LOADED puts the parceled map in place as the
 * store and makes its name current. Every matched reply clears loading and loadingFile, so a later
 * startLoad of the same name is not skipped.
 */
package com.mivorio.dev232445.app387456;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver
{

	final AudioCacheService service;

	public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService service)
	{
		super();
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action;
		String filename;
		action = intent.getAction();
		if ("com.mivorio.dev232445.app387456.AudioCacheLoader.broadcast.LOADED".equals(action))
		{
			filename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
			if (filename != null && filename.equals(this.service.loadingFile))
			{
				this.service.currentName = filename;
				service.store = (AudioCacheMap) intent.getParcelableExtra(AudioCacheService.EXTRA_AUDIO_CACHE);
				// A load that was queued in pendingName is now done, so clearing it stops the
				// saver receiver from starting the same load again when the next save ends.
				if(filename.equals(this.service.pendingName)) {
					this.service.pendingName = "";
				}
				service.store.addListener(new CacheReceiverListener(this));
				this.service.broadcastLoaded(filename);
				this.service.loading = false;
				this.service.loadingFile = "";
			}
		}
		else if ("com.mivorio.dev232445.app387456.AudioCacheLoader.broadcast.CANCELLED".equals(action))
		{
			filename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
			if (filename != null && filename.equals(this.service.loadingFile))
			{
				this.service.broadcastCancelled(filename);
				this.service.loading = false;
				this.service.loadingFile = "";
			}
		}
		else if ("com.mivorio.dev232445.app387456.AudioCacheLoader.broadcast.ERROR".equals(action))
		{
			filename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
			if (filename != null && filename.equals(this.service.loadingFile))
			{
				this.service.broadcastError();
				this.service.loading = false;
				this.service.loadingFile = "";
			}
		}
	}

}
