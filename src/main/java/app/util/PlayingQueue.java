/*
 * Ints are kept in the first size slots of values, and add grows the array when it is full.
 */
package app.util;

import java.util.Arrays;

/**
 * A growable list of primitive ints, such as the selected rows of the play queue.
 */
public final class PlayingQueue {
	public int[] values;
	public int size;

	public PlayingQueue() {
		values = new int[10];
	}

	public void add(int value) {
		if (size == values.length) {
			// Starting at 10, the eleventh add doubles the capacity to 20.
			values = Arrays.copyOf(values, size * 2);
		}
		values[size++] = value;
	}

	public int indexAt(int index) {
		if (index >= size) {
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
		}
		return values[index];
	}
}
