/*
 * Runs as an IntentService that handles LOAD, EXPAND and SAVE intents one at a time on its worker
 * thread, and answers each with a broadcast carrying the file name or playlist id. The last
 * playlist loaded or expanded is kept in a static field, which EXPAND builds on and SAVE writes
 * out, so EXPAND needs an earlier successful LOAD or a call to setCurrentPlaylist. Each step
 * records a status both in a field and in private SharedPreferences, so the static isLoading,
 * isSaving and isExpanding helpers can report progress from any context. A CANCEL intent is caught
 * in onStartCommand on the main thread, where it flags cancellation, cancels the running storage
 * or expander task and stops the service.
 */
package com.mivorio.dev232445.app387456;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast9272_PlaylistManager extends IntentService
{

	private static final String PREFS_NAME = "com.mivorio.dev232445.app387456.Podcast9272.PlaylistManager";
	private static final String KEY_STATUS = "STATUS";

	/**
	 * Written on the worker thread and read by onDestroy on the main thread, hence volatile;
	 * broadcastError and the not-loaded broadcast report its name, so setStatus must run before
	 * those broadcasts are sent.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Holds the most recent storage task so onStartCommand and onDestroy can cancel it; it is
	 * replaced by each load and each save.
	 */
	private volatile PlaylistStorage playlistStorage;

	private volatile PlaylistExpander playlistExpander;

	/**
	 * Set to true only by a CANCEL intent in onStartCommand; nothing in this class clears it, so
	 * it stays true for the rest of this instance's life.
	 */
	private volatile boolean cancelRequested;

	/**
	 * Static, so it outlives any one service instance; a successful LOAD or EXPAND replaces it,
	 * and SAVE and EXPAND read it.
	 */
	private static Playlist currentPlaylist;

	public Podcast9272_PlaylistManager()
	{
		super("Podcast9272_PlaylistManager");
	}
	
	static Playlist getCurrentPlaylist()
	{		
		return currentPlaylist;
	}

	/**
	 * Returns the stored playlist only when it is found, not failed, not cancelled and fresh
	 * enough; otherwise it returns null with STALE, NOT_FOUND or ERROR_LOADING recorded. A
	 * cancelled load sets no status here, because onHandleIntent checks for cancellation
	 * afterwards. A freshnessMillisecs of zero or less turns the age check off.
	 */
	private Playlist loadPlaylist(String key, long freshnessMillisecs)
	{
		Playlist playlist = null;

		playlistStorage = new PlaylistStorage();
		if (playlistStorage != null)
		{
			try
			{
				// The clock is read before the load, so time spent loading is not counted in the
				// age.
				long timeNowMillisecs = System.currentTimeMillis();
				playlistStorage.load(this, key);

				if (!playlistStorage.isCancelled() && !playlistStorage.isFailed())
				{
					// Check that the playlist is fresh enough.
					// The freshness time is the maximum number of millisecs that a 
					// playlist is considered fresh; a timestamp in the future counts as stale.
					long timestampMillisecs = playlistStorage.timestamp;
					// Example with the one-day default of 86,400,000 ms: a file stamped 90,000,000
					// ms ago gives an age above the limit, so it is STALE and null is returned;
					// one stamped 1,000 ms ahead of now gives a negative age and is also STALE.
					if (freshnessMillisecs > 0 
							&& (timeNowMillisecs - timestampMillisecs < 0 
									|| timeNowMillisecs - timestampMillisecs > freshnessMillisecs))					
					{
						setStatus(PlaylistStatus.STALE);
					}
					else
					{
						// The contents are read only once the timestamp has passed, so a stale
						// file is never parsed.
						playlist = playlistStorage.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
				else if (playlistStorage.isFailed())
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException e)
			{
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}
	
	/**
	 * Returns UNKNOWN when no status has been written yet; valueOf throws IllegalArgumentException
	 * if the stored string is not a constant name.
	 */
	static PlaylistStatus readStatus(ContextWrapper ctx)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null && prefs.contains(KEY_STATUS))
			status = PlaylistStatus.valueOf(prefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
		return status;
	}
	
	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}

	/**
	 * A null playlist or a null or empty file name skips straight to ERROR_SAVING and an error
	 * broadcast; an IOException from save falls through to the same two steps.
	 */
	private void savePlaylist(Playlist playlist, String fileName)
	{
		if (playlist != null && fileName != null && !"".equals(fileName))
		{
			setStatus(PlaylistStatus.SAVING);
			playlistStorage = new PlaylistStorage(playlist);
			if (playlistStorage == null)
			{
				return;
			}
			try
			{
				playlistStorage.save(this, fileName);
				setStatus(PlaylistStatus.SAVED);

				Intent savedIntent = new Intent();
				savedIntent.setAction("com.mivorio.dev232445.app387456.Podcast9272.PlaylistManager.broadcast.PLAYLIST_SAVED");
				savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
				savedIntent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.FILENAME", fileName);
				sendBroadcast(savedIntent);
				return;
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(fileName, null);
	}

	/**
	 * commit() writes synchronously, so the new status is on disk before any broadcast that
	 * follows, and a receiver calling readStatus sees it.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;

		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString(KEY_STATUS, status.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * The current status name tells receivers which step failed; the file name and playlist id
	 * extras are added only when non-null.
	 */
	private void broadcastError(String fileName, String playlistId)
	{
		Intent errorIntent = new Intent();
		errorIntent.setAction("com.mivorio.dev232445.app387456.Podcast9272.PlaylistManager.broadcast.ERROR");
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		errorIntent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.STATUS", status.name());
		if (fileName != null)
		{
			errorIntent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.FILENAME", fileName);
		}
		if (playlistId != null)
		{
			errorIntent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(errorIntent);
		
	}

	static boolean isExpanding(ContextWrapper ctx)
	{
		boolean expanding = false;

		PlaylistStatus status = readStatus(ctx);
		if (status == PlaylistStatus.EXPANDING)
		{
			expanding = true;
		}
		return expanding;
	}

	/**
	 * EXPANDING counts as loading here and as saving in isSaving, so an expansion reports true
	 * from both.
	 */
	static boolean isLoading(ContextWrapper ctx)
	{
		boolean loading = false;

		PlaylistStatus status = readStatus(ctx);
		if (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING)
		{
			loading = true;
		}

		return loading;
	}

	static boolean isSaving(ContextWrapper ctx)
	{
		boolean saving = false;

		PlaylistStatus status = readStatus(ctx);
		if (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING)
		{
			saving = true;
		}

		return saving;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
	}
	
	/**
	 * A storage task is left running while the status is SAVING, so a save in progress is not cut
	 * short; an expander that is pending or running is always cancelled.
	 */
	@Override
	public void onDestroy()
	{
		if (status != PlaylistStatus.SAVING && playlistStorage != null && (playlistStorage.isPending() || playlistStorage.isRunning()))
			playlistStorage.state = TaskState.CANCELLED;
		
		if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning()))
			playlistExpander.cancel();
		
		super.onDestroy();
	}

	/**
	 * Dispatches on the action; a null intent or an unknown action does nothing.
	 */
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();

			if ("com.mivorio.dev232445.app387456.Podcast9272.PlaylistManager.action.LOAD".equals(action))
			{
				setStatus(PlaylistStatus.LOADING);
				
				Playlist playlist = null;

				String fileName = intent.getStringExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.FILENAME");
				// The default is 24 × 60 × 60 × 1000 = 86,400,000 ms, one day, which fits in an
				// int before widening to long.
				long freshnessMillisecs = intent.getLongExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.MAX_AGE_MILLISECS", 24 * 60 * 60 * 1000);
				if (fileName != null && !"".equals(fileName))
				{
					playlist = loadPlaylist(fileName, freshnessMillisecs);
					// Cancellation is checked before the result, so a cancelled run reports
					// CANCELLED_LOADING even if a playlist was read; an expander left cancelled by
					// an earlier EXPAND on this instance also counts.
					if (cancelRequested
							|| (playlistStorage != null && playlistStorage.isCancelled())
							|| (playlistExpander != null && playlistExpander.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);						
					}
					else if (playlist != null)
					{
						if (playlist != null)
						{
							Intent loadedIntent = new Intent();
							loadedIntent.setAction("com.mivorio.dev232445.app387456.Podcast9272.PlaylistManager.broadcast.PLAYLIST_LOADED");
							loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
				
							currentPlaylist = playlist;
							loadedIntent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.FILENAME", fileName);
							sendBroadcast(loadedIntent);
						}
					}
					else
					{
						// The STATUS extra tells receivers why nothing came back, for example
						// STALE, NOT_FOUND or ERROR_LOADING.
						Intent notLoadedIntent = new Intent();
						notLoadedIntent.setAction("com.mivorio.dev232445.app387456.Podcast9272.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						notLoadedIntent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.STATUS", status.name());
						notLoadedIntent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.FILENAME", fileName);
						sendBroadcast(notLoadedIntent);
					}
				}
				else 
				{
					// Filename is missing - do not load
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
				}
			}
			else if ("com.mivorio.dev232445.app387456.Podcast9272.PlaylistManager.action.EXPAND".equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);				

				Playlist playlist = null;
				// Taken into a local so a later setCurrentPlaylist does not change the source in
				// the middle of the expansion.
				Playlist loadedPlaylist = currentPlaylist;
				String playlistId = null;
				if (loadedPlaylist != null)
				{					
					playlistId = loadedPlaylist.getId();
					// A missing extra gives id 0, which names no resource, so getStringArray would
					// throw Resources.NotFoundException; all four ids are needed.
					int filesResId = intent.getIntExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResId = intent.getIntExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResId = intent.getIntExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.DESCRIPTIONS_RES_ID",	0);
					int trackTypesResId = intent.getIntExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String fileName = intent.getStringExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.FILENAME");
					boolean saveAfterExpanding = false;
					// A null file name passes this test, since "".equals(null) is false;
					// savePlaylist then rejects it and reports ERROR_SAVING.
					if (!"".equals(fileName))
					{
						saveAfterExpanding = intent.getBooleanExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					}
					
					// A cancellation that arrived before the build ends the intent here, without
					// creating an expander.
					if (cancelRequested)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, loadedPlaylist.getId());						
						return;
					}
					else if (loadedPlaylist != null)
					{
						final Resources resources = getResources();
						if (resources != null)
						{
							playlistExpander = new PlaylistExpander(loadedPlaylist.getId(), loadedPlaylist.getTitle());
							if (playlistExpander != null)
							{
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								// Copies settings from the loaded playlist, then adds tracks from
								// the four string arrays, then builds the new playlist.
								playlist = playlistExpander.copySettingsFrom(loadedPlaylist)
										.addTracks(files, titles, descriptions, trackTypes)
										.build();
							}
						}
					}

					// A cancellation during the build wins over any playlist it produced.
					if (playlistExpander != null && playlistExpander.isCancelled())
					{									
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (playlist != null)
					{
						setStatus(PlaylistStatus.EXPANDED);

						if (playlist != null)
						{
							Intent expandedIntent = new Intent();
							expandedIntent.setAction("com.mivorio.dev232445.app387456.Podcast9272.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
				
							// The expanded playlist replaces the loaded one, so a later SAVE
							// writes the expanded version.
							currentPlaylist = playlist;
							expandedIntent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
							sendBroadcast(expandedIntent);
						}
						
						// Saving sends its own SAVED or ERROR broadcast after the EXPANDED one,
						// and moves the status on to SAVING and then SAVED or ERROR_SAVING.
						if (saveAfterExpanding)
						{
							savePlaylist(playlist, fileName);
						}
					}
					else 
					{
						// Expansion failed
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				else 
				{
					// No playlist loaded to expand
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			}
			else if ("com.mivorio.dev232445.app387456.Podcast9272.PlaylistManager.action.SAVE".equals(action))
			{
				// A null currentPlaylist or missing file name is handled by savePlaylist, which
				// reports ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
								
				Playlist playlist = currentPlaylist;
				String fileName = intent.getStringExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.FILENAME");
				savePlaylist(playlist, fileName);
			}
			else if ("com.mivorio.dev232445.app387456.Podcast9272.PlaylistManager.action.CANCEL".equals(action))
			{
				// Cancellation is handled in onStartCommand
			}
		}
	}

	/**
	 * Runs on the main thread before the intent is queued, so CANCEL can reach a task that is
	 * still working in onHandleIntent. The storage task is cancelled by setting its state
	 * directly, and the expander by cancel().
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		final String action = (intent != null) ? intent.getAction() : null;
		if (action != null && "com.mivorio.dev232445.app387456.Podcast9272.PlaylistManager.action.CANCEL".equals(action))
		{
			cancelRequested = true;
			if (playlistStorage != null)
				playlistStorage.state = TaskState.CANCELLED;
			if (playlistExpander != null)
				playlistExpander.cancel();
			
			stopSelf();						
		}

		// The CANCEL intent is still handed on and queued, but onHandleIntent does nothing with
		// it.
		return super.onStartCommand(intent, flags, startId);
	}

}
