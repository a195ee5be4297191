/*
 * Holds one accent color choice with a premium lock flag; the one-argument constructor yields an
 * unlocked, selected option.
 */
package app.ui2;

public final class ColorOption {

	public final int accentColor;
	
	public final boolean premium;
	
	public boolean selected;
	
	public ColorOption(int accentColor, boolean premiumLocked) {
		this.accentColor = accentColor;
		this.premium = premiumLocked;
	}
	
	public ColorOption(int color) {
		this.accentColor = color;
		this.premium = false;
		selected = true;
	}
}
