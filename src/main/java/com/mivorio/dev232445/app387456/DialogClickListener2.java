/*
 * Clears the second podcast screen's track-info showing flag when any dialog button is pressed;
 * the button index is ignored.
 */
package com.mivorio.dev232445.app387456;

import android.content.DialogInterface;

final class DialogClickListener2 implements DialogInterface.OnClickListener {
    final Podcast9263 podcast;

    DialogClickListener2(Podcast9263 podcast2) {
        this.podcast = podcast2;
    }

    public final void onClick(DialogInterface dialogInterface, int i) {
        this.podcast.showingTrackInfo = false;
    }
}
