/*
 * Shows the available themes in a grid. A tap saves the chosen theme's name to the
 * "controller_theme" preference and closes the screen. A long press shows an animated full-size
 * preview of the theme, and a tap on the preview, the back key or a tap in the grid hides it
 * again. The grid positions follow the order of the themes list built in onCreate. The first time
 * the screen opens, a snackbar explains the long-press preview.
 */
package com.ixvivio.bpcommon.activity;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui2.AccentColorUtils;

import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import java.util.ArrayList;

import app.widget.Snackbar2;

import app.prefs.PreferenceWriter;

import app.ui4.NoOpClickListener2;
import app.ui4.ListItemAdapter;
import app.ui4.BaseSlidingActivity;

import app.theme.ClassicTheme;
import app.theme.Concept2Theme;
import app.theme.ConceptTheme;
import app.theme.Dark2Theme;
import app.theme.DarkTheme;
import app.theme.ElegantTheme;
import app.theme.FuturisticTheme;
import app.theme.ImmersiveTheme;
import app.theme.Material2Theme;
import app.theme.MaterialTheme;
import app.theme.MinimalisticTheme;
import app.theme.Outline2Theme;
import app.theme.OutlineTheme;
import app.theme.Stock2Theme;
import app.theme.StockTheme;
import app.theme.Theme;
import app.theme.Classic2Theme;

import app.library.TypefaceLoader;

public class ThemeSelectActivity extends BaseSlidingActivity implements AdapterView.OnItemClickListener,
        View.OnClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Filled in onCreate; its index order is the grid position order that both click handlers rely
     * on.
     */
    public ArrayList themes = new ArrayList<>();
    public View previewLayout;

    /**
     * Set to -1 in onCreate; grid positions are never negative, so the ads branch in onItemClick
     * is not reached with this value.
     */
    public int adsItemIndex;
    public View closeButton;

    @Override
    public final int getLayoutResId() {
        return R.layout.activity_themeselect;
    }

    public final void hidePreview() {
        // Only fades and shrinks the preview and does not change its visibility, so afterwards it
        // stays VISIBLE with alpha 0; the alpha test in onBackPressed and onItemClick tells the
        // two states apart.
        previewLayout.animate().alpha(0).scaleX(0.9f).scaleY(0.9f).setDuration(200).start();
        previewLayout.setClickable(false);
    }

    @Override
    public void onBackPressed() {

        // Back closes the preview only when it is fully shown; while it is animating or hidden,
        // back leaves the screen as usual.
        if (previewLayout.getAlpha() == 1 && previewLayout.getVisibility() == View.VISIBLE) {
            hidePreview();
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            finish();
        } else if (v == previewLayout) {
            hidePreview();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ArrayList list = new ArrayList<>(16);
        list.add(MaterialTheme.getInstance());
        list.add(ElegantTheme.getInstance());
        list.add(OutlineTheme.getInstance());
        list.add(DarkTheme.getInstance());
        list.add(Dark2Theme.getInstance());
        list.add(FuturisticTheme.getInstance());
        list.add(ImmersiveTheme.getInstance());
        list.add(ConceptTheme.getInstance());
        // Concept2Theme is created here on first use instead of through a getInstance call like
        // the others.
        if (Concept2Theme.instance == null) {
            Concept2Theme.instance = new Concept2Theme();
        }
        list.add(Concept2Theme.instance);
        list.add(Outline2Theme.getInstance());
        list.add(MinimalisticTheme.getInstance());
        list.add(StockTheme.getInstance());
        list.add(Stock2Theme.getInstance());
        list.add(ClassicTheme.getInstance());
        list.add(Classic2Theme.getInstance());
        list.add(Material2Theme.getInstance());
        this.themes = list;

        closeButton = findViewById(R.id.btn_playlistactivity_close);
        applyBackIcon(closeButton);
        applyTextColorById(R.id.tv_activity_albumArt_title);
        TypefaceLoader.applyHeaderTypefaceById(R.id.tv_activity_albumArt_title, this);

        closeButton.setOnClickListener(this);

        // Must be set before the adapter is built, because the adapter receives this index.
        adsItemIndex = -1;

        GridView gridView = (GridView) findViewById(R.id.gridview_album);
        ListItemAdapter adapter = new ListItemAdapter(this, themes, adsItemIndex);
        gridView.setAdapter(adapter);
        gridView.setOnItemLongClickListener(this);
        gridView.setOnItemClickListener(this);

        previewLayout = findViewById(R.id.layout_themepreview);
        previewLayout.setOnClickListener(this);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to true, so the hint appears once; the flag is written false before the
        // snackbar is shown.
        if (sp.getBoolean("theme_preview_help", true)) {
            PreferenceWriter.saveBoolean(sp, "theme_preview_help", false);

            Snackbar2 bar = Snackbar2.make(gridView, gridView.getResources().getText(
                    R.string.long_press_to_preview), 0);
            bar.setAction(android.R.string.ok, new NoOpClickListener2());
            // The duration field is set directly after make(), which overrides the 0 passed there
            // with 5000.
            bar.duration = 5000;
            bar.setActionTextColor(AccentColorUtils.getCurrentAccentColor(this));
            bar.show();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // While the preview is shown, a tap in the grid only hides it and selects nothing.
        if (previewLayout.getAlpha() == 1 && previewLayout.getVisibility() == View.VISIBLE) {
            hidePreview();
            return;
        }

        if (position == adsItemIndex) {
            BPUtils.showShortToast(this, R.string.Enable_ads_or_buy_EX);
            return;
        }

        Theme theme = (Theme) this.themes.get(position);

        // A theme whose supportsColorTint() returns true is not saved; a toast is shown instead.
        if (theme.supportsColorTint()) {
            BPUtils.showShortToast(this, R.string.Buy_Ex);
            return;
        }

        String themeName = theme.getName();
        // The theme name goes into "controller_theme", and commit() writes it synchronously before
        // finish() closes the screen.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("controller_theme", themeName).commit();
        finish();
    }

    @Override
    public final boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        Theme lastTheme = (Theme) this.themes.get(position);

        /* Building preview */
        ImageView bigArtView = (ImageView) findViewById(R.id.img_songlist_art);
        bigArtView.setImageResource(lastTheme.getFullThemeDrawable());

        TextView songNameLabel = (TextView) findViewById(R.id.tv_singlesong_title);
        songNameLabel.setText(lastTheme.getName());
        songNameLabel.setTextColor(Color.BLACK);

        previewLayout.setVisibility(View.VISIBLE);
        // The preview is reset to transparent and 90% scale before the animation, so it grows in
        // from the same state each time.
        previewLayout.setAlpha(0);
        previewLayout.setScaleX(0.9f);
        previewLayout.setScaleY(0.9f);

        previewLayout.animate().alpha(1).scaleX(1f).scaleY(1f).setDuration(200).start();
        // The preview is clickable only while shown, so a tap on it reaches onClick and hides it.
        previewLayout.setClickable(true);

        return true;
    }

}
