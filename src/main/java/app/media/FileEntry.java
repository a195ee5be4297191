/*
 * Folder-browser file row of kind 10. Identity rests on path alone, and equals and hashCode are
 * kept consistent with each other.
 */
package app.media;

import com.musicplayer.blackplayerfree.R;

/** A plain file in the folder browser; title is the file name. Equal when the paths are. */
public final class FileEntry extends MediaItem2 {

	public String path;

	@Override
	public int getType() {
		return 10;
	}

	@Override
	public int getTypeNameRes() {
		return R.string.File;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof FileEntry && path != null && path.equals(((FileEntry) o).path);
	}

	@Override
	public int hashCode() {
		// A null path hashes to 0.
		return path == null ? 0 : path.hashCode();
	}
}
