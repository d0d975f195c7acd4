/*
 * Parcelable creator that builds a Playlist from a Parcel and allocates typed Playlist arrays of
 * the requested size.
 */
package com.mivorio.dev220552.app305530;

import android.os.Parcel;
import android.os.Parcelable;

final class PlaylistCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel p) {
        return new Playlist(p);
    }

    @Override
    public final Object[] newArray(int size) {
        return new Playlist[size];
    }
}
