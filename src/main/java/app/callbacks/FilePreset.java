/*
 * Holds a custom equalizer preset as an array of band levels plus a name, which it reads from a
 * text file whose first line lists levels separated by semicolons. fromFile builds an instance
 * from such a file. getFilePath works out where a preset of this name lives under external
 * storage, creating the folders as it goes. applyTo pushes each level to the matching band of an
 * Android Equalizer in index order. Presets sort by name ignoring case, while equality and hashing
 * use the band contents and the exact name.
 */
package app.callbacks;

import app.task.Utils;

import android.media.audiofx.Equalizer;
import android.os.Environment;

import com.ixvivio.bpcommon.util.BPUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;

/**
 * An equalizer preset stored as a file
 */
public final class FilePreset implements Preset, Comparable<FilePreset> {

	public final short[] bands;
	public String presetName;

	public FilePreset(short[] bands, String presetName) {
		this.bands = bands;
		this.presetName = presetName;
	}

	/**
	 * Gets a FilePreset from a file on storage
	 * 
	 * @param file Abstract representation of file on storage
	 */
	public final static FilePreset fromFile(File file) {
		if (!file.canRead())
			return null;

		String fName = file.getName();
		// The name must end with "preset", and the text after the last dot is then stripped, so
		// "Rock.preset" becomes "Rock".
		if (!fName.endsWith("preset"))
			return null;
		if (fName.contains("."))
			fName = fName.substring(0, fName.lastIndexOf('.'));

		try {
			BufferedReader read = new BufferedReader(new FileReader(file));
			// Only the first line is read and any later lines are ignored, so an empty file yields
			// null.
			String line = read.readLine();
			if (line == null) {
				read.close();
				return null;
			}
			read.close();

			short[] bands = BPUtils.parseShortArray(line.split(";"));

			// The file is rejected when the semicolon-split values give a null or empty array.
			if (bands == null || bands.length == 0)
				return null;

			return new FilePreset(bands, fName);

		} catch (IOException e) {
			BPUtils.reportError(e);
			return null;
		}
	}

	/**
	 * Returns null when external storage is missing or unreadable, or when the preset folder
	 * cannot be read. mkdirs runs on every call, so the folders are created as a side effect.
	 */
	public final String getFilePath() {
		final File blackPlayerDir;
		File eqDir = null;

		File extRoot = Environment.getExternalStorageDirectory();
		if (extRoot != null && extRoot.canRead()) {
			blackPlayerDir = new File(Utils.appendTwoStrings(new StringBuilder().append(extRoot.getAbsolutePath()),
					File.separator, "BlackPlayer"));
			blackPlayerDir.mkdirs();

			File presetDir = new File(blackPlayerDir.getAbsolutePath() + File.separator
					+ "Equalizer Presets");
			presetDir.mkdirs();
			if (presetDir.canRead())
				eqDir = presetDir;
		}
		if (eqDir == null)
			return null;

		// The file name is presetName plus ".preset", which matches the suffix that fromFile
		// accepts.
		File file = new File(eqDir, Utils.appendTwoStrings(
				new StringBuilder(), presetName, ".preset"));
		return file.getAbsolutePath();
	}

	public final boolean applyTo(Equalizer equalizer) {
		// The index is a short because Equalizer.setBandLevel takes a short band index.
		short i = 0;
		try {
			for (; i < bands.length; i++) {
				equalizer.setBandLevel(i, bands[i]);
			}
		} catch (Throwable e) {
			BPUtils.reportError(e);
			return false;
		}
		return true;
	}

	@Override
	public final boolean isCustom() {
		return true;
	}

	@Override
	public final int compareTo(FilePreset arg0) {
		return presetName.compareToIgnoreCase(arg0.presetName);
	}

	@Override
	public final boolean equals(Object other) {
		if (this == other)
			return true;
		if (other == null || getClass() != other.getClass())
			return false;
		FilePreset that = (FilePreset) other;
		if (!Arrays.equals(this.bands, that.bands))
			return false;
		return presetName.equals(that.presetName);
	}

	@Override
	public final String getTitle() {
		return presetName;
	}

	@Override
	public final int hashCode() {
		int hash = Arrays.hashCode(bands) * 31;
		hash += presetName.hashCode();
		return hash;
	}
}
