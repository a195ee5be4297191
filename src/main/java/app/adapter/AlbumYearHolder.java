/*
 * Caches the art, title and year views of one album-year row plus its running image load; it is
 * stored in the row's tag.
 */
package app.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivio.blackplayer.util.view.SongTextView;

import app.ui2.ImageLoadTask;

public final class AlbumYearHolder {
	public ImageView artView;
	public SongTextView titleView;
	public TextView yearView;
	public ImageLoadTask artTask;
}
