package com.mivorio.dev232445.app387456;

import android.view.ViewTreeObserver;

/**
 * Keeps the popup in step with the view's visibility on each layout pass, and acts only while
 * the popup shows.
 */
final class ChooserLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{
	final ActivityChooserView view;

	ChooserLayoutListener(ActivityChooserView view)
	{
		this.view = view;
	}

	@Override
	public final void onGlobalLayout()
	{
		if (view.isShowingPopup())
		{
			if (!view.isShown())
				view.getListPopupWindow().dismiss();
			else
			{
				view.getListPopupWindow().show();
				// The listener is optional, so a null check comes first.
				if (view.provider != null)
					view.provider.subUiVisibilityChanged(true);
			}
		}
	}
}
