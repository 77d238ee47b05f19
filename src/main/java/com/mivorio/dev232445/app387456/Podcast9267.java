/*
 * Shows a podcast's episode playlist as a list screen and drives playback, downloads, track info
 * and sharing for it through two bound services, an audio player service and an audio cache
 * service. onCreate either builds the playlist directly from resource arrays or asks
 * Podcast9267_PlaylistManager to load or expand it; that manager answers with broadcasts, and
 * PlaylistManagerReceiver installs the result, hands it to the audio service and refreshes the
 * adapter. onStart binds both services and registers four broadcast receivers, and onStop unbinds
 * and unregisters them, so the service fields and receivers are live only between those two calls.
 * Click, menu and context-menu handlers turn list rows into play, pause, stop, rewind, download,
 * delete, share and ringtone requests, sent as direct service calls or as intents.
 */
package com.mivorio.dev232445.app387456;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

public class Podcast9267 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Shared by every instance and created once in the static block; onCreate uses it only to look
	 * up the "button_grid" resource id for the action bar.
	 */
	private static ResourceLookup buttonStyler;
	/**
	 * Added to every list or context-menu position to turn it into a playlist index. With an
	 * offset of 0, row 3 maps to playlist item 3; with an offset of 2, row 3 would map to item 5.
	 */
	private int listOffset;
	/**
	 * Holds the refresh menu item only while needRefresh is true, and is reset to null when the
	 * menu is built without it. showProgress and hideProgress swap its action view, so both of
	 * them check it for null first.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Set by onRestoreInstanceState and used once by onResume, which applies it to the list view
	 * and then clears it so a later resume does not scroll back again.
	 */
	private Parcelable listState;
	private ImageView frostingView;
	private View trackInfoView;
	/**
	 * Remembers a request to show the progress spinner that came before the refresh menu item
	 * existed. onCreateOptionsMenu replays it, and it is saved in the bundle under
	 * "StartProgressWhenActionReady" so the request survives recreation.
	 */
	private boolean refreshInProgress;
	/**
	 * True when the resource arrays allow the playlist to be expanded by the manager. It decides
	 * whether onStop saves the playlist and whether onRestart reloads or re-expands it.
	 */
	private boolean playlistExpandable;
	private boolean retainingInstance;
	/**
	 * Keeps the refresh menu item in the options menu; when false, onCreateOptionsMenu removes
	 * that item and clears refreshMenuItem.
	 */
	private boolean needRefresh;
    /**
     * Each receiver field is non-null only while that receiver is registered. onStart registers a
     * receiver only when its field is null, and onStop unregisters it and sets the field back to
     * null, so no receiver is registered twice or unregistered while not registered.
     */
    private AudioServiceReceiver audioReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private AudioCacheServiceReceiver cacheReceiver;
	/**
	 * These flags gate the context-menu groups handled in onContextItemSelected: groups 1, 2 and 3
	 * for ringtone, notification and alarm, and group 4 for sharing. Only canShare starts as true.
	 */
	private boolean canSetRingtone;
	private boolean canSetNotification;
	private boolean canSetAlarm;
	private boolean canShare;
	Runnable pendingAction;
	boolean busyFlag;
	private static boolean offerDownloads;
    /**
     * True only for a create without a saved bundle. refreshListAdapter reads it to decide on
     * auto-play of track 0 and clears it, so that check runs at most once per fresh create.
     */
    boolean firstLoad;
    private TextView trackTitleView;
    private String statusText;
    /**
     * Stays -1 until onCreate fills it from UiHelper.getActivityIndex; it selects the action bar
     * style and the activity title used in share text.
     */
    int themeId;
    /**
     * The trackInfo fields hold the state of the track info dialogs: the item whose info is being
     * loaded, the loaded text for each section, and the dialog's scroll offset.
     * onSaveInstanceState writes them and onCreate reads them back under matching keys.
     */
    boolean showingTrackInfo;
    AudioItem trackInfoItem;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;
    /**
     * The running loader for dialog 3. onPrepareDialog stores it in every branch so onDestroy can
     * cancel it, and it is cleared when opening an asset fails.
     */
    TrackLoadTask trackInfoTask;
    /**
     * Started when the cache service broadcasts LOADED for this podcast's cache file, and
     * cancelled and cleared in onStop.
     */
    PodcastCacheRefreshTask cacheLoadTask;
    /**
     * Tested for null in playTrack, onClick, the menus and attachPlaylistToService before use;
     * onDestroy sets it to null.
     */
    AudioService audioService;
    AudioCacheService audioCacheService;
    CacheStore playlistListener;
    Playlist playlist;
    SeekBar progressBar;
    TextView timeCurrentView;
    /**
     * serviceBinding is set as soon as a bind is requested, before any connection arrives. onStop
     * unbinds when either flag is set and then clears both, so a bind that is still pending when
     * the screen stops is released too.
     */
    boolean serviceBound;
    private boolean serviceBinding;
    /**
     * Set before the cache service bind in onStart so a second onStart does not issue a second
     * bind while the first is still pending; onStop clears it together with audioCacheBound.
     */
    private boolean cacheBindRequested;
    boolean audioCacheBound;
    private boolean showShareAction;
	/**
	 * Starts as STREAM and is replaced in each onStart by the default play mode read from
	 * PodcastPreferences.
	 */
	private PlayMode streamMode;
	/**
	 * Created in the constructor and used to post the track-info result and error runnables from
	 * onPrepareDialog, so they run after that method returns.
	 */
	private final Handler handler;
	private final ProgressTicker playlistLoader;
	private ServiceConnection audioConnection;
	private ServiceConnection cacheConnection;
	/**
	 * Created lazily by setRepeatMode and reused, so quick taps on the repeat control change the
	 * text of one toast instead of queueing several.
	 */
	private Toast toast;
    
    static {
        // Runs once when the class loads, before any instance exists; offerDownloads controls
        // whether the download entries can appear in the context menu.
        buttonStyler = new ResourceLookup();
        offerDownloads = true;
    }
    
    /**
     * Sets the starting values of the state fields. The runnables and both ServiceConnection
     * objects are created per instance and receive this activity, so each screen has its own
     * connections for bindService and unbindService.
     */
    public Podcast9267() {
        super();
        this.themeId = -1;
        this.streamMode = PlayMode.STREAM;
        this.toast = null;
        this.serviceBound = false;
        this.serviceBinding = false;
        this.canSetRingtone = false;
        this.canSetNotification = false;
        this.canSetAlarm = false;
        this.canShare = true;
        this.showShareAction = false;
        this.pendingAction = new PodcastProgressUpdater(this);
        this.busyFlag = false;
        this.handler = new Handler();
        this.playlistLoader = new ProgressTicker(new PodcastIndicatorBlinkRunnable(this));
        this.audioConnection = new PodcastAudioServiceConnection(this);
        this.cacheConnection = new PodcastCacheServiceConnection(this);
    }
    
    /**
     * Builds the share and status text for one item and always wraps it in the listening_to
     * string. For a title "Ep 1", artist "Ann", no album, no parsable date and URI "u", the text
     * is "Ep 1 (Ann) u". A null item gives listening_to with an empty argument.
     */
    private String describeTrack(final AudioItem audioItem) {
        String value = "";
        if (audioItem != null) {
            final String title = audioItem.getTitle();
            if (title != null && title.length() > 0) {
                final String primaryInfo = audioItem.getArtist();
                final String secondaryInfo = audioItem.getAlbum();
                final String dateText = audioItem.getDate();
                final boolean hasPrimary = primaryInfo != null && primaryInfo.length() > 0;
                final boolean hasSecondary = secondaryInfo != null && secondaryInfo.length() > 0;
                // A date counts only when DateParser.parse returns non-null for it, and the
                // branches below parse the same text again only when this check passed.
                final boolean hasDate = dateText != null && dateText.length() > 0 && DateParser.parse(dateText) != null;
                String string = title;
                if (hasPrimary || hasSecondary || hasDate) {
                    // Any non-empty parts from the artist, the album and the formatted date are
                    // joined with ", " inside one pair of parentheses after the title, for example
                    // "T (A, B, date)". If none are present, there are no parentheses.
                    final StringBuilder append = new StringBuilder().append(string).append(" (");
                    if (hasPrimary) {
                        String s2 = append.append(primaryInfo).toString();
                        if (hasSecondary) {
                            s2 = new StringBuilder().append(s2).append(", ").append(secondaryInfo).toString();
                        }
                        string = s2;
                        if (hasDate) {
                            // The formatted date comes from DateUtils.formatDateTime with the flag
                            // value 524304, so its wording follows the device locale rather than
                            // the raw date text.
                            string = new StringBuilder().append(s2).append(", ").append(DateUtils.formatDateTime(this, DateParser.parse(dateText).getTime(), 524304)).toString();
                        }
                    }
                    else if (hasSecondary) {
                        string = append.append(secondaryInfo).toString();
                        if (hasDate) {
                            string = new StringBuilder().append(string).append(", ").append(DateUtils.formatDateTime(this, DateParser.parse(dateText).getTime(), 524304)).toString();
                        }
                    }
                    else {
                        string = append.append(DateUtils.formatDateTime(this, DateParser.parse(dateText).getTime(), 524304)).toString();
                    }
                    string += ")";
                }
                // A single space separates the description from getUri(). The title is non-empty on
                // this path, so the space is always added.
                String description = string;
                if (string.length() > 0) {
                    description = string + " ";
                }
                value = description + audioItem.getUri();
            }
            else {
                // Without a title, the text falls back to getUri() alone. If getUri() is also
                // empty, the message is filled with an empty string.
                final String uri = audioItem.getUri();
                if (uri != null && uri.length() > 0) {
                    value = audioItem.getUri();
                }
            }
        }
        // The result always passes through R.string.listening_to, with the built text as its one
        // format argument, even when that text is empty.
        return this.getString(R.string.listening_to, new Object[] { value });
    }
    
    /**
     * Checks run in this order: external storage mounted, playlist present, index valid, item not
     * a live stream, then the phone check for ringtones. Each failure shows a long toast and
     * stops. Only when all pass does SetRingtoneService get the work, and its outcome comes back
     * as RINGTONE_SET or ERROR broadcasts.
     */
    private void setRingtone(final int index, final int ringtoneType) {
        if (!"mounted".equals(Environment.getExternalStorageState())) {
            // getRingtoneTypeName throws IllegalArgumentException for any type other than the
            // three RingtoneManager constants, so an unknown type throws here instead of showing
            // the toast.
            Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, new Object[] { this.getRingtoneTypeName(ringtoneType) }), 1).show();
        }
        else if (this.playlist != null) {
            AudioItem audioItem = null;
            // An index that fails isValidIndex leaves audioItem null, which leads to the "could
            // not get selected item" toast below.
            if (this.playlist.isValidIndex(index)) {
                audioItem = this.playlist.getItem(index);
            }
            if (audioItem != null) {
                // Live streams are refused, using the live-stream message.
                if (audioItem.isLiveStream()) {
                    Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, new Object[] { this.getRingtoneTypeName(ringtoneType) }), 1).show();
                }
                else {
                    final TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService("phone");
                    int hasPhone;
                    // A phone type of 0 sets hasPhone to 0. A missing TelephonyManager counts as
                    // 1, so that case is allowed to set a ringtone.
                    if (telephonyManager != null && telephonyManager.getPhoneType() == 0) {
                        hasPhone = 0;
                    }
                    else {
                        hasPhone = 1;
                    }
                    // Only type 1, RingtoneManager.TYPE_RINGTONE, is refused when hasPhone is 0;
                    // notification and alarm sounds still go to the service.
                    if (hasPhone == 0 && ringtoneType == 1) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, 1).show();
                    }
                    else {
                        // The item, the playlist's folder and the ringtone type travel as extras,
                        // and the service resolves the file from them.
                        final Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev232445.app387456.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.mivorio.dev232445.app387456.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                        intent.putExtra("com.mivorio.dev232445.app387456.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        this.startService(intent);
                    }
                }
            }
            else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
            }
        }
        else {
            Toast.makeText(this, R.string.error_no_playlist, 1).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved JSON playlist if it is no older than
     * maxAgeMillis. The answer arrives as PLAYLIST_LOADED, which installs the playlist, or
     * PLAYLIST_NOT_LOADED, which makes PlaylistManagerReceiver fall back to expandPlaylist.
     */
    private void loadPlaylist(final long maxAgeMillis) {
        final Intent intent = new Intent("com.mivorio.dev232445.app387456.Podcast9267.PlaylistManager.action.LOAD", null, this, Podcast9267_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.FILENAME", "Podcast9267_playlist.json");
        intent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        this.startService(intent);
    }

    /**
     * Creates the adapter on first use, or hands the existing adapter the current playlist. The
     * cache store is replaced only when the service is bound, so a null service here does not
     * detach it; onStop detaches it explicitly. The scroll position saved by saveListPosition is
     * then restored, with 0 and 0 when nothing was saved.
     */
    private void refreshListAdapter(final ListView listView) {
        if (listView != null) {
            if (this.getListAdapter() == null) {
                this.setListAdapter(new PlaylistAdapter(this, this.playlist, this.audioCacheService, R.layout.podcast_list_row_podcast9267));
            }
            else {
                final PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(this.playlist);
                    if (this.audioCacheService != null) {
                        playlistAdapter.setCacheStore(this.audioCacheService);
                    }
                }
            }
            final SharedPreferences preferences = this.getPreferences(0);
            if (preferences != null) {
                // For saved values listIndex 12 and listTop -30, row 12 is placed 30 pixels above
                // the list's top edge, matching where it sat when the position was saved.
                this.getListView().setSelectionFromTop(preferences.getInt("listIndex", 0), preferences.getInt("listTop", 0));
            }
            // This runs at most once per fresh create because firstLoad is cleared at the end.
            // Track 0 plays if the service is stopped, or if it is paused and the service holds
            // another playlist.
            if (this.firstLoad && this.playlist != null && this.audioService != null) {
                final boolean isServicePlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                if (this.audioService.isStopped()) {
                    this.playTrack(0);
                }
                else if (this.audioService.isPaused() && !isServicePlaylist) {
                    this.playTrack(0);
                }
                this.firstLoad = false;
            }
        }
    }

    /**
     * Applies the mode to the service and the playlist, then stores its enum name under
     * "REPEAT_MODE" in the preferences file named after SoundBoardActivity. commit writes
     * synchronously before the toast. The menu paths pass null as the message, so only the repeat
     * button shows a toast.
     */
    private void setRepeatMode(final RepeatMode repeatMode, final String s) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }
        if (this.playlist != null) {
            this.playlist.setRepeatMode(repeatMode);
        }
        final SharedPreferences sharedPreferences = this.getSharedPreferences("com.mivorio.dev232445.app387456.SoundBoardActivity", 0);
        if (sharedPreferences != null) {
            final SharedPreferences.Editor edit = sharedPreferences.edit();
            if (edit != null) {
                edit.putString("REPEAT_MODE", repeatMode.name());
                edit.commit();
            }
        }
        if (s != null && s.length() > 0) {
            if (s != null && s.length() > 0) {
                if (this.toast == null) {
                    this.toast = Toast.makeText(this, "", 0);
                }
                if (this.toast != null) {
                    this.toast.setText(s);
                    this.toast.show();
                }
            }
        }
    }

    /**
     * Stores the text in statusText before showing it so onSaveInstanceState can save it. The
     * title view is looked up lazily because playTrack and onStop reset trackTitleView to null.
     */
    private void setStatusText(final String text) {
        this.statusText = text;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView)this.findViewById(R.id.track_title);
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(text);
        }
    }

    /**
     * Shows the text in the current-time view, looked up on first use.
     */
    final void setTimeText(final String text) {
        if (this.timeCurrentView == null) {
            this.timeCurrentView = (TextView)this.findViewById(R.id.time_current);
        }
        if (this.timeCurrentView != null) {
            this.timeCurrentView.setText(text);
        }
    }

    /**
     * This is false when the cache service is unbound or the URI is empty. Otherwise it checks
     * that the file at the service's getFilePath() path exists on disk.
     */
    final boolean isFileCached(final String uri) {
        return this.audioCacheService != null && uri != null && uri.length() > 0 && new File(this.audioCacheService.getFilePath(uri)).exists();
    }
    
    /**
     * Precondition: the list adapter must already be set, because the item is read from
     * getListAdapter() without a null check. The playlist's current index moves first, and then
     * the service gets the playlist and a play intent for the same index. The service is bound
     * afterwards if no connection exists yet.
     */
    final void playTrack(final int index) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(index);
        }
        final AudioItem audioItem = (AudioItem)this.getListAdapter().getItem(index);
        if (audioItem != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.syncPlaylist();
            this.audioService.setUserInitiated(true);
            final Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.mivorio.dev232445.app387456.extra.TRACK_INDEX", index);
            if (this.audioCacheService != null) {
                // A stored position from the cache service lets a partly heard episode resume.
                // Negative values are left out, so the service gets no SEEK_TO extra for them,
                // while a stored 0 is still sent.
                final int seekTo = this.audioCacheService.getPosition(audioItem.getUri());
                if (seekTo >= 0) {
                    intent.putExtra("com.mivorio.dev232445.app387456.extra.SEEK_TO", seekTo);
                }
            }
            this.startService(intent);
            // Resetting the cached view makes the next setStatusText call look up R.id.track_title
            // again.
            this.trackTitleView = null;
            if (!this.serviceBound) {
                // serviceBinding is set before bindService so startAudioService, which checks both
                // flags, does not issue a second bind for the same connection.
                this.serviceBinding = true;
                this.bindService(intent, this.audioConnection, 1);
            }
        }
    }

    // Hands a newly loaded playlist to the audio service, keeping the service's current track selected in it.
    private void attachPlaylistToService(final Playlist newPlaylist) {
        if (this.audioService != null && newPlaylist != null) {
            final Playlist servicePlaylist = this.audioService.getPlaylist();
            if (servicePlaylist != null) {
                // When the service already holds this.playlist, the track is not carried over.
                // Only the player state is copied, and then the playlist is handed over.
                if (!servicePlaylist.equals(this.playlist)) {
                    // When the service plays an unrelated playlist, the method returns here: the
                    // service keeps its own playlist and the new one is neither selected nor
                    // handed over.
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // Example: the service is on index 4 and its item 4 is still the current item,
                    // so 4 is kept. If the current item had moved to index 6 in the new list, the
                    // item lookup below would find 6 instead.
                    int trackIndex = servicePlaylist.getCurrentIndex();
                    // The service's own track index is kept only when it is not -1 and its item
                    // still matches the service's current item. Otherwise the current item is
                    // searched for in the new playlist, first as an item and then by the string
                    // from getUri(). If both lookups fail, trackIndex stays at -1.
                    if (trackIndex == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(trackIndex), this.audioService.getCurrentItem())) {
                        final AudioItem currentItem = this.audioService.getCurrentItem();
                        if (currentItem != null) {
                            trackIndex = newPlaylist.indexOfItem(currentItem);
                            if (trackIndex == -1) {
                                trackIndex = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        }
                        else {
                            trackIndex = -1;
                        }
                    }
                    // The index is applied only when isValidIndex() accepts it, so a -1 from a
                    // failed lookup leaves the new playlist's selection as it was.
                    if (newPlaylist.isValidIndex(trackIndex)) {
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }
                // This copies the service's player state onto the new playlist whenever the service
                // had a playlist, whether or not the track index was carried over.
                newPlaylist.setPlayerState(this.audioService.getPlayerState());
            }
            // This is reached when the service had no playlist, or when the old one was related. In
            // both cases the service takes the new playlist and then syncPlaylist() is called on
            // it, the same pair of calls used everywhere a playlist is handed over.
            this.audioService.setPlaylist(newPlaylist);
            this.audioService.syncPlaylist();
        }
    }
    
    /**
     * Maps the three RingtoneManager types to their display strings and throws
     * IllegalArgumentException for any other value, so callers must pass one of those three.
     */
    private String getRingtoneTypeName(final int type) {
        String s = null;
        switch (type) {
            default: {
                throw new IllegalArgumentException("Invalid type: " + type);
            }
            case RingtoneManager.TYPE_RINGTONE: {
                s = this.getString(R.string.ringtone);
                break;
            }
            case RingtoneManager.TYPE_NOTIFICATION: {
                s = this.getString(R.string.notification_sound);
                break;
            }
            case RingtoneManager.TYPE_ALARM: {
                s = this.getString(R.string.alarm_sound);
                break;
            }
        }
        return s;
    }

    /**
     * Builds a playlist shell without track resources, publishes it as the manager's current
     * playlist and sends EXPAND with the resource array ids. SAVE_AFTER_EXPANDING asks the manager
     * to write the JSON file afterwards. Completion arrives as PLAYLIST_EXPANDED, which hides the
     * spinner, or as ERROR with status ERROR_EXPANDING.
     */
    final void expandPlaylist() {
        final Intent intent = new Intent("com.mivorio.dev232445.app387456.Podcast9267.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Podcast9267_PlaylistManager.class);
        final Playlist expanded = new PlaylistExpander(this).setFolder("Podcast9267/podcast_playlist_387456_232445_9267").setMode(PlaylistMode.MANUAL).setPlayOrder(this.getPlayOrder()).setRepeatMode(RepeatMode.OFF).setDetailActivity("com.mivorio.dev232445.app387456.Podcast9267_Episode").build();
        if (expanded != null) {
            // The playlist is published before startService so the manager's current playlist is
            // already set when it handles the EXPAND intent.
            Podcast9267_PlaylistManager.setCurrentPlaylist(expanded);
            intent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast9267_track_files);
            intent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast9267_track_titles);
            intent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast9267_track_descriptions);
            intent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast9267_track_types);
            intent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.FILENAME", "Podcast9267_playlist.json");
            intent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            this.startService(intent);
            this.showProgress();
        }
        else {
            // When the builder returns null, the spinner is never started, and the list is redrawn
            // from the playlist it already had.
            Toast.makeText(this, R.string.unable_to_expand_playlist, 1).show();
            this.refreshListAdapter(this.getListView());
        }
    }

    // The play order is fixed to sequential; the fallbacks below are never reached.
    final PlayOrder getPlayOrder() {
        PlayOrder order = PlayOrder.SEQUENTIAL;
        if (order == null) {
            if (this.playlist != null) {
                order = this.playlist.getPlayOrder();
            }
            else if (this.audioService != null) {
                order = this.audioService.getPlayOrder();
            }
            else {
                order = PlayOrder.SEQUENTIAL;
            }
        }
        return order;
    }
    
    /**
     * Saves the first visible row and its top offset, plus the playlist's player state name and
     * current index when a playlist exists. A list with no children stores a top of 0.
     * refreshListAdapter reads listIndex and listTop back.
     */
    private void saveListPosition() {
        final int firstVisiblePosition = this.getListView().getFirstVisiblePosition();
        final View child = this.getListView().getChildAt(0);
        final int top = (child == null) ? 0 : child.getTop();
        final SharedPreferences preferences = this.getPreferences(0);
        if (preferences != null) {
            final SharedPreferences.Editor edit = preferences.edit();
            if (edit != null) {
                edit.putInt("listIndex", firstVisiblePosition);
                edit.putInt("listTop", top);
                if (this.playlist != null) {
                    edit.putString("playerState", this.playlist.getPlayerState().name());
                    edit.putInt("currentTrack", this.playlist.getCurrentIndex());
                }
                edit.commit();
            }
        }
    }

    /**
     * This is true only when both services' state is available and this playlist passes
     * isSamePlaylist() against the service's playlist.
     */
    final boolean isPlayingPlaylist() {
        return this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
    }
    
    /**
     * Chooses the text by priority: an active service's now-playing text plus its current item's
     * URI, then the playlist's current item through describeTrack, then listening_to with the
     * activity title. With now-playing text "X" and URI "u", the text is listening_to("X")
     * followed by " u".
     */
    private Intent createShareIntent() {
        String s = "";
        if (this.audioService != null && this.audioService.isActive()) {
            final String nowPlaying = this.audioService.getNowPlayingText();
            // Now-playing text equal to the no_track string is treated as absent, so the share
            // text then holds only the current item's URI, with no leading space.
            if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(this.getString(R.string.no_track))) {
                s = this.getString(R.string.listening_to, new Object[] { nowPlaying });
            }
            final AudioItem currentItem = this.audioService.getCurrentItem();
            String string = s;
            if (currentItem != null) {
                if (s.length() > 0) {
                    string = s + " ";
                }
                string += currentItem.getUri();
            }
            s = string;
        }
        else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
            s = this.describeTrack(this.playlist.getCurrentItem());
        }
        String s2 = s;
        if (s.length() == 0) {
            s2 = this.getString(R.string.listening_to, new Object[] { UiHelper.getActivityTitle(this, this.themeId) });
        }
        final Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", s2);
        return intent;
    }

    /**
     * When the refresh item exists, its action view becomes the indeterminate spinner at once.
     * Otherwise the request is remembered in refreshInProgress, and onCreateOptionsMenu replays it
     * once the item exists.
     */
    private void showProgress() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.refreshInProgress = false;
        }
        else {
            this.refreshInProgress = true;
        }
    }

    /**
     * Clears the spinner and the remembered request together, so a menu built later does not show
     * the spinner again.
     */
    final void hideProgress() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(null);
        }
        this.refreshInProgress = false;
    }

    /**
     * The playlist is published to the manager before the SAVE intent is sent, so the manager's
     * current playlist is set when it handles the request. The result comes back as a
     * PLAYLIST_SAVED broadcast, which PlaylistManagerReceiver does not act on.
     */
    final void savePlaylist() {
        final Intent intent = new Intent("com.mivorio.dev232445.app387456.Podcast9267.PlaylistManager.action.SAVE", null, this, Podcast9267_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.FILENAME", "Podcast9267_playlist.json");
        Podcast9267_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(intent);
    }
    
    /**
     * Binds, rather than starts, the audio service with the START action and player type 2. The
     * two flags make repeated calls from onStart or the cache receiver do nothing while a bind is
     * pending or done.
     */
    final void startAudioService() {
        if (!this.serviceBound && !this.serviceBinding) {
            this.serviceBinding = true;
            final Intent intent = new Intent("com.mivorio.dev232445.app387456.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 2);
            this.bindService(intent, this.audioConnection, 1);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }
    
    @Override
    public void onBackPressed() {
        // The hook runs before the framework's back handling finishes the screen.
        ActivityHooks.onBackPressed(this);
        super.onBackPressed();
    }
    
    @Override
    public void onClick(final View view) {
        if (view != null) {
            final int id = view.getId();
            if (id == R.id.play) {
                if (this.audioService != null) {
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.syncPlaylist();
                    final Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    int j;
                    if (this.playlist != null) {
                        j = this.playlist.getCurrentIndex();
                    }
                    else {
                        j = 0;
                    }
                    intent.putExtra("com.mivorio.dev232445.app387456.extra.TRACK_INDEX", j);
                    intent.putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 2);
                    this.startService(intent);
                }
            }
            else if (id == R.id.pause) {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                }
            }
            else if (id == R.id.stop) {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
            }
            else if (id == R.id.prev) {
                if (this.isPlayingPlaylist()) {
                    this.startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
                }
                else if (this.playlist != null) {
                    this.playlist.moveToPrevious();
                    final BaseAdapter baseAdapter = (BaseAdapter)this.getListAdapter();
                    if (baseAdapter != null) {
                        baseAdapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, 1).show();
                }
            }
            else if (id == R.id.next) {
                if (this.isPlayingPlaylist()) {
                    this.startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
                }
                else if (this.playlist != null) {
                    this.playlist.moveToNext(AdvanceReason.MANUAL);
                    final BaseAdapter baseAdapter2 = (BaseAdapter)this.getListAdapter();
                    if (baseAdapter2 != null) {
                        baseAdapter2.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, 1).show();
                }
            }
            else if (id == R.id.indicator_shuffle_box) {
                if (this.getPlayOrder() == PlayOrder.SEQUENTIAL) {
                    PlayOrder playOrder = PlayOrder.SHUFFLE;
                }
                else {
                    PlayOrder playOrder = PlayOrder.SEQUENTIAL;
                }
            }
            else if (id == R.id.indicator_repeat_box) {
                // Each tap moves the playlist's repeat mode on by one: off, one track, all tracks.
                final RepeatMode repeatMode = this.playlist != null ? this.playlist.getRepeatMode() : RepeatMode.OFF;
                switch (repeatMode) {
                    case OFF: {
                        this.setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                        break;
                    }
                    case ONE_TRACK: {
                        this.setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                        break;
                    }
                    case ALL_TRACKS: {
                        this.setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
    }
    
    @Override
    public boolean onContextItemSelected(final android.view.MenuItem menuItem) {
        final int itemId = menuItem.getItemId();
        if (itemId != -1) {
            switch (menuItem.getGroupId()) {
                default: {
                    return super.onContextItemSelected(menuItem);
                }
                case 1:
                    if (this.canSetRingtone) {
                        // Groups 1, 2 and 3 pass 1, 2 and 4 to setRingtone, the ringtone,
                        // notification and alarm types that getRingtoneTypeName accepts.
                        this.setRingtone(itemId + this.listOffset, 1);
                        break;
                    }
                    break;
                case 2:
                    if (this.canSetNotification) {
                        this.setRingtone(itemId + this.listOffset, 2);
                        break;
                    }
                    break;
                case 3:
                    if (this.canSetAlarm) {
                        this.setRingtone(itemId + this.listOffset, 4);
                        break;
                    }
                    break;
                case 4:
                    if (this.canShare) {
                        Intent intent = null;
                        if (this.playlist != null) {
                            // getItem is called here without the isValidIndex check that
                            // setRingtone uses, and a null item produces the selected-item error
                            // toast.
                            final AudioItem shareItem = this.playlist.getItem(itemId + this.listOffset);
                            if (shareItem != null) {
                                final String describeTrack = this.describeTrack(shareItem);
                                String listening_to = describeTrack;
                                if (describeTrack.length() == 0) {
                                    listening_to = this.getString(R.string.listening_to, new Object[] { UiHelper.getActivityTitle(this, this.themeId) });
                                }
                                intent = new Intent("android.intent.action.SEND");
                                intent.setType("text/plain");
                                intent.putExtra("android.intent.extra.TEXT", listening_to);
                            }
                            else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
                            }
                        }
                        else {
                            Toast.makeText(this, R.string.error_no_playlist, 1).show();
                        }
                        if (intent != null) {
                            this.startActivity(intent);
                            break;
                        }
                        break;
                    }
                    break;
                case 6:
                    if (this.playlist != null) {
                        final AudioItem infoItem = this.playlist.getItem(itemId + this.listOffset);
                        if (infoItem != null) {
                            infoItem.isLiveStream();
                            // Storing the item and showing dialog 3 starts the metadata load in
                            // onPrepareDialog, which reads trackInfoItem.
                            this.trackInfoItem = infoItem;
                            this.showDialog(3);
                            break;
                        }
                        break;
                    }
                    break;
                case 11:
                    if (this.playlist != null) {
                        final AudioItem downloadPlayItem = this.playlist.getItem(itemId + this.listOffset);
                        // Download-and-play and download-only differ only in the autoplay
                        // argument. With the cache service unbound, the same request goes as a
                        // DOWNLOAD intent, and AUTOPLAY true lets AudioCacheServiceReceiver start
                        // playback once the DOWNLOADED broadcast names this URI.
                        if (downloadPlayItem != null && downloadPlayItem.isRemote() && !downloadPlayItem.isLiveStream()) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.download(downloadPlayItem.getUri(), false, true);
                                break;
                            }
                            final Intent intent2 = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                            intent2.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", downloadPlayItem.getUri());
                            intent2.putExtra("com.mivorio.dev232445.app387456.extra.AUTOPLAY", true);
                            this.startService(intent2);
                            break;
                        }
                        break;
                    }
                    break;
                case 12:
                    if (this.playlist != null) {
                        final AudioItem downloadItem = this.playlist.getItem(itemId + this.listOffset);
                        if (downloadItem != null && downloadItem.isRemote() && !downloadItem.isLiveStream()) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.download(downloadItem.getUri(), false, false);
                                break;
                            }
                            final Intent intent3 = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                            intent3.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", downloadItem.getUri());
                            intent3.putExtra("com.mivorio.dev232445.app387456.extra.AUTOPLAY", false);
                            this.startService(intent3);
                            break;
                        }
                        break;
                    }
                    break;
                case 13:
                    if (this.playlist != null && this.audioCacheService != null) {
                        final AudioItem cancelItem = this.playlist.getItem(itemId + this.listOffset);
                        if (cancelItem != null) {
                            // Cancelling needs the bound cache service; without it, group 13 does
                            // nothing but still returns true.
                            this.audioCacheService.cancelDownload(cancelItem.getUri());
                            break;
                        }
                        break;
                    }
                    break;
                case 14:
                    // Stream (14) and play (15) take the same path; whether the file plays from
                    // cache or streams is left to playTrack and the services.
                    this.playTrack(itemId + this.listOffset);
                    break;
                case 15:
                    this.playTrack(itemId + this.listOffset);
                    break;
                case 16:
                    // Pause acts only when this row is the service's current track in this
                    // playlist, so pausing a row that is not playing is ignored.
                    if (this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId + this.listOffset)) {
                        this.audioService.syncPlaylist();
                        this.audioService.setUserInitiated(true);
                        this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                        break;
                    }
                    break;
                case 17:
                    // Stop uses the same current-track guard as pause, then sends the service's
                    // stop action.
                    if (this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId + this.listOffset)) {
                        this.audioService.syncPlaylist();
                        this.audioService.setUserInitiated(true);
                        this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                        break;
                    }
                    break;
                case 18:
                    if (this.audioService != null && this.playlist != null) {
                        boolean rewound = false;
                        if (this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemId + this.listOffset)) {
                            rewound = true;
                        }
                        if (rewound) {
                            this.audioService.syncPlaylist();
                            this.audioService.setUserInitiated(true);
                            // This seeks the live player to 0 and also clears the stored cache
                            // position. Without the second step, the old position would come back
                            // from audioCacheService.getPosition() on the next play.
                            this.audioService.seekTo(0);
                            if (this.audioCacheService != null) {
                                this.audioCacheService.setPosition(this.playlist.getUri(itemId + this.listOffset), 0);
                            }
                        }
                        else if (this.audioCacheService != null) {
                            this.audioCacheService.setPosition(this.playlist.getUri(itemId + this.listOffset), 0);
                            rewound = true;
                        }
                        if (rewound) {
                            final BaseAdapter baseAdapter = (BaseAdapter)this.getListAdapter();
                            if (baseAdapter != null) {
                                baseAdapter.notifyDataSetChanged();
                                break;
                            }
                            break;
                        }
                        break;
                    }
                    break;
                case 19:
                    if (this.playlist != null) {
                        final AudioItem deleteItem = this.playlist.getItem(itemId + this.listOffset);
                        if (deleteItem != null) {
                            if (this.audioCacheService != null) {
                                // With the bound service the delete is a direct call; otherwise a
                                // DELETE intent starts the cache service. Either way a DELETED
                                // broadcast for a URI in this playlist shows the "file deleted"
                                // toast.
                                this.audioCacheService.delete(deleteItem.getUri());
                                break;
                            }
                            final Intent intent4 = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                            intent4.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", deleteItem.getUri());
                            this.startService(intent4);
                            break;
                        }
                        break;
                    }
                    break;
            }
            return true;
        }
        return super.onContextItemSelected(menuItem);
    }
    
    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.audio_list);
        if (this.themeId == -1) {
            this.themeId = UiHelper.getActivityIndex((Context)this);
        }
        final ActionBar supportActionBar = this.getSupportActionBar();
        if (supportActionBar != null) {
            UiHelper.setupActionBar(supportActionBar, false, Podcast9267.buttonStyler.getResourceId(this, "button_grid"));
            UiHelper.applyActionBarStyle(supportActionBar, this.themeId);
        }
        final ListView listView = this.getListView();
        this.registerForContextMenu(listView);
        final View viewById = this.findViewById(R.id.background_frosting);
        if (viewById != null) {
            viewById.setBackgroundColor(2134061875);
        }
        boolean showingTrackInfo = false;
        if (bundle != null) {
            // The local flag becomes true when the dialog was showing or when an item's info was
            // still loading, and in that case loadPlaylist receives 0 instead of 86400000 ms.
            showingTrackInfo = (this.showingTrackInfo = bundle.getBoolean("ShowingTrackInfo"));
            this.trackInfoItem = (AudioItem)bundle.getParcelable("GettingTrackInfo");
            if (this.trackInfoItem != null) {
                showingTrackInfo = true;
            }
            this.trackInfoTitle = bundle.getString("TrackInfoTitle");
            this.trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            this.trackInfoArtist = bundle.getString("TrackInfoArtist");
            this.trackInfoYear = bundle.getString("TrackInfoYear");
            this.trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            this.trackInfoDescription = bundle.getString("TrackInfoDescription");
            this.trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            this.statusText = bundle.getString("StatusText");
            // Reapplies the saved status line to the title view, because the recreated layout
            // starts without that text.
            if (this.statusText != null) {
                this.setStatusText(this.statusText);
            }
            this.refreshInProgress = bundle.getBoolean("StartProgressWhenActionReady");
            this.needRefresh = bundle.getBoolean("NeedRefreshAction");
            this.playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        }
        // A null bundle marks a fresh create; only then may refreshListAdapter auto-play track 0.
        this.firstLoad = (bundle == null);
        // If the manager's isLoadingOrExpanding() check fails, the playlist is either loaded
        // asynchronously, when the resources allow expanding, or built directly from the resource
        // arrays. Otherwise only the flags are derived, and this happens only on a fresh start.
        if (!Podcast9267_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Podcast9267_track_types, R.array.Podcast9267_track_files);
            if (this.playlistExpandable) {
                this.needRefresh = true;
                long maxAge;
                if (this.showingTrackInfo || showingTrackInfo) {
                    maxAge = 0L;
                }
                else {
                    maxAge = 86400000L;
                }
                this.loadPlaylist(maxAge);
            }
            else {
                // Non-expandable playlists are built synchronously from the four resource arrays
                // and shown at once, with no manager round trip.
                this.playlist = new PlaylistExpander(this).setFolder("Podcast9267/podcast_playlist_387456_232445_9267").setTrackResources(this, R.array.Podcast9267_track_files, R.array.Podcast9267_track_titles, R.array.Podcast9267_track_descriptions, R.array.Podcast9267_track_types).setMode(PlaylistMode.MANUAL).setPlayOrder(this.getPlayOrder()).setRepeatMode(RepeatMode.OFF).setDetailActivity("com.mivorio.dev232445.app387456.Podcast9267_Episode").build();
                this.refreshListAdapter(listView);
            }
        }
        else {
            // While the manager is busy, the expandable and refresh flags are worked out here only
            // on a fresh create; after recreation they already came from the bundle.
            if (bundle == null) {
                this.playlistExpandable = Playlist.isExpandable(this, R.array.Podcast9267_track_types, R.array.Podcast9267_track_files);
                this.needRefresh = this.playlistExpandable;
            }
            // Shows the spinner when an expansion is already running, which keeps the refresh
            // indicator up across recreation of the screen.
            if (Podcast9267_PlaylistManager.isExpanding(this)) {
                this.showProgress();
            }
        }
        this.setVolumeControlStream(3);
        ActivityHooks.onCreate(this, (LinearLayout)this.findViewById(R.id.contentLayout));
        StartupHelper.init(this);
    }
    
    @Override
    public void onCreateContextMenu(final ContextMenu contextMenu, final View view, final ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        final AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo)contextMenuInfo;
        final int n = adapterContextMenuInfo.position + this.listOffset;
        if (this.playlist != null && this.playlist.isValidIndex(n)) {
            final AudioItem audioItem = this.playlist.getItem(n);
            if (audioItem != null) {
                contextMenu.setHeaderTitle(audioItem.getTitle());
            }
            else {
                contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (this.audioCacheService != null) {
                // The download/stream group applies to remote items that are not live streams and
                // have nothing cached. All other items get the play/pause/stop group.
                if (audioItem != null && audioItem.isRemote() && !audioItem.isLiveStream() && !this.audioCacheService.isCached(audioItem.getUri())) {
                    if (Podcast9267.offerDownloads) {
                        final String uri = audioItem.getUri();
                        // canDownload is false for QUEUED, DOWNLOADING, DOWNLOADED and PLAYING. A
                        // STREAMING item passes it but loses the download-and-play entry below, so
                        // it gets only the plain download entry.
                        boolean canDownload = false;
                        if (this.audioCacheService != null) {
                            final CacheStatus status = this.audioCacheService.getStatus(uri);
                            canDownload = status != CacheStatus.QUEUED && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING;
                        }
                        if (canDownload) {
                            if (this.audioCacheService.getStatus(audioItem.getUri()) != CacheStatus.STREAMING) {
                                contextMenu.add(11, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_download_and_play);
                            }
                            contextMenu.add(12, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_download);
                        }
                    }
                    // Cancel appears only while the cache status is DOWNLOADING.
                    final boolean downloading = this.audioCacheService != null && this.audioCacheService.getStatus(audioItem.getUri()) == CacheStatus.DOWNLOADING;
                    if (downloading) {
                        contextMenu.add(13, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_cancel_download);
                    }
                    // canStream is false for STREAMING, DOWNLOADING, DOWNLOADED and PLAYING, so a
                    // QUEUED item can still be streamed.
                    boolean canStream = false;
                    if (this.audioCacheService != null) {
                        final CacheStatus status = this.audioCacheService.getStatus(audioItem.getUri());
                        canStream = status != CacheStatus.STREAMING && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING;
                    }
                    if (canStream) {
                        contextMenu.add(14, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_stream);
                    }
                    // this.playlist is non-null here because of the check at the top of the
                    // method; the row counts as current only when the service plays this same
                    // playlist and this index is its current one.
                    final boolean isCurrentTrack = this.audioService != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(n);
                    if (isCurrentTrack && this.audioService.isPlaying()) {
                        contextMenu.add(16, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_pause);
                    }
                    // Stop appears for the current track while it is playing or paused, and rewind
                    // appears when the service position is above 0. For any other row, rewind
                    // depends on the position stored by the cache service.
                    if (isCurrentTrack && (this.audioService.isPlaying() || this.audioService.isPaused())) {
                        contextMenu.add(17, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_stop);
                        if (this.audioService != null && this.audioService.getPosition() > 0) {
                            contextMenu.add(18, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_rewind);
                        }
                    }
                    else if (this.audioCacheService.getPosition(audioItem.getUri()) > 0) {
                        contextMenu.add(18, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_rewind);
                    }
                }
                else {
                    final boolean isCurrentTrack = this.audioService != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(n);
                    // This branch reads the playlist's own player state rather than the service's,
                    // which is why it checks the Preparing state as well.
                    final PlayerState state = this.playlist.getPlayerState();
                    // Play is offered unless this row is the current track and is playing, so a
                    // paused current row still gets Play.
                    if (!isCurrentTrack || state != PlayerState.Playing) {
                        contextMenu.add(15, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_play);
                    }
                    if (isCurrentTrack) {
                        if (state == PlayerState.Playing || state == PlayerState.Preparing) {
                            contextMenu.add(16, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_pause);
                        }
                        if (state != PlayerState.Stopped) {
                            contextMenu.add(17, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_stop);
                        }
                        if (this.audioService != null && this.audioService.getPosition() > 0) {
                            contextMenu.add(18, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_rewind);
                        }
                    }
                    else if (this.audioCacheService.getPosition(audioItem.getUri()) > 0) {
                        contextMenu.add(18, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_rewind);
                    }
                    // Delete appears only for items whose file the cache service reports as
                    // cached.
                    if (audioItem != null && this.audioCacheService.isCached(audioItem.getUri())) {
                        contextMenu.add(19, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_delete);
                    }
                }
            }
            // Share is added after the other groups, so it is the last entry whenever canShare is
            // true.
            if (this.canShare) {
                contextMenu.add(4, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_share);
            }
        }
    }
    
    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog = null;
        switch (id) {
            case 0: {
                dialog = DialogFactory.create(this);
                break;
            }
            case 2: {
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new PodcastOkListener(this)).setOnCancelListener(new PodcastCancelListener2(this)).create();
                break;
            }
            case 3: {
                final ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(this.getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new PodcastTaskCancelListener(this));
                break;
            }
            default: {
                dialog = super.onCreateDialog(id);
                break;
            }
        }
        return dialog;
    }
    
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater supportMenuInflater = this.getSupportMenuInflater();
        supportMenuInflater.inflate(R.menu.podcast_list_options_menu, menu);
        if (this.showShareAction) {
            final MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                final ShareActionProvider shareActionProvider = (ShareActionProvider)item.getActionProvider();
                shareActionProvider.setShareHistoryFileName("share_history.xml");
                shareActionProvider.setShareIntent(this.createShareIntent());
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        UiHelper.addCommonMenuItems(supportMenuInflater, menu, true);
        if (this.needRefresh) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.refreshInProgress) {
                this.showProgress();
            }
        }
        else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    protected void onDestroy() {
        ActivityHooks.onDestroy(this);
        super.onDestroy();
    	final AudioService audioServiceTemp = this.audioService;
        if (this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }
        this.trackInfoItem = null;
        this.audioService = null;
        if (this.frostingView != null) {
            this.frostingView.setImageDrawable(null);
            this.frostingView.setBackgroundDrawable(null);
            this.frostingView = null;
        }
    }

    @Override
    protected void onListItemClick(final ListView listView, final View view, final int position, final long rowId) {
        final int trackIndex = position + this.listOffset;
        if (trackIndex >= 0) {
            final Intent intent = new Intent(this, Podcast9267_Episode.class);
            intent.addFlags(67108864);
            intent.putExtra("TRACK_INDEX", trackIndex);
            Podcast9267_PlaylistManager.setCurrentPlaylist(this.playlist);
            this.startActivity(intent);
        }
        super.onListItemClick(listView, view, position, rowId);
    }
    
    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        boolean handled;
        switch (menuItem.getItemId()) {
            default: {
                handled = false;
                break;
            }
            case R.id.preferences: {
                this.startActivity(new Intent(this, PodcastPreferences.class));
                handled = true;
                break;
            }
            case R.id.refresh: {
                this.saveListPosition();
                this.expandPlaylist();
                handled = true;
                break;
            }
            case R.id.share: {
                this.startActivity(this.createShareIntent());
                handled = true;
                break;
            }
            case R.id.shuffle_mode_on: {
                final PlayOrder shuffle = PlayOrder.SHUFFLE;
                handled = false;
                break;
            }
            case R.id.shuffle_mode_off: {
                final PlayOrder sequential = PlayOrder.SEQUENTIAL;
                handled = false;
                break;
            }
            case R.id.repeat_mode_off: {
                // The repeat menu items apply a mode only when a playlist exists, and pass a null
                // message so no toast appears.
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            }
            case R.id.repeat_mode_single: {
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            }
            case R.id.repeat_mode_all: {
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            }
            case R.id.goto_current_track: {
                if (this.playlist != null && this.audioService != null) {
                    final boolean isServicePlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                    final int j = this.playlist.getCurrentIndex();
                    // The episode screen opens only if the service is on this playlist and
                    // getCurrentIndex() is not -1. This matches the visibility rule in
                    // onPrepareOptionsMenu.
                    if (isServicePlaylist && j != -1) {
                        final Intent intent = new Intent(this, Podcast9267_Episode.class);
                        intent.addFlags(67108864);
                        intent.putExtra("TRACK_INDEX", j);
                        Podcast9267_PlaylistManager.setCurrentPlaylist(this.playlist);
                        this.startActivity(intent);
                    }
                    else {
                        Toast.makeText(this, R.string.no_current_track, 1).show();
                    }
                }
                else {
                    Toast.makeText(this, R.string.no_current_track, 1).show();
                }
                handled = true;
                break;
            }
            case R.id.stop: {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                handled = true;
                break;
            }
        }
        return handled || UiHelper.handleMenuItem(this, menuItem) || super.onOptionsItemSelected(menuItem);
    }
    
    @Override
    protected void onPause() {
        ActivityHooks.pauseSession();
        ActivityHooks.onPause(this);
        super.onPause();
        this.saveListPosition();
        this.retainingInstance = false;
    }
    
    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (this.showingTrackInfo && this.trackInfoView != null) {
                final TextView textView = (TextView)this.trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                        textView.setText(this.trackInfoTitle);
                    }
                    else {
                        textView.setText(this.getString(R.string.track_has_no_title));
                    }
                }
                final View viewById = this.trackInfoView.findViewById(R.id.artist_heading);
                final View viewById2 = this.trackInfoView.findViewById(R.id.artist_line);
                final TextView textView2 = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
                if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                    if (viewById != null) {
                        viewById.setVisibility(0);
                    }
                    if (viewById2 != null) {
                        viewById2.setVisibility(0);
                    }
                    if (textView2 != null) {
                        textView2.setText(this.trackInfoArtist);
                        textView2.setVisibility(0);
                    }
                }
                else {
                    if (viewById != null) {
                        viewById.setVisibility(8);
                    }
                    if (viewById2 != null) {
                        viewById2.setVisibility(8);
                    }
                    if (textView2 != null) {
                        textView2.setVisibility(8);
                    }
                }
                final View viewById3 = this.trackInfoView.findViewById(R.id.album_heading);
                final View viewById4 = this.trackInfoView.findViewById(R.id.album_line);
                final TextView textView3 = (TextView)this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                    if (viewById3 != null) {
                        viewById3.setVisibility(0);
                    }
                    if (viewById4 != null) {
                        viewById4.setVisibility(0);
                    }
                    if (textView3 != null) {
                        textView3.setText(this.trackInfoAlbum);
                        textView3.setVisibility(0);
                    }
                }
                else {
                    if (viewById3 != null) {
                        viewById3.setVisibility(8);
                    }
                    if (viewById4 != null) {
                        viewById4.setVisibility(8);
                    }
                    if (textView3 != null) {
                        textView3.setVisibility(8);
                    }
                }
                final View viewById5 = this.trackInfoView.findViewById(R.id.year_heading);
                final View viewById6 = this.trackInfoView.findViewById(R.id.year_line);
                final TextView textView4 = (TextView)this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                    if (viewById5 != null) {
                        viewById5.setVisibility(0);
                    }
                    if (viewById6 != null) {
                        viewById6.setVisibility(0);
                    }
                    if (textView4 != null) {
                        textView4.setText(this.trackInfoYear);
                        textView4.setVisibility(0);
                    }
                }
                else {
                    if (viewById5 != null) {
                        viewById5.setVisibility(8);
                    }
                    if (viewById6 != null) {
                        viewById6.setVisibility(8);
                    }
                    if (textView4 != null) {
                        textView4.setVisibility(8);
                    }
                }
                final View viewById7 = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                final View viewById8 = this.trackInfoView.findViewById(R.id.shoutcast_line);
                final TextView textView5 = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                    if (viewById7 != null) {
                        viewById7.setVisibility(0);
                    }
                    if (viewById8 != null) {
                        viewById8.setVisibility(0);
                    }
                    if (textView5 != null) {
                        textView5.setText(this.trackInfoShoutcast);
                        textView5.setVisibility(0);
                    }
                }
                else {
                    if (viewById7 != null) {
                        viewById7.setVisibility(8);
                    }
                    if (viewById8 != null) {
                        viewById8.setVisibility(8);
                    }
                    if (textView5 != null) {
                        textView5.setVisibility(8);
                    }
                }
                final View viewById9 = this.trackInfoView.findViewById(R.id.description_heading);
                final View viewById10 = this.trackInfoView.findViewById(R.id.description_line);
                final TextView textView6 = (TextView)this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                    if (viewById9 != null) {
                        viewById9.setVisibility(0);
                    }
                    if (viewById10 != null) {
                        viewById10.setVisibility(0);
                    }
                    if (textView6 != null) {
                        textView6.setText(this.trackInfoDescription);
                        textView6.setVisibility(0);
                        final ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posting to the scroll view makes the runnable run later on the UI
                            // thread, after this method returns, rather than while the dialog is
                            // still being prepared.
                            scrollView.post(new ScrollToPositionRunnable(this, scrollView));
                        }
                    }
                }
                else {
                    if (viewById9 != null) {
                        viewById9.setVisibility(8);
                    }
                    if (viewById10 != null) {
                        viewById10.setVisibility(8);
                    }
                    if (textView6 != null) {
                        textView6.setVisibility(8);
                    }
                }
            }
        }
        else if (id == 3) {
            final AudioItem trackInfoItem = this.trackInfoItem;
            if (trackInfoItem != null) {
                // Live streams use StreamLoadTask, assets read the asset file, and all others use
                // UrlLoadTask. Every branch stores its task so onDestroy can cancel it.
                if (trackInfoItem.isLiveStream()) {
                    this.trackInfoItem = trackInfoItem;
                    final PodcastStreamInfoListener podcastStreamInfoListener = new PodcastStreamInfoListener(this, trackInfoItem);
                    final StreamLoadTask streamLoadTask = new StreamLoadTask(podcastStreamInfoListener);
                    this.trackInfoTask = streamLoadTask;
                    streamLoadTask.execute(new String[] { trackInfoItem.getUri() });
                }
                else {
                    this.trackInfoItem = trackInfoItem;
                    final PodcastTrackMetadataListener podcastTrackMetadataListener = new PodcastTrackMetadataListener(this, trackInfoItem);
                    if (trackInfoItem.isAsset()) {
                        final MetadataTask metadataTask = new MetadataTask(podcastTrackMetadataListener);
                        this.trackInfoTask = metadataTask;
                        try {
                            final String fileName = trackInfoItem.getUri();
                            // Asset files are opened as folder plus "/" plus the item's URI, or as
                            // the URI alone when the folder is empty. For folder "F" and URI
                            // "a.mp3", the asset path is "F/a.mp3".
                            final String folder = this.playlist != null ? this.playlist.getFolder() : "Podcast9267/podcast_playlist_387456_232445_9267";
                            String string = fileName;
                            if (folder != null) {
                                string = fileName;
                                if (!"".equals(folder)) {
                                    string = new StringBuilder().append(folder).append("/").append(fileName).toString();
                                }
                            }
                            metadataTask.execute(new AssetFileDescriptor[] { this.getAssets().openFd(string) });
                        }
                        catch (IOException ex) {
                            ex.printStackTrace();
                            this.trackInfoTask = null;
                            this.trackInfoItem = null;
                            if (this.handler != null) {
                                this.handler.post(new PodcastShowTrackInfoRunnable(this, trackInfoItem));
                            }
                        }
                    }
                    else {
                        final UrlLoadTask urlLoadTask = new UrlLoadTask(podcastTrackMetadataListener);
                        this.trackInfoTask = urlLoadTask;
                        urlLoadTask.execute(new String[] { trackInfoItem.getUri() });
                    }
                }
            }
            else if (this.handler != null) {
                this.handler.post(new PodcastTrackInfoErrorRunnable(this));
            }
        }
    }
    
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        final MenuItem item = menu.findItem(R.id.goto_current_track);
        if (item != null) {
            boolean visible = false;
            if (this.playlist != null && this.audioService != null) {
                final boolean isServicePlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                final int j = this.playlist.getCurrentIndex();
                if (isServicePlaylist && j != -1) {
                    visible = true;
                }
                item.setVisible(visible);
            }
            else {
                item.setVisible(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.playlistExpandable) {
            ActivityHooks.restartSession();
            final PlaylistStatus status = Podcast9267_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                this.loadPlaylist(86400000L);
            }
        }
    }
    
    @Override
    protected void onRestoreInstanceState(final Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        this.listState = bundle.getParcelable("listState");
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        if (this.listState != null) {
            this.getListView().onRestoreInstanceState(this.listState);
            this.listState = null;
        }
        ActivityHooks.onResume(this);
    }
    
    @Override
    public Object onRetainNonConfigurationInstance() {
        this.retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }
    
    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);
        this.listState = this.getListView().onSaveInstanceState();
        bundle.putParcelable("listState", this.listState);
        if (this.trackInfoItem != null) {
            bundle.putParcelable("GettingTrackInfo", this.trackInfoItem);
        }
        bundle.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if (this.showingTrackInfo && this.trackInfoView != null) {
            final View viewById = this.trackInfoView.findViewById(R.id.scrollview);
            if (viewById != null) {
                this.trackInfoScrollY = viewById.getScrollY();
                bundle.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        bundle.putString("TrackInfoTitle", this.trackInfoTitle);
        bundle.putString("TrackInfoAlbum", this.trackInfoAlbum);
        bundle.putString("TrackInfoArtist", this.trackInfoArtist);
        bundle.putString("TrackInfoYear", this.trackInfoYear);
        bundle.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", this.trackInfoDescription);
        bundle.putBoolean("StartProgressWhenActionReady", this.refreshInProgress);
        bundle.putBoolean("NeedRefreshAction", this.needRefresh);
        bundle.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        bundle.putString("StatusText", this.statusText);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        ActivityHooks.onStart(this);
        UiHelper.applyActionBarStyle(this.getSupportActionBar(), this.themeId);
        this.streamMode = PodcastPreferences.getDefaultPlayMode(this);
        this.startAudioService();
        if (!this.audioCacheBound && !this.cacheBindRequested) {
            this.cacheBindRequested = true;
            // The cache service is bound, not started, with its START action; the connection
            // object shared with onStop lets unbindService release this same binding.
            this.bindService(new Intent("com.mivorio.dev232445.app387456.AudioCache.action.START", null, this, AudioCacheService.class), this.cacheConnection, 1);
        }
        if (this.cacheReceiver == null) {
            final IntentFilter intentFilter = new IntentFilter("com.mivorio.dev232445.app387456.AudioCache.broadcast.DOWNLOADED");
            intentFilter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.STATUS_CHANGE");
            intentFilter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.ALREADY_IN_CACHE");
            intentFilter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.DELETED");
            intentFilter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.LOADED");
            intentFilter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.cacheReceiver = new AudioCacheServiceReceiver(this);
            if (this.cacheReceiver != null) {
                this.registerReceiver(this.cacheReceiver, intentFilter);
            }
        }
        if (this.audioReceiver == null) {
            final IntentFilter intentFilter2 = new IntentFilter("com.mivorio.dev232445.app387456.broadcast.STATE_CHANGED");
            intentFilter2.addAction("com.mivorio.dev232445.app387456.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter2.addAction("com.mivorio.dev232445.app387456.broadcast.POSITION_CHANGED");
            intentFilter2.addAction("com.mivorio.dev232445.app387456.broadcast.TRACK_CHANGED");
            intentFilter2.addAction("com.mivorio.dev232445.app387456.broadcast.ERROR");
            intentFilter2.addCategory("android.intent.category.DEFAULT");
            this.audioReceiver = new AudioServiceReceiver(this);
            if (this.audioReceiver != null) {
                this.registerReceiver(this.audioReceiver, intentFilter2);
            }
        }
        if (this.ringtoneReceiver == null) {
            final IntentFilter intentFilter3 = new IntentFilter("com.mivorio.dev232445.app387456.SetRingtoneService.RINGTONE_SET");
            intentFilter3.addAction("com.mivorio.dev232445.app387456.SetRingtoneService.ERROR");
            intentFilter3.addCategory("android.intent.category.DEFAULT");
            this.ringtoneReceiver = new SetRingtoneReceiver(this);
            if (this.ringtoneReceiver != null) {
                this.registerReceiver(this.ringtoneReceiver, intentFilter3);
            }
        }
        if (this.playlistReceiver == null) {
            final IntentFilter intentFilter4 = new IntentFilter("com.mivorio.dev232445.app387456.Podcast9267.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter4.addAction("com.mivorio.dev232445.app387456.Podcast9267.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter4.addAction("com.mivorio.dev232445.app387456.Podcast9267.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter4.addAction("com.mivorio.dev232445.app387456.Podcast9267.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter4.addAction("com.mivorio.dev232445.app387456.Podcast9267.PlaylistManager.broadcast.ERROR");
            intentFilter4.addCategory("android.intent.category.DEFAULT");
            this.playlistReceiver = new PlaylistManagerReceiver(this);
            if (this.playlistReceiver != null) {
                this.registerReceiver(this.playlistReceiver, intentFilter4);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // An expandable playlist is saved on stop unless the manager's isSavingOrExpanding() check
        // reports otherwise.
        if (this.playlistExpandable && !Podcast9267_PlaylistManager.isSavingOrExpanding(this)) {
            this.savePlaylist();
        }
        if (this.cacheLoadTask != null) {
            this.cacheLoadTask.cancel(true);
            this.cacheLoadTask = null;
        }
        if (this.serviceBound || this.serviceBinding) {
            this.unbindService(this.audioConnection);
            this.serviceBound = false;
            this.serviceBinding = false;
        }
        final PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.getListAdapter();
        if (playlistAdapter != null) {
            playlistAdapter.setCacheStore((CacheStore)null);
        }
        if (this.audioCacheBound || this.cacheBindRequested) {
            this.unbindService(this.cacheConnection);
            this.audioCacheBound = false;
            this.cacheBindRequested = false;
        }
        if (this.cacheReceiver != null) {
            this.unregisterReceiver(this.cacheReceiver);
            this.cacheReceiver = null;
        }
        if (this.audioReceiver != null) {
            this.unregisterReceiver(this.audioReceiver);
            this.audioReceiver = null;
        }
        if (this.ringtoneReceiver != null) {
            this.unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }
        if (this.playlistReceiver != null) {
            this.unregisterReceiver(this.playlistReceiver);
            this.playlistReceiver = null;
        }
        this.trackTitleView = null;
        this.progressBar = null;
        this.hideProgress();
        ActivityHooks.stopSession();
    }

    @Override
    protected void onUserLeaveHint() {
    	final AudioService audioServiceTemp = this.audioService;
    }
    
    /**
     * Every broadcast is ignored unless the service is playing this screen's playlist.
     * STATE_CHANGED redraws the list, POSITION_CHANGED moves the progress bar and time text,
     * NOW_PLAYING_TEXT_CHANGED refreshes the status line, and ERROR shows its message there;
     * TRACK_CHANGED causes no change.
     */
    public static class AudioServiceReceiver extends BroadcastReceiver {
        private final Podcast9267 activity;
        
        public AudioServiceReceiver(final Podcast9267 activity) {
            super();
            this.activity = activity;
        }
        
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if (this.activity.isPlayingPlaylist()) {
                if ("com.mivorio.dev232445.app387456.broadcast.STATE_CHANGED".equals(action)) {
                    intent.getStringExtra("com.mivorio.dev232445.app387456.extra.STATE");
                    intent.getIntExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 0);
                    final BaseAdapter baseAdapter = (BaseAdapter)this.activity.getListAdapter();
                    if (baseAdapter != null) {
                        baseAdapter.notifyDataSetChanged();
                    }
                }
                else if ("com.mivorio.dev232445.app387456.broadcast.POSITION_CHANGED".equals(action)) {
                    if (this.activity.progressBar != null) {
                        // The same integer goes to the progress bar and to
                        // TimeFormatter.formatMillis, and a missing extra counts as 0. Nothing
                        // happens while progressBar is null, which onStop sets.
                        final int position = intent.getIntExtra("com.mivorio.dev232445.app387456.extra.SEEK_POSITION", 0);
                        this.activity.progressBar.setProgress(position);
                        this.activity.setTimeText(TimeFormatter.formatMillis(position));
                    }
                }
                else if ("com.mivorio.dev232445.app387456.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    // audioService is non-null here because isPlayingPlaylist already checked it.
                    this.activity.setStatusText(this.activity.audioService.getNowPlayingText());
                }
                else if (!"com.mivorio.dev232445.app387456.broadcast.TRACK_CHANGED".equals(action)
                        && "com.mivorio.dev232445.app387456.broadcast.ERROR".equals(action)) {
                    final String errorMessage = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.ERROR_MESSAGE");
                    if (errorMessage != null) {
                        this.activity.setStatusText(errorMessage);
                    }
                }
            }
        }
    }
    
    /**
     * STATUS_CHANGE redraws the rows. DOWNLOADED and ALREADY_IN_CACHE can start playback when the
     * request asked for autoplay. DELETED shows a toast for URIs in this playlist. LOADED for this
     * podcast's cache file starts the refresh task, and ERROR toasts its message.
     */
    public static class AudioCacheServiceReceiver extends BroadcastReceiver {
        private final Podcast9267 activity;
        
        public AudioCacheServiceReceiver(final Podcast9267 activity) {
            super();
            this.activity = activity;
        }
        
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                final BaseAdapter baseAdapter = (BaseAdapter)this.activity.getListAdapter();
                if (baseAdapter != null) {
                    baseAdapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev232445.app387456.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                final String stringExtra = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
                if (stringExtra != null && stringExtra.length() > 0) {
                    int trackIndex = -1;
                    if (this.activity.playlist != null) {
                        trackIndex = this.activity.playlist.indexOfUri(stringExtra);
                    }
                    // Autoplay needs both the AUTOPLAY extra and a URI found in this playlist. The
                    // service gets the playlist first when bound, then a PLAY intent for that
                    // index starts playback.
                    if (trackIndex != -1 && intent.getBooleanExtra("com.mivorio.dev232445.app387456.extra.AUTOPLAY", false)) {
                        if (this.activity.audioService != null) {
                            this.activity.audioService.setPlaylist(this.activity.playlist);
                            this.activity.audioService.syncPlaylist();
                            this.activity.audioService.setUserInitiated(true);
                        }
                        final Intent intent2 = new Intent("com.mivorio.dev232445.app387456.audio.action.PLAY", null, this.activity, AudioService.class);
                        intent2.putExtra("com.mivorio.dev232445.app387456.extra.TRACK_INDEX", trackIndex);
                        intent2.putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 2);
                        this.activity.startService(intent2);
                        // startAudioService binds only when no bind is done or pending, so here it
                        // just makes sure a connection exists for the screen's controls.
                        this.activity.startAudioService();
                    }
                }
            }
            else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.DELETED".equals(action)) {
                final String stringExtra2 = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
                if (stringExtra2 != null && stringExtra2.length() > 0 && this.activity.playlist != null && this.activity.playlist.indexOfUri(stringExtra2) != -1) {
                    Toast.makeText(this.activity, R.string.downloaded_file_deleted, 1).show();
                }
            }
            else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.LOADED".equals(action)) {
                final String stringExtra3 = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FILENAME");
                // Only the load of "Podcast9267_cache.dat" is handled, so loads of other cache
                // files are ignored.
                if (stringExtra3 != null && stringExtra3.equals("Podcast9267_cache.dat")) {
                    this.activity.cacheLoadTask = new PodcastCacheRefreshTask(this.activity);
                    if (this.activity.cacheLoadTask != null) {
                        this.activity.cacheLoadTask.execute(new Void[0]);
                    }
                    final BaseAdapter baseAdapter2 = (BaseAdapter)this.activity.getListAdapter();
                    if (baseAdapter2 != null) {
                        baseAdapter2.notifyDataSetChanged();
                    }
                }
            }
            else if (!"com.mivorio.dev232445.app387456.AudioCache.broadcast.CANCELLED".equals(action) && "com.mivorio.dev232445.app387456.AudioCache.broadcast.ERROR".equals(action)) {
                final String stringExtra4 = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.ERROR_MESSAGE");
                if (stringExtra4 != null && stringExtra4.length() > 0) {
                    Toast.makeText(this.activity, stringExtra4, 1).show();
                }
            }
        }
    }
    
    /**
     * Turns the manager's results into screen state: a loaded or expanded playlist replaces the
     * current one, NOT_LOADED starts an expansion, and an ERROR with status ERROR_EXPANDING hides
     * the spinner.
     */
    public static class PlaylistManagerReceiver extends BroadcastReceiver
    {
        private final Podcast9267 activity;
        
        public PlaylistManagerReceiver(final Podcast9267 activity) {
            super();
            this.activity = activity;
        }
        
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if ("com.mivorio.dev232445.app387456.Podcast9267.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                boolean serviceUsesPlaylist = true;
                // The service counts as using the old playlist when no service is bound, or when it
                // holds no playlist at all, or when its playlist passes isSamePlaylist() against
                // the current one. This must be decided before this.activity.playlist is replaced
                // below, because the comparison is against the playlist that is about to be swapped
                // out.
                if (this.activity.audioService == null || this.activity.audioService.getPlaylist() != null && !this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)) {
                    serviceUsesPlaylist = false;
                }
                // The loaded playlist gets repeat OFF and the current play order, is offered to
                // the service with its track kept, is shown in the list, and is then saved back
                // through savePlaylist.
                final RepeatMode off = RepeatMode.OFF;
                final PlayOrder playOrder = this.activity.getPlayOrder();
                final Playlist loaded = Podcast9267_PlaylistManager.getCurrentPlaylist();
                if (loaded != null) {
                    this.activity.playlist = loaded;
                    this.activity.playlist.setRepeatMode(off);
                    this.activity.playlist.setPlayOrder(playOrder);
                    this.activity.attachPlaylistToService(this.activity.playlist);
                    this.activity.refreshListAdapter(this.activity.getListView());
                    this.activity.savePlaylist();
                    // When the service was using the old playlist, it is given the new one even if
                    // attachPlaylistToService already did that, followed by the usual syncPlaylist
                    // call.
                    if (serviceUsesPlaylist) {
                        this.activity.audioService.setPlaylist(this.activity.playlist);
                        this.activity.audioService.syncPlaylist();
                    }
                    // Rebuilding the options menu re-evaluates the refresh item and the
                    // go-to-current-track visibility for the new playlist.
                    this.activity.invalidateOptionsMenu();
                }
            }
            else if ("com.mivorio.dev232445.app387456.Podcast9267.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // A playlist that could not be loaded from the saved file is rebuilt by expansion,
                // which shows the spinner.
                this.activity.expandPlaylist();
            }
            else if ("com.mivorio.dev232445.app387456.Podcast9267.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean serviceUsesPlaylist = true;
                if (this.activity.audioService == null || this.activity.audioService.getPlaylist() != null && !this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)) {
                    serviceUsesPlaylist = false;
                }
                final RepeatMode off2 = RepeatMode.OFF;
                final PlayOrder playOrder2 = this.activity.getPlayOrder();
                final Playlist expanded = Podcast9267_PlaylistManager.getCurrentPlaylist();
                if (expanded != null) {
                    this.activity.playlist = expanded;
                    this.activity.playlist.setRepeatMode(off2);
                    this.activity.playlist.setPlayOrder(playOrder2);
                    this.activity.attachPlaylistToService(this.activity.playlist);
                    this.activity.refreshListAdapter(this.activity.getListView());
                    // Unlike the loaded path, no save is sent here, because the EXPAND request
                    // already asked the manager to save after expanding.
                    if (serviceUsesPlaylist) {
                        this.activity.audioService.setPlaylist(this.activity.playlist);
                        this.activity.audioService.syncPlaylist();
                    }
                    this.activity.invalidateOptionsMenu();
                }
                // The spinner is hidden even when the manager returned no playlist, so a failed
                // expansion does not leave it running.
                this.activity.hideProgress();
            }
            else if (!"com.mivorio.dev232445.app387456.Podcast9267.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.mivorio.dev232445.app387456.Podcast9267.PlaylistManager.broadcast.ERROR".equals(action)) {
                final String stringExtra = intent.getStringExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.STATUS");
                if (stringExtra != null) {
                    // PlaylistStatus.valueOf throws IllegalArgumentException for a name that is
                    // not one of its constants, so the STATUS extra must hold an exact constant
                    // name.
                    switch (PlaylistStatus.valueOf(stringExtra)) {
                        case ERROR_EXPANDING: {
                            this.activity.hideProgress();
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Registered in onStart for the SetRingtoneService result broadcasts, RINGTONE_SET and ERROR,
     * and unregistered in onStop.
     */
    public static class SetRingtoneReceiver extends BroadcastReceiver {
        private final Podcast9267 activity;
        
        public SetRingtoneReceiver(final Podcast9267 activity) {
            super();
            this.activity = activity;
        }
        
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if (!"com.mivorio.dev232445.app387456.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.mivorio.dev232445.app387456.SetRingtoneService.ERROR".equals(action);
            }
        }
    }
    
}
