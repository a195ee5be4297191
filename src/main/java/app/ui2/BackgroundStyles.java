/*
 * Lets the user pick one of five player background styles and stores the choice as a combination
 * of four boolean preferences: colour UI, dominating UI, adaptive background and gradient UI.
 * buildItems supplies the entries, loadData writes the flags for the picked entry, and
 * createListener reads the flags back to find the current entry. The entries are static and shared
 * by every instance, so subtitle changes made in buildItems are seen everywhere.
 */
package app.ui2;

import android.content.Context;

import com.musicplayer.blackplayerfree.R;

import app.ads.banner.BaseSettingOption;

import java.util.ArrayList;

import app.ui5.ListEntry;
import app.library.ActivityLauncher;
import app.library.Prefs;

public final class BackgroundStyles extends BaseSettingOption {
   /**
    * Constructor arguments are a fixed key, a title resource, a preview colour or drawable, and a
    * summary resource, with -1 where none is given.
    */
   public static final ListEntry colorUiStyle = new ListEntry("Color UI", R.string.color_ui, R.color.accent_color, -1);
   public static final ListEntry adaptiveStyle = new ListEntry("Adaptive UI", -1, R.drawable.gradient_adaptive, -1);
   public static final ListEntry gradientStyle = new ListEntry("Gradient UI", R.string.gradient_ui, R.drawable.gradient_adaptive, R.string.gradient_ui_summary);
   public static final ListEntry dominateStyle = new ListEntry("Dominate UI", R.string.dominate_ui, R.drawable.gradient_adaptive, R.string.dominate_ui_summary);
   public static final ListEntry blackStyle = new ListEntry("Black", R.string.black, R.color.black, R.string.black_summary);

   static {
      // Default subtitles. buildItems replaces them with localized strings.
      colorUiStyle.subtitle = "Solid Vibrant color from Album";
      adaptiveStyle.subtitle = "Blurred image of the Album cover";
      blackStyle.subtitle = "Standard black background";
      gradientStyle.subtitle = "Fade Color UI to black at the bottom";
      dominateStyle.subtitle = "Blend background with color from Album";
   }

   @Override
   public final void loadData(Context context, ListEntry entry) {
      // Entries are compared by identity, so only these static instances match, and any other
      // entry falls through to the all-false black case.
      if(entry == colorUiStyle) {
         Prefs.setColorUi(context, true);
         Prefs.setDominatingUi(context, false);
         Prefs.setAdaptiveBackground(context, false);
         Prefs.setGradientUi(context, false);
      } else if(entry == dominateStyle) {
         // Dominate also sets the colour flag; it still reads back as dominate because
         // createListener tests dominate before colour.
         Prefs.setColorUi(context, true);
         Prefs.setDominatingUi(context, true);
         Prefs.setAdaptiveBackground(context, false);
         Prefs.setGradientUi(context, false);
      } else if(entry == adaptiveStyle) {
         Prefs.setColorUi(context, false);
         Prefs.setDominatingUi(context, false);
         Prefs.setAdaptiveBackground(context, true);
         Prefs.setGradientUi(context, false);
      } else if(entry == gradientStyle) {
         Prefs.setColorUi(context, false);
         Prefs.setDominatingUi(context, false);
         // Gradient also turns on the adaptive background. createListener checks gradient first, so
         // this combination still reads back as gradient.
         Prefs.setGradientUi(context, true);
         Prefs.setAdaptiveBackground(context, true);
      } else {
         Prefs.setColorUi(context, false);
         Prefs.setDominatingUi(context, false);
         Prefs.setAdaptiveBackground(context, false);
         Prefs.setGradientUi(context, false);
      }

      // Called only after all four flags are written, so whatever reacts to completeResult sees a
      // consistent combination.
      ActivityLauncher.completeResult(context);
   }

   @Override
   public final ArrayList buildItems(Context context) {
      // Subtitles are refreshed from resources on every call, overwriting the static defaults, so
      // the list follows the current locale.
      colorUiStyle.subtitle = context.getString(R.string.color_ui_summary);
      adaptiveStyle.subtitle = context.getString(R.string.adaptive_ui_summary);
      blackStyle.subtitle = context.getString(R.string.black_summary);
      gradientStyle.subtitle = context.getString(R.string.gradient_ui_summary);
      dominateStyle.subtitle = context.getString(R.string.dominate_ui_summary);
      // Five entries are added, so the list grows past its initial capacity of 3; insertion order
      // is the order shown to the user.
      ArrayList list = new ArrayList<>(3);
      list.add(dominateStyle);
      list.add(adaptiveStyle);
      list.add(gradientStyle);
      list.add(colorUiStyle);
      list.add(blackStyle);
      return list;
   }

   @Override
   public final ListEntry createListener(Context context) {
      ListEntry current;
      // Tests run from most to least specific so combined flags still resolve to one entry:
      // gradient wins over the adaptive flag it also sets, dominate wins over colour, and no flags
      // at all gives black.
      if(Prefs.isGradientUi(context)) {
         current = gradientStyle;
      } else if(Prefs.isDominatingUi(context)) {
         current = dominateStyle;
      } else if(Prefs.isAdaptiveBackground(context)) {
         current = adaptiveStyle;
      } else if(Prefs.isColorUi(context)) {
         current = colorUiStyle;
      } else {
         current = blackStyle;
      }

      return current;
   }

   @Override
   public final String getTitle(Context context) {
      return context.getString(R.string.background_select);
   }
}
