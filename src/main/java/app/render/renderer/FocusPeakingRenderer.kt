package app.render.renderer

import android.renderscript.Allocation
import android.renderscript.RenderScript
import app.render.script.core.AllocationHelper
import app.render.script.core.BaseRenderFilter

/**
 * [BaseRenderFilter] capable of rendering Focus peaking.
 */
class FocusPeakingRenderer : BaseRenderFilter() {

    /**
     * Built from the first frame's input and reused for every later frame.
     */
    private var scratch: Allocation? = null
    private val zebraStage = FocusPeakingFilter()
    private val peakingStage = GreyscaleRenderer()

    override fun processFrame(rs: RenderScript, `in`: Allocation, out: Allocation) {
        scratch = scratch ?: AllocationHelper.createAllocation(rs, `in`)
        scratch?.let { intermediate ->
            peakingStage.render(rs, `in`, intermediate)
            // Greyscale output in scratch feeds the FocusPeakingFilter. Swapping the stage order
            // changes what the filter sees.
            zebraStage.render(rs, intermediate, out)
        }
    }

    override fun release() {
        scratch?.destroy()
        scratch = null
        peakingStage.release()
        zebraStage.release()
        super.release()
    }

    override val name: String
        get() = "FocusPeaking Renderer"
}
