/*
 * Holds a small song row's title and art views, plus the image load to cancel when the row is
 * bound again.
 */
package app.adapter;

import android.widget.ImageView;

import app.ui2.ImageLoadTask;
import com.ixvivio.blackplayer.util.view.SongTextView;

public final class SongRowHolder {
    public ImageLoadTask albumArtLoader;
    public ImageView artView;
    public SongTextView titleView;
}
