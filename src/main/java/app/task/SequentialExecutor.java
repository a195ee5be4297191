package app.task;

import com.google.android.gms.common.internal.v_2;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;
import java.util.logging.Logger;

/**
 * Executor ensuring that all Runnables submitted are executed in order, using the provided
 * Executor, and serially such that no two will ever be running at the same time.
 */
public final class SequentialExecutor implements Executor {

  /**
   * Shared by every instance.
   */
  public static final Logger log = Logger.getLogger(SequentialExecutor.class.getName());

  public final Executor delegate;

  /** All tasks submitted to execute() get enqueued here first. */
  public final ArrayDeque<Runnable> queue = new ArrayDeque<>();

  /** Current worker state, one of the constants below. */
  public int runState = IDLE;

  // Compared before and after scheduling the worker to see whether it has started meanwhile.
  public long runCount = 0;

  /** Worker states. */
  private static final int
      IDLE = 1,
      QUEUING = 2,
      QUEUED = 3, RUNNING = 4;

  /**
   * One worker per executor, so rescheduling it never creates a new object.
   */
  public final TaskRunnable worker = new TaskRunnable(this);

  public SequentialExecutor(Executor delegate) {
    // Checks the delegate before it is stored.
    v_2.g(delegate);
    this.delegate = delegate;
  }

  /**
   * Adds a task to the queue and makes sure a worker is scheduled on the delegate executor.
   *
   * @throws RejectedExecutionException If the delegate rejects the worker.
   */
  @Override
  public void execute(final Runnable task) {
    v_2.g(task);
    Runnable submittedTask;
    final long oldRunCount;

    synchronized (queue) {
      // If the worker is already running or queued, the task is just added to the queue.
      if (runState == RUNNING || runState == QUEUED) {
        queue.add(task);
        return;
      }

      // Saved so that after scheduling the code can tell whether the worker has already run.
      oldRunCount = runCount;

      // The wrapper gives this submission its own identity, so rollback can remove exactly this
      // entry.
      submittedTask = new RunnableWrapper(0, task);

      queue.add(submittedTask);
      runState = QUEUING;
    }

    try {
      delegate.execute(worker);
    } catch (RuntimeException | Error t) {
      synchronized (queue) {
        // Removal is tried only while the worker has not started; if it has, the task belongs to
        // it and stays.
        boolean removed =
                (runState == IDLE || runState == QUEUING) && queue.removeLastOccurrence(submittedTask);
        // If the delegate is directExecutor, the task might have already run.


        if (!(t instanceof RejectedExecutionException) || removed) {
          // Errors other than rejection, or a rejection that still removed the task, go to the
          // caller; a rejection after the task was taken is dropped.
          throw t;
        }
      }
      return;
    }

    // If the worker has not started since it was scheduled, mark it as queued.
    if (runState == QUEUING) {
      synchronized (queue) {
        if (runCount == oldRunCount && runState == QUEUING) {
          runState = QUEUED;
        }
      }
    }
  }

  @Override
  public String toString() {
    return "SequentialExecutor@" + System.identityHashCode(this) + "{" + delegate + "}";
  }
}
