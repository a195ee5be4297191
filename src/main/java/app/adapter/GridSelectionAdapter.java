/*
 * Gives RatingListAdapter rows a fixed 65dp height and a selection background. Positions set in
 * selectedItems get the accent colour at alpha 168, and the rest get unselectedColor.
 * getSelectedPositions returns the same array that getView reads.
 */
package app.adapter;

import android.graphics.Color;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import java.util.List;

import app.ui2.AccentColorUtils;

/**
 * Adapter for displaying list items with support for selection
 *
 */
public final class GridSelectionAdapter extends RatingListAdapter {
    public final SparseBooleanArray selectedItems = new SparseBooleanArray();
    public final int selectedColor;
    /**
     * Public, so owners can change the background of unselected rows; black by default.
     */
    public int unselectedColor = Color.BLACK;
    public final int itemHeight;


    public GridSelectionAdapter(FragmentActivity context, List objects) {
        super(context, objects, true);
        this.selectedColor =
                AccentColorUtils.withAlpha(
                        AccentColorUtils.getCurrentAccentColor(context),
                        168);


        this.itemHeight = DurationFormatter.dpToPx(context, 65);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Taken from the incoming view before super.getView runs, using the same
        // null-view-or-null-tag test, to tell whether this row may be newly built.
        boolean newView = (convertView == null || convertView.getTag() == null);
        View v = super.getView(position, convertView, parent);
        if (newView) {
            // Recycled views keep the params set here, so the height is applied only once per
            // view.
            v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, itemHeight));
        }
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
