/*
 * Handles menu taps for several fragments. The integer action picks both the fragment type the
 * target is cast to and what happens. Codes 0 and 1 toggle multi-select on the album list and the
 * album grid. If an action mode is already active, selection is ended. Otherwise the adapter is
 * swapped for a selection adapter, the view is put into multiple-choice mode and an action mode is
 * started, with the scroll position carried across the swap. Code 2 shows the play queue's
 * selection bar. Any other code flips the queue duration preference.
 */
package app.ui4;

import android.content.SharedPreferences;
import android.util.SparseBooleanArray;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.adapter.AlbumSelectionAdapter;
import app.adapter.GenreSelectionAdapter;
import app.library.ActivityLauncher;
import app.library.LibraryQueries;
import app.ui2.AccentColorUtils;
import app.ui5.AlbumGridFragment;
import app.ui5.AlbumsFragment;
import app.ui5.PlayQueue;

import com.ixvivio.bpcommon.fragment.QueueFragment;
import com.ixvivio.bpcommon.util.BPUtils;

public final class FragmentMenuItemListener implements MenuItem.OnMenuItemClickListener {
    public final int action;
    /**
     * Must match the action code: 0 needs AlbumsFragment, 1 AlbumGridFragment, 2 PlayQueue and
     * anything else QueueFragment. A mismatch makes the cast throw ClassCastException.
     */
    public final Fragment target;

    public FragmentMenuItemListener(Fragment target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        switch (action) {
            case 0: {
                AlbumsFragment f = (AlbumsFragment) target;
                // A second tap while selecting ends the selection instead of starting it again.
                if (f.actionMode != null) {
                    f.onSelectionEnd();
                } else if (f.listView != null && f.adapter != null && !f.adapter.isEmpty()) {
                    BPUtils.vibrate2(f.getActivity());
                    // Old checks are cleared on the outgoing adapter before it is replaced.
                    SparseBooleanArray checkedItems = f.adapter.getCheckedItems();
                    if (checkedItems != null) {
                        checkedItems.clear();
                    }
                    // The position is saved before the adapter swap, because setting a new adapter
                    // on a ListView returns it to the top. The saved static position and offset
                    // are restored at the end.
                    f.saveScrollPosition();
                    f.adapter = new AlbumSelectionAdapter(f.getActivity(), LibraryQueries.getAlbums(f.getActivity()));
                    f.listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                    f.listView.clearChoices();
                    f.listView.setAdapter(f.adapter);
                    // The returned mode is stored so the next tap takes the ending branch above.
                    f.actionMode = f.getActivity().startActionMode(f.reloadListener);
                    f.listView.setSelectionFromTop(AlbumsFragment.lastScrollPosition, AlbumsFragment.lastScrollOffset);
                }
                return true;
            }
            case 1: {
                AlbumGridFragment grid = (AlbumGridFragment) target;
                if (grid.multiSelectActionMode != null) {
                    grid.onSelectionEnd();
                } else if (grid.gridView != null && grid.adapter != null && !grid.adapter.isEmpty()) {
                    BPUtils.vibrate2(grid.getActivity());
                    SparseBooleanArray checkedItems = grid.adapter.getSelectedItems();
                    if (checkedItems != null) {
                        checkedItems.clear();
                    }
                    // Reading the first visible position is guarded, so if it fails the previously
                    // stored lastPosition is kept.
                    try {
                        AlbumGridFragment.lastPosition = grid.gridView.getFirstVisiblePosition();
                    } catch (Throwable ignored) {
                    }
                    FragmentActivity activity = grid.getActivity();
                    GenreSelectionAdapter selectionAdapter = new GenreSelectionAdapter(activity, LibraryQueries.getAlbums(grid.getActivity()), grid.adapter.showSubtitle);
                    // Before it is attached, the new adapter gets a fresh checked-item set and a
                    // highlight colour made of the accent colour at alpha 168 out of 255.
                    selectionAdapter.checkedItems = new SparseBooleanArray();
                    selectionAdapter.highlightColor = AccentColorUtils.withAlpha(AccentColorUtils.getCurrentAccentColor(activity), 168);
                    grid.adapter = selectionAdapter;
                    grid.gridView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                    grid.gridView.clearChoices();
                    grid.gridView.setAdapter(grid.adapter);
                    grid.multiSelectActionMode = grid.getActivity().startActionMode(grid.selectionCallback);
                    if (grid.gridView != null) {
                        grid.gridView.setSelection(AlbumGridFragment.lastPosition);
                    }
                }
                return true;
            }
            case 2: {
                ((PlayQueue) target).showSelectionBar(true);
                return true;
            }
        }
        // Reached for codes above 2 or below 0. The preference defaults to false, so the first tap
        // stores true. completeResult is then called on the hosting activity.
        QueueFragment qf = (QueueFragment) target;
        SharedPreferences prefs = qf.prefs;
        prefs.edit().putBoolean("show_queue_duration",
        !prefs.getBoolean("show_queue_duration", false)).commit();
        ActivityLauncher.completeResult(qf.getActivity());
        return true;
    }
}
