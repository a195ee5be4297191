/*
 * Dispatches menu item clicks to the stored fragment by an action code, and that code also fixes
 * which fragment class the fragment is cast to. Codes 0 to 2 refresh or reload lists. Codes 3 and
 * 4 switch multi-select action modes on or off for grids and lists. Any other code opens a dialog
 * for creating a playlist. Every path ends at the final return true, so the click is always
 * reported as handled.
 */
package app.ui4;

import android.util.SparseBooleanArray;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.adapter.AlbumAdapter;
import app.adapter.GenreSelectionAdapter2;
import app.library.LibraryQueries;
import app.library.TypefaceLoader;
import app.ui2.DialogClickListener2;
import app.ui5.AlbumGridSelectFragment;
import app.ui5.AlbumListFragment;
import app.ui5.ArtistListFragment;
import app.ui5.DialogButtonListener;
import app.ui5.ListOffsetFragment;
import app.ui5.ListPositionFragment2;
import app.ui5.PlaylistDetailFragment;
import app.ui5.PlaylistFragment;
import app.util.DialogUtils;

import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

public final class MenuItemClickListener implements MenuItem.OnMenuItemClickListener {

    public final int action;
    public final Fragment fragment;

    public MenuItemClickListener(Fragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        switch (action) {
            // Cases 0 and 1 cast without checking, so the code must match the fragment's class or
            // a ClassCastException is thrown.
            case 0: ((ListPositionFragment2) fragment).refresh(); break;
            case 1: ((ListOffsetFragment) fragment).reload(); break;
            case 2:
                // In case 2, a fragment of any other class does nothing.
                if (fragment instanceof AlbumListFragment) {
                    ((AlbumListFragment) fragment).refresh();
                } else if (fragment instanceof ArtistListFragment) {
                    ((ArtistListFragment) fragment).reload();
                }
                break;
            case 3:
                if (fragment instanceof ArtistListFragment) {
                    ((ArtistListFragment) fragment).reload();
                } else if (fragment instanceof AlbumGridSelectFragment) {
                    AlbumGridSelectFragment f = (AlbumGridSelectFragment) fragment;
                    // A live action mode means selection is already on, so this press ends it.
                    // Otherwise, selection starts on the grid.
                    if (f.actionMode != null) {
                        f.onSelectionEnd();
                    } else if (f.gridView != null) {
                        AlbumAdapter adapter = f.adapter;
                        // A missing or empty adapter leaves the grid unchanged.
                        if (adapter != null && !adapter.isEmpty()) {
                            BPUtils.vibrate2(f.getActivity());
                            SparseBooleanArray checkedPositions = f.adapter.getCheckedPositions();
                            if (checkedPositions != null)
                                checkedPositions.clear();
                            try {
                                // The first visible position goes into the static savedPosition
                                // before the adapter is replaced, so restorePosition can use it
                                // once the new adapter is set. A failure while reading the
                                // position is ignored.
                                AlbumGridSelectFragment.savedPosition = f.gridView.getFirstVisiblePosition();
                            } catch (Throwable t) { /* ignored */ }
                            // The selection adapter is built from LibraryQueries.getArtists with
                            // true and reuses the old adapter's viewType.
                            f.adapter = new GenreSelectionAdapter2(
                                    f.getActivity(), LibraryQueries.getArtists(f.getActivity(), true),
                                    f.adapter.viewType);
                            f.gridView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                            f.gridView.clearChoices();
                            f.gridView.setAdapter(f.adapter);
                            f.actionMode = f.getActivity().startActionMode(f.callback);
                            f.restorePosition();
                        }
                    }
                }
                break;
            case 4:
                // Any fragment that isn't a PlaylistFragment is cast to PlaylistDetailFragment.
                if (fragment instanceof PlaylistFragment) {
                    PlaylistFragment f = (PlaylistFragment) fragment;
                    if (f.actionMode != null) {
                        if (f.actionMode != null)
                            f.actionMode.finish();
                    } else if (f.listView != null) {
                        BPUtils.vibrate2(f.getActivity());
                        // The adapter's selection and the list's checks are cleared before the
                        // redraw, so selection mode starts with nothing selected.
                        f.adapter.selected.clear();
                        f.listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                        f.listView.clearChoices();
                        f.adapter.notifyDataSetChanged();
                        f.actionMode = f.getActivity().startActionMode(f.callback);
                    }
                } else {
                    PlaylistDetailFragment f = (PlaylistDetailFragment) fragment;
                    if (f.actionMode != null) {
                        if (f.actionMode != null)
                            f.actionMode.finish();
                    } else if (f.gridView != null) {
                        BPUtils.vibrate2(f.getActivity());
                        f.adapter.selectedPositions.clear();
                        f.gridView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                        f.gridView.clearChoices();
                        f.adapter.notifyDataSetChanged();
                        // The detail fragment starts its action mode with actionHandler, not
                        // callback.
                        f.actionMode = f.getActivity().startActionMode(f.actionHandler);
                    }
                }
                break;
            default: {
                PlaylistFragment f = (PlaylistFragment) fragment;
                // A detached fragment has no activity to build the dialog on, so nothing is shown.
                if (f.getActivity() == null) break;
                AlertDialog.Builder builder = new AlertDialog.Builder(f.getActivity());
                builder.setTitle(R.string.Create_new_playlist);
                builder.setMessage(f.getString(R.string.Title) + ":");
                EditText input = new EditText(f.getActivity());
                input.setSingleLine(true);
                input.setTypeface(TypefaceLoader.getRegularTypeface(f.getActivity()));
                input.setText(R.string.Playlist_placeholder_name);
                // The placeholder name is fully selected, so typing replaces it.
                input.selectAll();
                // 18 dp converted to pixels is used as left and right padding around the input. At
                // a density factor of 2 that is about 36 px on each side.
                int padding = BPUtils.dpToPixelsInt(f.getActivity(), 18);
                builder.setView(input, padding,
                        0, padding, 0);
                // The Create button hands the EditText to DialogClickListener2 with code 12 and
                // false. Cancel uses DialogButtonListener with code 0.
                builder.setPositiveButton(R.string.Create,
                        new DialogClickListener2(12, f, input, false));
                builder.setNegativeButton(android.R.string.cancel,
                        new DialogButtonListener(0));
                // The dialog is created before it is shown so that it can be styled and its window
                // configured first.
                AlertDialog dialog = builder.create();
                input.requestFocus();
                DialogUtils.styleDialog(dialog, f.getActivity());
                // Together with the earlier requestFocus, asking for the soft keyboard as visible
                // makes the keyboard open when the dialog appears.
                dialog.getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                dialog.show();
                break;
            }
        }
        return true;
    }
}
