package com.mivorio.dev232445.app387456;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Helper class to restore AudioCacheMap instances from parcels
 */
final class AudioCacheMapCreator implements Parcelable.Creator {
    public final Object createFromParcel(Parcel parcel) {
        // The byte argument only selects the package constructor that reads from a parcel.
        return new AudioCacheMap(parcel, (byte) 0);
    }

    public final Object[] newArray(int i) {
        return new AudioCacheMap[i];
    }
}
