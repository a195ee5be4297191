/*
 * Common base of list rows: each carries an id and a title, reports its row kind, type name,
 * optional MIME type and detail text, and sorts by title. The natural order and the shared
 * comparator both go through compareItems, so sorting with either gives the same order.
 */
package app.media;

import app.scanner.MusicPlaybackService;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Base of every row the library lists show: tracks, albums, artists, genres, playlists, folders,
 * files and the fixed menu or header rows. Items travel in bundles, so they are Serializable.
 */
public abstract class MediaItem2 implements Comparable, Serializable {

	/**
	 * Both fields are part of the serialized state that travels with the item.
	 */
	public long id;
	public String title;

	/**
	 * Orders items the same way as their natural order (compareItems).
	 */
	public static final Comparator<MediaItem2> comparator = new Comparator<MediaItem2>() {
		@Override
		public int compare(MediaItem2 first, MediaItem2 second) {
			// Delegating here means a subclass that overrides compareItems changes both orders at
			// once.
			return first.compareItems(second);
		}
	};

	public long getId() {
		return id;
	}

	/**
	 * Row kind the adapters and click handlers switch on: 1 track, 2 artist, 3 album, 7 genre,
	 * 8 playlist, 9 folder, 10 file, 13 year; 4, 5, 6 and 1057 are fixed header, menu, logo and
	 * "more" rows.
	 */
	public abstract int getType();

	/** String resource naming the kind, e.g. in "Delete %s" and "Edit %s" titles. */
	public abstract int getTypeNameRes();

	/**
	 * Content type written into home-screen shortcuts. Kinds that cannot be opened from a
	 * shortcut have none.
	 */
	public String getMimeType() {
		return null;
	}

	/** Second line for the item; none unless a kind has one. */
	public String getDetailText(MusicPlaybackService service) {
		return null;
	}

	/**
	 * Case-insensitive by title; an item without a title sorts before one with a title.
	 */
	public int compareItems(MediaItem2 other) {
		// Example: a null title sorts before abc, abc sorts before ABD, and Abc compares equal to
		// aBC.
		if (title == null) {
			return other.title == null ? 0 : -1;
		}
		if (other.title == null) {
			return 1;
		}
		return title.compareToIgnoreCase(other.title);
	}

	@Override
	public int compareTo(Object o) {
		// Comparable is used without a type argument, so passing anything that is not a MediaItem2
		// throws ClassCastException.
		return compareItems((MediaItem2) o);
	}
}
