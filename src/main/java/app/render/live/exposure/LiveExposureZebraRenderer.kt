/*
 * Draws exposure zebra stripes on live frames by running a RenderScript kernel from input to
 * output.
 */
package app.render.live.exposure

import android.renderscript.Allocation
import android.renderscript.RenderScript

import app.render.script.core.BaseRenderFilter
import com.app.scripts.LiveExposureZebraStripesScript

class LiveExposureZebraRenderer : BaseRenderFilter() {
    private var exposureZebraScript: LiveExposureZebraStripesScript? = null

    override fun processFrame(rs: RenderScript, input: Allocation, output: Allocation) {
        // Built once with the first frame's RenderScript context and reused afterwards, whatever
        // context later calls pass.
        if (exposureZebraScript == null) {
            exposureZebraScript = LiveExposureZebraStripesScript(rs)
        }
        exposureZebraScript!!.render(input, output)
    }

    override val name: String
        get() = "LiveExposureZebraStripes Renderer"
}
