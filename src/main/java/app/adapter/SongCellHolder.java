/*
 * Bundles one song cell's title, art and icon views with its pending image load, menu click
 * handler and a selected flag.
 */
package app.adapter;

import android.widget.ImageView;

import app.ui2.ImageLoadTask;
import com.ixvivio.blackplayer.util.view.SongTextView;

public final class SongCellHolder {
    public ClickHandler menuHolder;
    public ImageView iconView;
    public ImageLoadTask artLoader;
    public boolean selected;
    public ImageView artView;
    public SongTextView titleView;
}
