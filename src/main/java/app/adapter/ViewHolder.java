/*
 * Caches a grid row's art and title views, pending artwork task and shown item id.
 */
package app.adapter;

import com.ixvivio.blackplayer.util.view.CachedImageView;
import com.ixvivio.blackplayer.util.view.GridTextView;

import app.library.ArtworkTask;

public final class ViewHolder {

	public CachedImageView art;
	public GridTextView title;
	public ArtworkTask request;
	public long itemKey;
	
}
