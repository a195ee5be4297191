/*
 * Either cancels the dialog or does nothing when a button is clicked, depending on a code fixed at
 * construction; it never runs any other work.
 */
package app.ui2;

import android.content.DialogInterface;

public final class DialogNoopListener implements DialogInterface.OnClickListener {
	/**
	 * Chooses the branch in onClick; codes 0, 6 and 12 to 22 leave the dialog alone, and every
	 * other code cancels it.
	 */
	public final int code;

	public DialogNoopListener(int i) {
		this.code = i;
	}

    private void noopActionK(DialogInterface dialogInterface, int i) {
    }

    private void noopActionJ(DialogInterface dialogInterface, int i) {
    }

    private void noopActionC(DialogInterface dialogInterface, int i) {
    }

    private void noopActionE(DialogInterface dialogInterface, int i) {
    }

    private void noopActionI(DialogInterface dialogInterface, int i) {
    }

    private void noopActionM(DialogInterface dialogInterface, int i) {
    }

    private void noopActionB(DialogInterface dialogInterface, int i) {
    }

    private void noopActionL(DialogInterface dialogInterface, int i) {
    }

    private void noopActionF(DialogInterface dialogInterface, int i) {
    }

    private void noopActionD(DialogInterface dialogInterface, int i) {
    }

    private void noopActionG(DialogInterface dialogInterface, int i) {
    }

    private void noopActionH(DialogInterface dialogInterface, int i) {
    }

    private void noopActionA(DialogInterface dialogInterface, int i) {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.code) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                dialogInterface.cancel();
                return;
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
                return;
            case 23:
                // Code 23 cancels and then falls through to the shared return below, so its effect
                // matches a plain cancel-and-return.
                dialogInterface.cancel();
            case 0:
            case 6:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
                return;
            case 24:
                dialogInterface.cancel();
                return;
            case 25:
                dialogInterface.cancel();
                return;
            case 26:
                // Only code 26 guards cancel() with a catch; any exception it throws is ignored.
                try {
                    dialogInterface.cancel();
                    return;
                } catch (Exception unused) {
                    return;
                }
            case 27:
                dialogInterface.cancel();
                return;
            case 28:
                dialogInterface.cancel();
                return;
            default:
                // Any code not listed, including negative values and values above 28, cancels the
                // dialog.
                dialogInterface.cancel();
                return;
        }
    }
}
