/*
 * Track-artist row that keeps all Artist behaviour, including its type name and MIME type.
 */
package app.media;

/** A track artist (MediaStore artist or the library's artist table). */
public final class ArtistItem extends Artist {

	public ArtistItem(int trackCount, int albumCount, long id, String name) {
		super(trackCount, albumCount, id, name);
	}
}
