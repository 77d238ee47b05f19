/*
 * Runs an Android service that owns the audio cache map and drives three worker services by
 * intent: FileDownloader fetches files, AudioCacheSaver writes the map to a file, and
 * AudioCacheLoader reads one back. Commands arrive through onStartCommand or from bound callers.
 * The CacheStore methods pass through to the current store and return defaults when it is null.
 * Workers reply by broadcast to the three receivers registered in onCreate, which change the
 * shared fields currentName, pendingName, savingFile and loadingFile and re-broadcast outcomes
 * under this service's actions. Switching caches happens in a fixed order: save the current map,
 * then load the queued one once that save ends.
 */
package com.mivorio.dev232445.app387456;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements CacheStore {
	public static String ACTION_START = "com.mivorio.dev232445.app387456.AudioCache.action.START";
	public static String ACTION_DOWNLOAD = "com.mivorio.dev232445.app387456.AudioCache.action.DOWNLOAD";
	public static String ACTION_SAVE_CACHE = "com.mivorio.dev232445.app387456.AudioCache.action.SAVE_CACHE";
	public static String ACTION_LOAD_CACHE = "com.mivorio.dev232445.app387456.AudioCache.action.LOAD_CACHE";
	public static String ACTION_DELETE = "com.mivorio.dev232445.app387456.AudioCache.action.DELETE";
	public static String ACTION_SET_ITEM = "com.mivorio.dev232445.app387456.AudioCache.action.SET_ITEM";
	public static String BROADCAST_DOWNLOADING = "com.mivorio.dev232445.app387456.AudioCache.broadcast.DOWNLOADING";
	public static String BROADCAST_DOWNLOADED = "com.mivorio.dev232445.app387456.AudioCache.broadcast.DOWNLOADED";
	public static String BROADCAST_DELETED = "com.mivorio.dev232445.app387456.AudioCache.broadcast.DELETED";
	public static String BROADCAST_CANCELLED = "com.mivorio.dev232445.app387456.AudioCache.broadcast.CANCELLED";
	public static String BROADCAST_ERROR = "com.mivorio.dev232445.app387456.AudioCache.broadcast.ERROR";
	public static String BROADCAST_STATUS_CHANGE = "com.mivorio.dev232445.app387456.AudioCache.broadcast.STATUS_CHANGE";
	public static String BROADCAST_ALREADY_IN_CACHE = "com.mivorio.dev232445.app387456.AudioCache.broadcast.ALREADY_IN_CACHE";
	public static String BROADCAST_SAVED = "com.mivorio.dev232445.app387456.AudioCache.broadcast.SAVED";
	public static String BROADCAST_LOADED = "com.mivorio.dev232445.app387456.AudioCache.broadcast.LOADED";
	public static String EXTRA_FROM_URI = "com.mivorio.dev232445.app387456.extra.FROM_URI";
	public static String EXTRA_TO_PATH = "com.mivorio.dev232445.app387456.extra.TO_PATH";
	public static String EXTRA_ACCEPT_HEADER = "com.mivorio.dev232445.app387456.extra.ACCEPT_HEADER";
	public static String EXTRA_AUTOPLAY = "com.mivorio.dev232445.app387456.extra.AUTOPLAY";
	public static String EXTRA_OVERWRITE = "com.mivorio.dev232445.app387456.extra.OVERWRITE";
	public static String EXTRA_UNACCEPTABLE_MIME_TYPES = "com.mivorio.dev232445.app387456.extra.UNACCEPTABLE_MIME_TYPES";
	public static String EXTRA_FILE = "com.mivorio.dev232445.app387456.extra.FILE";
	public static String EXTRA_FILENAME = "com.mivorio.dev232445.app387456.extra.FILENAME";
	public static String EXTRA_AUDIO_CACHE = "com.mivorio.dev232445.app387456.extra.AUDIO_CACHE";
	public static String EXTRA_ERROR_MESSAGE = "com.mivorio.dev232445.app387456.extra.ERROR_MESSAGE";
	public static String EXTRA_STATUS = "com.mivorio.dev232445.app387456.extra.STATUS";
	public static String DEFAULT_CACHE_FILE = "com.mivorio.dev232445.app387456_cache.dat";
	/**
	 * Each receiver is created and registered in onCreate only while its field is null, and
	 * unregistered and nulled in onDestroy, so it is registered at most once.
	 */
	private AudioCacheService$FileDownloaderReceiver downloaderReceiver;
	private AudioCacheService$AudioCacheSaverReceiver saverReceiver;
	private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver;

	private final Handler handler = new Handler();
	/**
	 * The loader receiver replaces this with the map from each LOADED reply, and onDestroy sets it
	 * to null; for that reason every delegating method checks for null.
	 */
	CacheStore store;
	/**
	 * Holds a single listener; each call to addListener replaces it. It is separate from the
	 * listeners attached to the store itself.
	 */
	CacheListener listener;
	/**
	 * Name of the file the current store came from. It stays empty until a load completes, and
	 * saveCache writes only under this name.
	 */
	String currentName = "";
	/**
	 * Cache file that loadCache queued while the current map is being saved; the saver receiver
	 * loads it once that save ends. Empty means nothing is queued.
	 */
	String pendingName = "";
	boolean saving;
	/**
	 * Name of the save in flight, or empty. It starts as null until onCreate sets it, and no
	 * filename equals either value, so the first save is never skipped.
	 */
	String savingFile;
	boolean loading;
	/**
	 * Name of the load in flight, or empty. startLoad skips a second request for this name, and
	 * the loader receiver ignores replies for any other name.
	 */
	String loadingFile;

	public AudioCacheService() {
		super();
		this.store = new AudioCacheMap();
	}

	@Override
	public final void addListener(CacheListener listener) {
		this.listener = listener;
	}

	@Override
	public final int getPosition(String fromUri) {
		// -1 stands for no position when there is no store.
		int position = -1;
		if (this.store != null) {
			position = this.store.getPosition(fromUri);
		}
		return position;
	}

	@Override
	public final void setPosition(String fromUri, int position) {
		if (this.store != null) {
			this.store.setPosition(fromUri, position);
		}
	}

	@Override
	public final void setStatus(String fromUri, CacheStatus status) {
		if (this.store != null) {
			this.store.setStatus(fromUri, status);
		}
	}

	@Override
	public final void setPositionAndStatus(String fromUri, int position, CacheStatus status) {
		if (this.store != null) {
			this.store.setPositionAndStatus(fromUri, position, status);
		}
	}

	@Override
	public final String getFilePath(String fromUri) {
		String path = "";
		if (this.store != null) {
			path = this.store.getFilePath(fromUri);
		}
		return path;
	}

	@Override
	public final void setFilePath(String fromUri, String path) {
		if (this.store != null) {
			this.store.setFilePath(fromUri, path);
		}
	}

	@Override
	public final String getCacheDirectory() {
		String path = "";
		if (this.store != null) {
			path = this.store.getCacheDirectory();
		}
		return path;
	}

	@Override
	public final boolean isCached(String fromUri) {
		boolean cached = false;
		if (this.store != null) {
			cached = this.store.isCached(fromUri);
		}
		return cached;
	}

	@Override
	public final boolean contains(String fromUri) {
		return this.store != null && this.store.contains(fromUri);
	}

	@Override
	public final CacheStatus getStatus(String fromUri) {
		CacheStatus status = CacheStatus.NONE;
		if (this.store != null) {
			status = this.store.getStatus(fromUri);
		}
		return status;
	}

	@Override
	public final String getUri(String path) {
		String uri = "";
		if (this.store != null) {
			uri = this.store.getUri(path);
		}
		return uri;
	}

	@Override
	public final void setCached(String fromUri, boolean cached) {
		if (this.store != null) {
			this.store.setCached(fromUri, cached);
		}
	}

	@Override
	public final boolean isReady(String fromUri) {
		boolean ready = false;
		if (this.store != null) {
			ready = this.store.isReady(fromUri);
		}
		return ready;
	}

	@Override
	public final CacheItem getCacheItem(String fromUri) {
		CacheItem item;
		if (this.store != null) {
			// When there is no store, CacheItem.empty() is returned instead of null, so callers
			// get an item either way.
			item = this.store.getCacheItem(fromUri);
		} else {
			item = CacheItem.empty();
		}
		return item;
	}

	@Override
	public final String getTitle(String fromUri) {
		String title = "";
		if (this.store != null) {
			title = this.store.getTitle(fromUri);
		}
		return title;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind hands out a new ServiceBinder wrapping this service.
		return new ServiceBinder(this);
	}

	@Override
	public void onCreate() {
		// The map made in the constructor is kept. A fresh one replaces it only when the store is
		// missing or is the shared AudioCacheMap.EMPTY, so no listener is ever attached to that
		// shared instance.
		if (this.store == null || this.store == AudioCacheMap.EMPTY) {
			this.store = new AudioCacheMap();
		}
		// This listener goes on the initial map only; each map the loader receiver installs later
		// gets its own CacheReceiverListener instead.
		this.store.addListener(new CacheServiceListener(this));
		if (this.downloaderReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev232445.app387456.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev232445.app387456.FileDownloader.broadcast.DOWNLOADING");
			filter.addAction("com.mivorio.dev232445.app387456.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev232445.app387456.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			this.downloaderReceiver = new AudioCacheService$FileDownloaderReceiver(this);
			if (this.downloaderReceiver != null) {
				registerAppReceiver(this.downloaderReceiver, filter);
			}
		}
		if (this.saverReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev232445.app387456.AudioCacheSaver.broadcast.SAVED");
			filter.addAction("com.mivorio.dev232445.app387456.AudioCacheSaver.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev232445.app387456.AudioCacheSaver.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			this.saverReceiver = new AudioCacheService$AudioCacheSaverReceiver(this);
			if (this.saverReceiver != null) {
				registerAppReceiver(this.saverReceiver, filter);
				// The save and load state is reset when the receiver that clears it is registered,
				// so no stale name can block saveCache or startLoad.
				saving = false;
				savingFile = "";
			}
		}
		if (this.loaderReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev232445.app387456.AudioCacheLoader.broadcast.LOADED");
			filter.addAction("com.mivorio.dev232445.app387456.AudioCacheLoader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev232445.app387456.AudioCacheLoader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			this.loaderReceiver = new AudioCacheService$AudioCacheLoaderReceiver(this);
			if (this.loaderReceiver != null) {
				registerAppReceiver(this.loaderReceiver, filter);
				loading = false;
				loadingFile = "";
			}
		}
	}

	/**
	 * Android 13 (TIRAMISU) added the exported flag for runtime receivers. RECEIVER_NOT_EXPORTED
	 * limits delivery to broadcasts from this app, and older versions use the two-argument call.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	@Override
	public void onDestroy() {
		if (this.downloaderReceiver != null) {
			unregisterReceiver(this.downloaderReceiver);
			this.downloaderReceiver = null;
		}
		if (this.saverReceiver != null) {
			unregisterReceiver(this.saverReceiver);
			this.saverReceiver = null;
			// Clearing savingFile before saveCache means the final save is never skipped as a
			// duplicate of a save still in progress.
			saving = false;
			savingFile = "";
		}
		if (this.loaderReceiver != null) {
			unregisterReceiver(this.loaderReceiver);
			this.loaderReceiver = null;
			loading = false;
			loadingFile = "";
		}
		// Persists the current cache under its name before the store is released; with an empty
		// currentName saveCache does nothing.
		saveCache(this.currentName);
		// Once the listener is detached and store is nulled, every CacheStore method of this
		// service returns its default value.
		if (this.store != null) {
			this.store.addListener(null);
		}
		this.store = null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action;
		String filename;
		String fromUri;
		boolean overwrite;
		boolean autoplay;
		action = intent.getAction();
		// Actions are compared in turn. START and SET_ITEM change nothing here beyond keeping the
		// service started, and an unknown action is ignored.
		if (action.equals(ACTION_START)) {
		} else {
			if (action.equals(ACTION_SAVE_CACHE)) {
				filename = intent.getStringExtra(EXTRA_FILENAME);
				// A missing or empty name falls back to DEFAULT_CACHE_FILE. That default is
				// written only if it is also currentName, because saveCache checks for that.
				if (filename == null || filename.length() == 0) {
					filename = DEFAULT_CACHE_FILE;
				}
				saveCache(filename);
			} else {
				if (action.equals(ACTION_LOAD_CACHE)) {
					filename = intent.getStringExtra(EXTRA_FILENAME);
					if (filename == null || filename.length() == 0) {
						filename = DEFAULT_CACHE_FILE;
					}
					// Unlike loadCache, this starts the load at once without saving the current
					// map first.
					startLoad(filename);
				} else {
					if (action.equals(ACTION_SET_ITEM)) {
					} else {
						if (action.equals(ACTION_DOWNLOAD)) {
							fromUri = intent.getStringExtra(EXTRA_FROM_URI);
							overwrite = intent.getBooleanExtra(EXTRA_OVERWRITE, false);
							autoplay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);
							download(fromUri, overwrite, autoplay);
						} else {
							if (action.equals(ACTION_DELETE)) {
								fromUri = intent.getStringExtra(EXTRA_FROM_URI);
								delete(fromUri);
							}
						}
					}
				}
			}
		}
		// START_NOT_STICKY: if the system kills the service, it is not recreated with a null
		// intent.
		return Service.START_NOT_STICKY;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Returning true asks the system to call onRebind when clients bind again.
		return true;
	}

	public final void loadCache(String fromUri) {
		if (fromUri != null && fromUri.length() > 0) {
			// With no current cache the load starts at once. Say current is a.dat and b.dat is
			// asked for: b.dat goes into pendingName and a.dat is saved, and the saver receiver
			// starts b.dat when that save ends. Asking for a.dat again only clears any queued
			// switch.
			if (this.currentName == null || this.currentName.length() == 0) {
				startLoad(fromUri);
			} else {
				if (!fromUri.equals(this.currentName)) {
					this.pendingName = fromUri;
					saveCache(this.currentName);
				} else {
					this.pendingName = "";
				}
			}
		}
	}

	public final void cancelDownload(String fromUri) {
		if (this.store != null && fromUri != null && fromUri.length() > 0) {
			CacheStatus state = this.store.getStatus(fromUri);
			// Only an item that is DOWNLOADING gets a cancel request sent to FileDownloader;
			// QUEUED and every other status are left as they are.
			if (state != CacheStatus.QUEUED) {
				if (state == CacheStatus.DOWNLOADING) {
					Intent intent = new Intent("com.mivorio.dev232445.app387456.FileDownloader.action.CANCEL", null, this, FileDownloader.class);
					intent.putExtra(EXTRA_FROM_URI, fromUri);
					startService(intent);
				}
			}
		}
	}

	public final boolean download(String fromUri, boolean overwrite, boolean autoplay) {
		boolean started;
		String filePath;
		String title;
		Intent basicIntent;
		Intent intent;
		ArrayList<String> unacceptableMimeTypes;
		started = true;
		if (this.store != null && fromUri != null && fromUri.length() > 0) {
			// A download starts when overwrite is asked for, when the item is not ready, or when
			// its recorded file is missing on disk. Otherwise the existing file is reported with
			// ALREADY_IN_CACHE.
			if (overwrite || !this.store.isReady(fromUri) || !new File(this.store.getFilePath(fromUri)).exists()) {
				// When external storage is not writable, the item's status is left untouched and
				// false is returned.
				if (StorageChecker.isExternalStorageWritable()) {
					this.store.setStatus(fromUri, CacheStatus.QUEUED);
					File outputDir = new File(this.store.getCacheDirectory());
					// The result of mkdirs is ignored; it is also false when the directory already
					// exists.
					outputDir.mkdirs();
					title = this.store.getTitle(fromUri);
					// The store is given the title, and the target path sent to the downloader is
					// whatever getFilePath reports afterwards.
					this.store.setFilePath(fromUri, title);
					basicIntent = new Intent(this, FileDownloader.class);
					basicIntent.putExtra(EXTRA_FROM_URI, fromUri);
					basicIntent.putExtra(EXTRA_TO_PATH, this.store.getFilePath(fromUri));
					basicIntent.putExtra(EXTRA_ACCEPT_HEADER, "audio/*");
					basicIntent.putExtra(EXTRA_AUTOPLAY, autoplay);
					// The downloader is told whether to overwrite as the caller passed.
					basicIntent.putExtra(EXTRA_OVERWRITE, overwrite);
					unacceptableMimeTypes = new ArrayList<String>();
					unacceptableMimeTypes.add("text/html");
					basicIntent.putStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES, unacceptableMimeTypes);
					startService(basicIntent);
				} else {
					started = false;
				}
			} else {
				// The existing file is marked READY and announced directly; no downloader is
				// started.
				this.store.setStatus(fromUri, CacheStatus.READY);
				filePath = this.store.getFilePath(fromUri);
				intent = new Intent();
				intent.setAction(BROADCAST_ALREADY_IN_CACHE);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra(EXTRA_FROM_URI, fromUri);
				intent.putExtra(EXTRA_TO_PATH, filePath);
				intent.putExtra(EXTRA_AUTOPLAY, autoplay);
				sendBroadcast(intent);
			}
		} else {
			started = false;
		}
		// true also covers the already-cached case; false means no store, an empty URI, or
		// unwritable storage.
		return started;
	}

	public final boolean delete(String fromUri) {
		boolean deleted = true;
		String filePath;
		// Deletion needs a store, a non-empty URI, writable storage and a ready item; if any of
		// these is missing, false is returned. An existing file is removed on a background
		// FileDeleteTask, whose DeleteCallback gets both the URI and the path.
		if (this.store != null && fromUri != null && fromUri.length() > 0 && StorageChecker.isExternalStorageWritable() && this.store.isReady(fromUri)) {
			filePath = this.store.getFilePath(fromUri);
			if (filePath != null && filePath.length() > 0) {
				if (new File(filePath).exists()) {
					new FileDeleteTask(new DeleteCallback(this, fromUri, filePath)).execute(filePath);
				} else {
					// If the file is already gone, the item is marked not cached and READY at
					// once, with no task started.
					this.store.setCached(fromUri, false);
					this.store.setStatus(fromUri, CacheStatus.READY);
				}
			}
		} else {
			deleted = false;
		}
		return deleted;
	}

	public final void saveCache(final String filename) {
		Intent intent;
		// Skipped when a save of the same file is still running, so repeated calls do not start
		// duplicate saves, and when the file is not the current one, so another screen's map or
		// the empty map of a service just started never overwrites it.
		if (filename != null && filename.length() > 0 && filename.equals(this.currentName) && this.store != null && !filename.equals(this.savingFile)) {
			intent = new Intent(this, AudioCacheSaver.class);
			// The map goes to the saver as a parcel extra, so the store must be an AudioCacheMap
			// here.
			intent.putExtra(EXTRA_AUDIO_CACHE, (AudioCacheMap) this.store);
			intent.putExtra(EXTRA_FILENAME, filename);
			saving = true;
			this.savingFile = filename;
			startService(intent);
		}
	}

	final void startLoad(final String filename) {
		Intent intent;
		// A load of the name already loading is skipped. A different name replaces loadingFile, so
		// the loader receiver then drops the reply for the earlier name.
		if (filename != null && filename.length() > 0 && this.store != null && !filename.equals(this.loadingFile)) {
			intent = new Intent(this, AudioCacheLoader.class);
			intent.putExtra(EXTRA_FILENAME, filename);
			loading = true;
			this.loadingFile = filename;
			startService(intent);
			// Clearing pendingName when it is the name now loading keeps the saver receiver from
			// starting it a second time.
			if (filename.equals(this.pendingName)) {
				this.pendingName = "";
			}
		}
	}

	final void broadcastDownloading(String fromUri, String toPath) {
		Intent intent;
		intent = new Intent();
		intent.setAction(BROADCAST_DOWNLOADING);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FROM_URI, fromUri);
		intent.putExtra(EXTRA_TO_PATH, toPath);
		sendBroadcast(intent);
	}

	final void broadcastDownloaded(String fromUri, String toPath, boolean autoplay) {
		Intent intent;
		intent = new Intent();
		intent.setAction(BROADCAST_DOWNLOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FROM_URI, fromUri);
		intent.putExtra(EXTRA_TO_PATH, toPath);
		intent.putExtra(EXTRA_AUTOPLAY, autoplay);
		sendBroadcast(intent);
	}

	final void broadcastDeleted(String fromUri, String toPath) {
		Intent intent;
		intent = new Intent();
		intent.setAction(BROADCAST_DELETED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FROM_URI, fromUri);
		intent.putExtra(EXTRA_TO_PATH, toPath);
		sendBroadcast(intent);
	}

	/**
	 * The saver and loader receivers pass a file name here, and it goes out under EXTRA_FILENAME.
	 */
	final void broadcastCancelled(String fromUri) {
		Intent intent;
		intent = new Intent();
		intent.setAction(BROADCAST_CANCELLED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, fromUri);
		sendBroadcast(intent);
	}

	final void broadcastErrorFile(String fileName) {
		Intent intent;
		intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILE, fileName);
		sendBroadcast(intent);
	}

	/**
	 * Carries an empty EXTRA_FILE and no URI or message.
	 */
	final void broadcastError() {
		Intent intent;
		intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILE, "");
		sendBroadcast(intent);
	}

	/**
	 * The same value goes out under both EXTRA_FROM_URI and EXTRA_FILE; the downloader receiver
	 * passes a source URI here.
	 */
	final void broadcastErrorWithMessage(String fileName, String errorMessage) {
		Intent intent;
		intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_ERROR_MESSAGE, errorMessage);
		intent.putExtra(EXTRA_FROM_URI, fileName);
		intent.putExtra(EXTRA_FILE, fileName);
		sendBroadcast(intent);
	}

	final void broadcastSaved(String filename) {
		Intent intent;
		intent = new Intent();
		intent.setAction(BROADCAST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		sendBroadcast(intent);
	}

	final void broadcastLoaded(String filename) {
		Intent intent;
		intent = new Intent();
		intent.setAction(BROADCAST_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		sendBroadcast(intent);
	}

	final void broadcastStatusChange(String item, CacheStatus state) {
		Intent intent;
		intent = new Intent();
		intent.setAction(BROADCAST_STATUS_CHANGE);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status travels as its enum name, so a receiver can recover it with
		// CacheStatus.valueOf.
		intent.putExtra(EXTRA_STATUS, state.name());
		intent.putExtra(AudioCacheService.EXTRA_FILE, item);
		AudioCacheService.this.sendBroadcast(intent);
	}

}
