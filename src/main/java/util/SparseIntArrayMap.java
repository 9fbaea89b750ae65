package util;

/**
 * Map from int keys to objects, backed by two parallel arrays kept sorted by key.
 * Lookups use a binary search; insertions shift the arrays and grow them when full.
 * Slots marked as {@link #DELETED} are compacted lazily before index-based access.
 */

public class SparseIntArrayMap<E> implements Cloneable
{
    /**
     * Compared by identity only. Being private, no caller can store this object as a real value,
     * so a slot holding it always means "removed".
     */
    private static final Object DELETED = new Object();

    /**
     * True while slots below size may hold DELETED. Index-based access and size() compact first,
     * so indexes only ever count live entries.
     */
    private boolean needsGarbageCollection = false;

    /**
     * The keys mapping to the values.
     */
    private int[] keys;

    /**
     * The values mapping to the keys.
     */
    private Object[] values;

    /**
     * The actual size of the map.
     */
    private int size;

    /**
     * Create a new SparseIntArrayMap containing no mappings.
     */
    public SparseIntArrayMap()
    {
        this(10);
    }

    /**
     * Create a new SparseIntArrayMap containing no mappings that will not
     * require any additional memory allocation to store the specified
     * number of mappings.
     *
     * @param capacity The minimum capacity the array will be able to hold
     * without growing.
     */
    public SparseIntArrayMap(int capacity)
    {
        // A zero capacity starts on the shared empty arrays. The first insert sees size >= length
        // and allocates real arrays.
        if (capacity == 0)
        {
            keys = ArrayHelpers.EMPTY_INTS;
            values = ArrayHelpers.EMPTY_OBJECTS;
        }
        else
        {
            capacity = ArrayHelpers.idealArraySize(capacity);
            keys = new int[capacity];
            values = new Object[capacity];
        }
    }

    /**
     * Removes deleted value, after this function the map should be in a perfect state so can
     * reach every position.
     */
    private void garbageCollect()
    {
        // Removes deleted element and shift elements so that it can reach the
        // first (size - 1) element.
        int size = this.size;
        // index is the next write position. Live entries slide left in their original order, so
        // keys stay sorted.
        int index = 0;
        int[] keys = this.keys;
        Object[] values = this.values;

        for (int i = 0; i < size; i++)
        {
            Object val = values[i];

            if (val != DELETED)
            {
                if (i != index)
                {
                    keys[index] = keys[i];
                    values[index] = val;
                    // Clearing the vacated slot drops the stale reference, so the moved value is
                    // not held twice and can be collected once removed.
                    values[i] = null; // GC needed.
                }

                index++;
            }
        }

        needsGarbageCollection = false;
        // Example: size 5 with DELETED at slots 1 and 3 leaves three live entries packed into
        // slots 0..2 and size 3.
        this.size = index;
    }

    /**
     * The function delegates the job to the {@link #put(int, Object)}, unless it can push well
     * the new value at the end of the map.
     *
     * @see #put(int, Object)
     * @param key The key used to find the value in the map
     * @param value The value used depending on the key
     */
    public void append(int key, E value)
    {
        // Fast path only when the key is above the last stored key. Smaller or equal keys go
        // through put, which keeps the order and replaces duplicates.
        int pos = size;

        if (pos != 0 && key <= keys[pos - 1])
        {
            put(key, value);
            return;
        }

        // Compaction is tried only when the arrays are full, since it may free enough room to
        // avoid growing.
        if (needsGarbageCollection && pos >= keys.length)
            garbageCollect();

        // Re-read size, because compaction may have shrunk it.
        pos = size;

        if (pos >= keys.length)
        {
            int arrayPos = ArrayHelpers.idealArraySize(pos + 1);

            int[] newKeys = new int[arrayPos];
            Object[] newValues = new Object[arrayPos];

            System.arraycopy(keys, 0, newKeys, 0, keys.length);
            System.arraycopy(values, 0, newValues, 0, values.length);

            keys = newKeys;
            values = newValues;
        }

        keys[pos] = key;
        values[pos] = value;
        size = pos + 1;
    }

    /**
     * Removes all mappings from the map.
     */
    public void clear()
    {
        int size = this.size;
        final Object[] values = this.values;

        for (int i = 0; i < size; i++)
            values[i] = null;

        this.size = 0;
        needsGarbageCollection = false;
    }

    /**
     * Clone the array map. It generate new arrays for keys and values, but the objects contained
     * within it are not new.
     *
     * @return The cloned {@link SparseIntArrayMap} ready to be used.
     */
    @SuppressWarnings("unchecked")
    @Override
    public SparseIntArrayMap<E> clone()
    {
        SparseIntArrayMap<E> clone = null;

        try
        {
            // super.clone copies size and the flag. The arrays are cloned below so the two maps
            // never share storage, but the stored values are shared.
            clone = this.getClass().cast(super.clone());

            clone.keys = keys.clone();
            clone.values = values.clone();
        }
        catch (CloneNotSupportedException e)
        {
            // Cannot happen, because this class implements Cloneable.
            throw new AssertionError(e);
        }

        return clone;
    }

    /**
     * Return the object contained within the map which have as key the provided integer value,
     * or null if the key is not present.
     *
     * @param key The integer value used to search the correct position within the map.
     * @return The object at the position key, or null if not found.
     */
    public E get(int key)
    {
        return getOrDefault(key, null);
    }

    /**
     * Return the object contained within the map which have as key the provided integer value,
     * or defVal if the key is not present.
     *
     * @param key The integer value used to search the correct position within the map.
     * @param defVal The default value if none is found.
     * @return The object at the position key, or defVal if not found.
     */
    public E getOrDefault(int key, E defVal)
    {
        int i = ArrayHelpers.binarySearch(keys, size, key);

        //if i >= 0 then the value exist, otherwise we can't use the result.
        E e = defVal;

        if (i >= 0)
        {
            Object value = values[i];
            // A key found on a DELETED slot counts as absent.
            e = (value != DELETED) ? (E) value : defVal;
        }

        return e;
    }


    /**
     * Returns the key present in the position index.
     *
     * @param index The index of the key within the map.
     * @return Key at the position index.
     */
    public int keyAt(int index)
    {
        // Compact first so that index 0..size()-1 addresses live entries only.
        if (needsGarbageCollection)
            garbageCollect();

        return keys[index];
    }

    /**
     * Push the value object in the map depending on the provided key. It uses a binary search:
     * insertions take O(n), get O(log(n)).
     *
     * @param key The key to link the value to a location in the map.
     * @param value The object associated to the key.
     */
    public void put(int key, E value)
    {
        int i = ArrayHelpers.binarySearch(keys, size, key);

        // It already exist a key with that value...
        if (i >= 0)
            values[i] = value;
        else
        {
            i = ~i; // Invert the bits to get the insertion index.

            // `i` is now the good position to insert the object.
            // A deleted slot at that position can be reused directly.
            if (i < size && values[i] == DELETED)
            {
                // Order holds because every key before i is smaller and keys[i] was larger than
                // the new key.
                keys[i] = key; // Write the new key and value.
                values[i] = value;
                return;
            }

            if (needsGarbageCollection)
            {
                // Compact before growing; the insertion index must be searched again.
                if (size >= keys.length)
                {
                    garbageCollect();
                    i = ~ArrayHelpers.binarySearch(keys, size, key);
                }
            }

            // Have to insert a new object.
            if (size >= keys.length)
            {
                // Arrays are full here even after any compaction, so grow to fit size + 1 entries.
                int n = ArrayHelpers.idealArraySize(size + 1);

                int[] nk = new int[n];
                Object[] nv = new Object[n];

                // Copy the map in a bigger map.
                System.arraycopy(keys, 0, nk, 0, keys.length);
                System.arraycopy(values, 0, nv, 0, values.length);

                keys = nk;
                values = nv;
            }

            // Entries at or after i must move. Example: size 4 and i 1 move three entries into
            // slots 2..4.
            final int cpy = size - i;

            if (cpy != 0)
            {
                // Shift the entries from i onwards one position further
                // to make room for the new entry.
                System.arraycopy(keys, i, keys, i + 1, size - i);
                System.arraycopy(values, i, values, i + 1, size - i);
            }

            // `i` is always an index available, because keys and values has the same size.
            keys[i] = key;
            values[i] = value;

            // Counted only on a real insert, not on replacement or slot reuse.
            size++;
        }
    }

    /**
     * Returns the size of the map. Garbage collection should be performed if needed before return
     * the size to the user.
     *
     * @return The actual size of the map
     */
    public int size()
    {
        // Compacts so the count excludes removed entries.
        if (needsGarbageCollection)
            garbageCollect();

        return size;
    }

    /**
     * Returns the value of the map at the index position.
     *
     * @see #keyAt(int)
     * @param index The index of the value within the map.
     * @return Value at the position index.
     */
    public E valueAt(int index)
    {
        if (needsGarbageCollection)
            garbageCollect();

        return (E) values[index];
    }

    @Override
    public String toString()
    {
        // This size() call compacts before the loop, so the loop and keyAt/valueAt below see
        // packed arrays.
        if (size() <= 0)
            return "{}";

        // 28 characters per entry is only an initial capacity hint; the builder grows past it.
        StringBuilder buffer = new StringBuilder(size * 28);

        buffer.append('{');

        for (int i = 0; i < size; i++)
        {
            if (i > 0)
                buffer.append(", ");

            int key = keyAt(i);
            buffer.append(key);
            buffer.append('=');
            Object value = valueAt(i);

            // Prevents endless recursion when the map contains itself.
            if (value != this)
                buffer.append(value);
            else
                buffer.append("(this Map)");
        }

        buffer.append('}');

        return buffer.toString();
    }
}
