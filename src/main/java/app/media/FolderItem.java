/*
 * Folder row of kind 9 built from a path. Equality and hashing both use only the path, so two rows
 * for one folder count as the same element in sets and contains checks, whatever their titles or
 * counts.
 */
package app.media;

import com.musicplayer.blackplayerfree.R;

import java.io.File;

/**
 * A folder row: title is the last path segment. Two folders are equal when their paths are,
 * which the folder lists rely on in contains().
 */
public final class FolderItem extends MediaItem2 {

	public final String path;
	public int trackCount;

	public FolderItem(String path) {
		this.path = path;
		// The title is the last segment, so a path ending in /Music gives the title Music; File
		// throws NullPointerException for a null path.
		this.title = new File(path).getName();
	}

	public FolderItem(String path, int trackCount) {
		this(path);
		this.trackCount = trackCount;
	}

	/** For SAF folders, whose path is a document URI and whose name comes from the document. */
	public FolderItem(int trackCount, String path, String name) {
		this.path = path;
		this.title = name;
		this.trackCount = trackCount;
	}

	/** The folder's location, i.e. the path above it ("/storage/emulated/0" for ".../0/Music"). */
	public String getInfo() {
		// File.getParent gives null for a path with no separator, so a bare name has no info line.
		return new File(path).getParent();
	}

	@Override
	public int getType() {
		return 9;
	}

	@Override
	public int getTypeNameRes() {
		return R.string.Folder;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof FolderItem && path.equals(((FolderItem) o).path);
	}

	@Override
	public int hashCode() {
		return path.hashCode();
	}
}
