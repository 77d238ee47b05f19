/*
 * Listens for the two ringtone service result actions that the activity registers. onReceive only
 * compares the action string and changes no state.
 */
package com.mivorio.dev232445.app387456;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast9259$SetRingtoneReceiver extends BroadcastReceiver {

    final Podcast9259 podcast;

    public Podcast9259$SetRingtoneReceiver(Podcast9259 activity) {
        super();
        podcast = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
		String s = intent.getAction();
		if (!"com.mivorio.dev232445.app387456.SetRingtoneService.RINGTONE_SET".equals(s)) {
			"com.mivorio.dev232445.app387456.SetRingtoneService.ERROR".equals(s);
		}
	}
}
