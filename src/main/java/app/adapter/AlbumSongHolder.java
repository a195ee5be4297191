package app.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import app.ui2.ImageLoadTask;

/** Holder containing references to views of a song in the list view */
public final class AlbumSongHolder {
	/**
	 * Views of one song row, kept as the row's tag.
	 */
	public TextView titleView;
	public TextView positionView;
	public TextView durationView;
	public TextView detailView;
	public ImageView coverView;
	/**
	 * Whether the row is currently styled as playing.
	 */
	public boolean isPlaying;

	public ImageLoadTask artwork;
}
