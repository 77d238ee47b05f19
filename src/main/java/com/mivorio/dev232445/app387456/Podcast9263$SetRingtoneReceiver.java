/*
 * Listens for the ringtone service's result broadcasts on behalf of the Podcast9263 screen, which
 * registers it in onStart and unregisters it in onStop. It compares the incoming action against
 * the two actions its filter admits.
 */
package com.mivorio.dev232445.app387456;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

//   Broadcast receiver for SetRingtoneService
public class Podcast9263$SetRingtoneReceiver extends BroadcastReceiver {

    final Podcast9263 activity;

    public Podcast9263$SetRingtoneReceiver(Podcast9263 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev232445.app387456.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.mivorio.dev232445.app387456.SetRingtoneService.ERROR".equals(action)) {
        }
    }
    
}
