package com.mivorio.dev232445.app387456;

public final class AudioItemBuilder {
    String title = "";
    String url = "";
    String name = "";
    /**
     * Defaults are empty strings and a duration of zero, so a built item never has null text
     * fields.
     */
    SourceType sourceType = SourceType.URI;
    String uri = "";
    String artwork = "";
    String subtitle = "";
    int duration = 0;

    public AudioItemBuilder() {
    }

    /**
     * Copies every field of the given item; a null item throws a NullPointerException.
     */
    public AudioItemBuilder(AudioItem audioItem) {
        this.title = audioItem.title;
        this.url = audioItem.url;
        this.name = audioItem.name;
        this.sourceType = audioItem.sourceType;
        this.uri = audioItem.uri;
        this.artwork = audioItem.artwork;
        this.subtitle = audioItem.subtitle;
        this.duration = audioItem.duration;
    }

    public final AudioItem build() {
        return new AudioItem(this, (byte) 0);
    }
}
