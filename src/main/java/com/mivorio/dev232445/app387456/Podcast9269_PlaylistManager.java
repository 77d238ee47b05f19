/*
 * Runs playlist load, expand and save requests one at a time on a background worker, keeps the
 * resulting playlist in a static field and reports each outcome by broadcast. onHandleIntent
 * dispatches on the intent action. LOAD reads a file through PlaylistStorage and rejects it when
 * too old. EXPAND builds a larger playlist from the current one plus four string-array resources
 * with PlaylistExpander. SAVE writes the current playlist. Every step records a PlaylistStatus in
 * a field and in a private SharedPreferences file, so the static query methods can read progress
 * from any Context, while CANCEL is acted on in onStartCommand by setting flags the worker checks
 * between steps.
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

public class Podcast9269_PlaylistManager extends IntentService 
{
   /**
    * Shared by every instance and by callers through getCurrentPlaylist and setCurrentPlaylist;
    * LOAD and EXPAND replace it only on success, just before their success broadcast.
    */
   private static Playlist currentPlaylist;
   /**
    * Volatile because the worker thread assigns the task objects while onStartCommand and
    * onDestroy, on the main thread, read them to cancel work in progress.
    */
   private volatile PlaylistStorage storage;
   private volatile PlaylistExpander expander;
   /**
    * Set only by a CANCEL in onStartCommand and never cleared, so later LOAD or EXPAND requests
    * handled by this instance end as cancelled once they reach the check.
    */
   private volatile boolean cancelled;
   /**
    * In-memory copy of the last status given to setStatus; broadcastError and the
    * PLAYLIST_NOT_LOADED broadcast send its name.
    */
   private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

   
   public Podcast9269_PlaylistManager() 
   {
      // The name passed to IntentService labels its worker thread.
      super("Podcast9269_PlaylistManager");
   }
   
   static Playlist getCurrentPlaylist()
   {  
      return currentPlaylist;   
   }
   
   /**
    * Returns the stored playlist only when it loads without cancellation or failure and passes the
    * age check; other paths return null after recording why in the status, except a plain cancel,
    * which leaves the status for onHandleIntent to set.
    */
   private Playlist loadPlaylist(String filename, long maxSecsOld)
   {
      Playlist playlist = null;
      // Assigned before load starts so a CANCEL arriving mid-load can mark this task cancelled
      // through the field.
      storage = new PlaylistStorage();
      if (storage != null)
      {
         try
         {
            long now = System.currentTimeMillis();
            storage.load(this, filename);
            if (storage.isCancelled() || storage.isFailed())
            {
               // Cancelled or failed; nothing to load.
               if (storage.isFailed())
               {
                  setStatus(PlaylistStatus.ERROR_LOADING);
               }
            }
            else
            {
               // Gap between the load start time and the stored timestamp. With a limit of
               // 86,400,000, a gap of 90,000,000 exceeds it and gives STALE; a negative gap,
               // meaning a timestamp after now, is also STALE, and a limit of zero or less turns
               // the check off.
               long secsOld = now - storage.timestamp; 
               if (maxSecsOld > 0 && (secsOld < 0 || secsOld > maxSecsOld))
               {
                  setStatus(PlaylistStatus.STALE);
               }
               else
               {
                  // The playlist is read only after the age check passes, so a stale file yields
                  // null and a PLAYLIST_NOT_LOADED broadcast.
                  playlist = storage.readPlaylist(this);
                  setStatus(PlaylistStatus.FRESH);
               }
            }
         }
         catch (FileNotFoundException exc)
         {
            // FileNotFoundException is a subclass of IOException, so this handler must stay before
            // the general one to report NOT_FOUND instead of ERROR_LOADING.
            setStatus(PlaylistStatus.NOT_FOUND);
         }
         catch (IOException exc)
         {
            exc.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
         }
      }

      return playlist;
   }

   static PlaylistStatus getStoredStatus(ContextWrapper context)
   {
      // UNKNOWN is returned when the preferences hold no status yet.
      PlaylistStatus status = PlaylistStatus.UNKNOWN; 
      SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev232445.app387456.Podcast9269.PlaylistManager", Context.MODE_PRIVATE);
      if (prefs != null && prefs.contains("STATUS"))
      {
         // valueOf throws IllegalArgumentException for text that names no constant; setStatus
         // stores value.name(), which keeps the stored text a valid name.
         status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
      }
      
      return status;
   }

   static void setCurrentPlaylist(Playlist value)
   {  
      currentPlaylist = value;
   }
   
   /**
    * Writes the playlist and broadcasts PLAYLIST_SAVED; a null playlist, a null or empty filename,
    * or an IOException leaves error true, which ends in ERROR_SAVING and an error broadcast that
    * carries the filename when it is not null.
    */
   private void savePlaylist(Playlist playlist, String filename)
   {
      boolean error = true;
      if (playlist != null && filename != null && !"".equals(filename))
      {
         setStatus(PlaylistStatus.SAVING);
         // Replaces any storage left from a load, so a later cancel or onDestroy acts on this save
         // task.
         storage = new PlaylistStorage(playlist);
         if (storage != null)
         {
            try
            {
               storage.save(this, filename);
               error = false;
               // The status is stored before the broadcast so a receiver that queries the stored
               // status already sees SAVED.
               setStatus(PlaylistStatus.SAVED);
               Intent intent = new Intent();
               intent.setAction("com.mivorio.dev232445.app387456.Podcast9269.PlaylistManager.broadcast.PLAYLIST_SAVED");
               intent.addCategory(Intent.CATEGORY_DEFAULT); 
               intent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.FILENAME", filename);
               sendBroadcast(intent);
            }
            catch (IOException exc)
            {   
               exc.printStackTrace();
            }
         }
      }
      
      if (error)
      {
         setStatus(PlaylistStatus.ERROR_SAVING);
         broadcastError(filename, null);
      }
   }
   
   /**
    * Updates the field and commits to the same preferences file that getStoredStatus reads; commit
    * writes synchronously, so the status is persisted before this returns and before any broadcast
    * that follows.
    */
   private void setStatus(PlaylistStatus value)
   {
      status = value;
      SharedPreferences prefs = getSharedPreferences("com.mivorio.dev232445.app387456.Podcast9269.PlaylistManager", Context.MODE_PRIVATE);
      if (prefs != null)
      {
         SharedPreferences.Editor edit = prefs.edit();
         if (edit != null)
         {
            edit.putString("STATUS", value.name());
            edit.commit();
         }
      }
   }

   /**
    * Receivers learn the kind of failure from the STATUS extra, which copies the status field, so
    * each caller sets the status first; filename and playlist id are added only when not null.
    */
   private void broadcastError(String filename, String playlistId)
   {
      Intent intent = new Intent();
      intent.setAction("com.mivorio.dev232445.app387456.Podcast9269.PlaylistManager.broadcast.ERROR");
      intent.addCategory(Intent.CATEGORY_DEFAULT); 
      intent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.STATUS", status.name());
      if (filename != null)
      {
         intent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.FILENAME", filename);
      }
      if (playlistId != null)
      {
         intent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.PLAYLIST_ID", playlistId);
      }
      sendBroadcast(intent);
   }

   /**
    * These queries read the persisted status, not the field, so they work from any ContextWrapper
    * without holding a service instance.
    */
   static boolean isExpanding(ContextWrapper context)
   {
      return getStoredStatus(context) == PlaylistStatus.EXPANDING;
   }

   static boolean isLoadingOrExpanding(ContextWrapper context)
   {
      PlaylistStatus status = getStoredStatus(context);
      return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
   }

   /**
    * SAVING is stored at the start of a SAVE request, before savePlaylist runs, so this reports
    * true for the whole request.
    */
   static boolean isSavingOrExpanding(ContextWrapper context)
   {
      PlaylistStatus status = getStoredStatus(context);
      return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
   }
   
   @Override
   public void onCreate()
   {
      super.onCreate();
   }
   
   @Override
   public void onDestroy()
   {
      // Signal that long-running tasks should terminate.
      if (status != PlaylistStatus.SAVING)
      {
         // Storage is left alone while the status is SAVING so destruction does not mark a save in
         // progress cancelled; a load task is marked only when still pending or running.
         if (storage != null && (storage.isPending() || storage.isRunning()))
         {
            storage.state = TaskState.CANCELLED;
         }
      }
      
      // Unlike storage, the expander is cancelled whatever the status is.
      if (expander != null && (expander.isPending() || expander.isRunning()))
      {
         expander.cancel();
      }
      
      super.onDestroy();      
   }

   @Override
   protected void onHandleIntent(Intent intent) 
   {
      if (intent != null) 
      {
         final String action = intent.getAction();
         // IntentService hands intents here one at a time on its worker thread, so LOAD, EXPAND
         // and SAVE requests never overlap within one instance.
         if ("com.mivorio.dev232445.app387456.Podcast9269.PlaylistManager.action.LOAD".equals(action))
         {
            // LOADING is stored first so isLoadingOrExpanding reports true for the whole request,
            // including the early error path.
            setStatus(PlaylistStatus.LOADING);
            final String filename = intent.getStringExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.FILENAME");
            // Default 24 * 60 * 60 * 1000 = 86,400,000, compared in loadPlaylist against the gap
            // from storage.timestamp.
            final long maxSecsOld = intent.getLongExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.MAX_AGE_MILLISECS", 24 * 60 * 60 * 1000);
            if (filename == null || "".equals(filename))
            {
               setStatus(PlaylistStatus.ERROR_LOADING);
               broadcastError(filename, null);
            }
            else
            {
               Playlist playlist = loadPlaylist(filename, maxSecsOld);
               // Cancellation comes from the instance flag, the storage task, or an expander still
               // held from an earlier EXPAND; any of them turns the result into CANCELLED_LOADING
               // even when a playlist was read.
               if (cancelled || (storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled()))
               {
                  setStatus(PlaylistStatus.CANCELLED_LOADING);
                  broadcastError(filename, null);
               }
               else
               {
                  if (playlist != null)
                  {
                     if (playlist != null)
                     {
                        Intent bcastIntent = new Intent();
                        bcastIntent.setAction("com.mivorio.dev232445.app387456.Podcast9269.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        bcastIntent.addCategory(Intent.CATEGORY_DEFAULT); 
                        // The static playlist is replaced before the broadcast so receivers
                        // calling getCurrentPlaylist get the loaded one.
                        currentPlaylist = playlist;
                        bcastIntent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(bcastIntent);
                     }
                  }
                  else
                  {
                     Intent bcastIntent = new Intent();
                     bcastIntent.setAction("com.mivorio.dev232445.app387456.Podcast9269.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                     bcastIntent.addCategory(Intent.CATEGORY_DEFAULT); 
                     // STATUS tells receivers why nothing was loaded, such as STALE, NOT_FOUND or
                     // ERROR_LOADING as set by loadPlaylist.
                     bcastIntent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.STATUS", status.name());
                     bcastIntent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.FILENAME", filename);
                     sendBroadcast(bcastIntent);
                  }
               }
            }
         }
         else if ("com.mivorio.dev232445.app387456.Podcast9269.PlaylistManager.action.EXPAND".equals(action))
         {
            // EXPAND works on whatever currentPlaylist holds, so a LOAD or setCurrentPlaylist must
            // come first; with none it ends in ERROR_EXPANDING.
            setStatus(PlaylistStatus.EXPANDING);
            Playlist playlist = currentPlaylist;
            if (playlist == null)
            {
               setStatus(PlaylistStatus.ERROR_EXPANDING);
               broadcastError(null, null);
            }
            else
            {
               final String playlistId = playlist.getId();
               // All four resource ids have to be supplied; a missing extra yields 0, which is
               // passed straight to getStringArray.
               final int filesResId = intent.getIntExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.FILES_RES_ID", 0);
               final int titlesResId = intent.getIntExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.TITLES_RES_ID", 0);
               final int descriptionsResId = intent.getIntExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
               final int trackTypesResId = intent.getIntExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
               final String filename = intent.getStringExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.FILENAME");
               boolean saveAfterExpanding=false;
               // A null filename still passes this test and reads the flag; savePlaylist then
               // rejects it with ERROR_SAVING after a successful expand.
               if (!"".equals(filename))
               {
                  saveAfterExpanding = intent.getBooleanExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);   
               }
               Playlist expandedPlaylist=null;
               // A CANCEL that arrived before this point stops the request before any resources
               // are read or an expander is created.
               if (cancelled)
               {
                  setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                  broadcastError(null, playlist.getId());
                  return;
               }
               else if (playlist != null)
               {
                  Resources resources = getResources();
                  if (resources != null)
                  {
                     expander = new PlaylistExpander(playlist.getId(), playlist.getTitle());
                     if (expander != null)
                     {
                        String[] files = resources.getStringArray(filesResId);
                        String[] titles = resources.getStringArray(titlesResId);
                        String[] descriptions = resources.getStringArray(descriptionsResId);
                        String[] trackTypes = resources.getStringArray(trackTypesResId); 
                        
                        // Builds a new playlist from the current one's settings plus tracks drawn
                        // from the four arrays, passed in files, titles, descriptions, track types
                        // order.
                        expandedPlaylist = expander.
                              copySettingsFrom(playlist).
                              addTracks(files, titles, descriptions, trackTypes).
                              build();
                     }
                  }
               }
               
               // A cancel during the build is checked before the result, so a playlist built after
               // cancellation is discarded and currentPlaylist keeps its old value.
               if (expander != null && expander.isCancelled())
               {
                  setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                  broadcastError(null, playlistId);
               }
               else if (expandedPlaylist != null)
               {
                  setStatus(PlaylistStatus.EXPANDED);
                  if (expandedPlaylist != null)
                  {
                     Intent bcastIntent = new Intent();
                     bcastIntent.setAction("com.mivorio.dev232445.app387456.Podcast9269.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                     bcastIntent.addCategory(Intent.CATEGORY_DEFAULT); 
                     currentPlaylist = expandedPlaylist;
                     bcastIntent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
                     sendBroadcast(bcastIntent);
                  }
                  if (saveAfterExpanding)
                  {
                     // The save runs within this same worker call, moving the status from EXPANDED
                     // through SAVING to SAVED or ERROR_SAVING.
                     savePlaylist(expandedPlaylist, filename);
                  }
               }
               else
               {
                  // Reached when resources were unavailable or the build produced no playlist.
                  setStatus(PlaylistStatus.ERROR_EXPANDING);
                  broadcastError(null, playlistId);
               }
            }
         }
         else if ("com.mivorio.dev232445.app387456.Podcast9269.PlaylistManager.action.SAVE".equals(action))
         {
            // SAVING is stored before the playlist and filename are checked, so an invalid request
            // shows SAVING briefly and then ERROR_SAVING.
            setStatus(PlaylistStatus.SAVING);
            final String filename = intent.getStringExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.FILENAME");
            Playlist playlist = currentPlaylist;
            savePlaylist(playlist, filename);
         }
         else if ("com.mivorio.dev232445.app387456.Podcast9269.PlaylistManager.action.CANCEL".equals(action))
         {
            // Nothing to do here.  See onStartCommand().
         }
         else
         {
            // Nothing to do.
         }
      }
   }
   
   /**
    * Runs on the main thread as each intent is delivered, before IntentService queues it, so a
    * CANCEL takes effect while an earlier request is still running on the worker.
    */
   @Override
   public int onStartCommand(Intent intent, int flags, int startId)
   {
      if (intent != null)
      {
         final String action = intent.getAction();
         if ("com.mivorio.dev232445.app387456.Podcast9269.PlaylistManager.action.CANCEL".equals(action))
         {
            // The worker reads this between steps; it is never reset, so it holds for the rest of
            // this instance.
            cancelled = true;
            
            if (storage != null)
            {
               storage.state = TaskState.CANCELLED;
            }
   
            if (expander != null)
            {
               expander.cancel();
            }
            
            // After stopSelf the CANCEL intent is still passed to super and later reaches
            // onHandleIntent, where it does nothing.
            stopSelf();
         }
      }
      
      return super.onStartCommand(intent, flags, startId);
   }
   
   
}
