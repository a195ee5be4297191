/*
 * Supplies the Dark player look through a lazily created single instance. It uses its own layout
 * and preview, the btn_ng icons, and a ButtonControls effect built with argument 0. Its footer is
 * a DarkController created on the first request and shared by every caller. The base Theme reports
 * supportsColorTint false for this class by an instanceof check, and isClassic false since it is
 * not a ClassicTheme.
 */
package app.theme;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import app.ui2.AccentColorUtils;
import app.ui4.NowPlayingBaseActivity;

import app.controls.ButtonControls;
import app.ui.bitmap.Controller;
import app.controls.DarkController;

import com.musicplayer.blackplayerfree.R;

import app.controls.ButtonStyle;

public final class DarkTheme
extends Theme {
  public static DarkTheme instance;

  public static DarkTheme getInstance() {
    if (instance == null) {
      synchronized (DarkTheme.class) {
        if (instance == null) {
          instance = new DarkTheme();
        }
      }
    }
    return instance;
  }

  @Override
  public int applyTint(int n) {
    // The factor is 0.6, lower than Dark 2's 0.8, and is applied to every accent passed in.
    return AccentColorUtils.brightenColor(n, 0.6f);
  }

  @Override
  public ButtonStyle createEffect(Context context) {
    return new ButtonControls(0);
  }

  @Override
  public Controller getFooterStyle() {
    // The null check is repeated inside the lock on DarkController.class, so racing first callers
    // all get one controller.
    if (DarkController.instance == null) {
      synchronized (DarkController.class) {
        if (DarkController.instance == null) {
          DarkController.instance = new DarkController();
        }
      }
    }
    return DarkController.instance;
  }

  @Override
  public int getBackgroundColor() {
    return -16119286;
  }

  @Override
  public int getFullThemeDrawable() {
    return R.drawable.theme_full_dark;
  }

  @Override
  public int getLayoutResource() {
    return R.layout.fragment_controller_dark;
  }

  @Override
  public int getNextIcon() {
    return R.drawable.btn_ng_next;
  }

  @Override
  public Drawable getPlaceholderDrawable(NowPlayingBaseActivity nowPlayingBaseActivity) {
    return new ColorDrawable(-16513015);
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
    return "Dark";
  }
}
