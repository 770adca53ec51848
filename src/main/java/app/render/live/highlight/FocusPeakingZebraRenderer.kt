package app.render.live.highlight

import android.renderscript.Allocation
import android.renderscript.RenderScript

import app.render.renderer.FocusPeakingFilter
import app.render.script.core.AllocationHelper
import app.render.script.core.BaseRenderFilter

/**
 * Applies focus peaking and then highlight zebra stripes, so the stripes are drawn over the
 * peaking result.
 */
class FocusPeakingZebraRenderer : BaseRenderFilter() {
    private val peakingFilter: FocusPeakingFilter
    private val zebraStage: LiveHighlightExposureZebraRenderer
    private var intermediate: Allocation? = null

    init {
        peakingFilter = FocusPeakingFilter()
        zebraStage = LiveHighlightExposureZebraRenderer()
    }

    override fun processFrame(rs: RenderScript, input: Allocation, output: Allocation) {
        if (intermediate == null) {
            // Made once from the first frame's input and reused for every later frame.
            intermediate = AllocationHelper.createAllocation(rs, input)
        }
        intermediate?.let {
            // Order matters: the zebra stage reads what peaking wrote to the intermediate.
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
