/*
 * Extends NowPlayingAdapter by painting a row with highlightColor when its position appears in the
 * static selectedPositions list, and clearing the background of every other row.
 */
package app.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import app.ui5.PlayQueue;
import app.util.PlayingQueue;

public final class HighlightQueueAdapter extends NowPlayingAdapter {
    public int highlightColor;

    public HighlightQueueAdapter(FragmentActivity activity, PlayQueue queue) {
        super(activity, queue);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // selectedPositions is static, so all instances share one selection. When it is null, rows
        // keep the background the superclass drew.
        PlayingQueue queue = NowPlayingAdapter.selectedPositions;
        if (queue != null) {
            // Search the stored positions from the end for this row.
            int i = queue.size - 1;
            while (i >= 0) {
                if (queue.values[i] != position) {
                    i--;
                } else {
                    if (i >= 0) {
                        view.setBackgroundColor(this.highlightColor);
                    } else {
                        view.setBackgroundDrawable(null);
                    }
                    return view;
                }
            }
            // No match was found, so the background is cleared in case a recycled view still
            // carries the highlight.
            view.setBackgroundDrawable(null);
        }
        return view;
    }
}
