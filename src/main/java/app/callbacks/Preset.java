/*
 * Common contract for presets: a title, and whether the preset is custom.
 */
package app.callbacks;

public interface Preset {

	public boolean isCustom();
	public String getTitle();
}
