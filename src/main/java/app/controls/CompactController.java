package app.controls;

import app.ui.bitmap.Controller;

/**
 * Controller family checked for button padding; no theme here returns one.
 */
public abstract class CompactController extends Controller {
}
