/*
 * Supplies the Concept player look through a lazily created single instance: the fancy controller
 * layout, the concept preview, material icons, the shared MaterialController footer, a
 * TallControls effect and an unchanged accent. It reports itself classic. It keeps the base
 * supportsColorTint, which is true for every theme except DarkTheme.
 */
package app.theme;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import app.ui4.NowPlayingBaseActivity;

import app.ui.bitmap.Controller;
import app.controls.MaterialController;
import app.controls.TallControls;

import com.musicplayer.blackplayerfree.R;

import app.controls.ButtonStyle;

public final class ConceptTheme
extends Theme {
  public static ConceptTheme instance;

  public static ConceptTheme getInstance() {
    if (instance == null) {
      synchronized (ConceptTheme.class) {
        if (instance == null) {
          instance = new ConceptTheme();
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
    // Returns a fresh TallControls on each call, where the base class would return null.
    return new TallControls();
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
    return R.drawable.theme_full_concept;
  }

  @Override
  public int getLayoutResource() {
    return R.layout.fragment_controller_fancy;
  }

  @Override
  public int getNextIcon() {
    return R.drawable.btn_mtl_next;
  }

  @Override
  public Drawable getPlaceholderDrawable(NowPlayingBaseActivity nowPlayingBaseActivity) {
    // The placeholder int differs from the background. It matches the placeholder of Concept 2,
    // Concept 3 and Elegant.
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
    return "Concept";
  }

  @Override
  public boolean isClassic() {
    return true;
  }
}
