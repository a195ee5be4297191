/*
 * Static helpers for a MaterialToolbar: one collects its direct TextView children whose text
 * matches a value, the other checks the device manufacturer.
 */
package com.google.android.material.internal;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.ui2.SortComparator;

import com.google.android.material.appbar.MaterialToolbar;

import java.util.ArrayList;
import java.util.Locale;

public abstract class ToolbarUtils {
    public static final int NONE = 0;
    public static final SortComparator executor;

    static {
        executor = new SortComparator(2);
    }

    public static ArrayList findViewsWithText(MaterialToolbar toolbar, CharSequence charSequence) {
        View child_view;
        ArrayList list = new ArrayList();
        // Only direct children are checked; nested views are not searched.
        for(int i = 0; i < toolbar.getChildCount(); ++i) {
            child_view = toolbar.getChildAt(i);
            if(child_view instanceof TextView) {
                CharSequence text = ((TextView)child_view).getText();
                // TextUtils.equals compares contents and treats two nulls as equal; when nothing
                // matches, the list is empty.
                if(TextUtils.equals(text, charSequence)) {
                    list.add(child_view);
                }
            }
        }

        return list;
    }

    public static boolean isProblematicDevice() {
        // Lowercasing with Locale.ENGLISH makes the match independent of the device locale;
        // returns true when the manufacturer equals either of the two names.
        return android.os.Build.MANUFACTURER.toLowerCase(Locale.ENGLISH).equals("lge") || android.os.Build.MANUFACTURER.toLowerCase(Locale.ENGLISH).equals("samsung") ? true : false;
    }
}
