/*
 * Supplies the Classic 2 player look through a lazily created single instance. It returns fixed
 * layout, preview, icon and color resources, the shared MaterialController footer, and the accent
 * unchanged. It overrides none of isClassic, supportsColorTint or createEffect, so the base Theme
 * answers false, true and null for them.
 */
package app.theme;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import app.ui4.NowPlayingBaseActivity;

import app.ui.bitmap.Controller;
import app.controls.MaterialController;

import com.musicplayer.blackplayerfree.R;

public final class Classic2Theme
extends Theme {
  /**
   * Creates the instance on the first call. The inner check runs under the class lock, so of two
   * threads that both saw null only the first builds one.
   */
  public static Classic2Theme getInstance() {
    if (instance == null) {
      synchronized (Classic2Theme.class) {
        if (instance == null) {
          instance = new Classic2Theme();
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
    return -16777216;
  }

  @Override
  public int getFullThemeDrawable() {
    return R.drawable.theme_full_classic2;
  }

  @Override
  public int getLayoutResource() {
    return R.layout.fragment_controller_classic2;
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
    return "Classic 2";
  }

  public static Classic2Theme instance;
}
