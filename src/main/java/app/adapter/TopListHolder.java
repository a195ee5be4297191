package app.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import app.ui2.ImageLoadTask;

/**
 * Holder of a ranked top-list song row.
 */
public final class TopListHolder {
	public TextView titleView, artistView, positionView, durationView;
	public ImageView artView;
	public boolean isPlaying;
	public ImageLoadTask artTask;
}
