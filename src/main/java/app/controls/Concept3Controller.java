package app.controls;

/**
 * Button icons of the concept 3 theme.
 */
public final class Concept3Controller extends MaterialIconController {
	public static Concept3Controller instance;

	public static Concept3Controller getInstance() {
		if (instance == null) {
			synchronized (Concept3Controller.class) {
				if (instance == null) {
					instance = new Concept3Controller();
				}
			}
		}
		return instance;
	}
}
