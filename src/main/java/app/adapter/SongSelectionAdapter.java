/*
 * Colours SongDragAdapter rows by selection. Positions set in selectedItems get the accent colour
 * at alpha 168, and others get unselectedColor. Both are reapplied on each getView, so recycled
 * views never keep an old background. getSelectedPositions returns that same array.
 */
package app.adapter;

import android.graphics.Color;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import java.util.List;

import app.ui2.AccentColorUtils;

/**
 * Adapter for displaying a list of songs, Also includes a coloring of selection
 *
 */
public final class SongSelectionAdapter extends SongDragAdapter {
    public SongSelectionAdapter(FragmentActivity context, List objects) {
        super(context, objects);
        this.selectedColor = AccentColorUtils.withAlpha(AccentColorUtils.
                getCurrentAccentColor(context),
                168);
    }

    /**
     * Java runs this initializer after the superclass constructor and before the constructor body,
     * wherever the field is declared.
     */
    public final SparseBooleanArray selectedItems = new SparseBooleanArray();
    public final int selectedColor;
    /**
     * Public, so owners can change the background of unselected rows; black by default.
     */
    public int unselectedColor = Color.BLACK;

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
        if (selectedItems.get(position)) {
            v.setBackgroundColor(selectedColor);
        } else {
            v.setBackgroundColor(unselectedColor);
        }
        return v;
    }

    @Override
    public final SparseBooleanArray getSelectedPositions() {
        return selectedItems;
    }
}
