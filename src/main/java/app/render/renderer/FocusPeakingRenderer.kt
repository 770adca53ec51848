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
    private val peakingStage = FocusPeakingFilter()
    private val greyscaleStage = GreyscaleRenderer()

    override fun processFrame(rs: RenderScript, input: Allocation, output: Allocation) {
        scratch = scratch ?: AllocationHelper.createAllocation(rs, input)
        scratch?.let { intermediate ->
            greyscaleStage.render(rs, input, intermediate)
            // Greyscale output in scratch feeds the FocusPeakingFilter. Swapping the stage order
            // changes what the filter sees.
            peakingStage.render(rs, intermediate, output)
        }
    }

    override fun release() {
        scratch?.destroy()
        scratch = null
        greyscaleStage.release()
        peakingStage.release()
        super.release()
    }

    override val name: String
        get() = "FocusPeaking Renderer"
}
