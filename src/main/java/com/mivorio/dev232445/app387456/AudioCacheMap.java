package com.mivorio.dev232445.app387456;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.URLUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * The cache store: one CacheItem per URI. It travels in intents as a Parcelable and is kept in an
 * index file by AudioCacheSaver and AudioCacheLoader; its listener is carried over by neither.
 */
public class AudioCacheMap implements CacheStore, Parcelable {
	public static final Parcelable.Creator CREATOR = new AudioCacheMapCreator();
	static final AudioCacheMap EMPTY = new AudioCacheMap();
	private final HashMap<String, CacheItem> items = new HashMap<String, CacheItem>();
	private CacheListener listener;

	public AudioCacheMap() {
	}

	AudioCacheMap(Parcel parcel, byte unused) {
		int count = parcel.readInt();
		for (int i = 0; i < count; i++) {
			CacheItem item = itemFor(parcel.readString());
			item.filePath = parcel.readString();
			item.position = parcel.readInt();
			item.status = CacheStatus.valueOf(parcel.readString());
			item.cached = parcel.readInt() != 0;
		}
	}

	/**
	 * Reads a map written by writeTo.
	 */
	AudioCacheMap(DataInputStream in) throws IOException {
		int count = in.readInt();
		for (int i = 0; i < count; i++) {
			CacheItem item = itemFor(in.readUTF());
			item.filePath = in.readUTF();
			item.position = in.readInt();
			item.status = CacheStatus.valueOf(in.readUTF());
			item.cached = in.readBoolean();
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(this.items.size());
		for (CacheItem item : this.items.values()) {
			parcel.writeString(item.uri);
			parcel.writeString(item.filePath);
			parcel.writeInt(item.position);
			parcel.writeString(item.status.name());
			parcel.writeInt(item.cached ? 1 : 0);
		}
	}

	void writeTo(DataOutputStream out) throws IOException {
		out.writeInt(this.items.size());
		for (CacheItem item : this.items.values()) {
			out.writeUTF(item.uri);
			out.writeUTF(item.filePath);
			out.writeInt(item.position);
			out.writeUTF(item.status.name());
			out.writeBoolean(item.cached);
		}
	}

	/**
	 * The entry of the id; a setter creates it when the map has none.
	 */
	private CacheItem itemFor(String id) {
		CacheItem item = this.items.get(id);
		if (item == null) {
			item = new CacheItem(id);
			this.items.put(id, item);
		}
		return item;
	}

	@Override
	public CacheItem getCacheItem(String id) {
		CacheItem item = this.items.get(id);
		return item != null ? item : CacheItem.empty();
	}

	/**
	 * The app's own folder on external storage, which needs no permission from API 19 on.
	 */
	@Override
	public String getCacheDirectory() {
		return new File(Environment.getExternalStorageDirectory(), "Android/data/com.mivorio.dev232445.app387456/files/AudioCache").getPath();
	}

	@Override
	public void addListener(CacheListener listener) {
		this.listener = listener;
	}

	@Override
	public void setPosition(String id, int position) {
		itemFor(id).position = position;
	}

	@Override
	public void setPositionAndStatus(String id, int position, CacheStatus status) {
		itemFor(id).position = position;
		setStatus(id, status);
	}

	/**
	 * The listener hears of a status only when it differs from the one held.
	 */
	@Override
	public void setStatus(String id, CacheStatus status) {
		CacheItem item = itemFor(id);
		if (item.status != status) {
			item.status = status;
			if (this.listener != null) {
				this.listener.onCacheStateChanged(id, status);
			}
		}
	}

	/**
	 * A bare file name is placed in the cache directory; a full path is kept as it is.
	 */
	@Override
	public void setFilePath(String id, String filePath) {
		File file = new File(filePath);
		if (!file.isAbsolute()) {
			file = new File(getCacheDirectory(), filePath);
		}
		itemFor(id).filePath = file.getPath();
	}

	@Override
	public void setCached(String id, boolean isFileCached) {
		itemFor(id).cached = isFileCached;
	}

	@Override
	public boolean isCached(String id) {
		return getCacheItem(id).cached;
	}

	@Override
	public boolean contains(String id) {
		return this.items.containsKey(id);
	}

	/**
	 * Ready means the file is cached and no download of it is queued or running.
	 */
	@Override
	public boolean isReady(String id) {
		CacheItem item = getCacheItem(id);
		return item.cached && item.status != CacheStatus.QUEUED && item.status != CacheStatus.DOWNLOADING;
	}

	@Override
	public int getPosition(String id) {
		return getCacheItem(id).position;
	}

	@Override
	public CacheStatus getStatus(String id) {
		return getCacheItem(id).status;
	}

	@Override
	public String getFilePath(String id) {
		return getCacheItem(id).filePath;
	}

	/**
	 * The URI whose file is at the given path, or "" when none is.
	 */
	@Override
	public String getUri(String path) {
		for (CacheItem item : this.items.values()) {
			if (item.filePath.equals(path)) {
				return item.uri;
			}
		}
		return "";
	}

	/**
	 * The file name for the URI: the name the URI suggests, after a hash of the whole URI so that
	 * two episodes with the same file name do not share a file.
	 */
	@Override
	public String getTitle(String id) {
		return Integer.toHexString(id.hashCode()) + "_" + URLUtil.guessFileName(id, null, null);
	}
}
