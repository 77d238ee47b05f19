/*
 * Runs playlist jobs one at a time on the IntentService worker thread: loading a stored playlist
 * file, expanding the loaded playlist with tracks from string-array resources, and saving it, with
 * each outcome reported by broadcast. Loading goes through PlaylistStorage and expanding through
 * PlaylistExpander, and the result is kept in a static field that other code reads and replaces
 * through getLoadedPlaylist and setLoadedPlaylist. Each step's status goes to a volatile field and
 * to private shared preferences, so other components can read it through getStatus. Cancel
 * requests are handled in onStartCommand on the main thread and reach the running job through the
 * volatile fields. Expanding needs a playlist to be loaded or set first.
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

public class Podcast9274_PlaylistManager extends IntentService {

	// Intent actions
	private static final String ACTION_LOAD = "com.mivorio.dev232445.app387456.Podcast9274.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.mivorio.dev232445.app387456.Podcast9274.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.mivorio.dev232445.app387456.Podcast9274.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.mivorio.dev232445.app387456.Podcast9274.PlaylistManager.action.CANCEL";

	// Broadcasts sent by this service
	private static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev232445.app387456.Podcast9274.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev232445.app387456.Podcast9274.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev232445.app387456.Podcast9274.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev232445.app387456.Podcast9274.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = "com.mivorio.dev232445.app387456.Podcast9274.PlaylistManager.broadcast.ERROR";

	// Intent extras
	private static final String EXTRA_FILENAME = "com.mivorio.dev232445.app387456.PlaylistManager.extra.FILENAME";
	/**
	 * A value of zero or less turns off the age check in loadFile, so any stored file counts as
	 * fresh.
	 */
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev232445.app387456.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS = "com.mivorio.dev232445.app387456.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev232445.app387456.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev232445.app387456.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev232445.app387456.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev232445.app387456.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev232445.app387456.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev232445.app387456.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	// Shared preferences holding the status
	private static final String PREFS_NAME = "com.mivorio.dev232445.app387456.Podcast9274.PlaylistManager";
	/**
	 * Holds the PlaylistStatus name(); getStatus turns it back into the enum with valueOf.
	 */
	private static final String PREFS_STATUS = "STATUS";

	// default maximum age of a loaded playlist file (one day)
	private static final long MAX_NETWORK_REFRESH = 86400000L;
	
	/**
	 * Static, so the playlist outlives this service instance, which the IntentService stops once
	 * its queue is empty.
	 */
	private static Playlist loadedPlaylist = null;
	
	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}
	
	// flag to halt current operation
	private volatile boolean cancelled;
	
	// status of the most recent playlist operation
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * The current builder and storage task are kept in fields so that onStartCommand and
	 * onDestroy, on another thread, can cancel them mid-job.
	 */
	private volatile PlaylistExpander playlistBuilder;
	private volatile PlaylistStorage playlistFile;
	
	public Podcast9274_PlaylistManager() {
		// The name passed to IntentService is used for its worker thread.
		super(Podcast9274_PlaylistManager.class.getSimpleName());
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {

		if (intent != null) {
			String action = intent.getAction();

			// Each branch sets a starting status first, so getStatus reports the job as in
			// progress while it runs.
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, MAX_NETWORK_REFRESH);
				
				// An empty filename still goes out as an extra, because broadcastError drops only
				// a null one.
				if (filename == null || "".equals(filename)) {

					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);

				} else {
					
					// loadFile sets the final status itself (FRESH, STALE, NOT_FOUND or
					// ERROR_LOADING).
					Playlist playlist = loadFile(filename, maxAgeMillisecs);

					// Cancellation is checked after loading and outranks a result, so a playlist
					// read just before a cancel is thrown away and the previous loadedPlaylist is
					// kept.
					if (cancelled == true || (playlistFile != null && playlistFile.isCancelled()) || (playlistBuilder != null && playlistBuilder.isCancelled())) {
						
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
						
					} else if (playlist != null) {
						
						if (playlist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

							loadedPlaylist = playlist;
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(broadcastIntent);
						}
					
					} else {
						// A null playlist without a cancel still carries loadFile's status, so
						// receivers can tell a stale file from a missing one.
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

						broadcastIntent.putExtra(EXTRA_STATUS, status.name());
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						sendBroadcast(broadcastIntent);
					}
				}
			
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				
				// Read the static field once, so the whole expand works on one playlist even if
				// setLoadedPlaylist replaces it meanwhile.
				Playlist oldPlaylist = loadedPlaylist;
				if (oldPlaylist != null) {
					String playlistId = oldPlaylist.getId();
					
					// All four ids are read with getStringArray below, so callers must supply each
					// of them.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					
					boolean saveAfterExpanding = false;
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this check; savePlaylistFile then rejects it and
					// reports ERROR_SAVING.
					if (!"".equals(filename)) {
						saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					}
					
					Playlist expandedPlaylist = null;
					
					if (cancelled == true) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, oldPlaylist.getId());
						return;
					} else if (oldPlaylist != null){
						Resources res = getResources();
						if (res != null) {
							// A new builder for each expand, stored in the field before use so a
							// cancel can reach it while tracks are added.
							playlistBuilder = new PlaylistExpander(oldPlaylist.getId(), oldPlaylist.getTitle());
							
							if (playlistBuilder != null) {
								String[] files = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descriptionsResId);
								String[] trackTypes = res.getStringArray(trackTypesResId);
								
								expandedPlaylist = playlistBuilder
										.copySettingsFrom(oldPlaylist)
										.addTracks(files, titles, descriptions, trackTypes)
										.build();
							}
						}
					}

					// A cancelled build outranks any playlist it returned.
					if (playlistBuilder != null && playlistBuilder.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						
						if (expandedPlaylist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

							loadedPlaylist = expandedPlaylist;
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
							sendBroadcast(broadcastIntent);
						}
						
						// The save runs after the EXPANDED broadcast, so receivers see EXPANDED
						// and then SAVED or an error, and the status moves on to SAVING.
						if (saveAfterExpanding == true) {
							savePlaylistFile(expandedPlaylist, filename);
						}
						
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
				
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Saves whatever is loaded now; with no loaded playlist this ends in ERROR_SAVING.
				savePlaylistFile(loadedPlaylist, filename);

			} else if (ACTION_CANCEL.equals(action)) {
				// handled in onStartCommand
			}
		}
	}
	

	@Override
	public int onStartCommand (Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				
				cancelled = true;
				if (playlistFile != null) {
					// The storage task is stopped by setting its state directly, while the builder
					// has a cancel method.
					playlistFile.state = TaskState.CANCELLED;
				}
				if (playlistBuilder != null) {
					playlistBuilder.cancel();
				}
				// Stopping the service also leads to onDestroy, which checks the same tasks again.
				stopSelf();
				return super.onStartCommand(intent, flags, startId);
			}		
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// A save in progress is left to finish on shutdown, while a pending or running load is
		// cancelled; the builder is cancelled whatever the status.
		if (status != PlaylistStatus.SAVING) {
			if (playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning())) {
				playlistFile.state = TaskState.CANCELLED;
			}
		}
		if (playlistBuilder != null && (playlistBuilder.isPending() || playlistBuilder.isRunning())) {
			playlistBuilder.cancel();
		}
		super.onDestroy();
	}
	
	/**
	 * Any failure (null playlist, null or empty filename, or an IOException while writing) falls
	 * through to ERROR_SAVING and an error broadcast; only success returns early.
	 */
	private void savePlaylistFile(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Replaces the field, so a cancel after this point reaches the save task, not an
			// earlier load task.
			playlistFile = new PlaylistStorage(playlist);
			
			if (playlistFile != null) {
				try {
					playlistFile.save(this, filename);
					
					setStatus(PlaylistStatus.SAVED);
					Intent intent = new Intent();
					intent.setAction(BROADCAST_PLAYLIST_SAVED);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra(EXTRA_FILENAME, filename);
					sendBroadcast(intent);
					
					return;
				} catch (IOException ex) {
					ex.printStackTrace();
				} 
			}
		}
		
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Returns a playlist only when the file loads and is fresh. Example: with the default max age
	 * of 86400000 ms and a file timestamped 90000000 ms before now, age > max, so the status
	 * becomes STALE and null is returned without reading the playlist.
	 */
	private Playlist loadFile(String filename, long maxAgeMillisecs) {
		Playlist playlist = null;
		
		playlistFile = new PlaylistStorage();

		if (playlistFile != null) {

			try {
				// The time is taken before loading, so slow loading does not count toward the
				// file's age.
				long now = System.currentTimeMillis();
				playlistFile.load(this, filename);
				if (playlistFile.isCancelled() || playlistFile.isFailed()) {
					// a cancel is reported by the caller; a failure is recorded here
					if (playlistFile.isFailed()) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
				} else {
					long age = now - playlistFile.timestamp;
					// A negative age, from a timestamp later than now, is also treated as stale.
					if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = playlistFile.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}

			} catch (FileNotFoundException e) {
				// Caught before IOException because FileNotFoundException is a subclass of it.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}

	static void setLoadedPlaylist(Playlist playlist) {
		loadedPlaylist = playlist;
	}

	/**
	 * Reads the stored status, so it works from any component and across service instances; a
	 * missing key gives UNKNOWN, and a stored name that is not a PlaylistStatus makes valueOf
	 * throw IllegalArgumentException.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		if (prefs != null && prefs.contains(PREFS_STATUS)) {
			status = PlaylistStatus.valueOf(prefs.getString(PREFS_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		
		return status;
	}

	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		
		// The status is the one the caller set just before, so receivers can tell which step
		// failed.
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		
		if (filename != null) {
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		}
		
		if (playlistId != null) {
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		
		sendBroadcast(broadcastIntent);
	}
 	
	
	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * These checks read the stored status, so they reflect the most recent setStatus call on any
	 * instance.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	private void setStatus(PlaylistStatus status) {
		this.status = status;
		
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putString(PREFS_STATUS, status.name());
				// commit writes synchronously, so a getStatus call made after setStatus returns
				// sees the new value.
				ed.commit();
			}
		}
	}
}
