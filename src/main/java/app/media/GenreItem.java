/*
 * An Artist subclass with nothing of its own: artist kind, type name and MIME type.
 */
package app.media;

/** A composer, from the library's composer table; shown and handled like an artist. */
public final class GenreItem extends Artist {

	public GenreItem(long id, int trackCount, int albumCount, String name) {
		super(trackCount, albumCount, id, name);
	}
}
