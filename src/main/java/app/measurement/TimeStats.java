/*
 * Mutable holder of a count, a total and three time fields, with no logic.
 */
package app.measurement;

public final class TimeStats {
    public long count;
    public long endTime;
    public long lastTime;
    public long startTime;
    public long total;
}
