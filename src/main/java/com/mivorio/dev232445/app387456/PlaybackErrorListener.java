/*
 * Reacts to a resolved stream URL pair. It adopts the primary URL, or otherwise the alternate URL
 * while counting a retry. It then reschedules the next URL check unless the retry limit for the
 * current network type has been reached.
 */
package com.mivorio.dev232445.app387456;

/**
 * Handles the result of a stream URL lookup and schedules the next check
 */
final class PlaybackErrorListener implements StreamUrlListener {
	final AudioService service;

	PlaybackErrorListener(AudioService audioService) {
		this.service = audioService;
	}

	public final void onStreamUrlsResolved(String url, String altUrl) {
		// A successful lookup waits for the configured Wi-Fi or mobile delay, but never less than
		// 10000; for example, a configured 5000 still waits 10000.
		long delay = 10000;
		boolean onWifi = NetworkUtils.isWifiConnected(this.service);
		long configuredDelay;
		if (onWifi) {
			configuredDelay = AudioService.CHECK_DELAY_WIFI;
		} else {
			configuredDelay = AudioService.CHECK_DELAY_MOBILE;
		}
		if (configuredDelay >= 10000) {
			delay = configuredDelay;
		}
		// A null or empty URL, or "unspecified" in any letter case, counts as not resolved.
		if (url != null && !"".equals(url) && !"unspecified".equalsIgnoreCase(url)) {
			// Only a changed URL rebuilds the item, refreshes the item info and notifies
			// listeners; an equal URL leaves the item untouched.
			if (this.service.currentItem == null || !url.equals(this.service.currentItem.getUrl())) {
				AudioItemBuilder builder = new AudioItemBuilder(this.service.currentItem);
				builder.url = url;
				this.service.currentItem = builder.build();
				this.service.setItemInfo(this.service.createItemInfo());
				this.service.notifyItemChanged();
			}
			this.service.onUrlResolved();
		} else {
			if (altUrl != null && !"".equals(altUrl) && !"unspecified".equalsIgnoreCase(altUrl) &&
					(this.service.currentItem == null || !altUrl.equals(this.service.currentItem.getUrl()))) {
				AudioItemBuilder builder = new AudioItemBuilder(this.service.currentItem);
				builder.url = altUrl;
				this.service.currentItem = builder.build();
				this.service.setItemInfo(this.service.createItemInfo());
				this.service.notifyItemChanged();
			}
			AudioService audioService = this.service;
			// Each failed primary lookup counts toward the retry limit, even when the alternate
			// URL was usable. The retry delay is capped at 60000.
			audioService.retryCount++;
			if (onWifi) {
				delay = AudioService.RETRY_DELAY_WIFI;
			} else {
				delay = AudioService.RETRY_DELAY_MOBILE;
			}
			if (delay > 60000) {
				delay = 60000;
			}
		}
		// Any pending check is cancelled before the next one is scheduled.
		this.service.cancelUrlCheck();
		int maxRetries = onWifi ? AudioService.MAX_RETRIES_WIFI : AudioService.MAX_RETRIES_MOBILE;
		// Once retryCount reaches the limit for the current network, no further check is
		// scheduled, but onUrlCheckFinished still runs.
		if (this.service.retryCount < maxRetries) {
			this.service.scheduleUrlCheck(this.service.currentItem.getUri(), delay);
		}
		this.service.onUrlCheckFinished();
	}
}
