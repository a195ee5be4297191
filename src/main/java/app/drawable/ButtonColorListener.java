/*
 * Colors a dialog's positive and negative buttons with the current accent color when the dialog is
 * first shown. The kind picks one of four branches: kinds 0 and 1 take a Context owner and also
 * set a bold typeface on androidx and framework alert dialogs respectively. Kind 2 takes an
 * EqualizerFragment and uses its activity, and any other kind takes a MainActivityBase; these two
 * set color only. Casts follow the kind, so the dialog and owner must match it.
 */
package app.drawable;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.ui2.AccentColorUtils;

import app.ui4.MainActivityBase;

import app.ui5.EqualizerFragment;

import app.library.TypefaceLoader;

public final class ButtonColorListener implements DialogInterface.OnShowListener {

    public final Dialog dialog;

    /**
     * Held as Object because its type depends on kind: a Context for kinds 0 and 1, an
     * EqualizerFragment for kind 2, a MainActivityBase otherwise; a mismatch fails with
     * ClassCastException in onShow.
     */
    public final Object context;

    // Selects which dialog class and owner type are expected in onShow.
    public final int kind;

    public ButtonColorListener(Object context, Dialog dialog, int kind) {
        this.kind = kind;
        this.context = context;
        this.dialog = dialog;
    }

    /**
     * Ignores the dialog argument and works on the stored dialog, so the listener must be attached
     * to that same dialog.
     */
    @Override
    public void onShow(DialogInterface dialog) {
        switch (kind) {
            case 0: {
                AlertDialog alert = (AlertDialog) this.dialog;

                Context context = (Context) this.context;
                // A null context skips all styling, leaving the default button look.
                if (context != null) {
                    int accentColor = AccentColorUtils.getCurrentAccentColor(context);

                    // Either button can be null when the dialog was built without it, hence the
                    // separate checks below.
                    TextView ok = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                    TextView cancel = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
                    Typeface bold = TypefaceLoader.getBoldTypeface(context);
                    if (ok != null) {
                        ok.setTextColor(accentColor);
                    }
                    if (cancel != null) {
                        cancel.setTextColor(accentColor);
                    }
                    // The typeface is applied only when the loader returns one; the accent color
                    // is set regardless.
                    if (bold != null) {
                        if (ok != null) {
                            ok.setTypeface(bold);
                        }
                        if (cancel != null) {
                            cancel.setTypeface(bold);
                        }
                    }
                }
                break;
            }
            case 1: {
                // Same steps as kind 0, but for the framework AlertDialog class, whose getButton
                // is a separate method.
                android.app.AlertDialog alert = (android.app.AlertDialog) this.dialog;

                Context context = (Context) this.context;
                if (context != null) {
                    int accentColor = AccentColorUtils.getCurrentAccentColor(context);

                    TextView ok = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                    TextView cancel = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
                    android.graphics.Typeface bold = TypefaceLoader.getBoldTypeface(context);
                    if (ok != null) {
                        ok.setTextColor(accentColor);
                    }
                    if (cancel != null) {
                        cancel.setTextColor(accentColor);
                    }
                    if (bold != null) {
                        if (ok != null) {
                            ok.setTypeface(bold);
                        }
                        if (cancel != null) {
                            cancel.setTypeface(bold);
                        }
                    }
                }
                break;
            }
            case 2: {
                AlertDialog alert = (AlertDialog) this.dialog;

                EqualizerFragment fr = (EqualizerFragment) this.context;
                // getActivity can be null when the fragment is not attached; then nothing is
                // styled.
                Activity activity = fr.getActivity();
                if (activity != null) {
                    int accentColor = AccentColorUtils.getCurrentAccentColor(activity);

                    Button ok = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                    Button cancel = alert.getButton(DialogInterface.BUTTON_NEGATIVE);

                    if (ok != null) {
                        ok.setTextColor(accentColor);
                    }
                    if (cancel != null) {
                        cancel.setTextColor(accentColor);
                    }
                }
                break;
            }
            default: {
                AlertDialog alert = (AlertDialog) this.dialog;

                // Unlike the other branches, the owner is used without a null check.
                MainActivityBase fa = (MainActivityBase) this.context;

                int accentColor = AccentColorUtils.getCurrentAccentColor(fa);

                Button ok = alert.getButton(AlertDialog.BUTTON_POSITIVE);
                Button cancel = alert.getButton(AlertDialog.BUTTON_NEGATIVE);

                if (ok != null) {
                    ok.setTextColor(accentColor);
                }
                if (cancel != null) {
                    cancel.setTextColor(accentColor);
                }
                break;
            }
        }
    }
}
