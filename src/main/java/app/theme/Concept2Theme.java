/*
 * Supplies the Concept 2 player look: its own layout and preview, material icons, the shared
 * ImmersiveController footer, a TallControls effect and an unchanged accent. The class declares no
 * accessor for its public static instance field.
 */
package app.theme;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import app.ui4.NowPlayingBaseActivity;

import app.ui.bitmap.Controller;
import app.controls.ImmersiveController;
import app.controls.TallControls;

import com.musicplayer.blackplayerfree.R;

import app.controls.ButtonStyle;

public final class Concept2Theme
extends Theme {
  public static Concept2Theme instance;

  @Override
  public int applyTint(int n) {
    return n;
  }

  @Override
  public ButtonStyle createEffect(Context context) {
    return new TallControls();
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
    return R.drawable.theme_full_concept2;
  }

  @Override
  public int getLayoutResource() {
    return R.layout.fragment_controller_concept2;
  }

  @Override
  public int getNextIcon() {
    return R.drawable.btn_mtl_next;
  }

  @Override
  public Drawable getPlaceholderDrawable(NowPlayingBaseActivity nowPlayingBaseActivity) {
    // The placeholder fill differs from the background int returned above.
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
    return "Concept 2";
  }

  @Override
  public boolean isClassic() {
    // Overrides the base instanceof ClassicTheme test, which would give false here.
    return true;
  }
}
