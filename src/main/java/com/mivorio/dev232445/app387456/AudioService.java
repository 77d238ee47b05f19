package com.mivorio.dev232445.app387456;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plays the playlist the screens hand to it. The screens start it with the PLAY, PAUSE, STOP and
 * next/previous intents, bind it with START, and follow it through the STATE_CHANGED,
 * POSITION_CHANGED, NOW_PLAYING_TEXT_CHANGED, TRACK_CHANGED and ERROR broadcasts.
 * SoundboardService extends it and silences the hooks the screens rely on.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, AudioFocusListener {
	static final String ACTION_PLAY = "com.mivorio.dev232445.app387456.audio.action.PLAY";
	static final String ACTION_PAUSE = "com.mivorio.dev232445.app387456.audio.action.PAUSE";
	static final String ACTION_STOP = "com.mivorio.dev232445.app387456.audio.action.STOP";
	static final String ACTION_SKIP = "com.mivorio.dev232445.app387456.audio.action.SKIP";
	static final String ACTION_REWIND = "com.mivorio.dev232445.app387456.audio.action.REWIND";
	static final String BROADCAST_STATE_CHANGED = "com.mivorio.dev232445.app387456.broadcast.STATE_CHANGED";
	static final String BROADCAST_POSITION_CHANGED = "com.mivorio.dev232445.app387456.broadcast.POSITION_CHANGED";
	static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = "com.mivorio.dev232445.app387456.broadcast.NOW_PLAYING_TEXT_CHANGED";
	static final String BROADCAST_TRACK_CHANGED = "com.mivorio.dev232445.app387456.broadcast.TRACK_CHANGED";
	static final String BROADCAST_ERROR = "com.mivorio.dev232445.app387456.broadcast.ERROR";
	static final String EXTRA_TRACK_INDEX = "com.mivorio.dev232445.app387456.extra.TRACK_INDEX";
	static final String EXTRA_PLAYER_TYPE = "com.mivorio.dev232445.app387456.extra.PLAYER_TYPE";
	static final String EXTRA_SEEK_TO = "com.mivorio.dev232445.app387456.extra.SEEK_TO";
	static final String EXTRA_STATE = "com.mivorio.dev232445.app387456.extra.STATE";
	static final String EXTRA_CURRENT_ITEM = "com.mivorio.dev232445.app387456.extra.CURRENT_ITEM";
	static final String EXTRA_FILE = "com.mivorio.dev232445.app387456.extra.FILE";
	static final String EXTRA_SEEK_POSITION = "com.mivorio.dev232445.app387456.extra.SEEK_POSITION";
	static final String EXTRA_ERROR_MESSAGE = "com.mivorio.dev232445.app387456.extra.ERROR_MESSAGE";
	/**
	 * How long a live stream plays before its address is looked up again, and how long a failed
	 * lookup waits, on Wi-Fi and on mobile data; the retries end after MAX_RETRIES failures.
	 */
	static final long CHECK_DELAY_WIFI = 60000;
	static final long CHECK_DELAY_MOBILE = 120000;
	static final long RETRY_DELAY_WIFI = 5000;
	static final long RETRY_DELAY_MOBILE = 15000;
	static final int MAX_RETRIES_WIFI = 10;
	static final int MAX_RETRIES_MOBILE = 5;
	/**
	 * How long a live stream plays before its server's statistics are looked up again, on Wi-Fi and
	 * on mobile data.
	 */
	static final long TRACK_INFO_DELAY_WIFI = 30000;
	static final long TRACK_INFO_DELAY_MOBILE = 60000;
	static final int NOTIFICATION_ID = 1;
	static final int PAUSED_NOTIFICATION_ID = 2;
	private static final String CHANNEL_ID = "playback";
	/**
	 * Volume while another app may play over this one.
	 */
	private static final float DUCK_VOLUME = 0.1f;

	PlayerState playerState = PlayerState.Stopped;
	AudioFocusState focusState = AudioFocusState.NoFocusNoDuck;
	AudioFocusHelper focusHelper;
	AudioPlayer player;
	/**
	 * Never null: the empty item before anything plays.
	 */
	AudioItem currentItem = AudioItem.empty();
	/**
	 * The item whose statistics were last looked up, or null.
	 */
	AudioItem currentRequest;
	int retryCount;
	private final IBinder binder = new LocalBinder(this);
	private Handler handler;
	private PlaybackErrorListener urlListener;
	private Runnable urlCheck;
	private Runnable metadataRefresh;
	private StreamLoadTask metadataTask;
	private Playlist playlist;
	private int trackIndex = -1;
	private int playerType;
	private boolean userInitiated;
	private boolean cacheEnabled = true;
	private CacheStore cacheStore;
	/**
	 * The data source being played (a path, URL or asset path), or null.
	 */
	private String source;
	private boolean localSource;
	private boolean resumeOnFocusGain;
	private String itemInfo = "";
	private final ServiceConnection cacheConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder service) {
			AudioService.this.cacheStore = (CacheStore) ((AudioBinder) service).getService();
		}

		public void onServiceDisconnected(ComponentName name) {
			AudioService.this.cacheStore = null;
		}
	};

	/**
	 * The binder this service hands out; a ServiceBinder and an AudioBinder too.
	 */
	public static class LocalBinder extends ServiceBinder {
		public LocalBinder(AudioService service) {
			super(service);
		}

		@Override
		public AudioService getService() {
			return (AudioService) super.getService();
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		this.handler = new Handler();
		this.focusHelper = new AudioFocusHelper(getApplicationContext(), this);
		this.player = new AudioPlayer(this);
		this.urlListener = new PlaybackErrorListener(this);
		bindService(new Intent(AudioCacheService.ACTION_START, null, this, AudioCacheService.class), this.cacheConnection, BIND_AUTO_CREATE);
	}

	@Override
	public void onDestroy() {
		cancelUrlCheck();
		cancelPendingLookup();
		this.player.release();
		giveUpAudioFocus();
		stopForeground(true);
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(getPausedNotificationId());
		unbindService(this.cacheConnection);
		super.onDestroy();
	}

	/**
	 * Every bind gets the same binder; a PLAYER_TYPE extra is kept.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		this.playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, this.playerType);
		return this.binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_PLAY.equals(action)) {
				handlePlay(intent);
			} else if (ACTION_PAUSE.equals(action)) {
				pausePlayback(true);
			} else if (ACTION_STOP.equals(action)) {
				stopPlayback();
			} else if (ACTION_SKIP.equals(action)) {
				skipTrack();
			} else if (ACTION_REWIND.equals(action)) {
				rewindTrack();
			}
		}
		return START_NOT_STICKY;
	}

	public String getPlayAction() {
		return ACTION_PLAY;
	}

	public String getPauseAction() {
		return ACTION_PAUSE;
	}

	public String getStopAction() {
		return ACTION_STOP;
	}

	public String getSkipAction() {
		return ACTION_SKIP;
	}

	public String getRewindAction() {
		return ACTION_REWIND;
	}

	/**
	 * The next-track action; a subclass that changes getSkipAction changes this too.
	 */
	public String getNextAction() {
		return getSkipAction();
	}

	public String getPreviousAction() {
		return getRewindAction();
	}

	public Playlist getPlaylist() {
		return this.playlist;
	}

	/**
	 * Only holds the playlist; syncPlaylist follows. Playback goes on.
	 */
	public void setPlaylist(Playlist newPlaylist) {
		this.playlist = newPlaylist;
	}

	/**
	 * Finds the item being played in the playlist now held, by value and then by URI, and gives the
	 * playlist the current index and the player's state. Playback is not touched.
	 */
	public void syncPlaylist() {
		if (this.playlist != null) {
			int index = this.playlist.indexOfItem(this.currentItem);
			if (index == -1) {
				index = this.playlist.indexOfUri(this.currentItem.getUri());
			}
			this.trackIndex = index;
			if (index != -1) {
				this.playlist.setCurrentIndex(index);
			}
			this.playlist.setPlayerState(this.playerState);
		}
	}

	/**
	 * Set by the screens before each command they send: playback the user started goes on through
	 * the playlist when a track ends, until it is stopped.
	 */
	public void setUserInitiated(boolean initiated) {
		this.userInitiated = initiated;
	}

	/**
	 * Whether a downloaded copy in the cache is played instead of the stream.
	 */
	public void setCacheEnabled(boolean enabled) {
		this.cacheEnabled = enabled;
	}

	public void setRepeatMode(RepeatMode repeatMode) {
		if (this.playlist != null) {
			this.playlist.setRepeatMode(repeatMode);
		}
	}

	public PlayOrder getPlayOrder() {
		return this.playlist != null ? this.playlist.getPlayOrder() : PlayOrder.SEQUENTIAL;
	}

	public PlayerState getPlayerState() {
		return this.playerState;
	}

	public boolean isPlaying() {
		return this.playerState == PlayerState.Playing;
	}

	public boolean isPaused() {
		return this.playerState == PlayerState.Paused;
	}

	public boolean isStopped() {
		return this.playerState == PlayerState.Stopped;
	}

	/**
	 * True while a track is preparing, playing or paused.
	 */
	public boolean isActive() {
		return this.playerState != PlayerState.Stopped;
	}

	public boolean isPrepared() {
		return this.player.isPrepared();
	}

	public boolean isStreaming() {
		return this.source != null && !this.localSource;
	}

	/**
	 * True while an asset, a local file or a downloaded copy is played.
	 */
	public boolean isPlayingLocalFile() {
		return this.source != null && this.localSource;
	}

	/**
	 * In ms; -1 while nothing is loaded.
	 */
	public int getPosition() {
		return this.player.getPosition();
	}

	public int getDuration() {
		return this.player.getDuration();
	}

	public void seekTo(int position) {
		this.player.seekTo(position);
		sendPosition();
	}

	public AudioItem getCurrentItem() {
		return this.currentItem;
	}

	public int getTrackIndex() {
		return this.trackIndex;
	}

	public String getNowPlayingText() {
		return isActive() ? this.itemInfo : getString(R.string.no_track);
	}

	/**
	 * The PLAYER_TYPE of the last START or PLAY request.
	 */
	public int getPlayerType() {
		return this.playerType;
	}

	String getTitle() {
		return this.currentItem.getTitle();
	}

	/**
	 * Plays the TRACK_INDEX of the playlist from SEEK_TO; a TRACK_INDEX that names no track, such as
	 * the -1 of a playlist none of whose tracks was chosen, means its first track. The track already
	 * loaded goes on playing, or resumes when paused; without a TRACK_INDEX the current track is
	 * meant, and a stopped URL played outside the playlist plays again.
	 */
	void handlePlay(Intent intent) {
		this.playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, this.playerType);
		int index = intent.getIntExtra(EXTRA_TRACK_INDEX, this.trackIndex);
		int startPosition = intent.getIntExtra(EXTRA_SEEK_TO, -1);
		AudioItem item = this.playlist != null ? this.playlist.getItem(index) : null;
		if (item == null && intent.hasExtra(EXTRA_TRACK_INDEX) && this.playlist != null && this.playlist.size() > 0) {
			index = 0;
			item = this.playlist.getItem(0);
		}
		if (isActive() && index == this.trackIndex && (item == null || item.isSameAs(this.currentItem))) {
			if (isPaused()) {
				if (startPosition >= 0) {
					this.player.seekTo(startPosition);
				}
				resumePlayback();
			}
		} else if (item != null) {
			playTrack(index, Math.max(startPosition, 0));
		} else if (this.playlist == null && isStopped() && this.currentItem != AudioItem.empty()) {
			startItem(this.currentItem, Math.max(startPosition, 0));
		}
	}

	/**
	 * Plays the URL in the intent's data, outside the playlist.
	 */
	void playUrl(Intent intent) {
		Uri data = intent.getData();
		if (data != null) {
			AudioItemBuilder builder = new AudioItemBuilder();
			builder.uri = data.toString();
			builder.title = data.getLastPathSegment() != null ? data.getLastPathSegment() : builder.uri;
			this.trackIndex = -1;
			startItem(builder.build(), 0);
		}
	}

	/**
	 * Plays the playlist item with this URI from the start.
	 */
	void play(String key) {
		int index = this.playlist != null ? this.playlist.indexOfUri(key) : -1;
		if (index != -1) {
			playTrack(index, 0);
		}
	}

	/**
	 * Stops playback when the item with this URI is the one loaded.
	 */
	void stop(String key) {
		if (key.equals(this.currentItem.getUri())) {
			stopPlayback();
		}
	}

	/**
	 * @param userRequested false when the pause comes from losing audio focus, so playback resumes
	 *     when the focus comes back
	 */
	void pausePlayback(boolean userRequested) {
		if (isPlaying() && this.player.supports(PlayerCommand.PAUSE)) {
			this.player.pause();
			this.resumeOnFocusGain = !userRequested;
			setPlayerState(PlayerState.Paused);
			updateNotification();
			onTrackPaused();
		}
	}

	void stopPlayback() {
		if (isActive()) {
			onTrackStopped();
		}
		cancelUrlCheck();
		cancelPendingLookup();
		this.player.stop();
		this.source = null;
		this.userInitiated = false;
		this.resumeOnFocusGain = false;
		giveUpAudioFocus();
		setPlayerState(PlayerState.Stopped);
		updateNotification();
		stopSelf();
	}

	void skipTrack() {
		if (this.playlist != null && this.playlist.moveToNext(AdvanceReason.MANUAL)) {
			playTrack(this.playlist.getCurrentIndex(), 0);
		}
	}

	void rewindTrack() {
		if (this.playlist != null && this.playlist.size() > 0) {
			this.playlist.moveToPrevious();
			playTrack(this.playlist.getCurrentIndex(), 0);
		}
	}

	private void playTrack(int index, int startPosition) {
		this.trackIndex = index;
		this.playlist.setCurrentIndex(index);
		startItem(this.playlist.getItem(index), startPosition);
	}

	private void startItem(AudioItem item, int startPosition) {
		cancelUrlCheck();
		cancelPendingLookup();
		this.retryCount = 0;
		this.currentItem = item;
		setItemInfo(createItemInfo());
		requestAudioFocus();
		setPlayerState(PlayerState.Preparing);
		onSourceChanged(item.getUri());
		prepareSource(startPosition);
	}

	/**
	 * Chooses the source of the current item: its asset or local file, its downloaded copy in the
	 * cache, a live stream's looked-up address, or else its URI as a stream.
	 */
	private void prepareSource(int startPosition) {
		AudioItem item = this.currentItem;
		String uri = item.getUri();
		boolean cached = item.isRemote() && !item.isLiveStream() && this.cacheEnabled && this.cacheStore != null
				&& this.cacheStore.isCached(uri) && new File(this.cacheStore.getFilePath(uri)).exists();
		String folder = this.playlist != null ? this.playlist.getFolder() : null;
		if (cached) {
			this.source = this.cacheStore.getFilePath(uri);
		} else if (item.isAsset() && folder != null && folder.length() > 0) {
			this.source = folder + "/" + uri;
		} else if (item.isLiveStream() && item.getUrl().length() > 0) {
			this.source = item.getUrl();
		} else {
			this.source = uri;
		}
		this.localSource = cached || item.isLocalFile();
		try {
			this.player.prepare(this.source, item.isAsset(), item.isLiveStream(), startPosition);
		} catch (IOException e) {
			onError(this.player.mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	/**
	 * The player has started the prepared source; a live stream's statistics are looked up.
	 */
	public void onPrepared(MediaPlayer mediaPlayer) {
		showPlaying();
		onSourceChanged(this.source, mediaPlayer.getDuration());
		if (this.currentItem.isLiveStream()) {
			scheduleMetadataRefresh(this.currentItem.getKey(), 0);
		}
	}

	/**
	 * At the end of a track the user started, the playlist moves on by its repeat mode and play
	 * order; otherwise playback stops.
	 */
	public void onCompletion(MediaPlayer mediaPlayer) {
		onTrackCompleted();
		if (this.userInitiated && this.playlist != null && this.playlist.moveToNext(AdvanceReason.AUTOMATIC)) {
			this.handler.post(new PlayRunnable(this, this.playlist.getUri(this.playlist.getCurrentIndex())));
		} else {
			this.handler.post(new StopRunnable(this, this.currentItem.getUri()));
		}
	}

	/**
	 * A live stream that fails looks up its address again until the retries run out; any other
	 * failure is broadcast as ERROR and stops playback.
	 */
	public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
		this.player.stop();
		this.source = null;
		if (this.currentItem.isLiveStream() && ++this.retryCount < getMaxRetries()) {
			setPlayerState(PlayerState.Preparing);
			scheduleUrlCheck(this.currentItem.getUri(), 0);
		} else {
			fail();
		}
		return true;
	}

	private void fail() {
		Intent error = newBroadcast(BROADCAST_ERROR);
		error.putExtra(EXTRA_ERROR_MESSAGE, getString(R.string.error_message, getTitle()));
		sendBroadcast(error);
		stopPlayback();
	}

	private int getMaxRetries() {
		return NetworkUtils.isWifiConnected(this) ? MAX_RETRIES_WIFI : MAX_RETRIES_MOBILE;
	}

	private void resumePlayback() {
		requestAudioFocus();
		this.player.start();
		showPlaying();
		onTrackStarted();
	}

	private void showPlaying() {
		this.resumeOnFocusGain = false;
		setPlayerState(PlayerState.Playing);
		showNotification(getTitle() + " (" + getString(R.string.audio_notification_playing) + ")");
		updateNotification();
	}

	/**
	 * Keeps the playlist's state and broadcasts STATE_CHANGED with the state's name, the player type
	 * and the current item.
	 */
	void setPlayerState(PlayerState state) {
		this.playerState = state;
		if (this.playlist != null) {
			this.playlist.setPlayerState(state);
		}
		Intent intent = newBroadcast(BROADCAST_STATE_CHANGED);
		intent.putExtra(EXTRA_STATE, state.name());
		intent.putExtra(EXTRA_PLAYER_TYPE, this.playerType);
		intent.putExtra(EXTRA_CURRENT_ITEM, this.currentItem);
		sendBroadcast(intent);
	}

	/**
	 * A new item is loading: TRACK_CHANGED with its index, and the now-playing text.
	 */
	protected void onSourceChanged(String newSource) {
		Intent intent = newBroadcast(BROADCAST_TRACK_CHANGED);
		intent.putExtra(EXTRA_TRACK_INDEX, this.trackIndex);
		sendBroadcast(intent);
		notifyItemChanged();
	}

	/**
	 * The source is prepared and its duration known: the screens get the position it starts at.
	 */
	protected void onSourceChanged(String newSource, long newDuration) {
		sendPosition();
	}

	/**
	 * A track has played to its end; onCompletion then moves on or stops.
	 */
	protected void onTrackCompleted() {
	}

	protected void onTrackPaused() {
		sendPosition();
	}

	protected void onTrackStarted() {
		sendPosition();
	}

	/**
	 * The screens save the position a track stopped at.
	 */
	protected void onTrackStopped() {
		sendPosition();
	}

	private void sendPosition() {
		int position = getPosition();
		if (position >= 0) {
			Intent intent = newBroadcast(BROADCAST_POSITION_CHANGED);
			intent.putExtra(EXTRA_FILE, this.currentItem.getUri());
			intent.putExtra(EXTRA_SEEK_POSITION, position);
			sendBroadcast(intent);
		}
	}

	private Intent newBroadcast(String action) {
		Intent intent = new Intent(action);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setPackage(getPackageName());
		return intent;
	}

	/**
	 * The now-playing text of the current item.
	 */
	String createItemInfo() {
		return getTitle();
	}

	void setItemInfo(String info) {
		this.itemInfo = info;
	}

	void notifyItemChanged() {
		sendBroadcast(newBroadcast(BROADCAST_NOW_PLAYING_TEXT_CHANGED));
	}

	/**
	 * After a while, looks up the address a live stream's URI leads to, following its redirects, and
	 * hands it with the URI itself as the alternative to the PlaybackErrorListener.
	 */
	void scheduleUrlCheck(final String key, long delay) {
		this.urlCheck = new Runnable() {
			public void run() {
				new Thread() {
					public void run() {
						final String url = lookUpAddress(key);
						AudioService.this.handler.post(new Runnable() {
							public void run() {
								if (isActive() && key.equals(AudioService.this.currentItem.getUri())) {
									AudioService.this.urlListener.onStreamUrlsResolved(url, key);
								}
							}
						});
					}
				}.start();
			}
		};
		this.handler.postDelayed(this.urlCheck, delay);
	}

	/**
	 * @return the address the URL leads to, or null when it cannot be reached
	 */
	private static String lookUpAddress(String address) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
			try {
				return connection.getResponseCode() < 400 ? connection.getURL().toString() : null;
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * After a while, asks the server of the live stream with this key for its statistics at the
	 * stream's address; a TrackChangeListener takes the answer.
	 */
	void scheduleMetadataRefresh(final String key, long delay) {
		cancelPendingLookup();
		this.metadataRefresh = new Runnable() {
			public void run() {
				AudioItem item = AudioService.this.currentItem;
				if (isActive() && key.equals(item.getKey())) {
					AudioService.this.currentRequest = item;
					AudioService.this.metadataTask = new StreamLoadTask(new TrackChangeListener(AudioService.this));
					AudioService.this.metadataTask.execute(item.getUrl().length() > 0 ? item.getUrl() : item.getUri());
				}
			}
		};
		this.handler.postDelayed(this.metadataRefresh, delay);
	}

	void cancelPendingLookup() {
		if (this.metadataRefresh != null) {
			this.handler.removeCallbacks(this.metadataRefresh);
			this.metadataRefresh = null;
		}
		if (this.metadataTask != null) {
			this.metadataTask.cancel(true);
			this.metadataTask = null;
		}
	}

	void cancelUrlCheck() {
		if (this.urlCheck != null) {
			this.handler.removeCallbacks(this.urlCheck);
			this.urlCheck = null;
		}
	}

	/**
	 * A live stream whose address changed, or that failed, plays from the address found.
	 */
	void onUrlResolved() {
		if (!isPaused() && !this.currentItem.getUrl().equals(this.source)) {
			prepareSource(0);
		}
	}

	/**
	 * A stream that still does not play once no lookup is left has failed.
	 */
	void onUrlCheckFinished() {
		if (this.urlCheck == null && this.source == null) {
			fail();
		}
	}

	void requestAudioFocus() {
		if (this.focusState != AudioFocusState.Focused && this.focusHelper != null
				&& this.focusHelper.requestFocus(AudioManager.AUDIOFOCUS_GAIN)) {
			this.focusState = AudioFocusState.Focused;
		}
	}

	void giveUpAudioFocus() {
		if (this.focusState == AudioFocusState.Focused && this.focusHelper != null && this.focusHelper.abandonFocus()) {
			this.focusState = AudioFocusState.NoFocusNoDuck;
		}
	}

	public void onFocusGained() {
		this.focusState = AudioFocusState.Focused;
		this.player.setVolume(1.0f);
		if (this.resumeOnFocusGain && isPaused()) {
			resumePlayback();
		}
	}

	/**
	 * Lowers the volume when ducking is allowed, and otherwise pauses until the focus comes back.
	 */
	public void onFocusLost(boolean canDuck) {
		if (canDuck) {
			this.focusState = AudioFocusState.NoFocusCanDuck;
			this.player.setVolume(DUCK_VOLUME);
		} else {
			this.focusState = AudioFocusState.NoFocusNoDuck;
			pausePlayback(false);
		}
	}

	int getPlayingNotificationId() {
		return NOTIFICATION_ID;
	}

	int getPausedNotificationId() {
		return PAUSED_NOTIFICATION_ID;
	}

	/**
	 * Shows the text in the ongoing notification that keeps the service in the foreground.
	 */
	void showNotification(String text) {
		startForeground(getPlayingNotificationId(), buildNotification(text, true));
	}

	/**
	 * Makes the notifications fit the state: paused leaves the foreground and shows a notification
	 * that can be dismissed; stopped removes both.
	 */
	void updateNotification() {
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if (isPaused()) {
			stopForeground(true);
			manager.notify(getPausedNotificationId(),
					buildNotification(getTitle() + " (" + getString(R.string.audio_notification_paused) + ")", false));
		} else {
			manager.cancel(getPausedNotificationId());
			if (isStopped()) {
				stopForeground(true);
			}
		}
	}

	private Notification buildNotification(String text, boolean ongoing) {
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
					new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}
		PendingIntent open = PendingIntent.getActivity(this, 0, new Intent(this, StartScreen.class),
				PendingIntent.FLAG_IMMUTABLE);
		return builder.setSmallIcon(R.drawable.ic_launcher).setContentTitle(getString(R.string.app_name))
				.setContentText(text).setContentIntent(open).setOngoing(ongoing).build();
	}
}
