/*
 * Maps the user's saved "controller_theme" preference to a Theme object. getTheme reads the name
 * from the default shared preferences and compares it case-sensitively against a fixed chain of
 * display names. It returns the matching theme's shared instance, mostly through each class's
 * getInstance; for Concept 2, Concept 3 and Tall 2 it fills their static fields here.
 */
package app.theme;

import android.content.ContextWrapper;
import android.preference.PreferenceManager;

import com.ixvivio.bpcommon.util.BPUtils;

public abstract class ThemeProvider {

	/**
	 * Evaluated once at class load from BPUtils.sdkAtLeast26: "Elegant" when true, "Outline"
	 * otherwise. It is used both when the preference is unset and when the context is null.
	 */
	public static final String DEFAULT_THEME = BPUtils.sdkAtLeast26 ? "Elegant" : "Outline";

	public static Theme getTheme(ContextWrapper c) {
		String themeName = DEFAULT_THEME;
		if (c != null) {
			themeName = PreferenceManager.getDefaultSharedPreferences(c).getString("controller_theme", DEFAULT_THEME);
		}

		// The comparison is exact, so "outline", or "Outline" with a trailing space, matches
		// nothing and ends in the Outline fallback below.
		if (themeName.equals("Classic")) {
			return ClassicTheme.getInstance();
		} else if (themeName.equals("Classic 2")) {
			return Classic2Theme.getInstance();
		} else if (themeName.equals("Futuristic")) {
			return FuturisticTheme.getInstance();
		} else if (themeName.equals("Stock")) {
			return StockTheme.getInstance();
		} else if (themeName.equals("Stock 2")) {
			return Stock2Theme.getInstance();
		} else if (themeName.equals("Minimalistic")) {
			return MinimalisticTheme.getInstance();
		} else if (themeName.equals("Dark")) {
			return DarkTheme.getInstance();
		} else if (themeName.equals("Dark 2")) {
			return Dark2Theme.getInstance();
		} else if (themeName.equals("Material")) {
			return MaterialTheme.getInstance();
		} else if (themeName.equals("Material 2")) {
			return Material2Theme.getInstance();
		} else if (themeName.equals("Outline")) {
			return OutlineTheme.getInstance();
		} else if (themeName.equals("Outline 2")) {
			return Outline2Theme.getInstance();
		} else if (themeName.equals("Concept")) {
			return ConceptTheme.getInstance();
		} else if (themeName.equals("Concept 2")) {
			if (Concept2Theme.instance == null) {
				Concept2Theme.instance = new Concept2Theme();
			}
			return Concept2Theme.instance;
		} else if (themeName.equals("Concept 3")) {
			if (Concept3Theme.instance == null) {
				Concept3Theme.instance = new Concept3Theme();
			}
			return Concept3Theme.instance;
		} else if (themeName.equals("Elegant")) {
			return ElegantTheme.getInstance();
		} else if (themeName.equals("Tall 2")) {
			// Tall2Theme has no getInstance, so the instance is built here. The check is repeated
			// under the class lock so that a waiting caller reuses the instance.
			if (Tall2Theme.instance == null) {
				synchronized (Tall2Theme.class) {
					if (Tall2Theme.instance == null) {
						Tall2Theme.instance = new Tall2Theme();
					}
				}
			}
			return Tall2Theme.instance;
		} else if (themeName.equals("Immersive")) {
			return ImmersiveTheme.getInstance();
		} else if (themeName.equals("Func")) {
			return FuncTheme.getInstance();
		} else if (themeName.equals("Immersive 2")) {
			return Immersive2Theme.getInstance();
		}
		// Unknown names fall back to Outline
		return OutlineTheme.getInstance();
	}
}
