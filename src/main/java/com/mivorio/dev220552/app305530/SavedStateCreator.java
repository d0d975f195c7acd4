/*
 * Rebuilds a SlidingPanelSavedState from a parcel, and makes arrays of it, as Parcelable.Creator
 * requires.
 */
package com.mivorio.dev220552.app305530;

import android.os.Parcel;
import android.os.Parcelable;

final class SavedStateCreator implements Parcelable.Creator<SlidingPanelSavedState> {
    @Override
    public SlidingPanelSavedState createFromParcel(Parcel parcel) {
        return new SlidingPanelSavedState(parcel, (byte) 0);
    }

    @Override
    public SlidingPanelSavedState[] newArray(int size) {
        return new SlidingPanelSavedState[size];
    }
}
