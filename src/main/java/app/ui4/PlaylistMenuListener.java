/*
 * Handles the playlist screen's popup menu: choosing the import item starts multi-select on the
 * activity, and every click, matched or not, is reported as handled.
 */
package app.ui4;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.ixvivio.bpcommon.activity.PlaylistActivity;

public final class PlaylistMenuListener implements PopupMenu.OnMenuItemClickListener {

    public final PlaylistActivity activity;
    public final MenuItem importItem;

    public PlaylistMenuListener(PlaylistActivity activity, MenuItem importItem) {
        this.activity = activity;
        this.importItem = importItem;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        if (menuItem == importItem) {
            activity.startMultiSelect();
        }
        return true;
    }
}
