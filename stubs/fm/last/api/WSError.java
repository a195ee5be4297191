package fm.last.api;

/**
 * Stand-in for the Last.fm client library's web-service error (fm.last.api is not served by a
 * registry). The app's own XML client fills and throws it: c is the method, d the message, e the code.
 * Unchecked and outside Exception, as the app's catch clauses need (they catch it beside Exception).
 */
public class WSError extends Error {

	public String c;
	public String d;
	public Integer e;

	@Override
	public String getMessage() {
		return c + ": " + d + " (" + e + ")";
	}
}
