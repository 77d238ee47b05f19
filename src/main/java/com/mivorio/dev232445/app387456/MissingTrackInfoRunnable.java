package com.mivorio.dev232445.app387456;

import android.app.Activity;
import android.widget.Toast;

/**
 * Posted when a list screen has no item to get track info for: closes the "getting track info"
 * dialog and says so.
 */
final class MissingTrackInfoRunnable implements Runnable {
    final Activity activity;

    MissingTrackInfoRunnable(Activity activity) {
        this.activity = activity;
    }

    public void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
