/*
 * Keeps the material icon ids unchanged; nothing here assigns instance.
 */
package app.controls;

/**
 * Button icons of the concept 3 theme.
 */
public final class Concept3Controller extends MaterialIconController {
	public static Concept3Controller instance;
}
