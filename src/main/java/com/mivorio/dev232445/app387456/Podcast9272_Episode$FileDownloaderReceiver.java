/*
 * Shows file-download progress, cancellation and failure for the episode screen's current track.
 * Each branch drops broadcasts whose FROM_URI is null, empty, or not the current track URL.
 * Progress updates write a byte-count text into the status line and drive the activity's download
 * progress bar. Cancel and error both hide that bar. Every matched broadcast ends by refreshing
 * the download menu items, whose visibility depends on the cache status.
 */
package com.mivorio.dev232445.app387456;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast9272_Episode$FileDownloaderReceiver extends BroadcastReceiver
{
    /**
     * Activity whose status text, progress bar and menu items are updated, read fresh on each
     * broadcast.
     */
    final Podcast9272_Episode episode;

    public Podcast9272_Episode$FileDownloaderReceiver(Podcast9272_Episode episode)
    {
        this.episode = episode;
    }


    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if ("com.mivorio.dev232445.app387456.FileDownloader.broadcast.PROGRESS".equals(action)) {
            String uri = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
            if ((uri != null) && (uri.length() > 0) && (uri.equals(episode.getCurrentFileUrl()))) {
                // Both counts default to 0 when the extra is missing.
                long downloaded = intent.getLongExtra("com.mivorio.dev232445.app387456.extra.PROGRESS_BYTES", 0);
                long total = intent.getLongExtra("com.mivorio.dev232445.app387456.extra.TOTAL_BYTES", 0);
                // With a known total, the text reads as x of y and the bar is scaled. A total of
                // 0, meaning missing or unknown, gives a size-only text and leaves the bar as it
                // was.
                if (total > 0) {
                    String res = TimeFormatter.formatProgress(context, downloaded, total, context.getString(R.string.downloading_x_of_y_bytesize));
                    episode.setStatusText(res);
                    // Both byte counts are converted the same way into the int values ProgressBar
                    // takes, so max and progress stay on one scale.
                    int d = TimeFormatter.toProgressValue(downloaded);
                    int t = TimeFormatter.toProgressValue(total);
                    if (episode.downloadProgress == null) {
                        episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
                    }
                    if (episode.downloadProgress != null) {
                        // The max is set before the progress, because a ProgressBar clamps
                        // progress to its current max.
                        episode.downloadProgress.setMax(t);
                        episode.downloadProgress.setProgress(d);
                        // The bar hides itself once the converted progress reaches the converted
                        // total, which is the case when downloaded equals total.
                        episode.downloadProgress.setVisibility((d < t) ? View.VISIBLE : View.GONE);
                    }
                } else {
                    String res = TimeFormatter.formatSize(context, downloaded, context.getString(R.string.downloading_x_bytesize));
                    episode.setStatusText(res);
                }
                // Called after every progress tick so that the download and cancel items follow
                // the cache status as it changes.
                episode.updateDownloadItems();
            }
        } else if ("com.mivorio.dev232445.app387456.FileDownloader.broadcast.CANCELLED".equals(action)) {
            String url = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
            if ((url != null) && (url.length() > 0) && (url.equals(episode.getCurrentFileUrl()))) {
                // The CANCELLED label is set before the bar is hidden and the menu items are
                // refreshed.
                episode.updateStatusText(CacheStatus.CANCELLED);
                if (episode.downloadProgress == null) {
                    episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
                }
                if (episode.downloadProgress != null) {
                    episode.downloadProgress.setVisibility(View.GONE);
                }
                episode.updateDownloadItems();
            }
        } else if ("com.mivorio.dev232445.app387456.FileDownloader.broadcast.ERROR".equals(action)) {
            String url = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
            if ((url != null) && (url.length() > 0) && (url.equals(episode.getCurrentFileUrl()))) {
                String message = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.ERROR_MESSAGE");
                // A non-empty message fills the error template. Otherwise the generic ERROR label
                // is shown.
                if ((message != null) && (message.length() > 0)) {
                    episode.setStatusText(context.getString(R.string.error_message, message));
                } else {
                    episode.updateStatusText(CacheStatus.ERROR);
                }
                if (episode.downloadProgress == null) {
                    episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
                }
                if (episode.downloadProgress != null) {
                    episode.downloadProgress.setVisibility(View.GONE);
                }
                episode.updateDownloadItems();
            }
        }
    }
}
