/*
 * Saved view state that carries an open-state int, written after the superclass state and read
 * back in the same order. The package-visible constructor with an unused byte gives package code
 * access to the private Parcel constructor.
 */
package com.mivorio.dev220552.app305530;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

class SlidingPanelSavedState extends View.BaseSavedState
{
    public static final Parcelable.Creator<SlidingPanelSavedState> CREATOR;
    int openState;
    
    static {
        CREATOR = new SavedStateCreator();
    }
    
    private SlidingPanelSavedState(final Parcel parcel) {
        super(parcel);
        this.openState = parcel.readInt();
    }
    
    SlidingPanelSavedState(final Parcel parcel, final byte b) {
        this(parcel);
    }
    
    @Override
    public void writeToParcel(final Parcel parcel, final int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeInt(this.openState);
    }
}
