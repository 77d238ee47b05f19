/*
 * Forwards change and invalidation notices from an observed data set to the chooser view's own
 * adapter, so that adapter's observers refresh whenever the source changes.
 */
package com.mivorio.dev232445.app387456;

import android.database.DataSetObserver;

/**
 * Handler used to react to adapter changes.
 */
final class ChooserDataObserver extends DataSetObserver {
 	final ActivityChooserView chooserView;

    ChooserDataObserver(ActivityChooserView refChooserView) {
        super();
        chooserView = refChooserView;
    }

    @Override
    public void onChanged() {
        super.onChanged();
        chooserView.adapter.notifyDataSetChanged();
    }

    @Override
    public void onInvalidated() {
        super.onInvalidated();
        chooserView.adapter.notifyDataSetInvalidated();
    }
}
