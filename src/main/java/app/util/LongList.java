/*
 * Values sit in the first size slots of values; the array doubles whenever it is full.
 */
package app.util;

import java.util.Arrays;

/**
 * A growable list of primitive longs, such as queue or album ids.
 */
public final class LongList {
	public long[] values;
	public int size;

	public LongList() {
		this(10);
	}

	public LongList(int capacity) {
		// At least one slot, so doubling a full list never stays at zero.
		values = new long[Math.max(capacity, 1)];
	}

	public void add(long value) {
		if (size == values.length) {
			values = Arrays.copyOf(values, size * 2);
		}
		values[size++] = value;
	}

	public long get(int index) {
		if (index >= size) {
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
		}
		return values[index];
	}

	public boolean contains(long value) {
		for (int i = 0; i < size; i++) {
			if (values[i] == value) {
				return true;
			}
		}
		return false;
	}

	public long[] toArray() {
		// A copy trimmed to size; later adds do not touch it.
		return Arrays.copyOf(values, size);
	}
}
