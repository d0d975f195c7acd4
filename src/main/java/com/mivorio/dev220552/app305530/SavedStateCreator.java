package com.mivorio.dev220552.app305530;

import android.os.Parcel;
import android.os.Parcelable;

final class SavedStateCreator implements Parcelable.Creator<SlidingPanel$SavedState> {
    @Override
    public SlidingPanel$SavedState createFromParcel(Parcel parcel) {
        return new SlidingPanel$SavedState(parcel, (byte) 0);
    }

    @Override
    public SlidingPanel$SavedState[] newArray(int size) {
        return new SlidingPanel$SavedState[size];
    }
}
