/*
 * Collects the fields of an audio item and turns them into an AudioItem on build. The fields start
 * as empty strings, a URI source type and zero duration, or are copied from an existing item.
 */
package com.mivorio.dev232445.app387456;

public final class AudioItemBuilder {
    String title = "";
    String url = "";
    String artist = "";
    SourceType sourceType = SourceType.URI;
    String uri = "";
    String album = "";
    String description = "";
    String date = "";
    int duration = 0;

    public AudioItemBuilder() {
    }

    /**
     * Callers change one copied field, such as url, and build a new item, leaving the source
     * item's fields as they were.
     */
    public AudioItemBuilder(AudioItem audioItem) {
        this.title = audioItem.title;
        this.url = audioItem.url;
        this.artist = audioItem.artist;
        this.sourceType = audioItem.sourceType;
        this.uri = audioItem.uri;
        this.album = audioItem.album;
        this.description = audioItem.description;
        this.date = audioItem.date;
        this.duration = audioItem.duration;
    }

    public final AudioItem build() {
        return new AudioItem(this, (byte) 0);
    }
}
