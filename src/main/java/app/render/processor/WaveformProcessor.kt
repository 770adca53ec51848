package app.render.processor

import android.renderscript.Allocation
import android.renderscript.RenderScript
import app.render.script.core.luma
import app.render.script.core.readPixels

/**
 * Luma waveform monitor. Each source pixel of width x height brightens one cell of the
 * targetWidth x targetHeight trace: its column is the pixel's horizontal place in the picture as
 * the user holds the phone (mode 1 landscape: x; mode 0 portrait: the frame is turned a quarter, so
 * the sensor's bottom row is the left edge), its row the luma, 255 at the top. The trace is drawn in
 * intermediate and then copied to the output, which may be the input itself.
 */
class WaveformProcessor(private val rs: RenderScript) {
    var mode: Int = 0
    var intermediate: Allocation? = null
    var width: Int = 0
    var height: Int = 0
    var targetWidth: Int = 0
    var targetHeight: Int = 0

    fun process(input: Allocation, output: Allocation) {
        val trace = trace(readPixels(input), width, height, targetWidth, targetHeight, mode == 1)
        val stage = intermediate ?: output
        stage.copyFrom(trace)
        if (stage !== output) output.copyFrom(stage)
    }

    fun destroy() {
        intermediate = null
    }

    companion object {
        /**
         * The trace as RGBA: black where no pixel falls, grey to white as more pixels fall in a cell.
         */
        fun trace(pixels: ByteArray, width: Int, height: Int, targetWidth: Int, targetHeight: Int,
                  landscape: Boolean): ByteArray {
            val hits = IntArray(targetWidth * targetHeight)
            for (y in 0 until height) {
                for (x in 0 until width) {
                    val column = if (landscape) x * targetWidth / width else (height - 1 - y) * targetWidth / height
                    val row = (255 - luma(pixels, (y * width + x) * 4)) * targetHeight / 256
                    hits[row * targetWidth + column]++
                }
            }
            val trace = ByteArray(hits.size * 4)
            for (i in hits.indices) {
                val level = if (hits[i] == 0) 0 else minOf(255, 64 + 32 * hits[i])
                trace[i * 4] = level.toByte()
                trace[i * 4 + 1] = level.toByte()
                trace[i * 4 + 2] = level.toByte()
                trace[i * 4 + 3] = 255.toByte()
            }
            return trace
        }
    }
}
