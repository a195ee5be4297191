/*
 * Long-press handler that opens the artist dialog for one ArtistItem, using the activity of a
 * PlayNowFragment.
 */
package app.ui5;

import android.view.View;

import app.library.MediaDialogs;
import app.media.ArtistItem;

public final class ItemLongClickListener2 implements View.OnLongClickListener {
    /**
     * Every kind value leads to the same artist dialog, so kind does not change the behaviour.
     */
    public final int kind;
    public final PlayNowFragment host;
    public final ArtistItem item;

    @Override
    public final boolean onLongClick(final View view) {
        switch (kind) {
            case 0: {
                MediaDialogs.showArtistDialog(this.host.getActivity(), this.item);
                break;
            }
            case 1: {
                MediaDialogs.showArtistDialog(this.host.getActivity(), this.item);
                break;
            }
            default: {
                MediaDialogs.showArtistDialog(this.host.getActivity(), this.item);
                break;
            }
        }
        // Returning true marks the long press as consumed.
        return true;
    }

    public ItemLongClickListener2(final PlayNowFragment host, final ArtistItem item, final int kind) {
        super();
        this.kind = kind;
        this.host = host;
        this.item = item;
    }
}
