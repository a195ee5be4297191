/*
 * Runs LauncherStartTest through JUnitCore and prints each failure's stack trace and a one-line
 * result. It exits with status 0 on success or 1 otherwise, so a script can check the start.
 */
package app.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** The start command (README): runs the launcher under Robolectric, the app's host here. */
public class StartMain {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(LauncherStartTest.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.out.println(result.wasSuccessful() ? "Started: the launcher activity is up." : "Start failed.");
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
