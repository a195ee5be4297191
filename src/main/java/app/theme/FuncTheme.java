/*
 * Supplies the Func player look through a lazily created single instance: the func controller
 * layout, the material preview and icons, the shared MaterialController footer, a MaterialControls
 * effect and an unchanged accent. It is the only theme here that both reports itself classic and
 * disables color tinting.
 */
package app.theme;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import app.ui4.NowPlayingBaseActivity;

import app.ui.bitmap.Controller;
import app.controls.MaterialControls;
import app.controls.MaterialController;

import com.musicplayer.blackplayerfree.R;

import app.controls.ButtonStyle;

public final class FuncTheme
extends Theme {
  public static FuncTheme getInstance() {
    if (instance == null) {
      synchronized (FuncTheme.class) {
        if (instance == null) {
          instance = new FuncTheme();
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
    return new MaterialControls();
  }

  @Override
  public Controller getFooterStyle() {
    return MaterialController.getInstance();
  }

  @Override
  public int getBackgroundColor() {
    // This background int differs from the placeholder fill int below.
    return -14671840;
  }

  @Override
  public int getFullThemeDrawable() {
    return R.drawable.theme_full_material;
  }

  @Override
  public int getLayoutResource() {
    return R.layout.fragment_controller_func;
  }

  @Override
  public int getNextIcon() {
    return R.drawable.btn_mtl_next;
  }

  @Override
  public Drawable getPlaceholderDrawable(NowPlayingBaseActivity nowPlayingBaseActivity) {
    return new ColorDrawable(-15132391);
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
    // Theme.equals compares this name, so renaming it changes which themes count as equal.
    return "Func";
  }

  @Override
  public boolean isClassic() {
    return true;
  }

  @Override
  public boolean supportsColorTint() {
    return false;
  }

  public static FuncTheme instance;
}
