/*
 * Provides the shared base activity for screens that carry a sliding now-playing panel over a
 * themed layout. onCreate picks a theme from the accent setting, derives primary and secondary
 * colors, inflates the subclass layout from getLayoutResId and, only when canUpdateNowPlaying is
 * true, wires up the mini player, drawer and panel backgrounds. The panel callbacks onPanelSlide
 * and onPanelStateChanged cross-fade the mini controller, the now-playing pager and the gradient
 * divider. They also swap the window background between flat colors and track art, and use
 * lastGradientId so the same art is not loaded twice. Key handling, the menu-key binding and
 * activity results lead back into refreshState, which reloads the theme and colors.
 */
package app.ui4;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.view.ViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.analytics.AnalyticsTracker;
import app.ui.bitmap.Controller;
import app.drawable.FilteredBitmapDrawable;
import app.drawable.OffsetBitmapDrawable;
import app.settings.EventDispatcher;
import app.library.AlbumArtHelper;
import app.library.LibraryHelper;
import app.library.LibraryQueries;
import app.library.MediaDialogs;
import app.library.PlaybackController;
import app.library.Prefs;
import app.library.ActivityLauncher;
import app.tree.ItemClickListener;
import app.media.Track;
import app.scanner.MusicPlaybackService;
import app.settings.SettingsLauncher;
import app.theme.ThemeProvider;
import app.ui2.AccentColorUtils;
import app.ui2.DefaultArtCache;
import app.ui2.SplitColorDrawable;
import app.ui2.SplitDrawableState;
import app.ui5.NowPlayingFragment;
import app.util.DialogUtils;
import app.widget.Snackbar2;
import com.ixvivio.bpcommon.activity.AlbumActivity;
import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Subclasses supply the layout through getLayoutResId. When canUpdateNowPlaying is true, that
 * layout must contain the mini-player ids looked up in onCreate, because several of those lookups
 * are used without null checks.
 */
public abstract class BaseSlidingActivity extends NowPlayingBaseActivity {
    /**
     * Set in onCreate and true when the secondary (accent) color is not dark. Text and back icons
     * are then drawn dark so they stay readable on a light bar.
     */
    public boolean darkTheme;

    /**
     * Does nothing, and final so subclasses cannot override it.
     */
    @Override
    public final void onPageSelected2(int position) {
    }

    /**
     * Read once in onCreate inside setContentView. If inflating it throws OutOfMemoryError, the
     * activity shows a toast and finishes.
     */
    public abstract int getLayoutResId();

    /**
     * Becomes defaultPrimaryColor in onCreate, which paints the window background and main_layout.
     * Overriding it changes both.
     */
    public int getPlayerColor() {
        return DialogUtils.getPlayerColor(this);
    }

    @Override
    public boolean canUpdateNowPlaying() {
        // Only AlbumActivity instances pass this check, and it gates the panel setup in onCreate
        // as well as the now-playing work in refreshState, onResume, onMusicPlayed and the
        // back-key handling.
        return this instanceof AlbumActivity;
    }

    public final void applyTextColorById(int i) {
        // A missing id yields null, which applyTextColors ignores.
        applyTextColors((TextView) findViewById(i));
    }

    public final void applyTextColors(TextView textView) {
        if (textView != null) {
            // MEASURED_STATE_MASK is opaque black here, so a light accent gets black text and a
            // translucent dark hint.
            if (this.darkTheme) {
                textView.setTextColor(ViewCompat.MEASURED_STATE_MASK);
                textView.setHintTextColor(1426063360);
                return;
            }
            // -1 is opaque white, used on dark accents.
            textView.setTextColor(-1);
            textView.setHintTextColor(1442840575);
        }
    }

    public final void bindClickById(int i) {
        // Throws NullPointerException if the id is not in the current layout, since the lookup is
        // not null-checked.
        findViewById(i).setOnClickListener(new ItemClickListener(this, 17));
    }

    public final void applyBackIcon(View view) {
        // Null or non-ImageView views are skipped silently.
        if (view != null && (view instanceof ImageView)) {
            ((ImageView) view).setImageResource(this.darkTheme ? R.drawable.ic_back_black : R.drawable.ic_action_back);
        }
    }

    /**
     * Returns true when the menu key was consumed, and false only for a stored binding that
     * matches none of the known labels, so the caller can fall back.
     */
    @Override
    public boolean handleMenuBinding() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // On the first press no binding is stored yet, so the chooser dialog is shown instead of
        // any action.
        if (!sharedPreferences.contains("menu_binding")) {
            MediaDialogs.showMenuKeyActionDialog(this);
            return true;
        }
        // If Prefs cannot be loaded, the binding falls back to "Open Search".
        String string = !Prefs.ensurePrefs(this) ? "Open Search" : Prefs.prefs.getString("menu_binding", "Open Search");
        if (string.equals("Open Search")) {
            ActivityLauncher.openSearch(this);
            return true;
        } else if (string.equals("Next Track")) {
            PlaybackController.instance.next();
            return true;
        } else if (string.equals("Play/Pause Music")) {
            PlaybackController.instance.togglePlayPause();
            return true;
        } else if (string.equals("Open Settings")) {
            SettingsLauncher.openSettings(this);
            return true;
        } else if (string.equals("Show Equalizer")) {
            // The key is still consumed when the stock equalizer check fails, so nothing else
            // happens on that press.
            if (LibraryQueries.isStockEqualizer(this)) {
                LibraryQueries.openEqualizer(this);
            }
            return true;
        } else if (string.equals("Show Now Playing")) {
            // slidingPanel can be null on screens without the panel; the key is consumed either
            // way.
            if (this.slidingPanel != null) {
                this.slidingPanel.setPanelState(PanelState.EXPANDED);
            }
            return true;
        }
        return false;
    }

    @Override
    public void refreshLibrary() {
        refreshState();
    }

    @Override
    public void refreshState() {
        if (canUpdateNowPlaying()) {
            this.themeHelper = ThemeProvider.getTheme(this);
            this.lastTrackId = -1L;
            loadColorPreferences();
            refreshPages();
            refreshTrackList();
            updateNowPlaying();
        }
        // Set on every refresh, including screens that skip the now-playing work.
        this.isPickingResult = true;
        if (!isMinimalWidget()) {
            // -1 is RESULT_OK, which tells the caller that something changed, unless this is the
            // minimal widget.
            setResult(-1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only request 422 is handled here, and a result of 0 (RESULT_CANCELED) is ignored. Every
        // request still reaches super below.
        if (requestCode == 422 && resultCode != 0) {
            Integer.toHexString(resultCode);
            boolean z = BPUtils.sdkAtLeast22;
            if (resultCode == -1) {
                refreshState();
            } else if (resultCode != 0) {
                // A result equal to exactly 0x0F000000 refreshes and does not finish.
                if (resultCode == 251658240) {
                    refreshState();
                } else {
                    // The 0x0F000000 bits request a refresh; the remaining bits are passed on as the result.
                    if ((resultCode & 251658240) == 251658240) {
                        this.isPickingResult = true;
                    }
                    // The mask clears the flag bits, so 0x0F000005 sets isPickingResult and then
                    // finishes with 5. A result of 0x0F000000 never gets here, and the zero check
                    // stops finishWithResult from running with an empty code.
                    int remainingCode = resultCode & 0xf0ffffff;
                    if (remainingCode != 0) {
                        finishWithResult(remainingCode);
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Runs before super.onCreate and before any resource is read below.
        BPUtils.applyForcedLanguage(this);
        super.onCreate(bundle);
        if (hasAlbumLayout()) {
            AccentColorUtils.applyThemeToActivity(this);
        } else {
            // Accent values 1 to 18 each select a transparent theme variant, and any other value
            // keeps the manifest theme. setTheme has to run before setContentView for the theme to
            // apply to the inflated views.
            switch (AccentColorUtils.getAccentColor(this)) {
                case 1:
                    setTheme(R.style.Theme_Transparent);
                    break;
                case 2:
                    setTheme(R.style.Theme_Transparent_Purple);
                    break;
                case 3:
                    setTheme(R.style.Theme_Transparent_Yellow);
                    break;
                case 4:
                    setTheme(R.style.Theme_Transparent_Green);
                    break;
                case 5:
                    setTheme(R.style.Theme_Transparent_Blue);
                    break;
                case 6:
                    setTheme(R.style.Theme_Transparent_Red);
                    break;
                case 7:
                    setTheme(R.style.Theme_Transparent_PinkRed);
                    break;
                case 8:
                    setTheme(R.style.Theme_Transparent_Orange);
                    break;
                case 9:
                    setTheme(R.style.Theme_Transparent_BlueGrey);
                    break;
                case 10:
                    setTheme(R.style.Theme_Transparent_Teal);
                    break;
                case 11:
                    setTheme(R.style.Theme_Transparent_LimeGreen);
                    break;
                case 12:
                    setTheme(R.style.Theme_Transparent_Gold);
                    break;
                case 13:
                    setTheme(R.style.Theme_Transparent_White);
                    break;
                case 14:
                    setTheme(R.style.Theme_Transparent_Black);
                    break;
                case 15:
                    setTheme(R.style.Theme_Transparent_Indigo);
                    break;
                case 16:
                    setTheme(R.style.Theme_Transparent_Brown);
                    break;
                case 17:
                    setTheme(R.style.Theme_Transparent_Mint);
                    break;
                case 18:
                    setTheme(R.style.Theme_Transparent_TealLight);
                    break;
            }
        }
        if (!canUpdateNowPlaying()) {
            // Screens without the panel get a black navigation bar.
            getWindow().setNavigationBarColor(ViewCompat.MEASURED_STATE_MASK);
        }
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            // The system action bar is hidden; the layout's own layout_actionbar view takes its
            // place.
            supportActionBar.hide();
        }
        this.defaultSecondaryColor = DialogUtils.getAccentColor(this);
        this.defaultPrimaryColor = getPlayerColor();
        getWindow().setBackgroundDrawable(new ColorDrawable(this.defaultPrimaryColor));
        if (!(hasAlbumLayout() || canUpdateNowPlaying())) {
            // Plain screens tint the status bar with a brightened accent (factor 0.94); panel and
            // album screens set their status bar further down.
            getWindow().setStatusBarColor(AccentColorUtils.brightenColor(this.defaultSecondaryColor, 0.94f));
        }
        this.darkTheme = !AccentColorUtils.isDarkColor(this.defaultSecondaryColor);
        try {
            setContentView(getLayoutResId());
        } catch (OutOfMemoryError e) {
            BPUtils.showShortToast(this, R.string.error_not_enough_memory);
            BPUtils.reportError(e);
            // Returns straight after finish, so none of the view lookups below run against a
            // missing layout.
            finish();
            return;
        }
        View findViewById = findViewById(R.id.layout_actionbar);
        if (findViewById != null) {
            findViewById.setBackgroundColor(this.defaultSecondaryColor);
            ViewCompat.setElevation(findViewById, BPUtils.dpToPixelsInt(this, 8));
            // 8192 is View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, which asks for dark status icons over
            // the light accent bar on API 23 and above.
            if (BPUtils.sdkAtLeast23 && this.darkTheme && Build.VERSION.SDK_INT >= 23) {
                findViewById.setSystemUiVisibility(8192);
            }
        }
        if (Prefs.tabletMode) {
            // 1024 is WindowManager.LayoutParams.FLAG_FULLSCREEN. Prefs.tabletMode is static, so
            // this line sees whatever value it held before the assignment further down.
            getWindow().setFlags(1024, 1024);
        }
        if (canUpdateNowPlaying()) {
            this.isWideScreen = Prefs.isTablet(this);
            // isInitialized holds the portrait check, and isMiniplayerVisible holds the
            // adaptive-background setting. Both choose the window background here and in the panel
            // callbacks.
            this.isInitialized = BPUtils.isPortrait(getResources());
            this.isMiniplayerVisible = Prefs.isAdaptiveBackground(this);
            this.useBlurArt = Prefs.isGradientUi(this);
            Prefs.applyLayout(this);
            this.showTrackColors = false;
            this.defaultArt = DefaultArtCache.loadAlbumSmallArt(this);
            // The assignment inside the condition runs only when the adaptive background is off.
            // Otherwise showTrackColors stays false, and isLightTheme is read only when the color
            // UI is on.
            if (!this.isMiniplayerVisible && (this.showTrackColors = Prefs.isColorUi(this))) {
                this.isLightTheme = Prefs.isDominatingUi(this);
            }
            Prefs.ensurePrefs(this);
            if (isPanelActive()) {
                // In portrait the window gets a split drawable with an accent top of height 0 over
                // a black bottom. Landscape uses a flat primary or secondary color, depending on
                // the layout.
                if (this.isInitialized) {
                    Window window = getWindow();
                    int i = this.defaultSecondaryColor;
                    SplitColorDrawable splitColorDrawable = new SplitColorDrawable(null);
                    SplitDrawableState splitDrawableState = splitColorDrawable.state;
                    splitDrawableState.topHeight = 0;
                    splitColorDrawable.topPaint.setColor(i);
                    splitColorDrawable.bottomPaint.setColor(ViewCompat.MEASURED_STATE_MASK);
                    window.setBackgroundDrawable(splitColorDrawable);
                } else if (hasAlbumLayout()) {
                    getWindow().setBackgroundDrawable(new ColorDrawable(this.defaultPrimaryColor));
                } else {
                    getWindow().setBackgroundDrawable(new ColorDrawable(this.defaultSecondaryColor));
                }
            } else if (!hasAlbumLayout()) {
                getWindow().setStatusBarColor(this.defaultSecondaryColor);
            }
            Logger.getLogger("org.jaudiotagger").setLevel(Level.OFF);
            setTitle("");
            this.textAnimator = DialogUtils.createTextAnimator(this);
            // With an empty queue, the shared SHUFFLE_ALL track is given localized text so the
            // mini player has something to show. This changes a static object that every screen
            // sees.
            if (PlaybackController.instance.isQueueEmpty()) {
                String string = getString(R.string.Shuffle_Track_Title);
                Track track = Track.SHUFFLE_ALL;
                track.title = string;
                track.artist = getString(R.string.Shuffle_Track_Subtitle);
            }
            this.themeHelper = ThemeProvider.getTheme(this);
            // Overwrites the static tabletMode with the screen-always-on setting, and onKeyDown
            // and onWindowFocusChanged later read that value.
            Prefs.tabletMode = Prefs.isScreenAlwaysOn(this);
            applyPendingTheme();
            if (Prefs.isScreenAlwaysOn(getApplicationContext())) {
                getWindow().setFlags(1024, 1024);
            }
            int currentAccentColor = AccentColorUtils.getCurrentAccentColor(this);
            this.gradientView = (ImageView) findViewById(R.id.img_viewpager_divider);
            // The divider fades from a fixed edge color to the current accent and back. Its alpha
            // is then driven by the panel offset in onPanelSlide.
            this.gradientView.setImageDrawable(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{-16119286, currentAccentColor, -16119286}));
            this.gradientView.setVisibility(View.VISIBLE);
            this.albumArtView = (ImageView) findViewById(R.id.img_artistbio_artistheader);
            this.titleText = (TextView) findViewById(R.id.tv_miniplayer_title);
            this.subtitleText = (TextView) findViewById(R.id.tv_miniplayer_artist);
            initViews();
            this.defaultBackgroundColor = this.themeHelper.getBackgroundColor();
            this.rootLayout = (ViewGroup) findViewById(R.id.layout_minicontroller);
            // The mini-controller root takes the theme background. onPanelSlide also copies its
            // background when the same track's art is needed again.
            this.rootLayout.setBackgroundColor(this.defaultBackgroundColor);
            View findViewById2 = findViewById(R.id.layout_tracktext);
            if (findViewById2 != null) {
                findViewById2.setOnTouchListener(new PanelSwipeTouchListener(this));
            }
            this.playButton = (ImageView) findViewById(R.id.btn_miniplayer_play);
            this.previousButton = (ImageView) findViewById(R.id.btn_miniplayer_prev);
            this.nextButton = (ImageView) findViewById(R.id.btn_miniplayer_next);
            // The play, previous and next buttons all share titleClickListener.
            this.playButton.setOnClickListener(this.titleClickListener);
            Controller controller = Controller.create(this, this.themeHelper);
            updateControlPadding(controller);
            if (!(this.previousButton == null || this.nextButton == null)) {
                // A next button laid out as INVISIBLE lets the show_next_prev_buttons preference
                // decide, defaulting to hidden (GONE). Any other visibility always binds both
                // buttons.
                if (this.nextButton.getVisibility() == View.INVISIBLE) {
                    if (Prefs.ensurePrefs(this) ? Prefs.prefs.getBoolean("show_next_prev_buttons", false) : false) {
                        this.previousButton.setImageDrawable(controller.getPreviousIcon(this));
                        this.previousButton.setOnClickListener(this.titleClickListener);
                        this.nextButton.setImageDrawable(controller.getNextIcon(this));
                        this.nextButton.setOnClickListener(this.titleClickListener);
                        this.previousButton.setVisibility(View.VISIBLE);
                        this.nextButton.setVisibility(View.VISIBLE);
                    } else {
                        this.previousButton.setVisibility(View.GONE);
                        this.nextButton.setVisibility(View.GONE);
                    }
                } else {
                    this.previousButton.setImageDrawable(controller.getPreviousIcon(this));
                    this.previousButton.setOnClickListener(this.titleClickListener);
                    this.nextButton.setImageDrawable(controller.getNextIcon(this));
                    this.nextButton.setOnClickListener(this.titleClickListener);
                }
            }
            // The pause and play icons come from the same Controller, so they match the previous
            // and next icons set above.
            this.alternateCoverDrawable = controller.getPauseIcon(this);
            this.normalCoverDrawable = controller.getPlayIcon(this);
            loadColorPreferences();
            updateProgressBar();
            if (this.showTrackColors) {
                // The gradient's base color is set to a slightly darkened accent (factor 0.93)
                // before applyBackground draws it.
                this.primaryGradientDrawable.baseColor = AccentColorUtils.darkenColor(this.defaultSecondaryColor, 0.93f);
                applyBackground();
            }
            // Saved state is restored only after the views and colors above exist.
            restoreState(bundle);
            View findViewById3 = findViewById(R.id.main_layout);
            if (findViewById3 != null) {
                findViewById3.setBackgroundColor(this.defaultPrimaryColor);
            }
            this.drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            this.drawerList = (ListView) findViewById(R.id.left_drawer);
            refreshTrackList();
        }
        if (hasAlbumLayout()) {
            int fallbackColor = getFallbackColor();
            // Only a positive value is applied, and it is added to the existing margin. For
            // example, 48 adds 48 to rightMargin in landscape on a non-wide screen, or to
            // bottomMargin on a wide screen. Portrait leaves the margins as they are.
            if (fallbackColor > 0) {
                View findViewById4 = findViewById(R.id.main_layout);
                if (findViewById4 == null) {
                    findViewById4 = findViewById(R.id.layout_transparent_status);
                }
                ViewCompat.setOnApplyWindowInsetsListener(findViewById4, new EventDispatcher(this, 7));
                if (BPUtils.isPortrait(getResources())) {
                    if (findViewById4 != null) {
                        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) findViewById4.getLayoutParams();
                        marginLayoutParams.bottomMargin = marginLayoutParams.bottomMargin;
                        findViewById4.setLayoutParams(marginLayoutParams);
                    }
                } else if (!this.isWideScreen) {
                    if (findViewById4 != null) {
                        ViewGroup.MarginLayoutParams marginLayoutParams2 = (ViewGroup.MarginLayoutParams) findViewById4.getLayoutParams();
                        marginLayoutParams2.rightMargin += fallbackColor;
                        findViewById4.setLayoutParams(marginLayoutParams2);
                    }
                } else if (findViewById4 != null) {
                    ViewGroup.MarginLayoutParams marginLayoutParams3 = (ViewGroup.MarginLayoutParams) findViewById4.getLayoutParams();
                    marginLayoutParams3.bottomMargin += fallbackColor;
                    findViewById4.setLayoutParams(marginLayoutParams3);
                }
            }
        }
    }

    @Override
    public final boolean onKeyDown(int i, KeyEvent keyEvent) {
        // 24 and 25 are the volume up and down keys. In tablet mode the volume key press is
        // handled normally and then the immersive flags are applied again.
        if ((i != 25 && i != 24) || !Prefs.tabletMode) {
            return super.onKeyDown(i, keyEvent);
        }
        boolean onKeyDown = super.onKeyDown(i, keyEvent);
        applyImmersiveFlags(getWindow().getDecorView());
        return onKeyDown;
    }

    @Override
    public final boolean onKeyUp(int i, KeyEvent keyEvent) {
        try {
            // 84 is KEYCODE_SEARCH, which opens search and still falls through to super. 4 is
            // KEYCODE_BACK.
            if (i == 84) {
                ActivityLauncher.openSearch(this);
            } else if (i == 4) {
                // drawerLayout is assigned only when canUpdateNowPlaying is true, so that check
                // must stay first.
                if (canUpdateNowPlaying() && this.drawerLayout.isDrawerVisible(this.drawerList)) {
                    closeDrawer();
                    return true;
                }
                if (this.nowPlayingPager != null) {
                    try {
                        FragmentListPagerAdapter fragmentListPagerAdapter = (FragmentListPagerAdapter) this.nowPlayingPager.getAdapter();
                        // Back first collapses the queue panel inside the first now-playing
                        // fragment. Any error there is reported, and back handling continues to
                        // the sliding panel.
                        if (fragmentListPagerAdapter != null && ((NowPlayingFragment) fragmentListPagerAdapter.getItem(0)).collapseQueuePanel()) {
                            return true;
                        }
                    } catch (Throwable th) {
                        BPUtils.reportError(th);
                    }
                }
                // An expanded or dragging panel is closed on back. With an empty queue it is
                // hidden rather than collapsed, so no empty mini player is left behind.
                if (this.slidingPanel != null && (this.slidingPanel.getPanelState() == PanelState.EXPANDED || this.slidingPanel.getPanelState() == PanelState.DRAGGING)) {
                    if (PlaybackController.instance.isQueueEmpty()) {
                        this.slidingPanel.setPanelState(PanelState.HIDDEN);
                    } else {
                        this.slidingPanel.setPanelState(PanelState.COLLAPSED);
                    }
                    return true;
                }
            }
            return super.onKeyUp(i, keyEvent);
        } catch (IllegalStateException e) {
            return false;
        }
    }

    @Override
    public void onMusicPlayed() {
        if (canUpdateNowPlaying()) {
            // Records the time of the last playback start, only on screens that own the
            // now-playing panel.
            this.lastTapTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onPanelSlide(View view, float f) {
        // f is the slide offset, from 0 when collapsed to 1 when expanded. The progress bar fades
        // inversely, so f = 0.3 gives it alpha 0.7.
        float f2 = 1.0f - f;
        // 8 is View.GONE and 0 is View.VISIBLE. The pager is removed below an offset of 0.06 and
        // is only touched when its visibility actually changes.
        if (((double) f) < 0.06d) {
            if (this.nowPlayingPager.getVisibility() != 8) {
                this.nowPlayingPager.setVisibility(8);
            }
        } else if (this.nowPlayingPager.getVisibility() != 0) {
            this.nowPlayingPager.setVisibility(0);
        }
        if (this.trackProgressBar != null) {
            this.trackProgressBar.setAlpha(f2);
        }
        if (BPUtils.sdkAtLeast23 && isPanelActive()) {
            // Above an offset of 0.8 the status icons follow the expanded background: with the
            // light theme they depend on whether the gradient's start color needs light text.
            // Below that, they follow the accent and the transparent status bar.
            if (f > 0.8f) {
                if (this.isLightTheme) {
                    if (AccentColorUtils.needsLightText(this.primaryGradientDrawable.fromColor)) {
                        showSystemUi();
                    } else {
                        hideSystemUi();
                    }
                } else {
                    showSystemUi();
                }
            } else if (AccentColorUtils.isDarkColor(this.defaultSecondaryColor) || hasTransparentStatusBar()) {
                showSystemUi();
            } else {
                hideSystemUi();
            }
        }
        if (this.isMiniplayerVisible) {
            // Below 0.75 the flat window background comes back, once, and lastGradientId = -1
            // marks that. At or above 0.75 track art is loaded only while that marker is set, so
            // the art is loaded once per slide.
            if (f < 0.75f) {
                if (this.lastGradientId != -1L) {
                    if (this.isInitialized) {
                        BPUtils.setWindowBackgroundLayer(getWindow(), new SplitColorDrawable(this.defaultSecondaryColor, ViewCompat.MEASURED_STATE_MASK, this.statusBarHeight), 150);
                    } else if (hasAlbumLayout()) {
                        BPUtils.setWindowBackgroundLayer(getWindow(), new ColorDrawable(this.defaultPrimaryColor), 150);
                    } else {
                        BPUtils.setWindowBackgroundLayer(getWindow(), new SplitColorDrawable(this.defaultSecondaryColor, ViewCompat.MEASURED_STATE_MASK, this.statusBarHeight), 150);
                    }
                    this.lastGradientId = -1L;
                }
            } else if (this.lastGradientId == -1L) {
                Track nowPlayingTrack = LibraryHelper.getNowPlayingTrack(this);
                if (nowPlayingTrack != null) {
                    this.lastGradientId = nowPlayingTrack.id;
                    OffsetBitmapDrawable bitmapDrawable = null;
                    // When the track matches the one whose art is already behind the mini
                    // controller, its drawable is copied instead of being rebuilt.
                    if (this.lastGradientId == this.lastBackgroundId) {
                        bitmapDrawable = BPUtils.copyBackgroundDrawable(this.rootLayout);
                    }
                    if (bitmapDrawable == null) {
                        FilteredBitmapDrawable bitmapDrawable2 = this.defaultArt;
                        // Tracks marked by hasCoverFlag use the default art instead of looking up
                        // a small cover.
                        if (!AlbumArtHelper.hasCoverFlag(this.lastGradientId)) {
                            bitmapDrawable2 = AlbumArtHelper.getSmallCover(this, this.lastGradientId, this.defaultArt);
                        }
                        bitmapDrawable = BPUtils.createBackgroundDrawable(bitmapDrawable2, this, this.useBlurArt, this.lastGradientId);
                    }
                    if (bitmapDrawable != null) {
                        BPUtils.setWindowBackgroundLayer(getWindow(), bitmapDrawable, 180);
                    }
                } else {
                    this.lastGradientId = -1L;
                }
            }
        }
        if (f < 0.5f) {
            if (this.showTrackColors) {
                this.primaryGradientDrawable.setProgress(0.0f);
            }
            this.gradientView.setAlpha(1.0f);
        } else {
            // The second half of the slide maps onto 0 to 1. For example, f = 0.75 gives f3 = 0.5,
            // so the divider sits at half alpha and the track-color gradient at half progress.
            float f3 = (f - 0.5f) / (1.0f - 0.5f);
            this.gradientView.setAlpha(1.0f - f3);
            if (this.showTrackColors) {
                this.primaryGradientDrawable.setProgress(f3);
            }
        }
        if (f < 0.25f) {
            // The first quarter of the slide cross-fades the controls. For example, f = 0.1 gives
            // f4 = 0.4, so the controller is at alpha 0.6 and the pager at 0.4. Past 0.25 the
            // values are pinned.
            float f4 = f / 0.25f;
            this.controllerLayout.setAlpha(1.0f - f4);
            this.nowPlayingPager.setAlpha(f4);
            return;
        }
        this.controllerLayout.setAlpha(0.0f);
        this.nowPlayingPager.setAlpha(1.0f);
    }

    @Override
    public void onPanelStateChanged(View view, PanelState panelState, PanelState panelState2) {
        // Collapsed restores the mini controller and divider, hides the pager and re-enables
        // touch. Track-color mode resets its gradient. Otherwise, with adaptive backgrounds, any
        // art background is replaced by flat colors and lastGradientId is cleared.
        if (panelState2 == PanelState.COLLAPSED) {
            this.controllerLayout.setAlpha(1.0f);
            this.gradientView.setAlpha(1.0f);
            if (this.showTrackColors) {
                this.primaryGradientDrawable.setProgress(0.0f);
            } else if (this.isMiniplayerVisible && this.lastGradientId != -1L) {
                if (hasAlbumLayout()) {
                    getWindow().setBackgroundDrawable(new ColorDrawable(ViewCompat.MEASURED_STATE_MASK));
                } else {
                    getWindow().setBackgroundDrawable(new SplitColorDrawable(this.defaultSecondaryColor, ViewCompat.MEASURED_STATE_MASK, this.statusBarHeight));
                }
                this.lastGradientId = -1L;
            }
            if (this.controllerLayout.getVisibility() != 0) {
                this.controllerLayout.setVisibility(View.VISIBLE);
            }
            this.nowPlayingPager.setVisibility(8);
            this.slidingPanel.setTouchEnabled(true);
            if (this.trackProgressBar != null) {
                this.trackProgressBar.setAlpha(1.0f);
            }
        } else if (panelState2 == PanelState.EXPANDED) {
            // Expanded shows only the pager. In adaptive mode the art is reloaded only when the
            // playing track differs from lastGradientId.
            if (this.nowPlayingPager.getVisibility() != 0) {
                this.nowPlayingPager.setVisibility(0);
            }
            this.controllerLayout.setAlpha(0.0f);
            this.gradientView.setAlpha(0.0f);
            this.nowPlayingPager.setAlpha(1.0f);
            if (this.showTrackColors) {
                this.primaryGradientDrawable.setProgress(1.0f);
            } else if (this.isMiniplayerVisible) {
                Track nowPlayingTrack = LibraryHelper.getNowPlayingTrack(this);
                if (nowPlayingTrack != null) {
                    long j = nowPlayingTrack.id;
                    if (j != this.lastGradientId) {
                        this.lastGradientId = j;
                        FilteredBitmapDrawable bitmapDrawable = this.defaultArt;
                        if (!AlbumArtHelper.hasCoverFlag(j)) {
                            bitmapDrawable = AlbumArtHelper.getSmallCover(this, j, this.defaultArt);
                        }
                        if (bitmapDrawable != null) {
                            BPUtils.setWindowBackgroundLayer(getWindow(), BPUtils.createBackgroundDrawable(bitmapDrawable, this, this.useBlurArt, j), 350);
                        }
                    }
                } else {
                    this.lastGradientId = -1L;
                }
            }
            if (this.trackProgressBar != null) {
                this.trackProgressBar.setAlpha(0.0f);
            }
            boolean z = BPUtils.sdkAtLeast22;
            // Each help snackbar is shown at most once, recorded in default preferences. The swipe
            // hint needs migrateSettings; when it is skipped or already shown, the long-press hint
            // is offered instead. Fresh installs with migrateSettings set therefore see the swipe
            // hint on the first expansion and the long-press hint on the next.
            if (MusicPlaybackService.migrateSettings
                    && !PreferenceManager.getDefaultSharedPreferences(this).getBoolean("nowplaying_showed_help1", false)) {
                String string = getString(R.string.nowplaying_help_swipe_left_queue);
                NoOpClickListener3 helpSwipeDismissListener = new NoOpClickListener3();
                Snackbar2 snackbar = Snackbar2.make(this.slidingPanel, string, 0);
                snackbar.setAction(android.R.string.ok, helpSwipeDismissListener);
                snackbar.duration = 5000;
                snackbar.setActionTextColor(AccentColorUtils.getCurrentAccentColor(this));
                snackbar.show();
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("nowplaying_showed_help1", true).apply();
            } else if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("nowplaying_showed_help2", false)) {
                String string2 = getString(R.string.nowplaying_help_long_press);
                NoOpClickListener4 helpLongPressDismissListener = new NoOpClickListener4();
                Snackbar2 snackbar2 = Snackbar2.make(this.slidingPanel, string2, 0);
                snackbar2.setAction(android.R.string.ok, helpLongPressDismissListener);
                snackbar2.duration = 5000;
                snackbar2.setActionTextColor(AccentColorUtils.getCurrentAccentColor(this));
                snackbar2.show();
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("nowplaying_showed_help2", true).apply();
            }
        }
        if (BPUtils.sdkAtLeast23) {
            // Runs after every state change on API 23 and above, whatever the new state is.
            updateSystemUi();
        }
    }

    @Override
    public void onResume() {
        AnalyticsTracker.onActivityResume(this);
        // The controller is told that the UI is visible before any now-playing update.
        PlaybackController.instance.setUiVisible(true);
        if (canUpdateNowPlaying()) {
            updateNowPlaying();
            // Passing HIDDEN as the previous state makes onPanelStateChanged reapply the panel's
            // current state, so the alphas and backgrounds match it after resuming.
            onPanelStateChanged(this.slidingPanel, PanelState.HIDDEN, this.slidingPanel.getPanelState());
            this.nowPlayingPager.invalidate();
            this.slidingPanel.invalidate();
        }
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // The subclass state is written before super saves the view hierarchy.
        saveState(bundle);
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onWindowFocusChanged(boolean z) {
        super.onWindowFocusChanged(z);
        // In tablet mode, the immersive flags are applied again each time the window regains
        // focus.
        if (Prefs.tabletMode && z) {
            applyImmersiveFlags(getWindow().getDecorView());
        }
    }
}
