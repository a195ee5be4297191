/*
 * Caches a song row's views. artTask and artId let TrackListAdapter cancel or skip art loads when
 * the row is reused for another album.
 */
package app.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import app.ui2.ImageLoadTask;

public final class SongRowHolder3 {
    public TextView titleView, artistView, durationView;
    public ImageView artView;
    public ImageLoadTask artTask;
    public boolean playing;
    public long artId;
}
