/*
 * Listens for the ringtone service's success and error broadcasts. The activity registers it in
 * onStart and unregisters it in onStop. Each action is matched by exact string, and neither branch
 * changes the activity or shows anything.
 */
package com.mivorio.dev232445.app387456;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast9260$SetRingtoneReceiver extends BroadcastReceiver {
	final Podcast9260 activity;
	public Podcast9260$SetRingtoneReceiver(Podcast9260 audioList) {
		super();
		activity = audioList;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev232445.app387456.SetRingtoneService.RINGTONE_SET".equals(action)) {
			
			
		} else if ("com.mivorio.dev232445.app387456.SetRingtoneService.ERROR".equals(action)) {
			
		}

	}

}
