/*
 * Saved view state holding one int, written after the superclass state and read back in the same
 * order. The Parcelable CREATOR is a SlidingPanelStateCreator assigned in the static block.
 */
package com.mivorio.dev232445.app387456;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/* package */ class SlidingPanel$SavedState extends View.BaseSavedState {

	public static final Parcelable.Creator CREATOR;
	int value;

   
private SlidingPanel$SavedState(Parcel in) {
    super(in);

    // Must be read after super(in) so the order matches writeToParcel.
    value = in.readInt();
}

SlidingPanel$SavedState(Parcel in, byte ignored) {
    this(in);
}

/* (non-Javadoc)
 * @see android.view.AbsSavedState#writeToParcel(android.os.Parcel, int)
 */
@Override
public void writeToParcel(Parcel out, int flags) {
    super.writeToParcel(out, flags);

    out.writeInt(value);
}

static
{
    CREATOR = new SlidingPanelStateCreator();
}
}
