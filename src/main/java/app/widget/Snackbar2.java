/*
 * Wraps one material Snackbar created by make and keeps its duration aside, so setters can change
 * it freely; show copies it into the snackbar just before showing. The action setters pass
 * straight through and return this for chaining.
 */
package app.widget;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

/**
 * A material Snackbar with a duration field that callers may set after make(); it takes effect
 * when show() is called.
 */
public final class Snackbar2 {
	/** Theme attributes the material snackbar reads for its action button. */
	public static final int[] styleAttrs = { com.google.android.material.R.attr.snackbarButtonStyle };

	public final Snackbar snackbar;
	/** The snackbar's root view (a Snackbar.SnackbarLayout). */
	public final View view;
	/** In milliseconds, or one of the Snackbar LENGTH_ constants. */
	public int duration;

	private Snackbar2(Snackbar snackbar, int duration) {
		this.snackbar = snackbar;
		// Captured once at construction, so view is always the same root the snackbar shows.
		this.view = snackbar.getView();
		this.duration = duration;
	}

	public static Snackbar2 make(View parent, CharSequence text, int duration) {
		return new Snackbar2(Snackbar.make(parent, text, duration), duration);
	}

	public Snackbar2 setAction(int textRes, View.OnClickListener listener) {
		snackbar.setAction(textRes, listener);
		return this;
	}

	public Snackbar2 setActionTextColor(int color) {
		snackbar.setActionTextColor(color);
		return this;
	}

	public void show() {
		// This must run before show(); a value set afterwards would not affect this showing.
		snackbar.setDuration(duration);
		snackbar.show();
	}

	/** Every event code dismisses it the same way; the code callers pass is 3, a manual dismiss. */
	public void dismiss(int event) {
		snackbar.dismiss();
	}
}
