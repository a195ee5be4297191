/*
 * Handles the confirm click of a single-choice settings dialog. It compares the shared
 * AtomicInteger choice with the values for the starting option, shake and flick, and reports only
 * a changed choice to the owner's reporter before closing the owner.
 */
package app.core;

import android.content.DialogInterface;

import com.google.android.gms.internal.ads.zzdsq;
import com.google.android.gms.internal.ads.zzdsu;

import java.util.concurrent.atomic.AtomicInteger;

public final class ChoiceDialogListener implements DialogInterface.OnClickListener {
    public final AtomicInteger choice;
    public final int flickChoice;
    public final int initialChoice;
    public final Settings2 owner;
    public final int shakeChoice;

    public ChoiceDialogListener(Settings2 settings, AtomicInteger atomicInteger, int i, int i2, int i3) {
        this.owner = settings;
        this.choice = atomicInteger;
        this.initialChoice = i;
        this.shakeChoice = i2;
        this.flickChoice = i3;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        zzdsu reporter = this.owner.reporter;
        // No report is sent when the choice is unchanged. For example, with initial 0, shake 1 and
        // flick 2, a choice of 2 reports FLICK, and a choice matching none of them reports NONE.
        if (this.choice.get() != this.initialChoice) {
            if (this.choice.get() == this.shakeChoice) {
                reporter.zzk(zzdsq.SHAKE);
            } else if (this.choice.get() == this.flickChoice) {
                reporter.zzk(zzdsq.FLICK);
            } else {
                reporter.zzk(zzdsq.NONE);
            }
        }
        // Runs on every click, whether or not anything was reported.
        this.owner.close();
    }
}
