/*
 * Holds one row's art, title, artist and duration views, its pending art load task and a checked
 * flag.
 */
package app.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import app.ui2.ImageLoadTask;

public final class AlbumRowHolder2 {
    public ImageView artView;
    public TextView titleView;
    public TextView artistView;
    public TextView durationView;
    public ImageLoadTask artLoader;
    public boolean checked;
}
