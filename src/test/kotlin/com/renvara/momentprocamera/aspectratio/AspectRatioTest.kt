/*
 * Tests `AspectRatio` and `Size2`: text in width:height form is reduced to a shared instance,
 * other text is rejected, and sorting orders ratios by value and sizes by area.
 */
package com.renvara.momentprocamera.aspectratio

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class AspectRatioTest {

    @Test
    fun parsesAndReducesToCachedInstance() {
        // Example: 1920:1080 divided by 120 gives 16:9.
        val ratio = AspectRatio.parse("1920:1080")
        assertEquals(16, ratio.width)
        assertEquals(9, ratio.height)
        assertSame(AspectRatio.of(16, 9), ratio)
        assertTrue(ratio.matches(Size2(3840, 2160)))
        // 1440:1080 reduces to 4:3, so it does not match 16:9.
        assertFalse(ratio.matches(Size2(1440, 1080)))
    }

    @Test(expected = IllegalArgumentException::class)
    fun rejectsMalformedText() {
        AspectRatio.parse("4x3")
    }

    @Test
    fun ordersRatiosByValueAndSizesByArea() {
        val ratios = listOf(AspectRatio.of(16, 9), AspectRatio.of(1, 1), AspectRatio.of(4, 3)).sorted()
        assertEquals(listOf(AspectRatio.of(1, 1), AspectRatio.of(4, 3), AspectRatio.of(16, 9)), ratios)
        val sizes = listOf(Size2(1920, 1080), Size2(640, 480), Size2(1280, 720)).sorted()
        assertEquals(listOf(Size2(640, 480), Size2(1280, 720), Size2(1920, 1080)), sizes)
    }
}
