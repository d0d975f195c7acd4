package com.mivorio.dev220552.app305530;

import android.content.Context;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * The items an audio screen shows and the service plays, with the current item, the playback
 * order, repeat and advance modes, and the state of its playback.
 */
public class Playlist implements Parcelable {
    public static final Parcelable.Creator CREATOR = new PlaylistCreator();

    String id;
    String name;
    /** Class name of the screen that made the list; "" when none. */
    String ownerClassName = "";
    /** Asset folder that asset items are read from. */
    String audioFolder = "";
    final List<AudioItem> items;
    int currentTrack = -1;
    PlaylistAdvanceMode advanceMode = PlaylistAdvanceMode.AUTOMATIC;
    PlaybackOrder playbackOrder = PlaybackOrder.SEQUENTIAL;
    RepeatMode repeatMode = RepeatMode.OFF;
    PlaybackState playbackState = PlaybackState.Stopped;
    /** The shuffled order of the item indexes; made again when it no longer fits. */
    private List<Integer> shuffled;

    Playlist(String id, String name, List<AudioItem> items) {
        this.id = id;
        this.name = name;
        // A copy, so later changes to the caller's list do not reach this playlist.
        this.items = new ArrayList<>(items);
    }

    /**
     * Reads the fields in the order writeToParcel writes them. The two must change together.
     */
    Playlist(Parcel in) {
        id = in.readString();
        name = in.readString();
        ownerClassName = in.readString();
        audioFolder = in.readString();
        items = in.createTypedArrayList(AudioItem.CREATOR);
        currentTrack = in.readInt();
        advanceMode = PlaylistAdvanceMode.valueOf(in.readString());
        playbackOrder = PlaybackOrder.valueOf(in.readString());
        repeatMode = RepeatMode.valueOf(in.readString());
        playbackState = PlaybackState.valueOf(in.readString());
    }

    /**
     * True when an entry of the types array expands into tracks (a playlist file or a feed) and
     * names a file to expand.
     */
    static boolean isExpandable(Context context, int typesArrayId, int filesArrayId) {
        Resources res = context.getResources();
        String[] types = res.getStringArray(typesArrayId);
        String[] files = res.getStringArray(filesArrayId);
        // Stops at the shorter array. An entry with an empty file name does not count.
        for (int i = 0; i < types.length && i < files.length; i++) {
            if (TrackType.parse(types[i]).isExpandable() && files[i].length() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * The audio stream that playlists play on.
     */
    static int getAudioType() {
        return AudioManager.STREAM_MUSIC;
    }

    String getId() {
        return id;
    }

    String getName() {
        return name;
    }

    String getOwnerClassName() {
        return ownerClassName;
    }

    String getAudioFolder() {
        return audioFolder;
    }

    List<AudioItem> getTracks() {
        return items;
    }

    int size() {
        return items.size();
    }

    boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    /**
     * Null for an index outside the list.
     */
    AudioItem getItem(int index) {
        return isValidIndex(index) ? items.get(index) : null;
    }

    String getTrackAt(int index) {
        AudioItem item = getItem(index);
        return item != null ? item.getUri() : null;
    }

    /** -1 when no item is current. */
    int getCurrentTrackIndex() {
        return currentTrack;
    }

    void setCurrentTrack(int index) {
        // Any out-of-range index leaves no item current. In an empty list, every index is out of
        // range.
        currentTrack = isValidIndex(index) ? index : -1;
    }

    AudioItem getCurrentItem() {
        return getItem(currentTrack);
    }

    boolean isCurrentTrack(int index) {
        // -1 never matches, even when no item is current.
        return index != -1 && index == currentTrack;
    }

    /** The index of this very object in the list, or -1. */
    int indexOf(AudioItem item) {
        for (int i = 0; i < items.size(); i++) {
            // Compares identity, not equals, so of two equal items only the one passed is found.
            if (items.get(i) == item) {
                return i;
            }
        }
        return -1;
    }

    int indexOfUri(String uri) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getUri().equals(uri)) {
                return i;
            }
        }
        return -1;
    }

    /** The same list: the same id, whichever object holds it. */
    boolean isSamePlaylist(Playlist other) {
        // Compares ids only. isIdentical also compares the items in order.
        return other != null && id.equals(other.id);
    }

    /** The same list holding the same items. */
    boolean isIdentical(Playlist other) {
        return isSamePlaylist(other) && hasSameItems(other);
    }

    boolean hasSameItems(Playlist other) {
        if (other == null || other.items.size() != items.size()) {
            return false;
        }
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).isSameItem(other.items.get(i))) {
                return false;
            }
        }
        return true;
    }

    PlaybackOrder getPlaybackOrder() {
        return playbackOrder;
    }

    void setPlaybackOrder(PlaybackOrder order) {
        playbackOrder = order;
        // Dropping the order makes the next step in SHUFFLE deal a fresh one.
        shuffled = null;
    }

    RepeatMode getRepeatMode() {
        return repeatMode;
    }

    void setRepeatMode(RepeatMode mode) {
        repeatMode = mode;
    }

    PlaybackState getPlaybackState() {
        return playbackState;
    }

    void setPlaybackState(PlaybackState state) {
        playbackState = state;
    }

    /**
     * Moves to the next item in the playback order. When an item has ended, a MANUAL advance mode
     * stays put and ONE_TRACK repeats the item. Past the last item ALL_TRACKS starts over, and OFF
     * returns false with the current item unchanged.
     */
    boolean advance(AdvanceReason reason) {
        if (reason == AdvanceReason.COMPLETED) {
            if (advanceMode == PlaylistAdvanceMode.MANUAL) {
                return false;
            }
            // ONE_TRACK replays only when the item has ended, so a skip still moves on. With no
            // current item, it falls through to a step.
            if (repeatMode == RepeatMode.ONE_TRACK && isValidIndex(currentTrack)) {
                return true;
            }
        }
        return step(1);
    }

    /**
     * Moves to the previous item in the playback order; before the first only ALL_TRACKS wraps.
     */
    boolean previousTrack() {
        return step(-1);
    }

    private boolean step(int direction) {
        int count = items.size();
        if (count == 0) {
            return false;
        }
        boolean shuffle = playbackOrder == PlaybackOrder.SHUFFLE;
        // A list whose size changed makes the old order stale, so the order is dealt again.
        if (shuffle && (shuffled == null || shuffled.size() != count)) {
            shuffle();
        }
        // With no current item (-1), a forward step lands on position 0 in either order.
        int position = (shuffle ? shuffled.indexOf(currentTrack) : currentTrack) + direction;
        if (position < 0 || position >= count) {
            if (repeatMode != RepeatMode.ALL_TRACKS) {
                return false;
            }
            if (shuffle) {
                // A shuffled wrap deals a new order with the current item at 0. A forward step
                // then plays position 1, and a backward one plays the last position.
                shuffle();
                position = shuffled.indexOf(currentTrack) + direction;
            }
            // With 5 items, stepping back from 0 gives (-1 + 5) % 5 = 4, the last item.
            position = (position + count) % count;
        }
        // In shuffle, the position maps back to an item index. currentTrack always holds an item
        // index.
        currentTrack = shuffle ? shuffled.get(position) : position;
        return true;
    }

    private void shuffle() {
        shuffled = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            shuffled.add(i);
        }
        Collections.shuffle(shuffled, new Random());
        // The current item leads the new order, so every other item plays before it comes again.
        if (shuffled.remove(Integer.valueOf(currentTrack))) {
            shuffled.add(0, currentTrack);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Must match the reading order of Playlist(Parcel). The shuffled order is not written, so
        // it is dealt again after reading.
        out.writeString(id);
        out.writeString(name);
        out.writeString(ownerClassName);
        out.writeString(audioFolder);
        out.writeTypedList(items);
        out.writeInt(currentTrack);
        out.writeString(advanceMode.name());
        out.writeString(playbackOrder.name());
        out.writeString(repeatMode.name());
        out.writeString(playbackState.name());
    }
}
