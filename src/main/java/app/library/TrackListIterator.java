/*
 * Walks the list's elements array from index 0 by counting remaining down, and each returned index
 * is size - remaining. Every call compares the stored mod count with the list's. remove() shifts
 * the tail left, nulls the freed slot, shrinks size and stores the new mod count, so the iterator
 * stays valid after its own removals.
 */
package app.library;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterator over a TrackArrayList that fails fast when the list is changed outside remove().
 */
public final class TrackListIterator implements Iterator {
	public final TrackArrayList list;
	// Elements not returned yet
	public int remaining;
	// Index of the last returned element, -1 when there is none to remove
	public int removalIndex = -1;
	public int expectedModCount;

	public TrackListIterator(TrackArrayList list) {
		this.list = list;
		this.remaining = list.size;
		this.expectedModCount = TrackArrayList.modCountOf(list);
	}

	@Override
	public boolean hasNext() {
		return remaining != 0;
	}

	@Override
	public Object next() {
		final TrackArrayList l = this.list;
		final int rem = this.remaining;
		// The change check runs before the end check, so a list changed from outside reports a
		// concurrent change even after the last element.
		if (TrackArrayList.modCountForNext(l) != expectedModCount) {
			throw new ConcurrentModificationException();
		}
		if (rem == 0) {
			throw new NoSuchElementException();
		}
		this.remaining = rem - 1;
		// Example: with size 5 and remaining 5 this returns index 0. After a remove(), size is 4
		// and remaining is 4, so the next index is 0 again, which holds the element that moved
		// into place.
		return l.elements[removalIndex = l.size - rem];
	}

	@Override
	public void remove() {
		final TrackArrayList l = this.list;
		final int index = this.removalIndex;
		if (TrackArrayList.modCountForRemove(l) != expectedModCount) {
			throw new ConcurrentModificationException();
		}
		if (index < 0) {
			throw new IllegalStateException();
		}
		// remaining equals the number of elements after index, so exactly the tail is moved.
		System.arraycopy(l.elements, index + 1, l.elements, index, remaining);
		l.elements[--l.size] = null;
		// Reset so that a second remove() without a next() in between throws
		// IllegalStateException.
		removalIndex = -1;
		expectedModCount = TrackArrayList.incrementModCount(l);
	}
}
