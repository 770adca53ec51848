/*
 * Draws highlight zebra stripes on live frames by running a RenderScript kernel from input to
 * output.
 */
package app.render.live.highlight

import android.renderscript.Allocation
import android.renderscript.RenderScript

import app.render.script.core.BaseRenderFilter
import com.app.scripts.LiveHighlightZebraStripesScript

class LiveHighlightExposureZebraRenderer : BaseRenderFilter() {
    private var zebraScript: LiveHighlightZebraStripesScript? = null

    override fun processFrame(rs: RenderScript, input: Allocation, output: Allocation) {
        // Created lazily on the first frame with that frame's context, then reused, so later rs
        // arguments do not affect it.
        if (zebraScript == null) {
            zebraScript = LiveHighlightZebraStripesScript(rs)
        }
        zebraScript!!.render(input, output)
    }

    override val name: String
        get() = "LiveHighlightExposureZebraStripes Renderer"
}
