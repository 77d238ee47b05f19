/*
 * Builds Podcast9262's track info from stream metadata and opens dialog 2 after dismissing dialog
 * 3. The title and description come from the item; the stream block is filled only when metadata
 * exists. Artist, album and year are always blanked.
 */
package com.mivorio.dev232445.app387456;

final class ShareTargetInfoListener implements ShareTargetListener {
	ShareTargetInfoListener(Podcast9262 podcast, AudioItem item) {
		super();
		this.podcast = podcast;
		this.item = item;
	}

	final Podcast9262 podcast;

	final AudioItem item;

	@Override
	public final void onShareTargetSelected(StreamInfo info) {
		String status;
		this.podcast.removeDialog(3);
		this.podcast.pendingInfoItem = null;
		// No metadata, or the shared empty instance, gives the plain title and no stream block.
		if((info == null) || (info == StreamInfo.empty())) {
			this.podcast.trackInfoTitle = this.item.getTitle();
			this.podcast.trackInfoShoutcast = "";
		}
		else {
			String separator = System.getProperty("line.separator");
			if(info.getSongTitle().length() > 0) {
				// Two separators leave a blank line between the item title and the song title.
				this.podcast.trackInfoTitle = this.item.getTitle() + separator + separator + info.getSongTitle();
			}
			else {
				this.podcast.trackInfoTitle = this.item.getTitle();
			}

			// Any non-zero status counts as online.
			if(info.getStatus() != 0) {
				status = this.podcast.getString(R.string.metadata_status_online);
			}
			else {
				status = this.podcast.getString(R.string.metadata_status_offline);
			}

			// Builds five lines from string resources: status, current and unique listeners, peak,
			// maximum and bitrate.
			this.podcast.trackInfoShoutcast = status 
					+ separator 
					+ this.podcast.getString(
							R.string.metadata_current_listeners, 
							new Object[]{
									new Integer(info.getCurrentListeners()), 
									new Integer(info.getUniqueListeners())}
							) 
							+ separator 
							+ this.podcast.getString(
									R.string.metadata_peak_listeners, 
									new Object[]{
											new Integer(info.getPeakListeners())}
									) 
									+ separator 
									+ this.podcast.getString(
											R.string.metadata_max_listeners, 
											new Object[]{
													new Integer(info.getMaxListeners())}
											) 
											+ separator 
											+ this.podcast.getString(
													R.string.metadata_bitrate, 
													new Object[]{
															new Integer(info.getBitrate())}
													);
		}

		this.podcast.trackInfoArtist = "";
		this.podcast.trackInfoAlbum = "";
		this.podcast.trackInfoYear = "";
		this.podcast.trackInfoDescription = this.item.getDescription();
		this.podcast.trackInfoScrollY = 0;
		this.podcast.showingTrackInfo = true;
		// This listener clears trackInfoTask; trackLoadTask belongs to the other info path.
		this.podcast.trackInfoTask = null;
		this.podcast.showDialog(2);
	}
}
