/*
 * Rebuilds AudioItem objects from a Parcel and allocates typed arrays of them, as Android's
 * Parcelable.Creator contract requires.
 */
package com.mivorio.dev232445.app387456;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Helper class rebuilding AudioItem from Parcel
 */
final class AudioItemCreator implements Parcelable.Creator {
    public final Object createFromParcel(Parcel parcel) {
        return new AudioItem(parcel, (byte) 0);
    }

    public final Object[] newArray(int i) {
        return new AudioItem[i];
    }
}
