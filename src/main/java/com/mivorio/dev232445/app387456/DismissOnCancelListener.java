/*
 * On dialog cancel, clears the list screen's flag that marks the track info as being shown.
 */
package com.mivorio.dev232445.app387456;

import android.content.DialogInterface;

final class DismissOnCancelListener implements DialogInterface.OnCancelListener {
    final Podcast9269 podcast;

    DismissOnCancelListener(Podcast9269 parent) {
        podcast = parent;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
		podcast.showingTrackInfo = false;
	}
}
