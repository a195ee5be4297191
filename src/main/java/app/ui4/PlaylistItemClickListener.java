/*
 * Handles taps on NowPlayingBaseActivity's list, choosing the action from the tapped item's type.
 * Type 1, a track, replaces the queue with the run of tracks around the tap and starts playing at
 * the tapped one. Type 8 opens a playlist. Type 4 flips one of four static display flags on
 * NowPlayingBaseActivity, picked by the item's title. Type 6 opens the About screen. Type 5 runs a
 * command or navigation chosen by the item id. Unknown types and null items do nothing.
 */
package app.ui4;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;

import app.adapter.MainListAdapter;
import app.library.ActivityLauncher;
import app.library.LibraryQueries;
import app.library.PlaybackController;
import app.media.MediaItem2;
import app.media.Playlist;
import app.media.Track;
import app.settings.SettingsLauncher;
import com.ixvivio.bpcommon.ScannerService;
import com.ixvivio.bpcommon.activity.AboutActivity2;
import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public final class PlaylistItemClickListener implements AdapterView.OnItemClickListener {

    public final NowPlayingBaseActivity activity;

    public PlaylistItemClickListener(NowPlayingBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final NowPlayingBaseActivity a = activity;

        final MainListAdapter listAdapter = a.listAdapter;
        if (listAdapter != null) {
            final MediaItem2 item = listAdapter.getItem(position);
            if (item != null) {
                if (item.getType() == 1) {
                    PlaybackController playback = PlaybackController.PlaybackController;
                    // The queue is emptied and shuffle forced to 0 while tracks are added and the
                    // position is set. The saved shuffle mode is restored only after play().
                    playback.resetQueue();
                    final int oldShuffle = playback.shuffleMode;
                    playback.setShuffleMode(0);
                    // walk back to where the run of tracks around the clicked one begins
                    int startPos = position;
                    int lastTrackPos = startPos;
                    while (true) {
                        // Row 0 is never treated as a track; startPos ends one row before the
                        // first track found. Example: with tracks at rows 3 to 6 and a click on 5, startPos
                        // ends at 2.
                        if (startPos <= 0) {
                            startPos = lastTrackPos - 1;
                            break;
                        }
                        if (a.listAdapter.getItem(startPos).getType() != 1) {
                            break;
                        }

                        lastTrackPos = startPos;
                        startPos--;
                    }
                    int index = 0;
                    // Adds rows from startPos + 1 onward until a non-track row, the end of the
                    // list, or 5000 iterations. index counts the added rows that come before the
                    // tapped row. With tracks at rows 3 to 6 and a tap on 5, rows 3 to 6 are
                    // queued and index ends at 2, the queue slot of row 5.
                    for (int counter = 0; startPos < a.listAdapter.items.size() && counter < 5000; counter++, startPos++) {
                        if (startPos + 1 == a.listAdapter.items.size()) {
                            break;
                        }
                        MediaItem2 item_b = a.listAdapter.getItem(startPos + 1);
                        if (item_b.getType() != 1) {
                            break;
                        }
                        playback.addTrack((Track) item_b);
                        if (startPos + 1 < position) {
                            index++;
                        }
                    }
                    BPUtils.openNowPlayingIfNeeded(a);
                    playback.setQueuePosition(index);
                    playback.play();
                    playback.setShuffleMode(oldShuffle);

                } else if (item.getType() == 8) {
                    ActivityLauncher.showPlaylist(a, (Playlist) item);
                } else if (item.getType() == 4) {
                    // The title is compared with four localized uppercase strings, and each one
                    // flips a different static flag before the list is rebuilt. Any other title
                    // does nothing.
                    if (item.title.equals(a.getString(R.string.Favorites_uppercase))) {
                        NowPlayingBaseActivity.sShowArtBlur ^= true;
                        a.refreshTrackList();
                    } else if (item.title.equals(a
                            .getString(R.string.Recently_added_uppercase))) {
                        NowPlayingBaseActivity.sShowProgressBar ^= true;
                        a.refreshTrackList();
                    } else if (item.title.equals(a
                            .getString(R.string.Most_Played_uppercase))) {
                        NowPlayingBaseActivity.sShowColorFade ^= true;
                        a.refreshTrackList();
                    } else if (item.title.equals(a
                            .getString(R.string.Playlists_uppercase))) {
                        NowPlayingBaseActivity.sShowTrackSwipe ^= true;
                        a.refreshTrackList();
                    }
                } else if (item.getType() == 6) {
                    a.startActivity(new Intent(a, AboutActivity2.class));
                } else if (item.getType() == 5) {
                    long id_b = item.id;

                    // Id 24 does nothing. 33 clears the queue, 29 opens the sleep timer, 35 rescans and
                    // 32 closes; every other id navigates.
                    if (id_b != 24L) {
                        if (id_b == 33L) {
                            // The "queue_clear_complete" preference defaults to true. A full clear
                            // also hides the sliding panel and returns the now-playing pager to
                            // its first page; otherwise the current track is kept.
                            if (PreferenceManager.getDefaultSharedPreferences(a).getBoolean(
                                    "queue_clear_complete", true)) {
                                PlaybackController.PlaybackController.clearQueue();
                                a.slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                                a.nowPlayingPager.setCurrentItem(0);
                            } else {
                                PlaybackController.PlaybackController.clearQueueKeepCurrent();
                            }
                        } else if (id_b == 29L) {
                            a.startActivity(new Intent(a, com.ixvivio.blackplayerfree.activities.SleepTimerActivity.class));
                        } else if (id_b == 35L) {
                            ScannerService.requestScan(a, true);
                        } else if (id_b == 32L) {
                            ActivityLauncher.closeActivity(a);

                        } else {
                            // In translucent mode the page switches in place and the drawer
                            // closes, except for ids 30, 22 and 16. Otherwise 22, 30 and 16 open
                            // search, settings and the equalizer, and any other id ends the
                            // activity with the id as its result.
                            if (a.isTranslucentMode()) {
                                a.onPageSelected2((int) item.id);
                                if (item.id != 30L && item.id != 22L
                                        && item.id != 16L) {
                                    a.closeDrawer();
                                }
                            } else {
                                if (id_b == 22L) {
                                    ActivityLauncher.openSearch(a);
                                } else if (id_b == 30L) {
                                    SettingsLauncher.openSettings(a);
                                } else if (id_b == 16L) {
                                    LibraryQueries.openEqualizer(a);
                                } else {
                                    a.finishWithResult((int) id_b);
                                }
                            }
                            a.listAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }
}
