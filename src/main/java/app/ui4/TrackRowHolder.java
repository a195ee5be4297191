/*
 * Plain view holder pairing a thumbnail image with a grid text label.
 */
package app.ui4;

import android.widget.ImageView;

import com.ixvivio.blackplayer.util.view.GridTextView;

public final class TrackRowHolder {
    public ImageView thumbnail;
    public GridTextView label;
}
