/*
 * Same lazy single instance as ImmersiveController: the second null check under the class lock
 * keeps concurrent first calls from building two.
 */
package app.controls;

/**
 * Material button icons, shared by the classic, material, concept and outline themes.
 */
public final class MaterialController extends MaterialIconController {
	public static MaterialController instance;

	public static MaterialController getInstance() {
		if (instance == null) {
			synchronized (MaterialController.class) {
				if (instance == null) {
					instance = new MaterialController();
				}
			}
		}
		return instance;
	}
}
