package com.mivorio.dev220552.app305530;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of a playlist. The uri is the item's key everywhere (the download cache uses it too):
 * a stream or file URL, or an asset's name under the playlist's audio folder.
 */
public class AudioItem implements Parcelable {
    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            return new AudioItem(in);
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };

    /**
     * The fields are mutable and package-private, so changing EMPTY changes every empty() result.
     */
    private static final AudioItem EMPTY = new AudioItem("", "", "", TrackType.TRACK);

    String uri;
    String title;
    String description;
    /**
     * Fields the constructor does not take start as "" and travel in the parcel.
     */
    String artist = "";
    String album = "";
    String year = "";
    String pubDate = "";
    /** Length in seconds, 0 when unknown. */
    int duration;
    TrackType trackType;
    /** A remote track that is not a live stream can be downloaded, and shares its uri. */
    boolean downloadable;
    boolean shareIncludesUri;

    AudioItem(String uri, String title, String description, TrackType trackType) {
        this.uri = uri;
        this.title = title;
        this.description = description;
        this.trackType = trackType;
        // Worked out once from the uri and track type. Later changes to either do not update them,
        // and the parcel carries the stored values.
        this.downloadable = !getSource().isLocal() && !trackType.isLiveStream();
        this.shareIncludesUri = !getSource().isLocal();
    }

    /**
     * Must read in exactly the order writeToParcel writes.
     */
    private AudioItem(Parcel in) {
        uri = in.readString();
        title = in.readString();
        description = in.readString();
        artist = in.readString();
        album = in.readString();
        year = in.readString();
        pubDate = in.readString();
        duration = in.readInt();
        // Stored by name, so reordering TrackType keeps parcels readable.
        trackType = TrackType.valueOf(in.readString());
        downloadable = in.readInt() != 0;
        shareIncludesUri = in.readInt() != 0;
    }

    static AudioItem empty() {
        return EMPTY;
    }

    String getUri() {
        return uri;
    }

    String getTitle() {
        return title;
    }

    String getDescription() {
        return description;
    }

    String getArtist() {
        return artist;
    }

    String getAlbum() {
        return album;
    }

    String getYear() {
        return year;
    }

    String getPubDate() {
        return pubDate;
    }

    int getDuration() {
        return duration;
    }

    TrackType getTrackType() {
        return trackType;
    }

    TrackSource getSource() {
        return TrackSource.of(uri);
    }

    boolean isAsset() {
        return getSource() == TrackSource.ASSET;
    }

    boolean isDownloadable() {
        return downloadable;
    }

    boolean shareIncludesUri() {
        return shareIncludesUri;
    }

    /**
     * Two items are the same when they have the same uri, whichever objects hold them.
     */
    boolean isSameItem(AudioItem other) {
        // A null other is never the same item. Titles and other fields are not compared.
        return other != null && uri.equals(other.uri);
    }

    static boolean isSameItem(AudioItem a, AudioItem b) {
        // A null first item is never the same, so two nulls are not the same item.
        return a != null && a.isSameItem(b);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(uri);
        out.writeString(title);
        out.writeString(description);
        out.writeString(artist);
        out.writeString(album);
        out.writeString(year);
        out.writeString(pubDate);
        out.writeInt(duration);
        out.writeString(trackType.name());
        out.writeInt(downloadable ? 1 : 0);
        out.writeInt(shareIncludesUri ? 1 : 0);
    }
}
