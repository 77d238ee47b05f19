/*
 * Receives either a changed detail view or a bare notice that the state changed.
 */
package com.mivorio.dev232445.app387456;

import android.view.View;

public interface ViewCallback
{
	void onViewChanged(View detailView);

	void onStateChanged();
}
