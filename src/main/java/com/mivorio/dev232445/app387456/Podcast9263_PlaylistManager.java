package com.mivorio.dev232445.app387456;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast9263_PlaylistManager extends IntentService {

	//-------------------------------------------------------------------------
	// Constants
	//-------------------------------------------------------------------------
	private static final String SHARED_PREFS =
			"com.mivorio.dev232445.app387456.Podcast9263.PlaylistManager";

	private static final String SHARED_PREF_STATUS = "STATUS";

	private static final String ACTION_LOAD = 
			"com.mivorio.dev232445.app387456.Podcast9263.PlaylistManager.action.LOAD";
	private static final String ACTION_SAVE = 
			"com.mivorio.dev232445.app387456.Podcast9263.PlaylistManager.action.SAVE";
	private static final String ACTION_EXPAND =
			"com.mivorio.dev232445.app387456.Podcast9263.PlaylistManager.action.EXPAND";
	private static final String ACTION_CANCEL = 
			"com.mivorio.dev232445.app387456.Podcast9263.PlaylistManager.action.CANCEL";

	private static final String BROADCAST_ERROR =
			"com.mivorio.dev232445.app387456.Podcast9263.PlaylistManager.broadcast.ERROR";
	private static final String BROADCAST_PLAYLIST_LOADED =
			"com.mivorio.dev232445.app387456.Podcast9263.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED =
			"com.mivorio.dev232445.app387456.Podcast9263.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_SAVED =
			"com.mivorio.dev232445.app387456.Podcast9263.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_PLAYLIST_EXPANDED =
			"com.mivorio.dev232445.app387456.Podcast9263.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

	private static final String EXTRA_FILENAME =
			"com.mivorio.dev232445.app387456.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLIS =
			"com.mivorio.dev232445.app387456.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_PLAYLIST_ID =
			"com.mivorio.dev232445.app387456.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_STATUS =
			"com.mivorio.dev232445.app387456.PlaylistManager.extra.STATUS";

	private static final String EXTRA_SAVE_AFTER_EXPANDING =
			"com.mivorio.dev232445.app387456.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_FILES_RES_ID =
			"com.mivorio.dev232445.app387456.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID =
			"com.mivorio.dev232445.app387456.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID =
			"com.mivorio.dev232445.app387456.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID =
			"com.mivorio.dev232445.app387456.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	//-------------------------------------------------------------------------
	// Class globals
	//-------------------------------------------------------------------------
	private static Playlist currentPlaylist;

	//-------------------------------------------------------------------------
	// Instance fields
	//-------------------------------------------------------------------------
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile PlaylistStorage fileStore;
	private volatile PlaylistExpander expander;

	private volatile boolean cancelled;

	//-------------------------------------------------------------------------
	// Class methods
	//-------------------------------------------------------------------------
	/**
	 * Create a new <code>IntentService</code> instance.
	 */
	public Podcast9263_PlaylistManager() {
		super("Podcast9263_PlaylistManager");
	}

	/**
	 * Gets an instance of the current playlist.
	 * 
	 * @return a reference to the current playlist.
	 */
	static Playlist getCurrentPlaylist() { return currentPlaylist; }

	/** Performs an intent for a playlist load operation. */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		// Null means the playlist was not loaded; the status written below tells the caller
		// whether it was stale, missing or failed.
		Playlist playlist = null;
		fileStore = new PlaylistStorage();
		if (null != fileStore) {
			try {
				// The time is taken before the load, so the slow read does not count toward the
				// file's age.
				long timeNow = System.currentTimeMillis();
				fileStore.load(this, filename);
				// A cancelled load falls through with no status change here, and a failed load is
				// marked ERROR_LOADING; both return null.
				if (!fileStore.isCancelled() && !fileStore.isFailed()) {
					long fileAge = timeNow - fileStore.timestamp;
					// A max age of zero or less turns the age check off. A negative age means the
					// file's timestamp is later than the clock, and that also counts as stale.
					// Example: with the 24 hour default, a file saved 25 hours ago gives an age of
					// 90000000 ms, which is over 86400000, so it is STALE.
					if (maxAgeMillis > 0
							&& (fileAge < 0
									|| fileAge > maxAgeMillis)) {
						setStatus(PlaylistStatus.STALE);
					}
					else {
						playlist = fileStore.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
				else if (fileStore.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Gets an enum representing the latest stored status of this service. This
	 * can be different from the status kept within this instance.
	 * 
	 * @param context a context to be used for reading the shared
	 *                preferences.
	 * @return the status of the playlist manager service.
	 */
	static PlaylistStatus getStoredStatus(ContextWrapper context) {
		PlaylistStatus value = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(
				SHARED_PREFS, MODE_PRIVATE);
		if (null != prefs) {
			if (prefs.contains(SHARED_PREF_STATUS)) {
				// valueOf throws if the stored name does not match a PlaylistStatus constant, for
				// example after a constant is renamed.
				value = PlaylistStatus.valueOf(prefs.getString(
						SHARED_PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
			}
		}
		return value;
	}

	/**
	 * Sets the current playlist.
	 * 
	 * @param aPlaylist the current playlist.
	 */
	static void setCurrentPlaylist(Playlist aPlaylist) {
		currentPlaylist = aPlaylist;
	}

	/** Performs an intent for a playlist save operation. */
	private void savePlaylist(Playlist playlist, String filename) {
		if (null != playlist
				&& null != filename
				&& !"".equals(filename)) {
			// The status is written before the save begins, so onDestroy sees SAVING and leaves
			// the file task alone.
			setStatus(PlaylistStatus.SAVING);
			fileStore = new PlaylistStorage(playlist);
			if (null == fileStore) {
				return;
			}
			try {
				fileStore.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				Intent intent = new Intent();
				intent.setAction(BROADCAST_PLAYLIST_SAVED);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra(EXTRA_FILENAME, filename);
				sendBroadcast(intent);
				return;
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		// This is reached when the playlist or filename is null or empty, and also when save
		// throws.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Sets this instance status and stored status.
	 * 
	 * @param statusCode a <code>PlaylistStatus</code> enum value.
	 */
	private void setStatus(PlaylistStatus statusCode) {
		status = statusCode;
		SharedPreferences prefs = getSharedPreferences(
				SHARED_PREFS, MODE_PRIVATE);
		if (null != prefs) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (null != prefsEditor) {
				prefsEditor.putString(SHARED_PREF_STATUS, statusCode.name());
				prefsEditor.commit();
			}
		}
	}

	/** Broadcast an error message for playlist load/save/expand operations. */
	private void broadcastError(String filename, String playlistID) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status name sent is the instance field, so setStatus must run before this call.
		intent.putExtra(EXTRA_STATUS, status.name());
		if (null != filename) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (null != playlistID) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
		}
		sendBroadcast(intent);
	}

	static boolean isExpanding(ContextWrapper context) {
		return getStoredStatus(context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * EXPANDING also counts as loading and as saving, because an expand can end in a save.
	 */
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = getStoredStatus(context);
		return status == PlaylistStatus.LOADING
				|| status == PlaylistStatus.EXPANDING;
	}

	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = getStoredStatus(context);
		return status == PlaylistStatus.SAVING
				|| status == PlaylistStatus.EXPANDING;
	}

	//-------------------------------------------------------------------------
	// Public instance methods
	//-------------------------------------------------------------------------
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// We must not cancel the file task if a file is being saved.
		if (status != PlaylistStatus.SAVING) {
			if (null != fileStore) {
				if (fileStore.isRunning() || fileStore.isPending()) {
					fileStore.state = TaskState.CANCELLED;
				}
			}
		}
		if (null != expander) {
			if (expander.isRunning() || expander.isPending()) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}

	/**
	 * The playlist manager service. It handles the intent asynchronously, one 
	 * operation at a time. The service runs until all of the load/save/expand 
	 * intents have been handled.
	 * 
	 * The output is either an updated playlist in the form of the current 
	 * playlist static variable, or, in the case of another action/event, a 
	 * broadcast. This allows the app to update the UI after a load/save/expand 
	 * operation or any other event.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (null != intent) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);

				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				final long maxAgeMillis = intent.getLongExtra(
						EXTRA_MAX_AGE_MILLIS, 86400000L); // Default 24 hours
				if (null == filename || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				Playlist playlist = loadPlaylist(filename, maxAgeMillis);
				// Cancellation from onStartCommand can arrive while the load is running on the
				// worker thread, so every flag is checked again after it returns.
				if (cancelled
						||
						(null != fileStore && fileStore.isCancelled())
						||
						(null != expander && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}
				if (null != playlist) {
					// Broadcast a playlist loaded event so that the relevant
					// UI elements can be updated/refreshed.
					if (null != playlist) {
						Intent bcastIntent = new Intent();
						bcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
						bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The shared playlist is set before the broadcast, so receivers that call
						// getCurrentPlaylist see the new one.
						setCurrentPlaylist(playlist);
						bcastIntent.putExtra(EXTRA_FILENAME, filename);
						sendBroadcast(bcastIntent);
					}
				}
				else {
					Intent bcastIntent = new Intent();
					bcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					bcastIntent.putExtra(EXTRA_STATUS, status.name());
					bcastIntent.putExtra(EXTRA_FILENAME, filename);
					sendBroadcast(bcastIntent);
				}
			}
			else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// The current playlist is the base for the expansion.
				final Playlist currentPlaylist = getCurrentPlaylist();
				if (null != currentPlaylist) {
					final String currentPlaylistID =
							currentPlaylist.getId();
					// A missing resource ID defaults to 0. getStringArray throws for an ID that
					// does not exist.
					final int filesResID = intent.getIntExtra(
							EXTRA_FILES_RES_ID, 0);
					final int titlesResID = intent.getIntExtra(
							EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResID = intent.getIntExtra(
							EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResID = intent.getIntExtra(
							EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(
							EXTRA_FILENAME);
					// A null filename gets through this check. In that case savePlaylist rejects
					// it and broadcasts ERROR_SAVING.
					final boolean saveAfterExpanding =
							"".equals(filename) ? false : 
								intent.getBooleanExtra(
										EXTRA_SAVE_AFTER_EXPANDING,
										false);
					Playlist updatedPlaylist = null;
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylist.getId());
						return;
					}
					else if (null != currentPlaylist) {
						Resources res = getResources();
						if (null != res) {
							// Get the configuration arrays and expand to 
							// produce the updated playlist (track list).
							expander = new PlaylistExpander(
									currentPlaylist.getId(),
									currentPlaylist.getTitle());
							if (null != expander) {
								String[] files = res.getStringArray(
										filesResID);
								String[] titles = res.getStringArray(
										titlesResID);
								String[] descriptions = res.getStringArray(
										descriptionsResID);
								String[] trackTypes = res.getStringArray(
										trackTypesResID);
								// The tracks, position and repeat mode of the current playlist are
								// carried over, and the resource tracks are added after them.
								updatedPlaylist = expander
										.copySettingsFrom(currentPlaylist)
										.addTracks(files, titles, descriptions, trackTypes)
										.build();
								
							}
						}
					}
					// If no expander was made, this is not treated as cancelled; a null result
					// then reports ERROR_EXPANDING.
					if (null == expander || !expander.isCancelled()) {
						if (null != updatedPlaylist) {
							setStatus(PlaylistStatus.EXPANDED);
							// Broadcast a playlist expanded event with the
							// playlist ID.
							if (null != updatedPlaylist) {
								Intent bcastIntent = new Intent();
								bcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
								bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								setCurrentPlaylist(updatedPlaylist);
								bcastIntent.putExtra(EXTRA_PLAYLIST_ID,
										updatedPlaylist.getId());
								sendBroadcast(bcastIntent);
							}
							if (saveAfterExpanding) {
								savePlaylist(updatedPlaylist, filename);
							}
						}
						else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, currentPlaylistID);
						}
					}
					else {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylistID);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action)) {
				// SAVING is written here as well, so onDestroy will not cancel the task even when
				// savePlaylist then rejects its input.
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(getCurrentPlaylist(), filename);
			}
			else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand().
			}
		}
	}

	/** The onStartCommand() method is called before onHandleIntent(). */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// This runs on the main thread while onHandleIntent may be busy on the worker thread,
		// which is why the fields are volatile.
		if (null != intent && ACTION_CANCEL.equals(intent.getAction())) {
			// We cancel from here, so it runs on the GUI thread and
			// can be processed instead of waiting for onHandleIntent() to return
			cancelled = true;
			if (null != fileStore) {
				fileStore.state = TaskState.CANCELLED;
			}
			if (null != expander) {
				expander.cancel();
			}
			stopSelf();
		}
		// The CANCEL intent is still queued, and onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}
}
