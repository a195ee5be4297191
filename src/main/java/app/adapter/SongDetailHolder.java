/*
 * Caches three text views of a song row and records whether playing styling is applied.
 */
package app.adapter;

import android.widget.TextView;

public final class SongDetailHolder {
    public TextView titleView, artistView, durationView;
    public boolean playing;
}
