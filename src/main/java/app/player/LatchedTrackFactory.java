/*
 * Serves two roles from four untyped fields whose meaning depends on which method runs. As a
 * track-info factory, create casts the fields to a selector, its parameters and a support array,
 * then delegates to DefaultTrackSelector.c. awaitAndComplete reads the same fields as an l5.b, a j
 * and a SessionHandle. Given an exception, it passes it to the j's b and returns. Otherwise it may
 * first run a CountDownTask on a new thread, waiting at most two seconds, and then passes the
 * session handle to c.
 */
package app.player;

import androidx.media3.common.TrackGroup;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;

import app.session.SessionHandle;
import app.task.CountDownTask;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import k3.j;

public final class LatchedTrackFactory implements DefaultTrackSelector.TrackInfo.Factory {
    public final Object source;
    public final Object target;
    public final boolean flag;
    public final Object payload;

    public LatchedTrackFactory(final boolean flag, final Object source, final Object target, final Object payload) {
        this.source = source;
        this.target = target;
        this.flag = flag;
        this.payload = payload;
    }

    public void awaitAndComplete(final Exception exException) {
        final l5.b msh = (l5.b)source;
        final j tcs = (j)target;
        final SessionHandle sh = (SessionHandle)payload;

        if (exException != null) {
            tcs.b(exException);
            return;
        }

        // When flag is set, a new thread runs the task holding the latch. The wait is capped at
        // two seconds, so c is still called if the latch has not reached zero by then.
        if (flag) {
            final CountDownLatch latch = new CountDownLatch(1);
            final CountDownTask task = new CountDownTask(msh, latch, 9);
            final Thread thread = new Thread(task);
            thread.start();
            awaitUninterruptibly(latch, 2, TimeUnit.SECONDS);
        }

        tcs.c(sh);
    }

    @Override
    public final List create(final int rendererIndex, final TrackGroup trackGroup, final int[] formatSupports) {
        DefaultTrackSelector defaultTrackSelector = (DefaultTrackSelector)source;
        return DefaultTrackSelector.c(defaultTrackSelector,
                (DefaultTrackSelector.Parameters)target,
                flag,
                (int[])payload,
                rendererIndex,
                trackGroup,
                formatSupports
        );
    }

    // Waits on the latch for up to the given time, retrying after interrupts and restoring the interrupt flag at the end
    private static void awaitUninterruptibly(final CountDownLatch latch, final long timeout, final TimeUnit unit) {
        // Interrupts during the wait are recorded instead of thrown; the finally block restores
        // the flag so callers can still see it.
        boolean interrupted = false;
        try {
            long remainingNanos = unit.toNanos(timeout);
            // A fixed deadline means each retry waits only for the time left, not a fresh full
            // timeout. For example, an interrupt at 0.5 s leaves 1.5 s; a negative remainder makes
            // await return at once.
            final long end = System.nanoTime() + remainingNanos;
            while (true) {
                try {
                    latch.await(remainingNanos, TimeUnit.NANOSECONDS);
                    // Returns on either outcome, because the boolean result of await is ignored.
                    return;
                } catch (InterruptedException e) {
                    remainingNanos = end - System.nanoTime();
                    interrupted = true;
                }
            }
        } finally {
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
