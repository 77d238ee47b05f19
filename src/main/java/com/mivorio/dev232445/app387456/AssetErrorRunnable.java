package com.mivorio.dev232445.app387456;

/**
 * Posted when a Podcast9266 asset cannot be opened for its tags: the track-info dialog shows what
 * the item itself says.
 */
final class AssetErrorRunnable implements Runnable {
    final Podcast9266 podcast;
    final AudioItem item;

    AssetErrorRunnable(Podcast9266 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    public void run() {
        new TrackInfoListener(podcast, item).onTrackInfoLoaded(null);
    }
}
