/*
 * Offers three button styles and maps them to DefaultArtCache's style codes: material 2, fruity 3
 * and retro 1. loadData stores the chosen code, clears the art caches and calls
 * ActivityLauncher.completeResult. createListener maps the stored code back to an entry and
 * reports any code other than 2 or 3 as retro. Entries are compared by identity, so the static
 * instances must be used.
 */
package app.ui2;

import android.content.Context;

import com.musicplayer.blackplayerfree.R;

import app.ads.banner.BaseSettingOption;
import app.ui5.ListEntry;
import app.library.ActivityLauncher;

import java.util.ArrayList;

public final class ShuffleStyleSetting extends BaseSettingOption {

	public static final ListEntry materialStyle = new ListEntry("Material", -1, R.drawable.button_style_new, -1);
	public static final ListEntry retroStyle = new ListEntry("Retro", -1, R.drawable.button_style_old, -1);
	public static final ListEntry fruityStyle = new ListEntry("Fruity", -1, R.drawable.button_style_fruity, -1);

    public static final ArrayList styles;
    static {
        styles = new ArrayList(2);
        styles.add(materialStyle);
        styles.add(retroStyle);
        styles.add(fruityStyle);
    }
	
	public ShuffleStyleSetting() {
		super();
	}

	@Override
	public ArrayList buildItems(Context context) {
		// Returns the one shared static list on every call, so changing it changes the options for
		// every instance.
		return styles;
	}

	@Override
	public void loadData(Context context, ListEntry setting) {
		if (setting == materialStyle) {
			DefaultArtCache.setShuffleButtonStyle(context, 2);
		} else if (setting == fruityStyle) {
			DefaultArtCache.setShuffleButtonStyle(context, 3);
		} else {
			DefaultArtCache.setShuffleButtonStyle(context, 1);
		}
		DefaultArtCache.clearCaches();
		ActivityLauncher.completeResult(context);
	}

	@Override
	public ListEntry createListener(Context context) {
		final ListEntry materialStyle = ShuffleStyleSetting.materialStyle;
		if (DefaultArtCache.getShuffleButtonStyle(context) == 2) {
			return materialStyle;
		} else if (DefaultArtCache.getShuffleButtonStyle(context) == 3) {
			return fruityStyle;
		} else {
			return retroStyle;
		}
	}

	@Override
	public String getTitle(Context context) {
		return context.getString(R.string.select_style);
	}

}
