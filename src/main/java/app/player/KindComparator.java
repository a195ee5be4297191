/*
 * A single Comparator whose kind, fixed at construction, chooses which comparison compare performs
 * and what type both arguments are cast to. Arguments of the wrong type for the kind throw
 * ClassCastException.
 */
package app.player;

import androidx.media3.common.Format;
import androidx.media3.exoplayer.trackselection.BaseTrackSelection;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.extractor.metadata.mp4.SlowMotionData;

import app.ads.banner.PlayList;
import app.ads.banner.ProgressTask;

import java.io.File;
import java.util.Comparator;

import util.files.FileNaming;

public final class KindComparator implements Comparator {
    public final int kind;

    public KindComparator(final int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object t1, Object t2) {
        switch (kind) {
            case 0:
                return BaseTrackSelection.a((Format)t1, (Format)t2);
            case 1:
                return DefaultTrackSelector.e((Integer)t1,(Integer)t2);
            case 2:
                return ((ProgressTask)(PlayList)t1).name.compareTo(((ProgressTask)(PlayList)t2).name);
            case 3:
                // The arguments are swapped here, so files sort by name in descending order.
                return ((File)t2).getName().compareTo(((File)t1).getName());
            case 4:
                // Only the first FileNaming.prefixLength characters are compared, so names sharing
                // that prefix compare equal. A name shorter than the prefix makes substring throw.
                return ((File)t1).getName().substring(0,FileNaming.prefixLength).compareTo(((File)t2).getName().substring(0,FileNaming.prefixLength));
            default:
                // Any kind other than 0 to 4 falls through to the segment comparison.
                return SlowMotionData.Segment.a((SlowMotionData.Segment)t1,(SlowMotionData.Segment)t2);
        }
    }
}
