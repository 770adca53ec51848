package app.render.processor

import android.renderscript.Allocation
import android.renderscript.RenderScript
import app.render.script.core.luma
import app.render.script.core.paint
import app.render.script.core.readPixels

/**
 * Combined zebra: clipped highlights get red stripes running one diagonal, crushed shadows blue
 * stripes running the other; all other pixels are copied through.
 */
class ZebraProcessor(private val rs: RenderScript) {

    fun process(input: Allocation, output: Allocation) {
        output.copyFrom(stripes(readPixels(input), input.type.x, shadow = true, highlight = true))
    }

    companion object {
        /** Luma at or above this is clipped. */
        const val HIGHLIGHT_LUMA = 250
        /** Luma at or below this is crushed. */
        const val SHADOW_LUMA = 5
        /** Width of one stripe, and of the gap after it, in pixels. */
        const val STRIPE_WIDTH = 4

        /**
         * Paints the stripes over pixels (RGBA, width pixels a row) in place and returns them.
         */
        fun stripes(pixels: ByteArray, width: Int, shadow: Boolean, highlight: Boolean): ByteArray {
            for (i in 0 until pixels.size / 4) {
                val x = i % width
                val y = i / width
                val l = luma(pixels, i * 4)
                if (highlight && l >= HIGHLIGHT_LUMA && onStripe(x + y)) {
                    paint(pixels, i * 4, 255, 0, 0)
                } else if (shadow && l <= SHADOW_LUMA && onStripe(x - y)) {
                    paint(pixels, i * 4, 0, 128, 255)
                }
            }
            return pixels
        }

        private fun onStripe(diagonal: Int) = Math.floorMod(diagonal, 2 * STRIPE_WIDTH) < STRIPE_WIDTH
    }
}
