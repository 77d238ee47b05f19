/*
 * Turns file-downloader broadcasts into download feedback on one Podcast9267_Episode activity.
 * Progress updates write a byte count into the status text and drive the download progress bar
 * that the cache receiver also uses. Cancel and error hide that bar and set the status. Every
 * branch first checks that the FROM_URI extra is non-empty and equals the activity's current URI,
 * so downloads of other episodes leave the screen alone, and each matching branch ends by
 * refreshing the options menu.
 */
package com.mivorio.dev232445.app387456;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast9267_Episode$FileDownloaderReceiver extends
      BroadcastReceiver
{
   final Podcast9267_Episode activity;

   public Podcast9267_Episode$FileDownloaderReceiver(
         Podcast9267_Episode episode)
   {
      super();
      this.activity = episode;
   }

   @Override
   public void onReceive(Context context, Intent intent)
   {
      String action = intent.getAction();
      if ("com.mivorio.dev232445.app387456.FileDownloader.broadcast.PROGRESS"
            .equals(action))
      {
         String uri = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
         if (uri != null && uri.length() > 0)
         {
            String current = activity.getCurrentUri();
            if (uri.equals(current))
            {
               // Missing extras read as 0; a total of 0 or less means the length is unknown and
               // selects the bytes-only text in the else branch.
               long progress = intent.getLongExtra("com.mivorio.dev232445.app387456.extra.PROGRESS_BYTES", 0);
               long total = intent.getLongExtra("com.mivorio.dev232445.app387456.extra.TOTAL_BYTES", 0);
               if (total > 0)
               {
                  String size = TimeFormatter.formatProgress(context, progress, total, context.getString(R.string.downloading_x_of_y_bytesize));
                  activity.setStatusText(size);
                  // Both byte counts go through the same TimeFormatter.toProgressValue conversion,
                  // so the bar's max and its progress are on one scale.
                  int progress_int = TimeFormatter.toProgressValue(progress);
                  int total_int = TimeFormatter.toProgressValue(total);
                  if (activity.downloadProgress == null)
                  {
                     activity.downloadProgress = (ProgressBar) activity
                           .findViewById(R.id.download_progress);
                  }
                  if (activity.downloadProgress != null)
                  {
                     activity.downloadProgress.setMax(total_int);
                     activity.downloadProgress.setProgress(progress_int);
                     // The bar stays visible while the converted progress is below the converted
                     // total and hides once the two are equal, as when the last bytes arrive.
                     activity.downloadProgress
                           .setVisibility(progress_int < total_int ? View.VISIBLE
                                 : View.GONE);
                  }
               }
               else
               {
                  // Without a total only the bytes received so far are shown; the progress bar is
                  // left as it was.
                  String size = TimeFormatter.formatSize(context, progress, context.getString(R.string.downloading_x_bytesize));
                  activity.setStatusText(size);
               }
               activity.updateMenuItems();
            }
         }
      }
      else if ("com.mivorio.dev232445.app387456.FileDownloader.broadcast.CANCELLED"
            .equals(action))
      {
         String mediaUri = intent
               .getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
         if (mediaUri != null && mediaUri.length() > 0)
         {
            String current = activity.getCurrentUri();
            if (mediaUri.equals(current))
            {
               // The bar is looked up on first use and cached in the shared activity field, then
               // hidden because no further progress will come for this URI.
               activity.updateStatus(CacheStatus.CANCELLED);
               if (activity.downloadProgress == null)
               {
                  activity.downloadProgress = (ProgressBar) activity
                        .findViewById(R.id.download_progress);
               }
               if (activity.downloadProgress != null)
               {
                  activity.downloadProgress.setVisibility(View.GONE);
               }
               activity.updateMenuItems();
            }
         }
      }
      else if ("com.mivorio.dev232445.app387456.FileDownloader.broadcast.ERROR"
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
               // generic ERROR label is shown.
               if (errorMessage != null && errorMessage.length() > 0)
               {
                  activity.setStatusText(context.getString(
                        R.string.error_message, errorMessage));
               }
               else
               {
                  activity.updateStatus(CacheStatus.ERROR);
               }
               if (activity.downloadProgress == null)
               {
                  activity.downloadProgress = (ProgressBar) activity
                        .findViewById(R.id.download_progress);
               }
               if (activity.downloadProgress != null)
               {
                  activity.downloadProgress.setVisibility(View.GONE);
               }
               activity.updateMenuItems();
            }
         }
      }
   }
}
