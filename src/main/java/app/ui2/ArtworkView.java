/*
 * A swipeable album-art view with three slots for the previous, current and upcoming tracks,
 * dragged along one axis to change track. Touch handling adds finger movement to `offset`. onDraw
 * uses that offset to position, scale and fade the slots, and tells the listener which track has
 * crossed the halfway point. On release, goNext, goPrevious or settle animate `offset` toward zero
 * or one full slot through animateOffsetTo. When a new touch begins, finishAnimation rotates the
 * slot references and moves playback through PlaybackController. updateSlots re-reads the three
 * tracks, reuses or swaps slots whose artwork already matches, and starts background
 * BitmapLoadTasks for the others. Swipe axis, slot matching mode and colour depth are read from
 * preferences once, in the constructor.
 */
package app.ui2;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import ads.client.AnimationEndAction;

import app.library.AlbumArtHelper;
import app.library.LibraryHelper;
import app.library.PlaybackController;
import app.library.Prefs;
import app.media.Track;
import app.ui4.MainActivityBase;
import app.ui4.NowPlayingBaseActivity;
import app.ui5.NowPlayingFragment;

import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

/**
 * The view registers itself as the update listener of its own animator, so every animation frame
 * goes through onAnimationUpdate into `offset` and a redraw.
 */
public final class ArtworkView extends View implements ValueAnimator.AnimatorUpdateListener {
    /**
     * onDraw and onTouchEvent cast this to NowPlayingFragment, so any other CarouselListener
     * implementation would fail that cast the first time it is used.
     */
    public CarouselListener listener;

    public static final int DEFAULT_FLAGS = BPUtils.sdkAtLeast23 ? 83886080 : 100663296;
    /**
     * One interpolator instance is shared by every animator that animateOffsetTo creates, in all
     * instances of the view.
     */
    public static final LinearOutSlowInInterpolator INTERPOLATOR = new LinearOutSlowInInterpolator();
    /** Translucent black of each shadow layer; the overlapping layers darken toward the artwork. */
    public static final int SHADOW_COLOR = 0x10000000;

    /**
     * A null context gives false, which means vertical swiping. Otherwise the preference decides,
     * and it defaults to true on API 26 and above.
     */
    public static boolean isHorizontalSwipe(Context context) {
        if (context == null)
            return false;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean("album_horizontal_swiping", BPUtils.sdkAtLeast26);
    }

    /**
     * Despite the name, only the artist strings are compared. Two different tracks by the same
     * artist count as equal, so a slot keeps its artwork. Either track being null, or t2 having no
     * artist, gives false.
     */
    public static boolean isSameTrack(Track t1, Track t2) {
        if (t1 == null || t2 == null)
            return false;
        if (t2.artist == null)
            return false;
        return t2.artist.equals(t1.artist);
    }

    /**
     * Attached to every animator animateOffsetTo starts. Its animationType is set to the same
     * value as `direction` before each start.
     */
    public final RevealAnimatorListener animationListener;
    /**
     * Posted with a 90 ms delay on a first tap. It is removed if a second tap follows within 90
     * ms.
     */
    public final AnimationEndAction delayedTapAction = new AnimationEndAction(this, 4);
    /**
     * A one-pixel-wide vertical gradient strip that onDraw stretches over `rect` to shade the edge
     * of a slot sliding over another in vertical mode.
     */
    public final Bitmap shadowBitmap;
    /**
     * downX is the x at ACTION_DOWN and measures total displacement. lastX is the previous pointer
     * position and drives the incremental offset. In vertical mode lastX holds a y coordinate
     * instead.
     */
    public float downX, lastX;
    public float downY;
    /**
     * startY is used to classify the first horizontal-mode move. prevY is set only at ACTION_DOWN,
     * so the upward distance it measures is taken from the touch start.
     */
    public float startY, prevY;
    /**
     * Set from the rounded-corner preference: 4 dp for "Small", 8 dp for "Medium", 14 dp for
     * anything else. setScaleType sets it to zero for MATRIX.
     */
    public float innerCornerRadius;
    /**
     * Set once the pointer travels more than touchSlop. On ACTION_UP it separates a tap from a
     * drag or fling.
     */
    public boolean hasMoved;
    /** When set, the next slot update keeps the swipe state while an animation is still running */
    public boolean swipePending;
    public final boolean horizontal;
    /**
     * roundCorners decides whether onDraw insets each slot rectangle by cornerRadius on every
     * side.
     */
    public boolean cornersEnabled, shadowEnabled, roundCorners;
    /**
     * 78 dp. This is both the height of shadowBitmap and the band it is drawn into.
     */
    public final float shadowHeight;

    public final Paint paint = new Paint();
    /**
     * Shared destination rectangle. onDraw rewrites it before each slot draw, and the draw calls
     * take no rectangle argument.
     */
    public final RectF rect = new RectF();
    /**
     * Thirteen times the system minimum, so only fast flings pick a direction by velocity; slower
     * releases settle by position.
     */
    public final int minFlingVelocity;
    /**
     * Also the upper bound of the duration scaling in animateOffsetTo.
     */
    public final int maxFlingVelocity;
    /**
     * Half the system slop, so drag and vertical-swipe detection triggers after a shorter move
     * than usual.
     */
    public final int touchSlop;
    /**
     * Obtained on ACTION_DOWN. Recycled and set to null at the end of ACTION_UP and ACTION_CANCEL.
     */
    public VelocityTracker velocityTracker;

    public ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;
    /**
     * 0 while the view owns the gesture. 1 once a vertical gesture has been handed to the parent,
     * after which horizontal-mode moves return false. Reset on every ACTION_DOWN.
     */
    public int interceptState = 0;
    public View queueView;
    /** Animator for auto-scrolling */
    public ValueAnimator animator;
    /**
     * ARGB_8888 only when prefs load and "album_24bit_color" is on; RGB_565 otherwise.
     */
    public final Bitmap.Config bitmapConfig;
    /** Fling velocity for the current touch event */
    public float flingVelocity;
    /**
     * Holds only the default bitmap. It is never rotated into the three visible roles.
     */
    public final ArtworkRenderer spareSlot = new ArtworkRenderer(this);
    /**
     * The three slot fields are references that rotateSlotsForward, rotateSlotsBackward and
     * updateSlots swap among three renderer objects. Code must re-read the fields after any
     * rotation instead of keeping older copies.
     */
    public ArtworkRenderer nextSlot = new ArtworkRenderer(this);
    public ArtworkRenderer centerSlot = new ArtworkRenderer(this);
    public ArtworkRenderer previousSlot = new ArtworkRenderer(this);

    /** Width of the left screen edge where touches are ignored */
    public float edgeWidth;
    /** Current drag offset in pixels along the swipe axis */
    public float offset;
    /**
     * Set only when swiping is horizontal and "album_pager_carousel" is on.
     */
    public boolean carouselEnabled;
    /**
     * Extra gap between neighbouring slots in horizontal mode. It is positive without the
     * carousel, pushing neighbours apart. It is negative with the carousel, pulling them toward
     * the centre.
     */
    public float carouselOffset, cornerRadius;
    /**
     * Created in the constructor and set to null on detach. Every use checks for null first, so
     * taps after detach post nothing.
     */
    public Handler handler;
    /**
     * In album mode, true makes slots match tracks by track id instead of album id.
     */
    public final boolean singleSlotMode;
    /**
     * Time of a first tap still waiting for a possible second tap. 0 means none is waiting.
     */
    public long lastTapTime;
    /**
     * True from ACTION_DOWN until the first horizontal-mode move shows a mostly horizontal drag.
     */
    public boolean touchPending;
    public NowPlayingFragment tapHandler;

    /**
     * The order matters below. Preferences and the corner radius come first, then touch thresholds
     * and the shadow strip. setScaleType runs once everything it depends on exists.
     * Horizontal-only layout values are set last.
     */
    public ArtworkView(FragmentActivity activity) {
        super(activity);
        this.animationListener = new RevealAnimatorListener(this);

        final Context ctx = getContext();
        paint.setFilterBitmap(true);
        paint.setDither(true);

        // Prefs.prefs is read only after Prefs.ensurePrefs succeeds; if it fails, the depth falls
        // back to RGB_565.
        bitmapConfig = (Prefs.ensurePrefs(ctx) && Prefs.prefs.getBoolean("album_24bit_color", false))
                ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
        useArtistName = sp.getBoolean("nowplaying_use_artist", false);
        singleSlotMode = AlbumArtHelper.prefersEmbeddedArt(ctx);
        this.horizontal = isHorizontalSwipe(ctx);

        String curveSize = sp.getString("nowplaying_rounded_corner_size", "Small");
        // Any value except "None", including unknown strings, turns rounded corners on.
        cornersEnabled = roundCorners = !"None".equals(curveSize);
        // The view is not laid out yet, so the source rectangle is computed for a 0 by 0 size.
        // onSizeChanged recomputes it later.
        spareSlot.bitmap = getDefaultBitmap();
        spareSlot.updateSrcRect(scaleType, getWidth(), getHeight());
        // new Handler() binds to the Looper of the thread running the constructor. Tap actions
        // posted later run on that thread.
        handler = new Handler();

        if (roundCorners)
            cornerRadius = BPUtils.dpToPixelsInt(ctx, 4);
        else
            cornerRadius = 0;

        // shadowEnabled is still false at this point (it is set on a later line), so only
        // cornersEnabled can enter this block.
        if (shadowEnabled || cornersEnabled) {
            if ("Small".equals(curveSize)) {
                innerCornerRadius = BPUtils.dpToPixelsInt(ctx, 4);
            } else if ("Medium".equals(curveSize)){
                innerCornerRadius = BPUtils.dpToPixelsInt(ctx, 8);
            } else {
                innerCornerRadius = BPUtils.dpToPixelsInt(ctx, 14);
            }
        }

        offset = 0;
        final ViewConfiguration configuration = ViewConfiguration.get(ctx);
        // For example, a scaled minimum of 50 px/s gives a threshold of 650 px/s.
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 13;
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        touchSlop = configuration.getScaledTouchSlop() / 2;

        // scaleType is still CENTER_CROP here. setScaleType below recomputes this flag for the
        // preferred type.
        shadowEnabled = BPUtils.sdkAtLeast23 && scaleType != ImageView.ScaleType.FIT_CENTER;

        shadowHeight = BPUtils.dpToPixels(78, ctx);
        // Create bitmap
        final LinearGradient gradient = new LinearGradient(0, shadowHeight, 0, 0, new int[]{0x7F000000, 0x17000000, 0x000000}, null, Shader.TileMode.CLAMP);
        // The gradient's start point is the bottom row. The strip is darkest, alpha 0x7F, at its
        // bottom edge and fully transparent at its top.
        final Paint p = new Paint();

        p.setDither(true);
        p.setShader(gradient);
        // One pixel is enough in width because drawBitmap stretches the strip across the full
        // destination rectangle.
        Bitmap bitmap = Bitmap.createBitmap(1, (int) shadowHeight, Bitmap.Config.ARGB_8888);
        final Canvas c = new Canvas(bitmap);
        c.drawRect(0, 0, 1, shadowHeight, p);
        shadowBitmap = bitmap;

        // "Fill Height" and any unrecognised value keep CENTER_CROP. The stored value's default
        // depends on MainActivityBase.fitCenterByDefault. "Circle" maps to MATRIX, which
        // setScaleType treats specially.
        ImageView.ScaleType prefScaleType = ImageView.ScaleType.CENTER_CROP;
        if (Prefs.ensurePrefs(ctx)) {
            String scaleTypePref;
            if (MainActivityBase.fitCenterByDefault) {
                scaleTypePref = Prefs.prefs.getString("album_art_scaletype", "Fit Center");
            } else {
                scaleTypePref = Prefs.prefs.getString("album_art_scaletype", "Fill Height");
            }
            switch (scaleTypePref) {
                case "Fit Center":
                    prefScaleType = ImageView.ScaleType.FIT_CENTER;
                    break;
                case "Stretch":
                    prefScaleType = ImageView.ScaleType.FIT_XY;
                    break;
                case "Circle":
                    prefScaleType = ImageView.ScaleType.MATRIX;
                    break;
            }
        }

        // Applies the type to all four slots and recomputes shadowEnabled. For MATRIX it also
        // clears the corner radii.
        setScaleType(prefScaleType);

        if (horizontal) {
            this.carouselEnabled = ctx != null && PreferenceManager.getDefaultSharedPreferences(ctx)
                    .getBoolean("album_pager_carousel", false);
            // With the carousel, CENTER_CROP and FIT_XY use -36 dp plus one corner radius; other
            // types use -18 dp plus two radii. Without the carousel the gap is a plain 28 dp.
            if (carouselEnabled) {
                if (scaleType != ImageView.ScaleType.CENTER_CROP && scaleType != ImageView.ScaleType.FIT_XY)
                    this.carouselOffset = BPUtils.dpToPixels(-18 , ctx) + cornerRadius + cornerRadius;
                else {
                    this.carouselOffset = BPUtils.dpToPixels(-36,  ctx) + cornerRadius;
                }
            } else {
                this.carouselOffset = BPUtils.dpToPixels(28,  ctx);
            }

            // 20 dp rounded to whole pixels, then multiplied by 1.25. At density 3 that is
            // (int)(60.5) = 60, then 75 px.
            edgeWidth = (int) (20 * ctx.getResources().getDisplayMetrics().density + 0.5f);
            edgeWidth *= 1.25f;
        }
    }

    /**
     * Tablets first try the large drawable and fall back to the grid default art if decoding runs
     * out of memory. Other devices go straight to the grid art. Prefs.applyLayout runs before the
     * grid art is loaded.
     */
    private Bitmap getDefaultBitmap() {
        Bitmap bitmap;
        if (Prefs.isTablet(getContext()))
            try {
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_album_big);
            } catch(OutOfMemoryError e) {
            Context context = getContext();
            Prefs.applyLayout(getContext());
            bitmap = BPUtils.getBitmapFromDrawable(DefaultArtCache.loadAlbumGridArt(context, false));
        } else {
            Context context = getContext();
            Prefs.applyLayout(getContext());
            bitmap = BPUtils.getBitmapFromDrawable(DefaultArtCache.loadAlbumGridArt(context, false));
        }
        return bitmap;
    }

    /**
     * The first argument is the target offset in pixels. The second becomes the animation type
     * stored in `direction`. For example, settle(0, 0) springs the artwork back to rest over the
     * 500 ms base duration.
     */
    public final void settle(int direction, int action) {
        animateOffsetTo(direction, action, 500);
    }

    /**
     * Read by finishAnimation: 1 pairs with a forward rotation and 2 with a backward rotation, and
     * only when the offset has passed half a slot.
     */
    public int direction;
    /**
     * Keeps a single animator per view. An existing one is cancelled before its listeners are
     * removed, so the old listener still receives that run's cancel and end callbacks.
     * removeAllListeners leaves the update listener (this view) in place, so only
     * animationListener needs adding back.
     */
    public final void animateOffsetTo(int targetOffset, int direction, int defaultDuration) {
        this.direction = direction;

        final boolean animatorNull = animator == null;
        if (animatorNull) {
            final float[] values = {offset, targetOffset};
            animator = ValueAnimator.ofFloat(values);
            animator.setInterpolator(INTERPOLATOR);
            animator.addUpdateListener(this);
            animator.addListener(animationListener);

        } else {
            animator.cancel();
            animator.removeAllListeners();
            animator.addListener(animationListener);
            animator.setFloatValues(offset, targetOffset);
            animator.setCurrentPlayTime(0);
        }
        animationListener.animationType = direction;

        // A fling shortens the animation in proportion to its speed. With a base of 500 ms, a
        // maximum of 8000 px/s and a fling of 4000 px/s: 500 - 400 × 0.5 = 300 ms. Anything over
        // the maximum gets 100 ms.
        if (flingVelocity != 0) {
            if (flingVelocity > maxFlingVelocity) {
                animator.setDuration(100);
            } else {
                animator.setDuration((long) (defaultDuration - (defaultDuration - 100) * flingVelocity / (float) maxFlingVelocity));
            }
            // Cleared so the next settle that did not come from a fling uses the full base
            // duration.
            flingVelocity = 0;
        } else {
            animator.setDuration(defaultDuration);
        }

        animator.start();
    }

    public boolean useArtistName;
    /**
     * Which slot onDraw last reported to the listener: -1, 0 or 1. It suppresses repeated
     * onTrackChanged calls while the offset stays on the same side of the threshold.
     */
    public int swipeState = 0;

    /**
     * With an empty upcoming queue and repeatMode 0, the drag springs back. Otherwise it animates
     * a full slot, to -width horizontally or +height vertically, with type 1, which
     * finishAnimation pairs with rotateSlotsForward.
     */
    public final void goPrevious() {
        final PlaybackController pc = PlaybackController.INSTANCE;
        if (pc.upcomingQueue.isEmpty() && pc.repeatMode == 0) {
            settle(0, 0);
        } else
            settle(horizontal ? -getWidth() : getHeight(), 1);
    }

    /**
     * Animates only when the previous slot holds a track: to +width horizontally or -height
     * vertically with type 2, which finishAnimation pairs with rotateSlotsBackward. Otherwise it
     * springs back to zero.
     */
    public final void goNext() {
        if (previousSlot.source != null) {
            settle(horizontal ? getWidth() : -getHeight(), 2);
        } else {
            settle(0, 0);
        }
    }

    /**
     * Synchronized so concurrent calls cannot interleave slot swaps. It works in two passes. The
     * first pass reuses or swaps slots whose loaded artwork already matches a track. The second
     * assigns each slot its track and starts a load where no matching bitmap was found.
     */
    public final synchronized void updateSlots() {
        final Context context = getContext();
        // A pending swipe keeps swipeState only while an animation is still running. In every
        // other case the state resets, so onDraw reports the centre track again.
        if (swipePending) {
            swipePending = false;
            if (animator != null && animator.isRunning()) {
                BPUtils.logObject("animator.isRunning()");
            } else {
                BPUtils.logObject("!animator.isRunning()");
                swipeState = 0;
            }
        } else
            swipeState = 0;

        // previousSlot is filled from getPreviousTrack and nextSlot from getUpcomingTrack; centerSlot
        // shows the now-playing track. Any of the three may be null.
        Track trackNow  = LibraryHelper.getNowPlayingTrack(context);
        Track upcoming = LibraryHelper.getUpcomingTrack(context);
        Track previous = LibraryHelper.getPreviousTrack(context);

        // Artist mode matches slots through isSameTrack, so any track by the same artist counts as
        // a match.
        if (useArtistName) {
            // Reuse slots that already hold the artwork of these tracks
            if (isSameTrack(previous, previousSlot.source) && ArtworkRenderer.getBitmap(previousSlot) != null)
                previousSlot.source = previous;
            else if (isSameTrack(previous, centerSlot.source) && ArtworkRenderer.getBitmap(centerSlot) != null) {
                // The centre already holds the previous track's artwork, as after advancing, so it
                // becomes previousSlot. The displaced renderer becomes the centre and is matched
                // or reloaded below.
                ArtworkRenderer temp = previousSlot;
                previousSlot = centerSlot;
                previousSlot.source = previous;
                centerSlot = temp;
            }

            if (isSameTrack(upcoming, nextSlot.source) && ArtworkRenderer.getBitmap(nextSlot) != null)
                nextSlot.source = upcoming;
            else if (isSameTrack(upcoming, centerSlot.source) && ArtworkRenderer.getBitmap(centerSlot) != null) {
                ArtworkRenderer temp = nextSlot;
                nextSlot = centerSlot;
                nextSlot.source = upcoming;
                centerSlot = temp;
            }

            // The centre checks both neighbours. Every swap exchanges two references, so the three
            // renderers are never lost or duplicated.
            if (isSameTrack(trackNow, centerSlot.source) && ArtworkRenderer.getBitmap(centerSlot) != null)
                centerSlot.source = trackNow;
            else if (isSameTrack(trackNow, previousSlot.source) && ArtworkRenderer.getBitmap(previousSlot) != null) {
                ArtworkRenderer temp = centerSlot;
                centerSlot = previousSlot;
                previousSlot = temp;
                centerSlot.source = trackNow;
            }
            else if (isSameTrack(trackNow, nextSlot.source) && ArtworkRenderer.getBitmap(nextSlot) != null) {
                ArtworkRenderer temp = centerSlot;
                centerSlot = nextSlot;
                nextSlot = temp;
                centerSlot.source = trackNow;
            }

            // Second pass. A slot whose bitmap matched keeps it. Otherwise the slot's earlier load
            // task is cancelled and replaced by a new BitmapLoadTask.
            if (previous != null) {
                if (isSameTrack(previousSlot.source, previous) && ArtworkRenderer.getBitmap(previousSlot) != null)
                    previousSlot.source = previous;
                else if (ArtworkRenderer.getBitmap(previousSlot) != null && previousSlot.source != null && isSameTrack(previousSlot.source,
                        previous)) {
                    previousSlot.source = previous;
                } else {
                    previousSlot.source = previous;

                    if (ArtworkRenderer.getListener(previousSlot) != null)
                        ArtworkRenderer.getListener(previousSlot).cancel();
                    // The task is stored as the slot's listener before it runs on
                    // BPUtils.backgroundExecutor, so later calls can find and cancel it.
                    ArtworkRenderer.setListener(previousSlot, new BitmapLoadTask(this, previous, previousSlot));
                    BPUtils.backgroundExecutor.execute(ArtworkRenderer.getListener(previousSlot));
                }
            } else {
                previousSlot.source = null;
                if (ArtworkRenderer.getListener(previousSlot) != null) {
                    ArtworkRenderer.getListener(previousSlot).cancel();
                    ArtworkRenderer.setListener(previousSlot, null);
                }
            }

            // The same assignment as for the previous slot, applied to the now-playing track.
            if (trackNow != null) {
                if (isSameTrack(centerSlot.source, trackNow) && ArtworkRenderer.getBitmap(centerSlot) != null) {
                    centerSlot.source = trackNow;
                } else if (ArtworkRenderer.getBitmap(centerSlot) != null && centerSlot.source != null && isSameTrack(centerSlot.source, trackNow)) {
                    centerSlot.source = trackNow;
                } else {
                    centerSlot.source = trackNow;
                    if (ArtworkRenderer.getListener(centerSlot) != null) {
                        ArtworkRenderer.getListener(centerSlot).cancel();
                    }
                    ArtworkRenderer.setListener(centerSlot, new BitmapLoadTask(this, trackNow, centerSlot));
                    BPUtils.backgroundExecutor.execute(ArtworkRenderer.getListener(centerSlot));
                }
            } else {
                centerSlot.source = null;
                if (ArtworkRenderer.getListener(centerSlot) != null) {
                    ArtworkRenderer.getListener(centerSlot).cancel();
                    ArtworkRenderer.setListener(centerSlot, null);
                }
            }

            // The same assignment again for the upcoming track.
            if (upcoming != null) {
                if (isSameTrack(nextSlot.source, upcoming) && ArtworkRenderer.getBitmap(nextSlot) != null) {
                    nextSlot.source = upcoming;
                } else if (ArtworkRenderer.getBitmap(nextSlot) != null && nextSlot.source != null && isSameTrack(nextSlot.source, upcoming)) {
                    nextSlot.source = upcoming;
                } else {
                    nextSlot.source = upcoming;
                    if (ArtworkRenderer.getListener(nextSlot) != null) {
                        ArtworkRenderer.getListener(nextSlot).cancel();
                    }
                    ArtworkRenderer.setListener(nextSlot, new BitmapLoadTask(this, upcoming, nextSlot));
                    BPUtils.backgroundExecutor.execute(ArtworkRenderer.getListener(nextSlot));
                }
            } else {
                nextSlot.source = null;
                if (ArtworkRenderer.getListener(nextSlot) != null) {
                    ArtworkRenderer.getListener(nextSlot).cancel();
                    ArtworkRenderer.setListener(nextSlot, null);
                }
            }
        } else {
            // Outside artist mode, slots match by album id unless singleSlotMode asks for exact
            // track ids. For example, when the current and upcoming tracks share an album, the
            // upcoming track reuses the already-decoded cover without a new load.
            if (!singleSlotMode) {
                if (previous != null && previousSlot.source != null && previousSlot.source.albumId == previous.albumId && ArtworkRenderer.getBitmap(previousSlot) != null) {
                    previousSlot.source = previous;
                }
                else if (previous != null && centerSlot.source != null && centerSlot.source.albumId == previous.albumId &&
                        ArtworkRenderer.getBitmap(centerSlot) != null) {
                    ArtworkRenderer temp = previousSlot;
                    previousSlot = centerSlot;
                    previousSlot.source = previous;
                    centerSlot = temp;
                }

                if (upcoming != null && nextSlot.source != null && nextSlot.source.albumId == upcoming.albumId && ArtworkRenderer.getBitmap(nextSlot) != null)
                    nextSlot.source = upcoming;
                else
                if (upcoming != null && centerSlot.source != null && centerSlot.source.albumId == upcoming.albumId && ArtworkRenderer.getBitmap(centerSlot) != null) {
                    ArtworkRenderer temp = nextSlot;
                    nextSlot = centerSlot;
                    nextSlot.source = upcoming;
                    centerSlot = temp;
                }

                if (trackNow != null && centerSlot.source != null && centerSlot.source.albumId == trackNow.albumId && ArtworkRenderer.getBitmap(centerSlot) != null) {
                    centerSlot.source = trackNow;
                }
                else if (trackNow != null && previousSlot.source != null && previousSlot.source.albumId == trackNow.albumId && ArtworkRenderer.getBitmap(previousSlot) != null) {
                    Track t2 = trackNow;
                    ArtworkRenderer temp = centerSlot;
                    centerSlot = previousSlot;
                    previousSlot = temp;
                    centerSlot.source = t2;
                }
                else if (trackNow != null && nextSlot.source != null && nextSlot.source.albumId == trackNow.albumId && ArtworkRenderer.getBitmap(nextSlot) != null) {
                    Track t2 = trackNow;
                    ArtworkRenderer temp = centerSlot;
                    centerSlot = nextSlot;
                    nextSlot = temp;
                    centerSlot.source = t2;
                }
            } else {
                // singleSlotMode compares track ids, so even tracks from the same album each load
                // their own artwork.
                if (previous != null && previousSlot.source != null && previousSlot.source.id == previous.id && ArtworkRenderer.getBitmap(previousSlot) != null) {
                    previousSlot.source = previous;
                }
                else if (previous != null && centerSlot.source != null && centerSlot.source.id == previous.id && ArtworkRenderer.getBitmap(centerSlot) != null) {
                    ArtworkRenderer temp = previousSlot;
                    previousSlot = centerSlot;
                    previousSlot.source = previous;
                    centerSlot = temp;
                }

                if (upcoming != null && nextSlot.source != null && nextSlot.source.id == upcoming.id && ArtworkRenderer.getBitmap(nextSlot) != null)
                    nextSlot.source = upcoming;
                else
                if (upcoming != null && centerSlot.source != null && centerSlot.source.id == upcoming.id && ArtworkRenderer.getBitmap(centerSlot) != null) {
                    ArtworkRenderer temp = nextSlot;
                    nextSlot = centerSlot;
                    nextSlot.source = upcoming;
                    centerSlot = temp;
                }

                if (trackNow != null && centerSlot.source != null && centerSlot.source.id == trackNow.id && ArtworkRenderer.getBitmap(centerSlot) != null) {
                    centerSlot.source = trackNow;
                }
                else if (trackNow != null && previousSlot.source != null && previousSlot.source.id == trackNow.id && ArtworkRenderer.getBitmap(previousSlot) != null) {
                    Track t2 = trackNow;
                    ArtworkRenderer temp = centerSlot;
                    centerSlot = previousSlot;
                    previousSlot = temp;
                    centerSlot.source = t2;
                }
                else if (trackNow != null && nextSlot.source != null && nextSlot.source.id == trackNow.id && ArtworkRenderer.getBitmap(nextSlot) != null) {
                    Track t2 = trackNow;
                    ArtworkRenderer temp = centerSlot;
                    centerSlot = nextSlot;
                    nextSlot = temp;
                    centerSlot.source = t2;
                }
            }

            if (previous != null) {
                // In singleSlotMode the match test ignores whether a bitmap is present. A slot
                // already assigned the same track id keeps its existing load instead of restarting
                // it.
                if (singleSlotMode) {
                    if (previousSlot.source != null && previousSlot.source.id == previous.id)
                        previousSlot.source = previous;
                    else {
                        previousSlot.source = previous;
                        if (ArtworkRenderer.getListener(previousSlot) != null)
                            ArtworkRenderer.getListener(previousSlot).cancel();
                        ArtworkRenderer.setListener(previousSlot, new BitmapLoadTask(this, previous, previousSlot));
                        BPUtils.backgroundExecutor.execute(ArtworkRenderer.getListener(previousSlot));
                    }
                } else {
                    if (previousSlot.source != null && previousSlot.source.albumId == previous.albumId && ArtworkRenderer.getBitmap(previousSlot) != null) {
                        previousSlot.source = previous;
                    } else if (ArtworkRenderer.getBitmap(previousSlot) != null && previousSlot.source != null && previousSlot.source.albumId == previous.albumId) {
                        previousSlot.source = previous;
                    } else {
                        previousSlot.source = previous;
                        if (ArtworkRenderer.getListener(previousSlot) != null) {
                            ArtworkRenderer.getListener(previousSlot).cancel();
                        }
                        ArtworkRenderer.setListener(previousSlot, new BitmapLoadTask(this, previous, previousSlot));
                        BPUtils.backgroundExecutor.execute(ArtworkRenderer.getListener(previousSlot));
                    }
                }
            } else {
                previousSlot.source = null;
                if (ArtworkRenderer.getListener(previousSlot) != null) {
                    ArtworkRenderer.getListener(previousSlot).cancel();
                    ArtworkRenderer.setListener(previousSlot, null);
                }
            }

            if (trackNow != null) {
                if (singleSlotMode) {
                    if (centerSlot.source != null && centerSlot.source.id == trackNow.id)
                        centerSlot.source = trackNow;
                    else {
                        centerSlot.source = trackNow;
                        if (ArtworkRenderer.getListener(centerSlot) != null)
                            ArtworkRenderer.getListener(centerSlot).cancel();
                        ArtworkRenderer.setListener(centerSlot, new BitmapLoadTask(this, trackNow, centerSlot));
                        BPUtils.backgroundExecutor.execute(ArtworkRenderer.getListener(centerSlot));
                    }
                } else {
                    if (centerSlot.source != null && centerSlot.source.albumId == trackNow.albumId && ArtworkRenderer.getBitmap(centerSlot) != null) {
                        centerSlot.source = trackNow;
                    } else if (ArtworkRenderer.getBitmap(centerSlot) != null && centerSlot.source != null && centerSlot.source.albumId == trackNow.albumId) {
                        centerSlot.source = trackNow;
                    } else {
                        centerSlot.source = trackNow;
                        if (ArtworkRenderer.getListener(centerSlot) != null) {
                            ArtworkRenderer.getListener(centerSlot).cancel();
                        }
                        ArtworkRenderer.setListener(centerSlot, new BitmapLoadTask(this, trackNow, centerSlot));
                        BPUtils.backgroundExecutor.execute(ArtworkRenderer.getListener(centerSlot));
                    }
                }
            } else {
                centerSlot.source = null;
                if (ArtworkRenderer.getListener(centerSlot) != null) {
                    ArtworkRenderer.getListener(centerSlot).cancel();
                    ArtworkRenderer.setListener(centerSlot, null);
                }
            }

            if (upcoming != null) {
                if (singleSlotMode) {
                    if (nextSlot.source != null && nextSlot.source.id == upcoming.id)
                        nextSlot.source = upcoming;
                    else {
                        nextSlot.source = upcoming;
                        if (ArtworkRenderer.getListener(nextSlot) != null)
                            ArtworkRenderer.getListener(nextSlot).cancel();
                        ArtworkRenderer.setListener(nextSlot, new BitmapLoadTask(this, upcoming, nextSlot));
                        BPUtils.backgroundExecutor.execute(ArtworkRenderer.getListener(nextSlot));
                    }
                } else {
                    if (nextSlot.source != null && nextSlot.source.albumId == upcoming.albumId && ArtworkRenderer.getBitmap(nextSlot) != null) {
                        nextSlot.source = upcoming;
                    } else if (ArtworkRenderer.getBitmap(nextSlot) != null && nextSlot.source != null && nextSlot.source.albumId == upcoming.albumId) {
                        // Invalidates and returns here. This is the last step of the method, so
                        // only the duplicate invalidate at the end is skipped.
                        nextSlot.source = upcoming;
                        invalidate();
                        return;
                    } else {
                        nextSlot.source = upcoming;
                        if (ArtworkRenderer.getListener(nextSlot) != null) {
                            ArtworkRenderer.getListener(nextSlot).cancel();
                        }
                        ArtworkRenderer.setListener(nextSlot, new BitmapLoadTask(this, upcoming, nextSlot));
                        BPUtils.backgroundExecutor.execute(ArtworkRenderer.getListener(nextSlot));
                    }
                }
            } else {
                nextSlot.source = null;
                if (ArtworkRenderer.getListener(nextSlot) != null) {
                    ArtworkRenderer.getListener(nextSlot).cancel();
                    ArtworkRenderer.setListener(nextSlot, null);
                }
            }
        }

        // Redraws with the new slot assignment. Loads still in progress fill their slots later.
        invalidate();
    }

    /**
     * The outline follows the view bounds, not the rounded slot rectangles.
     */
    @Override
    public ViewOutlineProvider getOutlineProvider() {
        return ViewOutlineProvider.BOUNDS;
    }

    /**
     * Runs when a new touch begins. It stops a settle mid-way and, if the offset has passed half a
     * slot in the animated direction, commits the track change immediately. For example, with
     * width 1000, offset 700 and direction 2: the offset becomes -300, and after
     * rotateSlotsBackward the new centre, the old previous slot, is drawn at -300 exactly where it
     * already was.
     */
    public final void finishAnimation() {
        if (animator != null) {
            animator.cancel();

            if (horizontal) {
                if (offset > getWidth() / 2 && direction == 2) {
                    offset -= getWidth();
                    rotateSlotsBackward();
                    invalidate();
                } else if (offset < -getWidth() / 2 && direction == 1){
                    offset += getWidth();
                    rotateSlotsForward();
                    invalidate();
                }
            } else {
                if (offset > getHeight() / 2 && direction == 1) {
                    offset -= getHeight();
                    rotateSlotsForward();
                    invalidate();
                } else if (offset < -getHeight() / 2 && direction == 2){
                    offset += getHeight();
                    rotateSlotsBackward();
                    invalidate();
                }
            }
            // Dropping the animator makes the next animateOffsetTo build a new one instead of
            // reusing a cancelled run.
            animator = null;
        }
    }

    /**
     * Rotates the roles: previous takes the old centre, the centre takes the old next, and next
     * receives the old previous renderer for updateSlots to refill. Playback then moves through
     * restartOrNext.
     */
    public final void rotateSlotsForward() {
        ArtworkRenderer temp = previousSlot;
        previousSlot = centerSlot;
        centerSlot = nextSlot;
        nextSlot = temp;
        PlaybackController.INSTANCE.restartOrNext();
    }

    /**
     * The reverse rotation. Playback calls advanceQueue when playing or initialized, and
     * playPrevious otherwise.
     */
    public final void rotateSlotsBackward() {
        ArtworkRenderer temp = nextSlot;
        nextSlot = centerSlot;
        centerSlot = previousSlot;
        previousSlot = temp;
        PlaybackController pc = PlaybackController.INSTANCE;
        if (pc.playing || pc.initialized) {
            pc.advanceQueue();
        } else {
            pc.playPrevious();
        }
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        // Each animation frame writes the animated value straight into offset, which onDraw reads.
        offset = (float) animation.getAnimatedValue();
        invalidate();
    }

    @Override
    public final void onDetachedFromWindow() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
        }
        nextSlot.notifyListener();
        previousSlot.notifyListener();
        centerSlot.notifyListener();
        handler = null;
        super.onDetachedFromWindow();
    }

    /**
     * progress is the fraction of a full slot dragged, clamped to 1. For example, width 1000 and
     * offset -250 give 0.25. Slot scale, alpha, gaps and shadows all derive from it. Afterwards
     * the listener is told which slot has passed the halfway point.
     */
    @Override
    public final void onDraw(Canvas canvas) {
        final int height = getHeight();
        final int width = getWidth();

        final float transX = offset;
        final float absTrans = horizontal? Math.abs(transX) / width : Math.abs(transX) / height;
        final float progress = absTrans > 1 ? 1 : absTrans;

        final ArtworkRenderer center = centerSlot;
        final ArtworkRenderer previous = previousSlot;
        final ArtworkRenderer next = nextSlot;

        if (horizontal) {
            if (carouselEnabled) {
                final float radius = cornerRadius;

                // Carousel gaps shrink the spacing as progress grows: the leaving slot moves by
                // carouselOffset × progress and the arriving one by carouselOffset × (1 -
                // progress).
                final float carouselProgressLeft = -carouselOffset * progress;
                final float carouselProgressRight = -carouselOffset * (1 - progress);

                final float bottom = rect.bottom = height;
                rect.top = 0;
                if (roundCorners) {
                    rect.top += radius;
                    rect.bottom = bottom - radius;
                }

                if (transX < 0){
                    rect.left = transX - carouselProgressLeft;
                    rect.right = transX + width - carouselProgressLeft;
                } else {
                    rect.left = transX + carouselProgressLeft;
                    rect.right = transX + width + carouselProgressLeft;
                }

                if (roundCorners) {
                    rect.left += radius;
                    rect.right -= radius;
                }

                int id = canvas.save();
                // The carousel centre scale is 0.83 at rest and shrinks to 0.75 at a full slot.
                // The alpha argument goes from 1.0 to 0.5.
                final float scale = 0.92f + 0.07999998f * (1 - progress) - 0.17f;
                canvas.scale(scale, scale, rect.width() / 2, rect.height() / 2);
                center.draw(canvas, 0.5f + 0.5f * (1 - progress));
                canvas.restoreToCount(id);

                // Neighbours use the mirrored scale, 0.75 growing to 0.83 as they arrive, and
                // their alpha rises from 0.5 to 1.0.
                if (next.source != null) {
                    rect.left = transX + width + carouselProgressRight;
                    rect.right = transX + width * 2 + carouselProgressRight;
                    if (roundCorners) {
                        rect.left += radius;
                        rect.right -= radius;
                    }

                    id = canvas.save();

                    final float scale2 = 0.92f + 0.07999998f * progress - 0.17f;
                    canvas.scale(scale2, scale2, rect.width() / 2, rect.height() / 2);
                    next.draw(canvas, 0.5f + 0.5f * progress);

                    canvas.restoreToCount(id);
                }

                if (previous.source != null) {
                    rect.left = transX - width - carouselProgressRight;
                    rect.right = transX - carouselProgressRight;
                    if (roundCorners) {
                        rect.left += radius;
                        rect.right -= radius;
                    }

                    final float scale3 = 0.92f + 0.07999998f * progress - 0.17f;
                    canvas.scale(scale3, scale3, rect.width() / 2, rect.height() / 2);
                    previous.draw(canvas, 0.5f + 0.5f * progress);
                }

            } else {
                final float radius = cornerRadius;

                final float carouselProgressLeft = carouselOffset * progress;
                final float carouselProgressRight = carouselOffset * (1 - progress);

                final float bottom = rect.bottom = height;
                rect.top = 0;

                if (roundCorners) {
                    rect.top += radius;
                    rect.bottom = bottom - radius;
                }

                // Only the neighbour on the side being revealed is drawn. The centre is drawn
                // first when dragged left and last when dragged right, so the slot moving toward
                // the user's finger is always on top.
                boolean dragged = transX != 0;
                boolean draggedLeft = transX < 0;

                if (draggedLeft) {
                    rect.left = transX - carouselProgressLeft;
                    rect.right = transX + width - carouselProgressLeft;
                    if (roundCorners) {
                        rect.left += radius;
                        rect.right -= radius;
                    }

                    int id = canvas.save();
                    // Without the carousel, the centre scales from 1.0 down to 0.92 over a full
                    // slot. For example, progress 0.25 gives a scale of 0.98 and alpha 0.875.
                    final float scale = 0.92f + 0.07999998f * (1 - progress);
                    canvas.scale(scale, scale, rect.width() / 2, rect.height() / 2);
                    center.draw(canvas, 0.5f + 0.5f * (1 - progress));
                    canvas.restoreToCount(id);
                }

                if (draggedLeft && next.source != null) {
                    rect.left = transX + width + carouselProgressRight;
                    rect.right = transX + width * 2 + carouselProgressRight;
                    if (roundCorners) {
                        rect.left += radius;
                        rect.right -= radius;
                    }

                    int id = canvas.save();

                    final float scale2 = 0.92f + 0.07999998f * progress;
                    canvas.scale(scale2, scale2, rect.width() / 2, rect.height() / 2);
                    next.draw(canvas, 0.5f + 0.5f * progress);

                    canvas.restoreToCount(id);
                } else if (dragged && !draggedLeft && previous.source != null) {
                    rect.left = transX - width - carouselProgressRight;
                    rect.right = transX - carouselProgressRight;
                    if (roundCorners) {
                        rect.left += radius;
                        rect.right -= radius;
                    }

                    int id = canvas.save();

                    final float scale3 = 0.92f + 0.07999998f * progress;
                    canvas.scale(scale3, scale3, rect.width() / 2, rect.height() / 2);
                    previous.draw(canvas, 0.5f + 0.5f * progress);
                    canvas.restoreToCount(id);
                }

                if (transX >= 0) {
                    rect.left = transX + carouselProgressLeft;
                    rect.right = transX + width + carouselProgressLeft;
                    if (roundCorners) {
                        rect.left += radius;
                        rect.right -= radius;
                    }

                    int id = canvas.save();
                    final float scale4 = 0.92f + 0.07999998f * (1 - progress);
                    canvas.scale(scale4, scale4, rect.width() / 2, rect.height() / 2);
                    center.draw(canvas, 0.5f + 0.5f * (1 - progress));
                    canvas.restoreToCount(id);
                }
            }
        } else {
            // Vertical mode stacks slots. Dragging up shrinks the centre and slides the previous
            // slot over it from the bottom at full alpha. Dragging down shrinks the next slot
            // underneath while the centre slides down off it.
            final float radius = cornerRadius;
            final Paint paint = this.paint;

            if (transX < 0) {
                rect.top = 0;
                rect.bottom = height;
                if (roundCorners) {
                    rect.bottom -= radius;
                    rect.top += radius;
                }

                int id = canvas.save();
                final float scale = 0.85f + 0.14999998f * (1 - progress);
                canvas.scale(scale, scale, width / 2, height / 2);
                center.draw(canvas, 0.5f + 0.5f * (1 - progress));
                canvas.restoreToCount(id);
            }

            if (transX < 0 && previous.source != null) {
                // The shadow band sits just above the incoming slot's top edge and is shown only
                // in the first fifth of the drag. Its alpha is progress × 255, for example 25 at
                // progress 0.1.
                if (shadowEnabled && previous.bitmap != null && progress < 0.2f) {
                    rect.top = height + transX - shadowHeight;
                    rect.bottom = height + transX;
                    if (roundCorners) {
                        rect.bottom += radius;
                    }
                    paint.setAlpha((int) (progress * 255));
                    canvas.drawBitmap(shadowBitmap, null, rect, paint);
                }

                rect.top = height + transX;
                rect.bottom = height * 2 + transX;
                if (roundCorners) {
                    rect.bottom -= radius;
                    rect.top += radius;
                }
                previous.draw(canvas, 1);
            } else if (transX > 0 && next.source != null) {
                rect.top = 0;
                rect.bottom = height;
                if (roundCorners) {
                    rect.bottom -= radius;
                    rect.top += radius;
                }

                int id = canvas.save();
                final float scale = 0.85f + 0.14999998f * progress;
                canvas.scale(scale, scale, width / 2f, height / 2f);
                next.draw(canvas, 0.5f + 0.5f * progress);
                canvas.restoreToCount(id);
            }

            if (transX >= 0) {
                // The shadow above the sliding centre appears between progress 0.2 and 0.8. It
                // ramps from 0 to 153 up to 0.4, then fades as (1 - progress) × 255, for example
                // 76 at 0.3 and 127 at 0.5. Both formulas give 153 at 0.4, so the fade is
                // continuous.
                if (shadowEnabled && center.bitmap != null && progress > 0.2f) {
                    float oldPos = 1 - progress;
                    if (oldPos > 0.2f) {
                        rect.top = transX - shadowHeight;
                        rect.bottom = transX;
                        if (roundCorners) {
                            rect.bottom += radius;
                        }
                        if (progress > 0.4f) {
                            paint.setAlpha((int) (oldPos * 255));
                        } else {
                            paint.setAlpha((int) (153 * ((progress - 0.2f) / 0.2f)));
                        }

                        canvas.drawBitmap(shadowBitmap, null, rect, paint);
                    }
                }

                rect.top = transX;
                rect.bottom = height + transX;
                if (roundCorners) {
                    rect.bottom -= radius;
                    rect.top += radius;
                }
                center.draw(canvas, 1);
            }
        }

        // previous, next and center here are the references captured at the start of onDraw.
        // Horizontally, an offset of at least half the width reports the previous track and at
        // most minus half the width reports the next, for example offset 520 with width 1000. The
        // vertical branch maps the sides the other way round and also compares against half the
        // width.
        final CarouselListener l = this.listener;
        if (l != null) {
            final int state = this.swipeState;

            if (horizontal) {
                if (state != -1 && transX >= width / 2) {
                    this.swipeState = -1;
                    ((NowPlayingFragment) l).onTrackChanged(previous.source);
                } else if (state != 1 && transX <= -width / 2) {
                    this.swipeState = 1;
                    ((NowPlayingFragment) l).onTrackChanged(next.source);
                } else if (state != 0 && transX > -width / 2 && transX < width / 2) {
                    this.swipeState = 0;
                    ((NowPlayingFragment) l).onTrackChanged(center.source);
                }
            } else {
                if (state != 1 && transX >= width / 2) {
                    this.swipeState = 1;
                    ((NowPlayingFragment) l).onTrackChanged(next.source);
                } else if (state != -1 && transX <= -width / 2) {
                    this.swipeState = -1;
                    ((NowPlayingFragment) l).onTrackChanged(previous.source);
                } else if (state != 0 && transX > -width / 2 && transX < width / 2) {
                    this.swipeState = 0;
                    ((NowPlayingFragment) l).onTrackChanged(center.source);
                }
            }
        }
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        rect.right = w - cornerRadius;
        rect.left = cornerRadius;
        final int height = getHeight();
        final int width = getWidth();
        spareSlot.updateSrcRect(scaleType, width, height);
        nextSlot.updateSrcRect(scaleType, width, height);
        previousSlot.updateSrcRect(scaleType, width, height);
        centerSlot.updateSrcRect(scaleType, width, height);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        if (horizontal) {
            final AnimationEndAction delayedTapAction = this.delayedTapAction;
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                // Returning false on ACTION_DOWN gives up the whole gesture. A touch starting
                // within edgeWidth of the screen's left edge never reaches the view again.
                if (ev.getRawX() < edgeWidth) {
                    return false;
                }
                downX = ev.getX();
                downY = ev.getY();

                // Parent interception stays blocked until the first move shows which way the
                // gesture goes.
                getParent().requestDisallowInterceptTouchEvent(true);
                interceptState = 0;

                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                }
                velocityTracker.addMovement(ev);
                hasMoved = false;
                // Touching during a settle ends it at once, committing a track change if it had
                // passed halfway.
                finishAnimation();
                touchPending = true;
                lastX = ev.getX();
                prevY = startY = ev.getY();
                return true;
            } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {

                if (interceptState == 1) {
                    // System cancels
                    getParent().requestDisallowInterceptTouchEvent(false);
                    return false;
                }

                // The first move is classified. A downward drag goes to the parent. An upward drag
                // beyond touchSlop expands a collapsed or hidden queue panel and also hands off. A
                // small upward drag returns false but leaves touchPending set, so the next move is
                // classified again.
                if (touchPending) {
                    float diffX = Math.abs(lastX - ev.getX());
                    float diffY = Math.abs(startY - ev.getY());
                    if (diffX < diffY) {
                        if (startY < ev.getY()) {
                            interceptState = 1;
                            return false;
                        }
                        float diffY2 = prevY - ev.getY();
                        CarouselListener l = listener;
                        if (l != null && diffY2 > touchSlop) {
                            this.hasMoved = true;
                            NowPlayingFragment fragment = (NowPlayingFragment) l;
                            if (fragment.queuePanel != null) {
                                SlidingUpPanelLayout.PanelState state = fragment.queuePanel.getPanelState();
                                if (state == SlidingUpPanelLayout.PanelState.COLLAPSED || state == SlidingUpPanelLayout.PanelState.HIDDEN) {
                                    fragment.queuePanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                                }
                            }

                            getParent().requestDisallowInterceptTouchEvent(false);
                            interceptState = 1;
                        }
                        return false;
                    }
                    // Mostly horizontal: from here on the view owns the drag.
                    touchPending = false;
                }

                getParent().requestDisallowInterceptTouchEvent(true);

                if (!this.hasMoved && Math.abs(ev.getX() - lastX) > touchSlop) {
                    hasMoved = true;
                }
                // With gestures disabled the offset does not follow the finger, but hasMoved is
                // still set, so the release is not treated as a tap.
                if (gesturesEnabled) {
                    velocityTracker.addMovement(ev);
                    offset += ev.getX() - lastX;
                    lastX = ev.getX();

                    invalidate();
                }

                final float dx = Math.abs(ev.getX() - downX);
                final float dy = ev.getY() - downY;
                BPUtils.logObject("dy: " + dy);
                BPUtils.logObject("dx: " + dx);
                // A downward movement that outweighs the horizontal one lets the parent intercept
                // later events.
                if (dy > touchSlop && dy > dx) {
                    BPUtils.logObject("MOVING: dy: " + dy);
                    getParent().requestDisallowInterceptTouchEvent(false);
                    return true;
                }
                return true;
            }

            else if(ev.getAction() == MotionEvent.ACTION_UP){
                final float dx = Math.abs(ev.getX() - downX);
                final float dy = ev.getY() - downY;
                // A release that moved up beyond touchSlop, and more than sideways, expands the
                // queue panel. When a listener exists it returns straight away and skips the tap
                // and settle handling below.
                if (dy < -1 && Math.abs(dy) > touchSlop && Math.abs(dy) > dx) {
                    final CarouselListener l = listener;
                    if (l != null) {
                        final SlidingUpPanelLayout queuePanel = ((NowPlayingFragment)l).queuePanel;
                        if (queuePanel != null) {
                            final SlidingUpPanelLayout.PanelState state = queuePanel.getPanelState();
                            if (state == SlidingUpPanelLayout.PanelState.COLLAPSED ||
                                    state == SlidingUpPanelLayout.PanelState.HIDDEN) {
                                queuePanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                            }
                        }
                        return true;
                    }
                }

                // Tap handling: the first tap posts delayedTapAction after 90 ms and records its
                // time. A second tap within 300 ms runs the double-tap quick action. If the gap is
                // 90 ms or less, the pending single-tap action is removed. If it is longer,
                // performClick also runs. For example, taps 60 ms apart give only the double-tap
                // action, and 200 ms apart give both. Without a tapHandler every tap is a plain
                // click.
                if (!this.hasMoved) {
                    final long tapTime = System.currentTimeMillis();
                    final long tapTime2 = tapTime - lastTapTime;
                    final NowPlayingFragment handler = this.tapHandler;
                    if (handler != null && lastTapTime != 0L && tapTime2 < 300L) {
                        lastTapTime = 0L;

                        if (tapTime2 > 90L) {
                            performClick();
                        } else {
                            final Handler handler2 = this.handler;
                            if (handler2 != null)
                                handler2.removeCallbacks(delayedTapAction);
                        }
                        handler.onQuickAction(handler.doubleTapAction, -1);
                    } else if (handler != null) {
                        final Handler handler2 = this.handler;
                        if (handler2 != null)
                            handler2.postDelayed(delayedTapAction, 90L);
                        lastTapTime = tapTime;
                    } else {
                        performClick();
                    }
                    // A tap that moved less than touchSlop can still leave a small offset, so it
                    // springs back.
                    if (offset != 0) {
                        settle(0, 0);
                    }
                } else {
                    // Velocity is in pixels per second. Below minFlingVelocity the position
                    // decides, for example width 1000 and offset -600 calls goPrevious. Faster
                    // releases follow the fling direction whatever the offset. flingVelocity stays
                    // set so animateOffsetTo shortens the animation.
                    velocityTracker.computeCurrentVelocity(1000);
                    final float vX = velocityTracker.getXVelocity();
                    flingVelocity = Math.abs(vX);

                    // Check if velocity is over threshold
                    BPUtils.logObject("TRANSY: " + offset + " WIDTH: " + getWidth());
                    if (flingVelocity < minFlingVelocity) {
                        if (offset < -getWidth() / 2) {
                            goPrevious();
                        } else if (offset > getWidth() / 2) {
                            goNext();
                        } else {
                            // Settle to default state
                            settle(0, 0);
                        }
                    } else if (vX > 0) {
                        goNext();
                    } else {
                        goPrevious();
                    }
                }
                // Reset so the next gesture starts clean and the tracker is obtained again.
                hasMoved = false;
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
            } else if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
                // A cancelled gesture never changes track; it only springs back.
                if (offset != 0)
                    settle(0, 0);
                hasMoved = false;
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
            }
            return true;
        } else {
            final AnimationEndAction delayedTapAction = this.delayedTapAction;
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                }
                velocityTracker.addMovement(ev);
                hasMoved = false;
                finishAnimation();
                lastX = ev.getY();
                return true;
            } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                if (!this.hasMoved && Math.abs(ev.getY() - lastX) > touchSlop) {
                    hasMoved = true;
                }
                if (gesturesEnabled) {
                    // Handle drag
                    velocityTracker.addMovement(ev);
                    offset += ev.getY() - lastX;
                    lastX = ev.getY();

                    invalidate();
                }
            } else if (ev.getAction() == MotionEvent.ACTION_UP) {
                if (!this.hasMoved) {
                    final long tapTime = System.currentTimeMillis();
                    final long tapTime2 = tapTime - lastTapTime;
                    final NowPlayingFragment handler = this.tapHandler;
                    if (handler != null && lastTapTime != 0L && tapTime2 < 300L) {
                        lastTapTime = 0L;

                        if (tapTime2 > 90L) {
                            performClick();
                        } else {
                            final Handler handler2 = this.handler;
                            if (handler2 != null)
                                handler2.removeCallbacks(delayedTapAction);
                        }
                        handler.onQuickAction(handler.doubleTapAction, -1);
                    } else if (handler != null) {
                        final Handler handler2 = this.handler;
                        if (handler2 != null)
                            handler2.postDelayed(delayedTapAction, 90L);
                        lastTapTime = tapTime;
                    } else {
                        performClick();
                    }
                    if (offset != 0) {
                        settle(0, 0);
                    }
                } else {
                    velocityTracker.computeCurrentVelocity(1000);
                    final float vY = velocityTracker.getYVelocity();
                    flingVelocity = Math.abs(vY);
                    // Below the fling threshold, dragging down past half the height calls
                    // goPrevious and dragging up past it calls goNext. A fast upward fling
                    // (negative vY) calls goNext and a fast downward one calls goPrevious.
                    if (flingVelocity < minFlingVelocity) {
                        if (offset > getHeight()/2) {
                            goPrevious();
                        } else if (offset < -getHeight() / 2){
                            goNext();
                        } else {
                            settle(0, 0);
                        }
                    } else if (vY < 0) {
                        goNext();
                    } else {
                        goPrevious();
                    }
                }
                hasMoved = false;
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
            } else if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
                if (offset != 0)
                    settle(0, 0);
                hasMoved = false;
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
            }
            return true;
        }
    }

    @Override
    public final void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }

    /**
     * Defaults to true. When false, drags are tracked for tap detection but do not move the
     * artwork.
     */
    public boolean gesturesEnabled = true;

    public void setGesturesEnabled(boolean gesturesEnabled) {
        this.gesturesEnabled = gesturesEnabled;
    }

    public void setListener(CarouselListener l) {
        this.listener = l;
    }

    public void setQueueView(View v)
    {
        this.queueView = v;
    }

    /**
     * May run before layout, in which case the slots get a 0 by 0 size until onSizeChanged.
     * Shadows stay off for FIT_CENTER and MATRIX and below API 23. MATRIX also zeroes both radii
     * and clears cornersEnabled, but roundCorners keeps its value.
     */
    public void setScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
        int width = getWidth();
        int height = getHeight();
        spareSlot.updateSrcRect(scaleType, width, height);
        nextSlot.updateSrcRect(scaleType, getWidth(), getHeight());
        previousSlot.updateSrcRect(scaleType, getWidth(), getHeight());
        centerSlot.updateSrcRect(scaleType, getWidth(), getHeight());
        shadowEnabled = BPUtils.sdkAtLeast23 && scaleType != ImageView.ScaleType.FIT_CENTER && scaleType != ImageView.ScaleType.MATRIX;
        if (scaleType == ImageView.ScaleType.MATRIX) {
            cornerRadius = 0;
            cornersEnabled = false;
            innerCornerRadius = 0;
        }
    }

    /**
     * Registers only with a NowPlayingBaseActivity. Any other activity is ignored.
     */
    public void setScrollableView(FragmentActivity activity) {
        if (activity instanceof NowPlayingBaseActivity) {
            ((NowPlayingBaseActivity) activity).setScrollableView1(this);
        }
    }
}
