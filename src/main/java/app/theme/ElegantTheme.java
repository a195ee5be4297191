/*
 * Supplies the Elegant player look through a lazily created single instance: the tall controller
 * layout, the tall1 preview, material icons, the shared ImmersiveController footer, an
 * Immersive2Controls effect and an unchanged accent. It turns off color tinting explicitly, since
 * the base method returns false only for DarkTheme. It keeps the base isClassic, which is false
 * here.
 */
package app.theme;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import app.ui4.NowPlayingBaseActivity;

import app.ui.bitmap.Controller;
import app.controls.Immersive2Controls;
import app.controls.ImmersiveController;

import com.musicplayer.blackplayerfree.R;

import app.controls.ButtonStyle;

public final class ElegantTheme
extends Theme {
  public static ElegantTheme getInstance() {
    if (instance == null) {
      synchronized (ElegantTheme.class) {
        if (instance == null) {
          instance = new ElegantTheme();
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
  public ButtonStyle createEffect(Context context) {
    // Built afresh on every call, so no two callers share one effect object.
    return new Immersive2Controls();
  }

  @Override
  public Controller getFooterStyle() {
    return ImmersiveController.getInstance();
  }

  @Override
  public int getBackgroundColor() {
    return -16777216;
  }

  @Override
  public int getFullThemeDrawable() {
    return R.drawable.theme_full_tall1;
  }

  @Override
  public int getLayoutResource() {
    return R.layout.fragment_controller_tall;
  }

  @Override
  public int getNextIcon() {
    return R.drawable.btn_mtl_next;
  }

  @Override
  public Drawable getPlaceholderDrawable(NowPlayingBaseActivity nowPlayingBaseActivity) {
    return new ColorDrawable(-15198184);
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
    return "Elegant";
  }

  @Override
  public boolean supportsColorTint() {
    // Overrides the base default, which is true for every theme except DarkTheme.
    return false;
  }

  public static ElegantTheme instance;
}
