package app.ui2;

import android.view.animation.DecelerateInterpolator;

import com.ixvivio.bpcommon.view.PlaylistDrawableView;

import java.util.ArrayList;

/**
 * Runnable that fades in albums in the playlist drawable view.
 */
public final class AlbumFadeInTask implements Runnable {
    /**
     * Runs on the view's thread; set cancelled before it runs to skip the fade.
     */
    public final PlaylistDrawableView view;
    public final ArrayList albums;
    /**
     * Interpolator used to fade in AlbumViews
     */
    public final DecelerateInterpolator interpolator = new DecelerateInterpolator(1.3f);
    public boolean cancelled = false;

    /**
     * Create new AlbumFadeInTask
     *
     * @param albumCovers The List of AlbumCovers to fade in
     * @param root        The PlaylistDrawableView that holds the AlbumViews
     */
    public AlbumFadeInTask(ArrayList albumCovers, PlaylistDrawableView root) {
        this.albums = albumCovers;
        this.view = root;
    }

    @Override
    public final void run() {
        // Checked only at the start; once the animation has started, setting it has no effect.
        if (this.cancelled) {
            return;
        }

        ArrayList albums = this.albums;
        if (albums == null) {
            return;
        }

        if (this.view == null) {
            return;
        }

        this.view.setAlbums(albums);
        // Starts from 0.2 rather than 0 so the swap never flashes an empty view; 120 ms eases to
        // full opacity.
        this.view.setAlpha(0.2F);
        this.view.animate().alpha(1.0F).setInterpolator(this.interpolator).setDuration(120L).start();
    }
}
