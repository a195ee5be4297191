/*
 * Wraps SongListAdapter rows with a selection background. Positions marked true in selectedItems
 * get the accent colour at alpha 126, and all others are reset to transparent. getCheckedItems
 * returns that same array, so marking positions there changes what the next getView draws.
 */
package app.adapter;

import android.graphics.Color;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import app.library.SparseArrayHolder;
import app.ui2.AccentColorUtils;

/**
 * Adapter for displaying songs, with highlighting of selected items.
 *
 */
public final class AlbumSelectionAdapter extends SongListAdapter {
    /**
     * Keyed by list position, not by song.
     */
    public final SparseBooleanArray selectedItems = new SparseBooleanArray();
    public final int highlightColor;

    public AlbumSelectionAdapter(FragmentActivity context, SparseArrayHolder items) {
        super(context, items);
        this.highlightColor =
                AccentColorUtils.withAlpha(AccentColorUtils.getCurrentAccentColor(context), 126);
    }

    @Override
    public final SparseBooleanArray getCheckedItems() {
        return this.selectedItems;
    }

    @SuppressWarnings("deprecation")
    @NonNull @Override public final View getView(int position, View convertView, ViewGroup parent) {
        SparseBooleanArray checkedItems = this.selectedItems;
        View v = super.getView(position, convertView, parent);
        if (checkedItems.get(position)) {
            v.setBackgroundColor(highlightColor);
        } else {
            // Recycled views must be reset explicitly, or a view that once showed a selected row
            // would keep its highlight.
            v.setBackgroundColor(Color.TRANSPARENT);
        }
        return v;
    }
}
