package util;

/**
 * Shared empty arrays and the sizing and search helpers of the sorted int-keyed maps.
 */

public final class ArrayHelpers
{
    public static final int[] EMPTY_INTS = new int[0];

    public static final Object[] EMPTY_OBJECTS = new Object[0];

    private ArrayHelpers()
    {
    }

    /**
     * Returns the array length to allocate for at least need entries: the next power of two,
     * and never less than 4, so that growing one entry at a time reallocates only now and then.
     *
     * @param need The number of entries the array must hold.
     * @return A length not smaller than need.
     */
    public static int idealArraySize(int need)
    {
        int length = 4;

        while (length < need)
            length <<= 1;

        return length;
    }

    /**
     * Binary search over the first size entries of an ascending array.
     *
     * @param array The sorted array.
     * @param size How many entries, from the start, are in use.
     * @param value The value to look for.
     * @return The index of value, or, when it is absent, the bitwise complement (~) of the index
     * at which it would be inserted.
     */
    public static int binarySearch(int[] array, int size, int value)
    {
        int low = 0;
        int high = size - 1;

        while (low <= high)
        {
            int mid = (low + high) >>> 1;
            int midValue = array[mid];

            if (midValue < value)
                low = mid + 1;
            else if (midValue > value)
                high = mid - 1;
            else
                return mid;
        }

        return ~low;
    }
}
