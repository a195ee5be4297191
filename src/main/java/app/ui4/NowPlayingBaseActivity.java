/*
 * Runs the now-playing side of a screen with a sliding panel. It keeps a miniplayer (title,
 * subtitle, art, play/previous/next and an optional progress bar) in step with the shared
 * PlaybackController, tints it and the screen backgrounds from album-art palette colors, and hosts
 * the drawer track list and the now-playing pager. Playback events enter through onBandChanged,
 * which mostly calls updateNowPlaying. That method reads the current track, swaps text and art,
 * then calls updateArt, which picks between the art background (updateBackgroundColor), palette
 * fades (updateColors) and accent tints (updateIconColors, updateGradient). lastTrackId,
 * lastCoverId and lastBackgroundId record what is on screen so repeated events skip work, with -1
 * written for the no-track state. The view fields must be bound before events arrive, because most
 * update methods dereference them without null checks.
 */
package app.ui4;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.view.ViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import app.adapter.MainListAdapter;
import app.backup.BackupFile;
import app.callbacks.BandListener;
import app.controls.CircleController;
import app.controls.CompactController;
import app.ui.bitmap.Controller;
import app.controls.FlatController;
import app.controls.FuturisticController;
import app.controls.ImmersiveController;
import app.controls.MaterialController;
import app.controls.MinimalisticController;
import app.controls.OutlineController;
import app.controls.Palette2;
import app.controls.RoundController;
import app.controls.StockController;
import app.drawable.FilteredBitmapDrawable;
import app.drawable.OffsetBitmapDrawable;
import app.settings.EventDispatcher;
import app.library.ActivityLauncher;
import app.library.AlbumArtHelper;
import app.library.LibraryHelper;
import app.library.PlaybackController;
import app.library.Prefs;
import app.library.TypefaceLoader;
import app.tree.ItemClickListener;
import app.media.Track;
import app.scanner.LoadTask;
import app.widget.Snackbar2;
import app.theme.FuturisticTheme;
import app.theme.Theme;
import app.ui2.AccentColorUtils;
import app.ui2.ArtworkView;
import app.ui2.ColorFadeDrawable;
import app.ui2.DialogClickListener2;
import app.ui2.SlideInAnimator;
import app.ui2.ViewAnimator;
import app.ui2.ViewScrollHelper;
import app.ui5.NowPlayingFragment;
import app.util.DialogUtils;

import com.ixvivio.blackplayerfree.activities.MinimalisticWidgetActivity;
import com.ixvivio.bpcommon.activity.AlbumActivity;
import com.ixvivio.bpcommon.fragment.QueueFragment;
import com.ixvivio.bpcommon.util.BPUtils;
import com.ixvivio.bpcommon.view.FixedViewPager;
import com.musicplayer.blackplayerfree.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelSlideListener;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Subclasses supply the panel callbacks, refreshState and menu handling. Of the seek bar callbacks
 * only onStopTrackingTouch acts. onBandChanged is the single entry point for playback events,
 * keyed by an int action code.
 */
public abstract class NowPlayingBaseActivity extends Refreshable implements OnSeekBarChangeListener, PanelSlideListener, BandListener {

	/**
	 * Written by refreshTrackList from the list's first visible row and that row's top offset (0
	 * when no row is laid out) before the adapter is replaced. Being static, the values belong to
	 * the class, not to one activity instance.
	 */
	public static int savedListPosition;
    public static int savedListOffset;
	public static boolean sShowTrackSwipe = true;
	public static boolean sShowArtBlur = true;
	public static boolean sShowProgressBar = true;
	public static boolean sShowColorFade = true;

	public ViewGroup rootLayout;

	public int defaultBackgroundColor;
	public boolean showTrackColors;
	public boolean isMiniplayerVisible;
	public boolean useBlurArt;
	public boolean isLightTheme;
	public boolean isProgressTinted;
	public boolean isColoredText;
	public boolean isColoredIcons;
	public boolean isLightBackground;

	public int basePadding;
	
    public SlidingUpPanelLayout slidingPanel;

	public boolean isTablet;

    /**
     * Compared with the playing track's id in updateNowPlaying; -1 is written when nothing plays,
     * and the next track then makes previous/next visible again.
     */
    public long lastTrackId = 0;
    /**
     * Starts at 0, and updateNowPlaying reloads the cover whenever this is 0, so the first update
     * always loads art even for an album id that happens to equal it.
     */
    public long lastCoverId = 0;
    public boolean isPanelOpenMode = false;
	
    public View controllerLayout;
	public ImageView playButton;
	public ImageView previousButton;
	public ImageView nextButton;
	public TextView titleText;
	public TextView subtitleText;
	public ImageView albumArtView;
	public ViewAnimator textAnimator;
	
	public BitmapDrawable normalCoverDrawable;
	public BitmapDrawable alternateCoverDrawable;

	public boolean isWideScreen;

	public boolean isInitialized;
	
	public ListView drawerList;
    public Drawable fallbackDrawable;
	public boolean isAnimatingArt;

	public Handler uiHandler;
    
    public FixedViewPager nowPlayingPager;
    
    public Drawable defaultBackgroundDrawable;
    /**
     * Starts at -2 so that even the first updateBackgroundColor call with -1 (no track) differs
     * and runs. The value -1 itself means the last background came from the no-track state, and
     * then the next background and gradient are set directly instead of faded in.
     */
    public long lastBackgroundId = -2;
    public long lastGradientId = -2;
	public ImageView gradientView;
	public ProgressBar trackProgressBar;
	public int statusBarHeight;
	/**
	 * defaultSecondaryColor decides in updateSystemUi whether showSystemUi or hideSystemUi is
	 * called when the panel is not expanded.
	 */
	public int defaultPrimaryColor = 0xFF0D0D0D;
	public int defaultSecondaryColor = 0xFF0D0D0D;
    public boolean isSystemUiHidden;

	public DrawerLayout drawerLayout;
	public Theme themeHelper;
	public MainListAdapter listAdapter;

	public AsyncTask colorLoadTask;
	public FilteredBitmapDrawable defaultArt;
	public View bottomPanelView;
	
	/**
	 * Both fade drawables are installed by applyBackground and retargeted by updateColors through
	 * animateTo; updateSystemUi reads the primary one's fromColor.
	 */
	public final ColorFadeDrawable primaryGradientDrawable = new ColorFadeDrawable();
	public final ColorFadeDrawable secondaryGradientDrawable = new ColorFadeDrawable();
	
	/**
	 * If set, onBandChanged action 1 expands the panel when the track update arrives less than
	 * 1500 ms later, then resets this to 0 so one tap expands at most once.
	 */
	public long lastTapTime;
	
	/**
	 * When true, finishWithResult ORs 0xf000000 into the result code before finishing.
	 */
	public boolean isPickingResult;
	
	@Override
	public abstract void onPanelSlide(View panel, float slideOffset);
	@Override
	public abstract void onPanelStateChanged(View panel, PanelState previousState, PanelState newState);
	public abstract void onPageSelected2(int position);
	/**
	 * Called for event codes 14 and 31 and after the record-audio permission is granted.
	 */
	public abstract void refreshState();
	public abstract boolean handleMenuBinding();
	
	/**
	 * Both hooks are empty, so the calls at the end of updateNowPlaying and for event codes 12 and
	 * 21 have no effect in this class.
	 */
	public final void onArtRefresh() {}
	public final void onProgressRefresh() {}

	/**
	 * Posted in onResume only when a progress bar is bound, and removed in onPause.
	 */
	public final PlaybackUiRunnable delayedUpdateTask = new PlaybackUiRunnable(this, 0);
	
	/**
	 * The window flags are set before super.onCreate, and only in portrait for album-layout or
	 * translucent screens. With the immersive preference, applyImmersiveFlags is used; otherwise
	 * layout flags let content draw behind the status and navigation bars, which are then made
	 * transparent. isTranslucentMode and hasAlbumLayout are overridable, so a subclass's answer
	 * already applies here.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		if ((hasAlbumLayout() || isTranslucentMode()) && BPUtils.isPortrait(getResources()) ) {
			final View decorView = getWindow().getDecorView();
			if (Prefs.isImmersiveMode(this)) {
				applyImmersiveFlags(decorView);
			} else {
				decorView.setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			} 
			getWindow().setStatusBarColor(Color.TRANSPARENT);
			getWindow().setNavigationBarColor(Color.TRANSPARENT);
		}
		super.onCreate(savedInstanceState);
		// isTablet holds the portrait check as it stands; applyBackground, initViews and
		// isStatusCoverEnabled branch on it.
		isTablet = BPUtils.isPortrait(getResources());
		statusBarHeight = BPUtils.getStatusBarHeight(this);
	}
	
	/**
	 * Runs after the fullscreen preference has been read into Prefs.tabletMode: in fullscreen the
	 * decor view gets the immersive flags at once, not only on the next focus change.
	 */
	public void applyPendingTheme() {
		// applyImmersiveFlags returns at once on a null view, so a window without a decor view is
		// simply skipped.
		if (Prefs.tabletMode) {
			applyImmersiveFlags(getWindow().getDecorView());
		}
	}

	/**
	 * -1 means no override; any other value is returned as is by getFallbackColor.
	 */
	public int overrideColorIndex = -1;
	
    /**
     * Returns the override when set, otherwise the navigation bar height. updateBackgroundColor
     * uses 0 here to request no offset; for example, with no override and a 48 px bar it passes 48
     * in one of its two offset slots.
     */
    public final int getFallbackColor() {
        final int overrideIndex = overrideColorIndex;
        return (overrideIndex == -1) ? BPUtils.getNavigationBarHeight(this) : overrideIndex;
    }
    
    /**
     * Attached to bottomPanelView by initViews, only in the translucent tablet case.
     */
    public final EventDispatcher insetsListener = new EventDispatcher(this, 6);
    
    /**
     * Always holds the now-playing fragment first; the queue fragment is added as a second page
     * only when horizontal swipe on the artwork is off, so the pager has one or two pages.
     */
    public final ArrayList createPagerFragments() {
        final ArrayList fragments = new ArrayList(2);
        fragments.add(new NowPlayingFragment());
        if (!ArtworkView.isHorizontalSwipe(this)) {
        	fragments.add(new QueueFragment());
        }
        return fragments;
    }
    
    /**
     * Rebuilds the page list in place when the pager already has a FragmentListPagerAdapter,
     * otherwise creates and installs a new one. Afterwards it restores the page index and replays
     * the panel state to onPanelStateChanged with HIDDEN as the previous state, so subclasses
     * re-apply their layout. Only EXPANDED and COLLAPSED are replayed. An IllegalStateException
     * outside the inner catches ends with a toast and an activity restart.
     */
    public final void refreshPages() {
		try {
			final int currentPosition = nowPlayingPager.getCurrentItem();
			if (nowPlayingPager.getAdapter() != null && nowPlayingPager.getAdapter() instanceof FragmentListPagerAdapter) {
				FragmentListPagerAdapter pagerAdapter = (FragmentListPagerAdapter) nowPlayingPager.getAdapter();
				pagerAdapter.fragments = createPagerFragments();
				try {
					// A failure while notifying is swallowed so the scroll effect, page index and
					// panel replay still run.
					pagerAdapter.notifyDataSetChanged();
				} catch (IllegalStateException e) {
				}
			} else {
				FragmentListPagerAdapter mPagerAdapter;
				FragmentManager m = getSupportFragmentManager();
			    mPagerAdapter = new FragmentListPagerAdapter(m);
			    mPagerAdapter.fragments = createPagerFragments();
			    try {
			    	mPagerAdapter.notifyDataSetChanged();
			    } catch (IllegalStateException e) {
			    }
			    nowPlayingPager.setAdapter(mPagerAdapter);
			}
			
			ActivityLauncher.applyScrollEffectToFixedPager(nowPlayingPager, this);
			// Restored after the adapter change, because the page index read at the top would
			// otherwise be lost.
			nowPlayingPager.setCurrentItem(currentPosition);
			final PanelState panelState = slidingPanel.getPanelState();
			if (panelState == PanelState.EXPANDED) {
				onPanelStateChanged(slidingPanel, PanelState.HIDDEN, PanelState.EXPANDED);
			} else if (panelState == PanelState.COLLAPSED) {
				onPanelStateChanged(slidingPanel, PanelState.HIDDEN, PanelState.COLLAPSED);
			}
		} catch (IllegalStateException e) {
			// The restart rebuilds the whole activity instead of leaving a half-updated pager.
			BPUtils.showToast(this, "Error refreshing interface, trying to restart.", Toast.LENGTH_SHORT);
			ActivityLauncher.restartActivity(this);
		}
	}

	/**
	 * Returns whether playback events should update the now playing views.
	 */
	public boolean canUpdateNowPlaying() {
		return true;
	}
	
	/**
	 * Replaces the drawer list adapter so it picks up theme changes, keeping the scroll position
	 * in the static fields. The first call also wires dividers, click listeners and the first
	 * background load; later calls carry the old item list into a fresh adapter. Requires
	 * drawerList and themeHelper to be bound.
	 */
	public final void refreshTrackList() {
		try {
			// Wrapped in a Throwable catch so a list that is not yet laid out cannot stop the
			// rebuild.
			savedListPosition = drawerList.getFirstVisiblePosition();
			View v = drawerList.getChildAt(0);
	        savedListOffset = (v == null) ? 0 : v.getTop();
		} catch (Throwable e) {
			
		}
		
		// cancel(false) does not interrupt a load already running; AsyncTask then skips
		// onPostExecute for it.
		if (colorLoadTask != null) {
			colorLoadTask.cancel(false);
		}

	    final ListView lv = drawerList;
		final MainListAdapter adapter = listAdapter;
		// Only on the first call is the list theme read into isLightBackground. Later calls keep
		// the recorded value, so a theme flip is detected further down.
		if (adapter == null) {
			isLightBackground = DialogUtils.isLightListTheme(this);	
			listAdapter = new MainListAdapter(this, themeHelper, isTranslucentMode(), isLightBackground);
			
			drawerList.setAdapter(listAdapter);

			lv.setDivider(new ColorDrawable(0));
			lv.setDividerHeight(BPUtils.dpToPixelsInt(this, 1));
			lv.setOnItemClickListener(itemClickListener);
			lv.setOnItemLongClickListener(itemLongClickListener);
			// Load kind 4 runs on the shared background executor and is kept in colorLoadTask so
			// the next refresh can cancel it.
			colorLoadTask = new LoadTask(4, this, false).executeOnExecutor(BPUtils.backgroundExecutor, new Void[]{null});
			setCorrectBackground(lv);
		} else {
			
			// Items are taken from the old adapter before it is dropped, so the rebuilt list shows
			// the same rows without a reload.
			final List items = adapter.items;
			
			// Each visible child's tag is cleared before the new adapter takes over, so no row
			// keeps a tag set under the old adapter.
			for (int i = 0, c = lv.getChildCount() ; i < c ; ++i) {
				View child = lv.getChildAt(i);
				if (child != null) {
					child.setTag(null);
				}
			}
			
			listAdapter = new MainListAdapter(this, themeHelper, isTranslucentMode(), isLightBackground);
			// A null item list becomes the shared empty list, so the new adapter never holds null
			// items.
			if (items == null) {
				listAdapter.items = Collections.EMPTY_LIST;
			} else {
				listAdapter.items = items;
			}
			listAdapter.notifyDataSetChanged();
			drawerList.setAdapter(listAdapter);
			setCorrectBackground(lv);
			// If the list theme still matches isLightBackground, a new load starts at once. If it
			// flipped, the list fades out over 150 ms and ListFadeInListener takes over instead of
			// a load starting here.
			if (isLightBackground == DialogUtils.isLightListTheme(this)) {
				colorLoadTask = new LoadTask(4, this, false).executeOnExecutor(BPUtils.backgroundExecutor, new Void[]{null});
			} else {
				AlphaAnimation a = new AlphaAnimation(1.0f, 0.0f);
		        a.setDuration(150);
		        a.setAnimationListener(new ListFadeInListener(this, lv));
		        lv.startAnimation(a);
			}
		} 
		
		// Makes sure the list is visible after either branch, in case it was hidden before.
		if (lv.getVisibility() != View.VISIBLE) {
			lv.setVisibility(View.VISIBLE);
		}		
	}
	
	
	/**
	 * Pairs with saveState through the keys sliding_panel and slide_up_position. A null bundle
	 * does nothing. A missing page key reads as 0, the first page.
	 */
	public final void restoreState(final Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            final Parcelable p = savedInstanceState.getParcelable("sliding_panel");
            if (p != null) {
                slidingPanel.onRestoreInstanceState(p);
            }
            // A restored HIDDEN panel is forced to COLLAPSED, so the miniplayer shows again after
            // recreation.
            final PanelState panelState = slidingPanel.getPanelState();
            if (panelState == PanelState.HIDDEN) {
            	slidingPanel.setPanelState(PanelState.COLLAPSED);
            }
            // Replays the state with HIDDEN as the previous one, so subclasses lay out for it the
            // same way refreshPages does.
            onPanelStateChanged(slidingPanel, PanelState.HIDDEN, slidingPanel.getPanelState());
            if (nowPlayingPager != null) {
                nowPlayingPager.setCurrentItem(savedInstanceState.getInt("slide_up_position"));
            }
        }
    }

	/**
	 * Shows a cancellable, indeterminate progress dialog while PlaylistRestoreTask runs. The
	 * BackupFile carries the activity, the dialog and a cancelled flag that starts false. The
	 * dialog's Cancel button gets listener code 9 with the task and that BackupFile; a back-key
	 * cancel goes to CancelTaskListener code 0.
	 */
	public final void showImportDialog() {
        final ProgressDialog d = new ProgressDialog(this);
        d.setIndeterminate(true);
        d.setMessage(getString(R.string.importing));
        d.setCanceledOnTouchOutside(false);
        d.setCancelable(true);
        final BackupFile backupFile = new BackupFile();
        backupFile.activity = this;
        backupFile.dialog = d;
        backupFile.cancelled = false;
        // The task starts before the dialog is shown; both cancel paths need the returned
        // AsyncTask.
        final AsyncTask result = new PlaylistRestoreTask(this, backupFile, d).executeOnExecutor(BPUtils.backgroundExecutor, new Void[]{null});
        d.setButton(this.getString(android.R.string.cancel), new DialogClickListener2(result, backupFile, 9));
        d.setOnCancelListener(new CancelTaskListener(result, 0));
        d.show();
    }

	/**
	 * Does nothing until initViews has bound slidingPanel; the page index is stored only when a
	 * pager exists.
	 */
	public final void saveState(final Bundle savedInstanceState) {
        if (slidingPanel == null) {
        	return;
        }
        savedInstanceState.putParcelable("sliding_panel", slidingPanel.onSaveInstanceState());
        if (nowPlayingPager != null) {
            savedInstanceState.putInt("slide_up_position", nowPlayingPager.getCurrentItem());
        }
    }
	
	/**
	 * Pads the three buttons according to the controller style, in multiples of a 6 dp base unit.
	 * For example, at density 2.0 the base is 12 px: Stock gets (int)(12*2.5)=30 px on each side,
	 * Compact gets (int)(12*2.4)=28, and wide Futuristic gets 2*12+6=30. Only the Stock and
	 * Material-like branches check the buttons for null; the other branches need all three bound.
	 */
	public final void updateControlPadding(final Controller controller) {
        // Stored in basePadding, so the value stays available after this call.
        basePadding = BPUtils.dpToPixelsInt(this, 6);
        final int halfPadding = basePadding / 2;
        if (controller instanceof StockController) {
            final int paddingEdge = (int)(basePadding * 2.5f);
            if (playButton != null) {
                playButton.setPadding(paddingEdge, paddingEdge, paddingEdge, paddingEdge);
            }
            if (nextButton != null) {
                nextButton.setPadding(paddingEdge, paddingEdge, paddingEdge, paddingEdge);
            }
            if (previousButton != null) {
                previousButton.setPadding(paddingEdge, paddingEdge, paddingEdge, paddingEdge);
            }
        }
        else if (controller instanceof MinimalisticController) {
            // Minimalistic buttons get three base units of horizontal padding on wide screens and
            // two otherwise, with one unit vertically.
            if (isWideScreen) {
                nextButton.setPadding(3 * basePadding, basePadding, 3 * basePadding, basePadding);
                previousButton.setPadding(3 * basePadding, basePadding, 3 * basePadding, basePadding);
                playButton.setPadding(3 * basePadding, basePadding, 3 * basePadding, basePadding);
            }
            else {
                nextButton.setPadding(2 * basePadding, basePadding, 2 * basePadding, basePadding);
                previousButton.setPadding(2 * basePadding, basePadding, 2 * basePadding, basePadding);
                playButton.setPadding(2 * basePadding, basePadding, 2 * basePadding, basePadding);
            }
        }
        else if (controller instanceof CompactController) {
            final int paddingEdge2 = (int)(basePadding * 2.4f);
            playButton.setPadding(paddingEdge2, paddingEdge2, paddingEdge2, paddingEdge2);
            nextButton.setPadding(paddingEdge2, paddingEdge2, paddingEdge2, paddingEdge2);
            previousButton.setPadding(paddingEdge2, paddingEdge2, paddingEdge2, paddingEdge2);
        }
        else if (controller instanceof FuturisticController) {
            if (isWideScreen) {
                playButton.setPadding(2 * basePadding + halfPadding, 2 * basePadding + halfPadding, 2 * basePadding + halfPadding, 2 * basePadding + halfPadding);
                nextButton.setPadding(basePadding * 2 + halfPadding, basePadding * 2 + halfPadding, basePadding * 2 + halfPadding, basePadding * 2 + halfPadding);
                previousButton.setPadding(basePadding * 2 + halfPadding, basePadding * 2 + halfPadding, basePadding * 2 + halfPadding, basePadding * 2 + halfPadding);
            }
            else {
                playButton.setPadding(2 * basePadding, 2 * basePadding, 2 * basePadding, 2 * basePadding);
                nextButton.setPadding(basePadding * 2, basePadding * 2, basePadding * 2, basePadding * 2);
                previousButton.setPadding(basePadding * 2, basePadding * 2, basePadding * 2, basePadding * 2);
            }
        }
        else if ((controller instanceof MaterialController) || (controller instanceof ImmersiveController) || (controller instanceof RoundController) || (controller instanceof FlatController) || (controller instanceof OutlineController) || (controller instanceof CircleController)) {
            if (playButton != null) {
                final int paddingEdge3 = (int)(basePadding * 2.5f);
                playButton.setPadding(paddingEdge3, paddingEdge3, paddingEdge3, paddingEdge3);
            }
            if (nextButton != null) {
                final int paddingEdge3 = (int)(basePadding * 2.5f);
                nextButton.setPadding(paddingEdge3, paddingEdge3, paddingEdge3, paddingEdge3);
            }
            if (previousButton != null) {
                final int paddingEdge3 = (int)(basePadding * 2.5f);
                previousButton.setPadding(paddingEdge3, paddingEdge3, paddingEdge3, paddingEdge3);
            }
        }
        else {
            // For any other controller only the play button is touched, and it is reset to zero
            // padding.
            playButton.setPadding(0, 0, 0, 0);
        }
    }
	
    /**
     * Below API 23, and on 23+ when not translucent, the flags are sticky immersive plus layout
     * fullscreen. Translucent mode on 23+ also adds layout-hide-navigation so content reaches
     * under the navigation bar.
     */
    public final void applyImmersiveFlags(final View view) {
        if (view == null) {
            return;
        }
        if (BPUtils.sdkAtLeast23) {
            if (isTranslucentMode()) {
                view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
            }
            else {
                view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        }
        else {
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    /**
     * Below API 23 nothing changes. With the panel active and expanded, a light theme chooses by
     * whether the primary fade color needs light text, and a dark theme always calls showSystemUi.
     * With the panel active but not expanded, or not active, a dark defaultSecondaryColor leads to
     * showSystemUi. A transparent status bar also leads to showSystemUi, but only in the active
     * case.
     */
    public void updateSystemUi() {
        if (!BPUtils.sdkAtLeast23) {
            return;
        }
        if (this.isPanelActive()) {
            final PanelState panelState = slidingPanel.getPanelState();
            if (panelState == PanelState.EXPANDED) {
                if (isLightTheme) {
                    if (AccentColorUtils.needsLightText(primaryGradientDrawable.fromColor)) {
                        this.showSystemUi();
                    }
                    else {
                        this.hideSystemUi();
                    }
                }
                else {
                    this.showSystemUi();
                }
            }
            else if (AccentColorUtils.isDarkColor(defaultSecondaryColor) || this.hasTransparentStatusBar()) {
                this.showSystemUi();
            }
            else {
                this.hideSystemUi();
            }
        }
        else if (AccentColorUtils.isDarkColor(defaultSecondaryColor)) {
            this.showSystemUi();
        }
        else {
            this.hideSystemUi();
        }
    }

    /**
     * Works only when isSystemUiHidden is set, so repeated calls cost nothing. It clears bits from
     * the play button's visibility flags, or from the miniplayer play button found by id when the
     * field is unbound. The wider mask is used only on API 26 through 28, pairing with the 8208
     * value that hideSystemUi writes there, which is 8192 plus the extra bit that mask clears.
     */
    public final void showSystemUi() {
        if (isSystemUiHidden) {
            if (playButton != null) {
                int systemUiVisibility = playButton.getSystemUiVisibility();
                if (BPUtils.sdkAtLeast26 && !BPUtils.sdkAtLeast29) {
                    systemUiVisibility &= 0xFFFFDFEF;
                }
                else {
                    systemUiVisibility &= 0xFFFFDFFF;
                }
                playButton.setSystemUiVisibility(systemUiVisibility);
            }
            else {
                View viewById = findViewById(R.id.btn_miniplayer_play);
                int systemUiVisibility2 = viewById.getSystemUiVisibility();
                systemUiVisibility2 &= 0xFFFFDFFF;
                viewById.setSystemUiVisibility(systemUiVisibility2);
            }
            isSystemUiHidden = false;
        }
    }
    
    /**
     * true puts Palette2's dark filter on all three buttons and false removes any filter; every
     * button must be bound.
     */
    public final void setIconTint(final boolean b) {
        if (b) {
            playButton.setColorFilter(Palette2.darkFilter);
            previousButton.setColorFilter(Palette2.darkFilter);
            nextButton.setColorFilter(Palette2.darkFilter);
        }
        else {
            playButton.setColorFilter((ColorFilter)null);
            previousButton.setColorFilter((ColorFilter)null);
            nextButton.setColorFilter((ColorFilter)null);
        }
    }
    
    /**
     * Unlike showSystemUi, this replaces the whole visibility value instead of adding bits. The
     * value is 8208 on API 26 through 28 and 8192 otherwise; the by-id fallback always writes
     * 8192.
     */
    public final void hideSystemUi() {
        if (!isSystemUiHidden) {
            if (playButton != null) {
                if (BPUtils.sdkAtLeast26 && !BPUtils.sdkAtLeast29) {
                    playButton.setSystemUiVisibility(8208);
                }
                else {
                    playButton.setSystemUiVisibility(8192);
                }
            }
            else {
                View viewById = findViewById(R.id.btn_miniplayer_play);
                if (viewById != null) {
                    viewById.setSystemUiVisibility(8192);
                }
            }
            isSystemUiHidden = true;
        }
    }
    
    /**
     * First argument colors the title, second the subtitle; both text views must be bound.
     */
    public final void setTextColors(final int n, final int n2) {
        titleText.setTextColor(n);
        subtitleText.setTextColor(n2);
    }
    
    
    /**
     * Returns true only when it closed an open drawer, so the caller can treat the back press as
     * handled; without a drawer layout it returns false.
     */
    @Override
    public boolean closeMenu() {
		if (drawerLayout != null && drawerLayout.isDrawerOpen(drawerList)) {
			closeDrawer();
			return true;
		}
		return false;
	}

    public final void closeDrawer() {
		drawerLayout.closeDrawer(drawerList);
	}
	/**
	 * Requires drawerLayout to be bound.
	 */
	public final void toggleDrawer() {
		if (drawerLayout.isDrawerOpen(drawerList)) {
			drawerLayout.closeDrawer(drawerList);
		} else {
			drawerLayout.openDrawer(drawerList);
		}
	}
	
	/**
	 * True only for AlbumActivity instances here; updateSystemUi then keeps showSystemUi when the
	 * panel is active but collapsed.
	 */
	public boolean hasTransparentStatusBar() {
		if ((this instanceof AlbumActivity)) {
			return true;
		}
		
		return false;
	}
	
    public boolean hasAlbumLayout() {
        return (this instanceof AlbumActivity);
    }
    
    /**
     * False in this class; onCreate, applyImmersiveFlags, initViews, updateBackgroundColor and
     * applyBackground all branch on the override.
     */
    public boolean isTranslucentMode() {
    	return false;
    }
    
	/**
	 * Brings the miniplayer in line with the playing track: play icon, text with its animation,
	 * progress range, cover and panel visibility. With no track, it clears the views, writes -1 to
	 * the ids, hides previous/next through alpha and may hide the panel. It always ends by calling
	 * both refresh hooks.
	 */
	public final void updateNowPlaying() {
		final Track nowPlayingTrack = LibraryHelper.getNowPlayingTrack(this);
		if (nowPlayingTrack != null) {
			final PlaybackController gi = PlaybackController.instance;
			// The play button shows alternateCoverDrawable while playing and normalCoverDrawable
			// otherwise.
			if (gi.isPlaying()) {
				playButton.setImageDrawable(alternateCoverDrawable);
			} else {
				playButton.setImageDrawable(normalCoverDrawable);
			}

			// Text is rewritten only on a track change. For the same track the else branch snaps
			// any half-finished animation back to full alpha and no offset.
			if (nowPlayingTrack.id != lastTrackId) {
				// -1 means the previous update found no track, so previous/next come back to full
				// alpha (255 on ImageView's integer scale).
				if (lastTrackId == -1) {
					previousButton.setAlpha(255);
					nextButton.setAlpha(255);
				} else if (this.isAnimatingArt) {
                    // The flag is used once: the text slides in for this change and later changes
                    // fall back to resetTextPositions.
                    this.isAnimatingArt = false;
                    if (textAnimator instanceof SlideInAnimator) {
                        if (titleText != null) {
                            SlideInAnimator.fadeSlideIn(titleText);
                        }
                        if (subtitleText != null) {
                            SlideInAnimator.fadeSlideIn(subtitleText);
                        }
                    } else {
                        this.resetTextPositions();
                    }
                } else {
                    this.resetTextPositions();
                }
                titleText.setText(nowPlayingTrack.title);
                subtitleText.setText(nowPlayingTrack.artist);
                lastTrackId = nowPlayingTrack.id;
            } else {
				titleText.setAlpha(1.0f);
				subtitleText.setAlpha(1.0f);
				subtitleText.setTranslationX(0.0f);
				titleText.setTranslationX(0.0f);
			}
			
			// A reported duration below 3 counts as unknown and the track's stored duration sets
			// the maximum instead. For example, 0 from the player uses nowPlayingTrack.duration,
			// while 215000 is used as is.
			if (trackProgressBar != null) {
				trackProgressBar.setProgress(gi.getPosition());				
				int n = gi.getDuration();
				if (n < 3) {
					trackProgressBar.setMax(nowPlayingTrack.duration);
				} else {
					trackProgressBar.setMax(n);
				}
			}

			final long n2 = nowPlayingTrack.albumId;
			// Reloads on an album change or while lastCoverId is still the initial 0; a new track
			// on the same album keeps its cover.
			if (n2 != lastCoverId || lastCoverId == 0) {

				// An album whose lookup once returned the default art gets a cover flag, so later
				// calls skip the lookup and show the default at once. A null result also falls
				// back to the default art but is not flagged, so it is looked up again next time.
				if (!AlbumArtHelper.hasCoverFlag(n2)) {
					FilteredBitmapDrawable drawable = AlbumArtHelper.getSmallCover(this, n2, defaultArt);
					if (drawable == defaultArt) {
						AlbumArtHelper.setCoverFlag(n2);
					} else if (drawable == null) {
						drawable = defaultArt;
					}

					albumArtView.setImageDrawable(drawable);
				} else {
					albumArtView.setImageDrawable(defaultArt);
				}
				
				updateArt(nowPlayingTrack);
				lastCoverId = n2;
			}
			
			// A track is playing, so a HIDDEN panel is brought back as COLLAPSED.
			if (slidingPanel.getPanelState() == PanelState.HIDDEN) {
				slidingPanel.setPanelState(PanelState.COLLAPSED);
			}
			
		} else {
			if (trackProgressBar != null) { 
			    trackProgressBar.setProgress(0);
				trackProgressBar.setMax(0);
			}
			
			titleText.setText(null);
			subtitleText.setText(null);
			// -1 makes the next real track count as both a new track and a new album.
			lastCoverId = -1;
			lastTrackId = -1;
			albumArtView.setImageDrawable(null);
			updateArt(null);
			playButton.setImageDrawable(null);
			previousButton.setAlpha(0);
			nextButton.setAlpha(0);

			// The panel is hidden only when the queue is empty and the panel is collapsed; an
			// expanded panel stays open.
			if (PlaybackController.instance.isQueueEmpty()) {
				if (slidingPanel.getPanelState() == PanelState.COLLAPSED) {
					slidingPanel.setPanelState(PanelState.HIDDEN);	
				}
			} 
		}
		
		onProgressRefresh();
		onArtRefresh();
	}
	
	public boolean isMinimalWidget() {
		if ((this instanceof MinimalisticWidgetActivity)) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Chooses how album colors reach the screen. Unless panel-open mode and track colors are both
	 * on: a visible miniplayer gets the art background, otherwise track colors get updateColors,
	 * otherwise the accent tints run only if some tint option is on. With both modes on,
	 * updateColors always runs, preceded by the art background only when the panel is collapsed. A
	 * null track is passed on as album id -1.
	 */
	public final void updateArt(final Track track) {
        if (!isPanelOpenMode || !showTrackColors) {
            if (isMiniplayerVisible) {
                this.updateBackgroundColor((track != null) ? track.albumId : -1L);
                return;
            }
            if (showTrackColors) {
                this.updateColors(track);
                return;
            }
            if (!isProgressTinted && !isColoredText && !isColoredIcons) {
                return;
            }
            long n = -1L;
            if (track != null) {
                n = track.albumId;
            }
            this.updateIconColors(n);
            return;
        }
        else {
            if (!isPanelOpenMode || this.slidingPanel == null || this.slidingPanel.getPanelState() != PanelState.COLLAPSED) {
                this.updateColors(track);
                return;
            }
            long n2 = -1L;
            if (track != null) {
                n2 = track.albumId;
            }
            this.updateBackgroundColor(n2);
            this.updateColors(track);
        }
    }
	
	/**
	 * Dispatches playback events by action code, as the switch below shows: 1 and 8 refresh the
	 * miniplayer, 2 only the play icon, 36 and 7 show an alert, 14 and 31 rebuild through
	 * refreshState, and 12 and 21 call the empty hooks. Unknown codes are ignored.
	 */
	@Override
	public void onBandChanged(int action) {
		switch (action) {
		case 1:
			if (canUpdateNowPlaying()) {
				updateNowPlaying();
				// Example: a tap recorded 900 ms before this event expands the panel and clears
				// lastTapTime; at 1600 ms nothing happens.
				if (lastTapTime != 0 && System.currentTimeMillis() - lastTapTime < 1500) {
					slidingPanel.setPanelState(PanelState.EXPANDED);
					lastTapTime = 0;
				}
			}
			break;
		case 8:
			// Unlike code 1, this update runs only on the main thread and is dropped elsewhere.
			if (BPUtils.isMainThread() && canUpdateNowPlaying()) {
				updateNowPlaying();
			}
			break;
		case 36:
			// Off the main thread, the alert is re-posted to the decor view as PlaybackUiRunnable
			// code 1, but only while the view has a handler, which it has once attached to a
			// window. Any Throwable is reported instead of thrown.
			try {
				boolean isMainThread2 = BPUtils.isMainThread();
				if (isMainThread2 == false) {
					if (getWindow().getDecorView().getHandler() != null) {
						getWindow().getDecorView().post(new PlaybackUiRunnable(this, 1));
					}
				} else {
					if (this.subtitleText != null && this.titleText != null) {
						titleText.setTranslationX(0.0f);
						subtitleText.setTranslationX(0.0f);
						titleText.setAlpha(1.0f);
						subtitleText.setAlpha(1.0f);
					}
					// Any alert still showing is cancelled first so that only this message is
					// visible; the text reset beforehand undoes a half-played slide animation.
					Crouton.cancelAllCroutons();
					Crouton.showText(this, R.string.error_unsupported_track, Style.ALERT);
				}
			} catch (Throwable e) {
				BPUtils.reportError(e);
			}
			break;
		case 7:
			try {
				boolean isMainThread3 = BPUtils.isMainThread();
				if (isMainThread3 == false) {
					if (getWindow().getDecorView().getHandler() != null) {
						getWindow().getDecorView().post(new PlaybackUiRunnable(this, 2));
					}
				} else {
					if (this.subtitleText != null && this.titleText != null) {
						titleText.setTranslationX(0.0f);
						subtitleText.setTranslationX(0.0f);
						titleText.setAlpha(1.0f);
						subtitleText.setAlpha(1.0f);
					}
					Crouton.cancelAllCroutons();
					Crouton.showText(this, R.string.error_loading_track, Style.ALERT);
				}
			} catch (Throwable e) {
				BPUtils.reportError(e);
			}
			break;
		case 14:
			// A finishing activity is not rebuilt.
			if (BPUtils.isMainThread() && !isFinishing()) {
				// Runs only on the main thread; calls from other threads are dropped.
				refreshState();
			}
			break;
        case 12:
            onProgressRefresh();
            break;
        case 21:
            onArtRefresh();
            break;
        // Unlike 14, this clears the library caches and calls refreshState without a thread or
        // finishing check.
        case 31:
			LibraryHelper.clearCaches();
			refreshState();
			break;
		// Swaps only the play/pause image and leaves text, art and progress untouched.
		case 2:
			if (canUpdateNowPlaying()) {
				if (PlaybackController.instance.isPlaying()) {
					playButton.setImageDrawable(alternateCoverDrawable);
				} else {
					playButton.setImageDrawable(normalCoverDrawable);
				}
			}
			break;
		}
	}
	
	/**
	 * A light list gets a fixed opaque color; otherwise the theme's placeholder drawable is used.
	 */
	public void setCorrectBackground(ListView lv) {
		if (isLightBackground) {
			lv.setBackgroundColor(0xffdddddd);	
		} else {
			lv.setBackgroundDrawable(themeHelper.getPlaceholderDrawable(this));		
		}
	}
	
	/**
	 * Builds the art background for album id n and records n in lastBackgroundId, so a repeat call
	 * with the same id does nothing. The root layout changes only outside panel-open mode with
	 * track colors, and a copy of the drawable goes to the bottom panel or window when the panel
	 * is expanded or translucent panel-open mode is on. For example, after the no-track state (-1)
	 * an album 42 background is set directly, and a following album 43 fades in over 350 ms.
	 */
	public final void updateBackgroundColor(final long n) {
        final boolean showTrackColors = this.showTrackColors;
        if (n != lastBackgroundId) {
            // Albums flagged as coverless use the default art without a lookup; a null result
            // leads to the plain color fallback below.
            final FilteredBitmapDrawable artwork = AlbumArtHelper.hasCoverFlag(n) ? defaultArt : AlbumArtHelper.getSmallCover(this, n, defaultArt);
            if (artwork != null) {
                final int fallbackColor = this.getFallbackColor();
                OffsetBitmapDrawable offsetBitmapDrawable;
                // A fallback value of 0 adds no offset. Wide screens and portrait put the value in
                // the first offset slot, landscape in the second.
                if (fallbackColor == 0) {
                    offsetBitmapDrawable = BPUtils.createBackgroundDrawableWithParams(artwork, this, this.useBlurArt, n, BPUtils.getStatusBarHeight(this), 0, 0);
                }
                else if (isWideScreen) {
                    offsetBitmapDrawable = BPUtils.createBackgroundDrawableWithParams(artwork, this, this.useBlurArt, n, BPUtils.getStatusBarHeight(this), fallbackColor, 0);
                }
                else if (BPUtils.isPortrait(getResources())) {
                    offsetBitmapDrawable = BPUtils.createBackgroundDrawableWithParams(artwork, this, this.useBlurArt, n, BPUtils.getStatusBarHeight(this), fallbackColor, 0);
                }
                else {
                    offsetBitmapDrawable = BPUtils.createBackgroundDrawableWithParams(artwork, this, this.useBlurArt, n, BPUtils.getStatusBarHeight(this), 0, fallbackColor);
                }
                // -1 marks the first background after the no-track state, which is set directly
                // with no fade; other changes fade in over 350 ms.
                if (!this.isPanelOpenMode || !showTrackColors) {
                    if (lastBackgroundId == -1L) {
                        rootLayout.setBackgroundDrawable(offsetBitmapDrawable);
                    }
                    else {
                        BPUtils.addBackgroundLayer(rootLayout, offsetBitmapDrawable, 350);
                    }
                }
                if (offsetBitmapDrawable != null && ((this.slidingPanel != null && this.slidingPanel.getPanelState() == PanelState.EXPANDED) || (this.isTranslucentMode() && this.isPanelOpenMode))) {
                    // The copy uses zero offsets and the same color filter as the root drawable.
                    final OffsetBitmapDrawable offsetBitmapDrawable2 = new OffsetBitmapDrawable(offsetBitmapDrawable.bitmap, 0, 0, 0);
                    offsetBitmapDrawable2.setColorFilter(offsetBitmapDrawable.paint.getColorFilter());
                    if (this.isTranslucentMode()) {
                        BPUtils.addBackgroundLayer(this.bottomPanelView, offsetBitmapDrawable2, 350);
                    }
                    else {
                        BPUtils.setWindowBackgroundLayer(getWindow(), offsetBitmapDrawable2, 350);
                    }
                }
                // Runs before lastBackgroundId is updated, so updateGradient sees the same
                // first-after-empty case and skips its own fade.
                this.updateGradient(n);
                if (this.isProgressTinted || this.isColoredText || this.isColoredIcons) {
                    this.updateIconColors(n);
                }
            }
            else {
                // Without artwork, a plain layer in defaultBackgroundColor fades in over 350 ms.
                BPUtils.addBackgroundLayer(rootLayout, new ColorDrawable(defaultBackgroundColor), 350);
            }
            // Recorded in both branches, so a missing cover for the same id is not retried on the
            // next call.
            lastBackgroundId = n;
        }
    }

    /**
     * Snaps both text views to no offset and full alpha, then lets textAnimator, when one is set,
     * play its entry animation.
     */
    public final void resetTextPositions() {
        if (this.titleText != null) {
            this.titleText.setTranslationX(0.0f);
            this.titleText.setAlpha(1.0f);
            if (textAnimator != null) {
                textAnimator.animateIn(this.titleText);
            }
        }
        if (this.subtitleText != null) {
            this.subtitleText.setTranslationX(0.0f);
            this.subtitleText.setAlpha(1.0f);
            if (textAnimator != null) {
                textAnimator.animateIn(this.subtitleText);
            }
        }
    }

    /**
     * True when either track colors or the miniplayer background are on; updateSystemUi uses it.
     */
    public final boolean isPanelActive() {
        return this.showTrackColors || this.isMiniplayerVisible;
    }
    
    /**
     * Rereads the colored-text and colored-button options. When an option turns off, the colors it
     * applied are undone first: text goes back to the same default pair applyTextStyles sets, and
     * button filters are removed. The new values are then stored. The buttons must be bound.
     */
    public final void loadColorPreferences() {
        final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        final boolean b = defaultSharedPreferences.getBoolean("color_ui_now_playing_text", false);
        if (this.isColoredText && !b) {
            this.setTextColors(-1, -1711276033);
        }
        this.isColoredText = b;
        final boolean useColorButtons = NowPlayingFragment.useColorButtons(this);
        if (!useColorButtons && this.isColoredIcons) {
            nextButton.setColorFilter((ColorFilter)null);
            previousButton.setColorFilter((ColorFilter)null);
            playButton.setColorFilter((ColorFilter)null);
        }
        this.isColoredIcons = useColorButtons;
    }

    /**
     * When the progress bar option is on and no bar is bound yet, the gradient strip is hidden and
     * the bar is looked up, shown and given its tint setting. A bar that is already bound and
     * visible only has its tint setting and the strip's visibility refreshed; the strip stays
     * hidden for the futuristic theme or while the option is on. gradientView must be bound on
     * both paths.
     */
    public final void updateProgressBar() {
        final boolean trackProgressBar = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("track_progressbar", false);
        if (trackProgressBar && this.trackProgressBar == null) {
            gradientView.setVisibility(View.GONE);
            this.trackProgressBar = (ProgressBar)this.findViewById(R.id.progress_smallplayer);
            if (this.trackProgressBar != null) {
                this.trackProgressBar.setVisibility(View.VISIBLE);
                this.isProgressTinted = Prefs.isColorUiSeekbar(this);
            }
        }
        else if (this.trackProgressBar != null && this.trackProgressBar.getVisibility() == View.VISIBLE) {
            this.isProgressTinted = Prefs.isColorUiSeekbar(this);
            if (this.themeHelper instanceof FuturisticTheme || trackProgressBar) {
                gradientView.setVisibility(View.GONE);
            }
            else {
                gradientView.setVisibility(View.VISIBLE);
            }
        }
    }
	
    /**
     * Derives the primary color for the track's album and fades both gradient drawables toward it.
     * A light theme uses the dominant color and a dark theme the vibrant one. A cached value of -1
     * means nothing is cached: the color is then computed from the cover, with the dark-vibrant
     * result darkened by factor 0.7. A constant is used when the art is missing or is the default.
     * Any Throwable is reported, so a failed palette never breaks playback updates.
     */
    public final void updateColors(final Track obj) {
        Objects.toString(obj);
        final boolean isLightTheme = this.isLightTheme;
        try {
            long hCover = -1L;
            int primaryColor;
            int color;
            if (obj != null) {
                hCover = obj.albumId;
            }
            if (isLightTheme) {
                color = AlbumArtHelper.getDominantColor(hCover);
            }
            else {
                color = AlbumArtHelper.getVibrantColor(hCover);
            }
            primaryColor = color;
            if (color == -1) {
                FilteredBitmapDrawable artwork = defaultArt;
                if (!AlbumArtHelper.hasCoverFlag(hCover)) {
                    artwork = AlbumArtHelper.getSmallCover(this, hCover, defaultArt);
                }
                if (artwork != null && artwork != this.defaultArt) {
                    if (this.isLightTheme) {
                        primaryColor = AlbumArtHelper.computeDominantColor(hCover, artwork);
                    }
                    else {
                        primaryColor = AlbumArtHelper.darken(AlbumArtHelper.computeDarkVibrantColor(hCover, artwork), 0.7f);
                    }
                }
                else {
                    primaryColor = -16250872;
                }
            }
            // Gradient and accent tints run before the fades start, using the same album id.
            updateGradient(hCover);
            if (isProgressTinted || isColoredText || isColoredIcons) {
                updateIconColors(hCover);
            }
            // The primary fade starts before updateSystemUi, which reads the primary drawable's
            // fromColor.
            primaryGradientDrawable.animateTo(primaryColor);
            if (this.isLightTheme) {
                this.updateSystemUi();
            }
            if (this.isLightTheme) {
                // In a light theme the text takes a contrasting color, with the subtitle at alpha
                // 120 of 255. Buttons take that color when colored buttons are on; otherwise they
                // get the dark filter only when the primary color does not need light text.
                final int contrastingColor = AlbumArtHelper.getContrastingColor(primaryColor, hCover);
                this.setTextColors(contrastingColor, AccentColorUtils.withAlpha(contrastingColor, 120));
                if (this.isColoredIcons) {
                    playButton.setColorFilter(contrastingColor);
                    previousButton.setColorFilter(contrastingColor);
                    nextButton.setColorFilter(contrastingColor);
                }
                else {
                    this.setIconTint(!AccentColorUtils.needsLightText(primaryColor));
                }
            }
            // The secondary fade, used as the root background by applyBackground, is retargeted
            // last, to the same color.
            secondaryGradientDrawable.animateTo(primaryColor);
        }
        catch (Throwable t) {
            BPUtils.reportError(t);
        }
    }

    /**
     * Computes one muted accent and tints whichever of progress bar, text and buttons are enabled.
     * A cached muted value of -1 triggers computation from the cover. A missing drawable or the
     * value -16777216 ends up as -10066330.
     */
    public final void updateIconColors(final long n) {
        int mutedColor = AlbumArtHelper.getMutedColor(n);
        if (mutedColor == -1) {
            FilteredBitmapDrawable filteredBitmapDrawable = defaultArt;
            if (!AlbumArtHelper.hasCoverFlag(n)) {
                filteredBitmapDrawable = AlbumArtHelper.getSmallCover(this, n, defaultArt);
            }
            mutedColor = ((filteredBitmapDrawable == null) ? -16777216 : AlbumArtHelper.computeMutedColor(n, filteredBitmapDrawable));
        }
        if (mutedColor == -16777216) {
            mutedColor = -10066330;
        }
        // The progress bar takes the first blend of the muted color; text and buttons take a
        // second blend built on top of it.
        final int addColors = AccentColorUtils.addColors(mutedColor, -14211289);
        if (this.isProgressTinted && this.trackProgressBar != null) {
            DialogUtils.tintProgressBar(this.trackProgressBar, addColors);
        }
        final int addColors2 = AccentColorUtils.addColors(addColors, -14408668);
        if (this.isColoredText) {
            this.setTextColors(addColors2, AccentColorUtils.withAlpha(addColors2, 120));
        }
        if (this.isColoredIcons) {
            playButton.setColorFilter(addColors2);
            // Previous and next are tinted only while visible, so hidden buttons keep their
            // current filter.
            if (previousButton.getVisibility() == View.VISIBLE) {
                previousButton.setColorFilter(addColors2);
            }
            if (nextButton.getVisibility() == View.VISIBLE) {
                nextButton.setColorFilter(addColors2);
            }
        }
    }

	
	/**
	 * Builds a horizontal three-stop gradient with the muted color blended in the middle and fully
	 * transparent copies of it at both ends. It uses the same lookup and fallback as
	 * updateIconColors and does nothing while gradientView is unbound.
	 */
	public final void updateGradient(final long n) {
        if (gradientView != null) {
            int n2 = AlbumArtHelper.getMutedColor(n);
            if (n2 == -1) {
                FilteredBitmapDrawable filteredBitmapDrawable = defaultArt;
                if (!AlbumArtHelper.hasCoverFlag(n)) {
                    filteredBitmapDrawable = AlbumArtHelper.getSmallCover(this, n, defaultArt);
                }
                n2 = ((filteredBitmapDrawable == null) ? -16777216 : AlbumArtHelper.computeMutedColor(n, filteredBitmapDrawable));
            }
            if (n2 == -16777216) {
                n2 = -10066330;
            }
            final int withAlpha = AccentColorUtils.withAlpha(n2, 0);
            final int[] array = new int[3];
            array[0] = withAlpha;
            array[1] = AccentColorUtils.addColors(n2, -14540254);
            array[2] = withAlpha;
            final GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, array);
            // Reads lastBackgroundId before updateBackgroundColor records the new id. -1 sets the
            // gradient directly, any other value fades it in over 400 ms.
            if (lastBackgroundId == -1) {
                gradientView.setImageDrawable(gradientDrawable);
            }
            else {
                BPUtils.setImageWithFade(gradientView, gradientDrawable, 400);
            }
        }
    }
	
	/**
	 * When isPickingResult is set, 0xf000000 is ORed into the code; for example 1 becomes
	 * 0xf000001, and 0 becomes 0xf000000.
	 */
	public final void finishWithResult(int resultCode) {
		if (isPickingResult) {
			resultCode = (resultCode | 0xf000000);
		}
		setResult(resultCode);
		this.finish();
	}
	
	/**
	 * These listeners are built at field initialization and only keep a reference to this
	 * activity; refreshTrackList attaches the item listeners to the drawer list.
	 */
	public final PanelClickListener titleClickListener = new PanelClickListener(this);
	public final ShowPanelTask controlClickListener = new ShowPanelTask(this);
	public final PlaylistItemClickListener itemClickListener = new PlaylistItemClickListener(this);
	public final ItemLongClickListener itemLongClickListener = new ItemLongClickListener(this, 3);

    /**
     * Same dialog as showImportDialog, but for PlaylistImportTask. There is no Cancel button and
     * no BackupFile, so back-key cancellation with CancelTaskListener code 1 is the only way to
     * stop the task.
     */
    public final void showImportProgress() {
        final ProgressDialog d = new ProgressDialog(this);
        d.setIndeterminate(true);
        d.setMessage(this.getString(R.string.importing));
        d.setCanceledOnTouchOutside(false);
        d.setCancelable(true);
        final AsyncTask result = new PlaylistImportTask(this, d).executeOnExecutor(BPUtils.backgroundExecutor, new Void[]{null});
        d.setOnCancelListener(new CancelTaskListener(result, 1));
        d.show();
    }
	
	/**
	 * The secondary fade goes on the root layout, the primary on the bottom panel in translucent
	 * mode or on the window otherwise. Both rootLayout and, in translucent mode, bottomPanelView
	 * must be bound.
	 */
	public void applyBackground() {
        rootLayout.setBackgroundDrawable(secondaryGradientDrawable);
        if (this.isTranslucentMode()) {
            this.bottomPanelView.setBackgroundDrawable(primaryGradientDrawable);
        }
        else {
            this.getWindow().setBackgroundDrawable(primaryGradientDrawable);
        }
        // Progress 0 restarts the fade, and the shadow follows isTablet.
        primaryGradientDrawable.setProgress(0.0f);
        primaryGradientDrawable.showShadow = this.isTablet;
        primaryGradientDrawable.invalidateSelf();
        if (this.isTablet) {
            final int navigationBarHeight = BPUtils.getNavigationBarHeight(this);
            // A zero navigation bar height turns the shadow back off; otherwise the shadow is
            // exactly as tall as the bar.
            if (navigationBarHeight == 0) {
                primaryGradientDrawable.showShadow = false;
                primaryGradientDrawable.invalidateSelf();
            }
            else {
                primaryGradientDrawable.shadowHeight = navigationBarHeight;
            }
        }
    }
	
	/**
	 * Binds the panel, controller and pager from the layout, so setContentView must come first. It
	 * pads the pager and bottom panel around system bars, installs the pager adapter and registers
	 * this activity for panel slides. bottomPanelView must already be set for the translucent
	 * tablet branch.
	 */
	public void initViews() {
        slidingPanel = (SlidingUpPanelLayout)this.findViewById(R.id.main_layout);
        slidingPanel.setScrollableViewHelper(new ViewScrollHelper());
        controllerLayout = this.findViewById(R.id.layout_musiccontroller);
        nowPlayingPager = (FixedViewPager)this.findViewById(R.id.viewpager_nowplaying);
        if (hasAlbumLayout()) {
            // In tablet mode album layouts keep their padding as is; otherwise the pager is pushed
            // below the status bar unless the status cover is drawn.
            if (!Prefs.tabletMode) {
                if (this.isStatusCoverEnabled()) {
                    nowPlayingPager.setPadding(0, 0, 0, 0);
                }
                else {
                    nowPlayingPager.setPadding(0, BPUtils.getStatusBarHeight(this), 0, 0);
                }
            }
        }
        else if (this.isTranslucentMode() && this.isTablet) {
            if (this.isStatusCoverEnabled() || Prefs.tabletMode) {
                nowPlayingPager.setPadding(0, 0, 0, 0);
            }
            else {
                nowPlayingPager.setPadding(0, BPUtils.getStatusBarHeight(this), 0, 0);
            }
            // The bottom panel is padded by the navigation bar height only when the bar exists and
            // has height; later inset changes go to insetsListener.
            final int navigationBarHeight = BPUtils.getNavigationBarHeight(this);
            if (navigationBarHeight > 0 && BPUtils.hasNavigationBar(this)) {
                this.bottomPanelView.setPadding(0, 0, 0, navigationBarHeight);
            }
            else {
                this.bottomPanelView.setPadding(0, 0, 0, 0);
            }
            ViewCompat.setOnApplyWindowInsetsListener(this.bottomPanelView, this.insetsListener);
        }
        // Unlike refreshPages, this always creates a new adapter, and the scroll effect is applied
        // before setAdapter.
        final FragmentListPagerAdapter fragmentListPagerAdapter = new FragmentListPagerAdapter(this.getSupportFragmentManager());
        fragmentListPagerAdapter.fragments = this.createPagerFragments();
        try {
        	fragmentListPagerAdapter.notifyDataSetChanged();
        } catch (IllegalStateException e) {
        }
        ActivityLauncher.applyScrollEffectToFixedPager(nowPlayingPager, this);
        nowPlayingPager.setAdapter(fragmentListPagerAdapter);
        // The pager starts fully transparent and stays invisible until its alpha is raised.
        nowPlayingPager.setAlpha(0.0f);
        slidingPanel.setShadowHeight(0);
        // The panel shadow is turned off before this activity starts receiving slide callbacks.
        slidingPanel.addPanelSlideListener(this);
    }
	
	/**
	 * Styles the miniplayer text from preferences; titleText and subtitleText must be bound.
	 * Centered text, on by default, uses a bold 13 sp title. The other layout uses a 15 sp regular
	 * title and a light subtitle on screens of 320 dpi or more. Both end with the default color
	 * pair that loadColorPreferences also restores.
	 */
	public final void applyTextStyles() {
        final Typeface regularTypeface = TypefaceLoader.getRegularTypeface(this);
        final Typeface lightTypeface = TypefaceLoader.getLightTypeface(this);
        // A TextView scrolls its marquee only while selected, so this keeps long titles moving.
        titleText.setSelected(true);
        if (Prefs.isTrackRoundCorners(this)) {
            final CardView cardView = (CardView)this.findViewById(R.id.cardview_miniplayer);
            if (cardView != null) {
                cardView.setRadius((float)BPUtils.dpToPixelsInt(this, 5));
            }
        }
        // Rounded corners apply only when the card view exists in the layout, with a 5 dp radius.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("miniplayer_center_text", true)) {
            final Typeface boldTypeface = TypefaceLoader.getBoldTypeface(this);
            titleText.setTextSize(13.0f);
            titleText.setGravity(81);
            subtitleText.setGravity(49);
            titleText.setTypeface(boldTypeface);
            subtitleText.setTypeface(regularTypeface);
        }
        else {
            titleText.setTextSize(15.0f);
            titleText.setGravity(83);
            subtitleText.setGravity(51);
            titleText.setTypeface(regularTypeface);
            if (this.getResources().getDisplayMetrics().densityDpi >= 320) {
                subtitleText.setTypeface(lightTypeface);
            }
            else {
                subtitleText.setTypeface(regularTypeface);
            }
        }
        this.setTextColors(-1, -1711276033);
    }
	
	/**
	 * True only with isTablet set, a classic theme and the draw_status_cover option on; initViews
	 * then drops the status bar padding.
	 */
	public final boolean isStatusCoverEnabled() {
        if (isTablet && this.themeHelper != null && this.themeHelper.isClassic() && PreferenceManager.getDefaultSharedPreferences(this).getBoolean("draw_status_cover", false)) {
            return true;
        }
        return false;
    }
	
	/**
	 * Handles only request 428 with at least one result, and the first result picks the branch: 0
	 * and -1 are the platform's granted and denied codes. Each permission is then checked against
	 * its own result. Storage and media audio grants call onStoragePermissionGain, and other
	 * grants and denials dispatch numbered events. Each denied storage permission shows a snackbar
	 * with a Settings action.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if (requestCode == 428 && grantResults.length > 0) {
			// A result list whose first entry is neither code is ignored entirely.
			if (grantResults[0] == 0) {
				for (int i = 0; i < permissions.length; i++) {
					final String permission = permissions[i];
					if ("android.permission.READ_PHONE_STATE".equals(permission) && grantResults[i] == 0) {
						PlaybackController.instance.eventHandler.dispatch(29);
					} else if ("android.permission.WRITE_EXTERNAL_STORAGE".equals(permission) && grantResults[i] == 0) {
						onStoragePermissionGain();
					} else if ("android.permission.READ_EXTERNAL_STORAGE".equals(permission) && grantResults[i] == 0) {
						onStoragePermissionGain();
					} else if ("android.permission.READ_MEDIA_AUDIO".equals(permission) && grantResults[i] == 0) {
						// SDK 33+ asks for media audio instead of external storage.
						onStoragePermissionGain();
					} else if ("android.permission.RECORD_AUDIO".equals(permission) && grantResults[i] == 0) {
						this.refreshState();
						PlaybackController.instance.eventHandler.dispatch(30);
					}
				}
			} else if (grantResults[0] == -1) {
				// Storage is checked per permission, so a request with both read and write denied
				// shows the snackbar and dispatches the event twice.
				for (int i = 0; i < permissions.length; i++) {
					final String permission = permissions[i];
					if ("android.permission.RECORD_AUDIO".equals(permission) && grantResults[i] == -1) {
						PlaybackController.instance.eventHandler.dispatch(39);
					} else if (("android.permission.WRITE_EXTERNAL_STORAGE".equals(permission) || "android.permission.READ_EXTERNAL_STORAGE".equals(permission)) && grantResults[i] == -1) {
						final Snackbar2 snackbar = Snackbar2.make(this.nowPlayingPager, "Storage permission is required to read audio files and covers properly.", 0);
						snackbar.setAction(R.string.Settings, new ItemClickListener(this, 14));
						DialogUtils.styleSnackbar(snackbar, this);
						// The snackbar stays up for 8000 ms, set after styling and before show.
						snackbar.duration = 8000;
						snackbar.show();
						PlaybackController.instance.eventHandler.dispatch(40);
					}
				}
			}
		}
	}
	
	// The served panel library tracks one scrollable view: the second (lyrics or queue list)
	// wins while set, otherwise the first is used.
	public View scrollableView1;
	public View scrollableView2;

	/**
	 * If no view has been set as the second one, the panel switches to this view; before initViews
	 * binds slidingPanel the view is only stored.
	 */
	public void setScrollableView1(View v) {
        scrollableView1 = v;
        if (slidingPanel != null) {
            slidingPanel.setScrollableView(scrollableView2 != null ? scrollableView2 : v);
        }
    }
    
    /**
     * Passing null hands scrolling back to the first view, which may itself be null.
     */
    public void setScrollableView2(View v) {
        scrollableView2 = v;
        if (slidingPanel != null) {
            slidingPanel.setScrollableView(v != null ? v : scrollableView1);
        }
    }

	/**
	 * The handler is created lazily on the calling thread's looper, and the update task is posted
	 * only when a progress bar exists.
	 */
	@Override
	public void onResume() {
		if (trackProgressBar != null) {
			if (uiHandler == null) {
				uiHandler = new Handler();
			}
			// posted before super.onResume, so the task runs on a later pass of the message loop,
			// not during this call.
			uiHandler.post(delayedUpdateTask);
		}
		super.onResume();
	}

	/**
	 * The handler is dropped along with its pending task, so onResume always starts from a fresh
	 * handler and the task is never posted twice.
	 */
	@Override
	public void onPause() {
		if (uiHandler != null) {
			uiHandler.removeCallbacks(delayedUpdateTask);
			uiHandler = null;
		}
		
		// An IndexOutOfBoundsException from the base class pause is reported instead of crashing
		// the app.
		try {
			super.onPause();
		} catch (IndexOutOfBoundsException e) {
			BPUtils.reportError(e);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}
	/**
	 * Seeks only when the finger is released, so dragging does not seek at every step. When
	 * playback is stopped, notifyPositionChanged is also called, because no running playback would
	 * report the new position.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		final PlaybackController gi = PlaybackController.instance;
		gi.seekTo(seekBar.getProgress());
		if (!gi.isPlaying()) {
			gi.notifyPositionChanged();
		}
	}
}
