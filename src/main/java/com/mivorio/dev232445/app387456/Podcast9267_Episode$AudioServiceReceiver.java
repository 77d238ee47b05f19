/*
 * Applies audio-service broadcasts to one Podcast9267_Episode activity. Player-state changes
 * toggle the play and pause buttons, the progress ticker and the status text. Position changes
 * move the seek bar and store the position in the cache service, and track changes switch the
 * shown episode. A state broadcast is trusted only when it comes from player type 2 and describes
 * the track on screen; any other state broadcast resets the seek bar and shows the play button.
 * The Playing, Paused, Stopped and Preparing handling mirrors the block at the end of the
 * activity's showTrack, so both places must change together.
 */
package com.mivorio.dev232445.app387456;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast9267_Episode$AudioServiceReceiver extends BroadcastReceiver
{
   final Podcast9267_Episode activity;

   public Podcast9267_Episode$AudioServiceReceiver(Podcast9267_Episode episode)
   {
      super();
      this.activity = episode;
   }

   @Override
   public void onReceive(Context context, Intent intent)
   {
      String action = intent.getAction();
      if ("com.mivorio.dev232445.app387456.broadcast.STATE_CHANGED"
            .equals(action))
      {
         String stateString = intent
               .getStringExtra("com.mivorio.dev232445.app387456.extra.STATE");
         int playerType = intent.getIntExtra(
               "com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 0);
         AudioItem item = (AudioItem) intent
               .getParcelableExtra("com.mivorio.dev232445.app387456.extra.CURRENT_ITEM");

         // All five checks must pass. For example, a broadcast sent while the playlist's current
         // index is 3 and the screen shows track 2 fails the index check and falls through to the
         // reset branch below.
         if (playerType == 2
               && activity.playlist != null 
               && item != null
               && activity.playlist.getCurrentIndex() == activity.currentTrack 
               && item
                     .isSameAs(activity.playlist.getCurrentItem()))
         {
            PlayerState state = PlayerState.valueOf(stateString);
            activity.updatePlayPauseButtons(state == PlayerState.Playing);
            if (state == PlayerState.Playing)
            {
               activity.updateProgress();
               activity.startTicker();
               // A cache status other than NONE, such as STREAMING, is kept; only an unknown
               // status falls back to the PLAYING label.
               CacheStatus status = activity.getStatusOrDefault(
                     activity.getCurrentUri(), CacheStatus.PLAYING);
               activity.updateStatus(status);
            }
            else if (state == PlayerState.Paused)
            {
               activity.stopTicker();
               activity.updateStatus(CacheStatus.PAUSED);
            }
            else if (state == PlayerState.Stopped)
            {
               activity.resetSeekBar();
               activity.startTicker();
               activity.updateStatus(activity.getStatusOrDefault(
                     activity.getCurrentUri(), CacheStatus.STOPPED));
            }
            else if (state == PlayerState.Preparing)
            {
               activity.startTicker();
               if (activity.playlist != null)
               {
                  item = activity.playlist.getItem(activity.currentTrack);
                  if (item != null)
                  {
                     // Buffering is shown only for a remote item that is not yet cached, or for
                     // any remote item when the cache service is not bound.
                     if (item.isRemote())
                     {
                        if (activity.audioCacheService == null
                              || !activity.audioCacheService
                                    .isCached(item
                                          .getUri()))
                        {
                           activity.setStatusText(activity
                                 .getString(R.string.buffering));
                        }
                     }
                  }
               }
            }
            // The goto-current-track menu item is re-evaluated only when playback starts, not for
            // the other states.
            if (PlayerState.valueOf(stateString) == PlayerState.Playing)
            {
               activity.updateGotoMenu();
            }
         }
         else
         {
            activity.resetSeekBar();
            activity.updatePlayPauseButtons(false);
            activity.startTicker();
         }
      }
      else if ("com.mivorio.dev232445.app387456.broadcast.POSITION_CHANGED"
            .equals(action))
      {
         String currentFile = intent
               .getStringExtra("com.mivorio.dev232445.app387456.extra.FILE");
         // isCurrentFile rejects a null or empty FILE extra, so positions from broadcasts without
         // a file never touch the seek bar or the cache.
         if (activity.isCurrentFile(currentFile))
         {
            int position = intent.getIntExtra(
                  "com.mivorio.dev232445.app387456.extra.SEEK_POSITION", 0);
            if (activity.getSeekBar() != null)
            {
               activity.seekBar.setProgress(position);
               activity.setCurrentTime(TimeFormatter.formatMillis(position));
            }
            if (activity.audioCacheService != null)
            {
               // Storing each position per file lets restoreSeekFromCache and updateProgress
               // resume from it after the screen or the service is recreated.
               activity.audioCacheService.setPosition(currentFile, position);
            }
         }
      }
      else if ("com.mivorio.dev232445.app387456.broadcast.NOW_PLAYING_TEXT_CHANGED"
            .equals(action))
      {

      }
      else if ("com.mivorio.dev232445.app387456.broadcast.TRACK_CHANGED"
            .equals(action))
      {
         int track = intent.getIntExtra("com.mivorio.dev232445.app387456.extra.TRACK_INDEX", -1);
         // A TRACK_INDEX missing from the extras reads as -1; the redraw is skipped when the
         // service reports the track already on screen.
         if (track != activity.currentTrack)
         {
            activity.showTrack(track);
         }
      }
      else if ("com.mivorio.dev232445.app387456.broadcast.ERROR".equals(action))
      {
         // Errors change the status text only while the audio service is bound to this activity.
         if (activity.audioService != null)
         {
            activity.updateStatus(CacheStatus.ERROR);
         }
      }
   }
}
