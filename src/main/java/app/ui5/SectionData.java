/*
 * Immutable holder of a section's start index, end index and item list. Callers need only a null
 * check on items to find an empty section.
 */
package app.ui5;

import java.util.List;

public final class SectionData {
    public final int startIndex, endIndex;
    public final List items;

    public SectionData(int s, int e, List am) {
        this.startIndex = s;
        this.endIndex = e;
        // an empty list is kept as null
        if (am != null && !am.isEmpty()) {
            this.items = am;
        } else {
            this.items = null;
        }
    }

}
