/*
 * Listens for the ringtone service's RINGTONE_SET and ERROR result broadcasts while the podcast
 * list activity is started. The activity registers it in onStart and unregisters it in onStop.
 */
package com.mivorio.dev232445.app387456;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast9266$SetRingtoneReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String s = intent.getAction();
        if(!"com.mivorio.dev232445.app387456.SetRingtoneService.RINGTONE_SET".equals(s))
            "com.mivorio.dev232445.app387456.SetRingtoneService.ERROR".equals(s);
    }

    final Podcast9266 podcast;

    public Podcast9266$SetRingtoneReceiver(Podcast9266 podcast9266)
    {
        podcast = podcast9266;
    }
}
