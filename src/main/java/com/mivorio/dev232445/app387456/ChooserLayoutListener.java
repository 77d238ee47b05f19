package com.mivorio.dev232445.app387456;

import android.view.ViewTreeObserver;

/**
 * Keeps the popup in step with the view's visibility on each layout pass, and acts only when c()
 * is true.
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
		if (view.c())
		{
			if (!view.isShown())
				view.f().dismiss();
			else
			{
				view.f().show();
				// The listener is optional, so a null check comes first.
				if (view.a != null)
					view.a.subUiVisibilityChanged(true);
			}
		}
	}
}
