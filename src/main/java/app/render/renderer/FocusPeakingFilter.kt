package app.render.renderer

import android.renderscript.Allocation
import android.renderscript.RenderScript
import app.render.script.core.AllocationHelper
import app.render.script.core.BaseRenderFilter
import app.render.script.core.luma
import app.render.script.core.paint
import app.render.script.core.readPixels
import kotlin.math.abs

/**
 * [BaseRenderFilter] that paints sharp edges green: a 3x3 Sobel measure on luma above
 * [EDGE_THRESHOLD]. All other pixels are the input's.
 */
class FocusPeakingFilter : BaseRenderFilter() {

    override fun processFrame(rs: RenderScript, input: Allocation, output: Allocation) {
        output.copyFrom(peak(readPixels(input), AllocationHelper.getWidth(input), AllocationHelper.getHeight(input)))
    }

    override val name: String
        get() = "FocusPeaking Filter"

    companion object {
        /** |Gx| + |Gy| of the Sobel operator; a full black-to-white step gives 1020. */
        const val EDGE_THRESHOLD = 200

        /**
         * Returns a copy of pixels (RGBA, width x height) with the edges painted. Neighbours past
         * the border repeat the border pixel.
         */
        fun peak(pixels: ByteArray, width: Int, height: Int): ByteArray {
            val l = IntArray(width * height) { luma(pixels, it * 4) }
            fun at(x: Int, y: Int) = l[y.coerceIn(0, height - 1) * width + x.coerceIn(0, width - 1)]
            val peaked = pixels.copyOf()
            for (y in 0 until height) {
                for (x in 0 until width) {
                    val gx = at(x + 1, y - 1) + 2 * at(x + 1, y) + at(x + 1, y + 1) -
                            at(x - 1, y - 1) - 2 * at(x - 1, y) - at(x - 1, y + 1)
                    val gy = at(x - 1, y + 1) + 2 * at(x, y + 1) + at(x + 1, y + 1) -
                            at(x - 1, y - 1) - 2 * at(x, y - 1) - at(x + 1, y - 1)
                    if (abs(gx) + abs(gy) > EDGE_THRESHOLD) {
                        paint(peaked, (y * width + x) * 4, 0, 255, 0)
                    }
                }
            }
            return peaked
        }
    }
}
