/*
 * Artist list adapter that tints selected rows with the accent color at alpha 126 and resets every
 * other row to a transparent background. getCheckedPositions exposes the selection array for
 * callers to flag positions.
 */
package app.adapter;

import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import app.library.IndexedItemHolder;
import app.ui2.AccentColorUtils;

public final class SelectionBackgroundAdapter extends ArtistAdapter {

    public final SparseBooleanArray selectedPositions = new SparseBooleanArray();
    public final int selectedColor;

    public SelectionBackgroundAdapter(FragmentActivity context, IndexedItemHolder list) {
        super(context, list);

        // Alpha 126 is lighter than the 168 used by the track and album selection adapters.
        this.selectedColor = AccentColorUtils.withAlpha(AccentColorUtils.getCurrentAccentColor(context), 126);
    }

    @Override
    public final SparseBooleanArray getCheckedPositions() {
        return this.selectedPositions;
    }

    @Override
    public final View getView(int position, View listView, ViewGroup parent) {
        listView = super.getView(position, listView, parent);
        if(this.selectedPositions.get(position)) {
            listView.setBackgroundColor(this.selectedColor);
        } else {
            // Color 0 is fully transparent, so the list's own background shows through unselected
            // rows, and recycled rows lose any earlier tint.
            listView.setBackgroundColor(0);
        }
        return listView;
    }
}
