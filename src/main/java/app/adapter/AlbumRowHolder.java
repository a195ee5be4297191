/*
 * Holds the views of one album row and its pending artwork load, so a recycled row can reach them.
 */
package app.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import app.ui2.ArtworkLoadTask;

public final class AlbumRowHolder {
	public ImageView artView;
	public TextView titleView, subtitleView;
	public ArtworkLoadTask artTask;

}
