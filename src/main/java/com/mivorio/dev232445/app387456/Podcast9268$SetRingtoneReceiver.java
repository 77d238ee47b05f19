/*
 * Receives the ringtone service's result broadcasts for the host activity, which registers it in
 * onStart and unregisters it in onStop; neither the success nor the error action changes anything
 * on screen.
 */
package com.mivorio.dev232445.app387456;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast9268$SetRingtoneReceiver extends BroadcastReceiver {
    final Podcast9268 host;

    public Podcast9268$SetRingtoneReceiver( Podcast9268 podcast ) {
        super();
        host = podcast;
    }

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
	    if ("com.mivorio.dev232445.app387456.SetRingtoneService.RINGTONE_SET".equals(action)) {
	        // Nothing to do once the ringtone is set
	    } else if ("com.mivorio.dev232445.app387456.SetRingtoneService.ERROR".equals(action)) {
	        // Errors are not reported here
	    }
	}

}
