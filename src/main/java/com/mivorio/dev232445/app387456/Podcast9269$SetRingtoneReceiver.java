/*
 * Receives the ringtone service's two result broadcasts, RINGTONE_SET and ERROR, for the list
 * activity. Both branches leave the screen as it is, and other actions are ignored.
 */
package com.mivorio.dev232445.app387456;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast9269$SetRingtoneReceiver extends BroadcastReceiver
{

    /**
     * Activity passed to the constructor; onReceive does not read it.
     */
    final Podcast9269 podcast;
    
    public Podcast9269$SetRingtoneReceiver(final Podcast9269 outer)
    {
        super();
        podcast = outer;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if ("com.mivorio.dev232445.app387456.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.mivorio.dev232445.app387456.SetRingtoneService.ERROR".equals(action)) {
        }
    }

}
