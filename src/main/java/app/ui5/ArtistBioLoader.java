/*
 * Loads an artist's biography text off the UI thread and shows it in the view of
 * ArtistBioFragment. doInBackground first checks ArtistImageCache for an entry with a non-empty
 * sourceName and stops there if one exists. Otherwise, when metadata is enabled, it fetches
 * ArtistInfo into fragment.artistInfo and saves a CachedImage built from it. onPostExecute prefers
 * fragment.artistInfo and falls back to the cached entry's thumbUrl text, and it shows a "no
 * biography" message when the view ends up with fewer than four characters. fragment.artistInfo is
 * the state handed from the background thread to the UI thread.
 */
package app.ui5;

import android.content.Context;
import android.os.AsyncTask;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.data.ArtistImageCache;
import app.library.ArtistMetaListener;
import app.library.CachedImage;
import app.library.LibraryQueries;
import app.library.Prefs;
import app.library.TypefaceLoader;
import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import fm.last.api.WSError;

import java.io.IOException;

public final class ArtistBioLoader extends AsyncTask<Void, Void, Void> {

    /**
     * The artist is read from here and artistInfo is written to it from the background thread.
     */
    public final ArtistBioFragment fragment;
    /** Time it took to run AsyncTask */
    public long          loadTime;

    /**
     * Cache entry for the artist. When artistInfo is null, its thumbUrl string is what
     * onPostExecute shows as the biography text.
     */
    public CachedImage   sourceInfo;

    /**
     * Initializes the AsyncTask for loading artist info
     * 
     * @param frag
     *            The ArtistBioFragment that the task is associated with
     */
    public ArtistBioLoader(final ArtistBioFragment frag) {
        this.fragment = frag;
    }

    @Override
    protected Void doInBackground(final Void... params) {
        if (this.fragment.artist != null) {
            // Start timestamp; onPostExecute subtracts it from the clock to get elapsed
            // milliseconds. With a null artist it stays 0, so the elapsed value equals the current
            // clock reading and every >200 check passes.
            this.loadTime = System.currentTimeMillis();
            try {
                final Context context = this.fragment.getActivity();
                final ArtistImageCache cache = ArtistImageCache
                        .getInstance(context);
                this.sourceInfo = cache.getImage(this.fragment.artist.title);
                // A non-empty sourceName makes the stored entry win over a web fetch. A null or
                // empty sourceName continues to the fetch.
                if (this.sourceInfo != null
                        && this.sourceInfo.sourceName != null
                        && this.sourceInfo.sourceName.length() > 0) {
                    // A refresh shows the stored (maybe edited) text, not an earlier fetch.
                    this.fragment.artistInfo = null;
                    return null; // did not load metadata from WebServices
                }
                // With metadata disabled nothing is fetched, and artistInfo keeps whatever value
                // it already had.
                if (Prefs.isMetadataEnabled(this.fragment.getActivity())) {
                    this.fragment.artistInfo = LibraryQueries
                            .getDefaultCache().fetchArtistInfo(
                            this.fragment.artist.title, null);

                    final FragmentActivity activity = this.fragment
                            .getActivity();
                    // Saving is skipped if the activity is gone or the fragment is detached by
                    // now, since getResources below needs an attached fragment.
                    if (activity != null && !this.fragment.isDetached()) {
                        if (this.fragment.artistInfo != null
                                && this.fragment.artistInfo.isValid()) {
                            final CachedImage saveInfo = CachedImage
                                    .fromArtwork(this.fragment.artistInfo,
                                            this.fragment.getResources()
                                                    .getDisplayMetrics().densityDpi,
                                            this.fragment.artist.title);
                            // Clearing sourceName means the saved entry fails the check above on
                            // the next run, so that run fetches again instead of stopping at the
                            // cache.
                            saveInfo.sourceName = null;
                            saveInfo.sourceUri = null;
                            cache.saveImage(saveInfo);
                        }
                    }
                }
            } catch (final IOException e) {
            } catch (final WSError e) {
            } catch (Throwable t) {
                BPUtils.reportError(t);
            }
        }
        return null;
    }

    

    @Override
    protected void onPostExecute(final Void result) {
        // Nothing is shown if the fragment lost its activity or view while loading.
        if (this.fragment.getActivity() != null
                && this.fragment.getView() != null) {
            this.loadTime = System.currentTimeMillis() - this.loadTime;
            final TextView biotv = (TextView) this.fragment.getView()
                    .findViewById(R.id.tv_artistbio_bio);
            // LinkMovementMethod makes links in the rendered HTML tappable.
            biotv.setMovementMethod(LinkMovementMethod.getInstance());
            final ProgressBar pb = (ProgressBar) this.fragment.getView()
                    .findViewById(R.id.progressBar_artistbio);
            pb.setVisibility(View.GONE);
            if (this.fragment.artistInfo != null) {
                if (this.fragment.artistInfo.meta != null
                        && this.fragment.artistInfo.meta.text != null) {
                    biotv.setTypeface(TypefaceLoader.getRegularTypeface(this.fragment.getActivity()));
                    // Blank lines become <br><br> because Html.fromHtml folds plain newlines into
                    // spaces.
                    biotv.setText(Html.fromHtml(this.fragment.artistInfo.meta.text
                            .replaceAll("\\n\\n", "<br><br>")));
                    final AlphaAnimation alpha = new AlphaAnimation(0f, 1f);
                    alpha.setDuration(200);
                    biotv.startAnimation(alpha);
                    pb.startAnimation(AnimationUtils.loadAnimation(
                            this.fragment.getActivity(), R.anim.progress_fadeout));

                }
                // The listener activity receives artistInfo whenever it is non-null, even when it
                // carries no text.
                if (this.fragment.getActivity() instanceof ArtistMetaListener) {
                    final ArtistMetaListener listener = (ArtistMetaListener) this.fragment
                            .getActivity();
                    listener.onRecieveArtistMeta(this.fragment.artistInfo);
                }
            } else if (this.sourceInfo != null
                    && this.sourceInfo.thumbUrl != null) {
                biotv.setTypeface(TypefaceLoader.getRegularTypeface(this.fragment.getActivity()));
                biotv.setText(Html.fromHtml(this.sourceInfo.thumbUrl
                        .replaceAll("\\n\\n", "<br><br>")));
                // The fade runs only when loading took over 200 ms. For example, a 50 ms cache hit
                // appears without animation.
                if (this.loadTime > 200) {
                    final AlphaAnimation alpha = new AlphaAnimation(0f, 1f);
                    alpha.setDuration(200);
                    biotv.startAnimation(alpha);
                    pb.startAnimation(AnimationUtils.loadAnimation(
                            this.fragment.getActivity(),
                            R.anim.progress_fadeout));
                }
            }
            // Fewer than four characters counts as no biography. An empty cached text, or no text
            // set at all, ends here and shows the centred message instead.
            if (biotv.getText() == null || biotv.getText().length() < 4) {
                biotv.setGravity(Gravity.CENTER);
                biotv.setText(R.string.No_Artist_biography_found);
                if (this.loadTime > 200) {
                    final AlphaAnimation alpha = new AlphaAnimation(0f, 1f);
                    alpha.setDuration(200);
                    biotv.startAnimation(alpha);
                }
            }
        }
    }
}
