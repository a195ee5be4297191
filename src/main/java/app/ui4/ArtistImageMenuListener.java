/*
 * Handles the artist image picker's popup menu. The refresh item runs a fresh image search for the
 * artist's title through BPUtils.searchImages. The grid toggle item flips the activity's grid
 * flag, saves it under the artist-specific preference key, and searches the current text again so
 * the results are rebuilt in the new layout.
 */
package app.ui4;

import android.preference.PreferenceManager;
import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.ixvivio.bpcommon.activity.ArtistImagePickerActivity;
import com.ixvivio.bpcommon.util.BPUtils;

public final class ArtistImageMenuListener implements PopupMenu.OnMenuItemClickListener {
    public final ArtistImagePickerActivity activity;
    public final MenuItem refreshItem;
    public final MenuItem gridToggleItem;

    public ArtistImageMenuListener(ArtistImagePickerActivity activity, MenuItem refreshItem, MenuItem gridToggleItem) {
        this.activity = activity;
        this.refreshItem = refreshItem;
        this.gridToggleItem = gridToggleItem;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Menu items are matched by identity against the two items given to the constructor.
        if (item == refreshItem) {
            BPUtils.searchImages(activity, activity.artist.title);
        } else if (item == gridToggleItem) {
            activity.useGridLayout = !activity.useGridLayout;
            // The key here is the one ImagePickerBase.onCreate reads when isAlbumSearch() is
            // false, so the choice survives a restart; commit() writes synchronously.
            PreferenceManager.getDefaultSharedPreferences(activity).edit()
                    .putBoolean("image_picker_use_grid" + "_artists", activity.useGridLayout).commit();
            activity.search(activity.searchField.getText().toString());
        }
        // Returns true for any item, so a click counts as handled even when it matches neither
        // item.
        return true;
    }
}
