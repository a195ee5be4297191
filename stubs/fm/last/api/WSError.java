package fm.last.api;

/**
 * Stand-in for the Last.fm client library's web-service error (fm.last.api is not served by a
 * registry). The app's own XML client fills and throws it: c is the method, d the message, e the code.
 */
public class WSError extends Exception {

	public String c;
	public String d;
	public Integer e;

	@Override
	public String getMessage() {
		return c + ": " + d + " (" + e + ")";
	}
}
