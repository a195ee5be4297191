/*
 * Shares one lazily built instance. The null check is repeated under the class lock, so two
 * threads racing on first use still create only one.
 */
package app.controls;

/**
 * Button icons of the immersive, outline 2, concept 2 and elegant themes.
 */
public final class ImmersiveController extends MaterialIconController {
	public static ImmersiveController instance;

	public static ImmersiveController getInstance() {
		if (instance == null) {
			synchronized (ImmersiveController.class) {
				if (instance == null) {
					instance = new ImmersiveController();
				}
			}
		}
		return instance;
	}
}
