package de.keyboardsurfer.android.widget.crouton;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for the Crouton library (the served 1.8.5 lacks the styles the app uses): a message
 * bar shown at the top of an activity's content for a few seconds. A new one replaces the one shown.
 */
public final class Crouton {

	static final long DURATION_MS = 3000;
	static final Handler handler = new Handler(Looper.getMainLooper());
	static Crouton current;

	final Activity activity;
	final CharSequence text;
	final Style style;
	TextView view;

	private Crouton(Activity activity, CharSequence text, Style style) {
		this.activity = activity;
		this.text = text;
		this.style = style;
	}

	public static Crouton makeText(Activity activity, CharSequence text, Style style) {
		return new Crouton(activity, text, style);
	}

	public static Crouton makeText(Activity activity, int textResourceId, Style style) {
		return new Crouton(activity, activity.getString(textResourceId), style);
	}

	public static void showText(Activity activity, CharSequence text, Style style) {
		makeText(activity, text, style).show();
	}

	public static void showText(Activity activity, int textResourceId, Style style) {
		makeText(activity, textResourceId, style).show();
	}

	public static void cancelAllCroutons() {
		if (current != null) {
			current.hide();
		}
	}

	public void show() {
		// No slide-in or slide-out animation runs, unlike the Crouton library.
		cancelAllCroutons();
		ViewGroup content = activity.findViewById(android.R.id.content);
		if (content == null) {
			return;
		}
		view = new TextView(activity);
		view.setText(text);
		view.setTextColor(Color.WHITE);
		view.setBackgroundColor(style.backgroundColor);
		view.setGravity(Gravity.CENTER);
		int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
		view.setPadding(padding, padding, padding, padding);
		content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
		current = this;
		handler.postDelayed(this::hide, DURATION_MS);
	}

	void hide() {
		if (view != null && view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		view = null;
		if (current == this) {
			current = null;
		}
	}
}
