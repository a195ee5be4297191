/*
 * Data holder for the tracks list and its fast-scroll index. The two SparseIntArrays map in
 * opposite directions between rows and sections, so both have to describe the same sections or the
 * scroll position and the label will disagree.
 */
package app.library;

import android.util.SparseIntArray;

import java.util.ArrayList;

/**
 * The track library as shown in the tracks list: the rows (a header row at index 0, then the
 * tracks) and the fast-scroll sections built from the title letters.
 */
public class FolderEntry {
	public ArrayList tracks;
	// One label per section, e.g. "A", "B"
	public Object[] sectionLetters;
	// Row position -> section index
	public final SparseIntArray trackToSection = new SparseIntArray();
	// Section index -> first row position
	public final SparseIntArray sectionToTrack = new SparseIntArray();
}
