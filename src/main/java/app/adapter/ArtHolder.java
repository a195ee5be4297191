/*
 * Per-row view cache holding the art and title views, the current image load and two state flags.
 */
package app.adapter;

import android.widget.ImageView;

import com.ixvivio.blackplayer.util.view.SongTextView;

import app.ui2.ImageLoadTask;

public final class ArtHolder {
	public ImageLoadTask artTask;
	public ImageView artView;
	public SongTextView titleView;
	public boolean flagged;
	public boolean selected;
}
