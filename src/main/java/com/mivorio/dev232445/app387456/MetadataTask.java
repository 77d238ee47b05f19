/*
 * Loads track tags off the main thread. doInBackground passes the first execute argument to
 * extractInfo. onPostExecute then hands the resulting TrackInfo to the listener unless the task
 * was cancelled. onCancelled drops the listener, so a cancelled task does not report back.
 */
package com.mivorio.dev232445.app387456;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

public final class MetadataTask extends AsyncTask implements TrackLoadTask {
    private TrackInfoCallback listener;

    public MetadataTask(TrackInfoCallback aListener) {
        listener = aListener;
    }

    /**
     * Reads the tags of an asset's descriptor, or of a remote file's URL for UrlLoadTask; a null
     * source, or any failure, yields TrackInfo.empty().
     */
    static TrackInfo extractInfo(Object source) {
        AssetFileDescriptor assetFileDescriptor;
        if (source == null) {
            return TrackInfo.empty();
        }
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        if (source != null) {
            try {
                if (source instanceof AssetFileDescriptor) {
                    assetFileDescriptor = (AssetFileDescriptor) source;
                    // Asset files are read through their descriptor with start offset and length,
                    // since an asset can sit inside a larger packed file.
                    mediaMetadataRetriever.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
                } else {
                    // Any other source is cast to String and read as a URL with no extra headers.
                    // A non-String source throws ClassCastException, which the RuntimeException
                    // handler catches.
                    mediaMetadataRetriever.setDataSource((String) source, new HashMap<String, String>());
                }
                TrackInfoBuilder builder = new TrackInfoBuilder();
                // Artist falls back to key 13 when key 2 is missing. Each key is read by a
                // separate extractMetadata call, so key 2 is read twice when present.
                TrackInfo info = builder.setTitle(mediaMetadataRetriever.extractMetadata(7)).setArtist((mediaMetadataRetriever.extractMetadata(2) == null) ? mediaMetadataRetriever.extractMetadata(13) : mediaMetadataRetriever.extractMetadata(2)).setAlbum(mediaMetadataRetriever.extractMetadata(1)).setYear(mediaMetadataRetriever.extractMetadata(8)).setDuration(mediaMetadataRetriever.extractMetadata(9)).setGenre(mediaMetadataRetriever.extractMetadata(6)).build();
                return info;
            } catch (IllegalArgumentException e) {
                IllegalArgumentException illegalArgumentException = e;
                illegalArgumentException.printStackTrace();
            } catch (RuntimeException e2) {
                RuntimeException runtimeException = e2;
                runtimeException.printStackTrace();
            } finally {
                try {
                    // Release runs on every path, including the successful return of the built
                    // info.
                    mediaMetadataRetriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return TrackInfo.empty();
    }


    protected final void onCancelled() {
        listener = null;
    }

    protected final void onPostExecute(Object obj) {
        TrackInfo info = (TrackInfo) obj;
        if (!isCancelled() && listener != null) {
            listener.onTrackInfoLoaded(info);
        }
    }

    protected final Object doInBackground(Object[] objArr) {
        // Only the first argument is used; an empty argument array throws
        // ArrayIndexOutOfBoundsException before any extraction.
        return extractInfo(objArr[0]);
    }
}
