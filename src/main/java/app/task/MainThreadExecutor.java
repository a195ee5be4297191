package app.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/** An {@link java.util.concurrent.Executor} that executes tasks on the main thread. */
public enum MainThreadExecutor implements Executor {

  INSTANCE;

  public static final Handler mainHandler = new Handler(Looper.getMainLooper());

  @Override
  public void execute(Runnable command) {
    // Never runs inline, even when called on the main thread; it always posts to the main looper.
    mainHandler.post(command);
  }
}
