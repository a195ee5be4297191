/*
 * Declares a task whose single method runs it and returns a result of any type.
 */
package app.task2;

public interface ExecutableTask {
    Object execute();
}
