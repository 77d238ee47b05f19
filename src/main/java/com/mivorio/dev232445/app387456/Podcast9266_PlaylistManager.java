/*
 * Handles playlist load, expand and save requests in order on a single IntentService worker
 * thread, answering each with broadcasts under this class's own action names. Loading reads a
 * file's header timestamp first and reads the full playlist only when it is within the allowed
 * age. Expanding combines the loaded playlist's settings with tracks from four string-array
 * resources and can save the result straight away. Saving writes the static current playlist to a
 * named file. Each step stores a PlaylistStatus in a field and in private preferences, and a
 * cancel request is handled in onStartCommand so it reaches work already running.
 */
package com.mivorio.dev232445.app387456;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast9266_PlaylistManager extends IntentService {

	/**
	 * A new storage object is created for each load or save; volatile lets the main thread see the
	 * newest one when it cancels in onStartCommand or onDestroy.
	 */
	private volatile PlaylistStorage  playlistStore;
	private volatile PlaylistExpander   playlistExpander;
	/**
	 * Written only by ACTION_CANCEL on the main thread and only read on the worker; no code in
	 * this class resets it.
	 */
	private volatile boolean          cancelled;
	/**
	 * Holds the most recent status given to setStatus; the error and not-loaded broadcasts send
	 * its name, so each path sets the status first.
	 */
	private volatile PlaylistStatus   status              = PlaylistStatus.UNKNOWN;

	/**
	 * A static playlist shared through getCurrentPlaylist and setCurrentPlaylist; a load or expand
	 * replaces it, and a save writes it out.
	 */
	private static Playlist           currentPlaylist;

	/**
	 * Preferences file name for the persisted status, separate from other manager classes, so
	 * their statuses do not overwrite each other.
	 */
	private static final String       SHARED_PREF_KEY     = "com.mivorio.dev232445.app387456.Podcast9266.PlaylistManager";
	private static final String       SP_KEY_STATUS       = "STATUS";

	public  static final String       BROADCAST_ERROR     = "com.mivorio.dev232445.app387456.Podcast9266.PlaylistManager.broadcast.ERROR";
	public  static final String       BROADCAST_LOADED    = "com.mivorio.dev232445.app387456.Podcast9266.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public  static final String       BROADCAST_NOT_LOADED= "com.mivorio.dev232445.app387456.Podcast9266.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public  static final String       BROADCAST_SAVED     = "com.mivorio.dev232445.app387456.Podcast9266.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public  static final String       BROADCAST_EXPANDED  = "com.mivorio.dev232445.app387456.Podcast9266.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

	public  static final String       ACTION_CANCEL       = "com.mivorio.dev232445.app387456.Podcast9266.PlaylistManager.action.CANCEL";
	public  static final String       ACTION_EXPAND       = "com.mivorio.dev232445.app387456.Podcast9266.PlaylistManager.action.EXPAND";
	public  static final String       ACTION_SAVE         = "com.mivorio.dev232445.app387456.Podcast9266.PlaylistManager.action.SAVE";
	public  static final String       ACTION_LOAD         = "com.mivorio.dev232445.app387456.Podcast9266.PlaylistManager.action.LOAD";

	/**
	 * These extra keys carry no per-class prefix, while the action and broadcast strings above do.
	 */
	public  static final String       EXTRA_STATUS        = "com.mivorio.dev232445.app387456.PlaylistManager.extra.STATUS";
	public  static final String       EXTRA_FILENAME      = "com.mivorio.dev232445.app387456.PlaylistManager.extra.FILENAME";
	public  static final String       EXTRA_PLAYLIST_ID   = "com.mivorio.dev232445.app387456.PlaylistManager.extra.PLAYLIST_ID";
	public  static final String       EXTRA_FILES_RES_ID  = "com.mivorio.dev232445.app387456.PlaylistManager.extra.FILES_RES_ID";
	public  static final String       EXTRA_TITLES_RES_ID = "com.mivorio.dev232445.app387456.PlaylistManager.extra.TITLES_RES_ID";
	public  static final String       EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev232445.app387456.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public  static final String       EXTRA_TRACK_TYPES_RES_ID  = "com.mivorio.dev232445.app387456.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public  static final String       EXTRA_MAX_AGE_MILLIS = "com.mivorio.dev232445.app387456.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public  static final String       EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev232445.app387456.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	private static final String       DEFAULT_THREAD_NAME = "Podcast9266_PlaylistManager";
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Yields a playlist only when the header loads cleanly, is not cancelled, and is fresh; in
	 * every other case it returns null and the status records why.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
		Playlist result = null;
		playlistStore = new PlaylistStorage();

		if (playlistStore != null) {
			try {
				// Note the time before reading the file
				final long startTimeMillis = System.currentTimeMillis();

				// Just read the header before attempting to read in the data,
				// as we need to check if the file date is fresh enough
				playlistStore.load(this, filename);
				long fileAgeMillis = 0;
				if (!playlistStore.isCancelled() && !playlistStore.isFailed()) {
					// For example, a start time of 5,000,000 and a timestamp of 4,990,000 give an
					// age of 10,000 ms, well inside a 24-hour limit; a timestamp ahead of the
					// start time gives a negative age and is treated as stale.
					fileAgeMillis = startTimeMillis - playlistStore.timestamp;

					// If maxAge is set to zero or less, or the file age is valid
					// (i.e. not negative and not more than max), read it in
					if (maxAgeMillis <= 0 || (fileAgeMillis >= 0 && fileAgeMillis <= maxAgeMillis)) {
						// Data is read only after the age test, so a stale file's body is never
						// read.
						result = playlistStore.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
					else {
						setStatus(PlaylistStatus.STALE);
					}
				}
				else if (playlistStore.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				// Reported apart from other I/O errors, so a receiver of the not-loaded broadcast
				// can tell a missing file from a broken one.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return result;
	}

	/**
	 * A null list or a null or empty filename ends with ERROR_SAVING and an error broadcast, and
	 * no storage object is made.
	 */
	private void savePlaylist(final Playlist list, final String filename) {
		if (list == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		
		// Written before the storage object changes, so onDestroy sees SAVING and does not cancel
		// this save.
		setStatus(PlaylistStatus.SAVING);

		playlistStore = new PlaylistStorage(list);
		if (playlistStore == null) {
			return;
		}

		try {
			// An IOException here skips the SAVED status and the saved broadcast and goes to the
			// error path.
			playlistStore.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			Intent i = new Intent();
			i.setAction(BROADCAST_SAVED);
			i.addCategory(Intent.CATEGORY_DEFAULT);
			i.putExtra(EXTRA_FILENAME, filename);
			sendBroadcast(i);
		}
		catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * Reads the stored status from preferences, not the instance field, so callers without a
	 * service instance can use it; with nothing stored yet it returns UNKNOWN.
	 */
	static PlaylistStatus getStatus(final ContextWrapper ctx) {
		PlaylistStatus result    = PlaylistStatus.UNKNOWN;
		SharedPreferences pref = ctx.getSharedPreferences(SHARED_PREF_KEY, Context.MODE_PRIVATE);
		if (pref != null && pref.contains(SP_KEY_STATUS)) {
			// valueOf throws unless the stored string names a PlaylistStatus constant.
			result = PlaylistStatus.valueOf(pref.getString(SP_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return result;
	}
	
	static void setCurrentPlaylist(final Playlist list) {
		currentPlaylist = list;
	}

	/**
	 * Keeps the field and the stored value in step; commit writes synchronously, so a status poll
	 * made after this call returns sees the new value.
	 */
	private void setStatus(final PlaylistStatus value) {
		status = value;
		SharedPreferences pref = getSharedPreferences(SHARED_PREF_KEY, Context.MODE_PRIVATE);
		if (pref != null) {
			SharedPreferences.Editor edit = pref.edit();
			if (edit != null) {
	    		edit.putString(SP_KEY_STATUS, value.name());
	    		edit.commit();
			}
		}
	}

	/**
	 * Builds the error broadcast from the current status, adding the filename and playlist id only
	 * when they are non-null.
	 */
	private void broadcastError(final String filename, final String playlistId) {
		Intent i = new Intent();
		i.setAction(BROADCAST_ERROR);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) i.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null) i.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		sendBroadcast(i);
	}

	/**
	 * Like isLoadingOrExpanding, but true only when the stored status is EXPANDING
	 */
	static boolean isExpanding(final ContextWrapper ctx) {
		return (getStatus(ctx) == PlaylistStatus.EXPANDING);
	}

	/**
	 * True when the stored status is LOADING or EXPANDING
	 */
	static boolean isLoadingOrExpanding(final ContextWrapper ctx) {
		PlaylistStatus result = getStatus(ctx);
		return (result == PlaylistStatus.LOADING || result == PlaylistStatus.EXPANDING);
	}

	/**
	 * True when the stored status is SAVING or EXPANDING
	 */
	static boolean isSavingOrExpanding(final ContextWrapper ctx) {
		PlaylistStatus result = getStatus(ctx);
		return (result == PlaylistStatus.SAVING || result == PlaylistStatus.EXPANDING);
	}

	public Podcast9266_PlaylistManager() {
		super(DEFAULT_THREAD_NAME);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// Storage work is cancelled on destruction unless a save is in progress, so a write that
		// is under way can finish.
		if (status != PlaylistStatus.SAVING && playlistStore != null) {
			if (playlistStore.isPending() || playlistStore.isRunning()) {
				playlistStore.state = TaskState.CANCELLED;
			}
		}
		if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
			playlistExpander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Gets called on a worker thread for each request, in order.
		if (intent == null) {
			return;
		}
		
		String action = intent.getAction();
		if (ACTION_LOAD.equals(action)) {
			setStatus(PlaylistStatus.LOADING);
			final String filename    = intent.getStringExtra(EXTRA_FILENAME);
			// Defaults to 86,400,000 ms, or 24 hours; zero or less turns the freshness check off
			// in loadPlaylist.
			final long   maxAgeMilli = intent.getLongExtra(EXTRA_MAX_AGE_MILLIS, 86400000L);
			if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}

			Playlist list = loadPlaylist(filename, maxAgeMilli);
			// Cancellation is tested after the load returns, so even a loaded list is dropped and
			// CANCELLED_LOADING is reported.
			if (cancelled || (playlistStore != null && playlistStore.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
				return;
			}
			// If the user has cancelled while we were loading,
			// don't attempt to do anything with the loaded data
			else if (playlistExpander != null && playlistExpander.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
				return;
			}

			if (list != null) {
				if (list != null) {
					Intent i = new Intent();
					i.setAction(BROADCAST_LOADED);
					i.addCategory(Intent.CATEGORY_DEFAULT);
					// Set before broadcasting, so receivers reading getCurrentPlaylist get the new
					// list.
					currentPlaylist = list;
					i.putExtra(EXTRA_FILENAME, filename);
					sendBroadcast(i);
				}
			}
			else {
				// The status extra carries the reason set in loadPlaylist, such as STALE,
				// NOT_FOUND or ERROR_LOADING.
				Intent i = new Intent();
				i.setAction(BROADCAST_NOT_LOADED);
				i.addCategory(Intent.CATEGORY_DEFAULT);
				i.putExtra(EXTRA_STATUS, status.name());
				i.putExtra(EXTRA_FILENAME, filename);
				sendBroadcast(i);
			}
		}
		else if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			// Snapshot of the static list, so a replacement made by another thread during
			// expansion does not change the list being expanded.
			final Playlist oldList = currentPlaylist;
			String playlistId = null;
			if (oldList == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
			playlistId = oldList.getId();
			
			Playlist newList = null;
			// Missing extras give resource id 0; the arrays are passed to addTracks as files,
			// titles, descriptions and track types, in that order.
			final int filesResId        = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			final int titlesResId       = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			final int trackTypesResId   = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			final String savePlaylistId = intent.getStringExtra(EXTRA_FILENAME);
			// A null filename is not equal to the empty string, so with the flag set a save is
			// still attempted, and savePlaylist then reports ERROR_SAVING.
			final boolean savePlaylist  = !"".equals(savePlaylistId) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

			// Tested before the resources are read, so a cancel that came first avoids the
			// expansion work.
			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, oldList.getId());
				return;
			}
			else if (oldList != null) {
				Resources res = getResources();
				if (res != null) {
					// Holds the current expander, so that it can be cancelled if
					// the user decides they don't want to wait any more.
					playlistExpander = new PlaylistExpander(oldList.getId(), oldList.getTitle());
					if (playlistExpander != null) {
						// First retrieve the list of playlist track details, as defined in the resources
						String[] files        = res.getStringArray(filesResId);
						String[] titles       = res.getStringArray(titlesResId);
						String[] descriptions = res.getStringArray(descriptionsResId); 
						String[] trackTypes   = res.getStringArray(trackTypesResId);
						// Then use the list to create a full list of tracks for the playlist
						newList = playlistExpander
								.copySettingsFrom(oldList)
								.addTracks(files, titles, descriptions, trackTypes)
								.build();
					}
				}
			}

			// A cancel during the build overrides a successful result: the new list is dropped and
			// CANCELLED_EXPANDING is broadcast.
			if (playlistExpander != null && playlistExpander.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistId);
			}
			else if (newList != null) {
				setStatus(PlaylistStatus.EXPANDED);
				// Set the current static playlist
				if (newList != null) {
					Intent i = new Intent();
					i.setAction(BROADCAST_EXPANDED);
					i.addCategory(Intent.CATEGORY_DEFAULT);
					// The new list is stored statically before the broadcast and before the
					// optional save, which writes this same list.
					currentPlaylist = newList;
					i.putExtra(EXTRA_PLAYLIST_ID, newList.getId());
					sendBroadcast(i);
				}
				
				// Done after the expanded broadcast on the same worker call, so receivers get the
				// expanded broadcast and then the saved or error broadcast.
				if (savePlaylist) {
					savePlaylist(newList, savePlaylistId);
				}
			}
			else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, playlistId);
			}
		}
		else if (ACTION_SAVE.equals(action)) {
			// savePlaylist may change this to ERROR_SAVING if no playlist is current or no
			// filename was given.
			setStatus(PlaylistStatus.SAVING);
			final Playlist list = currentPlaylist;
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			savePlaylist(list, filename);
		}
		else if (ACTION_CANCEL.equals(action)) {
			// The real cancelling is done in onStartCommand
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread when the request arrives, before it is queued, so a cancel can
		// stop the request the worker is running now.
		String action = intent == null ? null : intent.getAction();
		if (ACTION_CANCEL.equals(action)) {
			// The flag is set first, so the worker's checks after a load or build see the cancel
			// even if the store or expander is missed.
			cancelled = true;
			if (playlistStore != null) {
				playlistStore.state = TaskState.CANCELLED;
			}
			if (playlistExpander != null) {
				playlistExpander.cancel();
			}
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
