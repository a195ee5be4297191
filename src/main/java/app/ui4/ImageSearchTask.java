/*
 * Runs one image search off the UI thread for an ImagePickerBase and pushes the outcome into the
 * owner's views. Mode 0 searches album art and any other mode searches artist images, both through
 * the default cache from LibraryQueries. doInBackground stores results and two flags, then calls
 * publishProgress, so rendering happens in onProgressUpdate on the UI thread while the background
 * run pads itself to about 250 ms. The flags swap meaning between modes: in mode 0, found means
 * success and failed means an I/O error, while in the artist branch failed means success and found
 * means an I/O error.
 */
package app.ui4;

import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import fm.last.api.WSError;

import java.io.IOException;
import java.util.HashMap;

import app.adapter.ArtCacheState;
import app.adapter.ArtworkGridAdapter;
import app.artwork.AlbumArtInfo;
import app.artwork.ArtistInfo;
import app.library.LibraryQueries;
import app.library.TypefaceLoader;
import app.ui2.DefaultArtCache;

public final class ImageSearchTask extends AsyncTask<Void, Void, Void> {

    public final int mode;
    public final String query;
    public final ImagePickerBase owner;
    /**
     * Holds AlbumArtInfo[] in mode 0 and ArtistInfo[] otherwise; the casts in onProgressUpdate
     * depend on this pairing.
     */
    public Object[] results;
    public boolean found = false;
    public boolean failed = false;

    public ImageSearchTask(ImagePickerBase owner, String query, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.query = query;
    }

    @Override
    public Void doInBackground(Void... arg0) {
        switch (mode) {
            // The artist branch has no isCancelled() check, so a replaced task still runs its
            // query after the 125 ms delay.
            default:
                try {
                    final long ta = System.currentTimeMillis();
                    try { Thread.sleep(125); } catch (InterruptedException e) {}

                    results = LibraryQueries.getDefaultCache().searchArtistImages(query);
                    // In this branch failed = true marks a successful query, which the default
                    // case of onProgressUpdate tests.
                    failed = true;
                    publishProgress();

                    // Pads the run to about 250 ms from ta. Example: dt = 180 gives a 70 ms sleep;
                    // dt = 245 gives wait 5, which is 10 or less, so no sleep.
                    long dt = System.currentTimeMillis() - ta;
                    if (dt < 250) {
                        final long wait = 250 - dt;
                        if (wait > 10) {
                            try {
                                Thread.sleep(wait);
                            } catch (InterruptedException ignored) {}
                        }
                    }
                } catch (IOException e) {
                    // An I/O error sets found, which the artist branch shows as the image service
                    // error message.
                    found = true;
                    failed = false;
                    publishProgress();
                } catch (WSError e) {
                    // A web service error leaves found false, so the no-result message is shown
                    // for the query.
                    failed = false;
                    publishProgress();
                } catch (Throwable e) {
                    // Any other error is reported and, like WSError, leads to the no-result
                    // message.
                    BPUtils.reportError(e);
                    failed = false;
                    publishProgress();
                }
                break;
            case 0:
                try {
                    final long ta = System.currentTimeMillis();
                    try {
                        Thread.sleep(150);
                    } catch (InterruptedException ignored) {
                    }
                    // Checked after the initial delay, so a search replaced within 150 ms never
                    // reaches the cache.
                    if (isCancelled())
                        return null;

                    results = LibraryQueries.getDefaultCache().searchAlbumArt(query);
                    // found marks success for album art even when the returned array is empty;
                    // onProgressUpdate also checks the length.
                    found = true;
                    publishProgress();

                    long dt = System.currentTimeMillis() - ta;
                    if (dt < 250) {
                        final long wait = 250 - dt;
                        if (wait > 10) {
                            try {
                                Thread.sleep(wait);
                            } catch (InterruptedException ignored) {
                            }
                        }
                    }
                } catch (IOException e) {
                    // An I/O error sets failed to pick the service error message; WSError and
                    // other errors leave failed false, which shows the no-result text.
                    found = false;
                    failed = true;
                    publishProgress();
                } catch (WSError e) {
                    found = false;
                    publishProgress();
                } catch (Throwable e) {
                    BPUtils.reportError(e);
                    found = false;
                    publishProgress();
                }
                break;
        }

        return null;
    }

    /**
     * Nothing to do here: all UI work happens in onProgressUpdate, which runs first.
     */
    @Override
    public void onPostExecute(Void arg0) {
    }

    @Override
    public void onProgressUpdate(Void... values) {
        switch (mode) {
            case 0:
                // The progress bar is hidden before either results or a message are shown.
                if (owner.progressBar != null) {
                    owner.progressBar.setVisibility(View.GONE);
                    owner.progressBar.startAnimation(AnimationUtils.loadAnimation(
                            owner, R.anim.progress_fadeout));
                }
                // Results appear only for a success with at least one entry; otherwise the message
                // text explains why.
                if (found && results != null && results.length > 0) {
                    // The layout is read from the owner at display time, so a toggle made during
                    // the search still applies.
                    if (owner.useGridLayout) {
                        owner.adapter = new ArtworkGridAdapter(owner, (AlbumArtInfo[]) results, true);
                        owner.gridView.setAdapter(owner.adapter);
                        ImagePickerBase.animateIn(owner.gridView);
                        owner.listView.setVisibility(View.GONE);
                        owner.gridView.setVisibility(View.VISIBLE);
                    } else {
                        // The list adapter is configured field by field and gets its own
                        // ArtCacheState with an empty map.
                        ListItemAdapter adapter = new ListItemAdapter(1);
                        adapter.mAccentColor = 0xFFEFEFEF;
                        adapter.mSelectedPos = 0xFF727272;
                        adapter.mInflater = LayoutInflater.from(owner);
                        adapter.mItems = (AlbumArtInfo[]) results;
                        adapter.mFont = TypefaceLoader.getRegularTypeface(owner);
                        adapter.mExtra = DefaultArtCache.getAlbumSmallArt(owner);
                        ArtCacheState artCache = new ArtCacheState();
                        artCache.entries = new HashMap<>();
                        artCache.context = (owner).getApplicationContext();
                        adapter.mArtSource = artCache;
                        owner.adapter = adapter;
                        owner.listView.setAdapter(owner.adapter);
                        ImagePickerBase.animateIn(owner.listView);
                        owner.gridView.setVisibility(View.GONE);
                        owner.listView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (failed) {
                        owner.messageText.setText(R.string.error_contact_image_service);
                    } else {
                        owner.messageText.setText(owner.getString(R.string.No_Result_Found_For_X, query));
                    }
                }
                break;
            default:
                if (owner.progressBar != null) {
                    owner.progressBar.setVisibility(View.GONE);
                    owner.progressBar.startAnimation(AnimationUtils.loadAnimation(
                            owner, R.anim.progress_fadeout));
                }
                // Here failed is the success flag set by the artist branch.
                if (failed && results != null && results.length > 0) {
                    if (owner.useGridLayout) {
                        owner.adapter = new ArtworkGridAdapter(owner, (ArtistInfo[]) results, false);
                        owner.gridView.setAdapter(owner.adapter);
                        ImagePickerBase.animateIn(owner.gridView);
                        owner.listView.setVisibility(View.GONE);
                        owner.gridView.setVisibility(View.VISIBLE);
                    } else {
                        // Same list setup as mode 0, but with adapter type 2 and the small artist
                        // placeholder art.
                        ListItemAdapter adapter = new ListItemAdapter(2);
                        adapter.mAccentColor = 0xFFEFEFEF;
                        adapter.mSelectedPos = 0xFF727272;
                        adapter.mInflater = LayoutInflater.from(owner);
                        adapter.mItems = results == null ? new ArtistInfo[0] : (ArtistInfo[]) results;
                        adapter.mFont = TypefaceLoader.getRegularTypeface(owner);
                        adapter.mExtra = DefaultArtCache.getArtistSmallArt(owner);
                        ArtCacheState artCache = new ArtCacheState();
                        artCache.entries = new HashMap<>();
                        artCache.context = owner.getApplicationContext();
                        int dpi = owner.getResources().getDisplayMetrics().densityDpi;
                        adapter.mArtSource = artCache;
                        owner.adapter = adapter;
                        owner.listView.setAdapter(owner.adapter);
                        ImagePickerBase.animateIn(owner.listView);
                        owner.gridView.setVisibility(View.GONE);
                        owner.listView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (found) {
                        owner.messageText.setText(R.string.error_contact_image_service);
                    } else {
                        // Falls back to fixed English text if the formatted resource string cannot
                        // be built.
                        try {
                            owner.messageText.setText(owner.getString(R.string.No_Result_Found_For_X, query));
                        } catch (Throwable t) {
                            owner.messageText.setText("No result found for " + query);
                        }
                    }
                }
                break;
        }

    }
}
