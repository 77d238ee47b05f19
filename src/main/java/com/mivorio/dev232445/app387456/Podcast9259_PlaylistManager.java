package com.mivorio.dev232445.app387456;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * IntentService that handles LOAD, EXPAND, SAVE and CANCEL intents one at a time on a single
 * worker thread. Each step's progress is written to private shared preferences, so other
 * components can poll it through the static helpers below.
 */
public class Podcast9259_PlaylistManager extends IntentService {

	/**
	 * These fields are volatile because the worker thread writes them while onStartCommand and
	 * onDestroy read or change them on the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile boolean cancelled = false;
	private volatile PlaylistStorage storage = null;
	private volatile PlaylistExpander expander = null;

	/**
	 * Static, so the loaded or expanded playlist outlives this service instance and is shared by
	 * every instance and caller in the process.
	 */
	private static Playlist currentPlaylist = null;
	
	/**
	 * @return the currentPlaylist
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Returns null unless the file exists, is not busy or cancelled, and is young enough. The
	 * reason for a null result is left in the stored status: STALE, NOT_FOUND or ERROR_LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist thePlaylist = null;
		storage = new PlaylistStorage();
		if (storage != null) {
			try {
				// Gather data about the specified file before reading it
				final long now = System.currentTimeMillis();
				// The current time is taken before load(), so the file's age is measured from
				// when the request started, not from after the inspection.
				storage.load(this, filename);
				if (! storage.isCancelled() && ! storage.isFailed()) {
					final long playlistAgeMillisecs = now - storage.timestamp;
					// A maxAgeMillisecs of 0 or less turns the age check off. A negative age means
					// the file's timestamp is in the future, and that also counts as stale. For
					// example, with the 86400000 ms default and a file written 25 h ago, the age
					// is 90000000 ms, so the status becomes STALE and the file is not read.
					if (maxAgeMillisecs > 0 && (playlistAgeMillisecs < 0 || playlistAgeMillisecs > maxAgeMillisecs)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						thePlaylist = storage.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				} else if (storage.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException fnfEx) {
				// This catch has to stay before the IOException catch, because
				// FileNotFoundException is a subclass of IOException and would otherwise be taken
				// by the general handler.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioEx) {
				ioEx.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return thePlaylist;
	}

	/**
	 * The preferences name must match the one used in setStatus(). Returns UNKNOWN when no status
	 * has been stored yet.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"com.mivorio.dev232445.app387456.Podcast9259.PlaylistManager", Context.MODE_PRIVATE);
		if (sharedPreferences != null && sharedPreferences.contains("STATUS")) {
			// valueOf() throws IllegalArgumentException if the stored text is not the name of a
			// PlaylistStatus constant.
			status = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}
	
	public Podcast9259_PlaylistManager() {
		super("Podcast9259_PlaylistManager");
	}

	/**
	 * @param playlist the playlist to set
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	private void savePlaylist(Playlist playlist, String filename) {
		// A null or empty filename still produces an ERROR broadcast. In that case the FILENAME
		// extra is left out.
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			storage = new PlaylistStorage(playlist);
			if (storage != null) {
				try {
					storage.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					Intent broadcastPlaylistSaved = new Intent();
					broadcastPlaylistSaved.setAction("com.mivorio.dev232445.app387456.Podcast9259.PlaylistManager.broadcast.PLAYLIST_SAVED");
					broadcastPlaylistSaved.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastPlaylistSaved.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(broadcastPlaylistSaved);
				} catch (IOException ioEx) {
					ioEx.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}
	
	/**
	 * The field is assigned first, because broadcastError() and the NOT_LOADED broadcast read it
	 * for their STATUS extra. Callers must set the status before they broadcast.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		SharedPreferences sharedPreferences = getSharedPreferences("com.mivorio.dev232445.app387456.Podcast9259.PlaylistManager", Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putString("STATUS", newStatus.name());
				// commit() writes synchronously, so readStatus() callers see the new value as soon
				// as this returns.
				editor.commit();
			}
		}
	}
	
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastError = new Intent();
		broadcastError.setAction("com.mivorio.dev232445.app387456.Podcast9259.PlaylistManager.broadcast.ERROR");
		broadcastError.addCategory(Intent.CATEGORY_DEFAULT);
		// Carries whatever status was last set, so every error path calls setStatus() before
		// calling this.
		broadcastError.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			broadcastError.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			broadcastError.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(broadcastError);		
	}
	
	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// By this time, the service is ending. In case anything is still going on, cancel it. 
		if (status != PlaylistStatus.SAVING) {
			// Storage is deliberately left alone while SAVING, so a write in progress is not
			// cancelled when the service is destroyed.
			if (storage != null && (storage.isPending() || storage.isRunning())) {
				storage.state = TaskState.CANCELLED;
			}
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev232445.app387456.Podcast9259.PlaylistManager.action.LOAD".equals(action)) {
				// Load the specified file, which will fill in a Playlist object.
				// The intent carries the file name and, optionally, the maximum age of the file.
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.FILENAME");
				// The default maximum age is 86400000 ms, which is 24 hours.
				long maxAgeMillisecs = intent.getLongExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				if (filename != null && ! "".equals(filename)) {
					Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMillisecs);
					// Cancellation is checked before success, so a cancel that arrives during the
					// load wins even if a playlist was read. In that case currentPlaylist is not
					// replaced.
					if (cancelled || (storage != null && storage.isCancelled()) 
							|| (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (loadedPlaylist != null) { 
						if (loadedPlaylist != null) {
							Intent broadcastPlaylistLoaded = new Intent();
							broadcastPlaylistLoaded.setAction("com.mivorio.dev232445.app387456.Podcast9259.PlaylistManager.broadcast.PLAYLIST_LOADED");
							broadcastPlaylistLoaded.addCategory(Intent.CATEGORY_DEFAULT);
							// Remember the Playlist
							currentPlaylist = loadedPlaylist;
							broadcastPlaylistLoaded.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(broadcastPlaylistLoaded);
						}
					} else {
						// Notify that the stored Playlist could not be loaded. The status is in shared preferences. 
						Intent broadcastPlaylistNotLoaded = new Intent();
						broadcastPlaylistNotLoaded.setAction("com.mivorio.dev232445.app387456.Podcast9259.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						broadcastPlaylistNotLoaded.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastPlaylistNotLoaded.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.STATUS", status.name());
						broadcastPlaylistNotLoaded.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(broadcastPlaylistNotLoaded);
					}
				} else {
					// No filename given
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if ("com.mivorio.dev232445.app387456.Podcast9259.PlaylistManager.action.EXPAND".equals(action)) {
				// Expand the tracks so that they contain everything needed to actually 
				// find the media associated with each track.
				setStatus(PlaylistStatus.EXPANDING);
				// Extract everything needed (if needed) from the intent
				final Playlist startPlaylist = currentPlaylist;
				// Expansion works on the playlist from an earlier LOAD or setCurrentPlaylist().
				// Without one, only an ERROR broadcast with no extras is sent.
				if (startPlaylist != null) {
					// The id is captured before expansion, so error broadcasts still name the
					// playlist that was requested.
					final String originalPlaylistId = startPlaylist.getId();
					final int filesResourceId = intent.getIntExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResourceId = intent.getIntExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsResourceId = intent.getIntExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesResourceId = intent.getIntExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String filename = intent.getStringExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.FILENAME");
					boolean saveNewPlaylist = false;
					// A null filename passes this check. If saving was then requested,
					// savePlaylist() reports ERROR_SAVING.
					if (! "".equals(filename)) {
						saveNewPlaylist = intent.getBooleanExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					}
					// Now start the actual process of expanding the playlist
					// The previously loaded playlist will be found in the static currentPlaylist field. 
					Playlist modifiedPlaylist = null;
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, startPlaylist.getId());
						return;
					} else if (startPlaylist != null) {
						Resources resources = getResources();
						if (resources != null) {
							expander = new PlaylistExpander(startPlaylist.getId(), startPlaylist.getTitle());
							if (expander != null) {
								final String[] filenames = resources.getStringArray(filesResourceId);
								final String[] trackTitles = resources.getStringArray(titlesResourceId);
								final String[] trackDescriptions = resources.getStringArray(descriptionsResourceId);
								final String[] trackTypes = resources.getStringArray(trackTypesResourceId);
								// If the following process is interrupted in any way, the currentPlaylist object
								// will not be swapped (because modifiedPlaylist will be left as null, which is the initial value)
								modifiedPlaylist = expander.copySettingsFrom(startPlaylist)
											.addTracks(filenames, trackTitles, trackDescriptions, trackTypes)
											.build();
							}
						}
					}
					// A cancelled expansion is reported even if a result came back, and
					// currentPlaylist keeps its previous value.
					if (cancelled || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, originalPlaylistId);						
					} else if (modifiedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (modifiedPlaylist != null) {
							Intent broadcastPlaylistExpanded = new Intent();
							broadcastPlaylistExpanded.setAction("com.mivorio.dev232445.app387456.Podcast9259.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcastPlaylistExpanded.addCategory(Intent.CATEGORY_DEFAULT);
							// Remember the newly read Playlist. 
							currentPlaylist = modifiedPlaylist;
							broadcastPlaylistExpanded.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.PLAYLIST_ID", modifiedPlaylist.getId());
							sendBroadcast(broadcastPlaylistExpanded);
						}
						if (saveNewPlaylist) {
							// The (altered) playlist should be written to the file named in the intent.
							savePlaylist(modifiedPlaylist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, originalPlaylistId);						
					}
				} else {
					// No playlist loaded yet
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.mivorio.dev232445.app387456.Podcast9259.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.FILENAME");
				savePlaylist(currentPlaylist, filename);
			} else if ("com.mivorio.dev232445.app387456.Podcast9259.PlaylistManager.action.CANCEL".equals(action)) {
				// See onStartCommand for the /actual/ cancel code. 
			} 
		}
	}

	// The cancel action is handled here rather than in onHandleIntent(), so that it takes
	// effect while loading, expanding or saving is still running on the worker thread.
	// Every other action is passed on to the default processing in IntentService.
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			// This runs on the main thread, so the flags take effect while onHandleIntent() is
			// still busy. The intent is still queued afterwards, but its handler does nothing.
			if ("com.mivorio.dev232445.app387456.Podcast9259.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;		
				if (storage != null) {
					storage.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// Stops the service once the work in progress returns. onDestroy() then cancels
				// anything still pending.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
}
