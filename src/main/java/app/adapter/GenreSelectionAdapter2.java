/*
 * Adds selection tint to the AlbumAdapter rows. After the superclass builds a row, the holder type
 * stored in the row's tag decides where the tint goes. A ViewHolder row tints its title, and
 * restores a gradient selector when unselected. An AlbumViewHolder row tints the whole row in view
 * type 4 and the title and subtitle otherwise, and clears those backgrounds when unselected.
 * Selected items use the accent color at alpha 168, and getCheckedPositions exposes the selection
 * array for callers to flag positions.
 */
package app.adapter;

import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import app.library.IndexedItemHolder;
import app.ui2.AccentColorUtils;
import com.musicplayer.blackplayerfree.R;

public final class GenreSelectionAdapter2 extends AlbumAdapter {

    public final SparseBooleanArray selectedPositions = new SparseBooleanArray();
    public final int selectedColor;

    public GenreSelectionAdapter2(FragmentActivity context, IndexedItemHolder albumArtistHolder, int mode) {
        super(context, albumArtistHolder, mode);

        this.selectedColor = AccentColorUtils.withAlpha(AccentColorUtils.getCurrentAccentColor(context), 168);
    }

    @Override
    public final SparseBooleanArray getCheckedPositions() {
        return this.selectedPositions;
    }

    @Override
    public final View getView(int position, View listView, ViewGroup parent) {
        listView = super.getView(position, listView, parent);
        // Rows whose tag is neither holder type, or that have no tag, are returned without any
        // selection styling.
        final Object h = listView.getTag();

        if(h instanceof ViewHolder) {
            final ViewHolder holder = (ViewHolder) h;
            if(this.selectedPositions.get(position)) {
                holder.title.setBackgroundColor(this.selectedColor);
            } else {
                // Unselected titles go back to the gradient selector rather than to a plain color,
                // which keeps their pressed and normal drawable states.
                holder.title.setBackgroundResource(R.drawable.selector_genre_gradient);
            }
        } else if(h instanceof AlbumViewHolder) {
            final AlbumViewHolder holder2 = (AlbumViewHolder) h;
            if(this.selectedPositions.get(position)) {
                // View type 4 tints the whole row; other view types tint only the title and
                // subtitle views.
                if(this.viewType == 4){
                    listView.setBackgroundColor(this.selectedColor);
                } else {
                    holder2.title.setBackgroundColor(this.selectedColor);
                    holder2.subtitle.setBackgroundColor(this.selectedColor);
                }
            } else {
                if(this.viewType == 4){
                    // A null background removes any earlier tint, so recycled rows show the
                    // parent's background again.
                    listView.setBackgroundDrawable(null);
                } else {
                    holder2.title.setBackgroundDrawable(null);
                    holder2.subtitle.setBackgroundDrawable(null);
                }
            }
        }

        return listView;
    }
}
