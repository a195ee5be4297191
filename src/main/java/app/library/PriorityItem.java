/*
 * A label paired with an integer priority, ordered by priority alone, so sorting puts lower
 * numbers first.
 */
package app.library;

public final class PriorityItem implements Comparable {
    public final String label;
    public final int priority;

    public PriorityItem(String str, int i) {
        label = str;
        this.priority = i;
    }

    @Override
    public final int compareTo(Object another) {
        // Equal priorities compare as 0 whatever the labels; an argument that is not a
        // PriorityItem throws ClassCastException at the cast.
        int lPriority = ((PriorityItem) another).priority;
        if (priority < lPriority) {
            return -1;
        } else if (priority == lPriority) {
            return 0;
        } else {
            return 1;
        }
    }
}
