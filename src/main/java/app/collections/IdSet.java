/*
 * Keeps a set of long keys in two parallel arrays, keys and states, using open addressing: a key's
 * first slot comes from its folded hash, and collisions step backward by a second, key-dependent
 * stride. add calls findSlot, which both searches for and inserts the key, then updates size and
 * freeSlots and rebuilds the table when size passes threshold or free slots run out. The arrays
 * have no initializer, so initCapacity must run before any lookup. Externalization writes a
 * version, a header, the count, the load factor, the default value and the stored keys, and
 * reading replays the keys through add.
 */
package app.collections;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Arrays;

import app.hashing.PrimeSizes;

 /**
 * Hash set of primitive <code>long</code> keys.
 * <p/>
 * The implementation uses open addressing with double hashing to store the
 * keys without wrapping them in objects. Table sizes are taken from a sorted
 * table of capacities. The set grows automatically when a new entry is
 * inserted and the load factor is exceeded, or when no free slot is left.
 * Entries cannot be removed.
 */
public final class IdSet implements Externalizable {

    /**
     * Slot state codes held in states; newly allocated byte arrays start all FREE because Java
     * zero-fills them.
     */
    static final byte FREE = 0;
    static final byte FULL = 1;
    /**
     * findSlot reuses the first REMOVED slot it passes.
     */
    static final byte REMOVED = 2;
    public long defaultValue;
    public transient long[] keys;
    public transient byte[] states;
    public transient int size;
    /**
     * Counts FREE slots; when it reaches zero, add rebuilds at the same capacity, which turns
     * REMOVED slots back into FREE ones.
     */
    public transient int freeSlots;
    public float loadFactor;
    public float secondaryFactor;
    /**
     * Set to min(capacity - 1, capacity * loadFactor), so capacity 11 with loadFactor 0.5 gives 5.
     */
    public int threshold;
    /**
     * Set by findSlot; true only when the key went into a FREE slot, so add lowers freeSlots only
     * then.
     */
    public boolean lastAddWasNew;
    
    public final boolean contains(long key) {
        byte[] states = this.states;
        long[] keys = this.keys;
        // non-negative hash of the key
        int hash = 0x7fffffff & (int) (key >>> 32 ^ key);
        int index = hash % states.length;
        byte state = states[index];
        if (state == FREE) {
            return false;
        }
        if (state == FULL && keys[index] == key) {
            return true;
        }
        int length = keys.length;
        // The stride lies between 1 and length - 2, so it is never zero, and length must exceed 2
        // or the modulo divides by zero. For example, length 11 and hash 25 start at index 3 with
        // stride 8, then visit 6, then 9.
        int probe = 1 + (hash % (length - 2));
        int loopIndex = index;
        do {
            index -= probe;
            if (index < 0) {
                index += length;
            }
            // A FREE slot ends the probe chain, because inserts fill the first FREE slot they
            // meet.
            if (states[index] == FREE) {
                return false;
            }
            if (keys[index] == key) {
                return true;
            }
        } while (index != loopIndex);
        return false;
    }

    /**
     * Stores the key in its slot and returns the slot index, or returns
     * <code>-index - 1</code> if the key was already stored.
     */
    public final int findSlot(long key) {
        int hash = 0x7fffffff & (int) (key >>> 32 ^ key);
        int index = hash % states.length;
        byte state = states[index];
        // Reset so that a hit or a reused REMOVED slot reports false.
        lastAddWasNew = false;
        if (state == FREE) {
            this.lastAddWasNew = true; // add needs to know if an existing
            // entry is used
            keys[index] = key;
            states[index] = FULL;
            return index;
        } else {
            if (state == FULL && (keys[index] == key)) {
                return -index - 1;
            }
        }
        int length = keys.length;
        int probe = 1 + (hash % (length - 2));
        int loopIndex = index;
        // The key goes into the first REMOVED slot seen, but only after the rest of the chain
        // shows it is absent.
        int firstRemoved = -1;
        do {
            if (state == REMOVED && firstRemoved == -1) {
                firstRemoved = index;
            }
            index -= probe;
            if (index < 0) {
                index += length;
            }
            state = states[index];
            if (state == FULL && (keys[index] == key)) {
                return -index - 1;
            }
        } while (state != FREE && index != loopIndex);
        // Reusing a REMOVED slot leaves lastAddWasNew false, so freeSlots is unchanged.
        if (firstRemoved != -1) {
            this.keys[firstRemoved] = key;
            this.states[firstRemoved] = IdSet.FULL;
            return firstRemoved;
        }
        if (state == FREE) {
            this.lastAddWasNew = true; // add needs to know if an existing
            // entry is used
            keys[index] = key;
            states[index] = FULL;
            return index;
        }
        throw new IllegalStateException(
                "No free or removed slots available. Key set full?!!");
    }
    
    public final void add(long key) {
        // A negative result means the key was already present, so size stays the same.
        int index = findSlot(key);
        if (index < 0) {
            return; // already stored
        }
        if (lastAddWasNew) {
            --freeSlots;
        }
        ++this.size;
        if (this.size <= this.threshold && this.freeSlots != 0) {
            return;
        }
        int newCapacity;
        // Doubles the capacity and rounds up to the next listed prime; 11 becomes 22, then the
        // first table entry of at least 22.
        if (this.size > threshold) {
            newCapacity = this.states.length << 1;
            int[] primes = PrimeSizes.PRIMES;
            int pos = Arrays.binarySearch(primes, newCapacity);
            newCapacity = primes[pos < 0 ? -pos - 1 : pos];
        } else {
            // Rebuilding at the same capacity drops the REMOVED markers and restores FREE slots.
            newCapacity = this.states.length;
        }
        long oldKeys[] = this.keys;
        byte oldStates[] = this.states;
        keys = new long[newCapacity];
        states = new byte[newCapacity];
        int i = oldKeys.length;
        // Reinserts only FULL keys through findSlot into the new arrays; freeSlots is recomputed
        // afterwards rather than counted here.
        for (; i-- > 0;) {
            if (oldStates[i] == IdSet.FULL) {
                findSlot(oldKeys[i]);
            }
        }
        threshold = Math.min(this.states.length - 1,
                (int) (this.states.length * loadFactor));
        freeSlots = this.states.length - size;
    }
    
    @Override
    public final boolean equals(Object other) {
        // Equal sizes plus every key of this set found in the other mean equal sets, whatever the
        // slot order.
        if (!(other instanceof IdSet))
            return false;
        IdSet osh = (IdSet) other;
        if (osh.size != this.size) {
            return false;
        }
        for (int i = states.length; i-- > 0;) {
            if (states[i] == IdSet.FULL) {
                if (!osh.contains(keys[i])) {
                    return false;
                }
            }
        }
        return true;
    }
    
	@Override
    public final int hashCode() {
        int hashcode = 0;
        for (int i = states.length; i-- > 0;) {
            if (states[i] == IdSet.FULL) {
                // Uses the same fold as the slot hash; summing makes the result independent of
                // slot order.
                hashcode += (int) (keys[i] ^ (keys[i] >>> 0x20));
            }
        }
        return hashcode;
    }
    
    /**
     * Reads the header written by <code>writeHeader</code>.
     */
    public final void readHeader(ObjectInput in) throws IOException {
        in.readByte(); // version, not currently used
        float gfactor = this.loadFactor;
        this.loadFactor = in.readFloat();
        this.secondaryFactor = in.readFloat();
        if (gfactor != this.loadFactor) {
            // A changed load factor rebuilds the table for about 10 entries; 0.5 gives 20, rounded
            // up to a listed prime.
            initCapacity((int) Math.ceil(10 / this.loadFactor));
        }
    }
    
    /**
     * Rounds cap up to the next listed prime, using the insertion point when it is missing, then
     * replaces both arrays, dropping any stored keys.
     */
    public final int initCapacity(int cap) {
        int[] primes = PrimeSizes.PRIMES;
        int pos = Arrays.binarySearch(primes, cap);
        cap = primes[pos < 0 ? -pos - 1 : pos];
        threshold = Math.min(cap - 1, (int) (cap * loadFactor));
        freeSlots = cap - size;
        states = new byte[cap];
        keys = new long[cap];
        return cap;
    }
    
    /**
     * Writes the header read by <code>readHeader</code>.
     */
    public final void writeHeader(ObjectOutput out) throws IOException {
        out.writeByte(0); // version
        out.writeFloat(loadFactor);
        out.writeFloat(secondaryFactor);
    }
    
    @Override
    public final void readExternal(ObjectInput in) throws IOException {
        byte version = in.readByte();
        // Reads the second version byte and the two factors written by writeHeader.
        readHeader(in);
        int cap = in.readInt();
        if (version >= 1) {
            this.loadFactor = in.readFloat();
            this.defaultValue = in.readLong();
            if (this.defaultValue != 0) {
                Arrays.fill(this.keys, this.defaultValue);
            }
        }
        // Sizes the table from the stored count; adds beyond threshold grow it during the loop
        // below.
        initCapacity(cap);
        int i = cap;
        for (; i-- > 0;) {
            this.add(in.readLong());
        }
    }
    
    @Override
    public final void writeExternal(ObjectOutput out) throws IOException {
        // The order here must match readExternal: version, header, count, load factor, default
        // value, then keys.
        out.writeByte(1); // version
        writeHeader(out);
        out.writeInt(this.size);
        out.writeFloat(this.loadFactor);
        out.writeLong(this.defaultValue);
        for (int i = this.states.length; i-- > 0;) {
            if (this.states[i] == IdSet.FULL) {
                out.writeLong(this.keys[i]);
            }
        }
    }
    
    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder(this.size * 2 + 2);
        sb.append("{");
        for (int i = 1, j = this.states.length; j-- > 0;) {
            if (this.states[j] == IdSet.FULL) {
                sb.append(keys[j]);
                // Appends a comma after every FULL key except the last, counted by i against size.
                if (i++ < this.size) {
                    sb.append(",");
                }
            }
        }
        sb.append("}");
        return sb.toString();
    }
}
