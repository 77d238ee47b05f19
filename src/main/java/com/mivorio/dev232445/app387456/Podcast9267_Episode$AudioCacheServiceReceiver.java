/*
 * Reacts to broadcasts from the audio cache service for one Podcast9267_Episode activity, reading
 * and writing its fields and methods directly. Each branch matches the action, reads the file or
 * URI extra, and does nothing unless that value names the episode the activity shows now
 * (getCurrentUri), so updates about other episodes are ignored. Matching branches refresh the
 * status text and options menu. A finished download also hides the download bar and stores the
 * cache status, with or without the playback position. When the AUTOPLAY extra is set, it also
 * starts and binds the audio service to play the track.
 */
package com.mivorio.dev232445.app387456;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast9267_Episode$AudioCacheServiceReceiver extends BroadcastReceiver
{
   /**
    * Activity whose views, services, playlist and currentTrack every branch reads and updates;
    * onStart creates this receiver with it.
    */
   final Podcast9267_Episode activity;

   public Podcast9267_Episode$AudioCacheServiceReceiver(Podcast9267_Episode episode)
   {
      super();
      this.activity = episode;
   }

   /**
    * Called on the main thread for each broadcast whose action passed the filter registered in the
    * activity's onStart, so touching views here needs no posting.
    */
   @Override
   public void onReceive(Context context, Intent intent)
   {
      String action = intent.getAction();
      if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.LOADED"
            .equals(action))
      {
         String filename = intent
               .getStringExtra("com.mivorio.dev232445.app387456.extra.FILENAME");
         // Only the cache file that the activity saves in onStop (Podcast9267_cache.dat) triggers
         // a menu refresh; loads of any other cache file are ignored.
         if (filename != null && filename.equals("Podcast9267_cache.dat"))
         {
            activity.updateMenuItems();
         }
      }
      else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.DOWNLOADING"
            .equals(action))
      {
         String uri = intent
               .getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
         // The length check matters: getCurrentUri returns "" when no playlist is set, so an empty
         // extra would otherwise match and update the wrong screen.
         if (uri != null && uri.length() > 0)
         {
            String current = activity.getCurrentUri();
            if (uri.equals(current))
            {
               activity.updateMenuItems();
            }
         }
      }
      else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.DOWNLOADED"
            .equals(action)
            || "com.mivorio.dev232445.app387456.AudioCache.broadcast.ALREADY_IN_CACHE"
                  .equals(action))
      {
         String uri = intent
               .getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
         if (uri != null && uri.length() > 0)
         {
            String current = activity.getCurrentUri();
            if (uri.equals(current))
            {
               // The bar is looked up on first use and cached in the activity field that the
               // downloader receiver also uses; a missing view in the layout leaves it null and
               // skips the hide.
               if (activity.downloadProgress == null)
               {
                  activity.downloadProgress = (ProgressBar) activity.findViewById(R.id.download_progress);
               }
               if (activity.downloadProgress != null)
               {
                  activity.downloadProgress.setVisibility(View.GONE);
               }
               activity.updateMenuItems();
               boolean autoPlay = intent
                     .getBooleanExtra("com.mivorio.dev232445.app387456.extra.AUTOPLAY", false);
               // A missing AUTOPLAY extra counts as false, so a plain download only marks the item
               // DOWNLOADED and does not start playback.
               if (autoPlay)
               {
                  Intent playIntent = new Intent(
                        "com.mivorio.dev232445.app387456.audio.action.PLAY",
                        null, activity.getApplicationContext(), AudioService.class);
                  // The status text shows PLAYING before the service confirms anything; later
                  // STATE_CHANGED broadcasts handled by the audio-state receiver overwrite it.
                  activity.updateStatus(CacheStatus.PLAYING);
                  if (activity.audioCacheService != null
                        && activity.playlist != null)
                  {
                     // -1 marks "no bound audio service on this file". The cache status is then set
                     // without overwriting the saved position with 0.
                     int position = 0;
                     if (activity.audioService != null && uri.equals(activity.audioService.getCurrentItem().getUri())) 
                     {
                        position = activity.audioService.getPosition();
                     } 
                     else
                     {
                        position = -1;
                     }
                     if (position != -1)
                     {
                        activity.audioCacheService.setPositionAndStatus(uri, position, CacheStatus.PLAYING);
                     }
                     else
                     {
                        activity.audioCacheService.setStatus(uri, CacheStatus.PLAYING);
                     }
                  }
                  // PLAYER_TYPE 2 is the value the activity's own play intents send and the value
                  // the audio-state receiver requires before it applies state broadcasts, so all
                  // three must agree.
                  playIntent.putExtra(
                        "com.mivorio.dev232445.app387456.extra.TRACK_INDEX",
                        activity.currentTrack);
                  playIntent
                        .putExtra(
                              "com.mivorio.dev232445.app387456.extra.PLAYER_TYPE",
                              2);
                  activity.startAndBind(playIntent);
               }
               else
               {
                  activity.updateStatus(CacheStatus.DOWNLOADED);
                  // Same position rule as the autoplay branch above, except that the cache records
                  // DOWNLOADED instead of PLAYING.
                  if (activity.audioCacheService != null
                        && activity.playlist != null)
                  {
                     int position = 0;
                     if (activity.audioService != null && uri.equals(activity.audioService.getCurrentItem().getUri())) 
                     {
                        position = activity.audioService.getPosition();
                     } 
                     else
                     {
                        position = -1;
                     }
                     if (position != -1)
                     {
                        activity.audioCacheService.setPositionAndStatus(uri, position, CacheStatus.DOWNLOADED);
                     }
                     else
                     {
                        activity.audioCacheService.setStatus(uri, CacheStatus.DOWNLOADED);
                     }
                  }
               }
            }
         }
      }
      else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.DELETED"
            .equals(action))
      {
         String uri = intent
               .getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
         if (uri != null && uri.length() > 0)
         {
            String current = activity.getCurrentUri();
            if (uri.equals(current))
            {
               // The deleted text shows at once, and 4500 ms later a CacheReceiverUpdateRunnable
               // built from this receiver runs on the activity's handler; the toast repeats the
               // news for the user.
               activity.setStatusText(context.getString(R.string.status_deleted));
               if (activity.handler != null)
               {
                  activity.handler.postDelayed(new CacheReceiverUpdateRunnable(
                        this), 4500L);
               }
               Toast.makeText(activity, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
            }
         }
      }
      else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.CANCELLED"
            .equals(action))
      {
         String uri = intent
               .getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
         if (uri != null && uri.length() > 0)
         {
            String current = activity.getCurrentUri();
            if (uri.equals(current))
            {
               activity.updateStatus(CacheStatus.CANCELLED);
               activity.updateMenuItems();
            }
         }
      }
      else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.ERROR"
            .equals(action))
      {
         String uri = intent
               .getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
         if (uri != null && uri.length() > 0)
         {
            String current = activity.getCurrentUri();
            if (uri.equals(current))
            {
               String errorMessage = intent
                     .getStringExtra("com.mivorio.dev232445.app387456.extra.ERROR_MESSAGE");
               // A non-empty message from the extra replaces the status text; without one the
               // generic ERROR label from updateStatus is shown.
               if (errorMessage != null && errorMessage.length() > 0)
               {
                  activity.setStatusText(context.getString(
                        R.string.error_message, errorMessage));
               }
               else
               {
                  activity.updateStatus(CacheStatus.ERROR);
               }
               activity.updateMenuItems();
            }
         }
      }
      else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.STATUS_CHANGE"
            .equals(action))
      {
         {
            // This branch reads the FILE extra instead of FROM_URI and skips the whole update when
            // the STATUS extra is absent.
            String file = intent
                  .getStringExtra("com.mivorio.dev232445.app387456.extra.FILE");
            if (file != null && file.length() > 0)
            {
               String current = activity.getCurrentUri();
               if (file.equals(current))
               {
                  String statusString = intent
                        .getStringExtra("com.mivorio.dev232445.app387456.extra.STATUS");
                  if (statusString != null)
                  {
                     // STATUS carries a CacheStatus constant name, which valueOf turns back into
                     // the constant before the status text and menu are refreshed.
                     CacheStatus status = CacheStatus.valueOf(statusString);
                     activity.updateStatus(status);
                     activity.updateMenuItems();
                  }
               }
            }
         }
      }
   }
}
