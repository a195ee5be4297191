/*
 * Shows folder contents as a track list and marks selected rows. Positions flagged in
 * selectedPositions get the accent color at alpha 168, and all other rows get normalColor, black
 * unless changed. Rows that were not recycled with a holder get a fixed 64 dp height.
 */
package app.adapter;

import android.graphics.Color;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import app.ui2.AccentColorUtils;

import java.util.List;

public final class FolderAdapter extends TrackListAdapter {

    public final SparseBooleanArray selectedPositions = new SparseBooleanArray();
    public final int selectedColor;
    public int normalColor = Color.BLACK;
    public final int rowHeight;

    public FolderAdapter(FragmentActivity context, List songs) {
        super(context, songs, null);
        this.selectedColor = AccentColorUtils.withAlpha(AccentColorUtils.getCurrentAccentColor(context), 168);
        this.rowHeight = dpToPx(context, 64);
    }

    @Override
    public final View getView(int position, View listView, ViewGroup parent) {
        // Checked before super.getView replaces or tags the row, so layout params are set only on
        // rows that did not arrive with a holder.
        final boolean isNew = (listView == null || listView.getTag() == null);

        listView = super.getView(position, listView, parent);

        if (isNew) {
            listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight));
        }

        // Every position, the header included, is set to one of the two colors, so a recycled row
        // never keeps a stale selection tint.
        if (this.selectedPositions.get(position)) {
            listView.setBackgroundColor(this.selectedColor);
        } else {
            listView.setBackgroundColor(this.normalColor);
        }

        return listView;
    }

    @Override
    public final SparseBooleanArray getSelectedPositions() {
        return this.selectedPositions;
    }

}
