/*
 * Supplies the Classic player look through a lazily created single instance: the default
 * controller layout, the classic preview, material icons, the shared MaterialController footer and
 * an unchanged accent. It does not override isClassic, yet it reports true, because the base
 * method tests instanceof ClassicTheme.
 */
package app.theme;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import app.ui4.NowPlayingBaseActivity;

import app.ui.bitmap.Controller;
import app.controls.MaterialController;

import com.musicplayer.blackplayerfree.R;

public final class ClassicTheme
extends Theme {
  public static ClassicTheme instance;

  public static ClassicTheme getInstance() {
    if (instance == null) {
      synchronized (ClassicTheme.class) {
        if (instance == null) {
          instance = new ClassicTheme();
        }
      }
    }
    return instance;
  }

  @Override
  public int applyTint(int n) {
    return n;
  }

  @Override
  public Controller getFooterStyle() {
    return MaterialController.getInstance();
  }

  @Override
  public int getBackgroundColor() {
    // Same int as the placeholder fill below, so background and placeholder match.
    return -16777216;
  }

  @Override
  public int getFullThemeDrawable() {
    return R.drawable.theme_full_classic;
  }

  @Override
  public int getLayoutResource() {
    return R.layout.fragment_controller;
  }

  @Override
  public int getNextIcon() {
    return R.drawable.btn_mtl_next;
  }

  @Override
  public Drawable getPlaceholderDrawable(NowPlayingBaseActivity nowPlayingBaseActivity) {
    return new ColorDrawable(-16777216);
  }

  @Override
  public int getPlayIcon() {
    return R.drawable.btn_mtl_play;
  }

  @Override
  public int getPreviousIcon() {
    return R.drawable.btn_mtl_previous;
  }

  @Override
  public String getName() {
    // Theme.equals compares names, so this string must differ from every other theme's name.
    return "Classic";
  }
}
