/*
 * Holds one song row's art, title, artist and duration views, its art load task, a checked flag
 * and a rating bar.
 */
package app.adapter;

import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import app.ui2.ImageLoadTask;

public final class SongRatingHolder {
    public ImageView artView;
    public TextView titleView;
    public TextView artistView;
    public TextView durationView;
    public ImageLoadTask artLoader;
    public boolean checked;
    public RatingBar ratingBar;
}
