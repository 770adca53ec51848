package app.render.renderer.combo

import android.renderscript.Allocation
import android.renderscript.RenderScript
import app.render.renderer.FocusPeakingRenderer
import app.render.script.core.AllocationHelper
import app.render.script.core.BaseRenderFilter

/**
 * [BaseRenderFilter] capable of rendering Focus peaking (via [FocusPeakingRenderer]) and zebra
 * stripes.
 */
class FocusPeakingAndZebraBasicRenderer : BaseRenderFilter() {

    private var scratch: Allocation? = null
    private val focusPeakingStage = FocusPeakingRenderer()
    private val zebraStage = LiveExposureZebraRenderer()

    override fun processFrame(rs: RenderScript, input: Allocation, output: Allocation) {
        // Built from the first frame's input and reused for later frames.
        scratch = scratch ?: AllocationHelper.createAllocation(rs, input)
        scratch?.let { intermediate ->
            focusPeakingStage.render(rs, input, intermediate)
            // FocusPeakingRenderer chains greyscale and peaking through its own scratch. This adds
            // a third stage and a second intermediate allocation.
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
