/*
 * Playlist row of kind 8 whose storage is told apart by path. A string with the content scheme is
 * a SAF document, any other path is a plain file, and null is neither. hasDocumentUri decides the
 * branch, getDocumentUri and getFile each return only their own form, and commitDelete removes
 * whichever one exists.
 */
package app.media;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.documentfile.provider.DocumentFile;

import com.musicplayer.blackplayerfree.R;

import java.io.File;

/**
 * A playlist. path is the playlist file, or a content:// document URI when the file was chosen
 * through SAF; it may be null. type 0 is an ordinary playlist, other types are generated lists.
 */
public final class Playlist extends MediaItem2 {

	public String path;
	public int trackCount;
	/**
	 * 0 marks an ordinary playlist; see isSmartPlaylist.
	 */
	public int type;
	/** Last change time of the playlist, as stored by MediaStore or the library. */
	public long dateModified;

	public Playlist() {
	}

	public Playlist(String name, String path, long id) {
		this.title = name;
		this.path = path;
		this.id = id;
	}

	public boolean hasDocumentUri() {
		// Example: a path beginning with the content scheme is a document, while a plain absolute
		// path is a file.
		return path != null && path.startsWith("content://");
	}

	public Uri getDocumentUri() {
		return hasDocumentUri() ? Uri.parse(path) : null;
	}

	/** The playlist file, or null without a path or when path is a document URI. */
	public File getFile() {
		// Returns null both for a missing path and for a document URI, so callers need only one
		// null check.
		return path == null || hasDocumentUri() ? null : new File(path);
	}

	/** Written as a plain file: there is a path and it is not a document URI. */
	public boolean isFileBased() {
		return getFile() != null;
	}

	/** Generated lists (any type other than 0) have no tracks of their own to export. */
	public boolean isSmartPlaylist() {
		return type != 0;
	}

	/** Removes the playlist's stored file or document, after the playlist itself was deleted. */
	public void commitDelete(Context context) {
		// Deletes only what currently exists, and returns without reporting whether anything was
		// removed.
		if (hasDocumentUri()) {
			DocumentFile document = DocumentFile.fromSingleUri(context, getDocumentUri());
			if (document != null && document.exists()) {
				document.delete();
			}
		} else {
			File file = getFile();
			if (file != null && file.exists()) {
				file.delete();
			}
		}
	}

	@Override
	public int getType() {
		return 8;
	}

	@Override
	public int getTypeNameRes() {
		return R.string.Playlist;
	}

	@Override
	public String getMimeType() {
		return MediaStore.Audio.Playlists.CONTENT_TYPE;
	}
}
