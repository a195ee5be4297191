/*
 * Abstract activity base holding a shared list and optional header and footer text views for
 * subclasses to fill, plus static helpers for a fade-out animation and a readable device name;
 * closeMenu always reports false.
 */
package app.ui4;

import android.os.Build;
import android.view.View;
import android.widget.TextView;

import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import java.util.ArrayList;

public abstract class BaseRowFragment extends BaseSlidingActivity {
    public static final LinearOutSlowInInterpolator SLOW_IN_INTERPOLATOR = new LinearOutSlowInInterpolator();
    public final ArrayList items = new ArrayList();
    public TextView countText;
    public TextView durationText;
    public TextView extraText;
    public TextView footerText;
    public View headerView;
    public TextView hintText;
    public TextView infoText;
    public TextView sizeText;
    public TextView subtitleText;
    public TextView tagText;
    public TextView titleText;

    @Override
    public final boolean closeMenu() {
        return false;
    }

    /**
     * Animates over 200 ms to full transparency while moving by i pixels along Y (down for
     * positive, up for negative). A null view is ignored.
     */
    public static void slideOutAndFade(int i, View view) {
        if (view != null) {
            view.animate().setDuration(200L).setInterpolator(SLOW_IN_INTERPOLATOR).translationY(i).alpha(0.0f).start();
        }
    }

    /**
     * The maker is dropped when the model already starts with it: maker "abc" with model "abc 5"
     * gives "Abc 5", while maker "abc" with model "Z9" gives "Abc Z9". The check is
     * case-sensitive.
     */
    public static String getDeviceName() {
        String str = Build.MANUFACTURER;
        String str2 = Build.MODEL;
        if (str2.startsWith(str)) {
            return capitalizeFirst(str2);
        }
        return capitalizeFirst(str) + " " + str2;
    }

    /**
     * Null or empty input yields an empty string. Otherwise only the first character is
     * upper-cased and the rest is kept as is.
     */
    public static String capitalizeFirst(String str) {
        if (str == null || str.length() == 0) {
            return "";
        }
        char charAt = str.charAt(0);
        if (Character.isUpperCase(charAt)) {
            return str;
        }
        return Character.toUpperCase(charAt) + str.substring(1);
    }
}
