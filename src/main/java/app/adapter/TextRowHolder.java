/*
 * Bundles a text-style song row's title, artist and duration views, its art and icon views, its
 * pending image load and a selected flag.
 */
package app.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import app.ui2.ImageLoadTask;

public final class TextRowHolder {
    public ImageView artView;
    public TextView artistView;
    public TextView durationView;
    public ImageView iconView;
    public ImageLoadTask artLoader;
    public boolean selected;
    public TextView titleView;
}
