/*
 * Holds a grid cell's art and title views and its current artwork load task.
 */
package app.adapter;

import android.widget.ImageView;

import com.ixvivio.blackplayer.util.view.SongTextView;

import app.ui2.ArtworkLoadTask;

public final class GridSongHolder {
	public ImageView artView;
	public SongTextView titleView;
	public ArtworkLoadTask artTask;
}
