/*
 * Holds start and end visibility as 0 or 1 ints; only the two-boolean constructor sets configured
 * to 1.
 */
package com.google.android.material.internal;

public final class LayoutFlags {
    public int configured;
    public int endVisible;
    public int startVisible;

    public LayoutFlags() {
        this.configured = 0;
        this.startVisible = 0;
        this.endVisible = 0;
    }

    public LayoutFlags(boolean startVisible, boolean endVisible) {
        super();
        this.startVisible = 0;
        this.endVisible = 0;
        this.configured = 1;
        if(startVisible) {
            this.startVisible = 1;
        }

        if(endVisible) {
            this.endVisible = 1;
        }
    }

    /**
     * Leaves all three fields at Java's default of 0, the same state the no-argument constructor
     * sets.
     */
    public LayoutFlags(int ignored) {
    }
}
