/*
 * Supplies the Dark 2 player look through a lazily created single instance. It uses its own layout
 * and preview, the btn_ng icon set shared with DarkTheme, and the MaterialController footer. Its
 * background int is distinct from its placeholder fill. Unlike most themes it alters the accent,
 * brightening it through AccentColorUtils.
 */
package app.theme;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import app.ui2.AccentColorUtils;
import app.ui4.NowPlayingBaseActivity;

import app.ui.bitmap.Controller;
import app.controls.MaterialController;

import com.musicplayer.blackplayerfree.R;

public final class Dark2Theme
extends Theme {
  public static Dark2Theme getInstance() {
    if (instance == null) {
      synchronized (Dark2Theme.class) {
        if (instance == null) {
          instance = new Dark2Theme();
        }
      }
    }
    return instance;
  }

  @Override
  public int applyTint(int n) {
    // The factor is 0.8 here versus 0.6 in DarkTheme; every other theme returns the color
    // unchanged.
    return AccentColorUtils.brightenColor(n, 0.8f);
  }

  @Override
  public Controller getFooterStyle() {
    return MaterialController.getInstance();
  }

  @Override
  public int getBackgroundColor() {
    return -15000805;
  }

  @Override
  public int getFullThemeDrawable() {
    return R.drawable.theme_full_dark2;
  }

  @Override
  public int getLayoutResource() {
    return R.layout.fragment_controller_dark2;
  }

  @Override
  public int getNextIcon() {
    return R.drawable.btn_ng_next;
  }

  @Override
  public Drawable getPlaceholderDrawable(NowPlayingBaseActivity nowPlayingBaseActivity) {
    return new ColorDrawable(-15527149);
  }

  @Override
  public int getPlayIcon() {
    return R.drawable.btn_ng_play;
  }

  @Override
  public int getPreviousIcon() {
    return R.drawable.btn_ng_prev;
  }

  @Override
  public String getName() {
    return "Dark 2";
  }

  @Override
  public boolean isClassic() {
    // Declared true, so this theme counts as classic even though it is not a ClassicTheme.
    return true;
  }

  public static Dark2Theme instance;
}
