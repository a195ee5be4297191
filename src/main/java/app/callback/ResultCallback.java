/*
 * Receives one result, wrapped in a ValueProvider whose get() yields it.
 */
package app.callback;

public interface ResultCallback {
    void onResult(ValueProvider result);
}
