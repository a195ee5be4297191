/*
 * Runnable whose run delegates to execute; subclasses check cancelled to stop early.
 */
package app.scanner;

public abstract class CancellableTask implements Runnable {
    public boolean cancelled;

    public abstract void execute();

    @Override
    public final void run() {
        execute();
    }
}
