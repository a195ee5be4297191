/*
 * Lists the library's cached tracks in a ListView. Row 0 plays everything, and each later row
 * either plays from that point or, in multi-select mode, toggles its selection. Tracks come from
 * LibraryHelper's cache; when the cache holds 10 or fewer tracks, a LoadTask is started on the
 * background executor while a progress bar shows. Multi-select state lives in static fields,
 * multiSelectActive and NowPlayingAdapter.selectedPositions, so it outlives the fragment instance.
 * showSelectionBar swaps in a highlighting adapter and adds a bar to library_root, and resetList
 * swaps back and clears the selection. Scroll position is saved to statics before each adapter
 * swap and on pause, and restored after every setAdapter.
 */
package app.ui5;

import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;

import app.adapter.HighlightQueueAdapter;
import app.adapter.NowPlayingAdapter;
import app.adapter.TrackListAdapter;
import app.callbacks.BandListener;
import app.data.LibraryDatabase;
import app.library.DoneCallback;
import app.library.FolderEntry;
import app.library.LibraryHelper;
import app.library.LibraryQueries;
import app.library.MediaDialogs;
import app.library.PlaybackController;
import app.library.Prefs;
import app.library.TypefaceLoader;
import app.media.Track;
import app.sort.SortOption;
import app.task.TaskRunnable;
import app.ui2.AccentColorUtils;
import app.ui2.OnOverflowClickListener;
import app.scanner.LoadTask;
import app.util.PlayingQueue;

public class PlayQueue extends Fragment implements OnOverflowClickListener, BandListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener, DoneCallback {
    /**
     * Static so that a new instance can restore the previous list's scroll; saveScrollPosition
     * writes it and each setSelectionFromTop call reads it.
     */
    public static int lastScrollIndex;
    /**
     * Top pixel of the first visible row relative to the list, or 0 when the list has no children;
     * it is paired with lastScrollIndex.
     */
    public static int lastScrollOffset;
    /**
     * onActivityCreated resets this to false, so the first onResume after the view is built skips
     * the refresh that later resumes perform.
     */
    public boolean resumed = false;
    public NowPlayingAdapter adapter;
    public ListView listView;
    /**
     * The latest library load; starting a new one or destroying the fragment cancels it.
     */
    public AsyncTask loadTask;
    /**
     * Static, so if it is still true when the activity is created again, onActivityCreated
     * rebuilds the selection bar without animation.
     */
    public static boolean multiSelectActive;
    public View selectionBar;
    public ImageView moreButton;
    public ImageView closeButton;
    public TextView selectedCountView;
    public TextView addToPlaylistButton;
    public TextView queueButton;
    /**
     * Holds the openOnFinish argument of the most recent loadSongs call.
     */
    public boolean pendingReload;

    public PlayQueue() {
    }

    /**
     * Cancels any running load without interrupting it, then starts LoadTask code 0x15 on the
     * shared background executor. The Void array carries a single null parameter.
     */
    public final void loadSongs(boolean openOnFinish) {
        if (loadTask != null) {
            loadTask.cancel(false);
        }
        pendingReload = openOnFinish;
        loadTask = (new LoadTask(this, 0x15)).executeOnExecutor(BPUtils.backgroundExecutor, new Void[]{null});
    }

    /**
     * Any throwable is swallowed, so a call made before listView is assigned leaves the previous
     * saved values unchanged.
     */
    public final void saveScrollPosition() {
        try {
            lastScrollIndex = listView.getFirstVisiblePosition();
            View view = listView.getChildAt(0);
            if (view != null) {
                lastScrollOffset = view.getTop();
            } else {
                lastScrollOffset = 0;
            }
        } catch (Throwable throwable) {
        }
    }

    /**
     * Enters multi-select. Nothing happens when the fragment lacks an activity or view, or when
     * the bar already exists, so repeated calls never add a second bar. bool true means vibrate
     * and animate.
     */
    public final void showSelectionBar(boolean bool) {
        View view = getView();
        FragmentActivity context = getActivity();
        if (context != null && view != null) {
            if (selectionBar == null) {
                // inflate selection bar
                selectionBar = LayoutInflater.from(getActivity()).inflate(R.layout.listitem_multiselect, null);
                ViewGroup mRelativeLayout = (RelativeLayout) view.findViewById(R.id.library_root);
                RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, BPUtils.dpToPixelsInt(getActivity(), 52));
                Typeface tf = TypefaceLoader.getRegularTypeface(getActivity());

                closeButton = (ImageView) selectionBar.findViewById(R.id.img_multi_close);
                moreButton = (ImageView) selectionBar.findViewById(R.id.img_multi_more);

                closeButton.setOnClickListener(this);
                moreButton.setOnClickListener(this);

                selectedCountView = (TextView) selectionBar.findViewById(R.id.tv_multi_num);
                selectedCountView.setTypeface(tf);

                getContext();
                saveScrollPosition();
                // The scroll is saved before the swap and restored after setAdapter, so switching
                // to the highlighting adapter doesn't jump the list back to the top.
                adapter = new HighlightQueueAdapter((getActivity()), this);
                HighlightQueueAdapter adapter = (HighlightQueueAdapter) this.adapter;
                // accent color with reduced alpha for selected rows
                adapter.highlightColor = AccentColorUtils.getCurrentAccentColor(getActivity()) & 0x44ffffff;
                this.adapter.updateData(LibraryHelper.getCachedLibrary(getActivity()));
                listView.setAdapter(this.adapter);
                listView.setSelectionFromTop(lastScrollIndex, lastScrollOffset);

                // The count reflects a selection that already exists, such as one kept in static
                // state across recreation; it shows 0 when there is none.
                if (this.adapter != null) {
                    PlayingQueue selectedPositions = NowPlayingAdapter.selectedPositions;
                    selectedCountView.setText(String.valueOf(selectedPositions != null ? selectedPositions.size : 0));
                }
                addToPlaylistButton = (TextView) selectionBar.findViewById(R.id.tv_multi_addplaylist);
                addToPlaylistButton.setOnClickListener(this);
                addToPlaylistButton.setTypeface(tf);

                queueButton = (TextView) selectionBar.findViewById(R.id.tv_multi_queue);
                queueButton.setOnClickListener(this);
                queueButton.setTypeface(tf);

                // add the bar to the library_root
                mRelativeLayout.addView((View) selectionBar, rlParams);

                // Animation
                if (bool) {
                    BPUtils.vibrate2(getActivity());
                }

                // Animated entry fades from alpha 0 to 1 and grows from 80% height over 200 ms
                // while rising to 24dp elevation; without animation, only the elevation is set.
                if (bool) {
                    selectionBar.setAlpha(0f);
                    selectionBar.setScaleY(0.8f);
                    ViewPropertyAnimator anim = selectionBar.animate().alpha(1f).scaleX(1f).scaleY(1.f).setDuration(200);
                    anim.translationZ(BPUtils.dpToPixelsInt(getActivity(), 24));
                    anim.start();
                } else {
                    selectionBar.setTranslationZ(BPUtils.dpToPixelsInt(getActivity(), 24));
                }

                // Set only after the bar has been built and added to the layout.
                multiSelectActive = true;

            }
        }
    }

    /**
     * Leaves multi-select. It restores a plain NowPlayingAdapter at the saved scroll, fades the
     * bar out, runs TaskRunnable 0x1c with library_root when the 200 ms fade ends, and clears the
     * shared selection.
     */
    public final void resetList() {
        saveScrollPosition();

        adapter = new NowPlayingAdapter(getActivity(), this);
        adapter.updateData(LibraryHelper.getCachedLibrary(getActivity()));
        listView.setAdapter(adapter);
        listView.setSelectionFromTop(lastScrollIndex, lastScrollOffset);

        if (selectionBar != null) {

            final ViewGroup mRelativeLayout = (RelativeLayout) getView().findViewById(R.id.library_root);

            selectionBar.animate().alpha(0f).scaleY(0.8f).setDuration(200).withEndAction(new TaskRunnable(0x1c, this, mRelativeLayout, false)).start();
        }
        if (listView != null) {
            int count = listView.getChildCount();
            for (int index = 0; index < count; index++) {
                // Clears the backgrounds of the row views currently on screen, so no visible row
                // keeps a leftover highlight after the adapter swap.
                listView.getChildAt(index).setBackgroundDrawable(null);
            }
        }

        if (adapter != null) {
            // The selection is static on NowPlayingAdapter, so it is nulled here; otherwise the
            // next multi-select would start with the old positions.
            NowPlayingAdapter.selectedPositions = null;
            adapter.notifyDataSetChanged();
        }

        listView.invalidate();
        multiSelectActive = false;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        final View view = getView();
        listView = (ListView) view.findViewById(R.id.list_songs);

        FragmentActivity context = getActivity();
        if (context == null) {
            super.onActivityCreated(bundle);
            return;
        }

        // A non-empty adapter from an earlier view is kept and only re-pointed at this fragment.
        // Otherwise a fresh adapter is filled from the cache or by a background load.
        if (adapter == null || adapter.isEmpty()) {
            adapter = new NowPlayingAdapter(context, this);
            // The cache is used only when it holds more than 10 tracks. With 10 or fewer, for
            // example an empty or partial cache, the progress bar shows and a full load runs.
            if (LibraryHelper.libraryCache != null && LibraryHelper.libraryCache.get() != null
                    && ((FolderEntry) LibraryHelper.libraryCache.get()).tracks != null
                    && ((FolderEntry) LibraryHelper.libraryCache.get()).tracks.size() > 10) {
                adapter.updateData((FolderEntry) LibraryHelper.libraryCache.get());
            } else {
                ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress_songlistloading);

                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }

                loadSongs(false);
            }
        } else {
            adapter.setListener(this);
        }

        final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.pullToRefresh);
        swipeRefreshLayout.setOnRefreshListener(new LibraryRefreshListener2(swipeRefreshLayout, context));

        listView.setAdapter(adapter);
        resumed = false;

        listView.setSelectionFromTop(lastScrollIndex, lastScrollOffset);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        // Fast scroll defaults to on: it is enabled when prefs can't be loaded, or when
        // show_tracks_quick_scroll is true or absent.
        boolean fastScroll = !Prefs.ensurePrefs(context) || Prefs.prefs.getBoolean("show_tracks_quick_scroll", true);
        listView.setFastScrollEnabled(fastScroll);

        // Rebuilds the bar for a multi-select kept in static state, without vibration or
        // animation.
        if (multiSelectActive) {
            this.showSelectionBar(false);
        }
    }

    @Override
    public void onDone() {
        // Dialogs receive this fragment as their DoneCallback, so finishing their action ends
        // multi-select and rebuilds the list.
        resetList();
    }

    @Override
    public void onBandChanged(final int i) {
        // Only band codes 1 and 8 redraw the rows; every other code is ignored.
        if (i == 1) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if (i == 8) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(final View view) {
        // Without an adapter, resetList builds one first, so the selection lookups below have an
        // adapter to call.
        if (adapter == null) {
            resetList();
        }
        if (view == closeButton) {
            resetList();
        } else if (view == queueButton) {
            ArrayList<Track> tracks = adapter.getSelectedItems();
            // The count is read before resetList nulls the selection, so the message reports how
            // many tracks were queued; on failure the selection is kept.
            if (LibraryHelper.appendTracks(getActivity(), tracks)) {
                PlayingQueue selectedPositions = NowPlayingAdapter.selectedPositions;
                Crouton.showText(getActivity(), (selectedPositions != null ? selectedPositions.size : 0) + " tracks queued.", Style.INFO);
                resetList();
            } else {
                Crouton.showText(getActivity(), R.string.Error_unknown, Style.ALERT);
            }
        } else if (view == addToPlaylistButton) {
            ArrayList<Track> tracks = adapter.getSelectedItems();
            // Playlist and overflow dialogs get this fragment as a DoneCallback so they can
            // trigger onDone, which resets the list.
            MediaDialogs.showSelectPlaylistDialog(tracks, getActivity(), this);
        } else if (view == moreButton) {
            ArrayList<Track> tracks = adapter.getSelectedItems();
            MediaDialogs.showTracksDialog(tracks, getActivity(), this);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup viewGroup, final Bundle bundle) {
        return inflater.inflate(R.layout.fragment_songs, viewGroup, false);
    }

    @Override
    public void onDestroy() {

        // Cancels the load and drops the bar reference so that a new view builds its own bar.
        if (loadTask != null) {
            loadTask.cancel(false);
        }
        selectionBar = null;
        super.onDestroy();
    }

    @Override
    public void onItemClick(final AdapterView<?> item, final View view, final int position, final long id) {
        if (adapter != null && !adapter.isEmpty()) {
            // Row 0 is the play-all entry, even in multi-select mode; selectable positions start
            // at 1.
            if (position == 0) {
                LibraryHelper.playAllTracks(getActivity(), adapter, true);
            } else {
                if (!multiSelectActive) {
                    try {
                        // Plays from the tapped row in mode 1. Any throwable is shown as an alert
                        // and reported, not rethrown.
                        LibraryHelper.handleClick(getActivity(), adapter, position, 1);
                    } catch (Throwable throwable) {
                        Crouton.showText(getActivity(), "Error Playing Tracks", Style.ALERT);
                        BPUtils.reportError(throwable);
                    }
                } else if (adapter != null && position >= 1) {
                    // The shared selection queue is created on the first selected row.
                    if (NowPlayingAdapter.selectedPositions == null) {
                        NowPlayingAdapter.selectedPositions = new PlayingQueue();
                    }
                    PlayingQueue selectedPositions = NowPlayingAdapter.selectedPositions;
                    boolean isSelected = false;
                    // Scans from the end to check whether the row is already selected.
                    for (int index = selectedPositions.size - 1; index >= 0; --index) {
                        if (selectedPositions.values[index] == position) {
                            isSelected = true;
                            break;
                        }
                    }
                    if (isSelected) {
                        // remove the first occurrence of the position
                        selectedPositions = NowPlayingAdapter.selectedPositions;
                        // Removes the first match by shifting later entries left. For example,
                        // values [3,5,7] with size 3: removing 5 at index 1 copies [7] into index
                        // 1 and size becomes 2. Removing the last entry needs no copy, only the
                        // size decrement.
                        int index = 0;
                        while (true) {
                            if (index >= selectedPositions.size) {
                                break;
                            }
                            int[] ints = selectedPositions.values;
                            if (position == ints[index]) {
                                if (index < 0 || index >= selectedPositions.size) {
                                    throw new ArrayIndexOutOfBoundsException(index);
                                }
                                if (index == 0) {
                                    System.arraycopy(ints, 1, ints, 0, selectedPositions.size - 1);
                                } else if (selectedPositions.size - 1 != index) {
                                    final int next = index + 1;
                                    System.arraycopy(ints, next, ints, index, selectedPositions.size - next);
                                }
                                --selectedPositions.size;
                                break;
                            }
                            ++index;
                        }
                    } else {
                        NowPlayingAdapter.selectedPositions.add(position);
                    }
                    adapter.notifyDataSetChanged();
                    // The count label exists only while the selection bar has been built.
                    if (selectedCountView != null) {
                        PlayingQueue currentSelection = NowPlayingAdapter.selectedPositions;
                        selectedCountView.setText(String.valueOf(currentSelection != null ? currentSelection.size : 0));
                    }
                }
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterview, View view, int index, long id) {
        TrackListAdapter adapter = this.adapter;
        if (adapter == null) {
            return false;
        }
        // Row 0 consumes the long press without opening a dialog; every other row opens its track
        // dialog.
        if (index == 0) {
            return true;
        }
        Track track = adapter.getItem(index);
        MediaDialogs.showTrackDialog(track, getActivity(), null);
        return true;
    }

    @Override
    public void onOverflowClick(final View view) {
        if (getActivity() == null) {
            return;
        }
        final boolean useCustomLibrary = LibraryDatabase.isCustomLibrary(this.getActivity());
        final SortOption[] sortOptions = useCustomLibrary ? LibraryQueries.getTrackSortOptions() : LibraryQueries.getAlbumSortOptions();
        final PopupMenu popupMenu = new PopupMenu(getActivity(), view);
        final Menu menu = popupMenu.getMenu();
        int n = 1;
        if (!useCustomLibrary) {
            menu.add(R.string.Refresh_Library).setOnMenuItemClickListener(new ScanMenuClickListener(this, useCustomLibrary));
        }
        final String trackSortOrder;
        if (useCustomLibrary) {
            trackSortOrder = LibraryQueries.getTrackSortOrder(this.getActivity(), "Library_Custom", "title_key");
        } else {
            trackSortOrder = LibraryQueries.getTrackSortOrder(this.getActivity(), "Library", "title_key");
        }
        for (int length = sortOptions.length, i = 0; i < length; ++i) {
            final SortOption sortOption = sortOptions[i];
            final MenuItem add = menu.add(1, n, n, sortOption.title);
            add.setCheckable(true);
            add.setChecked(sortOption.key.equals(trackSortOrder));
            add.setOnMenuItemClickListener(new LibrarySwitchListener(this, useCustomLibrary, sortOption));
            ++n;
        }
        // Makes group 1 exclusive, so checking one sort entry unchecks the others.
        menu.setGroupCheckable(1, true, true);
        popupMenu.show();
    }

    @Override
    public void onPause() {
        // Paired with addListener in onResume, so band events reach the fragment only between
        // resume and pause.
        PlaybackController.INSTANCE.removeListener(this);
        saveScrollPosition();
        super.onPause();
    }

    @Override
    public void onResume() {
        PlaybackController.INSTANCE.addListener(this);
        if (getActivity() == null) {
            super.onResume();
            return;
        }

        // The first resume after view creation skips the refresh, because the adapter was just
        // set; later resumes redraw rows that may have changed while paused.
        if (!resumed) {
            resumed = true;
        } else if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        super.onResume();
    }
}
