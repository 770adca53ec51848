package app.render.renderer

import android.renderscript.Allocation
import android.renderscript.RenderScript
import app.render.script.core.BaseRenderFilter

/**
 * Does not modify the incoming [Allocation], simply passes it through to the out frame.
 */
class PassthroughRenderer : BaseRenderFilter() {

    /**
     * Still writes out every frame, so it can stand in any filter slot.
     */
    override fun processFrame(rs: RenderScript, input: Allocation, output: Allocation) {
        copyAllocation(output, input)
    }

    override val name: String
        get() = "default (no edits applied)"
}
