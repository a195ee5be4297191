/*
 * Caches the title and art views of a one-line grid cell plus its artwork load task.
 */
package app.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import app.ui2.ArtworkLoadTask;

public final class SingleLineGridHolder {
	public TextView titleView;
	public ImageView artView;
	public ArtworkLoadTask artTask;
}
