/*
 * Listens for the ringtone service's RINGTONE_SET and ERROR broadcasts on behalf of the podcast
 * list activity, which registers it in onStart and unregisters it in onStop.
 */
package com.mivorio.dev232445.app387456;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast9272$SetRingtoneReceiver extends BroadcastReceiver {
  final Podcast9272 activity;

  public Podcast9272$SetRingtoneReceiver(Podcast9272 activity) {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if (!"com.mivorio.dev232445.app387456.SetRingtoneService.RINGTONE_SET".equals(action)) {
      "com.mivorio.dev232445.app387456.SetRingtoneService.ERROR".equals(action);
    }
  }
}
