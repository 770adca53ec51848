package com.app.scripts

import android.renderscript.Allocation
import android.renderscript.RenderScript
import app.render.processor.ZebraProcessor
import app.render.script.core.readPixels

/**
 * Shadow (under-exposure) zebra: stripes over pixels at or below ZebraProcessor.SHADOW_LUMA.
 */
class LiveExposureZebraStripesScript(private val rs: RenderScript) {

    fun render(input: Allocation, output: Allocation) {
        output.copyFrom(ZebraProcessor.stripes(readPixels(input), input.type.x, shadow = true, highlight = false))
    }
}
