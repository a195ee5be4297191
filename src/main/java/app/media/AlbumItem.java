/*
 * Album-artist row: only its type name differs from Artist, while the row kind and MIME type are
 * inherited.
 */
package app.media;

import com.musicplayer.blackplayerfree.R;

/** An album artist, from the library's album-artist table. */
public final class AlbumItem extends Artist {

	public AlbumItem(long id, int trackCount, int albumCount, String name) {
		super(trackCount, albumCount, id, name);
	}

	@Override
	public int getTypeNameRes() {
		return R.string.AlbumArtist;
	}
}
