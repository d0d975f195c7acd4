/*
 * Maps each URL to a CacheItem in a HashMap. Getters go through getItem, which answers
 * CacheItem.empty() for an unknown URL without storing anything. Setters go through entry(), which
 * creates the item. Status changes are passed to the listener only when the state actually
 * changes. The map has two serialized forms, a Data stream for the files that AudioCacheLoader and
 * AudioCacheSaver handle and a Parcel for intent extras, and both write a count followed by key,
 * filePath, state name, downloaded and progress for each item, in that order.
 */
package com.mivorio.dev220552.app305530;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.URLUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The audio cache: entries keyed by URL. A setter for an unknown URL creates its entry. The map
 * travels whole in the AUDIO_CACHE extra and is written to and read from the cache files.
 */
public final class AudioCacheMap implements AudioCacheSource, Parcelable {
    /**
     * One shared instance.
     */
    static final AudioCacheMap EMPTY = new AudioCacheMap();

    private final HashMap<String, CacheItem> items = new HashMap<>();
    /**
     * Not written to the stream or the parcel, so a map that has been read back has no listener
     * until setListener is called.
     */
    private CacheListener listener;

    public AudioCacheMap() {
    }

    /**
     * Only setters and the readers call this, so a lookup through a getter never adds an entry.
     */
    private CacheItem entry(String uri) {
        CacheItem item = items.get(uri);
        if (item == null) {
            item = new CacheItem();
            items.put(uri, item);
        }
        return item;
    }

    @Override
    public CacheItem getItem(String uri) {
        CacheItem item = items.get(uri);
        // An unknown URL gives the empty item, and hasEntry stays false for it.
        return item != null ? item : CacheItem.empty();
    }

    /** The app's folder on external storage. */
    @Override
    public String getCacheFolder() {
        return new File(Environment.getExternalStorageDirectory(),
                "Android/data/com.mivorio.dev220552.app305530/cache").getPath();
    }

    @Override
    public boolean hasEntry(String uri) {
        // True even for an entry that a setter created with default values.
        return items.containsKey(uri);
    }

    @Override
    public boolean isCached(String uri) {
        return getItem(uri).downloaded;
    }

    @Override
    public void setDownloaded(String uri, boolean downloaded) {
        entry(uri).downloaded = downloaded;
    }

    @Override
    public void setStatus(String uri, CacheState cacheState) {
        CacheItem item = entry(uri);
        // Setting the same state twice notifies the listener once.
        if (item.state != cacheState) {
            item.state = cacheState;
            if (listener != null)
                listener.onStatusChanged(uri, cacheState);
        }
    }

    @Override
    public CacheState getStatus(String uri) {
        return getItem(uri).state;
    }

    @Override
    public void setFilePath(String uri, String filePath) {
        entry(uri).filePath = filePath;
    }

    @Override
    public String getFilePath(String uri) {
        return getItem(uri).filePath;
    }

    /** The URL's file name in the cache folder, prefixed with the URL's hash so that two URLs
     * ending in the same name get two files. */
    @Override
    public String createFilePath(String uri) {
        // The hash is written as unsigned hex, so a URL whose hashCode is -1 and whose guessed
        // name is a.mp3 gets the file ffffffff-a.mp3 in the cache folder.
        String name = Integer.toHexString(uri.hashCode()) + "-" + URLUtil.guessFileName(uri, null, null);
        return new File(getCacheFolder(), name).getPath();
    }

    @Override
    public void setProgress(String uri, int progress) {
        entry(uri).progress = progress;
    }

    @Override
    public void setProgressStatus(String uri, int progress, CacheState cacheState) {
        // Progress is set first, so a listener that reads getProgress during onStatusChanged sees
        // the new value.
        setProgress(uri, progress);
        setStatus(uri, cacheState);
    }

    @Override
    public int getProgress(String uri) {
        return getItem(uri).progress;
    }

    /** The cached file's name, or "" when there is none. */
    @Override
    public String getTitle(String uri) {
        return new File(getFilePath(uri)).getName();
    }

    @Override
    public void setListener(CacheListener cacheListener) {
        listener = cacheListener;
    }

    void writeTo(DataOutputStream out) throws IOException {
        // The count comes first; readFrom loops exactly that many times.
        out.writeInt(items.size());
        for (Map.Entry<String, CacheItem> e : items.entrySet()) {
            CacheItem item = e.getValue();
            out.writeUTF(e.getKey());
            out.writeUTF(item.filePath);
            // Stored by enum name; on reading, valueOf throws IllegalArgumentException for a name
            // that CacheState no longer has.
            out.writeUTF(item.state.name());
            out.writeBoolean(item.downloaded);
            out.writeInt(item.progress);
        }
    }

    static AudioCacheMap readFrom(DataInputStream in) throws IOException {
        AudioCacheMap map = new AudioCacheMap();
        // A count of 0 or less gives an empty map.
        for (int n = in.readInt(); n > 0; n--) {
            // A key that appears twice in the stream reuses the same entry, so its later fields
            // overwrite the earlier ones.
            CacheItem item = map.entry(in.readUTF());
            item.filePath = in.readUTF();
            item.state = CacheState.valueOf(in.readUTF());
            item.downloaded = in.readBoolean();
            item.progress = in.readInt();
        }
        return map;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same field order as writeTo, with the boolean written as an int; createFromParcel must
        // read the fields back in this exact order.
        dest.writeInt(items.size());
        for (Map.Entry<String, CacheItem> e : items.entrySet()) {
            CacheItem item = e.getValue();
            dest.writeString(e.getKey());
            dest.writeString(item.filePath);
            dest.writeString(item.state.name());
            dest.writeInt(item.downloaded ? 1 : 0);
            dest.writeInt(item.progress);
        }
    }

    public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
        @Override
        public AudioCacheMap createFromParcel(Parcel source) {
            AudioCacheMap map = new AudioCacheMap();
            for (int n = source.readInt(); n > 0; n--) {
                CacheItem item = map.entry(source.readString());
                item.filePath = source.readString();
                // The same valueOf rule as in readFrom applies to a state name that is not known.
                item.state = CacheState.valueOf(source.readString());
                item.downloaded = source.readInt() != 0;
                item.progress = source.readInt();
            }
            return map;
        }

        @Override
        public AudioCacheMap[] newArray(int size) {
            return new AudioCacheMap[size];
        }
    };
}
