package de.keyboardsurfer.android.widget.crouton;

/**
 * Stand-in for Crouton's Style (the served Crouton 1.8.5 lacks the QUICK* styles that the app
 * uses): the background colour of a message bar.
 */
public final class Style {

	public static final Style ALERT = new Style(0xFFCC0000);
	public static final Style CONFIRM = new Style(0xFF669900);
	public static final Style INFO = new Style(0xFF0099CC);
	public static final Style QUICKADD = new Style(0xFF2E7D32);
	public static final Style QUICKREMOVE = new Style(0xFFAD1457);
	public static final Style QUICKQUEUE = new Style(0xFF4527A0);

	final int backgroundColor;

	private Style(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}
}
