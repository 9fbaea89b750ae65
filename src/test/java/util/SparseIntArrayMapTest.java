/*
 * Tests SparseIntArrayMap: keys put or appended out of order come out sorted, a repeated key
 * replaces its value, and index, key and default lookups agree.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class SparseIntArrayMapTest {

    @Test
    public void keepsFindsAndReplacesKeysInOrder() {
        SparseIntArrayMap<String> map = new SparseIntArrayMap<>(0);
        map.put(30, "c");
        map.put(10, "a");
        map.append(40, "d");
        map.append(20, "b");   // not above the last key: goes through put
        map.put(30, "C");      // replaces, does not add

        assertEquals("{10=a, 20=b, 30=C, 40=d}", map.toString());
        assertEquals(4, map.size());
        assertEquals(20, map.keyAt(1));
        assertEquals("C", map.valueAt(2));
        assertEquals("b", map.get(20));
        assertNull(map.get(25));
        assertEquals("x", map.getOrDefault(25, "x"));

        // Cloning before clear, then reading 40 from the copy, checks that clearing the source
        // leaves the clone's entries intact.
        SparseIntArrayMap<String> copy = map.clone();
        map.clear();
        assertEquals(0, map.size());
        assertEquals("d", copy.get(40));
    }
}
