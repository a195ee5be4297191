package app.media;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.documentfile.provider.DocumentFile;

import app.scanner.MusicPlaybackService;
import app.ui2.SortComparator;
import app.library.Prefs;
import app.data.LibraryDatabase;

import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import java.io.File;
import java.io.IOException;
import java.util.Comparator;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.exceptions.ReadOnlyFileException;
import org.jaudiotagger.tag.TagException;
import org.jaudiotagger.tag.DocumentAudioIO;

/**
 * A library track. Equality uses only id, albumId and trackNumber, and comparison ranks every
 * track equal to every other track.
 */
public class Track extends MediaItem2 implements TrackEntry {

	public int trackNumber;
	
	public String extra;

	public String path;
	@Override
	public final String getData() { return path; }
	
	/* track metadata */
	public String album;
	public String artist;
	public long albumId;
	public int duration;
	public int year;
	/** Precomputed sort text (a normalized title or artist) set just before a sort; may be null. */
	public String sortKey;
	
	public Track(long id, String path, String title, String artist, int duration, String album, long albumId, int trackNumber) {
		this.id = id;
		this.path = path;
		this.album = album;
		this.title = title;
		this.artist = artist;
		this.albumId = albumId;
		this.duration = duration;
		this.trackNumber = trackNumber;
	}
	
	public Track(Track other) {
		id = other.id;
		path = other.path;
		album = other.album;
		title = other.title;
		artist = other.artist;
		albumId = other.albumId;
		duration = other.duration;
		trackNumber = other.trackNumber;
		year = other.year;
	}
	
	public Track() {
		super();
	}
	
	@Override
	public final long getId() {
		return id;
	}
	
	@Override
	public final boolean isPlayable() {
		return true;
	}
	
	@Override
	public final int getTypeNameRes() {
		return R.string.Track;
	}
	
	@Override
	public final String getMimeType() {
		return "vnd.android.cursor.dir/audio";
	}
	
	@Override
	public int getType() {
		return 1;
	}
	
	/**
	 * A fixed entry with id -1, no file path, and -1 for albumId and trackNumber.
	 */
	public static final Track SHUFFLE_ALL = new Track(-1, null, "Shuffle Play", "All Tracks", 0, null, -1, -1);
	
	@Override
	public final String getDetailText(MusicPlaybackService s) {
		return artist;
	}
		
	@Override
	public final Object clone() {
		return new Track(id, path, title, artist, duration, album, albumId, trackNumber);
	}
	
	@Override
	public final int compareItems(MediaItem2 mi) {		
		// Any two tracks compare as 0, so a sort keeps tracks in their input order relative to
		// each other. Other item kinds defer to MediaItem2.
		if(mi instanceof Track) {
			return 0;
		}
		
		return super.compareItems(mi);
	}
	
	@Override
	public final int compareTo(Object o) {
		// A non-MediaItem2 argument throws ClassCastException.
		MediaItem2 m = (MediaItem2) o;
		return compareItems(m);
	}
	
	@Override
	public final boolean equals(Object o) {
		if (o instanceof Track) {
			Track t = (Track) o;
			if(t.id == id && t.albumId == albumId && t.trackNumber == trackNumber)
				return true;
			return false;
		}
		return false;
	}
	
	@Override
	public final boolean matches(TrackEntry t) {
		// Needs both the same id and the same path, and path must not be null.
		return id == t.getId() && path.equals(t.getData());
	}
	
	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		// id, trackNumber and albumId are summed as longs before the int cast, so only the low
		// 32 bits of that sum count.
		result = (int) (prime * result + id + trackNumber + albumId);
		return result;
	}

	@Override
	public final Uri getUri() {
		// The id must be the MediaStore audio id for this URI to point at the track.
		return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
	}	
	
	// Track Operations
	public final boolean exists(Context context, boolean useDocumentFile) {
		try {
			// With document access, path is parsed as a tree URI. Otherwise it is a plain
			// path, and "readable" only means it exists. Any exception yields false.
			if(useDocumentFile) {
				DocumentFile documentFile = DocumentFile.fromTreeUri(context, Uri.parse(path));
				return documentFile.canRead();
			} else {
				File file = getFile();
				return (file != null && file.exists());
			}
		} catch (Throwable e) {
			if(BPUtils.sdkAtLeast22) {
				return false;
			} else {
				return false;
			}
		}
	}
	
	public final File getFile() {
		try {
			if(path != null) {
				return new File(path);
			}
		} catch(NullPointerException e) { /* Catch some exceptions */ }
		return null;
	}
	
	public final DocumentFile getDocumentFile(Context context) {
		try {
			return DocumentFile.fromTreeUri(context, Uri.parse(path));
		} catch (Throwable e) {
			if(BPUtils.sdkAtLeast22) {
				return null;
			} else {
				return null;
			}
		}
	}

	/**
	 * Follows java.io.File parent rules. "/music/a.mp3" gives "/music", "/a.mp3" gives "/", and
	 * "a.mp3", "/music/" or null give null.
	 */
	public final String getParentPath() {
		if(path != null) {
			int length = path.length(), firstInPath = 0;
			char sep = File.separatorChar;
			// A Windows drive prefix such as "C:" is skipped when looking for the root separator.
			if (sep == '\\' && length > 2 && path.charAt(1) == ':') {
				firstInPath = 2;
			}
			int index = path.lastIndexOf(sep);
			if (index == -1 && firstInPath > 0) {
				index = 2;
			}
			
			if (index != -1 && path.charAt(length - 1) != sep) { 
				if (path.indexOf(sep) == index && path.charAt(firstInPath) == sep) {
					return path.substring(0, index + 1);
				} else {
					return path.substring(0, index);
				}
			}
		}
		return null;
	}
	
	public final File getLyricsFile() {
		try {
			// Swaps the extension, so "/m/song.mp3" becomes "/m/song.lrc". A path without a dot,
			// or a null path, throws and is reported, and null is returned.
			String lyricsPath = path.substring(0, path.lastIndexOf("."))+".lrc";
			File f = new File(lyricsPath);
			if(f.canRead()) {
				return f;
			}
		} catch (Throwable e) {
			BPUtils.reportError(e);
			return null;  
		}
		
		return null;
	}
	
    public final AudioFile readAudioFile(Context context) throws IOException,
    CannotReadException, InvalidAudioFrameException, ReadOnlyFileException,
    TagException {
	// Reads through the document URI only when both the preference and the database allow it.
	// Otherwise path is opened as a file.
	if (Prefs.useSaf(context) && LibraryDatabase.canReadViaUri(context)) {
	    return DocumentAudioIO.read(context, Uri.parse(path));
	} else {
	    return AudioFileIO.read(new File(path));
	}
    }

	// List orderings (see SortComparator). Those reading sortKey use it, when both tracks have one,
	// in place of the title (TITLE_*) or the album (ARTIST_ALBUM_TRACK, ALBUM_ARTIST_TRACK).
	public static final SortComparator TITLE_ASC = new SortComparator(6);
	public static final SortComparator TITLE_DESC = new SortComparator(7);
	/** Artist, then track number. */
	public static final SortComparator ARTIST_TRACK = new SortComparator(8);
	/** Album, then track number. */
	public static final SortComparator ALBUM_TRACK = new SortComparator(9);
	/** Artist, then album, then track number. */
	public static final SortComparator ARTIST_ALBUM_TRACK = new SortComparator(10);
	/** Album, then artist, then track number. */
	public static final SortComparator ALBUM_ARTIST_TRACK = new SortComparator(11);

	/** File path order; tracks without a path go last. */
	public static final Comparator<Track> PATH_ASC = new Comparator<Track>() {
		@Override
		public int compare(Track first, Track second) {
			if (first.path == null) {
				return second.path == null ? 0 : 1;
			}
			if (second.path == null) {
				return -1;
			}
			return first.path.compareTo(second.path);
		}
	};
}
