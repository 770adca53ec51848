package app.render.script.core

import android.renderscript.Allocation
import android.renderscript.RenderScript

/**
 * Chains two filters through a scratch allocation: the first stage writes it and the second reads
 * it and writes the output, so the second stage draws over the first one's result.
 */
abstract class TwoStageRenderFilter(private val firstStage: RenderFilter,
                                    private val secondStage: RenderFilter) : BaseRenderFilter() {

    /**
     * Built from the first frame's input and reused for every later frame.
     */
    private var scratch: Allocation? = null

    override fun processFrame(rs: RenderScript, input: Allocation, output: Allocation) {
        scratch = scratch ?: AllocationHelper.createAllocation(rs, input)
        scratch?.let { intermediate ->
            firstStage.render(rs, input, intermediate)
            secondStage.render(rs, intermediate, output)
        }
    }

    override fun release() {
        scratch?.destroy()
        scratch = null
        firstStage.release()
        secondStage.release()
        super.release()
    }
}
