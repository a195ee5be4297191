/*
 * Handles a dialog button press by the action code given at construction and ignores which button
 * was pressed. Some codes cancel the dialog and code 16 dismisses it. Codes not listed cancel it,
 * with any exception swallowed.
 */
package app.ui5;

import android.content.DialogInterface;

public final class DialogButtonListener implements DialogInterface.OnClickListener {
	public final int buttonAction;
	public DialogButtonListener(int buttonAction) {
		this.buttonAction = buttonAction;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Actions without a body leave the dialog open
		switch (this.buttonAction) {
		case 0:
		case 1:
		case 2:
		case 3:
			dialog.cancel();
			break;
		case 4:
		case 5:
			break;
		case 6:
			dialog.cancel();
			break;
		case 7:
		case 8:
			break;
		case 9:
		case 10:
		case 11:
			dialog.cancel();
			break;
		case 12:
		case 13:
			break;
		case 14:
		case 15:
			dialog.cancel();
			break;
		case 16:
			try {
				// dismiss() closes the dialog without invoking its cancel listener, unlike
				// cancel().
				dialog.dismiss();
			} catch (Exception e) { }
			break;
		case 17:
		case 18:
			break;
		case 19:
			dialog.cancel();
			break;
		case 20:
		case 21:
			break;
		case 22:
			try {
				dialog.cancel();
			} catch (Exception e) { }
			break;
		default:
			try {
				dialog.cancel();
			} catch (Exception e) { }
			break;

		}
		
	}

}
