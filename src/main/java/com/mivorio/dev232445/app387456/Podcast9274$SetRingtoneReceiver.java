/*
 * Listens for the ringtone service's success and error broadcasts for the Podcast9274 activity and
 * takes no action on either; it is registered in onStart and unregistered in onStop.
 */
package com.mivorio.dev232445.app387456;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast9274$SetRingtoneReceiver extends BroadcastReceiver {
	final Podcast9274 activity;

	public Podcast9274$SetRingtoneReceiver(final Podcast9274 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// Neither result needs any handling here.
		if ("com.mivorio.dev232445.app387456.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.mivorio.dev232445.app387456.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
