package com.app.scripts

import android.renderscript.Allocation
import android.renderscript.RenderScript
import app.render.processor.ZebraProcessor
import app.render.script.core.readPixels

/**
 * Highlight (clipping) zebra: stripes over pixels at or above ZebraProcessor.HIGHLIGHT_LUMA.
 */
class LiveHighlightZebraStripesScript(private val rs: RenderScript) {

    fun render(input: Allocation, output: Allocation) {
        output.copyFrom(ZebraProcessor.stripes(readPixels(input), input.type.x, shadow = false, highlight = true))
    }
}
