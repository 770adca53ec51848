package app.render.renderer.combo

import android.renderscript.Allocation
import android.renderscript.RenderScript
import app.render.renderer.FocusPeakingFilter
import app.render.script.core.AllocationHelper
import app.render.script.core.BaseRenderFilter

/**
 * [BaseRenderFilter] capable of rendering Focus peaking and zebra stripes.
 */
class FocusPeakingAndZebraRenderer : BaseRenderFilter() {

    private var scratch: Allocation? = null
    private val focusPeakingStage = FocusPeakingFilter()
    private val zebraStage = LiveExposureZebraRenderer()

    override fun processFrame(rs: RenderScript, input: Allocation, output: Allocation) {
        // Built from the first frame's input and reused for later frames.
        scratch = scratch ?: AllocationHelper.createAllocation(rs, input)
        scratch?.let { intermediate ->
            focusPeakingStage.render(rs, input, intermediate)
            // The zebra stage reads the focus-peaking result from scratch, so zebra output is
            // layered on the peaking pass.
            zebraStage.render(rs, intermediate, output)
        }
    }

    override fun release() {
        scratch?.destroy()
        scratch = null
        focusPeakingStage.release()
        zebraStage.release()
        super.release()
    }

    override val name: String
        get() = "FocusPeaking and Zebra Renderer"
}
