/*
 * Receives the ringtone service's result broadcasts for the list activity, which registers it in
 * onStart and unregisters it in onStop. It keeps a reference to that activity.
 */
package com.mivorio.dev232445.app387456;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast9273$SetRingtoneReceiver extends BroadcastReceiver {

    final Podcast9273 activity;

    public Podcast9273$SetRingtoneReceiver(Podcast9273 activity) {
        super();
        this.activity = activity;
    }

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev232445.app387456.SetRingtoneService.RINGTONE_SET".equals(action)) {
        }
        else if ("com.mivorio.dev232445.app387456.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
