/*
 * Kept as a row's tag from inflation on. Each bind points overflow.item at the new artist and
 * replaces loader after cancelling it.
 */
package app.adapter;

import android.widget.ImageView;

import app.library.ArtworkTask;

import com.ixvivio.blackplayer.util.view.SongTextView;

/**
 * Cached views of an artist row, with its overflow handler and image task.
 */
public final class ArtistRowHolder {
	public SongTextView title;
	public ImageView art;
	public ClickHandler overflow;
	public ArtworkTask loader;
}
