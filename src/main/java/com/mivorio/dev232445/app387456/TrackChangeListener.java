/*
 * Handles a selected stream. It cancels the pending lookup, then either stops the current request
 * when no stream URL is available, or adopts the stream URL into the current item and schedules a
 * metadata refresh. The refresh delay depends on whether Wi-Fi is connected.
 */
package com.mivorio.dev232445.app387456;

/**
 * Receives and processes track information updates
 */
final class TrackChangeListener implements ShareTargetListener {
    final AudioService service;

    /**
     * Initializes a new instance of the TrackChangeListener class.
     *
     * @param audioService The AudioService instance that this is registered to
     */
    TrackChangeListener(AudioService audioService) {
        this.service = audioService;
    }

    @Override
    public final void onShareTargetSelected(StreamInfo streamInfo) {
        this.service.cancelPendingLookup();
        String streamUrl = null;

        // Both null and StreamInfo.empty(), compared by reference, count as having no stream.
        if (!(streamInfo == null || streamInfo == StreamInfo.empty())) {
            streamUrl = streamInfo.getStreamUrl();
        }
        // With a null or empty URL, the current request, if there is one, is stopped and nothing
        // is scheduled.
        if (streamUrl == null || "".equals(streamUrl)) {
            if (this.service.currentRequest != null) {
                this.service.stop(this.service.currentRequest.getKey());
            }
            return;
        }
        // The item is rebuilt and listeners are notified only when the URL differs.
        if (this.service.currentItem == null || !streamUrl.equals(this.service.currentItem.getUrl())) {
            AudioItemBuilder builder = new AudioItemBuilder(this.service.currentItem);
            builder.url = streamUrl;
            this.service.currentItem = builder.build();
            this.service.setItemInfo(this.service.createItemInfo());
            this.service.notifyItemChanged();
        }
        // The refresh is keyed to the current item's key and delayed by the Wi-Fi or mobile
        // track-info delay.
        long uiFuzzTimespan = NetworkUtils.isWifiConnected(this.service) ? AudioService.TRACK_INFO_DELAY_WIFI : AudioService.TRACK_INFO_DELAY_MOBILE;
        this.service.scheduleMetadataRefresh(this.service.currentItem.getKey(), uiFuzzTimespan);
    }

}
