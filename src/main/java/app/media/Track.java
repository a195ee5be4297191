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

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.exceptions.ReadOnlyFileException;
import org.jaudiotagger.tag.InvalidTagException;

/**
 * A library track. Equality uses only id, modifiedTime and trackIndex, and comparison ranks every
 * track equal to every other track.
 */
public class Track extends MediaItem2 implements TrackEntry {

	public int trackIndex;
	
	public String extra;

	public String filePath;
	@Override
	public final String getData() { return filePath; }
	
	/* track metadata */
	public String subtitle;
	public String displayName;
	public long modifiedTime;
	public int sortOrder;
	
	public Track(long id, String filePath, String label, String displayName, int sortOrder, String subtitle, long modifiedTime, int trackIndex) {
		this.id = id;
		this.filePath = filePath;
		this.subtitle = subtitle;
		this.label = label;
		this.displayName = displayName;
		this.modifiedTime = modifiedTime;
		this.sortOrder = sortOrder;
		this.trackIndex = trackIndex;
	}
	
	public Track(Track other) {
		id = other.id;
		filePath = other.filePath;
		subtitle = other.subtitle;
		label = other.label;
		displayName = other.displayName;
		modifiedTime = other.modifiedTime;
		sortOrder = other.sortOrder;
		trackIndex = other.trackIndex;
	}
	
	public Track() {
		super();
	}
	
	@Override
	public final long getId() {
		return id;
	}
	
	@Override
	public final boolean isTrack() {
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
	 * A fixed entry with id -1, no file path, and -1 for modifiedTime and trackIndex.
	 */
	public static final Track SHUFFLE_ALL = new Track(-1, null, "Shuffle Play", "All Tracks", 0, null, -1, -1);
	
	@Override
	public final String getDetailText(MusicPlaybackService s) {
		return displayName;
	}
		
	@Override
	public final Object clone() {
		return new Track(id, filePath, label, displayName, sortOrder, subtitle, modifiedTime, trackIndex);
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
			if(t.id == id && t.modifiedTime == modifiedTime && t.trackIndex == trackIndex)
				return true;
			return false;
		}
		return false;
	}
	
	@Override
	public final boolean isSameTrack(TrackEntry t) {
		// Needs both the same id and the same path, and filePath must not be null.
		return id == t.getId() && filePath.equals(t.getData());
	}
	
	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((subtitle == null) ? 0 : subtitle.hashCode());
		result = prime * result
				+ ((displayName == null) ? 0 : displayName.hashCode());
		result = prime * result
				+ ((filePath == null) ? 0 : filePath.hashCode());
		// id, trackIndex and modifiedTime are summed as longs before the int cast, so only the low
		// 32 bits of that sum count.
		result = (int) (prime * result + id + trackIndex + modifiedTime);
		result = prime * result + ((label == null) ? 0 : label.hashCode());
		return result;
	}

	@Override
	public final Uri getContentUri() {
		// The id must be the MediaStore audio id for this URI to point at the track.
		return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
	}	
	
	// Track Operations
	public final boolean canRead2(Context context, boolean useDocumentFile) {
		try {
			// With document access, filePath is parsed as a tree URI. Otherwise it is a plain
			// path, and "readable" only means it exists. Any exception yields false.
			if(useDocumentFile) {
				DocumentFile documentFile = DocumentFile.fromTreeUri(context, Uri.parse(filePath));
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
			if(filePath != null) {
				return new File(filePath);
			}
		} catch(NullPointerException e) { /* Catch some exceptions */ }
		return null;
	}
	
	public final DocumentFile getDocumentFile(Context context) {
		try {
			return DocumentFile.fromTreeUri(context, Uri.parse(filePath));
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
		if(filePath != null) {
			int length = filePath.length(), firstInPath = 0;
			char sep = File.separatorChar;
			// A Windows drive prefix such as "C:" is skipped when looking for the root separator.
			if (sep == '\\' && length > 2 && filePath.charAt(1) == ':') {
				firstInPath = 2;
			}
			int index = filePath.lastIndexOf(sep);
			if (index == -1 && firstInPath > 0) {
				index = 2;
			}
			
			if (index != -1 && filePath.charAt(length - 1) != sep) { 
				if (filePath.indexOf(sep) == index && filePath.charAt(firstInPath) == sep) {
					return filePath.substring(0, index + 1);
				} else {
					return filePath.substring(0, index);
				}
			}
		}
		return null;
	}
	
	public final File getLyricsFile() {
		try {
			// Swaps the extension, so "/m/song.mp3" becomes "/m/song.lrc". A path without a dot,
			// or a null path, throws and is reported, and null is returned.
			String lyricsPath = filePath.substring(0, filePath.lastIndexOf("."))+".lrc";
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
    InvalidTagException {
	// Reads through the document URI only when both the preference and the database allow it.
	// Otherwise filePath is opened as a file.
	if (Prefs.useSaf(context) && LibraryDatabase.canReadViaUri(context)) {
	    return AudioFileIO.read(context, Uri.parse(filePath));
	} else {
	    return AudioFileIO.read(new File(filePath));
	}
    }

	public static final SortComparator sectionKey6 = new SortComparator(6);
	public static final SortComparator sectionKey7 = new SortComparator(7);
	public static final SortComparator sectionKey8 = new SortComparator(8);
	public static final SortComparator sectionKey9 = new SortComparator(9);
	public static final SortComparator sectionKey10 = new SortComparator(10);
	public static final SortComparator sectionKey11 = new SortComparator(11);
}
