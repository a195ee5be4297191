package app.callbacks;

/**
 * The screen that owns a preset list; the preset rows open their options dialog on it.
 */
public interface PresetCallback {
}
