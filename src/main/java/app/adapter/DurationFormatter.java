/*
 * Abstract base for song list adapters. It reads display preferences once at construction (hidden
 * duration, overflow button, rounded corners), holds the typefaces, colors and art that subclasses
 * bind into rows, and builds the shuffle-all header row. Static formatTime helpers turn
 * milliseconds into m:ss or h:mm:ss text, and dpToPx converts dp to pixels. The click listener is
 * held weakly, so getListener returns null when none was set or once it has been collected.
 * createHeaderView shows its sort button only while a listener reference is set.
 */
package app.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.drawable.FilteredBitmapDrawable;
import app.library.Prefs;
import app.media.Track;
import app.tree.ItemClickListener;
import app.ui2.DefaultArtCache;
import app.ui2.OnOverflowClickListener;

import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;

public abstract class DurationFormatter extends ThemedBaseAdapter {
    /**
     * Drawable shown in the header row, decoded from the resource id that
     * DefaultArtCache.getShuffleIcon returns, or reused from the soft-reference cache.
     */
    public final FilteredBitmapDrawable headerArt;
    public Drawable overflowIcon;
    public final boolean showOverflow;
    public final boolean compact;
    public final boolean roundedCorners;
    public int cornerRadius;
    /**
     * Weak so that the adapter does not keep the listener alive; read it through getListener,
     * never directly.
     */
    public WeakReference listener;
    public FilteredBitmapDrawable placeholderArt;
    /**
     * Row layout selector that subclasses read when inflating rows; 2 is the default here and is
     * set again by TrackListAdapter.
     */
    public int layoutMode = 2;
    public Typeface playingTypeface, normalTypeface, artistTypeface;
    public final FragmentActivity activity;

    /**
     * Sub-second remainders are dropped, and hours appear from 60 minutes up. Example: 3,725,000
     * ms is 3725 s, so sec is 5 and min is 62, which gives 1:02:05; 65,000 ms gives 1:05.
     */
    public static String formatTime(int currentTimeMillis) {
        if (currentTimeMillis == 0) {
            return "0:00";
        }

        // min holds total minutes, which can exceed 59; the branch below splits it into hours and
        // zero-padded minutes.
        final int sec = (currentTimeMillis / 1000) % 60;
        final int min = (currentTimeMillis / 1000) / 60;
        final StringBuilder sb = new StringBuilder();

        if (min > 59) {
            sb.append(min / 60);
            sb.append(':');
            if (min % 60 < 10) {
                sb.append(0);
            }
            sb.append(min % 60);
        } else {
            sb.append(min);
        }

        sb.append(':');

        if (sec < 10) {
            sb.append(0);
        }

        sb.append(sec);

        return sb.toString();
    }

    /**
     * Same formatting as the int overload, but the long arithmetic can take durations beyond the
     * int millisecond range of about 24.8 days.
     */
    public static String formatTime(long currentTimeMillis) {
        if (currentTimeMillis == 0) {
            return "0:00";
        }

        final long sec = (currentTimeMillis / 1000) % 60;
        final long min = (currentTimeMillis / 1000) / 60;
        final StringBuilder sb = new StringBuilder();

        if (min > 59) {
            sb.append(min / 60);
            sb.append(':');
            if (min % 60 < 10) {
                sb.append(0);
            }
            sb.append(min % 60);
        } else {
            sb.append(min);
        }

        sb.append(':');

        if (sec < 10) {
            sb.append(0);
        }

        sb.append(sec);

        return sb.toString();
    }

    public DurationFormatter(FragmentActivity context) {
        super(context);
        // compact is true when the duration preference hides durations; subclasses then drop the
        // duration from row subtitles.
        this.compact = Prefs.hideDuration(context);
        this.showOverflow = Prefs.showTrackOverflow(context);
        this.roundedCorners = Prefs.isTrackRoundCorners(context);

        // cornerRadius stays 0 when rounded corners are off, and is 5 dp in pixels otherwise.
        if (this.roundedCorners) {
            this.cornerRadius = BPUtils.dpToPx(context, 5);
        }

        // overflowIcon is loaded only when the overflow preference is on, so it stays null
        // otherwise.
        if (this.showOverflow) {
            this.overflowIcon = context.getResources().getDrawable(R.drawable.ic_action_more);
        }

        // header art is decoded once and shared through a soft reference
        FilteredBitmapDrawable art;
        if (context == null) {
            art = null;
        } else {
            // The cached drawable is reused while the soft reference still holds it. After the
            // garbage collector clears it, the resource is decoded again and the cache entry is
            // replaced.
            final SoftReference cached = DefaultArtCache.genericArtCache;
            if (cached != null && cached.get() != null) {
                art = (FilteredBitmapDrawable) DefaultArtCache.genericArtCache.get();
            } else {
                art = new FilteredBitmapDrawable(BitmapFactory.decodeResource(context.getResources(), DefaultArtCache.getShuffleIcon(context), DefaultArtCache.decodeOptions));
                DefaultArtCache.genericArtCache = new SoftReference<>(art);
            }
        }
        this.headerArt = art;

        this.activity = context;
    }

    public View createHeaderView() {
        final View view = this.inflater.inflate(R.layout.listitem_song_topheader, null);
        // A subclass that returns true from isIndented gets a 34 dp left padding on the header.
        if (this.isIndented()) {
            view.setPadding(DurationFormatter.dpToPx(this.activity, 34), 0, 0, 0);
        }

        ((ImageView) view.findViewById(R.id.img_songlist_art)).setImageDrawable(this.headerArt);

        final TextView textView = view.findViewById(R.id.tv_singlesong_title);
        textView.setTypeface(this.normalTypeface);
        textView.setTextColor(this.textColor);
        // The header row shows the title of the Track.SHUFFLE_ALL entry, in the normal typeface
        // and text color.
        textView.setText(Track.SHUFFLE_ALL.title);

        final View imageView = view.findViewById(R.id.img_songlist_overflow);

        // With a listener set, the overflow slot becomes a sort button that dispatches code 19
        // through ItemClickListener. Without one, the slot is hidden and takes no space.
        if (this.listener != null) {
            imageView.setOnClickListener(new ItemClickListener(this, 19));
            final ImageView imageView2 = (ImageView) imageView;
            final int padding = dpToPx(this.activity, 22);
            imageView2.setPadding(dpToPx(this.activity, 25), padding, padding, padding);
            imageView2.setImageResource(R.drawable.ic_action_sort);
            if(!BPUtils.dimIcons) {
                imageView2.setAlpha(1.0F);
            } else {
                imageView2.setAlpha(0.45F);
            }
        } else {
            imageView.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * False in this class, so the header has no extra padding unless a subclass returns true.
     */
    public boolean isIndented() {
        return false;
    }

    /**
     * Passing null clears the reference, so the next header is built without the sort button.
     */
    public final void setListener(OnOverflowClickListener listener) {
        if (listener != null) {
            this.listener = new WeakReference(listener);
        } else {
            this.listener = null;
        }
    }

    public final OnOverflowClickListener getListener() {
        return this.listener != null ? (OnOverflowClickListener) this.listener.get() : null;
    }

    /**
     * The result is truncated toward zero. At 480 dpi the factor is 3.0, so 22 dp is 66 px; at 240
     * dpi, 5 dp is 7.5 and becomes 7.
     */
    public static final int dpToPx(Context context, int dp) {
        float densityDpi = context.getResources().getDisplayMetrics().densityDpi;
        return (int) (dp * (densityDpi / 160));
    }
}
