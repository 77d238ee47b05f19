/*
 * Calls the chooser view's updateAppearance, after the base onChanged, each time the observed data
 * set reports a change.
 */
package com.mivorio.dev232445.app387456;

import android.database.DataSetObserver;

final class ChooserDataObserver2 extends DataSetObserver {
    ActivityChooserView view;

    ChooserDataObserver2(ActivityChooserView view) {
        this.view = view;
    }

    @Override
    public final void onChanged() {
        super.onChanged();
        this.view.updateAppearance();
    }
}
