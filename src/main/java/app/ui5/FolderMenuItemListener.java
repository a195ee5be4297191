/*
 * Handles the folder screen's menu items, with one listener per item and the action chosen by the
 * id given at construction. Ids 0 to 3 each flip a boolean preference: back-button use, folder
 * images, flat view and filename display. Any other id runs a folder action on the current path.
 * The image and flat-view changes restart the activity, while the back-button and filename toggles
 * update the live fragment or adapter directly.
 */
package app.ui5;

import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;

import androidx.fragment.app.FragmentActivity;

import app.adapter.SongListAdapter2;
import app.library.ActivityLauncher;
import app.library.LibraryQueries;
import app.library.Prefs;
import app.prefs.PreferenceWriter;
import com.ixvivio.bpcommon.util.BPUtils;

public final class FolderMenuItemListener implements OnMenuItemClickListener {
    public final int menuId;
    public final FolderFragment owner;

    public FolderMenuItemListener(FolderFragment ff, int id) {
        this.menuId = id;
        this.owner = ff;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        switch (this.menuId) {
        case 0:
            try {
                // XOR with true flips the field in place. The preference is then written from the
                // new value, so the two agree.
                owner.useBackButton ^= true;
                PreferenceManager.getDefaultSharedPreferences(owner.getActivity()).edit()
                        .putBoolean("folder_use_backbutton", owner.useBackButton).apply();
            } catch (Throwable e) {
                // Any failure is reported, and the item still counts as handled.
                BPUtils.reportError(e);
            }
            return true;
        case 1: {
            FragmentActivity activity = owner.getActivity();
            if (activity != null) {
                PreferenceManager.getDefaultSharedPreferences(activity).edit()
                        .putBoolean("folder_images", !owner.showFolderImages()).commit();
                ActivityLauncher.restartActivity(activity);
            }
            return true;
        }
        case 2: {
            FragmentActivity activity = owner.getActivity();
            if (activity != null) {
                // Reads the stored flag, treating it as false when the prefs cannot be loaded, and
                // negates it. A stored true becomes false, and an absent value becomes true.
                boolean viewFlat = !(Prefs.ensureLoaded(activity)
                        ? Prefs.prefs.getBoolean("folder_view_flat", false) : false);
                PreferenceWriter.putBoolean(Prefs.prefs, "folder_view_flat", viewFlat);
                // Clears the static cached items and path before the restart, so no listing cached
                // under the previous mode is kept.
                FolderFragment.cachedItems = null;
                FolderFragment.currentPath = null;
                ActivityLauncher.restartActivity(activity);
            }
            return true;
        }
        case 3: {
            SongListAdapter2 adapter = owner.adapter;
            // Without an adapter there is nothing to redraw, so the item is reported as unhandled.
            if (adapter == null) {
                return false;
            }
            FragmentActivity adapterActivity = owner.getActivity();
            boolean useFilename = false;
            if (adapterActivity != null) {
                useFilename = PreferenceManager.getDefaultSharedPreferences(adapterActivity)
                        .getBoolean("folder_view_use_filename", false);
            }
            // A missing activity reads as false, so this toggle then turns filename display on.
            useFilename = !useFilename;
            PreferenceManager.getDefaultSharedPreferences(adapterActivity).edit()
                    .putBoolean("folder_view_use_filename", useFilename).apply();
            // The adapter is updated and redrawn in place, so this toggle needs no restart.
            adapter.useFileName = useFilename;
            adapter.notifyDataSetChanged();
            return true;
        }
        default:
            LibraryQueries.handleFolderAction(FolderFragment.currentPath, owner.getActivity());
            return true;
        }
    }

}
