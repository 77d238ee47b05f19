/*
 * Runs the podcast episode list screen. onStart binds the audio playback service and the audio
 * cache service and registers four broadcast receivers. onStop saves the playlist, unbinds both
 * services and unregisters the receivers, so broadcasts update the screen only while it is
 * started. The playlist is either built in place from resource arrays or, when expandable, comes
 * from the Podcast9269_PlaylistManager service, whose results arrive through
 * PlaylistManagerReceiver and land in the shared playlist field. The playlist, audioService and
 * audioCacheService fields are also read by the context menu, the options menu and the track-info
 * dialogs.
 */
package com.mivorio.dev232445.app387456;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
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

public class Podcast9269 extends SherlockListActivity implements View.OnClickListener
{
    /**
     * Each receiver is created and registered in onStart only while its field is null, and is
     * unregistered and nulled in onStop, so each is registered at most once per started period.
     */
    private Podcast9269$SetRingtoneReceiver ringtoneReceiver;
    private Podcast9269$PlaylistManagerReceiver playlistManagerReceiver;
    private Podcast9269$AudioServiceReceiver audioServiceReceiver;
    private Podcast9269$AudioCacheServiceReceiver audioCacheReceiver;
    /**
     * Playlist shown in the list. PlaylistManagerReceiver replaces it after a load or expansion,
     * and it can be null until one arrives, so most readers check it first.
     */
    Playlist playlist;
    /**
     * -1 means not resolved yet. onCreate replaces it with UiHelper.getActivityIndex, and the
     * value then selects the action-bar style and the fallback share title.
     */
    int themeId = -1;
    private PlayMode playerType = PlayMode.STREAM;
    private Toast toast = null;
    /**
     * Together with audioServiceBinding, this keeps bindAudioService from binding twice; onStop
     * clears both flags after unbinding.
     */
    boolean audioServiceBound = false;
    private boolean audioServiceBinding = false;
    AudioService audioService;
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareEnabled = true;
    private boolean shareActionEnabled = false;
    private String statusText;

    private final Handler handler = new Handler();
    
    /**
     * Track-info state: the item being looked up, its loader task and the text fields shown by
     * dialog 2. The item and the texts are saved in onSaveInstanceState and read back in onCreate,
     * so recreation keeps the dialog content.
     */
    AudioItem trackInfoItem;
    TrackLoadTask trackInfoTask;
    String trackInfoAlbum;
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    private View trackInfoView;
    boolean showingTrackInfo;
    int trackInfoScrollY;
    
    boolean playbackPending = false;
    /**
     * Added to each list row position to get a playlist index. With its default of 0, row 3 is
     * index 3.
     */
    private int listOffset;
    /**
     * Set when the refresh spinner is requested before the options menu exists.
     * onCreateOptionsMenu then starts it, and the flag survives recreation through the saved
     * state.
     */
    private boolean progressPending;
    private MenuItem refreshMenuItem;
    /**
     * Whether the options menu keeps the refresh item. onCreate sets it only for expandable
     * playlists.
     */
    private boolean needRefreshAction;

    boolean audioCacheBound;
    private boolean audioCacheBinding;
    AudioCacheService audioCacheService;
    CacheStore adapterListener;
    CacheSyncTask cacheLoadTask;

    SeekBar seekBar;
    TextView currentTimeView;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    /**
     * List scroll state. It is saved in onSaveInstanceState, picked up in onRestoreInstanceState
     * and applied once in onResume.
     */
    private Parcelable listState;
    private static boolean downloadOptionsEnabled = true;
    /**
     * True only on a fresh start with no saved state; updateListAdapter may then auto-play the
     * first track once.
     */
    boolean firstLoad;
    private boolean configChanging;
    private static ResourceLookup styleHelper = new ResourceLookup();

    private boolean playlistExpandable;
    
    /**
     * bindService and unbindService use these same connection instances, so each unbind matches
     * the earlier bind.
     */
    private ServiceConnection audioServiceConnection = new PodcastServiceConnection(this);
    
    private ServiceConnection audioCacheConnection = new PodcastCacheServiceConnection2(this);
    
    private ProgressTicker playbackController = new ProgressTicker(new PodcastVisibilityToggleTask(this));

    Runnable updateRunnable = new PodcastUpdateRunnable(this);
    
    /**
     * Builds share text for an item: the title with an optional bracketed detail of artist, album
     * and parsed date, then a space and the URI, all wrapped in the listening_to string. Example:
     * title Intro, artist Host, no album and a readable date give "Intro (Host, <short date>)
     * <uri>". Without a title the URI alone is used, and a null item gives an empty label inside
     * the string.
     */
    private String buildItemLabel(AudioItem item) {
        String itemLabel = "";
        if (item != null) {
            itemLabel = item.getTitle();
            if (itemLabel == null || itemLabel.length() <= 0) {
                itemLabel = item.getUri();
                if (itemLabel == null || itemLabel.length() <= 0) {
                    itemLabel = "";
                } else {
                    itemLabel = item.getUri();
                }
            } else {
                final String itemPresenter = item.getArtist();
                final String venue = item.getAlbum();
                final String date = item.getDate();
                boolean hasPresenter = itemPresenter != null && itemPresenter.length() > 0;
                boolean hasVenue = venue != null && venue.length() > 0;
                // A date counts only if DateParser can read it, so an unreadable date string is
                // left out instead of being formatted.
                boolean hasDate = date != null && date.length() > 0 && DateParser.parse(date) != null;
                if (hasPresenter || hasVenue || hasDate) {
                    String detailText = itemLabel + " (";
                    if (hasPresenter) {
                        detailText = detailText + itemPresenter;
                        if (hasVenue) {
                            detailText = detailText + ", " + venue;
                        }
                        if (hasDate) {
                            // hasDate holds only for a date DateParser reads, so its result
                            // is never null here.
                            final long dt = DateParser.parse(date).getTime();
                            final CharSequence formattedDate = DateUtils.formatDateTime(Podcast9269.this, dt,
                                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
                            detailText = detailText + ", " + formattedDate;
                        }
                    } else {
                        if (hasVenue) {
                            detailText = detailText + venue;
                            if (hasDate) {
                                final long dt = DateParser.parse(date).getTime();
                                final CharSequence formattedDate = DateUtils.formatDateTime(Podcast9269.this, dt,
                                            DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
                                detailText = detailText + ", " + formattedDate;
                            }
                        } else {
                            // Reached only when the date is the sole detail, so hasDate holds and
                            // the text gets no leading comma.
                            final long dt = DateParser.parse(date).getTime();
                            final CharSequence formattedDate = DateUtils.formatDateTime(Podcast9269.this, dt,
                                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
                            detailText = detailText + formattedDate;
                        }
                    }
                    detailText = detailText + ")";
                    itemLabel = detailText;
                }
                if (itemLabel.length() > 0) {
                    itemLabel = itemLabel + " ";
                }
                itemLabel = itemLabel + item.getUri();
            }
        }
        return getString(R.string.listening_to, itemLabel);
    }

    /**
     * True only while the cache service is bound and the file path it gives for the URI exists on
     * disk. A null or empty URI gives false without asking the service.
     */
    boolean cachedFileExists(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    // Keeps the service's current track when a reloaded playlist replaces the one it is playing.
    void syncServicePlaylist(Playlist newPlaylist) {
        // Nothing happens while the service is unbound or the new list is null. The check below
        // compares the service's list with the playlist field, not newPlaylist; the caller in this
        // document sets the field to newPlaylist first. When they are the same object, only the
        // player state is copied.
        if (audioService != null && newPlaylist != null) {
            Playlist serviceList = audioService.getPlaylist();
            if (serviceList != null) {
                if (!serviceList.equals((Object) playlist)) {
                    // A service playing a different playlist is left alone and keeps its own list.
                    if (!serviceList.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int currentIndex = serviceList.getCurrentIndex();
                    // The service's own index is trusted only while it still points at the item
                    // being played; otherwise the item is searched in the new list, first as an
                    // item and then by URI. Example: the service is at index 4 playing X, and X
                    // sits at index 6 of the reloaded list, so the new list's index is set to 6.
                    if (currentIndex == -1 || !AudioItem.isSameItem(serviceList.getItem(currentIndex),
                                                audioService.getCurrentItem())) {
                        AudioItem audioItem = audioService.getCurrentItem();
                        if (audioItem != null) {
                            currentIndex = newPlaylist.indexOfItem(audioItem);
                            if (currentIndex == -1) {
                                currentIndex = newPlaylist.indexOfUri(audioItem.getUri());
                            }
                        } else {
                            currentIndex = -1;
                        }
                    }
                    // An item that is not found (-1) leaves the new list's index unchanged.
                    if (newPlaylist.isValidIndex(currentIndex)) {
                        newPlaylist.setCurrentIndex(currentIndex);
                    }
                }
                // Copies the service's play or pause state so the list shows the same state as the
                // service.
                newPlaylist.setPlayerState(audioService.getPlayerState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.syncPlaylist();
        }
    }
    
    /**
     * True only while the service is bound and plays a playlist the same as the one shown. The
     * receivers and the previous and next buttons use it to choose between service commands and
     * local changes.
     */
    final boolean isPlaylistActive() {
        return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
    }
    
    /**
     * Picks the share text in this order: the service's now-playing text and current URI while the
     * service is active, then the label of the playlist's current item, then the activity title.
     * The no_track placeholder is never shared as a title.
     */
    private Intent createShareIntent() {
        String messageText = "";
        if (audioService != null && audioService.isActive()) {
            final String trackTitle = audioService.getNowPlayingText();
            if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
                messageText = getString(R.string.listening_to, trackTitle);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
                if (messageText.length() > 0) {
                    messageText += " ";
                }
                messageText += item.getUri();
            }
        } else {
            if (playlist != null) {
                if (playlist.getCurrentIndex() != -1) {
                    AudioItem item = playlist.getCurrentItem();
                    messageText = buildItemLabel(item);
                }
            }
        }
        if (messageText.length() == 0) {
            messageText = getString(R.string.listening_to, UiHelper.getActivityTitle(this, themeId));
        }
        final Intent intent=new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, messageText);
        return intent;
    }
    
    /**
     * The spinner lives in the refresh item's action view, which exists only after
     * onCreateOptionsMenu; until then the request is kept in progressPending.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }
    
    /**
     * Always clears progressPending, so a spinner requested earlier is not started later by
     * onCreateOptionsMenu.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressPending = false;
    }
    
    /**
     * The playlist is handed over through Podcast9269_PlaylistManager.setCurrentPlaylist before
     * the SAVE intent starts. The file name matches the one loadPlaylist and expandPlaylist pass.
     */
    final void savePlaylist() {
        final Intent intent = new Intent("com.mivorio.dev232445.app387456.Podcast9269.PlaylistManager.action.SAVE",
                null, this, Podcast9269_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.FILENAME", "Podcast9269_playlist.json");
        Podcast9269_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }
    
    /**
     * BIND_AUTO_CREATE creates the service if it is not running. The binding flag blocks a second
     * bind until onStop clears it.
     */
    final void bindAudioService() {
        if (!audioServiceBound && !audioServiceBinding) {
            audioServiceBinding = true;
            Intent intent = new Intent("com.mivorio.dev232445.app387456.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 2);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        ActivityHooks.onBackPressed(this);

        super.onBackPressed();
    }

    /**
     * Handles the transport buttons and the repeat indicator. Each service command is a
     * startService intent built from the action names the bound service supplies, so no play,
     * pause or stop is sent while the service is unbound.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                // Play first gives the service the shown playlist, then asks it to play that
                // list's current index, or 0 when there is no playlist.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.syncPlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev232445.app387456.extra.TRACK_INDEX",
                            (playlist != null ? playlist.getCurrentIndex() : 0));
                    intent.putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 2);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                // While the service plays this list, Previous goes through the service. Otherwise
                // only the list's own current index moves and the rows are redrawn, with no
                // playback.
                if (isPlaylistActive()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlaylistActive()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.moveToNext(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                if (getPlayOrder() == PlayOrder.SEQUENTIAL) {
                    PlayOrder playOrder = PlayOrder.SHUFFLE;
                } else {
                    PlayOrder playOrder = PlayOrder.SEQUENTIAL;
                }
            } else if (id == R.id.indicator_repeat_box) {
                // The switch starts from the playlist's mode, so taps cycle OFF, ONE_TRACK, ALL_TRACKS.
                RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
                switch (repeatMode) {
                    case OFF:
                        repeatMode = RepeatMode.ONE_TRACK;
                        setRepeatMode(repeatMode, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        repeatMode = RepeatMode.ALL_TRACKS;
                        setRepeatMode(repeatMode, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        repeatMode = RepeatMode.OFF;
                        setRepeatMode(repeatMode, getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Each menu item carries the list row position as its item id (see onCreateContextMenu) and
     * its action as the group id, so the row plus listOffset gives the playlist index. Groups 1 to
     * 3 set a ringtone, notification or alarm sound, 4 shares, 6 opens track info, 11 and 12
     * download with and without AUTOPLAY, 13 cancels a download, 14 and 15 play, 16 to 18 pause,
     * stop and rewind, and 19 deletes the cached file.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem) {
        boolean handled = false;
        int id = menuItem.getItemId();
        // Items without a position are passed to the superclass. Unknown groups also go to the
        // superclass, and its answer is returned directly.
        if (id != ListView.INVALID_POSITION) {
            int idx = id + listOffset;
            switch (menuItem.getGroupId()) {
                case 1:
                    if (ringtoneAllowed) {
                        setRingtone(idx, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationAllowed) {
                        setRingtone(idx, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmAllowed) {
                        setRingtone(idx, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    if (shareEnabled) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem item = playlist.getItem(idx);
                            if (item != null) {
                            	String messageText = buildItemLabel(item);
                                if (messageText.length() == 0) {
                                    messageText = getString(R.string.listening_to, UiHelper.getActivityTitle(this, themeId));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, messageText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                case 6:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(idx);
                        if (item != null) {
                            item.getTrackType().isLiveStream();
                            trackInfoItem = item;
                            // Dialog 3 is the progress dialog. Its preparation in onPrepareDialog
                            // starts the loader for trackInfoItem, so the item must be set first.
                            showDialog(3);
                        }
                    }
                    break;
                case 11:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(idx);
                        if (item != null && item.isRemote() && !item.getTrackType().isLiveStream()) {
                            // With the cache service bound, the download is requested directly.
                            // Otherwise a DOWNLOAD intent starts the service, and
                            // AudioCacheServiceReceiver plays the track only if the resulting
                            // broadcast carries AUTOPLAY true.
                            if (audioCacheService != null) {
                                audioCacheService.download(item.getUri(), false, true);
                            } else {
                                final Intent downloadIntent = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", item.getUri());
                                downloadIntent.putExtra("com.mivorio.dev232445.app387456.extra.AUTOPLAY", true);
                                startService(downloadIntent);
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(idx);
                        if (item != null && item.isRemote() && !item.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(item.getUri(), false, false);
                            } else {
                                final Intent downloadIntent = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", item.getUri());
                                downloadIntent.putExtra("com.mivorio.dev232445.app387456.extra.AUTOPLAY", false);
                                startService(downloadIntent);
                            }
                        }
                    }
                    break;
                case 13:
                    if (playlist != null && audioCacheService != null) {
                        AudioItem item = playlist.getItem(idx);
                        if (item != null) {
                            audioCacheService.cancelDownload(item.getUri());
                        }
                    }
                    break;
                case 14:
                    playTrack(idx);
                    break;
                case 15:
                    playTrack(idx);
                    break;
                case 16:
                    if (audioService != null && playlist != null) {
                        // Pause, stop and rewind act on the service only when this row is the
                        // service's current track in the same playlist. For any other row, pause
                        // and stop do nothing.
                        boolean isCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(idx);
                        if (isCurrentTrack) {
                            audioService.syncPlaylist();
                            audioService.setUserInitiated(true);
                            startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                        }
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null) {
                        boolean isCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(idx);
                        if (isCurrentTrack) {
                            audioService.syncPlaylist();
                            audioService.setUserInitiated(true);
                            startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                        }
                    }
                    break;
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean changed = false;
                        // Rewind seeks the live track to 0 and also sets its cached resume
                        // position to 0, so a later playTrack sends SEEK_TO 0. For another row
                        // only the cached position is reset, which needs the cache service.
                        boolean isCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(idx);
                        if (isCurrentTrack) {
                            audioService.syncPlaylist();
                            audioService.setUserInitiated(true);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setPosition(playlist.getUri(idx), 0);
                            }
                            changed = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setPosition(playlist.getUri(idx), 0);
                            changed = true;
                        }
                        if (changed) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(idx);
                        if (item != null) {
                            if (audioCacheService != null) {
                                // Same direct-call-or-intent choice as the downloads: bound
                                // service first, otherwise a DELETE intent.
                                audioCacheService.delete(item.getUri());
                            } else {
                                final Intent deleteIntent = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                deleteIntent.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", item.getUri());
                                startService(deleteIntent);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(menuItem);

            }
            handled = true;
        } else {
            handled = super.onContextItemSelected(menuItem);
        }
        return handled;
    }

    /**
     * Also stores the text in statusText, so onSaveInstanceState can keep it and onCreate can show
     * it again. The view is looked up again after onStop or playTrack clear it.
     */
    void setTrackTitle(String titleText) {
        statusText = titleText;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(titleText);
        }
    }

    /**
     * Shows the text in the current-time view, looked up on first use.
     */
    void setCurrentTime(String timeText) {
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(timeText);
        }
    }

    /**
     * Checks in order: external storage mounted, a playlist, a valid index, a non-live track, and,
     * for TYPE_RINGTONE only, a device with a phone; each failure shows its own toast. Example: a
     * tablet reporting PHONE_TYPE_NONE can still set notification and alarm sounds but not a
     * ringtone. When all checks pass, the item, folder and type go to SetRingtoneService.
     */
    private void setRingtone(int itemIndex, int type) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(itemIndex)) {
                    item = playlist.getItem(itemIndex);
                }
                if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeLabel(type)), Toast.LENGTH_LONG).show();
                    } else {
                        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
                        int phoneType = TelephonyManager.PHONE_TYPE_NONE;
                        if (telephonyManager != null) {
                            phoneType = telephonyManager.getPhoneType();
                        }
                        // A missing TelephonyManager counts as having a phone, so only a reported
                        // PHONE_TYPE_NONE blocks ringtones.
                        boolean hasPhone = telephonyManager == null || phoneType != TelephonyManager.PHONE_TYPE_NONE;
                        if (!hasPhone && type == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        } else {
                            final Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev232445.app387456.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.mivorio.dev232445.app387456.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            intent.putExtra("com.mivorio.dev232445.app387456.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(intent);
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeLabel(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Makes itemIndex current in the playlist. If the service is bound, it gives the service the
     * playlist and asks it to play that index, adding the cached resume position as SEEK_TO when
     * the cache service reports one of 0 or more. Nothing is sent while the service is unbound.
     */
    final void playTrack(int itemIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(itemIndex);
        }
        // The adapter item at itemIndex is used for its URI, which is the key for the cached
        // resume position.
        AudioItem item = (AudioItem) getListAdapter().getItem(itemIndex);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.syncPlaylist();
            audioService.setUserInitiated(true);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev232445.app387456.extra.TRACK_INDEX", itemIndex);
            if (audioCacheService != null) {
                final int savedPosition = audioCacheService.getPosition(item.getUri());
                if (savedPosition >= 0) {
                    intent.putExtra("com.mivorio.dev232445.app387456.extra.SEEK_TO", savedPosition);
                }
            }
            startService(intent);
            // Clearing the cached title view makes the next setTrackTitle look it up again.
            trackTitleView = null;
            // If the service is not bound yet, the same PLAY intent is used for binding and the
            // binding flag is set, so onStop will unbind it.
            if (!audioServiceBound) {
                audioServiceBinding = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Maps the three RingtoneManager types to their labels for toasts. Any other value throws
     * IllegalArgumentException, and setRingtone receives only the three types sent by context-menu
     * groups 1 to 3.
     */
    private String getRingtoneTypeLabel(int type) {
        final String label;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                label = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                label = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                label = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException ("Invalid type: " + type);
        }
        return label;
    }

    /**
     * Builds a playlist with the podcast folder, manual mode, play order, repeat OFF and episode
     * detail screen, but no track resources, and publishes it as the manager's current playlist.
     * It then starts the EXPAND action with the resource arrays of track files, titles,
     * descriptions and types, asking for a save afterwards. The answer arrives as
     * PLAYLIST_EXPANDED or ERROR. If the builder returns null, a toast appears and the list is
     * refreshed with the existing playlist.
     */
    final void expandPlaylist() {
        final Intent expandIntent = new Intent("com.mivorio.dev232445.app387456.Podcast9269.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Podcast9269_PlaylistManager.class);
        final String folderPath = "Podcast9269/podcast_playlist_387456_232445_9269";
        Playlist newPlaylist = new PlaylistExpander(this).setFolder(folderPath)
                                            .setMode(PlaylistMode.MANUAL)
                                            .setPlayOrder(getPlayOrder())
                                            .setRepeatMode(RepeatMode.OFF)
                                            .setDetailActivity("com.mivorio.dev232445.app387456.Podcast9269_Episode")
                                            .build();
        if (newPlaylist != null) {
            Podcast9269_PlaylistManager.setCurrentPlaylist(newPlaylist);
            expandIntent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast9269_track_files);
            expandIntent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast9269_track_titles);
            expandIntent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast9269_track_descriptions);
            expandIntent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast9269_track_types);
            expandIntent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.FILENAME", "Podcast9269_playlist.json");
            expandIntent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(expandIntent);
            // PlaylistManagerReceiver stops the spinner when EXPANDED or ERROR_EXPANDING arrives.
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }

    /**
     * The local starts as SEQUENTIAL, so callers receive PlayOrder.SEQUENTIAL.
     */
    final PlayOrder getPlayOrder() {
        PlayOrder playOrder = PlayOrder.SEQUENTIAL;
        if (playOrder == null) {
            if (playlist != null) {
                playOrder = playlist.getPlayOrder();
            } else if (audioService != null) {
                playOrder = audioService.getPlayOrder();
            } else {
                playOrder = PlayOrder.SEQUENTIAL;
            }
        }
        return playOrder;
    }

    /**
     * Records the first visible row and the pixel offset of its top edge, so updateListAdapter can
     * restore the exact scroll with setSelectionFromTop. It also records the player state and
     * current index. An empty list has no first child, so the offset becomes 0.
     */
    private void saveListState() {
        int firstIndex = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();
        SharedPreferences quizPrefs = getPreferences(MODE_PRIVATE);
        if (quizPrefs != null) {
            SharedPreferences.Editor quizPreferencesEditor = quizPrefs.edit();
            if (quizPreferencesEditor != null) {
                quizPreferencesEditor.putInt("listIndex", firstIndex);
                quizPreferencesEditor.putInt("listTop", top);
                if (playlist != null) {
                    quizPreferencesEditor.putString("playerState", playlist.getPlayerState().name());
                    quizPreferencesEditor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                quizPreferencesEditor.commit();
            }
        }

    }

    /**
     * Applies the mode to the service and the playlist, stores its name under REPEAT_MODE in a
     * shared preference file, and shows the text if one is given. One Toast is kept and given new
     * text, so quick taps on the repeat indicator replace the message instead of queueing several.
     * The menu path passes null and shows nothing.
     */
    private void setRepeatMode(RepeatMode repeatMode, String toastText) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev232445.app387456.SoundBoardActivity", MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (toastText != null && toastText.length() > 0) {
            if (toastText!= null && toastText.length() > 0) {
                if (toast == null) {
                    toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                }
                if (toast != null) {
                    toast.setText(toastText);
                    toast.show();
                }
            }
        }
    }

    /**
     * Creates the PlaylistAdapter on the first call. Later calls swap in the current playlist and,
     * while bound, the cache store. It then restores the scroll saved by saveListState, which is
     * row 0 with offset 0 when nothing was saved.
     */
    void updateListAdapter(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, audioCacheService,
                                                    R.layout.podcast_list_row_podcast9269));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                    if (audioCacheService != null) {
                        adapter.setCacheStore(audioCacheService);
                    }
                }
            }
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                int idx = preferences.getInt("listIndex", 0);
                int top = preferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(idx, top);
            }
            // On a fresh start, track 0 plays when the service is stopped, or paused on a
            // different playlist. firstLoad is cleared only once playlist and service both exist,
            // so the check can run on a later call instead.
            if (firstLoad && playlist != null && audioService != null) {
                boolean playlistIsActive = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !playlistIsActive)) {
                    playTrack(0);
                }
                firstLoad = false;
            }
        }
    }

    /**
     * Sets up the layout, action bar and context menu, restores the track-info and title state
     * from icicle, and starts getting the playlist. When the manager is idle, an expandable
     * playlist is loaded from its saved file, and any other playlist is built at once from the
     * resource arrays. When the manager is still busy, only the expandable flags and the spinner
     * are restored, and the manager's broadcast finishes the job.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.audio_list);
        
        if (themeId == -1) {
            themeId = UiHelper.getActivityIndex(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            final int backgroundId = styleHelper.getResourceId(this, "button_grid");
            UiHelper.setupActionBar(actionBar, false, backgroundId);
            UiHelper.applyActionBarStyle(actionBar, themeId);
        }
        
        final ListView listView = getListView();
        registerForContextMenu(listView);
        View background = findViewById(R.id.background_frosting);
        if (background != null) {
            // 0x7F in the top byte of the ARGB value makes the grey about half transparent over
            // what lies behind it.
            background.setBackgroundColor(0x7F333333);
        }
        
        boolean needToLoadTrackInfo = false;
        if (icicle != null) {
            showingTrackInfo = icicle.getBoolean("ShowingTrackInfo");
            trackInfoItem = (AudioItem)icicle.getParcelable("GettingTrackInfo");
            // A saved trackInfoItem means a lookup was in progress when the state was saved.
            needToLoadTrackInfo = trackInfoItem != null;
            trackInfoTitle = icicle.getString("TrackInfoTitle");
            trackInfoAlbum = icicle.getString("TrackInfoAlbum");
            trackInfoArtist = icicle.getString("TrackInfoArtist");
            trackInfoYear = icicle.getString("TrackInfoYear");
            trackInfoShoutcast = icicle.getString("TrackInfoShoutcast");
            trackInfoDescription = icicle.getString("TrackInfoDescription");
            trackInfoScrollY = icicle.getInt("TrackInfoScrollY", 0);
            statusText = icicle.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressPending = icicle.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = icicle.getBoolean("NeedRefreshAction");
            playlistExpandable = icicle.getBoolean("PlaylistIsExpandable");
        }
        
        firstLoad = icicle == null;
       
        if (!Podcast9269_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast9269_track_types, R.array.Podcast9269_track_files);
            if (playlistExpandable) {
                needRefreshAction = true; 
                // 86400000 ms is one day. While track info is shown or pending, 0 is passed
                // instead.
                loadPlaylist(!showingTrackInfo && !needToLoadTrackInfo ? 
                        86400000L : 0L);
            } else {
                final String folderPath = "Podcast9269/podcast_playlist_387456_232445_9269";
                playlist = new PlaylistExpander(this).setFolder(folderPath)
                              .setTrackResources(this, R.array.Podcast9269_track_files,
                                       R.array.Podcast9269_track_titles,
                                       R.array.Podcast9269_track_descriptions,
                                       R.array.Podcast9269_track_types)
                              .setMode(PlaylistMode.MANUAL)
                              .setPlayOrder(getPlayOrder())
                              .setRepeatMode(RepeatMode.OFF)
                              .setDetailActivity("com.mivorio.dev232445.app387456.Podcast9269_Episode")
                              .build();
                updateListAdapter(listView);
            }
        } else {
            if (icicle == null) {
                // Only a fresh start recomputes the flags here; after recreation the saved values
                // are kept.
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Podcast9269_track_types, R.array.Podcast9269_track_files);
            }
            if (Podcast9269_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        
        // The hardware volume keys adjust the music stream while this screen is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        final LinearLayout contentLayout = (LinearLayout)findViewById(R.id.contentLayout);
        ActivityHooks.onCreate(this, contentLayout);

        StartupHelper.init(this);
    }
    
    /**
     * Asks the manager to load the saved playlist file, passing maxFileAge as MAX_AGE_MILLISECS.
     * The reply reaches PlaylistManagerReceiver as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxFileAge) {
        final Intent intent = new Intent("com.mivorio.dev232445.app387456.Podcast9269.PlaylistManager.action.LOAD",
                null, this, Podcast9269_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.FILENAME", "Podcast9269_playlist.json");
        intent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.MAX_AGE_MILLISECS", maxFileAge);
        startService(intent);
    }

    /**
     * Builds the row's menu with the row position as each item id and the action as the group id,
     * which onContextItemSelected reads back. Download and stream entries appear only for remote,
     * non-live tracks not yet cached. Local, live or cached tracks get play, pause, stop, rewind
     * and delete according to the playlist's player state. Cache and playback entries need the
     * cache service bound; Share needs only shareEnabled.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int idx = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(idx)) {
            String headerTitle = null;
            AudioItem item = playlist.getItem(idx);
            if (item != null) {
                headerTitle = item.getTitle();
            } else {
                headerTitle = getString(R.string.audio_context_menu_title);
            }
            menu.setHeaderTitle(headerTitle);
            if (audioCacheService != null) {
                if (item != null && item.isRemote() && !item.isLiveStream() && !audioCacheService.isCached(item.getUri())) {
                    if (downloadOptionsEnabled) {
                        final String uri = item.getUri();
                        boolean showDownloadOptions = false;
                        if (audioCacheService != null) {
                            final CacheStatus status = audioCacheService.getStatus(uri);
                            // Example: a STREAMING track gets Download but not Download and play,
                            // and a QUEUED or DOWNLOADING track gets neither.
                            showDownloadOptions = status != CacheStatus.QUEUED && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING;
                        }
                        if (showDownloadOptions) {
                            if (audioCacheService.getStatus(item.getUri()) != CacheStatus.STREAMING) {
                                menu.add(11, info.position, 0, R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(12, info.position, 0, R.string.audio_context_menu_download);
                        }
                    }
                    final String uri = item.getUri();
                    boolean hasActiveDownload = false;
                    if (audioCacheService != null) {
                        final CacheStatus status = audioCacheService.getStatus(uri);
                        hasActiveDownload = status == CacheStatus.DOWNLOADING;
                    }
                    if (hasActiveDownload) {
                        menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
                    }
                    boolean showStreamOption = false;
                    if (audioCacheService != null) {
                        final CacheStatus status = audioCacheService.getStatus(item.getUri());
                        showStreamOption = status != CacheStatus.STREAMING && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING;
                    }
                    if (showStreamOption) {
                        menu.add(14, info.position, 0, R.string.audio_context_menu_stream);
                    }
                    // Pause and stop are offered only for this list's current track in the
                    // service. Rewind needs a position above 0, read from the service for the
                    // current track and from the cache otherwise.
                    boolean isCurrentTrack = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(idx);
                    if (isCurrentTrack && audioService.isPlaying()) {
                        menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
                    }
                    if (isCurrentTrack && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else {
                        if (audioCacheService.getPosition(item.getUri()) > 0) {
                            menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                        }
                    }
                } else {
                    boolean isCurrentTrack = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(idx);
                    final PlayerState audioState = playlist.getPlayerState();
                    // Play is hidden only while this row is the current track and the playlist
                    // reports Playing.
                    if (!isCurrentTrack || audioState != PlayerState.Playing) {
                        menu.add(15, info.position, 0, R.string.audio_context_menu_play);
                    }
                    if (isCurrentTrack) {
                        if (audioState == PlayerState.Playing || audioState == PlayerState.Preparing) {
                            menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
                        }
                        if (audioState != PlayerState.Stopped) {
                            menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
                        }
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else {
                        if (audioCacheService.getPosition(item.getUri()) > 0) {
                            menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                        }
                    }
                    // Delete is offered only when the cache already holds the file.
                    if (item != null && audioCacheService.isCached(item.getUri())) {
                        menu.add(19, info.position, 0, R.string.audio_context_menu_delete);
                    }
                }
            }
            if (shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dialog 2 keeps its inflated view in trackInfoView, so onPrepareDialog can fill it each time
     * it is shown. Dialog 3 is the indeterminate progress shown while track info loads, and
     * cancelling it goes to CancelTaskOnCancelListener.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        final Dialog dialog;
        switch (id) {
            case 0:
                dialog = DialogFactory.create(this);
                break;
            case 2:
                final LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.track_info_dialog_title)
                       .setView(trackInfoView)
                       .setPositiveButton(android.R.string.ok, new ResetOnClickListener(this))
                       .setOnCancelListener(new DismissOnCancelListener(this));
                dialog = builder.create();
                break;
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelTaskOnCancelListener(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Keeps the share item only when shareActionEnabled and gives its provider a fresh share
     * intent. Keeps the refresh item only when needRefreshAction and stores it, so the spinner can
     * appear in it, including a spinner requested before the menu existed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);
        if (shareActionEnabled) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                ShareActionProvider actionProvider = (ShareActionProvider)shareMenuItem.getActionProvider();
                actionProvider.setShareHistoryFileName("share_history.xml");
                actionProvider.setShareIntent(createShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }
        UiHelper.addCommonMenuItems(inflater, menu, true);
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running track-info task and drops the references to the service, the looked-up
     * item and the background image's drawables.
     */
    @Override
    protected void onDestroy() {
        ActivityHooks.onDestroy(this);
        
        super.onDestroy();
        AudioService service = audioService;
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
        
    }
    
    /**
     * Opens the episode screen for the tapped row's playlist index and hands the playlist over
     * through the manager's static current playlist. CLEAR_TOP brings an episode screen already in
     * the task to the front instead of stacking a new one.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int idx = position + listOffset;
        if (idx >= 0) {
            final Intent intent = new Intent(this, Podcast9269_Episode.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("TRACK_INDEX", idx);
            Podcast9269_PlaylistManager.setCurrentPlaylist(playlist);
            startActivity(intent);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Items not handled here fall through to UiHelper.handleMenuItem and then to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;
            case R.id.preferences:
                Intent intent = new Intent(this, PodcastPreferences.class);
                startActivity(intent);
                handled = true;
                break;
            case R.id.refresh:
                // The scroll position is saved before expanding, so updateListAdapter can restore
                // it when the expanded list arrives.
                saveListState();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                handled = true;
                startActivity(createShareIntent());
                break;
            case R.id.shuffle_mode_on: {
                PlayOrder playOrder = PlayOrder.SHUFFLE;
                break;
            }
            case R.id.shuffle_mode_off: {
                PlayOrder playOrder = PlayOrder.SEQUENTIAL;
                break;
            }
            // The repeat items change the mode only when a playlist exists, and they show no
            // toast.
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    RepeatMode repeatMode = RepeatMode.OFF;
                    setRepeatMode(repeatMode, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    RepeatMode repeatMode = RepeatMode.ONE_TRACK;
                    setRepeatMode(repeatMode, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    RepeatMode repeatMode = RepeatMode.ALL_TRACKS;
                    setRepeatMode(repeatMode, null);
                    handled = true;
                }
                break;
            // Opens the current track's episode screen only when the service plays this list and a
            // current index is set, the same test onPrepareOptionsMenu uses to show the item.
            case R.id.goto_current_track:
                handled = true;
                if (playlist != null && audioService != null) {
                    boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    int currentTrackIndex = playlist.getCurrentIndex();
                    if (isCurrentPlaylist && currentTrackIndex != -1) {
                        final Intent intent2 = new Intent(this, Podcast9269_Episode.class);
                        intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent2.putExtra("TRACK_INDEX", currentTrackIndex);
                        Podcast9269_PlaylistManager.setCurrentPlaylist(playlist);
                        startActivity(intent2);
                    } else {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                break;
        }
        return handled || UiHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    /**
     * Saves the list scroll and player state each time the screen leaves the foreground, so
     * updateListAdapter can restore them later.
     */
    @Override
    protected void onPause() {
        ActivityHooks.pauseSession();
        ActivityHooks.onPause(this);
        super.onPause();
        saveListState();
        configChanging = false;
    }

    /**
     * Dialog 2 fills the track-info view. The title falls back to track_has_no_title, and the
     * artist, album, year, shoutcast and description sections each show their heading, line and
     * text only when their string is non-empty; otherwise all three are GONE. Dialog 3 starts the
     * loader that fits the track: a stream task for live streams, a metadata task on the asset
     * file for bundled tracks, and a URL task for the rest.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 2:
                if (showingTrackInfo && trackInfoView != null) {
                    TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
                    if (titleText != null) {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            titleText.setText(trackInfoTitle);
                        } else {
                            titleText.setText(getString(R.string.track_has_no_title));
                        }
                    }
                    
                    final View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    final View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    final TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.VISIBLE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.VISIBLE);
                        }
                        if (artistText != null) {
                            artistText.setText(trackInfoArtist);
                            artistText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.GONE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.GONE);
                        }
                        if (artistText != null) {
                            artistText.setVisibility(View.GONE);
                        }
                    }
                    
                    final View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    final View albumLine = trackInfoView.findViewById(R.id.album_line);
                    TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.VISIBLE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.VISIBLE);
                        }
                        if (albumText != null) {
                            albumText.setText(trackInfoAlbum);
                            albumText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.GONE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.GONE);
                        }
                        if (albumText != null) {
                            albumText.setVisibility(View.GONE);
                        }
                    }
                    
                    final View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    final View yearLine = trackInfoView.findViewById(R.id.year_line);
                    final TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.VISIBLE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.VISIBLE);
                        }
                        if (yearText != null) {
                            yearText.setText(trackInfoYear);
                            yearText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.GONE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.GONE);
                        }
                        if (yearText != null) {
                            yearText.setVisibility(View.GONE);
                        }
                    }
                    
                    final View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    final View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    final TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastText != null) {
                            shoutcastText.setText(trackInfoShoutcast);
                            shoutcastText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.GONE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.GONE);
                        }
                        if (shoutcastText != null) {
                            shoutcastText.setVisibility(View.GONE);
                        }
                    }

                    final View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    final View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    final TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.VISIBLE);
                        }
                        if (descriptionText != null) {
                            descriptionText.setText(trackInfoDescription);
                            descriptionText.setVisibility(View.VISIBLE);
                            // Posting defers the scroll until the scroll view has been laid out.
                            final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                scrollView.post(new ScrollToPositionTask(this, scrollView));
                            }
                        }
                    } else {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.GONE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.GONE);
                        }
                        if (descriptionText != null) {
                            descriptionText.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            case 3:
                final AudioItem item = trackInfoItem;
                if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        trackInfoItem = item;
                        StreamLoadTask task = new StreamLoadTask(new MetadataCallback4(this, item));
                        trackInfoTask = task;
                        task.execute(item.getUri());
                    } else {
                        trackInfoItem = item;
                        TrackInfoCallback3 callback = new TrackInfoCallback3(this, item);
                        if (item.isAsset()) {
                            MetadataTask task = new MetadataTask(callback);
                            trackInfoTask = task;
                            try {
                                String trackFile = item.getUri();
                                // Asset tracks sit under the playlist folder, or under the podcast
                                // folder when there is no playlist. Example: URI ep.mp3 in folder
                                // F opens F/ep.mp3.
                                String trackDir = playlist != null ? playlist.getFolder() : "Podcast9269/podcast_playlist_387456_232445_9269";
                                if (trackDir != null && !"".equals(trackDir)) {
                                    trackFile = trackDir + "/" + trackFile;
                                }
                                task.execute(getAssets().openFd(trackFile));
                            } catch (IOException ioe) {
                                ioe.printStackTrace();
                                trackInfoTask = null;
                                trackInfoItem = null;
                                if (handler != null) {
                                    handler.post(new ResetDisplayTask(this, item));
                                }
                            }
                        } else {
                            UrlLoadTask task = new UrlLoadTask(callback);
                            trackInfoTask = task;
                            task.execute(item.getUri());
                        }
                    }
                } else if (handler != null) {
                    handler.post(new ErrorToastTask(this));
                }
                break;
        }
    }

    /**
     * Shows the go-to-current-track item only when the service plays this list and the list has a
     * current index.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem gotoCurrentItem = menu.findItem(R.id.goto_current_track);
        if (gotoCurrentItem != null) {
            if (playlist != null && audioService != null) {
                boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentTrackIndex = playlist.getCurrentIndex();
                gotoCurrentItem.setVisible(isCurrentPlaylist && currentTrackIndex != -1);
            } else {
                gotoCurrentItem.setVisible(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * On return from the stopped state, an expandable playlist is refreshed according to the
     * manager's stored status: EXPANDED expands again, and SAVED reloads the file with a one-day
     * maximum age. Other statuses change nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            ActivityHooks.restartSession();
            PlaylistStatus status = Podcast9269_PlaylistManager.getStoredStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle icicle) {
        super.onRestoreInstanceState(icicle);
        listState = icicle.getParcelable("listState");
    }

    /**
     * Applies the list state restored in onRestoreInstanceState once, then drops it so later
     * resumes keep the user's own scroll.
     */
    @Override
    protected void onResume() {
        super.onResume();    
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityHooks.onResume(this);
    }

    /**
     * Marks a configuration change in progress; onPause resets the flag.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the list state, the track-info item and texts, the dialog's scroll offset while dialog
     * 2 is up, the spinner and refresh flags, and the title text, under the keys onCreate reads
     * back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollContainer = trackInfoView.findViewById(R.id.scrollview);
            if (scrollContainer != null) {
                trackInfoScrollY = scrollContainer.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Reads the default play mode and binds both services unless a bind is already done or
     * pending. It then registers the four receivers with CATEGORY_DEFAULT filters. onStop undoes
     * each step, so a start after a stop repeats them.
     */
    @Override 
    protected void onStart() {
        super.onStart();
        
        ActivityHooks.onStart(this);
        
        UiHelper.applyActionBarStyle(getSupportActionBar(), themeId);
        
        playerType = PodcastPreferences.getDefaultPlayMode(this);
        
        bindAudioService();
        
        if (!audioCacheBound && !audioCacheBinding) {
            audioCacheBinding = true;
            bindService(new Intent("com.mivorio.dev232445.app387456.AudioCache.action.START", null, this, AudioCacheService.class), 
                        audioCacheConnection, Context.BIND_AUTO_CREATE);
        }
        
        if (audioCacheReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev232445.app387456.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheReceiver = new Podcast9269$AudioCacheServiceReceiver(this);
            if (audioCacheReceiver != null) {
                registerReceiver(audioCacheReceiver, filter);
            }
        }
        
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev232445.app387456.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev232445.app387456.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev232445.app387456.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev232445.app387456.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev232445.app387456.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Podcast9269$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev232445.app387456.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev232445.app387456.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Podcast9269$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev232445.app387456.Podcast9269.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev232445.app387456.Podcast9269.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev232445.app387456.Podcast9269.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev232445.app387456.Podcast9269.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev232445.app387456.Podcast9269.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Podcast9269$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
     * cache sync, unbinds both services, unregisters every receiver and drops cached views. The
     * adapter's cache store is cleared before the cache service is unbound, so the list stops
     * holding that service.
     */
    @Override 
    protected void onStop() {
        super.onStop();
        
        if (playlistExpandable && !Podcast9269_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        
        if (cacheLoadTask != null) {
            cacheLoadTask.cancel(true);
            cacheLoadTask = null;
        }
        if (audioServiceBound || audioServiceBinding) {
            unbindService(audioServiceConnection);
            audioServiceBound = false;
            audioServiceBinding = false;
        }
        
        PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
        if (adapter != null) {
            adapter.setCacheStore((CacheStore) null);
        }
       
        if (audioCacheBound || audioCacheBinding) {
            unbindService(audioCacheConnection);
            audioCacheBound = false;
            audioCacheBinding = false;
        }
        
        if (audioCacheReceiver != null) {
            unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
        }
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        
        // Nulled so the next setTrackTitle looks the view up again.
        trackTitleView = null;
        seekBar = null;
        
        hideRefreshProgress();
        
        ActivityHooks.stopSession();
    }
    
    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }
}
