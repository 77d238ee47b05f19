/*
 * Downloads one URL per queued intent into a file or directory on the service's worker thread,
 * holding a Wi-Fi lock during the transfer and reporting each stage as a broadcast. onHandleIntent
 * reads the source, destination, accept header, rejected MIME types and overwrite flag from
 * extras, calls downloadFile, then broadcasts either cancellation or completion. Cancel requests
 * arrive through onStartCommand on the main thread while a download may be running. onStartCommand
 * and onDestroy both set the volatile cancelled flag and the cancelled field of the progress
 * listener, which is handed to DownloadHelper.download.
 */
package com.mivorio.dev232445.app387456;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {

    /**
     * Written by the worker thread in onHandleIntent and read by onStartCommand on the main thread
     * to match a cancel request, hence volatile.
     */
    private volatile String currentUrl;
    /**
     * Reset at the start of each intent and checked after downloadFile returns to decide between
     * the cancelled and downloaded broadcasts.
     */
    private volatile boolean cancelled;
    /**
     * Replaced by a new listener for every download, so a cancel only reaches the transfer
     * currently in progress.
     */
    DownloadProgressListener progressListener;
    public FileDownloader() {
        super("FileDownloader");
    }

    /**
     * Returns the target file on success, or when the file already exists and overwrite is false;
     * returns null on a null argument or after an IOException, which is broadcast first. An
     * IllegalArgumentException from an unguessable file name is not caught here.
     */
    private File downloadFile(String from, String to, String acceptHeader, Collection<String> unacceptableMimeTypes, boolean overwrite) {
        if (from == null || to == null) return null;
        File targetFile = new File(to);
        // if the specified destination is a directory then the file name is guessed from the source url
        if (targetFile.isDirectory()) {
            // For example, a URL ending in /media/song.mp3 with a directory destination yields
            // that directory plus song.mp3.
            String filename = URLUtil.guessFileName(from, null, null);
            if (filename == null) throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
            targetFile = new File(targetFile, filename);
        }
        // An existing file is returned without the downloading broadcast, and onHandleIntent then
        // reports it as downloaded.
        if (!overwrite && targetFile.exists())
            return targetFile;

        WifiManager.WifiLock wifiLock = ((WifiManager) getSystemService(Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL, "Mivorio-FileDownloader");
        try {
            if (wifiLock != null) {
                // With reference counting off, the single release in finally undoes the acquire;
                // the isHeld check there also covers an acquire that threw.
                wifiLock.setReferenceCounted(false);
                try {
                    wifiLock.acquire();
                } catch (UnsupportedOperationException e) {
                    e.printStackTrace();
                }
            }
            String targetFilePath = targetFile.getAbsolutePath();
            broadcastDownloading(from, targetFilePath);
            progressListener = new DownloadProgressListener(this, from);
            if (from == null)
                throw new IllegalArgumentException("spec cannot be null");
            // The two timeouts are 30000 and 60000 milliseconds; a null connection skips the
            // transfer but still returns targetFile.
            HttpURLConnection connection = DownloadHelper.openConnection(from, acceptHeader, null, 30000, 60000);
            if (connection != null) {
                if (unacceptableMimeTypes != null && DownloadHelper.isUnacceptableContentType(connection, unacceptableMimeTypes)) {
                    connection.disconnect();
                    // FileNotFoundException is an IOException, so the catch below broadcasts this
                    // message and the method returns null.
                    throw new FileNotFoundException("Unacceptable content-type.");
                }
                DownloadHelper.download(connection, targetFile, progressListener);
            }
            return targetFile;
        } catch (IOException e) {
            e.printStackTrace();
            broadcastError(from, e.getMessage());
        }
        finally {
            if (wifiLock != null && wifiLock.isHeld())
                wifiLock.release();
        }
        return null;
    }

    private void broadcastError(String from, String error) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev232445.app387456.FileDownloader.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", from);
        intent.putExtra("com.mivorio.dev232445.app387456.extra.ERROR_MESSAGE", error);
        sendBroadcast(intent);
    }

    private void broadcastDownloading(String from, String to) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev232445.app387456.FileDownloader.broadcast.DOWNLOADING");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", from);
        intent.putExtra("com.mivorio.dev232445.app387456.extra.TO_PATH", to);
        sendBroadcast(intent);
    }

    private void broadcastDownloaded(String from, String to, boolean autoplay) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev232445.app387456.FileDownloader.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", from);
        intent.putExtra("com.mivorio.dev232445.app387456.extra.TO_PATH", to);
        intent.putExtra("com.mivorio.dev232445.app387456.extra.AUTOPLAY", autoplay);
        sendBroadcast(intent);
    }

    private void broadcastCancelled(String from) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev232445.app387456.FileDownloader.broadcast.CANCELLED");
        intent.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", from);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(intent);
    }

    /**
     * Package-visible rather than private, unlike the other broadcast helpers, and sends the byte
     * counts exactly as given.
     */
    final void broadcastProgress(String from, long bytesDownloaded, long totalBytes) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev232445.app387456.FileDownloader.broadcast.PROGRESS");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", from);
        intent.putExtra("com.mivorio.dev232445.app387456.extra.PROGRESS_BYTES", bytesDownloaded);
        intent.putExtra("com.mivorio.dev232445.app387456.extra.TOTAL_BYTES", totalBytes);
        sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        // Stops the running transfer through the listener's flag, as a cancel intent does.
        cancelled = true;
        if (progressListener != null)
            progressListener.cancelled = true;
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A cancel intent has done its work in onStartCommand; here it would only be reported as
        // an error for missing parameters.
        if ("com.mivorio.dev232445.app387456.FileDownloader.action.CANCEL".equals(intent.getAction()))
            return;
        // Cleared per intent so a cancel aimed at an earlier download does not mark this one as
        // cancelled.
        cancelled = false;
        currentUrl = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
        String saveTo = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.TO_PATH");
        String acceptHeader = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.ACCEPT_HEADER");
        ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra("com.mivorio.dev232445.app387456.extra.UNACCEPTABLE_MIME_TYPES");
        // Overwrite defaults to true, so an existing file is replaced unless the caller opts out.
        boolean overwrite = intent.getBooleanExtra("com.mivorio.dev232445.app387456.extra.OVERWRITE", true);
        if (currentUrl == null || saveTo == null) {
            // currentUrl may be null here, so receivers can get an error with no source URI.
            broadcastError(currentUrl, getString(R.string.error_invalid_parameters));
            return;
        }
        File saved = downloadFile(currentUrl, saveTo, acceptHeader, unacceptableMimeTypes, overwrite);
        // Cancellation takes priority over a returned file; when neither applies, downloadFile has
        // already broadcast the error.
        if (cancelled)
            broadcastCancelled(currentUrl);
        else if (saved != null) {
            boolean autoplay = intent.getBooleanExtra("com.mivorio.dev232445.app387456.extra.AUTOPLAY", false);
            broadcastDownloaded(currentUrl, saved.getAbsolutePath(), autoplay);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                if (action.equals("com.mivorio.dev232445.app387456.FileDownloader.action.CANCEL")) {
                    String from = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
                    // A null URI cancels whatever is running; an empty string never matches;
                    // otherwise it must equal the current URL, so a cancel for a queued but not
                    // yet started URL does nothing.
                    if (from == null || (from.length() > 0 && from.equals(currentUrl))) {
                        cancelled = true;
                        if (progressListener != null)
                            progressListener.cancelled = true;
                        // Reports currentUrl, not the requested URI, which matters when a null URI
                        // cancelled the running download.
                        broadcastCancelled(currentUrl);
                    }
                }
            }
        }
        // The cancel intent is still passed to super, so it is also queued for onHandleIntent,
        // which ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

}
