package app.render

import app.render.processor.WaveformProcessor
import app.render.processor.ZebraProcessor
import app.render.renderer.FocusPeakingFilter
import org.junit.Assert.assertEquals
import org.junit.Test

/** The kernels' rules on small grey images (RGBA, r = g = b, so luma equals the grey level). */
class KernelsTest {

    private fun grey(width: Int, height: Int, level: (Int, Int) -> Int) = ByteArray(width * height * 4).also {
        for (i in 0 until width * height) {
            val v = level(i % width, i / width).toByte()
            it[i * 4] = v; it[i * 4 + 1] = v; it[i * 4 + 2] = v; it[i * 4 + 3] = -1
        }
    }

    private fun rgb(px: ByteArray, width: Int, x: Int, y: Int) =
        (0..2).map { px[(y * width + x) * 4 + it].toInt() and 0xff }

    private val red = listOf(255, 0, 0)
    private val blue = listOf(0, 128, 255)

    @Test
    fun zebraStripesDiagonalsOverClippedAndCrushedPixelsOnly() {
        // row 0: luma 250 (clipped) and 249; row 1: luma 5 (crushed) and 6
        val levels = { x: Int, y: Int -> if (y == 0) (if (x < 8) 250 else 249) else (if (x < 8) 5 else 6) }
        val both = ZebraProcessor.stripes(grey(16, 2, levels), 16, shadow = true, highlight = true)
        // highlights: stripes where (x + y) mod 8 < 4
        assertEquals(listOf(red, red, red, red, listOf(250, 250, 250)), (0..4).map { rgb(both, 16, it, 0) })
        // shadows run the other diagonal: (x - y) mod 8 < 4, so on row 1 x = 1..4
        assertEquals(listOf(listOf(5, 5, 5), blue, blue, blue, blue, listOf(5, 5, 5)), (0..5).map { rgb(both, 16, it, 1) })
        // just past the thresholds nothing is painted
        assertEquals(listOf(249, 249, 249), rgb(both, 16, 8, 0))
        assertEquals(listOf(6, 6, 6), rgb(both, 16, 9, 1))

        val highlightOnly = ZebraProcessor.stripes(grey(16, 2, levels), 16, shadow = false, highlight = true)
        assertEquals(red, rgb(highlightOnly, 16, 0, 0))
        assertEquals(listOf(5, 5, 5), rgb(highlightOnly, 16, 1, 1))
        val shadowOnly = ZebraProcessor.stripes(grey(16, 2, levels), 16, shadow = true, highlight = false)
        assertEquals(listOf(250, 250, 250), rgb(shadowOnly, 16, 0, 0))
        assertEquals(blue, rgb(shadowOnly, 16, 1, 1))
    }

    @Test
    fun focusPeakingPaintsEdgesAboveTheThreshold() {
        val green = listOf(0, 255, 0)
        // A full step: the two columns beside it are painted, the flat ones keep their pixels.
        val step = FocusPeakingFilter.peak(grey(6, 3) { x, _ -> if (x < 3) 0 else 255 }, 6, 3)
        assertEquals(listOf(listOf(0, 0, 0), listOf(0, 0, 0), green, green, listOf(255, 255, 255), listOf(255, 255, 255)),
            (0..5).map { rgb(step, 6, it, 1) })
        // A step of 50 gives |Gx| = 200, not above the threshold; 51 gives 204.
        val weak = FocusPeakingFilter.peak(grey(6, 3) { x, _ -> if (x < 3) 100 else 150 }, 6, 3)
        assertEquals(listOf(100, 100, 100), rgb(weak, 6, 2, 1))
        val justOver = FocusPeakingFilter.peak(grey(6, 3) { x, _ -> if (x < 3) 100 else 151 }, 6, 3)
        assertEquals(green, rgb(justOver, 6, 2, 1))
    }

    @Test
    fun waveformPlotsLumaRowsPerColumnForTheOrientation() {
        // 4 x 2 frame: column 0 white, column 1 black, columns 2-3 mid grey (128)
        val frame = grey(4, 2) { x, _ -> when (x) { 0 -> 255; 1 -> 0; else -> 128 } }
        val landscape = WaveformProcessor.trace(frame, 4, 2, 4, 4, landscape = true)
        val level = { px: ByteArray, x: Int, y: Int -> rgb(px, 4, x, y)[0] }
        // white at the top row, black at the bottom, 128 in row (255 - 128) * 4 / 256 = 1; two hits each
        assertEquals(listOf(128, 0, 0, 0), (0..3).map { level(landscape, 0, it) })
        assertEquals(listOf(0, 0, 0, 128), (0..3).map { level(landscape, 1, it) })
        assertEquals(listOf(0, 128, 0, 0), (0..3).map { level(landscape, 2, it) })
        assertEquals(255, landscape[3].toInt() and 0xff)

        // Portrait: the sensor's rows become columns, its bottom row on the left.
        val rows = grey(4, 2) { _, y -> if (y == 0) 255 else 0 }
        val portrait = WaveformProcessor.trace(rows, 4, 2, 4, 4, landscape = false)
        // bottom row (black, 4 pixels) -> column 0, row 3; top row (white) -> column 2, row 0
        assertEquals(64 + 4 * 32, level(portrait, 0, 3))
        assertEquals(64 + 4 * 32, level(portrait, 2, 0))
        assertEquals(0, level(portrait, 1, 3) + level(portrait, 3, 0) + level(portrait, 0, 0))
    }
}
