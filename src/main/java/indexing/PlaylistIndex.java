/*
 * Holds a playlist list with two lookup tables that map between list positions and sections, both
 * presized by capacity.
 */
package indexing;

import android.util.SparseIntArray;

import java.util.List;

/**
 * The playlists of the library with their section index: sections holds the section letters,
 * sectionStart maps a section to its first position and itemSection a position to its section.
 */
public final class PlaylistIndex {
	public final SparseIntArray sectionStart;
	public final SparseIntArray itemSection;
	public Object[] sections;
	public List playlists;

	public PlaylistIndex(int capacity) {
		sectionStart = new SparseIntArray(capacity);
		itemSection = new SparseIntArray(capacity);
	}
}
