/*
 * Track list for the play queue, with fast-scroll sections and one static set of selected
 * positions. updateData takes the tracks and section maps from a FolderEntry in one step, and
 * getSelectedItems turns the selected positions into tracks.
 */
package app.adapter;

import android.util.SparseIntArray;
import android.widget.SectionIndexer;

import androidx.fragment.app.FragmentActivity;

import app.library.FolderEntry;
import app.media.Track;
import app.ui5.PlayQueue;
import app.util.PlayingQueue;

import java.util.ArrayList;
import java.util.Arrays;

public class NowPlayingAdapter extends TrackListAdapter implements SectionIndexer {

    /**
     * Static, so every instance reads the same selection; null means nothing is selected.
     */
    public static PlayingQueue selectedPositions;
    public Object[] sections = new Object[0];
    public SparseIntArray positionForSection = new SparseIntArray(0);
    public SparseIntArray sectionForPosition = new SparseIntArray(0);

    public NowPlayingAdapter(FragmentActivity context, PlayQueue queue) {
        super(context, null, queue);
    }

    @Override
    public final int getPositionForSection(int section) {
        return positionForSection.get(section);
    }

    @Override
    public final int getSectionForPosition(int position) {
        return sectionForPosition.get(position);
    }

    @Override
    public final Object[] getSections() {
        return sections;
    }

    public final ArrayList getSelectedItems() {
        ArrayList<Track> selItems = null;
        PlayingQueue positions = selectedPositions;
        if (positions != null) {
            int count = positions.size;
            if (count != 0) {
                // Sorts the first size entries of the shared values array in place, changing the
                // stored order seen by every user of the selection.
                Arrays.sort(positions.values, 0, count);
                final int max = positions.size;
                selItems = new ArrayList(max);
                for (int i = 0; i < max; i++) {
                    int position = positions.indexAt(i);
                    Track song = getItem(position);
                    // Positions with no track are skipped, so the list can be shorter than the
                    // selection; with no selection the method returns null rather than an empty
                    // list.
                    if (song != null) selItems.add(song);
                }
            }
        }
        return selItems;
    }

    public final void updateData(FolderEntry data) {
        if (data != null && data.tracks != null) {
            super.songs = data.tracks;
            this.sections = data.sectionLetters;
            this.sectionForPosition = data.trackToSection;
            this.positionForSection = data.sectionToTrack;
        } else {
            super.songs = new ArrayList<>();
        }
        notifyDataSetChanged();
    }

}
