package app.library;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.AbstractList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EmptyStackException;
import java.util.Iterator;
import java.util.List;
import java.util.RandomAccess;

import app.media.TrackEntry;
import app.prefs.PreferenceWriter;

/**
 * A implementation of ArrayList for track entries that compares entries by
 * track and offers stack-style access to the last element. This
 * implementation is not synchronized.
 */
public final class TrackArrayList extends AbstractList implements Cloneable, Serializable, RandomAccess {
	
	/**
	 * A shared zero-length array, so a new list allocates nothing until the first add.
	 */
	public static final TrackEntry[] EMPTY = new TrackEntry[0];
	
	/**
	 * The number of elements in this list.
	 */
	public int size;
	/**
	 * The elements in this list.
	 */
	public transient TrackEntry[] elements = EMPTY;

	// Give TrackListIterator access to the protected modCount.
	public static int modCountOf(TrackArrayList list) {
		// These accessors expose the inherited modCount to the iterator, so a change made while
		// iterating can be detected.
		return list.modCount;
	}

	public static int modCountForNext(TrackArrayList list) {
		return list.modCount;
	}

	public static int modCountForRemove(TrackArrayList list) {
		return list.modCount;
	}

	public static int incrementModCount(TrackArrayList list) {
		return ++list.modCount;
	}

	public void append(TrackEntry object) {
		final TrackEntry[] a = this.elements;
		final int s = this.size;
		// Grows when full: by 12 slots while size is under 6, else by half, e.g. 20 becomes 30.
		if (s == a.length) {
			TrackEntry[] newArray = new TrackEntry[s + (s < (MIN_CAPACITY_INCREMENT / 2) ? MIN_CAPACITY_INCREMENT
					: s >> 1)];
			System.arraycopy(a, 0, newArray, 0, s);
			this.elements = newArray;
		}
		this.elements[s] = object;
		this.size = s + 1;
		this.modCount++;
	}

	@Override
	public boolean add(Object object) {
		append((TrackEntry) object);
		return true;
	}

	@Override
	public void add(int index, Object object) {
		insertAt(index, (TrackEntry) object);
	}
	
	@Override
	public boolean remove(Object object){
		if (object != null && object instanceof TrackEntry) {
			final TrackEntry toRemove = (TrackEntry) object;
			final TrackEntry[] a = this.elements;
			final int s = this.size;
			for (int i = 0; i < s; i++) {
				// Entries are compared with matches(), not equals(), so removal is by track; only
				// the first match goes.
				if (toRemove.matches(a[i])) {
					final int index = i;
					final int newSize = this.size - 1;
					System.arraycopy(a, index + 1, a, index, newSize
							- index);
					// The vacated last slot is cleared so the array holds no stale reference.
					a[newSize] = null;
					this.size = newSize;
					this.modCount++;
					return true;
				}
			}
		}
		return false;
	}
	
	@Override
	public TrackEntry remove(int index) {
		final TrackEntry[] a = this.elements;
		final int s = this.size;
		// Only the upper bound is checked; a negative index fails on the array access instead.
		if (index >= s) {
			indexError(index, s);
		}
		TrackEntry result = a[index];
		final int newSize = s - 1;
		System.arraycopy(a, index + 1, a, index, newSize - index);
		a[newSize] = null;
		this.size = newSize;
		this.modCount++;
		return result;
	}
	
	@Override
	public void clear() {
		final int s = this.size;
		if (s != 0) {
			Arrays.fill(this.elements, 0, s, null);
			this.size = 0;
			this.modCount++;
		}
	}

	/**
	 * The minimum amount by which the capacity of the elements array grows.
	 */
	private static final int MIN_CAPACITY_INCREMENT = 12;

	/**
	 * Constructs a new instance of {@code TrackArrayList} with zero capacity.
	 */
	public TrackArrayList() {
		super();
	}
	
	/**
	 * Returns the last element of this list.
	 *
	 * @return the last element of this list
	 * @throws EmptyStackException if this list is empty
	 */
	public synchronized TrackEntry peek() {
		try {
			// An empty list gives index -1, whose array exception is turned into
			// EmptyStackException.
			return elements[size - 1];
		} catch (IndexOutOfBoundsException e) {
			throw new EmptyStackException();
		}
	}

	/**
	 * Removes and returns the last element of this list.
	 *
	 * @return the last element of this list
	 * @throws EmptyStackException if this list is empty
	 */
	public synchronized TrackEntry pop() {
		int length = size - 1;
		try {
			// Reading before writing makes an empty list throw without its size changing.
			TrackEntry result = elements[length];
			elements[length] = null;
			size = length;
			modCount++;
			return result;
		} catch (IndexOutOfBoundsException e) {
			throw new EmptyStackException();
		}
	}
	
	@Override
	public boolean addAll(Collection collection) {
		// The argument is copied to an array first; an empty collection leaves the list and
		// modCount unchanged.
		final TrackEntry[] newPart = (TrackEntry[]) collection.toArray(new TrackEntry[collection.size()]);
		if (newPart.length == 0) {
			return false;
		}
		final TrackEntry[] a = this.elements;
		final int s = this.size;
		final int newPartSize = newPart.length;
		int newSize = s + newPartSize;
		if (newSize > a.length) {
			int v = newSize - 1;
			// Capacity comes from newSize - 1, e.g. 10 needed gives 9 + 4 = 13, always at least
			// newSize.
			v = v + (v < (MIN_CAPACITY_INCREMENT / 2) ? MIN_CAPACITY_INCREMENT : v >> 1);
			TrackEntry[] newArray = new TrackEntry[v];
			System.arraycopy(a, 0, newArray, 0, s);
			this.elements = newArray;
		}
		System.arraycopy(newPart, 0, this.elements, s, newPartSize);
		this.size = newSize;
		this.modCount++;
		return true;
	}
	
	/**
	 * Always throws an {@link IndexOutOfBoundsException} describing the
	 * given index and size.
	 * 
	 * @param index
	 *            the index that was out of range.
	 * @param size
	 *            the size of the list.
	 * @throws IndexOutOfBoundsException
	 *             always.
	 */
	public static void indexError(int index, int size) {
		throw new IndexOutOfBoundsException(PreferenceWriter.formatPair(index, size, "Invalid index ", ", size is "));
	}
	
	@Override
	public boolean addAll(int index, Collection collection) {
		final int s = this.size;
		// Index may equal size, which appends after the last element.
		if (index > s || index < 0) {
			indexError(index, s);
		}
		TrackEntry[] newPart = (TrackEntry[]) collection.toArray(new TrackEntry[collection.size()]);
		if (newPart.length == 0) {
			return false;
		}
		final TrackEntry[] a = this.elements;
		final int newPartSize = newPart.length;
		int newSize = s + newPartSize;
		if (newSize <= a.length) {
			// With room to spare the tail is moved right in place to open a gap of newPartSize
			// slots.
			System.arraycopy(a, index, a, index + newPartSize, s - index);
		} else {
			int v = newSize - 1;
			v = v + (v < (MIN_CAPACITY_INCREMENT / 2) ? MIN_CAPACITY_INCREMENT : v >> 1);
			TrackEntry[] newArray = new TrackEntry[v];
			System.arraycopy(a, 0, newArray, 0, index);
			System.arraycopy(a, index, newArray, index + newPartSize, s
					- index);
			this.elements = newArray;
		}
		System.arraycopy(newPart, 0, this.elements, index, newPartSize);
		this.size = newSize;
		this.modCount++;
		return true;
	}

	@Override
	public boolean contains(Object object) {
		if (object != null && object instanceof TrackEntry) {
			final TrackEntry[] a = this.elements;
			final int s = this.size;
			final TrackEntry track = (TrackEntry) object;
			for (int i = 0; i < s; i++) {
				// Membership uses matches(), so a different entry for the same track counts as
				// contained.
				if (track.matches(a[i])) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public Object clone() {
		try {
			TrackArrayList result = (TrackArrayList) super.clone();
			// The backing array is copied, so the two lists change independently, but the entries
			// themselves are shared.
			result.elements = (TrackEntry[]) this.elements.clone();
			return result;
		} catch (CloneNotSupportedException e) {
			throw new AssertionError();
		}
	}

	@Override
	public boolean equals(Object object) {
		if (object == this) {
			return true;
		}
		if (!(object instanceof List)) {
			return false;
		}
		List<?> other = (List<?>) object;
		final int s = this.size;
		if (other.size() != s) {
			return false;
		}
		final TrackEntry[] a = this.elements;
		if (other instanceof RandomAccess) {
			for (int i = 0; i < s; i++) {
				TrackEntry track = a[i];
				Object otherItem = other.get(i);
				// Equality uses equals(), unlike contains and indexOf, which use matches().
				if (track == null ? otherItem != null : !track.equals(otherItem)) {
					return false;
				}
			}
		} else {
			Iterator<?> it = other.iterator();
			for (int i = 0; i < s; i++) {
				TrackEntry track = a[i];
				Object otherItem = it.next();
				if (track == null ? otherItem != null : !track.equals(otherItem)) {
					return false;
				}
			}
		}
		return true;
	}

	@Override
	public TrackEntry get(int index) {
		// Explicit range check, the backing array may be larger than the list.
		if (index >= this.size) {
			indexError(index, this.size);
		}
		return this.elements[index];
	}

	@Override
	public int indexOf(Object object) {
		if (object != null && object instanceof TrackEntry) {
			final TrackEntry[] a = this.elements;
			final int s = this.size;
			final TrackEntry track = (TrackEntry) object;
			for (int i = 0; i < s; i++) {
				if (track.matches(a[i])) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Inserts the specified object into this {@code TrackArrayList} at the
	 * specified location. The object is inserted before any previous element
	 * at the specified location. If the location is equal to the size of this
	 * {@code TrackArrayList}, the object is added at the end. If the
	 * location is smaller than the size of this {@code TrackArrayList}, then
	 * all elements beyond the specified location are moved by one
	 * position towards the end of this {@code TrackArrayList}.
	 * 
	 * @param index
	 *            the index at which to insert.
	 * @param object
	 *            the object to add.
	 * @throws IndexOutOfBoundsException
	 *             if {@code location < 0 || location > size()}
	 */
	public void insertAt(int index, TrackEntry object) {
		TrackEntry[] a = this.elements;
		int s = this.size;
		if (index > s || index < 0) {
			indexError(index, s);
		}
		// When there is room the tail shifts in place; otherwise it is copied into a larger array,
		// leaving the gap at index.
		if (s < a.length) {
			System.arraycopy(a, index, a, index + 1, s - index);
		} else {
			TrackEntry[] newArray = new TrackEntry[newCapacity(s)];
			System.arraycopy(a, 0, newArray, 0, index);
			System.arraycopy(a, index, newArray, index + 1, s - index);
			this.elements = a = newArray;
		}
		a[index] = object;
		this.size = s + 1;
		this.modCount++;
	}

	@Override
	public boolean isEmpty() {
		return this.size == 0;
	}

	/**
	 * This method controls the growth of TrackArrayList's elements array
	 */
	private static int newCapacity(int currentCapacity) {
		// Small lists grow by a fixed 12 to avoid many early copies; larger ones by half their
		// size.
		int increment = (currentCapacity < (MIN_CAPACITY_INCREMENT / 2) ? MIN_CAPACITY_INCREMENT
				: currentCapacity >> 1);
		return currentCapacity + increment;
	}

	@Override
	public Iterator iterator() {
		return new TrackListIterator(this);
	}

	@Override
	public int lastIndexOf(Object object) {
		TrackEntry[] a = this.elements;
		int s = this.size;
		if (object != null) {
			for (int i = s - 1; i >= 0; i--) {
				// Unlike indexOf this uses equals() and also finds null entries.
				if (object.equals(a[i])) {
					return i;
				}
			}
		} else {
			for (int i = s - 1; i >= 0; i--) {
				if (a[i] == null) {
					return i;
				}
			}
		}
		return -1;
	}

	@Override
	public void removeRange(int start, int end) {
		// An empty range returns before any bounds check.
		if (start == end) {
			return;
		}
		TrackEntry[] a = this.elements;
		int s = this.size;
		if (start >= s) {
			throw new IndexOutOfBoundsException(PreferenceWriter.builderWith(start, "fromIndex ", " >= size ").append(this.size).toString());
		}
		if (end > s) {
			throw new IndexOutOfBoundsException(PreferenceWriter.builderWith(end, "toIndex ", " > size ")
					.append(this.size).toString());
		}
		if (start > end) {
			throw new IndexOutOfBoundsException(PreferenceWriter.formatPair(start, end, "fromIndex ", " > toIndex "));
		}
		System.arraycopy(a, end, a, start, s - end);
		int newSize = s - (end - start);
		// Slots past the new size are cleared so removed entries are not kept reachable.
		Arrays.fill(a, newSize, s, null);
		this.size = newSize;
		this.modCount++;
	}

	@Override
	public Object set(int index, Object object) {
		TrackEntry entry = (TrackEntry) object;
		TrackEntry[] a = this.elements;
		int s = this.size;
		// Replacing an element does not change modCount, so an open iterator is not invalidated.
		if (index >= s) {
			indexError(index, s);
		}
		TrackEntry result = a[index];
		a[index] = entry;
		return result;
	}

	@Override
	public int size() {
		return this.size;
	}

	@Override
	public Object[] toArray() {
		TrackEntry[] result = new TrackEntry[this.size];
		System.arraycopy(this.elements, 0, result, 0, this.size);
		return result;
	}

	@Override
	public Object[] toArray(Object[] contents) {
		int s = this.size;
		if (contents.length < s) {
			@SuppressWarnings("unchecked")
			Object[] newArray = (Object[]) Array.newInstance(contents.getClass()
					.getComponentType(), s);
			contents = newArray;
		}
		System.arraycopy(this.elements, 0, contents, 0, s);
		// As with List.toArray, a null after the last element marks the end in an array that is
		// larger.
		if (contents.length > s) {
			contents[s] = null;
		}
		return contents;
	}

	@Override
	public int hashCode() {
		TrackEntry[] contents = this.elements;
		int s = this.size;
		int hashCode = 1;
		for (int i = 0; i < s; i++) {
			TrackEntry itemTrack = contents[i];
			hashCode = 31 * hashCode + (itemTrack == null ? 0 : itemTrack.hashCode());
		}
		return hashCode;
	}
}
