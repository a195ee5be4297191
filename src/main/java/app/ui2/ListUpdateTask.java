/*
 * Stores a playlist's loaded covers in the loader's albumsCache under the playlist id, then hands
 * the same list to the tile view.
 */
package app.ui2;

import com.ixvivio.bpcommon.view.PlaylistDrawableView;

import java.util.List;

import app.library.PlaylistAlbumLoader;

/**
 * Runs on the UI thread: caches the covers loaded for a playlist in its loader, so the next bind
 * shows them at once, and shows them in the playlist tile.
 */
public final class ListUpdateTask implements Runnable {
	public final PlaylistAlbumLoader loader;
	public final List bitmaps;
	public final PlaylistDrawableView view;
	public final long playlistId;

	public ListUpdateTask(PlaylistAlbumLoader loader, List bitmaps, PlaylistDrawableView view, long playlistId) {
		this.loader = loader;
		this.bitmaps = bitmaps;
		this.view = view;
		this.playlistId = playlistId;
	}

	@Override
	public final void run() {
		// Caching comes before the view update, so an exception from setAlbums still leaves the
		// covers cached.
		loader.albumsCache.put(playlistId, bitmaps);
		view.setAlbums(bitmaps);
	}
}
