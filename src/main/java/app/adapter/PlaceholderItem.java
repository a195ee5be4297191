/*
 * Media item with no content: detail text and album are null, size is zero, its type code is fixed
 * at 12424, and its type name resource is the track string.
 */
package app.adapter;

import app.scanner.MusicPlaybackService;

import app.media.MediaItem2;

import com.musicplayer.blackplayerfree.R;

/** Item without content, with its own item type. */
public final class PlaceholderItem extends MediaItem2 {

	@Override
	public final String getDetailText(MusicPlaybackService service) {
		return null;
	}

	public final String getAlbum() {
		return null;
	}

	@Override
	public final int getType() {
		return 12424;
	}

	public final int getSize() {
		return 0;
	}
	
	@Override
	public final int getTypeNameRes() {
		return R.string.Track;
	}
}
