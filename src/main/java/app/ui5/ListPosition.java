/*
 * Immutable pair of an index and an offset; note that the constructor takes the offset first.
 */
package app.ui5;

public final class ListPosition {
    public final int index;
    public final int offset;

    public ListPosition(int offset, int index) {
        this.index = index;
        this.offset = offset;
    }
}
