/*
 * Shows one podcast episode from the shared playlist and lets the user play, pause, stop, rewind,
 * stream, download or delete it. onStart binds AudioService and AudioCacheService and registers
 * three broadcast receivers; onStop saves the cache and releases all of them, so most methods test
 * audioService and cacheService for null first. loadTrack fills the text views, then derives the
 * status, seek bar and menu items from whichever services are bound. The receivers call the same
 * package-visible methods for events on the current episode URL. trackIndex survives recreation
 * and is compared with the service's track to decide whether controls and broadcasts apply here.
 */
package com.mivorio.dev232445.app387456;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.Date;

public class Podcast9260_Episode extends SherlockActivity
{
	/**
	 * Null until assigned after binding, and reset to null in onStop after unbinding. Playback
	 * controls either test it directly or go through isServicePlayingPlaylist or
	 * isServicePlayingTrack, which test it.
	 */
	protected AudioService audioService;
	/**
	 * onStop unbinds audioConnection when this or audioBinding is true, then clears both together
	 * with audioService.
	 */
	boolean audioBound;
	/**
	 * Set before bindService is called, so onStart skips a second bind while one is already
	 * requested; onStop clears it after unbinding.
	 */
	private boolean audioBinding;
	/**
	 * Same lifecycle as audioService but for the cache service. When it is null, download, delete
	 * and cache-save requests are sent as intents to AudioCacheService instead of direct calls.
	 */
	protected AudioCacheService cacheService;
	boolean cacheBound;
	/**
	 * Does for the cache connection what audioBinding does for the audio connection, and is
	 * checked in onStart and onStop.
	 */
	private boolean cacheBinding;
	boolean serviceFlag;
	protected Playlist playlist;
	/**
	 * -1 means not yet resolved. onCreate looks it up once with UiHelper.getActivityIndex, and a
	 * negative result there makes the action bar fall back to the app name.
	 */
	int iconResId = -1;
	/**
	 * Index of the displayed episode in playlist, or -1 when there is none. loadTrack changes it
	 * only when the playlist returns an item for the requested index, and onSaveInstanceState
	 * stores it under "Track".
	 */
	int trackIndex = -1;
	
	/**
	 * These are captured in onCreateOptionsMenu so that refreshGotoItem, refreshMenuItems and
	 * onPrepareOptionsMenu can toggle visibility later. All four stay null until the menu is
	 * created, and each use checks for that.
	 */
	private MenuItem gotoItem;	
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
	/**
	 * While this is false, onCreateOptionsMenu removes the share item instead of wiring up a share
	 * intent.
	 */
	private boolean showShareMenu = false;
	/**
	 * Static, so one lookup helper is shared by every instance of this screen; here it only
	 * fetches the "button_grid" resource for the action bar.
	 */
	private static ResourceLookup themeProvider = new ResourceLookup();
	
	/**
	 * Each receiver is created and registered in onStart only while its field is null, and is
	 * unregistered and nulled in onStop, so none is ever registered twice.
	 */
	private Podcast9260_Episode$AudioServiceReceiver audioReceiver;
	private Podcast9260_Episode$FileDownloaderReceiver downloaderReceiver;
	private Podcast9260_Episode$AudioCacheServiceReceiver cacheReceiver;
	
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;
	private ImageView frostingView;
	/**
	 * Package-visible so the receivers can update it directly. currentTimeText also gates
	 * startProgressTimer, which does nothing until setCurrentTime has looked this view up.
	 */
	TextView currentTimeText;
	private TextView totalTimeText;
	SeekBar seekBar;
	private TextView statusText;
	/**
	 * Looked up lazily by the cache and downloader receivers, which show it while bytes arrive and
	 * hide it on completion, cancel or error.
	 */
	ProgressBar downloadProgress;
	/**
	 * Context item 15 passes this to startPlayback, so a non-stream preference makes an uncached
	 * cacheable episode download instead of stream.
	 */
	protected PlayMode playMode = PlayMode.STREAM;
	
	/**
	 * Created on the thread that constructs the activity. The cache receiver posts a delayed
	 * runnable on it after a file is deleted.
	 */
	final Handler handler = new Handler();
	
	/**
	 * onCreate attaches these two listeners permanently to the play and pause buttons.
	 * updatePlayPauseButtons puts one of them on the buttons container, depending on whether the
	 * player is playing.
	 */
	private Podcast9260EpisodeActionClickListener playClickListener = new Podcast9260EpisodeActionClickListener(this, (byte) 0);
	private Podcast9260EpisodePlayClickListener pauseClickListener = new Podcast9260EpisodePlayClickListener(this, (byte) 0);
	
	private ServiceConnection audioConnection = new Podcast9260EpisodeServiceConnection(this);
	
	private ServiceConnection cacheConnection = new Podcast9260EpisodeCacheConnection(this);
	
	/**
	 * Started and stopped through startProgressTimer and stopProgressTimer as the player state
	 * changes.
	 */
	private ProgressTicker progressTimer = new ProgressTicker(new Podcast9260EpisodeVisibilityToggle(this));
	
	/**
	 * Looks the seek bar up once and caches it in seekBar; onStop nulls the field so the next call
	 * finds the view again. Callers null-check the returned value and then use the seekBar field,
	 * which refers to the same object.
	 */
	final SeekBar getSeekBar()
	{
		if (seekBar == null)
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		
		return seekBar;
	}
	
	/**
	 * Static flag checked by onCreateContextMenu and onPrepareOptionsMenu; while it is false the
	 * download entries are never offered.
	 */
	private static boolean downloadEnabled = true;
	
	/**
	 * The cache status wins unless it is NONE or the cache service is unbound. Example: the player
	 * reports Playing for an episode the cache has no record of, so statusOrDefault(url, PLAYING)
	 * returns PLAYING; if the cache says DOWNLOADING, that is returned instead.
	 */
	final CacheStatus statusOrDefault(String fileName, CacheStatus defaultStatus)
	{
		CacheStatus status = CacheStatus.NONE;		
		
		if (cacheService != null)
			status = cacheService.getStatus(fileName);
		
		if (status == CacheStatus.NONE)
			status = defaultStatus;
		
		return status;
	}
	
	/**
	 * Displays the episode at index track and syncs the controls with the services. Nothing
	 * happens when there is no playlist or getItem returns null; in that case trackIndex keeps its
	 * old value and the previous episode stays on screen.
	 */
	void loadTrack(int track)
	{
		String title = "";
		String description = "";
		String date = "";
		String author = "";
		
		
		if (playlist != null)
		{
			AudioItem item = playlist.getItem(track);
			
			if (item != null)
			{
				if (track != trackIndex) resetProgress();
				trackIndex = track;
				
				title = item.getTitle();
				description = item.getDescription();
				author = item.getArtist();
				
				// A parsable date is shown relative to now, at minute resolution with abbreviated
				// units and month. A date DateParser cannot read is shown as the raw string. A
				// null or empty date leaves date empty, so the date view is hidden below.
				if (item.getDate() != null && item.getDate().length() > 0)
				{
					Date parsedDate = DateParser.parse(item.getDate());
					Date currentDate = new Date();
					
					if (parsedDate != null)
						date = String.valueOf(DateUtils.getRelativeTimeSpanString(parsedDate.getTime(), currentDate.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH));
					else
						date = item.getDate();
				}
		
				TextView titleView = (TextView)this.findViewById(R.id.title_text);
				if (titleView != null)
					titleView.setText(title);
				
				TextView trackView = (TextView)this.findViewById(R.id.track_text);
				if (trackIndex != -1 && playlist != null)
				{
					// x_of_y receives a one-based position: trackIndex 0 in a 12-item playlist
					// gives the arguments 1 and 12.
					String trackString = getString(R.string.x_of_y, trackIndex + 1, playlist.size());
					
					if (trackView != null)
					{
						trackView.setText(trackString);
						trackView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (trackView != null)
						trackView.setVisibility(View.GONE);
				}
		
				TextView dateView = (TextView)this.findViewById(R.id.date_text);
				if (date != null && date.length() > 0)
				{
					if (dateView != null)
					{
						dateView.setText(date);
						dateView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (dateView != null)
						dateView.setVisibility(View.GONE);
				}
		
				TextView descriptionText = (TextView)this.findViewById(R.id.description_text);
				if (descriptionText != null)
				{
					// A null description shows the no_description string, while an empty
					// description is shown as empty text.
					if (description != null)
						descriptionText.setText(description);
					else
						descriptionText.setText(getString(R.string.no_description));
				}
		
				TextView artistHeading = (TextView)this.findViewById(R.id.artist_heading);
				View artistLine = this.findViewById(R.id.artist_line);
				TextView artistText = (TextView)this.findViewById(R.id.artist_text);
				
				if (author.length() > 0)
				{
					if (artistHeading != null)
						artistHeading.setVisibility(View.VISIBLE);
					
					if (artistLine != null)
						artistLine.setVisibility(View.VISIBLE);
					
					if (artistText != null)
					{
						artistText.setText(author);
						artistText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (artistHeading != null)
						artistHeading.setVisibility(View.GONE);
					
					if (artistLine != null)
						artistLine.setVisibility(View.GONE);
					
					if (artistText != null)
						artistText.setVisibility(View.GONE);
				}
				
				// Status and the saved resume position are read from the cache before any player
				// state is applied. An episode listened to partway therefore shows its last
				// position even when nothing is playing.
				updateStatus(item.getUri());
				
				// The item duration is in seconds, while the seek bar works in milliseconds to
				// match formatMillis elsewhere: 1800 s gives a max of 1,800,000. A duration of 0
				// or less leaves the previous max and total time untouched.
				if (item.getDuration() > 0)
				{
					setTotalTime(TimeFormatter.formatSeconds(item.getDuration()));
					
					if (getSeekBar() != null)
						seekBar.setMax(item.getDuration() * 1000);
				}
				
				updateProgressFromCache(item.getUri());
				
				refreshGotoItem();
				
				refreshMenuItems();
				
				// Mirrors the player state the same way the audio receiver does for STATE_CHANGED.
				// Playing refreshes the seek bar and timer, Paused stops the timer and Stopped
				// zeroes the progress. Preparing shows the buffering message only for a cacheable
				// episode that is not already cached.
				if (audioService != null)
				{
					updatePlayPauseButtons(audioService.isPlaying());
					
					PlayerState state = audioService.getPlayerState();
					
					if (state == PlayerState.Playing)
					{
						updateSeekBar();
						startProgressTimer();
						setStatusText(statusOrDefault(getCurrentUrl(), CacheStatus.PLAYING));
					}
					else if (state == PlayerState.Paused)
					{
						stopProgressTimer();
						setStatusText(CacheStatus.PAUSED);
					}
					else if (state == PlayerState.Stopped)
					{
						resetProgress();
						startProgressTimer();
						setStatusText(statusOrDefault(getCurrentUrl(), CacheStatus.STOPPED));
					}
					else if (state == PlayerState.Preparing)
					{
						startProgressTimer();
		
						if (playlist != null)
						{
							AudioItem currentItem = playlist.getItem(trackIndex);
							
							if (currentItem != null)
							{
								if (currentItem.isRemote()
									&& !(cacheService != null && cacheService.isCached(currentItem.getUri())))
								{
									setStatusMessage(getString(R.string.buffering));
								}
							}
						}
					}
				}
				
				String iconString = "Podcast (" + UiHelper.getActivityTitle(this, iconResId) + ")";
			}
		}
	}
	
	void startAndBindService(Intent intent)
	{
		// startService comes first so the service is started as well as bound; on Android a
		// started service keeps running after its last client unbinds. When already bound, no new
		// bind is made and only the seek bar is refreshed from the service.
		startService(intent);
		
		if (!audioBound)
		{
			audioBinding = true;
			bindService(intent, audioConnection, BIND_AUTO_CREATE);
		}
		else
		{
			updateSeekBar();
		}
	}
	
	private static void addMenuItem(ContextMenu menu, int id, int resourceId)
	{
		// Skips ids already in the menu, so repeated calls cannot add a duplicate entry.
		if (menu.findItem(id) == null)
			menu.add(0, id, 0, resourceId);
	}
	
	void startPlayback(PlayMode defaultPlayMode)
	{
		// Chooses how to play the displayed episode, and does nothing without a playlist or a
		// valid trackIndex. Streams and local items always go to the player. Cacheable items play
		// from the cache when cached, stream when defaultPlayMode is STREAM, and otherwise start a
		// download whose third argument matches the AUTOPLAY extra used for download-and-play.
		// Unsupported items, and items that are neither stream, local nor cacheable, do nothing.
		if (playlist != null && playlist.isValidIndex(trackIndex))
		{
			if (audioService != null)
			{
				// The service is handed this playlist and reset before the PLAY intent is sent, so
				// the intent's TRACK_INDEX refers to this playlist's items.
				audioService.setPlaylist(playlist);
				audioService.syncPlaylist();
				audioService.setUserInitiated(true);
			}
			
			AudioItem currentItem = playlist.getItem(trackIndex);
			
			if (currentItem != null)
			{
				if (currentItem.isLocalFile() || currentItem.isLiveStream())
				{
					// Play the stream!
					Intent startPlay = new Intent("com.mivorio.dev232445.app387456.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
					startPlay.putExtra("com.mivorio.dev232445.app387456.extra.TRACK_INDEX", trackIndex);
					startPlay.putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 2);
					// The seek bar position, in milliseconds, becomes the start position. It is
					// also stored in the cache so it survives as the episode's resume point.
					int seekTo = getSeekPosition();
					startPlay.putExtra("com.mivorio.dev232445.app387456.extra.SEEK_TO", seekTo);			
					
					if (cacheService != null)
						cacheService.setPosition(currentItem.getUri(), seekTo);
					
					setStatusText(CacheStatus.PLAYING);
									
					startAndBindService(startPlay);
				}
				else if (!currentItem.isUnsupported())
				{
					if (currentItem.isRemote())
					{
						if (cacheService != null)
						{
							if (cacheService.isCached(currentItem.getUri()))
							{
								// Play the cached file
								Intent startPlay = new Intent("com.mivorio.dev232445.app387456.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
								startPlay.putExtra("com.mivorio.dev232445.app387456.extra.TRACK_INDEX", trackIndex);
								startPlay.putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 2);
								int seekTo = getSeekPosition();
								startPlay.putExtra("com.mivorio.dev232445.app387456.extra.SEEK_TO", seekTo);			
								
								cacheService.setPosition(currentItem.getUri(), seekTo);
								
								// A cached episode that the service is already streaming keeps the
								// STREAMING label rather than PLAYING.
								if (audioService != null
										&& isCurrentTrack(audioService.getCurrentItem().getUri())
										&& audioService.isStreaming())
								{
									setStatusText(CacheStatus.STREAMING);
								}
								else
								{
									setStatusText(CacheStatus.PLAYING);
								}
											
								startAndBindService(startPlay);
							}
							else
							{
								if (defaultPlayMode == PlayMode.STREAM)
								{
									// Play the stream!
									Intent startPlay = new Intent("com.mivorio.dev232445.app387456.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
									startPlay.putExtra("com.mivorio.dev232445.app387456.extra.TRACK_INDEX", trackIndex);
									startPlay.putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 2);
									int seekTo = getSeekPosition();
									startPlay.putExtra("com.mivorio.dev232445.app387456.extra.SEEK_TO", seekTo);			
									
									cacheService.setPosition(currentItem.getUri(), seekTo);
									
									// The reverse case: an uncached episode that the service is
									// already playing from a file is labelled PLAYING, not
									// STREAMING.
									if (audioService != null
											&& isCurrentTrack(audioService.getCurrentItem().getUri())
											&& audioService.isPlayingLocalFile())
									{
										setStatusText(CacheStatus.PLAYING);
									}
									else
									{
										setStatusText(CacheStatus.STREAMING);
									}
												
									startAndBindService(startPlay);
								}
								else
								{								
									// canDownload rejects episodes already queued, downloading,
									// downloaded or playing, so repeated taps do not queue the
									// same URL twice.
									if (canDownload(currentItem.getUri()))
									{
										String url = currentItem.getUri();
										
										if (url != null && url.length() > 0)
										{
											if (StorageChecker.isExternalStorageAvailable())
											{
												// The position is saved before the download starts,
												// so playback can resume there once the file
												// arrives.
												cacheService.setPosition(currentItem.getUri(), getSeekPosition());
												
												boolean start = cacheService.download(url, false, true);
												
												if (!start)
													Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
											}
											else
											{
												Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
											}
										}
									}
								}
							}
						}
						else
						{
							Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
						}
					}
				}
			}
		}
	}
	
	/* ======================================================
	/* Update UI
	/* ====================================================== */
	
	void updatePlayPauseButtons(boolean isPlaying)
	{
		// Looks each view up once and keeps it. Exactly one of the play and pause buttons is
		// visible, and the container's click listener is swapped to match, so the container always
		// carries the listener of the visible button.
		if (playButton == null)
			playButton = (ImageButton)this.findViewById(R.id.play);
		
		if (pauseButton == null)
			pauseButton = (ImageButton)this.findViewById(R.id.pause);
		
		if (buttonsView == null)
			buttonsView = (View)this.findViewById(R.id.buttons);
		
		if (buttonsView != null)
			buttonsView.setOnClickListener(isPlaying ? pauseClickListener : playClickListener);
		
		if (playButton != null)
			playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
		
		if (pauseButton != null)
			pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
	}
	
	private boolean canDownload(String url)
	{
		// Returns false when the cache service is unbound. Otherwise it returns true for every
		// status except QUEUED, DOWNLOADING, DOWNLOADED and PLAYING; for example NONE, CANCELLED
		// or ERROR allow a new download.
		boolean result = false;
		
		if (cacheService != null)
		{
			CacheStatus status = cacheService.getStatus(url);
			
			if (status != CacheStatus.QUEUED
					&& status != CacheStatus.DOWNLOADING
					&& status != CacheStatus.DOWNLOADED
					&& status != CacheStatus.PLAYING)
			{
				result = true;
			}
		}
		
		return result;
	}
	
	private boolean isServicePlayingPlaylist()
	{
		// True when the service is bound and holds a playlist that isSame reports as this one,
		// regardless of which track it is on or whether it is playing.
		boolean result = false;
		
		if (audioService != null
				&& playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist()))
		{
			result = true;
		}
		
		return result;
	}
	
	private boolean isQueuedOrDownloading(String url)
	{
		// The context and options menus use this to decide whether to offer cancelling. It returns
		// false when the cache service is unbound.
		boolean result = false;
		
		if (cacheService != null)
		{
			CacheStatus status = cacheService.getStatus(url);
			
			if (status == CacheStatus.QUEUED
					|| status == CacheStatus.DOWNLOADING)
			{
				result = true;
			}
		}
		
		return result;
	}
	
	private boolean isServicePlayingTrack()
	{
		// Adds to isServicePlayingPlaylist the requirement that the service's track index equals
		// trackIndex. It still says nothing about whether audio is playing or paused.
		boolean result = false;
		
		if (audioService != null
				&& playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist())
				&& audioService.getTrackIndex() == trackIndex)
		{
			result = true;
		}
		
		return result;
	}
	
	final boolean isCurrentTrack(String fileName)
	{
		// Null or empty names always yield false, so broadcasts that lack a file extra never match
		// the displayed episode.
		boolean result = false;
		
		if (fileName != null && fileName.length() > 0)
		{
			String currentUrl = getCurrentUrl();
			
			if (fileName.equals(currentUrl))
				result = true;
		}
		
		return result;
	}
	
	final void pausePlayback()
	{
		// Acts only when the service holds this playlist at this track. The cache entry is marked
		// PAUSED before the PAUSE intent is sent, so lookups through statusOrDefault report PAUSED
		// at once.
		if (audioService != null
				&& playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist())
				&& audioService.getTrackIndex() == trackIndex)
		{
			if (cacheService != null)
				cacheService.setStatus(getCurrentUrl(), CacheStatus.PAUSED);
			
			startService(new Intent("com.mivorio.dev232445.app387456.audio.action.PAUSE", null, getApplicationContext(), AudioService.class));
		}
	}
	
	final void setStatusMessage(String message)
	{
		// Shows free text such as the buffering, deleted or error messages; setStatusText is the
		// variant for CacheStatus values.
		if (statusText == null)
			statusText = (TextView)this.findViewById(R.id.status_text);
		
		if (statusText != null)
			statusText.setText(message);
	}
	
	private int getSeekPosition()
	{
		// Returns the seek bar's progress in milliseconds, or 0 when the view is not found.
		int seekTo = 0;
		
		if (getSeekBar() != null)		
			seekTo = seekBar.getProgress();
		
		return seekTo;
	}
	
	final void updateStatus(String fileName)
	{
		// While the cache service is unbound, the label is left as it was.
		if (cacheService != null)
		{
			setStatusText(cacheService.getStatus(fileName));
		}
	}
	
	final String getCurrentUrl()
	{
		// Returns an empty string when there is no playlist. The receivers compare against it only
		// after checking that their own URI is non-empty, so it never matches a broadcast.
		String result = "";

		if (playlist != null)
		{
			result = playlist.getUri(trackIndex);
		}
		
		return result;
	}
	
	final void updateProgressFromCache(String fileName)
	{
		// Only a positive saved position moves the seek bar; 0 or a missing entry leaves the
		// current progress shown.
		if (cacheService != null)
		{
			int progress = cacheService.getPosition(fileName);
			
			if (progress > 0 && getSeekBar() != null)
			{
				seekBar.setProgress(progress);
				setCurrentTime(TimeFormatter.formatMillis(progress));
			}
		}
	}
	
	final void refreshGotoItem()
	{
		// The go-to item appears when the service is playing this playlist but the playlist's
		// current index is not the displayed track, for example displaying track 2 while the
		// playlist is on track 5. The menu is invalidated only when the visibility actually
		// changes.
		if (gotoItem != null)
		{
			boolean visible = gotoItem.isVisible();
			boolean makeVisible = (audioService != null
									&& trackIndex != -1
									&& isServicePlayingPlaylist()
									&& !(playlist != null && playlist.getCurrentIndex() == trackIndex));
						
			if (visible != makeVisible)
			{
				gotoItem.setVisible(makeVisible);
				invalidateOptionsMenu();
			}
		}
	}
	
	private void setTotalTime(String time)
	{
		if (totalTimeText == null)
			totalTimeText = (TextView)this.findViewById(R.id.time_total);
		
		if (totalTimeText != null)
			totalTimeText.setText(time);
	}
	
	final void refreshMenuItems()
	{
		// canPlay here means the episode is cacheable but not yet in the cache. Download shows
		// when canPlay and canDownload hold, and cancel shows when canPlay holds and the status is
		// DOWNLOADING. Without both the cache service and a playlist, all three items are hidden.
		// invalidateOptionsMenu runs only if some visibility changed.
		boolean changed = false;
				
		if (cacheService != null && playlist != null)
		{
			String url = getCurrentUrl();
			
			AudioItem item = playlist.getItem(trackIndex);
			
			boolean canPlay = (item != null
					&& item.isRemote()
					&& !cacheService.isCached(url));
			
			if (downloadItem != null)
			{
				boolean visible = downloadItem.isVisible();
				
				boolean shouldBeVisible = (canPlay && canDownload(url));
				
				if (visible != shouldBeVisible)
				{
					downloadItem.setVisible(shouldBeVisible);
					
					changed = true;
				}
			}
			
			if (cancelDownloadItem != null)
			{
				boolean visible = cancelDownloadItem.isVisible();
				
				boolean shouldBeVisible = (canPlay && isQueuedOrDownloading(url));
				
				if (visible != shouldBeVisible)
				{
					cancelDownloadItem.setVisible(shouldBeVisible);
					
					changed = true;
				}
			}
			
			if (deleteItem != null)
			{
				boolean visible = deleteItem.isVisible();
				
				boolean shouldBeVisible = cacheService.isCached(getCurrentUrl());
				
				if (visible != shouldBeVisible)
				{
					deleteItem.setVisible(shouldBeVisible);
					
					changed = true;
				}
			}
		}
		else
		{
			if (downloadItem != null && downloadItem.isVisible())
			{
				downloadItem.setVisible(false);
				
				changed = true;
			}
			
			if (cancelDownloadItem != null && cancelDownloadItem.isVisible())
			{
				cancelDownloadItem.setVisible(false);
				
				changed = true;
			}
			
			if (deleteItem != null && deleteItem.isVisible())
			{
				deleteItem.setVisible(false);
				
				changed = true;
			}
		}
		
		if (changed)
			invalidateOptionsMenu();
	}
	
	final void setCurrentTime(String currentTime)
	{
		if (currentTimeText == null)
			currentTimeText = (TextView)this.findViewById(R.id.time_current);
		
		if (currentTimeText != null)
			currentTimeText.setText(currentTime);
		
	}
	
	final void resetProgress()
	{
		// Unlike getSeekBar, this also sets the time text, leaving the bar at 0 and the label at
		// "0:00".
		if (seekBar == null)
			seekBar = (SeekBar)this.findViewById(R.id.seekbar);
		
		if (seekBar != null)
			seekBar.setProgress(0);
		
		setCurrentTime("0:00");
	}
	
	final void updateSeekBar()
	{
		// Always looks the seek bar up again. If the service is prepared and on this playlist's
		// displayed track, duration and position come from the service in milliseconds; otherwise
		// progress comes from the cache's saved position, or 0. The change listener is reattached
		// on every call, and the play/pause buttons show playing only when the service is on this
		// track.
		seekBar = (SeekBar)this.findViewById(R.id.seekbar);
		
		if (seekBar != null && audioService != null)
		{					
			boolean isPlaylist = (playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
			boolean isCurrent = (isPlaylist && audioService.getTrackIndex() == trackIndex); 
			
			if (audioService.isPrepared() && isCurrent)
			{						
				seekBar.setMax(audioService.getDuration());
				
				int pollTime = audioService.getPosition();
				
				if (pollTime > 0)
				{
					seekBar.setProgress(pollTime);	
					setCurrentTime(TimeFormatter.formatMillis(pollTime));
				}
				else
				{
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
				
				int trackTime = audioService.getDuration();
				
				if (trackTime > 0)
				{
					setTotalTime(TimeFormatter.formatMillis(trackTime));
				}
				else
				{
					setTotalTime("0:00");
				}
				
				// While playing, progressUpdater is posted to run one second later on the UI
				// thread.
				if (audioService.isPlaying())
					seekBar.postDelayed(progressUpdater, 1000);
			}
			else
			{					
				AudioItem item = null;
				
				if (playlist != null)					
					item = playlist.getItem(trackIndex);
				
				if (cacheService != null && item != null)
				{
					int progress = cacheService.getPosition(item.getUri());
					
					if (progress > 0)
					{
						seekBar.setProgress(progress);
						setCurrentTime(TimeFormatter.formatMillis(progress));
					}
					else
					{
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				else
				{
					seekBar.setProgress(0);
				}
			}
			
			seekBar.setOnSeekBarChangeListener(new Podcast9260EpisodeSeekListener(this));
			
			boolean isPlaying = (audioService.isPlaying() && isCurrent);
			updatePlayPauseButtons(isPlaying);
		}
	}
	
	/**
	 * Created at construction with a reference to this activity; updateSeekBar schedules it
	 * through the seek bar.
	 */
	Runnable progressUpdater = new Podcast9260EpisodeProgressUpdater(this);
	
	/* ======================================================
	/* Progress Timer UI
	/* ====================================================== */
	final void stopProgressTimer()
	{
		// The timer is restarted by startProgressTimer on the next Playing, Stopped or Preparing
		// state.
		if (progressTimer != null)
			progressTimer.startBlinking();
	}
	
	final void startProgressTimer()
	{
		if (progressTimer != null)
		{
			// The timer starts only after setCurrentTime has looked up currentTimeText; the time
			// label is made visible at the same moment.
			if (currentTimeText != null)
			{
				progressTimer.stopBlinking();
				currentTimeText.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/* ======================================================
	/* Activity Callbacks
	/* ====================================================== */
	
	@Override
	public void onBackPressed()
	{
		// Runs the shared back hook and then finishes this activity directly instead of calling
		// super.
		ActivityHooks.onBackPressed(this);
		
		finish();
	}
	
	/**
	 * Handles the ids added in onCreateContextMenu. When the cache service is unbound, download
	 * and delete are sent as intents to AudioCacheService, while cancel is dropped. Ids not listed
	 * fall through to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		boolean handled = true;
		
		switch (item.getItemId())
		{
			// Id 11 downloads and then plays (AUTOPLAY true, third argument true); id 12 only
			// downloads.
			case 11:
				if (cacheService != null)
				{
					cacheService.download(getCurrentUrl(), false, true);
				}
				else
				{
					// Cache service not bound; send the request as an intent
					Intent download = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					download.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", getCurrentUrl());
					download.putExtra("com.mivorio.dev232445.app387456.extra.AUTOPLAY", true);
					startService(download);
				}
				break;
				
			case 12:
				if (cacheService != null)
				{
					cacheService.download(getCurrentUrl(), false, false);
				}
				else
				{
					// Cache service not bound; send the request as an intent
					Intent download = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					download.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", getCurrentUrl());
					download.putExtra("com.mivorio.dev232445.app387456.extra.AUTOPLAY", false);
					startService(download);
				}
				break;
				
			case 13:
				if (cacheService != null)
				{
					cacheService.cancelDownload(getCurrentUrl());
				}
				break;
				
			// Id 14 always streams, whatever the preference; id 15 follows playMode.
			case 14:
				startPlayback(PlayMode.STREAM);
				break;
				
			case 15:
				startPlayback(playMode);
				break;
				
			case 16:
				if (isServicePlayingTrack())
				{
					pausePlayback();
				}
				break;
				
			case 17:
				if (isServicePlayingPlaylist())
				{
					startService(new Intent("com.mivorio.dev232445.app387456.audio.action.STOP", null, getApplicationContext(), AudioService.class));
				}
				break;
				
			// Id 18 rewinds: the service seeks to 0 and the saved position of the playlist's
			// current item is cleared. The seek bar is reset only when that item is also the
			// displayed one.
			case 18:
				if (isServicePlayingPlaylist())
				{
					audioService.seekTo(0);
					
					if (cacheService != null && playlist != null)
					{
						AudioItem currentItem = playlist.getCurrentItem();
						
						if (currentItem != null)
							cacheService.setPosition(currentItem.getUri(), 0);
					}
					
					if (getSeekBar() != null && isServicePlayingTrack())
					{
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				break;
				
			case 19:
				if (cacheService != null)
				{
					cacheService.delete(getCurrentUrl());
				}
				else
				{
					// Cache service not bound; send the request as an intent
					Intent download = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					download.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", getCurrentUrl());
					startService(download);
				}
				break;
				
			default:
				handled = super.onContextItemSelected(item);
				break;
		}
		
		return handled;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.podcast_episode_podcast9260);
		
		TextView statusText = (TextView)findViewById(R.id.status_text);
		if (statusText != null)
		{
			try
			{
				// A color the parser rejects leaves the status text in its layout color.
				statusText.setTextColor(ColorParser.parseColor("#bebebe"));
			}
			catch (IllegalArgumentException ae) { }
		}
		
		// Both buttons and their container open the context menu built in onCreateContextMenu on
		// long press.
		if (playButton == null)
			playButton = (ImageButton)this.findViewById(R.id.play);
		
		if (playButton != null)
		{
			playButton.setOnClickListener(playClickListener);
			this.registerForContextMenu(playButton);
		}
		
		if (pauseButton == null)
			pauseButton = (ImageButton)this.findViewById(R.id.pause);
		
		if (pauseButton != null)
		{
			pauseButton.setOnClickListener(pauseClickListener);
			this.registerForContextMenu(pauseButton);
		}
		
		if (buttonsView == null)
			buttonsView = (View)this.findViewById(R.id.buttons);
		
		if (buttonsView != null)
			this.registerForContextMenu(buttonsView);		
		
		if (iconResId == -1)
			iconResId = UiHelper.getActivityIndex(this, "com.mivorio.dev232445.app387456.Podcast9260");
		
		ActionBar ab = this.getSupportActionBar();		
		
		if (ab != null)
		{
			// The title comes from the activity index lookup when that index is non-negative, and
			// from app_name otherwise.
			UiHelper.setupActionBar(ab, true, themeProvider.getResourceId(this, "button_grid"));
			
			if (iconResId >= 0)
				UiHelper.setTitle(ab, UiHelper.getActivityTitle(this, iconResId));
			else
				UiHelper.setTitle(ab, this.getString(R.string.app_name));
		}
		
		View frostingBackground = findViewById(R.id.background_frosting);
		if (frostingBackground != null)
		{
			frostingBackground.setBackgroundColor(0x7F333333);
		}
		
		// A restored trackIndex makes onStart reload that episode instead of reading TRACK_INDEX
		// from the intent.
		if (savedInstanceState != null)
		{
			trackIndex = savedInstanceState.getInt("Track");
			
			if (playlist != null && trackIndex != -1)
				loadTrack(trackIndex);
		}
		
		if (playlist != null)
		{
			if (trackIndex == -1)
			{
				Intent intent = this.getIntent();
				if (intent != null)
				{
					int track = intent.getIntExtra("TRACK_INDEX", -1);
					
					playlist = Podcast9260_PlaylistManager.getCurrentPlaylist();
					
					loadTrack(track);
				}
			}
		}
		
		ActivityHooks.onCreate(this);

		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{		
		// Builds the entries for the current episode each time the menu opens; if the cache
		// service or the playlist is missing, only the header is set. Uncached cacheable episodes
		// get download, cancel, stream, pause and stop entries. Other episodes get play, pause and
		// stop, depending on whether the service is on this track. Rewind and delete are added
		// last.
		super.onCreateContextMenu(menu, v, menuInfo);
		
		if (menu != null)
		{
			menu.setHeaderTitle(R.string.audio_context_menu_title);
			
			if (cacheService != null && playlist != null)
			{
				AudioItem item = playlist.getItem(trackIndex);
				
				boolean canPlay = (item != null
						&& item.isRemote()
						&& !cacheService.isCached(getCurrentUrl()));
				
				if (canPlay)
				{
					if (Podcast9260_Episode.downloadEnabled && canDownload(getCurrentUrl()))
					{
						addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
						addMenuItem(menu, 12, R.string.audio_context_menu_download);						
					}
					
					if (isQueuedOrDownloading(getCurrentUrl()))
						addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
					
					boolean canStream = false;					
					
					if (cacheService != null)
					{
						CacheStatus currentStatus = cacheService.getStatus(getCurrentUrl());
						
						// Streaming is offered only when the cache reports none of STREAMING,
						// DOWNLOADING, DOWNLOADED, PLAYING or PAUSED for the episode.
						if (currentStatus != CacheStatus.STREAMING
								&& currentStatus != CacheStatus.DOWNLOADING
								&& currentStatus != CacheStatus.DOWNLOADED
								&& currentStatus != CacheStatus.PLAYING
								&& currentStatus != CacheStatus.PAUSED)
						{
							canStream = true;
						}
					}
					
					if (canStream)
						addMenuItem(menu, 14, R.string.audio_context_menu_stream);
					
					if (isServicePlayingTrack() && audioService.isPlaying())
						addMenuItem(menu, 16, R.string.audio_context_menu_pause);
					
					if (isServicePlayingTrack() && (audioService.isPlaying() || audioService.isPaused()))
						addMenuItem(menu, 17, R.string.audio_context_menu_stop);
				}
				else if (audioService != null)
				{
					if (!isServicePlayingTrack() || !audioService.isPlaying())
						addMenuItem(menu, 15, R.string.audio_context_menu_play);
					
					if (isServicePlayingTrack() && audioService.isPlaying())
						addMenuItem(menu, 16, R.string.audio_context_menu_pause);
					
					if (isServicePlayingTrack() && (audioService.isPlaying() || audioService.isPaused()))
						addMenuItem(menu, 17, R.string.audio_context_menu_stop);
				}
				else
				{
					// Here audioService is null, so isServicePlayingTrack is false and play is
					// always added.
					if (!isServicePlayingTrack() || !audioService.isPlaying())
						addMenuItem(menu, 15, R.string.audio_context_menu_play);
				}
				
				// Rewind needs a positive seek bar position; the field is null until the seek bar
				// has been looked up.
				if (seekBar != null && seekBar.getProgress() > 0)
					addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
				
				if (cacheService.isCached(getCurrentUrl()))
					addMenuItem(menu, 19, R.string.audio_context_menu_delete);
			}
		}
	};
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		// Dialog id 0 comes from DialogFactory; other ids go to the superclass.
		Dialog result = null;
		
		switch (id)
		{
			case 0:
				result = DialogFactory.create(this);
				break;
				
			default:
				result = super.onCreateDialog(id);
		}
		
		return result;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = this.getSupportMenuInflater();
		
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);
		
		// References to the go-to, download, cancel and delete items are kept for the later
		// visibility changes.
		this.gotoItem = menu.findItem(R.id.goto_current_track);
		
		this.downloadItem = menu.findItem(R.id.download);
		
		this.cancelDownloadItem = menu.findItem(R.id.cancel_download);
		
		this.deleteItem = menu.findItem(R.id.delete);
		
		if (showShareMenu)
		{
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null)
			{
				ShareActionProvider shareActionProvider = (ShareActionProvider)shareItem.getActionProvider();
				shareActionProvider.setShareHistoryFileName("share_history.xml");
				
				String currentAudioTitle = "";
				
				// Without a playlist, the activity title is shared instead.
				String shareText = getTitle().toString();
				
				if (playlist != null)
				{
					AudioItem currentItem = playlist.getItem(trackIndex);
					
					if (currentItem != null)
					{
						String trackName = currentItem.getTitle();
						String artist = currentItem.getArtist();
						String album = currentItem.getAlbum();
						String date = currentItem.getDate();
							
						boolean hasArtist = (artist != null && artist.length() > 0);
						boolean hasAlbum = (album != null && album.length() > 0);
						boolean hasDate = (date != null && date.length() > 0);
						
						// The shared text is the title, with artist, album and a parsed date in
						// parentheses when present, followed by a space and the URL. Example:
						// title T, artist A, album B and no date give "T (A, B)" plus the URL; a
						// parsable date alone is appended after "T (" without a comma.
						if (hasArtist || hasAlbum || hasDate)
						{
							trackName = trackName + " (";
							
							if (hasArtist)
							{
								trackName = trackName + artist;
								
								if (hasAlbum)
									trackName = trackName + ", " + album;
								
								if (hasDate)
								{
									Date parsedDate = DateParser.parse(date);
									
									if (parsedDate != null)
										trackName = trackName + ", " + DateUtils.formatDateTime(this, parsedDate.getTime(),
												DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
								}
							}
							else if (hasAlbum)
							{
								trackName = trackName + album;
								
								if (hasDate)
								{
									Date parsedDate = DateParser.parse(date);
									
									if (parsedDate != null)
										trackName = trackName + ", " + DateUtils.formatDateTime(this, parsedDate.getTime(),
												DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
								}
							}
							else if (hasDate)
							{
								Date parsedDate = DateParser.parse(date);
								
								if (parsedDate != null)
									trackName = trackName + DateUtils.formatDateTime(this, parsedDate.getTime(),
											DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
							}
							
							trackName = trackName + ")";
						}
						
						currentAudioTitle = trackName;
						
						currentAudioTitle = currentAudioTitle + " ";
						
						currentAudioTitle += currentItem.getUri();
					}
					
					shareText = currentAudioTitle;
				}
					
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				
				shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, shareText));
				
				shareActionProvider.setShareIntent(shareIntent);
			}
		}
		else
		{
			// With sharing off, the share entry is taken out of the inflated menu.
			menu.removeItem(R.id.share);
		}
		
		UiHelper.addCommonMenuItems(inflater, menu, true);
		
		return(super.onCreateOptionsMenu(menu));
	}
	
	@Override
	protected void onDestroy()
	{
		ActivityHooks.onDestroy(this);
		
		super.onDestroy();
		
		if (frostingView != null)
		{
			frostingView.setImageDrawable(null);
			frostingView.setBackgroundDrawable(null);
			frostingView = null;
		}
	}
	
	@Override
	protected void onNewIntent(Intent newIntent)
	{		
		// Runs when the activity is reused with a new intent. setIntent makes later getIntent
		// calls see it, and a non-null playlist from the manager replaces the current one. A
		// TRACK_INDEX of -1 keeps the displayed episode.
		if (newIntent != null)
		{
	        setIntent(newIntent);
	        
	        Playlist newPlaylist = Podcast9260_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null)
			{
				playlist = newPlaylist;
			}
	        
	        int newTrack = newIntent.getIntExtra("TRACK_INDEX", -1);
			if (newTrack != -1)
			{
				loadTrack(newTrack);
			}
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Options-menu counterpart of onContextItemSelected; the download here never autoplays.
		// Items not handled here are offered to UiHelper before the superclass.
		boolean handled = false;
		
		switch (item.getItemId())
		{
			case R.id.download:
				if (cacheService != null)
				{
					cacheService.download(getCurrentUrl(), false, false);
				}
				else
				{
					// Cache service not bound; send the request as an intent
					Intent download = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					download.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", getCurrentUrl());
					download.putExtra("com.mivorio.dev232445.app387456.extra.AUTOPLAY", false);
					startService(download);
				}
				
				handled = true;
				break;
			
			case R.id.cancel_download:
				if (cacheService != null)
				{
					cacheService.cancelDownload(getCurrentUrl());
				}
				handled = true;
				break;
			
			case R.id.goto_current_track:
				// Jumps to the playlist's current episode; otherwise a toast says there is no
				// current track or no playlist.
				if (playlist != null)
				{
					int currentTrack = playlist.getCurrentIndex();
					
					if (currentTrack != -1)
					{
						loadTrack(currentTrack);
					}
					else
					{
						Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				handled = true;
				break;
				
			case R.id.rewind:
				if (isServicePlayingPlaylist())
				{
					audioService.seekTo(0);
					
					if (cacheService != null && playlist != null)
					{
						AudioItem currentItem = playlist.getCurrentItem();
						
						if (currentItem != null)
							cacheService.setPosition(currentItem.getUri(), 0);
					}
					
					if (getSeekBar() != null && isServicePlayingTrack())
					{
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				handled = true;
				break;
				
			case R.id.delete:
				if (cacheService != null)
				{
					cacheService.delete(getCurrentUrl());
				}
				else
				{
					// Cache service not bound; send the request as an intent
					Intent download = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					download.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", getCurrentUrl());
					startService(download);
				}
				handled = true;
				break;
				
			case R.id.stop:
				if (isServicePlayingPlaylist())
				{
					startService(new Intent("com.mivorio.dev232445.app387456.audio.action.STOP", null, getApplicationContext(), AudioService.class));
				}
				handled = true;
				break;
			
			case R.id.preferences:
				startActivity(new Intent(this, PodcastPreferences.class));
				handled = true;
				break;
			
			default:
				if (UiHelper.handleMenuItem(Podcast9260_Episode.this, item))
				{
					handled = true;
				}
				else
				{
					handled = super.onOptionsItemSelected(item);
				}
				break;
		}
		return(handled);
	}
	
	@Override
	protected void onPause()
	{
		// Both hooks run before the superclass pause.
		ActivityHooks.pauseSession();
		
		ActivityHooks.onPause(this);
		
		super.onPause();
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{				
		// Recomputes visibility each time the menu is about to show. The go-to item follows the
		// same rule as refreshGotoItem: current index 4 with trackIndex 2 shows it, and -1 hides
		// it. The download items are hidden entirely while downloadEnabled is false.
		if (gotoItem != null)
		{
			if (playlist != null && audioService != null)
			{
				boolean isPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				
				int current = playlist.getCurrentIndex();
				
				boolean shouldBeVisible = (isPlaylist
						&& current != -1
						&& current != trackIndex);
				gotoItem.setVisible(shouldBeVisible);
			}
			else
			{
				gotoItem.setVisible(false);
			}
		}
		
		if (Podcast9260_Episode.downloadEnabled && cacheService != null && playlist != null)
		{
			String url = getCurrentUrl();
			
			AudioItem item = playlist.getItem(trackIndex);
			
			boolean canPlay = (item != null
					&& item.isRemote()
					&& !cacheService.isCached(url));
			
			if (downloadItem != null)
			{
				downloadItem.setVisible(canPlay && canDownload(url));
			}
			
			if (cancelDownloadItem != null)
			{
				cancelDownloadItem.setVisible(canPlay && isQueuedOrDownloading(url));
			}
			
			if (deleteItem != null)
			{
				deleteItem.setVisible(cacheService.isCached(getCurrentUrl()));
			}
		}
		else
		{
			if (downloadItem != null)
			{
				downloadItem.setVisible(false);
			}
			
			if (cancelDownloadItem != null)
			{
				cancelDownloadItem.setVisible(false);
			}
			
			if (deleteItem != null)
			{
				deleteItem.setVisible(false);
			}
		}
		
		return (super.onPrepareOptionsMenu(menu));
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		ActivityHooks.onResume(this);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance()
	{
		Object result = super.onRetainNonConfigurationInstance();
		
		return(result);
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		
		// onCreate reads this back from the same key.
		savedInstanceState.putInt("Track", trackIndex);		
	}
	
	@Override
	protected void onStart()
	{
		// Loads the episode from the saved trackIndex, or else from the intent's TRACK_INDEX. It
		// then refreshes playMode, binds both services, registers the receivers and finally syncs
		// the seek bar. The bound/binding flags and the null receiver fields keep repeated starts
		// from binding or registering twice until onStop resets them.
		super.onStart();
		
		ActivityHooks.onStart(this);
		
		if (playlist == null)
		{
			playlist = Podcast9260_PlaylistManager.getCurrentPlaylist();
			
			Playlist newPlaylist = Podcast9260_PlaylistManager.getCurrentPlaylist();			
			playlist = newPlaylist;
		}
		
		if (playlist != null)
		{
			if (trackIndex != -1)
			{
				loadTrack(trackIndex);
			}
			else
			{
				Intent intent = this.getIntent();
				if (intent != null)
				{
					int track = intent.getIntExtra("TRACK_INDEX", -1);
					
					if (track != -1)
					{
						loadTrack(track);
					}
				}
			}
		}
		
		// Re-read on every start, so a change made in PodcastPreferences takes effect when the
		// user returns.
		playMode = PodcastPreferences.getDefaultPlayMode(Podcast9260_Episode.this);
		
		// Bind to the audio player service
		if (!audioBound && !audioBinding)
		{
			// The START intent binds without a play command; BIND_AUTO_CREATE creates the service
			// if it is not running.
			audioBinding = true;
			Intent intent = new Intent("com.mivorio.dev232445.app387456.audio.action.START"
					, null, getApplicationContext(), AudioService.class);
			
			intent.putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 2);
			
			bindService(intent, audioConnection, BIND_AUTO_CREATE);
		}
		
		// Bind to the audio cache service
		if (!cacheBound && !cacheBinding)
		{
			cacheBinding = true;
			Intent intent = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.START"
					, null, getApplicationContext(), AudioCacheService.class);
			
			bindService(intent, cacheConnection, BIND_AUTO_CREATE);
		}
		
		// Register the audio broadcast receiver
		if (this.audioReceiver == null)
		{
			// Receivers registered here are unregistered in onStop, so they deliver only between
			// onStart and onStop.
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev232445.app387456.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev232445.app387456.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev232445.app387456.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev232445.app387456.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev232445.app387456.broadcast.ERROR");
			
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			this.audioReceiver = new Podcast9260_Episode$AudioServiceReceiver(this);
			
			if (this.audioReceiver != null)
				registerReceiver(audioReceiver, intentFilter);
		}
		
		// Register the FileDownloader broadcast receiver
		if (this.downloaderReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev232445.app387456.FileDownloader.broadcast.DOWNLOADED");
			intentFilter.addAction("com.mivorio.dev232445.app387456.FileDownloader.broadcast.PROGRESS");
			intentFilter.addAction("com.mivorio.dev232445.app387456.FileDownloader.broadcast.CANCELLED");
			intentFilter.addAction("com.mivorio.dev232445.app387456.FileDownloader.broadcast.ERROR");
			
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			this.downloaderReceiver = new Podcast9260_Episode$FileDownloaderReceiver(this);
			
			if (this.downloaderReceiver != null)
				registerReceiver(downloaderReceiver, intentFilter);
		}
		
		// Register the AudioCache broadcast receiver
		if (this.cacheReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev232445.app387456.AudioCache.broadcast.DOWNLOADED");
			intentFilter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.STATUS_CHANGE");
			intentFilter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.ALREADY_IN_CACHE");
			intentFilter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.DELETED");
			intentFilter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.CANCELLED");
			intentFilter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.ERROR");
			
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			this.cacheReceiver = new Podcast9260_Episode$AudioCacheServiceReceiver(this);
			
			if (this.cacheReceiver != null)
				registerReceiver(cacheReceiver, intentFilter);
		}
		
		// Uses whatever is bound at this moment; updateSeekBar does nothing while audioService is
		// null.
		updateSeekBar();
	}
	
	@Override
	protected void onStop()
	{
		// Persists the cache to Podcast9260_cache.dat, directly or through a SAVE_CACHE intent
		// when unbound. It then unbinds both services and resets their flags so the next onStart
		// binds again.
		super.onStop();
		
		if (cacheService != null)
		{
			cacheService.saveCache("Podcast9260_cache.dat");
		}
		else
		{
			Intent save = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
			save.putExtra("com.mivorio.dev232445.app387456.extra.FILENAME", "Podcast9260_cache.dat");
			startService(save);
		}
		
		if (audioBound || audioBinding)
		{
			unbindService(audioConnection);
			audioBound = false;
			audioBinding = false;
			audioService = null;
		}
		
		if (cacheBound || cacheBinding)
		{
			unbindService(cacheConnection);
			cacheBound = false;
			cacheBinding = false;
			cacheService = null;
		}
		
		// Unregistering keeps broadcasts from reaching a stopped activity, and nulling the field
		// lets onStart register a fresh receiver.
		if (this.audioReceiver != null)
		{
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		
		if (this.downloaderReceiver != null)
		{
			unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}
		
		if (this.cacheReceiver != null)
		{
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
		
		// The cached views are dropped and are looked up again lazily after a restart.
		if (statusText != null)
			statusText = null;
		
		if (seekBar != null)
			seekBar = null;
		
		ActivityHooks.stopSession();
	}
	
	/* ======================================================
	/* Update UI
	/* ====================================================== */
	final void setStatusText(CacheStatus status)
	{
		// STOPPED and READY show an empty label; every other status shows its own label from
		// getLabel.
		if (statusText == null)
			statusText = (TextView)this.findViewById(R.id.status_text);
		
		if (statusText != null)
		{
			if (status == CacheStatus.STOPPED
					|| status == CacheStatus.READY)
			{
				statusText.setText("");
			}
			else
			{
				statusText.setText(status.getLabel(this));
			}
		}
	}
}
