/*
 * Tests the rolling average's divisor and sample eviction, and the key-value string format's round
 * trip including the empty case.
 */
package app.math

import com.renvara.base.utils.data.KeyValueStringUtil
import org.junit.Assert.assertEquals
import org.junit.Test

class RollingAverageTest {

    @Test
    fun averagesOverCapacityAndDropsTheOldestSample() {
        val average = RollingAverage(4)
        average.add(8.0)
        // One sample of 8 at capacity 4 averages to 2, so the sum is divided by the capacity
        // rather than by the number of samples added.
        assertEquals(2.0, average.average, 1e-9)
        listOf(4.0, 4.0, 4.0, 4.0).forEach { average.add(it) }
        // Four more samples push out the 8.
        assertEquals(4.0, average.average, 1e-9)
    }

    @Test
    fun keyValueStringRoundTrips() {
        val map = linkedMapOf("iso" to "100", "wb" to "auto")
        val text = KeyValueStringUtil.toKeyValueString(map)
        // Pairs are written in map order as key=value joined by ";".
        assertEquals("iso=100;wb=auto", text)
        assertEquals(map, KeyValueStringUtil.parseKeyValueString(text))
        assertEquals("", KeyValueStringUtil.toKeyValueString(emptyMap()))
        assertEquals(emptyMap<String, String>(), KeyValueStringUtil.parseKeyValueString(""))
    }
}
