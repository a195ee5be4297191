/*
 * Supplies the Concept 3 player look: its own layout, the Concept 2 preview thumbnail, material
 * icons, a TallControls effect and an unchanged accent. Its footer is a Concept3Controller stored
 * in that class's static instance field. It is created on the first request and then returned to
 * every caller, so footer state is shared by all users of this theme.
 */
package app.theme;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import app.ui4.NowPlayingBaseActivity;

import app.controls.Concept3Controller;
import app.ui.bitmap.Controller;
import app.controls.TallControls;

import com.musicplayer.blackplayerfree.R;

import app.controls.ButtonStyle;

public final class Concept3Theme
extends Theme {
  public static Concept3Theme instance;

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
    // The second null check runs under the Concept3Controller class lock, so of two threads that
    // both saw null only the first creates the controller.
    if (Concept3Controller.instance == null) {
      synchronized (Concept3Controller.class) {
        if (Concept3Controller.instance == null) {
          Concept3Controller.instance = new Concept3Controller();
        }
      }
    }
    return Concept3Controller.instance;
  }

  @Override
  public int getBackgroundColor() {
    return -16777216;
  }

  @Override
  public int getFullThemeDrawable() {
    // Reuses theme_full_concept2, so Concept 2 and Concept 3 show the same preview.
    return R.drawable.theme_full_concept2;
  }

  @Override
  public int getLayoutResource() {
    return R.layout.fragment_controller_concept3;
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
    return "Concept 3";
  }
}
