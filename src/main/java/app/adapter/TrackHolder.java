/*
 * Per-row cache of the art and title views, the running image load, a selection flag and an item
 * id.
 */
package app.adapter;

import android.widget.ImageView;

import com.ixvivio.blackplayer.util.view.SongTextView;

import app.ui2.ImageLoadTask;

public final class TrackHolder {
	public ImageLoadTask artTask;
	public ImageView artView;
	public SongTextView titleView;
	public boolean selected;

	public long itemId;
}
