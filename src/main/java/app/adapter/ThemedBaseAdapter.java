/*
 * Holds the text colours and layout inflater shared by themed adapters, all set once in the
 * constructor. These are the now-playing colour from the "color_text_playing" preference, a tint
 * derived from it, and a lighter subtext colour in translucent mode. Subclasses read these public
 * fields when drawing rows and may overwrite them after this constructor.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import app.ui2.AccentColorUtils;
import app.ui4.MainActivityBase;

/**
 * Abstract class for adapters with support to theme the text views
 *
 */
public abstract class ThemedBaseAdapter extends BaseAdapter {
    public LayoutInflater inflater;

    /**
     * Now-playing title colour. It is white when there is no context or no stored preference.
     */
    public int playingColor = Color.WHITE;
    public int playingTint = Color.WHITE;
    public int textColor = 0xffefefef;
    public int subtextColor = 0xff727272;

    public ThemedBaseAdapter(Context context) {
        inflater = LayoutInflater.from(context);

        // load text colors
        this.playingColor = context == null ? Color.WHITE :
                PreferenceManager.getDefaultSharedPreferences(context)
                        .getInt("color_text_playing", Color.WHITE);
        // Pure white or pure black keep the white tint. Any other colour gets a tint made from
        // itself through AccentColorUtils.withAlpha with 100.
        if (this.playingColor != Color.WHITE &&
                this.playingColor != Color.BLACK) {
            this.playingTint =
                    AccentColorUtils.withAlpha(this.playingColor, 100);
        }

        if (context instanceof MainActivityBase) {
            if (((MainActivityBase) context).isTranslucentMode()) {
                // Translucent main activities use white at 0x80 alpha for subtext instead of the
                // default grey.
                subtextColor = 0x80ffffff;
            }
        }
    }
}
