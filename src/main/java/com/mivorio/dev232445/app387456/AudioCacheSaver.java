package com.mivorio.dev232445.app387456;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes the AudioCacheMap it is given to the named index file in the app's private storage and
 * answers with SAVED or ERROR, each carrying the file name.
 */
public class AudioCacheSaver extends IntentService {

	public AudioCacheSaver() {
		super("AudioCacheSaver");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String filename = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
		AudioCacheMap map = (AudioCacheMap) intent.getParcelableExtra(AudioCacheService.EXTRA_AUDIO_CACHE);
		String result = "ERROR";
		try {
			// The map is written to a temporary file first, so a failed save leaves the previous
			// index in place.
			String tempName = filename + ".tmp";
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(openFileOutput(tempName, MODE_PRIVATE)));
			try {
				map.writeTo(out);
			} finally {
				out.close();
			}
			if (getFileStreamPath(tempName).renameTo(getFileStreamPath(filename))) {
				result = "SAVED";
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		Intent broadcast = new Intent("com.mivorio.dev232445.app387456.AudioCacheSaver.broadcast." + result);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(AudioCacheService.EXTRA_FILENAME, filename);
		sendBroadcast(broadcast);
	}
}
