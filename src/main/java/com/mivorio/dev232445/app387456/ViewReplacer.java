/*
 * Swaps a view in its parent for one inflated from a layout resource, placing it at the same child
 * index.
 */
package com.mivorio.dev232445.app387456;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Utilities to dynamically replace one view with another.
 *
 */
public final class ViewReplacer
{

	public static View replaceView(final View origView, final int newResId)
	{
		if (origView != null)
		{
			final LayoutInflater inflater = (LayoutInflater) origView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			if (inflater != null)
			{
				final ViewGroup parent = (ViewGroup)origView.getParent();

				final int index = parent.indexOfChild(origView);

				// The old view is removed before the new one is inflated and added at the saved
				// index; for example, a child at index 2 is replaced by a new child at index 2.
				parent.removeView(origView);

				final View newView = inflater.inflate(newResId, parent, false);

				parent.addView(newView, index);

				return newView;
			}
		}
		// Returned when origView is null or no inflater is available, in which case the hierarchy
		// is left unchanged.
		return null;
	}

}
