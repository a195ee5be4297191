/*
 * Creates threads named with a running counter, so each new thread gets the next number:
 * "ExtraWorker - 0", "ExtraWorker - 1", and so on.
 */
package app.library;

import java.util.concurrent.ThreadFactory;

public final class ExtraWorkerThreadFactory implements ThreadFactory {
    public int count;

    public ExtraWorkerThreadFactory() {
        this.count = 0;
    }

    @Override
    public Thread newThread(Runnable r) {
        return new Thread(r, "ExtraWorker - " + this.count++);
    }
}
