/*
 * Wraps TrackListAdapter with two behaviors fixed by the constructor used. Mode 0 keeps the base
 * rows and indentation but builds its header from getButterView at position 0 with the view's tag
 * cleared. Mode 1 passes no overflow listener, always reports rows as indented and renders every
 * row through getButterView.
 */
package app.ui4;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import java.util.List;

import app.adapter.TrackListAdapter;
import app.ui2.OnOverflowClickListener;

/**
 * Track list adapter with two variants; {@code mode} selects which overrides apply.
 */
public class ViewModeAdapter extends TrackListAdapter {
    // 0: built with an overflow listener, 1: built with the card flag
    public final int mode;
    /**
     * Set only by the card constructor; it stays false in mode 0.
     */
    public boolean cardMode;

    public ViewModeAdapter(FragmentActivity context, List tracks, OnOverflowClickListener menuListener) {
        super(context, tracks, menuListener);
        mode = 0;
    }

    public ViewModeAdapter(FragmentActivity context, List tracks, boolean cardMode) {
        super(context, tracks, null);
        mode = 1;
        this.cardMode = cardMode;
    }

    @Override
    public boolean isIndented() {
        switch (mode) {
            case 1:
                return true;
            default:
                // Mode 0 defers to the base adapter for indentation, rows and nothing else.
                return super.isIndented();
        }
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        switch (mode) {
            case 1:
                return getButterView(position, v);
            default:
                return super.getView(position, v, parent);
        }
    }

    @Override
    public View createHeaderView() {
        switch (mode) {
            case 0: {
                View v = getButterView(0, null);
                v.setTag(null);
                return v;
            }
            default:
                return super.createHeaderView();
        }
    }
}
