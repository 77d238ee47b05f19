/*
 * Turns file-download broadcasts for the episode on screen into status text and updates to the
 * download progress bar. A progress event with a known total shows "x of y" text and drives the
 * bar, while an unknown total shows only the bytes downloaded so far. Cancel and error events set
 * the status and hide the bar. Every handled event ends with updateMenuItems, so the download,
 * cancel and delete entries follow the new state. The bar reference is kept in the activity field
 * that AudioCacheServiceReceiver also uses.
 */
package com.mivorio.dev232445.app387456;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast9264_Episode$FileDownloaderReceiver extends BroadcastReceiver
{
    public Podcast9264_Episode$FileDownloaderReceiver(Podcast9264_Episode episode)
    {
        this.episode = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        if ("com.mivorio.dev232445.app387456.FileDownloader.broadcast.PROGRESS".equals(action))
        {
            String fileName = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
            // Events for another URI, or with a missing or empty FROM_URI, are ignored.
            if (fileName != null && fileName.length() > 0 && fileName.equals(episode.getCurrentUri()))
            {
                long current = intent.getLongExtra("com.mivorio.dev232445.app387456.extra.PROGRESS_BYTES", 0);
                long total = intent.getLongExtra("com.mivorio.dev232445.app387456.extra.TOTAL_BYTES", 0);

                // A total of 0, which is also the default when the extra is absent, means the size
                // is unknown, so only the byte count is shown.
                if (total > 0)
                {
                    episode.setStatusText(TimeFormatter.formatProgress(context, current, total, context.getString(R.string.downloading_x_of_y_bytesize)));

                    // Both byte counts go through the same toProgressValue conversion, so the
                    // bar's max and progress stay on one scale.
                    int currentMinutes = TimeFormatter.toProgressValue(current);
                    int totalMinutes = TimeFormatter.toProgressValue(total);

                    if (episode.downloadProgress == null)
                    {
                        episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
                    }

                    if (episode.downloadProgress != null)
                    {
                        episode.downloadProgress.setMax(totalMinutes);
                        episode.downloadProgress.setProgress(currentMinutes);
                        // The bar hides once progress reaches its max. For example, 4 of 10 keeps
                        // it VISIBLE, and 10 of 10 makes it GONE.
                        episode.downloadProgress.setVisibility(currentMinutes < totalMinutes ?
                                View.VISIBLE : View.GONE);
                    }
                }
                else
                {
                    episode.setStatusText(TimeFormatter.formatSize(context, current, context.getString(R.string.downloading_x_bytesize)));
                }

                episode.updateMenuItems();
            }
        }
        else if ("com.mivorio.dev232445.app387456.FileDownloader.broadcast.CANCELLED".equals(action))
        {
            String fileName = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
            if (fileName != null && fileName.length() > 0 && fileName.equals(episode.getCurrentUri()))
            {
                // A cancel shows the CANCELLED label and hides the bar, so a partial progress
                // value is not left on screen.
                episode.setStatus(CacheStatus.CANCELLED);

                if (episode.downloadProgress == null)
                {
                    episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
                }

                if (episode.downloadProgress != null)
                {
                    episode.downloadProgress.setVisibility(View.GONE);
                }

                episode.updateMenuItems();
            }
        }
        else if ("com.mivorio.dev232445.app387456.FileDownloader.broadcast.ERROR".equals(action))
        {
            String fileName = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
            if (fileName != null && fileName.length() > 0 && fileName.equals(episode.getCurrentUri()))
            {
                String errorMessage = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.ERROR_MESSAGE");

                // A non-empty message from the downloader is shown through error_message.
                // Otherwise the generic ERROR label is used, and the bar is hidden either way.
                if (errorMessage != null && errorMessage.length() > 0)
                {
                    episode.setStatusText(context.getString(R.string.error_message, errorMessage));
                }
                else
                {
                    episode.setStatus(CacheStatus.ERROR);
                }

                if (episode.downloadProgress == null)
                {
                    episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
                }

                if (episode.downloadProgress != null)
                {
                    episode.downloadProgress.setVisibility(View.GONE);
                }

                episode.updateMenuItems();
            }
        }
    }

    final Podcast9264_Episode episode;
}
