/*
 * Adds selection marking to GridAdapter's genre views after the parent builds them, choosing the
 * effect by the view's tag type. A grid cell without a title view is dimmed as a whole, a cell
 * with a title gets the highlight colour behind it, and a list row dims its art and texts. Every
 * branch also resets the unselected look, so recycled views don't keep old marks. Views with any
 * other tag are returned untouched.
 */
package app.adapter;

import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.musicplayer.blackplayerfree.R;

import app.library.SparseArrayHolder;

/**
 * Adapter for displaying genres, with support for selection
 *
 */
public final class GenreSelectionAdapter extends GridAdapter {
    /**
     * Not created here. It must be set before the first getView, which reads it for every
     * position.
     */
    public SparseBooleanArray checkedItems;
    /**
     * Stays 0, a fully transparent colour, until assigned.
     */
    public int highlightColor;

    public GenreSelectionAdapter(FragmentActivity context, SparseArrayHolder holder, boolean oldGenreStyle) {
        super(context, holder, oldGenreStyle);
    }

    @SuppressWarnings("deprecation")
    @NonNull @Override public final View getView(int position, View convertView, ViewGroup parent) {
        SparseBooleanArray checkedItems = this.checkedItems;
        View container = super.getView(position, convertView, parent);
        Object holderTag = container.getTag();

        if (holderTag instanceof GridItemHolder) {
            GridItemHolder holder = (GridItemHolder) holderTag;
            if (holder.titleView == null) {
                if (checkedItems.get(position)) {
                    // The whole cell drops to 15% opacity.
                    container.setAlpha(0.15f);
                } else {
                    container.setAlpha(1.0f);
                }
            } else {
                if (checkedItems.get(position)) {
                    holder.titleView.setBackgroundColor(highlightColor);
                } else {
                    // Unselected titles get the gradient selector back, which undoes a highlight
                    // left on a recycled view.
                    holder.titleView.setBackgroundResource(R.drawable.selector_genre_gradient);
                }
            }

        } else if (holderTag instanceof ItemViewHolder) {
            ItemViewHolder viewHolder = (ItemViewHolder) holderTag;
            if (checkedItems.get(position)) {
                viewHolder.artView.setAlpha(0.15f);
                // show transparency
                viewHolder.titleView.setAlpha(0.4f);
                viewHolder.artistView.setAlpha(0.4f);
            } else {
                // remove transparency
                viewHolder.artView.setAlpha(1.0f);
                viewHolder.titleView.setAlpha(1.0f);
                viewHolder.artistView.setAlpha(1.0f);
            }
        }
        return container;
    }

    @Override
    public final SparseBooleanArray getSelectedItems() {
        return checkedItems;
    }
}
