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
import java.util.Map;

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
			CacheItem item = new CacheItem();
			String id = parcel.readString();
			item.setFilePath(parcel.readString());
			item.setPosition(parcel.readInt());
			item.setStatus(CacheStatus.valueOf(parcel.readString()));
			item.setCached(parcel.readInt() != 0);
			this.items.put(id, item);
		}
	}

	/**
	 * Reads a map written by writeTo.
	 */
	AudioCacheMap(DataInputStream in) throws IOException {
		int count = in.readInt();
		for (int i = 0; i < count; i++) {
			CacheItem item = new CacheItem();
			String id = in.readUTF();
			item.setFilePath(in.readUTF());
			item.setPosition(in.readInt());
			item.setStatus(CacheStatus.valueOf(in.readUTF()));
			item.setCached(in.readBoolean());
			this.items.put(id, item);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(this.items.size());
		for (Map.Entry<String, CacheItem> entry : this.items.entrySet()) {
			CacheItem item = entry.getValue();
			parcel.writeString(entry.getKey());
			parcel.writeString(item.getFilePath());
			parcel.writeInt(item.getPosition());
			parcel.writeString(item.getStatus().name());
			parcel.writeInt(item.isCached() ? 1 : 0);
		}
	}

	void writeTo(DataOutputStream out) throws IOException {
		out.writeInt(this.items.size());
		for (Map.Entry<String, CacheItem> entry : this.items.entrySet()) {
			CacheItem item = entry.getValue();
			out.writeUTF(entry.getKey());
			out.writeUTF(item.getFilePath());
			out.writeInt(item.getPosition());
			out.writeUTF(item.getStatus().name());
			out.writeBoolean(item.isCached());
		}
	}

	/**
	 * The entry of the id; a setter creates it when the map has none.
	 */
	private CacheItem itemFor(String id) {
		CacheItem item = this.items.get(id);
		if (item == null) {
			item = new CacheItem();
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
		itemFor(id).setPosition(position);
	}

	@Override
	public void setPositionAndStatus(String id, int position, CacheStatus status) {
		itemFor(id).setPosition(position);
		setStatus(id, status);
	}

	/**
	 * The listener hears of a status only when it differs from the one held.
	 */
	@Override
	public void setStatus(String id, CacheStatus status) {
		CacheItem item = itemFor(id);
		if (item.getStatus() != status) {
			item.setStatus(status);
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
		itemFor(id).setFilePath(file.getPath());
	}

	@Override
	public void setCached(String id, boolean isFileCached) {
		itemFor(id).setCached(isFileCached);
	}

	@Override
	public boolean isCached(String id) {
		return getCacheItem(id).isCached();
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
		return item.isCached() && item.getStatus() != CacheStatus.QUEUED && item.getStatus() != CacheStatus.DOWNLOADING;
	}

	@Override
	public int getPosition(String id) {
		return getCacheItem(id).getPosition();
	}

	@Override
	public CacheStatus getStatus(String id) {
		return getCacheItem(id).getStatus();
	}

	@Override
	public String getFilePath(String id) {
		return getCacheItem(id).getFilePath();
	}

	/**
	 * The URI whose file is at the given path, or "" when none is.
	 */
	@Override
	public String getUri(String path) {
		for (Map.Entry<String, CacheItem> entry : this.items.entrySet()) {
			if (entry.getValue().getFilePath().equals(path)) {
				return entry.getKey();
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
