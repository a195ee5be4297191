/*
 * Single-method callback that signals an operation has finished, with no arguments or result.
 */
package app.library;

public interface DoneCallback {
	void onDone();
}
