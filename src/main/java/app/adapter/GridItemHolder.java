/*
 * Bundles one grid cell's cover and title views with its pending image request and the id of the
 * album it shows, which starts at -2.
 */
package app.adapter;

import com.ixvivio.blackplayer.util.view.CachedImageView;
import com.ixvivio.blackplayer.util.view.GridTextView;

import app.ui2.ImageRequestTask;

public final class GridItemHolder {
    public ImageRequestTask album;
    public long albumId = -2;
    public CachedImageView coverView;
    public GridTextView titleView;
}
