/*
 * Decides by file name whether an entry counts as playable audio, matching extensions
 * case-insensitively. Kind 0 also accepts every directory and has its own extension list. Other
 * kinds use a different list and accept no directories.
 */
package app.library;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Locale;

public final class AudioFileFilter implements FilenameFilter {
	
	public final int filterKind;

	public AudioFileFilter(int kind) {
		this.filterKind = kind;
	}

	@Override
	public final boolean accept(File dir, String name) {
		switch(filterKind) {
		case 0:
			// Needs a filesystem check, so each directory is accepted before its name is examined.
			boolean isDir = ((new File(dir, name)).isDirectory());
			if (isDir)
				return true;

			// Lowercasing lets "SONG.MP3" match ".mp3".
			name = name.toLowerCase(Locale.getDefault());

			if (name.endsWith(".mp3")
					|| name.endsWith(".ogg")
					|| name.endsWith(".wma")
					|| name.endsWith(".oga")
					|| name.endsWith(".mp4")
					|| name.endsWith(".mp4a")
					|| name.endsWith(".m4a")
					|| name.endsWith(".3gp")
					|| name.endsWith(".aac")
					|| name.endsWith(".flac")
					|| name.endsWith(".m4b")
					|| name.endsWith(".wav")
					|| name.endsWith(".ts")
					|| name.endsWith(".opus"))
				return true;
			else
				return false;
			
		// This list also has .mkv and .m3u but lacks .mp4, .oga, .m4b and .ts, and a directory
		// passes only if its name ends in one of these.
		default:
			name = name.toLowerCase(Locale.getDefault()); 
			return   name.endsWith(".mp3") || name.endsWith(".m4a") 
					|| name.endsWith(".wma") || name.endsWith(".opus") 
					|| name.endsWith(".mkv") || name.endsWith(".ogg") 
					|| name.endsWith(".m3u") || name.endsWith(".3gp") 
					|| name.endsWith(".aac") || name.endsWith(".flac") 
					|| name.endsWith(".wav");
		}
	}

}
