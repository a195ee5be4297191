/*
 * Saves a star rating chosen on the now-playing screen and sets the rating bar's opacity. For user
 * changes with an activity and a now-playing track, the star count is mapped to a stored value and
 * written to that track's row in the audio table. When the write succeeds, the value is also
 * written into the file's tag on a background executor. Opacity is updated for both user and
 * programmatic changes.
 */
package app.ui5;

import android.content.ContentValues;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.RatingBar;

import androidx.fragment.app.FragmentActivity;

import app.data.LibraryDatabase;
import app.library.LibraryHelper;

import com.ixvivio.bpcommon.util.BPUtils;

import app.ui4.TagEditorFragment;

import app.media.Track;

public final class RatingChangeListener implements RatingBar.OnRatingBarChangeListener {
    public final NowPlayingFragment fragment;
    public RatingChangeListener(NowPlayingFragment nowPlayingFragment) {
        fragment = nowPlayingFragment;
    }
    
    public final void onRatingChanged(RatingBar r, float newValue, boolean fromUser) {
        final int state1 = 128;
        final int state3 = 196;
        
        if (fromUser) {
            FragmentActivity context = fragment.getActivity();
            Track cSong = LibraryHelper.getNowPlayingTrack(context);
            // Fractional stars are truncated, so 3.5 becomes 3. Then 0 maps to 0, 1 to 1, 2 to 64,
            // 3 to 128, 4 to 196, and anything higher to 255.
            int newRating = (int) newValue;
            String[] track = LibraryDatabase.trackColumns;
            
            if (context != null && cSong != null) {

                // map the number of stars to the stored rating value
                int rating;
                if (newRating == 0) 
                    rating = 0;
                else if (newRating == 1) 
                    rating = 1;
                    else if (newRating == 2) 
                        rating = 64;
                        else if (newRating == 3) 
                            rating = state1;
                            else if (newRating == 4) 
                                rating = state3;
                                else 
                                    rating = 255;

                // SQLite and security exceptions end the save without a report; any other
                // throwable is reported.
                try {
                    SQLiteOpenHelper dataBaseHelper = LibraryDatabase.getInstance(context);
                    if (dataBaseHelper != null) {

                        ContentValues totalSeconds = new ContentValues(1);
                        totalSeconds.put("rating", Integer.valueOf(rating));

                        // update returns the number of rows changed. Zero means no row has this
                        // track's id, and then no tag write is attempted.
                        int seconds = dataBaseHelper.getWritableDatabase().
                                update("audio", 
                                        totalSeconds, "id = " + (cSong.id), null);
                        if (seconds > 0) {
                            final int savedRating = rating;
                            // The rating also goes into the file's tag, off the main thread.
                            BPUtils.backgroundExecutor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    TagEditorFragment.writeRating(context, cSong, null, savedRating);
                                }
                            });
                        }
                    }
                } catch (SQLiteException e) {
                    boolean sdkAtLeast22 = BPUtils.sdkAtLeast22;
                } catch (SecurityException e) {
                    boolean sdkAtLeast22 = BPUtils.sdkAtLeast22;
                } catch (Throwable e) {
                    BPUtils.reportError(e);
                }
            }
        }
        // For user changes, the bar fades back to full opacity over 300 ms, but only when it is
        // currently dimmed; a user rating of zero dims it at once to 0.33. Programmatic updates
        // set the opacity directly.
        if (fromUser) {
            if (newValue != 0) {
                if (r.getAlpha() != 1) {
                    r.animate().alpha(1).setDuration(300).start();
                }
            } else {
                r.setAlpha(0.33f);
            }
        } else {
            r.setAlpha(newValue != 0 ? 1 : 0.33f);
        }
    }
}
