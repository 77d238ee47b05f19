/*
 * Runs a podcast episode list screen. It gets its playlist either from the playlist manager
 * service, by load or expansion with replies through the nested broadcast receivers, or by
 * building it directly from resource arrays, and shows it through a PlaylistAdapter. It forwards
 * play, pause, rewind and download requests to the audio and cache services. onStart binds both
 * services and registers four receivers, onStop saves the playlist and releases them, and most
 * code checks audioService and audioCacheService for null before use. The playlist field is shared
 * with the receivers, which replace it whole when a load or expansion finishes. Scroll position,
 * track-info dialog contents and refresh-spinner state survive restarts through preferences and
 * the instance bundle.
 */
package com.mivorio.dev232445.app387456;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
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

public class Podcast9266 extends SherlockListActivity implements View.OnClickListener {

    /**
     * Builds share text for one item. It is the title, then a parenthesised list of whichever of
     * album, artist and parsed date are present, then the URI. With no title, the URI alone is
     * used. For example, title "Ep 1", album "Talks", no artist and a parseable date give "Ep 1
     * (Talks, <formatted date>) <uri>".
     */
    private String describeItem(AudioItem audioitem) {
        String s = "";
        if (audioitem != null) {
            s = audioitem.getTitle();
            if (s == null || s.length() <= 0) {
                s = audioitem.getUri();
                if (s != null && s.length() > 0)
                    s = audioitem.getUri();
                else
                    s = "";
            } else {
                String s1 = audioitem.getAlbum();
                String s2 = audioitem.getArtist();
                String s3 = audioitem.getDate();
                boolean flag;
                boolean flag1;
                boolean flag2;
                String s4;
                String s5;
                if (s1 != null && s1.length() > 0)
                    flag = true;
                else
                    flag = false;
                if (s2 != null && s2.length() > 0)
                    flag1 = true;
                else
                    flag1 = false;
                // The date only counts when DateParser accepts it, so an unparseable date is
                // dropped instead of printed raw.
                if (s3 != null && s3.length() > 0 && DateParser.parse(s3) != null)
                    flag2 = true;
                else
                    flag2 = false;
                // Entries are joined with ", " in the fixed order album, artist, date. The opening
                // " (" is only written when at least one of them is present.
                if (flag || flag1 || flag2) {
                    s4 = (new StringBuilder()).append(s).append(" (").toString();
                    if (flag) {
                        s5 = (new StringBuilder()).append(s4).append(s1).toString();
                        if (flag1)
                            s5 = (new StringBuilder()).append(s5).append(", ").append(s2).toString();
                        if (flag2) {
                            s5 = (new StringBuilder()).append(s5).append(", ").append(DateUtils.formatDateTime(this, DateParser.parse(s3).getTime(), 0x80010)).toString();
                        }
                    } else
                    if (flag1) {
                        s5 = (new StringBuilder()).append(s4).append(s2).toString();
                        if (flag2) {
                            s5 = (new StringBuilder()).append(s5).append(", ").append(DateUtils.formatDateTime(this, DateParser.parse(s3).getTime(), 0x80010)).toString();
                        }
                    } else
                    if (flag2) {
                        s5 = (new StringBuilder()).append(s4).append(DateUtils.formatDateTime(this, DateParser.parse(s3).getTime(), 0x80010)).toString();
                    } else {
                        s5 = s4;
                    }
                    s = (new StringBuilder()).append(s5).append(")").toString();
                }
                // A single space separates the description from the URI, which is always appended
                // when a title exists.
                if (s.length() > 0)
                    s = (new StringBuilder()).append(s).append(" ").toString();
                s = (new StringBuilder()).append(s).append(audioitem.getUri()).toString();
            }
        }
        // listening_to is a format string that takes the built description as its one argument.
        return getString(com.mivorio.dev232445.app387456.R.string.listening_to, new Object[] {
            s
        });
    }

    /**
     * Sends one playlist item to SetRingtoneService as ringtone type j: 1 is ringtone, 2
     * notification and 4 alarm, as named by ringtoneTypeName. Checks run in this order: external
     * storage mounted, a playlist present, a valid index, and a track that is not a live stream.
     * Each failed check shows a long toast instead. The result comes back as a RINGTONE_SET or
     * ERROR broadcast to SetRingtoneReceiver.
     */
    private void setAsRingtone(int i, int j) {
        if ("mounted".equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem audioitem;
                if (playlist.isValidIndex(i))
                    audioitem = playlist.getItem(i);
                else
                    audioitem = null;
                if (audioitem != null) {
                    if (audioitem.getTrackType().isLiveStream()) {
                        Toast.makeText(this, getString(com.mivorio.dev232445.app387456.R.string.unable_to_set_live_stream, new Object[] {
                            ringtoneTypeName(j)
                        }), 1).show();
                    } else {
                        boolean flag;
                        // Phone type 0 is TelephonyManager.PHONE_TYPE_NONE. When no manager is
                        // returned, the device is treated as able to take a ringtone.
                        TelephonyManager telephonymanager = (TelephonyManager)getSystemService("phone");
                        if (telephonymanager != null && telephonymanager.getPhoneType() == 0)
                            flag = false;
                        else
                            flag = true;
                        // Devices without telephony cannot have a ringtone set.
                        if (flag || j != 1) {
                            // The playlist folder goes with the item. It is the same folder that
                            // onPrepareDialog puts in front of asset URIs.
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev232445.app387456.SetRingtoneService.AUDIO_ITEM", audioitem);
                            intent.putExtra("com.mivorio.dev232445.app387456.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            intent.putExtra("com.mivorio.dev232445.app387456.SetRingtoneService.RINGTONE_TYPE", j);
                            startService(intent);
                        } else {
                            Toast.makeText(this, com.mivorio.dev232445.app387456.R.string.unable_to_set_ringtone_on_wifi, 1).show();
                        }
                    }
                } else {
                    Toast.makeText(this, com.mivorio.dev232445.app387456.R.string.error_could_not_get_selected_item, 1).show();
                }
            } else {
                Toast.makeText(this, com.mivorio.dev232445.app387456.R.string.error_no_playlist, 1).show();
            }
        } else {
            Toast.makeText(this, getString(com.mivorio.dev232445.app387456.R.string.unable_to_set_no_external_storage, new Object[] {
                ringtoneTypeName(j)
            }), 1).show();
        }
    }

    /**
     * Asks the playlist manager service to load the saved playlist from Podcast9266_playlist.json,
     * passing l as the maximum accepted age in milliseconds. The outcome arrives as a broadcast:
     * PLAYLIST_LOADED installs the playlist, and PLAYLIST_NOT_LOADED makes the receiver call
     * expandPlaylist instead. onRestart passes the same limit that onCreate uses for a normal
     * start.
     */
    private void startPlaylistLoad(long l) {
        Intent intent = new Intent("com.mivorio.dev232445.app387456.Podcast9266.PlaylistManager.action.LOAD", null, this, Podcast9266_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.FILENAME", "Podcast9266_playlist.json");
        intent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.MAX_AGE_MILLISECS", l);
        startService(intent);
    }

    /**
     * Shows the current playlist field in the list. The first call creates the PlaylistAdapter,
     * and later calls swap the playlist, and the cache store when bound, into the existing
     * adapter. It then restores the scroll position saved by saveListPosition. On the first load
     * after a fresh start it plays track 0 when the service is stopped, or is paused on a
     * different playlist. initialLoad is only cleared once both the playlist and the service
     * exist, so later calls retry this check until then.
     */
    void updateListAdapter(ListView listview) {
        if(listview != null) {
            if(getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, audioCacheService, com.mivorio.dev232445.app387456.R.layout.podcast_list_row_podcast9266));
            } else {
                PlaylistAdapter playlistadapter = (PlaylistAdapter)getListAdapter();
                if(playlistadapter != null) {
                    playlistadapter.setPlaylist(playlist);
                    if(audioCacheService != null)
                        playlistadapter.setCacheStore(audioCacheService);
                }
            }
            // getPreferences(0) is this activity's private preference file. Missing keys restore
            // the top of the list, index 0 at offset 0.
            SharedPreferences sharedpreferences = getPreferences(0);
            if(sharedpreferences != null) {
                int i = sharedpreferences.getInt("listIndex", 0);
                int j = sharedpreferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(i, j);
            }
            if(initialLoad && playlist != null && audioService != null) {
                boolean flag = playlist.isSamePlaylist(audioService.getPlaylist());
                // Precedence groups this as stopped || (paused && !flag), so a service paused on
                // this same playlist is left alone.
                if(audioService.isStopped() || audioService.isPaused() && !flag)
                    playTrack(0);
                initialLoad = false;
            }
        }
    }

    /**
     * Hands newPlaylist to the audio service while keeping the service's place. If the service
     * holds a playlist that is neither the playlist field nor the same playlist as newPlaylist,
     * nothing changes. Otherwise, when the two differ by identity, the service's current track is
     * located in newPlaylist and, if valid, set as its current index. The service's player state
     * is copied in before the service adopts and syncs newPlaylist.
     */
    void syncPlayers(Playlist newPlaylist) {
        if(audioService != null && newPlaylist != null) {
            Playlist current = audioService.getPlaylist();
            if(current != null) {
                if(!current.equals(playlist)) {
                    if(!current.isSamePlaylist(newPlaylist))
                        return;
                    // j starts as the index in the service's playlist and is reused unchanged when
                    // that item still matches the service's current item. Only -1 or a mismatch
                    // triggers the search, which tries item equality and then the URI, so an item
                    // that compares unequal but has the same URI is still found.
                    int j = current.getCurrentIndex();
                    // Find the service's current track in the new playlist.
                    if(j == -1 || !AudioItem.isSameItem(current.getItem(j), audioService.getCurrentItem())) {
                        AudioItem audioitem = audioService.getCurrentItem();
                        if(audioitem != null) {
                            j = newPlaylist.indexOfItem(audioitem);
                            if(j == -1)
                                j = newPlaylist.indexOfUri(audioitem.getUri());
                        } else {
                            j = -1;
                        }
                    }
                    if(newPlaylist.isValidIndex(j))
                        newPlaylist.setCurrentIndex(j);
                }
                // Runs for both identity cases above, so newPlaylist always reports the service's
                // player state.
                newPlaylist.setPlayerState(audioService.getPlayerState());
            }
            // Also reached when the service had no playlist at all.
            audioService.setPlaylist(newPlaylist);
            audioService.syncPlaylist();
        }
    }

    /**
     * Applies repeatmode to the service and the playlist, stores its enum name under REPEAT_MODE
     * in a shared preference file, then shows s if it is non-empty. One Toast is created lazily
     * and reused, so repeated presses of the repeat button replace the message instead of queueing
     * toasts. Menu selections pass null and show nothing.
     */
    private void setRepeatMode(RepeatMode repeatmode, String s) {
        if(audioService != null)
            audioService.setRepeatMode(repeatmode);
        if(playlist != null)
            playlist.setRepeatMode(repeatmode);
        SharedPreferences sharedpreferences = getSharedPreferences("com.mivorio.dev232445.app387456.SoundBoardActivity", 0);
        if(sharedpreferences != null) {
            android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
            if(editor != null) {
                editor.putString("REPEAT_MODE", repeatmode.name());
                // commit writes synchronously, so the value is stored before the method returns.
                editor.commit();
            }
        }
        if(s != null && s.length() > 0 && s != null && s.length() > 0) {
            if(toast == null)
                toast = Toast.makeText(this, "", 0);
            if(toast != null) {
                toast.setText(s);
                toast.show();
            }
        }
    }

    /**
     * statusText keeps the last title so onSaveInstanceState can put it in the bundle and onCreate
     * can show it again. The view lookup is cached. playTrack and onStop clear trackTitleView so
     * the next call finds the view again.
     */
    void setTrackTitle(String s) {
        statusText = s;
        if(trackTitleView == null)
            trackTitleView = (TextView)findViewById(com.mivorio.dev232445.app387456.R.id.track_title);
        if(trackTitleView != null)
            trackTitleView.setText(s);
    }

    /**
     * Like setTrackTitle, caches the time view on first use. The service receiver calls it with
     * each position update.
     */
    void setTimeCurrent(String s) {
        if(timeCurrent == null)
            timeCurrent = (TextView)findViewById(com.mivorio.dev232445.app387456.R.id.time_current);
        if(timeCurrent != null)
            timeCurrent.setText(s);
    }

    /**
     * True only when the cache service is bound, s is non-empty and a file exists at the path the
     * cache maps s to.
     */
    boolean isDownloaded(String s) {
        return audioCacheService != null && s != null && s.length() > 0 && new File(audioCacheService.getFilePath(s)).exists();
    }

    /**
     * Plays track i. The index is set on the playlist, and the service gets and syncs the playlist
     * before a play intent with the track index is sent. When the cache holds a position of 0 or
     * more for the item, a SEEK_TO extra is added so playback resumes there. The item is read from
     * the list adapter, so the adapter must already be set. Nothing is sent while audioService is
     * null.
     */
    final void playTrack(int i) {
        if(playlist != null)
            playlist.setCurrentIndex(i);
        AudioItem audioitem = (AudioItem)getListAdapter().getItem(i);
        if(audioitem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.syncPlaylist();
            audioService.setUserInitiated(true);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev232445.app387456.extra.TRACK_INDEX", i);
            if(audioCacheService != null) {
                int j = audioCacheService.getPosition(audioitem.getUri());
                if(j >= 0)
                    intent.putExtra("com.mivorio.dev232445.app387456.extra.SEEK_TO", j);
            }
            startService(intent);
            // Dropping the cached view makes the next setTrackTitle call look it up again.
            trackTitleView = null;
            // Binds only when not yet bound. audioBindPending lets onStop unbind even if the
            // connection has not completed. Flag 1 is Context.BIND_AUTO_CREATE.
            if(!audioServiceBound) {
                audioBindPending = true;
                bindService(intent, audioServiceConnection, 1);
            }
        }
    }

    /**
     * Maps the ringtone type codes used by setAsRingtone to display names. Any other code throws
     * IllegalArgumentException, so callers must pass 1, 2 or 4.
     */
    private String ringtoneTypeName(int i) {
        String s;
        switch(i) {
        case 1:
            s = getString(com.mivorio.dev232445.app387456.R.string.ringtone);
            break;
        case 2:
            s = getString(com.mivorio.dev232445.app387456.R.string.notification_sound);
            break;
        case 4:
            s = getString(com.mivorio.dev232445.app387456.R.string.alarm_sound);
            break;
        default:
            throw new IllegalArgumentException((new StringBuilder()).append("Invalid type: ").append(i).toString());
        }
        return s;
    }

    /**
     * Binds once. The pending flag stops a second bind from onStart or the cache receiver's
     * autoplay path while the first is still connecting. onStop clears both flags after unbinding.
     */
    final void bindAudioService() {
        if(!audioServiceBound && !audioBindPending) {
            audioBindPending = true;
            Intent intent = new Intent("com.mivorio.dev232445.app387456.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 2);
            bindService(intent, audioServiceConnection, 1);
        }
    }

    /**
     * Each call creates and starts a new PodcastCacheSyncTask and replaces the reference that
     * onStop uses to cancel it. The cache receiver calls it when Podcast9266_cache.dat has loaded.
     */
    void startCacheSync() {
        cacheSyncTask = new PodcastCacheSyncTask(this);
        if(cacheSyncTask != null)
            cacheSyncTask.execute(new Void[0]);
    }

    /**
     * Rebuilds the playlist from the bundled resource arrays through the playlist manager service.
     * A skeleton playlist with folder, mode, order and detail activity goes into the manager's
     * static current-playlist slot. An EXPAND intent then carries the resource ids for files,
     * titles, descriptions and track types and asks for the result to be saved to the playlist
     * file. The spinner stays until the receiver sees PLAYLIST_EXPANDED or an ERROR_EXPANDING
     * status. If no skeleton is built, a toast is shown and the list is redrawn from the existing
     * playlist field.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev232445.app387456.Podcast9266.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast9266_PlaylistManager.class);
        Playlist playlist1 = (new PlaylistExpander(this)).setFolder("Podcast9266/podcast_playlist_387456_232445_9266").setMode(PlaylistMode.MANUAL).setPlayOrder(getPlayOrder()).setRepeatMode(RepeatMode.OFF).setDetailActivity("com.mivorio.dev232445.app387456.Podcast9266_Episode").build();
        if(playlist1 != null) {
            // The skeleton must be in the static slot before the service is started.
            Podcast9266_PlaylistManager.setCurrentPlaylist(playlist1);
            intent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.FILES_RES_ID", com.mivorio.dev232445.app387456.R.array.Podcast9266_track_files);
            intent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.TITLES_RES_ID", com.mivorio.dev232445.app387456.R.array.Podcast9266_track_titles);
            intent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.DESCRIPTIONS_RES_ID", com.mivorio.dev232445.app387456.R.array.Podcast9266_track_descriptions);
            intent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.TRACK_TYPES_RES_ID", com.mivorio.dev232445.app387456.R.array.Podcast9266_track_types);
            intent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.FILENAME", "Podcast9266_playlist.json");
            intent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, com.mivorio.dev232445.app387456.R.string.unable_to_expand_playlist, 1).show();
            updateListAdapter(getListView());
        }
    }

    /**
     * Supplies the play order given to playlists built or loaded here and read by the shuffle
     * handling in onClick.
     */
    final PlayOrder getPlayOrder() {
        PlayOrder playorder = PlayOrder.SEQUENTIAL;
        if(playorder == null) {
            if(playlist != null)
                playorder = playlist.getPlayOrder();
            else
            if(audioService != null)
                playorder = audioService.getPlayOrder();
            else
                playorder = PlayOrder.SEQUENTIAL;
        }
        return playorder;
    }

    /**
     * Records the first visible row and the pixel offset of its top edge, which updateListAdapter
     * passes back to setSelectionFromTop. For example, row 5 scrolled 30 px above the list edge is
     * stored as listIndex 5, listTop -30. The playlist's player state name and current index are
     * stored alongside. Called from onPause and before a manual refresh.
     */
    private void saveListPosition() {
        int i = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        int j;
        SharedPreferences sharedpreferences;
        // With no child views, as in an empty list, the offset is 0.
        if(view == null)
            j = 0;
        else
            j = view.getTop();
        sharedpreferences = getPreferences(0);
        if(sharedpreferences != null) {
            android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
            if(editor != null) {
                editor.putInt("listIndex", i);
                editor.putInt("listTop", j);
                if(playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True when the audio service holds the same playlist as this screen, whether or not anything
     * is playing. The service receiver ignores broadcasts when this is false, and prev/next use it
     * to choose between the service and the local playlist cursor.
     */
    final boolean isPlaylistPlaying() {
        boolean flag;
        if(audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()))
            flag = true;
        else
            flag = false;
        return flag;
    }

    /**
     * Builds the text/plain SEND intent. While the service is active, the text is its now-playing
     * text wrapped in listening_to, unless that equals the no_track string, followed by the
     * current item's URI. Otherwise it is the playlist's current item via describeItem. If the
     * text is still empty, listening_to with the activity title is used.
     */
    private Intent createShareIntent() {
        String s = "";
        if(audioService != null && audioService.isActive()) {
            String s1 = audioService.getNowPlayingText();
            String s2;
            if(s1 != null && s1.length() > 0 && !s1.equals(getString(com.mivorio.dev232445.app387456.R.string.no_track)))
                s2 = getString(com.mivorio.dev232445.app387456.R.string.listening_to, new Object[] {
                    s1
                });
            else
                s2 = s;
            AudioItem audioitem = audioService.getCurrentItem();
            if(audioitem != null) {
                // The separating space is only added when there is text before the URI, so the
                // result never starts with a space.
                if(s2.length() > 0)
                    s2 = (new StringBuilder()).append(s2).append(" ").toString();
                s2 = (new StringBuilder()).append(s2).append(audioitem.getUri()).toString();
            }
            s = s2;
        } else
        if(playlist != null && playlist.getCurrentIndex() != -1) {
            s = describeItem(playlist.getCurrentItem());
        }
        if(s.length() == 0)
            s = getString(com.mivorio.dev232445.app387456.R.string.listening_to, new Object[] {
                UiHelper.getActivityTitle(this, themeId)
            });
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", s);
        return intent;
    }

    /**
     * refreshItem stays null until onCreateOptionsMenu finds the refresh item, and remains null
     * when the screen has no refresh action. The pending flag is also saved in the instance
     * bundle, so a spinner requested before a rotation comes back in the new menu.
     */
    private void showRefreshProgress() {
        if(refreshItem != null) {
            refreshItem.setActionView(com.mivorio.dev232445.app387456.R.layout.actionbar_indeterminate_progress);
            refreshPending = false;
        } else {
            // The menu is not ready yet; start the progress once it is created.
            refreshPending = true;
        }
    }

    /**
     * Clearing refreshPending as well stops a later onCreateOptionsMenu from restarting a spinner
     * for work that has already finished.
     */
    final void hideRefreshProgress() {
        if(refreshItem != null)
            refreshItem.setActionView(null);
        refreshPending = false;
    }

    /**
     * Asks the playlist manager to write the playlist field to Podcast9266_playlist.json, the same
     * file that loads and expansions use. The playlist goes through the manager's static slot, set
     * before the service is started. The receiver accepts the PLAYLIST_SAVED reply without acting
     * on it.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev232445.app387456.Podcast9266.PlaylistManager.action.SAVE", null, this, Podcast9266_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.FILENAME", "Podcast9266_playlist.json");
        Podcast9266_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    @Override
    protected void onActivityResult(int i, int j, Intent intent) {
        super.onActivityResult(i, j, intent);
    }

    /**
     * ActivityHooks is told before the default back handling runs.
     */
    @Override
    public void onBackPressed() {
        ActivityHooks.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles the transport controls. Play hands the playlist to the service and starts its
     * current index, or 0 without a playlist. Pause and stop go straight to the service. Prev and
     * next go through the service only when it holds this playlist; otherwise they just move the
     * local playlist cursor and redraw the list without starting playback. The repeat box cycles
     * OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
     */
    @Override
    public void onClick(View view) {
        if(view != null) {
            int id = view.getId();
            if(id == com.mivorio.dev232445.app387456.R.id.play) {
                if(audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.syncPlaylist();
                    // The service supplies its own action strings and class, so the intent targets
                    // the bound service's class.
                    Intent intent2 = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int j;
                    if(playlist != null)
                        j = playlist.getCurrentIndex();
                    else
                        j = 0;
                    intent2.putExtra("com.mivorio.dev232445.app387456.extra.TRACK_INDEX", j);
                    intent2.putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 2);
                    startService(intent2);
                }
            } else
            if(id == com.mivorio.dev232445.app387456.R.id.pause) {
                if(audioService != null) {
                    Intent intent1 = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent1);
                }
            } else
            if(id == com.mivorio.dev232445.app387456.R.id.stop) {
                if(audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else
            if(id == com.mivorio.dev232445.app387456.R.id.prev) {
                if(isPlaylistPlaying()) {
                    Intent intent7 = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent7);
                } else
                if(playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter baseadapter = (BaseAdapter)getListAdapter();
                    if(baseadapter != null)
                        baseadapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, com.mivorio.dev232445.app387456.R.string.error_no_playlist, 1).show();
                }
            } else
            if(id == com.mivorio.dev232445.app387456.R.id.next) {
                if(isPlaylistPlaying()) {
                    Intent intent6 = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent6);
                } else
                if(playlist != null) {
                    playlist.moveToNext(AdvanceReason.MANUAL);
                    BaseAdapter baseadapter1 = (BaseAdapter)getListAdapter();
                    if(baseadapter1 != null)
                        baseadapter1.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, com.mivorio.dev232445.app387456.R.string.error_no_playlist, 1).show();
                }
            } else
            if(id == com.mivorio.dev232445.app387456.R.id.indicator_shuffle_box) {
                if(getPlayOrder() == PlayOrder.SEQUENTIAL) {
                    PlayOrder playorder2 = PlayOrder.SHUFFLE;
                } else {
                    PlayOrder playorder1 = PlayOrder.SEQUENTIAL;
                }
            } else
            if(id == com.mivorio.dev232445.app387456.R.id.indicator_repeat_box) {
                // Without a playlist the cycle starts from OFF, so the first press selects
                // ONE_TRACK.
                RepeatMode repeatmode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
                switch(repeatmode) {
                case OFF:
                    setRepeatMode(RepeatMode.ONE_TRACK, getString(com.mivorio.dev232445.app387456.R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    setRepeatMode(RepeatMode.ALL_TRACKS, getString(com.mivorio.dev232445.app387456.R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    setRepeatMode(RepeatMode.OFF, getString(com.mivorio.dev232445.app387456.R.string.repeat_is_off));
                    break;
                default:
                    break;
                }
            }
        }
    }

    /**
     * Context menu items carry the action in their group id and the adapter position in their item
     * id, as added by onCreateContextMenu. Item id -1 and unknown groups go to the default
     * handler. Every handled group returns true even when its guards skip the action.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuitem) {
        Intent intent = null;
        int itemId = menuitem.getItemId();
        boolean flag;
        if(itemId != -1) {
            // Adding playlistOffset turns the adapter position into a playlist index.
            int i = itemId + playlistOffset;
            switch(menuitem.getGroupId()) {
            // Groups 1 to 3 map to ringtone types 1, 2 and 4 and act only when the matching
            // capability flag is set.
            case 1:
                if(canSetRingtone)
                    setAsRingtone(i, 1);
                break;
            case 2:
                if(canSetNotification)
                    setAsRingtone(i, 2);
                break;
            case 3:
                if(canSetAlarm)
                    setAsRingtone(i, 4);
                break;
            case 4:
                // Builds the same kind of text/plain SEND intent as createShareIntent, but for the
                // chosen row, through describeItem.
                if(canShare) {
                    if(playlist != null) {
                        AudioItem audioitem = playlist.getItem(i);
                        if(audioitem != null) {
                            String s = describeItem(audioitem);
                            if(s.length() == 0)
                                s = getString(com.mivorio.dev232445.app387456.R.string.listening_to, new Object[] {
                                    UiHelper.getActivityTitle(this, themeId)
                                });
                            intent = new Intent("android.intent.action.SEND");
                            intent.setType("text/plain");
                            intent.putExtra("android.intent.extra.TEXT", s);
                        } else {
                            Toast.makeText(this, com.mivorio.dev232445.app387456.R.string.error_could_not_get_selected_item, 1).show();
                        }
                    } else {
                        Toast.makeText(this, com.mivorio.dev232445.app387456.R.string.error_no_playlist, 1).show();
                    }
                    if(intent != null)
                        startActivity(intent);
                }
                break;
            // For track info, the item is stored and progress dialog 3 is shown. onPrepareDialog
            // for id 3 then starts the load that fills dialog 2.
            case 6:
                if(playlist != null) {
                    AudioItem audioitem1 = playlist.getItem(i);
                    if(audioitem1 != null) {
                        audioitem1.getTrackType().isLiveStream();
                        trackInfoItem = audioitem1;
                        showDialog(3);
                    }
                }
                break;
            // Download and play, for remote items that are not live streams only. With the cache
            // service bound the request goes to it directly. Otherwise a DOWNLOAD intent with
            // AUTOPLAY true starts the cache service, and its DOWNLOADED or ALREADY_IN_CACHE
            // broadcast later makes the cache receiver play the item.
            case 11:
                if(playlist != null) {
                    AudioItem audioitem2 = playlist.getItem(i);
                    if(audioitem2 != null && audioitem2.isRemote() && !audioitem2.getTrackType().isLiveStream()) {
                        if(audioCacheService != null) {
                            audioCacheService.download(audioitem2.getUri(), false, true);
                        } else {
                            Intent intent3 = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent3.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", audioitem2.getUri());
                            intent3.putExtra("com.mivorio.dev232445.app387456.extra.AUTOPLAY", true);
                            startService(intent3);
                        }
                    }
                }
                break;
            // Download only. Same path as group 11, except the last download argument and the
            // AUTOPLAY extra are false.
            case 12:
                if(playlist != null) {
                    AudioItem audioitem3 = playlist.getItem(i);
                    if(audioitem3 != null && audioitem3.isRemote() && !audioitem3.getTrackType().isLiveStream()) {
                        if(audioCacheService != null) {
                            audioCacheService.download(audioitem3.getUri(), false, false);
                        } else {
                            Intent intent4 = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent4.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", audioitem3.getUri());
                            intent4.putExtra("com.mivorio.dev232445.app387456.extra.AUTOPLAY", false);
                            startService(intent4);
                        }
                    }
                }
                break;
            // Cancel needs the bound cache service; this group has no intent fallback.
            case 13:
                if(playlist != null && audioCacheService != null) {
                    AudioItem audioitem5 = playlist.getItem(i);
                    if(audioitem5 != null)
                        audioCacheService.cancelDownload(audioitem5.getUri());
                }
                break;
            // Group 14 (stream) and group 15 (play) both start the row through playTrack, which
            // resumes from the cached position if there is one.
            case 14:
                playTrack(i);
                break;
            case 15:
                playTrack(i);
                break;
            // Pause and stop only act on the row that is the service's current track in this same
            // playlist. For any other row the item does nothing.
            case 16:
                if(audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(i)) {
                    audioService.syncPlaylist();
                    audioService.setUserInitiated(true);
                    Intent intent1 = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent1);
                }
                break;
            case 17:
                if(audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(i)) {
                    audioService.syncPlaylist();
                    audioService.setUserInitiated(true);
                    Intent intent2 = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent2);
                }
                break;
            // Rewind. For the playing row, the service seeks to 0 and the cached resume position
            // is reset too. For any other row only the cached position is reset, which needs the
            // cache service. The list is redrawn only if something was reset.
            case 18:
                if(audioService != null && playlist != null) {
                    boolean flag2;
                    if(playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(i)) {
                        audioService.syncPlaylist();
                        audioService.setUserInitiated(true);
                        audioService.seekTo(0);
                        if(audioCacheService != null)
                            audioCacheService.setPosition(playlist.getUri(i), 0);
                        flag2 = true;
                    } else
                    if(audioCacheService != null) {
                        audioCacheService.setPosition(playlist.getUri(i), 0);
                        flag2 = true;
                    } else {
                        flag2 = false;
                    }
                    if(flag2) {
                        BaseAdapter baseadapter = (BaseAdapter)getListAdapter();
                        if(baseadapter != null)
                            baseadapter.notifyDataSetChanged();
                    }
                }
                break;
            // Deletes a cached file through the bound cache, or with a DELETE intent. The DELETED
            // broadcast that follows shows a toast if the URI is in this playlist.
            case 19:
                if(playlist != null) {
                    AudioItem audioitem4 = playlist.getItem(i);
                    if(audioitem4 != null) {
                        if(audioCacheService != null) {
                            audioCacheService.delete(audioitem4.getUri());
                        } else {
                            Intent intent5 = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            intent5.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", audioitem4.getUri());
                            startService(intent5);
                        }
                    }
                }
                break;
            default:
                return super.onContextItemSelected(menuitem);
            }
            flag = true;
        } else {
            flag = super.onContextItemSelected(menuitem);
        }
        return flag;
    }

    /**
     * Sets up the list and decides where the playlist comes from. If the playlist manager is idle,
     * an expandable playlist is loaded from its saved file, and expanded instead if loading fails.
     * A non-expandable one is built right here from the resource arrays and shown. If the manager
     * is busy, its pending broadcast delivers the playlist, and only the refresh state is set up
     * here.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(com.mivorio.dev232445.app387456.R.layout.audio_list);
        // themeId starts at -1 and is looked up once per instance.
        if(themeId == -1)
            themeId = UiHelper.getActivityIndex(this);
        ActionBar actionbar = getSupportActionBar();
        if(actionbar != null) {
            UiHelper.setupActionBar(actionbar, false, resourceLookup.getResourceId(this, "button_grid"));
            UiHelper.applyActionBarStyle(actionbar, themeId);
        }
        ListView listview = getListView();
        registerForContextMenu(listview);
        View view = findViewById(com.mivorio.dev232445.app387456.R.id.background_frosting);
        if(view != null)
            view.setBackgroundColor(0x7f333333);
        // flag records whether the track-info dialog was open or loading. That forces the playlist
        // load below to accept no stored age.
        boolean flag;
        if(bundle != null) {
            showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
            trackInfoItem = (AudioItem)bundle.getParcelable("GettingTrackInfo");
            if(trackInfoItem != null)
                flag = true;
            else
                flag = showingTrackInfo;
            trackTitle = bundle.getString("TrackInfoTitle");
            trackAlbum = bundle.getString("TrackInfoAlbum");
            trackArtist = bundle.getString("TrackInfoArtist");
            trackYear = bundle.getString("TrackInfoYear");
            trackShoutcast = bundle.getString("TrackInfoShoutcast");
            trackDescription = bundle.getString("TrackInfoDescription");
            trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            statusText = bundle.getString("StatusText");
            if(statusText != null)
                setTrackTitle(statusText);
            refreshPending = bundle.getBoolean(STATE_START_PROGRESS_WHEN_ACTION_READY);
            needsRefreshAction = bundle.getBoolean(STATE_NEED_REFRESH_ACTION);
            playlistExpandable = bundle.getBoolean(STATE_PLAYLIST_IS_EXPANDABLE);
        } else {
            flag = false;
        }
        // True only for a fresh start, which enables the auto-play check in updateListAdapter.
        initialLoad = bundle == null;
        if(!Podcast9266_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, com.mivorio.dev232445.app387456.R.array.Podcast9266_track_types, com.mivorio.dev232445.app387456.R.array.Podcast9266_track_files);
            if(playlistExpandable) {
                needsRefreshAction = true;
                long l;
                // Reload immediately when track info is involved, otherwise allow a day-old playlist.
                if(!showingTrackInfo && !flag)
                    l = 0x5265c00L;
                else
                    l = 0L;
                startPlaylistLoad(l);
            } else {
                playlist = (new PlaylistExpander(this)).setFolder("Podcast9266/podcast_playlist_387456_232445_9266").setTrackResources(this, com.mivorio.dev232445.app387456.R.array.Podcast9266_track_files, com.mivorio.dev232445.app387456.R.array.Podcast9266_track_titles, com.mivorio.dev232445.app387456.R.array.Podcast9266_track_descriptions, com.mivorio.dev232445.app387456.R.array.Podcast9266_track_types).setMode(PlaylistMode.MANUAL).setPlayOrder(getPlayOrder()).setRepeatMode(RepeatMode.OFF).setDetailActivity("com.mivorio.dev232445.app387456.Podcast9266_Episode").build();
                updateListAdapter(listview);
            }
        } else {
            // On recreation the expandable flag and refresh action come from the bundle, so they
            // are only recomputed on a fresh start.
            if(bundle == null) {
                playlistExpandable = Playlist.isExpandable(this, com.mivorio.dev232445.app387456.R.array.Podcast9266_track_types, com.mivorio.dev232445.app387456.R.array.Podcast9266_track_files);
                needsRefreshAction = playlistExpandable;
            }
            // Brings the spinner back if an expansion started by an earlier instance is still
            // running.
            if(Podcast9266_PlaylistManager.isExpanding(this))
                showRefreshProgress();
        }
        // 3 is AudioManager.STREAM_MUSIC, so the hardware volume keys change media volume on this
        // screen.
        setVolumeControlStream(3);
        ActivityHooks.onCreate(this, (LinearLayout)findViewById(com.mivorio.dev232445.app387456.R.id.contentLayout));
        StartupHelper.init(this);
    }

    /**
     * Builds the per-row menu. Each item's id is the adapter position, and its group id picks the
     * action in onContextItemSelected. Apart from Share, items are only added while the cache
     * service is bound. Remote, non-live items not yet cached get download, cancel and stream
     * options from their CacheStatus, and pause/stop from the service. Other items get
     * play/pause/stop from the playlist's PlayerState, plus Delete when cached.
     */
    @Override
    public void onCreateContextMenu(ContextMenu contextmenu, View view, ContextMenu.ContextMenuInfo contextmenuinfo) {
        boolean flag;
        super.onCreateContextMenu(contextmenu, view, contextmenuinfo);
        AdapterView.AdapterContextMenuInfo adaptercontextmenuinfo = (AdapterView.AdapterContextMenuInfo)contextmenuinfo;
        int i = adaptercontextmenuinfo.position;
        int j = playlistOffset + i;
        if(playlist != null && playlist.isValidIndex(j)) {
            AudioItem audioitem = playlist.getItem(j);
            if(audioitem != null)
                contextmenu.setHeaderTitle(audioitem.getTitle());
            else
                contextmenu.setHeaderTitle(com.mivorio.dev232445.app387456.R.string.audio_context_menu_title);
            if(audioCacheService != null) {
                if(audioitem != null
                   && audioitem.isRemote()
                   && !audioitem.isLiveStream()
                   && !audioCacheService.isCached(audioitem.getUri())) {
                    if(downloadEnabled) {
                        String s = audioitem.getUri();
                        CacheStatus cachestatus;
                        boolean flag3;
                        // Download options need the item not queued, downloading, downloaded or
                        // playing. Download and play is also hidden while it is streaming, so a
                        // STREAMING item gets Download but not Download and play.
                        if(audioCacheService != null
                           && (cachestatus = audioCacheService.getStatus(s)) != CacheStatus.QUEUED
                           && cachestatus != CacheStatus.DOWNLOADING
                           && cachestatus != CacheStatus.DOWNLOADED
                           && cachestatus != CacheStatus.PLAYING)
                            flag3 = true;
                        else
                            flag3 = false;
                        if(flag3) {
                            if(audioCacheService.getStatus(audioitem.getUri()) != CacheStatus.STREAMING)
                                contextmenu.add(11, adaptercontextmenuinfo.position, 0, com.mivorio.dev232445.app387456.R.string.audio_context_menu_download_and_play);
                            contextmenu.add(12, adaptercontextmenuinfo.position, 0, com.mivorio.dev232445.app387456.R.string.audio_context_menu_download);
                        }
                    }
                    String s1 = audioitem.getUri();
                    // Cancel appears only while the download is in progress.
                    if(audioCacheService != null && audioCacheService.getStatus(s1) == CacheStatus.DOWNLOADING)
                        contextmenu.add(13, adaptercontextmenuinfo.position, 0, com.mivorio.dev232445.app387456.R.string.audio_context_menu_cancel_download);
                    String s2 = audioitem.getUri();
                    CacheStatus cachestatus1;
                    boolean flag5;
                    // Stream is offered unless the item is already streaming, downloading,
                    // downloaded or playing.
                    if(audioCacheService != null
                       && (cachestatus1 = audioCacheService.getStatus(s2)) != CacheStatus.STREAMING
                       && cachestatus1 != CacheStatus.DOWNLOADING
                       && cachestatus1 != CacheStatus.DOWNLOADED
                       && cachestatus1 != CacheStatus.PLAYING)
                        flag5 = true;
                    else
                        flag5 = false;
                    if(flag5)
                        contextmenu.add(14, adaptercontextmenuinfo.position, 0, com.mivorio.dev232445.app387456.R.string.audio_context_menu_stream);
                    // flag means this row is the service's current track in the same playlist.
                    flag = audioService != null
                           && playlist.isSamePlaylist(audioService.getPlaylist())
                           && playlist.isCurrentIndex(j);
                    if(flag && audioService.isPlaying())
                        contextmenu.add(16, adaptercontextmenuinfo.position, 0, com.mivorio.dev232445.app387456.R.string.audio_context_menu_pause);
                    // Stop needs the service playing or paused, and rewind also needs its position
                    // above 0. A row that is not current gets rewind when the cache holds a
                    // position above 0.
                    if(flag && (audioService.isPlaying() || audioService.isPaused())) {
                        contextmenu.add(17, adaptercontextmenuinfo.position, 0, com.mivorio.dev232445.app387456.R.string.audio_context_menu_stop);
                        if(audioService != null && audioService.getPosition() > 0)
                            contextmenu.add(18, adaptercontextmenuinfo.position, 0, com.mivorio.dev232445.app387456.R.string.audio_context_menu_rewind);
                    } else
                    if(audioCacheService.getPosition(audioitem.getUri()) > 0) {
                        contextmenu.add(18, adaptercontextmenuinfo.position, 0, com.mivorio.dev232445.app387456.R.string.audio_context_menu_rewind);
                    }
                } else {
                    flag = audioService != null
                           && playlist.isSamePlaylist(audioService.getPlaylist())
                           && playlist.isCurrentIndex(j);
                    // This branch reads the playlist's stored PlayerState, which syncPlayers
                    // copies from the service, instead of querying the service.
                    PlayerState state = playlist.getPlayerState();
                    // Play is hidden only for the current row while Playing. A Preparing current
                    // row still shows Play.
                    if(!flag || state != PlayerState.Playing)
                        contextmenu.add(15, adaptercontextmenuinfo.position, 0, com.mivorio.dev232445.app387456.R.string.audio_context_menu_play);
                    if(flag) {
                        if(state == PlayerState.Playing || state == PlayerState.Preparing)
                            contextmenu.add(16, adaptercontextmenuinfo.position, 0, com.mivorio.dev232445.app387456.R.string.audio_context_menu_pause);
                        if(state != PlayerState.Stopped)
                            contextmenu.add(17, adaptercontextmenuinfo.position, 0, com.mivorio.dev232445.app387456.R.string.audio_context_menu_stop);
                        if(audioService != null && audioService.getPosition() > 0)
                            contextmenu.add(18, adaptercontextmenuinfo.position, 0, com.mivorio.dev232445.app387456.R.string.audio_context_menu_rewind);
                    } else
                    if(audioCacheService.getPosition(audioitem.getUri()) > 0) {
                        contextmenu.add(18, adaptercontextmenuinfo.position, 0, com.mivorio.dev232445.app387456.R.string.audio_context_menu_rewind);
                    }
                    // Delete is offered only for items whose file is already in the cache.
                    if(audioitem != null && audioCacheService.isCached(audioitem.getUri()))
                        contextmenu.add(19, adaptercontextmenuinfo.position, 0, com.mivorio.dev232445.app387456.R.string.audio_context_menu_delete);
                }
            }
            if(canShare)
                contextmenu.add(4, adaptercontextmenuinfo.position, 0, com.mivorio.dev232445.app387456.R.string.audio_context_menu_share);
        }
    }

    /**
     * Dialog ids: 0 comes from DialogFactory, 2 is the track-info dialog, and 3 is the
     * indeterminate progress shown while track info loads. The inflated track-info view is kept in
     * trackInfoView so onPrepareDialog can fill it and onSaveInstanceState can read its scroll
     * offset.
     */
    @Override
    protected Dialog onCreateDialog(int i) {
        Dialog dialog;
        switch(i) {
        case 0:
            dialog = DialogFactory.create(this);
            break;
        case 2:
            trackInfoView = LayoutInflater.from(this).inflate(com.mivorio.dev232445.app387456.R.layout.audio_track_info, null);
            dialog = (new AlertDialog.Builder(this)).setTitle(com.mivorio.dev232445.app387456.R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new Podcast9266TrackInfoOkListener(this)).setOnCancelListener(new Podcast9266TrackInfoCancelListener(this)).create();
            break;
        case 3: {
            ProgressDialog progressdialog = new ProgressDialog(this);
            dialog = progressdialog;
            progressdialog.setMessage(getString(com.mivorio.dev232445.app387456.R.string.getting_track_info));
            progressdialog.setIndeterminate(true);
            progressdialog.setOnCancelListener(new TrackInfoProgressCancelListener(this));
            break;
        }
        default:
            dialog = super.onCreateDialog(i);
            break;
        }
        return dialog;
    }

    /**
     * The share action gets a snapshot of createShareIntent taken when the menu is created, so it
     * does not follow later track changes until the menu is rebuilt.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuinflater = getSupportMenuInflater();
        menuinflater.inflate(com.mivorio.dev232445.app387456.R.menu.podcast_list_options_menu, menu);
        if(shareEnabled) {
            MenuItem menuitem = menu.findItem(com.mivorio.dev232445.app387456.R.id.share);
            if(menuitem != null) {
                ShareActionProvider shareactionprovider = (ShareActionProvider)menuitem.getActionProvider();
                shareactionprovider.setShareHistoryFileName("share_history.xml");
                shareactionprovider.setShareIntent(createShareIntent());
            }
        } else {
            menu.removeItem(com.mivorio.dev232445.app387456.R.id.share);
        }
        UiHelper.addCommonMenuItems(menuinflater, menu, true);
        if(needsRefreshAction) {
            // Keeping refreshItem lets showRefreshProgress swap in the spinner. A spinner
            // requested before the menu existed is started here.
            refreshItem = menu.findItem(com.mivorio.dev232445.app387456.R.id.refresh);
            if(refreshPending)
                showRefreshProgress();
        } else {
            refreshItem = null;
            menu.removeItem(com.mivorio.dev232445.app387456.R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any running track-info load, and drops the references to the service, the pending
     * item and the album art drawables.
     */
    @Override
    protected void onDestroy() {
        ActivityHooks.onDestroy(this);
        super.onDestroy();
        AudioService audioservice = audioService;
        if(trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        if(albumArt != null) {
            albumArt.setImageDrawable(null);
            albumArt.setBackgroundDrawable(null);
            albumArt = null;
        }
    }

    /**
     * Opens the episode screen at the tapped row's playlist index. Only the index travels in the
     * intent; the playlist goes through the manager's static slot.
     */
    @Override
    protected void onListItemClick(ListView listview, View view, int i, long l) {
        int j = playlistOffset + i;
        if(j >= 0) {
            Intent intent = new Intent(this, Podcast9266_Episode.class);
            // 0x4000000 is Intent.FLAG_ACTIVITY_CLEAR_TOP, which clears activities above an
            // existing episode screen in the task.
            intent.addFlags(0x4000000);
            intent.putExtra("TRACK_INDEX", j);
            Podcast9266_PlaylistManager.setCurrentPlaylist(playlist);
            startActivity(intent);
        }
        super.onListItemClick(listview, view, i, l);
    }

    /**
     * Handles action-bar items. Returning true for a handled item keeps UiHelper and the default
     * handler from seeing it. The repeat items only count as handled when there is a playlist.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuitem) {
        boolean flag1;
        switch(menuitem.getItemId()) {
        case com.mivorio.dev232445.app387456.R.id.stop:
            if(audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            }
            flag1 = true;
            break;
        case com.mivorio.dev232445.app387456.R.id.preferences:
            startActivity(new Intent(this, PodcastPreferences.class));
            flag1 = true;
            break;
        // The scroll position is saved first, so updateListAdapter can restore it when the
        // expanded playlist arrives.
        case com.mivorio.dev232445.app387456.R.id.refresh:
            saveListPosition();
            expandPlaylist();
            flag1 = true;
            break;
        case com.mivorio.dev232445.app387456.R.id.share:
            startActivity(createShareIntent());
            flag1 = true;
            break;
        case com.mivorio.dev232445.app387456.R.id.shuffle_mode_on: {
            PlayOrder playorder2 = PlayOrder.SHUFFLE;
            flag1 = false;
            break;
        }
        case com.mivorio.dev232445.app387456.R.id.shuffle_mode_off: {
            PlayOrder playorder1 = PlayOrder.SEQUENTIAL;
            flag1 = false;
            break;
        }
        case com.mivorio.dev232445.app387456.R.id.repeat_mode_off:
            if(playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
                flag1 = true;
            } else {
                flag1 = false;
            }
            break;
        case com.mivorio.dev232445.app387456.R.id.repeat_mode_single:
            if(playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                flag1 = true;
            } else {
                flag1 = false;
            }
            break;
        case com.mivorio.dev232445.app387456.R.id.repeat_mode_all:
            if(playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                flag1 = true;
            } else {
                flag1 = false;
            }
            break;
        // Opens the episode screen for the service's current track. This is the same condition
        // that onPrepareOptionsMenu uses to show the item.
        case com.mivorio.dev232445.app387456.R.id.goto_current_track:
            if(playlist != null && audioService != null) {
                boolean flag2 = playlist.isSamePlaylist(audioService.getPlaylist());
                int i = playlist.getCurrentIndex();
                if(flag2 && i != -1) {
                    Intent intent1 = new Intent(this, Podcast9266_Episode.class);
                    intent1.addFlags(0x4000000);
                    intent1.putExtra("TRACK_INDEX", i);
                    Podcast9266_PlaylistManager.setCurrentPlaylist(playlist);
                    startActivity(intent1);
                } else {
                    Toast.makeText(this, com.mivorio.dev232445.app387456.R.string.no_current_track, 1).show();
                }
            } else {
                Toast.makeText(this, com.mivorio.dev232445.app387456.R.string.no_current_track, 1).show();
            }
            flag1 = true;
            break;
        default:
            flag1 = false;
            break;
        }
        // Items not handled here are offered to UiHelper's common items before the default
        // handler.
        return flag1 || UiHelper.handleMenuItem(this, menuitem) || super.onOptionsItemSelected(menuitem);
    }

    /**
     * saveListPosition runs on every pause, so the scroll position, player state and current track
     * in preferences stay current.
     */
    @Override
    protected void onPause() {
        ActivityHooks.pauseSession();
        ActivityHooks.onPause(this);
        super.onPause();
        saveListPosition();
        retainingInstance = false;
    }

    /**
     * Dialog 2 fills the track-info view from the track* fields. Each section's heading, divider
     * and text are set to VISIBLE (0) when the value is non-empty and GONE (8) otherwise, so empty
     * sections take no space. Dialog 3 starts the loader for trackInfoItem: StreamLoadTask for
     * live streams, MetadataTask on an asset file descriptor for bundled assets, and UrlLoadTask
     * otherwise.
     */
    @Override
    protected void onPrepareDialog(int i, Dialog dialog) {
        super.onPrepareDialog(i, dialog);
        if(i == 2) {
            if(showingTrackInfo && trackInfoView != null) {
                TextView textview2 = (TextView)trackInfoView.findViewById(com.mivorio.dev232445.app387456.R.id.title_text);
                if(textview2 != null) {
                    // An empty title falls back to the track_has_no_title text instead of hiding
                    // the section like the other fields.
                    if(trackTitle != null && trackTitle.length() > 0)
                        textview2.setText(trackTitle);
                    else
                        textview2.setText(getString(com.mivorio.dev232445.app387456.R.string.track_has_no_title));
                }
                View view4 = trackInfoView.findViewById(com.mivorio.dev232445.app387456.R.id.artist_heading);
                View view5 = trackInfoView.findViewById(com.mivorio.dev232445.app387456.R.id.artist_line);
                TextView textview3 = (TextView)trackInfoView.findViewById(com.mivorio.dev232445.app387456.R.id.artist_text);
                if(trackArtist != null && trackArtist.length() > 0) {
                    if(view4 != null)
                        view4.setVisibility(0);
                    if(view5 != null)
                        view5.setVisibility(0);
                    if(textview3 != null) {
                        textview3.setText(trackArtist);
                        textview3.setVisibility(0);
                    }
                } else {
                    if(view4 != null)
                        view4.setVisibility(8);
                    if(view5 != null)
                        view5.setVisibility(8);
                    if(textview3 != null)
                        textview3.setVisibility(8);
                }
                View view6 = trackInfoView.findViewById(com.mivorio.dev232445.app387456.R.id.album_heading);
                View view7 = trackInfoView.findViewById(com.mivorio.dev232445.app387456.R.id.album_line);
                TextView textview4 = (TextView)trackInfoView.findViewById(com.mivorio.dev232445.app387456.R.id.album_text);
                if(trackAlbum != null && trackAlbum.length() > 0) {
                    if(view6 != null)
                        view6.setVisibility(0);
                    if(view7 != null)
                        view7.setVisibility(0);
                    if(textview4 != null) {
                        textview4.setText(trackAlbum);
                        textview4.setVisibility(0);
                    }
                } else {
                    if(view6 != null)
                        view6.setVisibility(8);
                    if(view7 != null)
                        view7.setVisibility(8);
                    if(textview4 != null)
                        textview4.setVisibility(8);
                }
                View view = trackInfoView.findViewById(com.mivorio.dev232445.app387456.R.id.year_heading);
                View view1 = trackInfoView.findViewById(com.mivorio.dev232445.app387456.R.id.year_line);
                TextView textview = (TextView)trackInfoView.findViewById(com.mivorio.dev232445.app387456.R.id.year_text);
                if(trackYear != null && trackYear.length() > 0) {
                    if(view != null)
                        view.setVisibility(0);
                    if(view1 != null)
                        view1.setVisibility(0);
                    if(textview != null) {
                        textview.setText(trackYear);
                        textview.setVisibility(0);
                    }
                } else {
                    if(view != null)
                        view.setVisibility(8);
                    if(view1 != null)
                        view1.setVisibility(8);
                    if(textview != null)
                        textview.setVisibility(8);
                }
                View view3 = trackInfoView.findViewById(com.mivorio.dev232445.app387456.R.id.shoutcast_heading);
                View view8 = trackInfoView.findViewById(com.mivorio.dev232445.app387456.R.id.shoutcast_line);
                TextView textview5 = (TextView)trackInfoView.findViewById(com.mivorio.dev232445.app387456.R.id.shoutcast_text);
                if(trackShoutcast != null && trackShoutcast.length() > 0) {
                    if(view3 != null)
                        view3.setVisibility(0);
                    if(view8 != null)
                        view8.setVisibility(0);
                    if(textview5 != null) {
                        textview5.setText(trackShoutcast);
                        textview5.setVisibility(0);
                    }
                } else {
                    if(view3 != null)
                        view3.setVisibility(8);
                    if(view8 != null)
                        view8.setVisibility(8);
                    if(textview5 != null)
                        textview5.setVisibility(8);
                }
                View view9 = trackInfoView.findViewById(com.mivorio.dev232445.app387456.R.id.description_heading);
                View view10 = trackInfoView.findViewById(com.mivorio.dev232445.app387456.R.id.description_line);
                TextView textview6 = (TextView)trackInfoView.findViewById(com.mivorio.dev232445.app387456.R.id.description_text);
                if(trackDescription != null && trackDescription.length() > 0) {
                    if(view9 != null)
                        view9.setVisibility(0);
                    if(view10 != null)
                        view10.setVisibility(0);
                    if(textview6 != null) {
                        textview6.setText(trackDescription);
                        textview6.setVisibility(0);
                        ScrollView scrollview = (ScrollView)trackInfoView.findViewById(com.mivorio.dev232445.app387456.R.id.scrollview);
                        if(scrollview != null)
                            scrollview.post(new TrackInfoScrollRunnable(this, scrollview));
                    }
                } else {
                    if(view9 != null)
                        view9.setVisibility(8);
                    if(view10 != null)
                        view10.setVisibility(8);
                    if(textview6 != null)
                        textview6.setVisibility(8);
                }
            }
        } else
        if(i == 3) {
            AudioItem audioitem = trackInfoItem;
            if(audioitem != null) {
                if(audioitem.getTrackType().isLiveStream()) {
                    trackInfoItem = audioitem;
                    Podcast9266StreamInfoListener streaminfolistener = new Podcast9266StreamInfoListener(this, audioitem);
                    StreamLoadTask streamloadtask = new StreamLoadTask(streaminfolistener);
                    // trackInfoTask is kept so onDestroy can cancel the load.
                    trackInfoTask = streamloadtask;
                    streamloadtask.execute(new String[] {
                        audioitem.getUri()
                    });
                } else {
                    trackInfoItem = audioitem;
                    TrackInfoListener trackinfolistener = new TrackInfoListener(this, audioitem);
                    if(audioitem.isAsset()) {
                        MetadataTask metadatatask = new MetadataTask(trackinfolistener);
                        trackInfoTask = metadatatask;
                        try {
                            String s = audioitem.getUri();
                            // The asset path is the folder, "/" and the URI; for example, folder
                            // "a/b" and URI "ep1.mp3" give "a/b/ep1.mp3". With a null or empty
                            // folder the URI is opened as it is. Without a playlist, the built-in
                            // folder name is used.
                            String s1 = playlist != null ? playlist.getFolder() : "Podcast9266/podcast_playlist_387456_232445_9266";
                            String s2 = s1 != null && !"".equals(s1) ? (new StringBuilder()).append(s1).append("/").append(s).toString() : s;
                            metadatatask.execute(new AssetFileDescriptor[] {
                                getAssets().openFd(s2)
                            });
                        }
                        catch(IOException ioexception) {
                            // If the asset cannot be opened, the task and item are cleared and
                            // AssetErrorRunnable is posted to the handler instead of running
                            // during dialog preparation.
                            ioexception.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if(handler != null)
                                handler.post(new AssetErrorRunnable(this, audioitem));
                        }
                    } else {
                        UrlLoadTask urlloadtask = new UrlLoadTask(trackinfolistener);
                        trackInfoTask = urlloadtask;
                        urlloadtask.execute(new String[] {
                            audioitem.getUri()
                        });
                    }
                }
            } else
            if(handler != null) {
                // With no item to load, MissingTrackInfoRunnable is posted instead.
                handler.post(new MissingTrackInfoRunnable(this));
            }
        }
    }

    /**
     * goto_current_track is shown only when the service holds this playlist and the playlist has a
     * current index.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem menuitem = menu.findItem(com.mivorio.dev232445.app387456.R.id.goto_current_track);
        if(menuitem != null) {
            if(playlist != null && audioService != null) {
                boolean flag1 = playlist.isSamePlaylist(audioService.getPlaylist());
                int i = playlist.getCurrentIndex();
                menuitem.setVisible(flag1 && i != -1);
            } else {
                menuitem.setVisible(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * When the screen comes back from the background, an expandable playlist is refreshed
     * according to the manager's last status. EXPANDED expands again, and SAVED reloads from the
     * file with the same age limit as a fresh start.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if(playlistExpandable) {
            ActivityHooks.restartSession();
            PlaylistStatus playliststatus = Podcast9266_PlaylistManager.getStatus(this);
            if(playliststatus == PlaylistStatus.EXPANDED)
                expandPlaylist();
            else
            if(playliststatus == PlaylistStatus.SAVED)
                startPlaylistLoad(0x5265c00L);
        }
    }

    /**
     * The list state is only stored here. onResume applies it and then clears it, so it is applied
     * once.
     */
    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        listState = bundle.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityHooks.onResume(this);
    }

    /**
     * Marks that a configuration change is in progress; onPause clears the flag.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves every value that onCreate reads back, under the same keys. The track-info scroll
     * offset is captured only while that dialog is showing.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        listState = getListView().onSaveInstanceState();
        bundle.putParcelable("listState", listState);
        if(trackInfoItem != null)
            bundle.putParcelable("GettingTrackInfo", trackInfoItem);
        bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if(showingTrackInfo && trackInfoView != null) {
            View view = trackInfoView.findViewById(com.mivorio.dev232445.app387456.R.id.scrollview);
            if(view != null) {
                trackInfoScrollY = view.getScrollY();
                bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        bundle.putString("TrackInfoTitle", trackTitle);
        bundle.putString("TrackInfoAlbum", trackAlbum);
        bundle.putString("TrackInfoArtist", trackArtist);
        bundle.putString("TrackInfoYear", trackYear);
        bundle.putString("TrackInfoShoutcast", trackShoutcast);
        bundle.putString("TrackInfoDescription", trackDescription);
        bundle.putBoolean(STATE_START_PROGRESS_WHEN_ACTION_READY, refreshPending);
        bundle.putBoolean(STATE_NEED_REFRESH_ACTION, needsRefreshAction);
        bundle.putBoolean(STATE_PLAYLIST_IS_EXPANDABLE, playlistExpandable);
        bundle.putString("StatusText", statusText);
    }

    /**
     * Binds the audio and cache services and registers the four broadcast receivers. Each is
     * guarded by a bound/pending flag or a null check, so repeated starts do not bind or register
     * twice. onStop undoes each step and resets the flags and references.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityHooks.onStart(this);
        UiHelper.applyActionBarStyle(getSupportActionBar(), themeId);
        playMode = PodcastPreferences.getDefaultPlayMode(this);
        bindAudioService();
        // Flag 1 is Context.BIND_AUTO_CREATE.
        if(!cacheServiceBound && !cacheBindPending) {
            cacheBindPending = true;
            Intent intent = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.START", null, this, AudioCacheService.class);
            bindService(intent, cacheServiceConnection, 1);
        }
        // Cache broadcasts: DOWNLOADED and ALREADY_IN_CACHE may auto-play, STATUS_CHANGE and
        // LOADED redraw the list, and DELETED and ERROR show toasts.
        if(audioCacheReceiver == null) {
            IntentFilter intentfilter2 = new IntentFilter("com.mivorio.dev232445.app387456.AudioCache.broadcast.DOWNLOADED");
            intentfilter2.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.STATUS_CHANGE");
            intentfilter2.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.ALREADY_IN_CACHE");
            intentfilter2.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.DELETED");
            intentfilter2.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.LOADED");
            intentfilter2.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.CANCELLED");
            intentfilter2.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.ERROR");
            intentfilter2.addCategory("android.intent.category.DEFAULT");
            audioCacheReceiver = new Podcast9266$AudioCacheServiceReceiver(this);
            if(audioCacheReceiver != null)
                registerReceiver(audioCacheReceiver, intentfilter2);
        }
        // Playback broadcasts, acted on only while the service holds this screen's playlist.
        if(audioServiceReceiver == null) {
            IntentFilter intentfilter1 = new IntentFilter("com.mivorio.dev232445.app387456.broadcast.STATE_CHANGED");
            intentfilter1.addAction("com.mivorio.dev232445.app387456.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentfilter1.addAction("com.mivorio.dev232445.app387456.broadcast.POSITION_CHANGED");
            intentfilter1.addAction("com.mivorio.dev232445.app387456.broadcast.TRACK_CHANGED");
            intentfilter1.addAction("com.mivorio.dev232445.app387456.broadcast.ERROR");
            intentfilter1.addCategory("android.intent.category.DEFAULT");
            audioServiceReceiver = new Podcast9266$AudioServiceReceiver(this);
            if(audioServiceReceiver != null)
                registerReceiver(audioServiceReceiver, intentfilter1);
        }
        if(ringtoneReceiver == null) {
            IntentFilter intentfilter = new IntentFilter("com.mivorio.dev232445.app387456.SetRingtoneService.RINGTONE_SET");
            intentfilter.addAction("com.mivorio.dev232445.app387456.SetRingtoneService.ERROR");
            intentfilter.addCategory("android.intent.category.DEFAULT");
            ringtoneReceiver = new Podcast9266$SetRingtoneReceiver(this);
            if(ringtoneReceiver != null)
                registerReceiver(ringtoneReceiver, intentfilter);
        }
        // Replies from the playlist manager to the load, expand and save requests sent from this
        // activity.
        if(playlistManagerReceiver == null) {
            IntentFilter intentfilter3 = new IntentFilter("com.mivorio.dev232445.app387456.Podcast9266.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentfilter3.addAction("com.mivorio.dev232445.app387456.Podcast9266.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentfilter3.addAction("com.mivorio.dev232445.app387456.Podcast9266.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentfilter3.addAction("com.mivorio.dev232445.app387456.Podcast9266.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentfilter3.addAction("com.mivorio.dev232445.app387456.Podcast9266.PlaylistManager.broadcast.ERROR");
            intentfilter3.addCategory("android.intent.category.DEFAULT");
            playlistManagerReceiver = new Podcast9266$PlaylistManagerReceiver(this);
            if(playlistManagerReceiver != null)
                registerReceiver(playlistManagerReceiver, intentfilter3);
        }
    }

    /**
     * Releases what onStart acquired. The playlist is saved first unless the manager is still
     * saving or expanding; an expansion is sent with SAVE_AFTER_EXPANDING and saves its own
     * result.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if(playlistExpandable && !Podcast9266_PlaylistManager.isSavingOrExpanding(this))
            savePlaylist();
        if(cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        if(audioServiceBound || audioBindPending) {
            unbindService(audioServiceConnection);
            audioServiceBound = false;
            audioBindPending = false;
        }
        // The adapter drops its cache store before the cache service is unbound, so it keeps no
        // reference to an unbound service.
        PlaylistAdapter playlistadapter = (PlaylistAdapter)getListAdapter();
        if(playlistadapter != null)
            playlistadapter.setCacheStore(null);
        if(cacheServiceBound || cacheBindPending) {
            unbindService(cacheServiceConnection);
            cacheServiceBound = false;
            cacheBindPending = false;
        }
        if(audioCacheReceiver != null) {
            unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
        }
        if(audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if(ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if(playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        // trackTitleView is looked up again by the next setTrackTitle. With seekBar null, the
        // service receiver skips position updates.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        ActivityHooks.stopSession();
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService audioservice = audioService;
    }

    /**
     * Bundle keys for the refresh state, written in onSaveInstanceState and read in onCreate.
     */
    private static final String STATE_START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
    private static final String STATE_NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String STATE_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
    /**
     * When false, the context menu offers no download items for any row.
     */
    private static boolean downloadEnabled = true;
    private static ResourceLookup resourceLookup = new ResourceLookup();
    /**
     * The running cache sync task, cancelled in onStop.
     */
    PodcastCacheSyncTask cacheSyncTask;
    private View trackInfoView;
    /**
     * The track* fields hold the loaded track info that dialog 2 shows and that survives
     * recreation. trackInfoScrollY is the dialog's scroll offset.
     */
    int trackInfoScrollY;
    String trackTitle;
    String trackAlbum;
    String trackArtist;
    String trackYear;
    String trackShoutcast;
    String trackDescription;
    /**
     * The item whose info is being loaded for dialog 3. It is saved in the bundle and counts as
     * showing track info in onCreate.
     */
    AudioItem trackInfoItem;
    TrackLoadTask trackInfoTask;
    private boolean playlistExpandable;
    /**
     * True only for an instance created without saved state, until updateListAdapter runs its
     * auto-play check.
     */
    boolean initialLoad;
    private boolean retainingInstance;
    private Parcelable listState;
    private MenuItem refreshItem;
    /**
     * Set when a spinner was requested before the refresh menu item existed.
     */
    private boolean refreshPending;
    /**
     * Whether the refresh action belongs in the menu. It is set for expandable playlists.
     */
    private boolean needsRefreshAction;
    boolean showingTrackInfo;
    /**
     * Added to adapter positions to get playlist indices for the context menu and list clicks.
     */
    private int playlistOffset;
    /**
     * Shared with the receivers, which replace it when a load or expansion finishes.
     */
    Playlist playlist;
    CacheStore cacheStore;
    SeekBar seekBar;
    TextView timeCurrent;
    private TextView trackTitleView;
    private ImageView albumArt;
    private String statusText;
    /**
     * Cleared in onDestroy. Most callers check it for null before use.
     */
    AudioService audioService;
    private Podcast9266$AudioServiceReceiver audioServiceReceiver;
    /**
     * Each service has a bound/pending pair. Pending is set when bindService is called, so onStop
     * unbinds even if the connection never completed.
     */
    boolean cacheServiceBound;
    private boolean cacheBindPending;
    AudioCacheService audioCacheService;
    private Podcast9266$AudioCacheServiceReceiver audioCacheReceiver;
    private Podcast9266$SetRingtoneReceiver ringtoneReceiver;
    private Podcast9266$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * -1 until onCreate looks up the activity index.
     */
    int themeId = -1;
    private PlayMode playMode = PlayMode.STREAM;
    private Toast toast = null;
    boolean audioServiceBound = false;
    private boolean audioBindPending = false;
    /**
     * Switches for the context menu: the first three gate groups 1 to 3, and canShare gates group
     * 4.
     */
    private boolean canSetRingtone = false;
    private boolean canSetNotification = false;
    private boolean canSetAlarm = false;
    private boolean canShare = true;
    private boolean shareEnabled = false;
    boolean listLoaded = false;
    /**
     * Created with the activity on its thread. onPrepareDialog posts its error runnables here.
     */
    private final Handler handler = new Handler();
    private ServiceConnection audioServiceConnection = new Podcast9266AudioServiceConnection(this);
    private ServiceConnection cacheServiceConnection = new Podcast9266CacheServiceConnection(this);
    private ProgressTicker progressTicker = new ProgressTicker(new PlayerTickCallback(this));
    Runnable pendingRunnable = new PlayerUpdateRunnable(this);
}
