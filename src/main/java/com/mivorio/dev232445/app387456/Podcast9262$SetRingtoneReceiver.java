/*
 * Receives the ringtone service's success and error broadcasts, registered by the activity with a
 * filter for just these two actions. Each call starts both flags false and raises only the one
 * that matches the action.
 */
package com.mivorio.dev232445.app387456;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives ringtone results; the flags are set but nothing is shown.
 */
public class Podcast9262$SetRingtoneReceiver extends BroadcastReceiver {
    final Podcast9262 activity;

    public Podcast9262$SetRingtoneReceiver(Podcast9262 podcast) {
        activity = podcast;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        boolean ringtoneSet = false;
        boolean errorSettingRingtone = false;

        if ("com.mivorio.dev232445.app387456.SetRingtoneService.RINGTONE_SET".equals(action)) {
            ringtoneSet = true;
        } else if ("com.mivorio.dev232445.app387456.SetRingtoneService.ERROR".equals(action)) {
            errorSettingRingtone = true;
        }
    }
}
