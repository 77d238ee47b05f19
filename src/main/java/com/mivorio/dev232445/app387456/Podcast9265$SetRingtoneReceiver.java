/*
 * Listens for the ringtone service's success and error broadcasts while the activity is started.
 * The activity registers it in onStart and unregisters it in onStop. Both actions are received but
 * cause nothing visible.
 */
package com.mivorio.dev232445.app387456;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast9265$SetRingtoneReceiver extends BroadcastReceiver
{
    final Podcast9265 podcast;

    public Podcast9265$SetRingtoneReceiver(Podcast9265 podcast)
    {
        this.podcast = podcast;
    }


    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        // Results of setting a ringtone are not reported to the user
        if ("com.mivorio.dev232445.app387456.SetRingtoneService.RINGTONE_SET".equals(action))
        {
        }
        else if ("com.mivorio.dev232445.app387456.SetRingtoneService.ERROR".equals(action))
        {
        }
    }

}
