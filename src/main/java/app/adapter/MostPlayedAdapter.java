/*
 * Ranked track list with selection. Each row is built by getTopListView (rank, title, artist, and
 * play count or duration) rather than by the superclass getView. The row is then tinted with the
 * accent color at alpha 168 when selected, or with normalColor otherwise. Rows that arrive without
 * a holder get a fixed 65 dp height.
 */
package app.adapter;

import android.graphics.Color;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import app.ui2.AccentColorUtils;
import app.ui4.ViewModeAdapter;

import java.util.List;

public final class MostPlayedAdapter extends ViewModeAdapter {
    public final SparseBooleanArray selectedPositions = new SparseBooleanArray();
    public final int selectedColor;
    public int normalColor = Color.BLACK;
    public final int rowHeight;

    public MostPlayedAdapter(FragmentActivity context, List tracks) {
        super(context, tracks, true);

        this.selectedColor = AccentColorUtils.withAlpha(AccentColorUtils.getCurrentAccentColor(context), 168);
        this.rowHeight = dpToPx(context, 65);
    }

    @Override
    public final View getView(int position, View listView, ViewGroup parent) {
        // Taken before the row is rebuilt, so the fixed height is applied only to rows that did
        // not arrive with a holder.
        final boolean isNew = listView == null || listView.getTag() == null;

        // Position 0 becomes the header only when zeroIndexed is set; otherwise it is an ordinary
        // ranked row.
        listView = getTopListView(position, listView);

        if (isNew) {
            listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, this.rowHeight));
        }

        // Both branches set a color, so recycled rows lose any earlier selection tint.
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
