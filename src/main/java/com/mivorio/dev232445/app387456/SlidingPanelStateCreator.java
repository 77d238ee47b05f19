/*
 * Rebuilds SlidingPanel$SavedState objects from a Parcel, passing a zero byte to choose the parcel
 * constructor, and allocates arrays of the requested size for them.
 */
package com.mivorio.dev232445.app387456;

import android.os.Parcel;
import android.os.Parcelable;

final class SlidingPanelStateCreator
	implements Parcelable.Creator<SlidingPanel$SavedState>
{
	@Override
	public final SlidingPanel$SavedState createFromParcel(final Parcel savedState) {
		return new SlidingPanel$SavedState(savedState, (byte) 0);
	}

	@Override
	public final SlidingPanel$SavedState[] newArray(final int size) {
		return new SlidingPanel$SavedState[size];
	}
}
