/*
 * Caches a row's art image view and title text view so they are not looked up again.
 */
package app.adapter;

import android.widget.ImageView;
import android.widget.TextView;

public final class SongArtHolder {
    public ImageView artView;
    public TextView titleView;
}
