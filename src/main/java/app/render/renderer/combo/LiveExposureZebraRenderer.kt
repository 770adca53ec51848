/*
 * Draws zebra stripes by passing each frame from input to output through a ZebraProcessor that is
 * created from the given RenderScript on the first frame and reused for every later frame.
 */
package app.render.renderer.combo

import android.renderscript.Allocation
import android.renderscript.RenderScript
import app.render.processor.ZebraProcessor
import app.render.script.core.BaseRenderFilter

/**
 * [BaseRenderFilter] capable of rendering Live Exposure Zebra Stripes.
 */
class LiveExposureZebraRenderer : BaseRenderFilter() {

    private var zebraProcessor: ZebraProcessor? = null

    override fun processFrame(rs: RenderScript, input: Allocation, output: Allocation) {
        zebraProcessor = zebraProcessor ?: ZebraProcessor(rs)
        zebraProcessor!!.process(input, output)
    }

    override val name: String
        get() = "LiveExposureZebraStripes Renderer"
}
