/*
 * Separate task fields because tracks and albums load through ArtLoader and artists through
 * ArtworkLoader. getView cancels and clears both on every bind.
 */
package app.adapter;

import android.widget.ImageView;

import app.library.ArtworkTask;
import app.ui2.ImageLoadTask;

import com.ixvivio.blackplayer.util.view.SongTextView;

/**
 * Cached views of a search result row, with its overflow handler and the art task of the row.
 */
public final class SearchRowHolder {
	public SongTextView title;
	public ImageView art;
	public ClickHandler overflow;
	public ImageLoadTask artTask;
	public ArtworkTask artistTask;
}
