package com.mivorio.dev232445.app387456;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * IntentService that loads, expands and saves one playlist, handling one queued intent at a time
 * on its worker thread. Its status is stored in private SharedPreferences so other components can
 * read it through the static helpers without binding to the service.
 */
public class Podcast9262_PlaylistManager extends IntentService {

	/*-------------------------------------------------------------------------
	 * Intent and broadcast constants
	 *-------------------------------------------------------------------------*/

	// Actions.
	private static final String ACTION_LOAD = "com.mivorio.dev232445.app387456.Podcast9262.PlaylistManager.action.LOAD";
	private static final String ACTION_CANCEL = "com.mivorio.dev232445.app387456.Podcast9262.PlaylistManager.action.CANCEL";
	private static final String ACTION_EXPAND = "com.mivorio.dev232445.app387456.Podcast9262.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.mivorio.dev232445.app387456.Podcast9262.PlaylistManager.action.SAVE";

	/** Broadcast message when a playlist is loaded from filesystem. */
	private static final String PLAYLIST_LOADED = "com.mivorio.dev232445.app387456.Podcast9262.PlaylistManager.broadcast.PLAYLIST_LOADED";

	/** Broadcast message when a playlist could not be loaded from filesystem. */
	private static final String PLAYLIST_NOT_LOADED = "com.mivorio.dev232445.app387456.Podcast9262.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

	/** Broadcast message when a loaded playlist is expanded. */
	private static final String PLAYLIST_EXPANDED = "com.mivorio.dev232445.app387456.Podcast9262.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

	/** Broadcast message when an expanded playlist is saved to filesystem. */
	private static final String PLAYLIST_SAVED = "com.mivorio.dev232445.app387456.Podcast9262.PlaylistManager.broadcast.PLAYLIST_SAVED";

	/** Broadcast message when an error occurs. */
	private static final String ERROR = "com.mivorio.dev232445.app387456.Podcast9262.PlaylistManager.broadcast.ERROR";

	// Extras. These are passed as extras on intents. 
	/** The filename (stored as String in extras) for a request to load a playlist. */
	private static final String FILENAME = "com.mivorio.dev232445.app387456.PlaylistManager.extra.FILENAME";

	/** The max age in milliseconds (stored as primitive long in extras) of a stored playlist to be loaded. */
	private static final String MAX_AGE_MILLISECS = "com.mivorio.dev232445.app387456.PlaylistManager.extra.MAX_AGE_MILLISECS";

	/** For expand requests, the resource id of a string array of track files. */
	private static final String FILES_RES_ID = "com.mivorio.dev232445.app387456.PlaylistManager.extra.FILES_RES_ID";

	/** For expand requests, the resource id of a string array of track titles. */
	private static final String TITLES_RES_ID = "com.mivorio.dev232445.app387456.PlaylistManager.extra.TITLES_RES_ID";

	/** For expand requests, the resource id of a string array of track descriptions. */
	private static final String DESCRIPTIONS_RES_ID = "com.mivorio.dev232445.app387456.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

	/** For expand requests, the resource id of a string array of track types. */
	private static final String TRACK_TYPES_RES_ID = "com.mivorio.dev232445.app387456.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	/** For broadcast requests, store the id of a playlist. */
	private static final String PLAYLIST_ID = "com.mivorio.dev232445.app387456.PlaylistManager.extra.PLAYLIST_ID";

	/** For broadcast requests, store the status of the PlaylistManager 
	 *  (represented by a member of PlaylistStatus) as a String for reporting errors. */
	private static final String STATUS = "com.mivorio.dev232445.app387456.PlaylistManager.extra.STATUS";

	/** If this extra has the value TRUE, the playlist will be saved to filesystem immediately after being expanded. */
	private static final String SAVE_AFTER_EXPANDING = "com.mivorio.dev232445.app387456.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/*-------------------------------------------------------------------------
	 * Private constants
	 *-------------------------------------------------------------------------*/	 

	/** Name of SharedPreferences in which to store data. */
	private static final String SHARED_PREFERENCES_NAME = "com.mivorio.dev232445.app387456.Podcast9262.PlaylistManager";

	/** Key for the String name of the status of the PlaylistManager (see
	 *  PlaylistStatus enum). */
	private static final String STATUS_KEY = "STATUS";

	// The default max age in milliseconds to consider a stored playlist to be
	// usable.
	private static final long DEFAULT_MAX_AGE_MILLISECS = 24 * 60 * 60 * 1000;  // 1 day

	/**
	 * Static, so it is shared by every instance of this service and by callers of the static
	 * accessors. It outlives a single service run.
	 */
	private static Playlist currentPlaylist = null;

	/**
	 * Volatile fields are written on the worker thread and read from onStartCommand and onDestroy,
	 * which run on the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile PlaylistStorage storage;
	private volatile PlaylistExpander expander;

	private volatile boolean cancelled;

	/**
	 * Returns the current Playlist variable.
	 * NB. The result may be NULL.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Returns null unless a stored copy was read; the reason is left in the status (STALE,
	 * NOT_FOUND or ERROR_LOADING). If the storage task reports cancelled or failed, the status is
	 * left as the caller set it.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist playlist = null;

		storage = new PlaylistStorage();
		if (storage != null) {
			try {
				// The clock is read before loading, so time spent in load does not count toward
				// the file's age.
				long nowMillisecs = System.currentTimeMillis();
				storage.load(this, filename);
				if (storage.isCancelled() || storage.isFailed()) {
					// Cancelled or failed, so there is nothing to load
					if (storage.isFailed()) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
				}
				else {
					// A maxAgeMillisecs of zero or less turns off the age check. A negative age
					// means the stored timestamp is later than now, and it is also treated as
					// stale. With the default of 86,400,000 ms, a copy saved 25 hours ago is
					// 90,000,000 ms old and is rejected.
					long ageMillisecs = nowMillisecs - storage.timestamp;
					if ((maxAgeMillisecs > 0) && 
							((ageMillisecs < 0) || 
									(ageMillisecs > maxAgeMillisecs))) {
						// Stored file is too old to use
						setStatus(PlaylistStatus.STALE);
					}
					else {
						// Stored file is usable so load it
						playlist = storage.readPlaylist(this);
						// Set status
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);				
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);				
			}
		}

		return playlist;
	}

	/**
	 * Reads the persisted status written by setStatus, and returns UNKNOWN when nothing has been
	 * stored yet. The stored text must be a PlaylistStatus name, because valueOf throws for any
	 * other value.
	 */
	static PlaylistStatus readStoredStatus(ContextWrapper app) {
		PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;

		SharedPreferences prefs = app.getSharedPreferences(SHARED_PREFERENCES_NAME, MODE_PRIVATE);
		if ((prefs != null) && (prefs.contains(STATUS_KEY))) {
			playlistStatus = PlaylistStatus.valueOf(prefs.getString(STATUS_KEY,
					PlaylistStatus.UNKNOWN.name()));
		}

		return playlistStatus;
	}

	/**
	 * Sets the current Playlist variable to the given value.
	 * NB. This value not verified.
	 */
	static void setCurrentPlaylist(Playlist p) {
		currentPlaylist = p;
	}

	/**
	 * A null playlist or a null or empty filename sets ERROR_SAVING and sends an ERROR broadcast
	 * without touching storage.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if ((playlist == null) || (filename == null) || ("".equals(filename))) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}

		setStatus(PlaylistStatus.SAVING);
		storage = new PlaylistStorage(playlist);
		if (storage == null) {
			return;
		}
		else {
			try {
				// PLAYLIST_SAVED is sent only after save returns without an IOException.
				storage.save(this, filename);

				// Set new status
				setStatus(PlaylistStatus.SAVED);
				// Broadcast result
				Intent intent = new Intent();
				intent.setAction(PLAYLIST_SAVED);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra(FILENAME, filename);
				sendBroadcast(intent);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);				
				broadcastError(filename, null);
			}
		}
	}

	/**
	 * commit writes synchronously, so the persisted status is current before any following
	 * broadcast reaches a receiver that calls readStoredStatus.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;

		SharedPreferences prefs = getSharedPreferences(SHARED_PREFERENCES_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(STATUS_KEY, status.name());
				editor.commit();
			}
		}
	}

	/**
	 * The STATUS extra is taken from the current status field. For that reason, callers set the
	 * status before calling this method.
	 */
	private void broadcastError(String filename, String playlistId) {
		// Broadcast error
		Intent intent = new Intent();
		intent.setAction(ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(STATUS, status.name());
		if (filename != null) {
			intent.putExtra(FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(PLAYLIST_ID, playlistId);
		}
		sendBroadcast(intent);
	}

	/**
	 * These helpers read the persisted status, not the field, so they work from any context even
	 * when the service is not running.
	 */
	static boolean isExpanding(ContextWrapper app) {
		return (readStoredStatus(app) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper app) {
		PlaylistStatus status = readStoredStatus(app);
		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}

	static boolean isSavingOrExpanding(ContextWrapper app) {
		PlaylistStatus status = readStoredStatus(app);
		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}

	/**
	 * Creates the service with a named worker thread.
	 */
	public Podcast9262_PlaylistManager() {
		super("Podcast9262_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// Cancel the storage task unless a save is in progress
		if (status != PlaylistStatus.SAVING) {
			if ((storage != null) && ((storage.isPending()) || (storage.isRunning()))) {
				storage.state = TaskState.CANCELLED;
			}
		}
		// Cancel any pending or running expansion
		if ((expander != null) && ((expander.isPending()) || (expander.isRunning()))) {
			expander.cancel();
		}

		super.onDestroy();
	}

	/**
	 * Runs on the worker thread, and requests are handled strictly in the order they were queued.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		// Gets data from the incoming Intent
		if (intent != null) {

			String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);

				// For load requests, read the filename.
				String filename = intent.getStringExtra(FILENAME);
				// and read the maximum useful age for a local copy. 
				long maxAgeMillisecs = intent.getLongExtra(MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);

				// A missing or empty filename is reported as ERROR_LOADING, and the error
				// broadcast then carries no FILENAME extra when the filename is null.
				if ((filename == null) || ("".equals(filename))) {
					// Failed to provide filename
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else {
					Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

					// Do not process any results if cancelled or any other
					// task was cancelled
					if ((cancelled) ||
					((storage != null) && (storage.isCancelled())) ||
					((expander != null) && (expander.isCancelled()))) {
						// The cancelled flag is set from onStartCommand. Once it is set, every
						// later load on this instance reports CANCELLED_LOADING.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (playlist != null) {
						// Store and broadcast the playlist

						// Broadcast result
						if (playlist != null) {
							// Broadcast result
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(PLAYLIST_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Save the new playlist
							setCurrentPlaylist(playlist);
							broadcastIntent.putExtra(FILENAME, filename);
							sendBroadcast(broadcastIntent);
						}
					}
					else {
						// Report that playlist could not be loaded

						// Broadcast result
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// STATUS tells receivers why nothing was loaded, for example STALE or
						// NOT_FOUND.
						broadcastIntent.putExtra(STATUS, status.name());
						broadcastIntent.putExtra(FILENAME, filename);
						sendBroadcast(broadcastIntent);
					}
				}
			}
			else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				// Expansion builds on the playlist already held in memory, so a load must have
				// succeeded first. Otherwise the request ends with ERROR_EXPANDING.
				Playlist existingPlaylist = Podcast9262_PlaylistManager.getCurrentPlaylist();
				if (existingPlaylist != null) {
					// Cache playlist id where possible				
					String playlistId = existingPlaylist.getId();

					// Read parameters for expanding
					int filesResId = intent.getIntExtra(FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(FILENAME);
					// An empty filename turns off saving after expansion. A null filename keeps
					// the flag, and savePlaylist then reports ERROR_SAVING.
					boolean saveAfterExpanding = 
							(("".equals(filename)) ? false : 
								(intent.getBooleanExtra(SAVE_AFTER_EXPANDING, false))); 

					// Create the expanded playlist
					Playlist riskyPlaylist = null;

					// Check cancellation flag
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, existingPlaylist.getId());
						return;
					}
					else if (existingPlaylist != null) {
						Resources r = getResources();
						if (r != null) {
							expander = new PlaylistExpander(existingPlaylist.getId(), existingPlaylist.getTitle());
							if (expander != null) {
								// Load resources for expanding
								String[] files = r.getStringArray(filesResId);
								String[] titles = r.getStringArray(titlesResId);
								String[] descriptions = r.getStringArray(descriptionsResId);
								String[] trackTypes = r.getStringArray(trackTypesResId);

								// The existing tracks are copied into the builder first, and the
								// resource tracks are added after them.
								riskyPlaylist = expander.
										copySettingsFrom(existingPlaylist).
										addTracks(files, titles, descriptions, trackTypes).
										build();
							}
						}
					}

					// Do NOT store and broadcast any results if the expansion
					// was cancelled
					if ((expander != null) && (expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (riskyPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);

						// Set the new playlist
						if (riskyPlaylist != null) {
							// Broadcast result
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Save the new playlist
							setCurrentPlaylist(riskyPlaylist);
							broadcastIntent.putExtra(PLAYLIST_ID, riskyPlaylist.getId());
							sendBroadcast(broadcastIntent);
						}

						// If required, save the new playlist to filesystem
						if (saveAfterExpanding) {
							savePlaylist(riskyPlaylist, filename);
						}
					}
					else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action)) {
				// SAVING is set before the filename check, so the persisted status shows a save
				// even when savePlaylist rejects it at once.
				setStatus(PlaylistStatus.SAVING);

				String filename = intent.getStringExtra(FILENAME);
				savePlaylist(getCurrentPlaylist(), filename);
			}
			else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand
			}
		}
	}

	/**
	 * Runs on the main thread before super queues the intent. This lets a CANCEL request reach a
	 * task that is already running, instead of waiting behind it in the queue. The CANCEL intent
	 * is still queued and does nothing in onHandleIntent.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Gets data from the incoming Intent
		if ((intent != null) && (ACTION_CANCEL.equals(intent.getAction()))) {
			cancelled = true;
			// If currently running, cancel any transfer task immediately
			if (storage != null) {
				storage.state = TaskState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			// Stop the service
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

}
