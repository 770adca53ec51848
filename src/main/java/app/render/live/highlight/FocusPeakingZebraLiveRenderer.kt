package app.render.live.highlight

import android.renderscript.Allocation
import android.renderscript.RenderScript

import app.render.renderer.FocusPeakingRenderer
import app.render.script.core.AllocationHelper
import app.render.script.core.BaseRenderFilter

/**
 * Same two-stage chain as the peaking-and-zebra filter, but the first stage uses
 * FocusPeakingRenderer.
 */
class FocusPeakingZebraLiveRenderer : BaseRenderFilter() {
    private val peakingFilter: FocusPeakingRenderer
    private val zebraStage: LiveHighlightExposureZebraRenderer
    private var intermediate: Allocation? = null

    init {
        peakingFilter = FocusPeakingRenderer()
        zebraStage = LiveHighlightExposureZebraRenderer()
    }

    override fun processFrame(rs: RenderScript, input: Allocation, output: Allocation) {
        if (intermediate == null) {
            // Made once from the first frame's input and reused as the hand-off between stages.
            intermediate = AllocationHelper.createAllocation(rs, input)
        }
        intermediate?.let {
            // Peaking writes the intermediate first; the zebra stage then reads it and writes the
            // output.
            peakingFilter.render(rs, input, it)
            zebraStage.render(rs, it, output)
        }
    }

    override fun release() {
        intermediate?.destroy()
        intermediate = null
        peakingFilter.release()
        zebraStage.release()
        super.release()
    }

    override val name: String
        get() = "FocusPeaking and Zebra Renderer"
}
