/*
 * An album that holds its own track count plus a list of same-named albums merged into it.
 * getTrackCount adds both, while trackCount stays this album's own share. Its folder is found by
 * querying tracks for this album's id and taking the first track with a parent path. That path can
 * then be turned into a storage-access document. The type overrides return 3, the album string
 * resource and MediaStore's albums content type.
 */
package app.media;

import android.content.Context;
import android.provider.MediaStore;

import androidx.documentfile.provider.DocumentFile;

import app.library.LibraryQueries;
import app.ui4.TagEditorFragment;

import com.musicplayer.blackplayerfree.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * An album. With album merging on, same-named albums are joined into the first one, and the
 * others are kept in mergedAlbums. year is text and may be null.
 */
public final class Album extends MediaItem2 {

	public String artist;
	public String albumArtist;
	public String year;
	/** Tracks of this album alone, without the merged ones. */
	public int trackCount;
	public List<Album> mergedAlbums;

	/**
	 * id and title are inherited fields set here, while year and albumArtist stay null.
	 */
	public Album(long id, String name, String artist, int trackCount) {
		this.id = id;
		this.title = name;
		this.artist = artist;
		this.trackCount = trackCount;
	}

	/**
	 * The argument order differs from the four-argument constructor: the count comes before the
	 * artist.
	 */
	public Album(long id, String name, int trackCount, String artist, String year) {
		this(id, name, artist, trackCount);
		this.year = year;
	}

	public void mergeWith(Album other) {
		if (mergedAlbums == null) {
			// Created on the first merge, so an album never merged keeps mergedAlbums null.
			mergedAlbums = new ArrayList<Album>(2);
		}
		// There is no duplicate check, so merging the same album twice counts its tracks twice.
		mergedAlbums.add(other);
	}

	/** Tracks of this album and of every album merged into it. */
	public int getTrackCount() {
		int count = trackCount;
		if (mergedAlbums != null) {
			for (Album merged : mergedAlbums) {
				// Example: own count 10 with merged albums of 4 and 6 gives 20. Albums merged into
				// a merged album are not followed.
				count += merged.trackCount;
			}
		}
		return count;
	}

	/** Folder of the album's first track, or null when it has no readable track path. */
	public String getDirectory(Context context) {
		// Only this album's own id is queried, so tracks of merged albums never decide the folder.
		// A null list, or tracks that all lack a parent path, give null.
		List<Track> tracks = LibraryQueries.getSongsForAlbum(context, id);
		if (tracks != null) {
			for (Track track : tracks) {
				String parent = track != null ? track.getParentPath() : null;
				if (parent != null) {
					return parent;
				}
			}
		}
		return null;
	}

	/** The album folder as a SAF document, or null when it is not reachable. */
	public DocumentFile getDocumentDirectory(Context context) {
		String directory = getDirectory(context);
		// A null directory skips the document lookup and returns null.
		return directory == null ? null : TagEditorFragment.findDocumentFile(context, new File(directory), true);
	}

	@Override
	public int getType() {
		return 3;
	}

	@Override
	public int getTypeNameRes() {
		return R.string.Album;
	}

	@Override
	public String getMimeType() {
		return MediaStore.Audio.Albums.CONTENT_TYPE;
	}
}
