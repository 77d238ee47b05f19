/*
 * Handles the saver's SAVED, CANCELLED and ERROR broadcasts for the owning AudioCacheService. A
 * reply counts only when its filename equals savingFile. It is then forwarded as the service's own
 * broadcast and the saving state is cleared. After that, any name that loadCache queued in
 * pendingName is loaded. This is the second half of switching caches: loadCache saves the current
 * map first, and the queued load waits until that save has ended, whichever way it ended.
 */
package com.mivorio.dev232445.app387456;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver
{

	final AudioCacheService service;

	public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService service)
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
		if ("com.mivorio.dev232445.app387456.AudioCacheSaver.broadcast.SAVED".equals(action))
		{
			filename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
			if (filename != null && filename.equals(this.service.savingFile))
			{
				this.service.broadcastSaved(filename);
				this.service.saving = false;
				this.service.savingFile = "";
				// The pending load is started after success, cancel and error alike, so a failed
				// save does not hold up the switch to the queued cache.
				if (this.service.pendingName != null && this.service.pendingName.length() > 0)
				{
					this.service.startLoad(this.service.pendingName);
					// startLoad already clears pendingName when it starts a load; clearing it here
					// also covers the case where startLoad skipped because that name was already
					// loading.
					this.service.pendingName = "";
				}
			}
		}
		else if ("com.mivorio.dev232445.app387456.AudioCacheSaver.broadcast.CANCELLED".equals(action))
		{
			filename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
			if (filename != null && filename.equals(this.service.savingFile))
			{
				this.service.broadcastCancelled(filename);
				this.service.saving = false;
				this.service.savingFile = "";
				if (this.service.pendingName != null && this.service.pendingName.length() > 0)
				{
					this.service.startLoad(this.service.pendingName);
					this.service.pendingName = "";
				}
			}
		}
		else if ("com.mivorio.dev232445.app387456.AudioCacheSaver.broadcast.ERROR".equals(action))
		{
			filename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
			if (filename != null && filename.equals(this.service.savingFile))
			{
				this.service.broadcastError();
				this.service.saving = false;
				this.service.savingFile = "";
				if (this.service.pendingName != null && this.service.pendingName.length() > 0)
				{
					this.service.startLoad(this.service.pendingName);
					this.service.pendingName = "";
				}
			}
		}
	}

}
