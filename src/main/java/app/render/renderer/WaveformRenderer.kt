package app.render.renderer

import android.renderscript.Allocation
import android.renderscript.RenderScript
import app.render.processor.WaveformProcessor
import app.render.resize.ResizeRenderer
import app.render.script.core.AllocationHelper
import app.render.script.core.BaseRenderFilter
import app.render.script.core.RenderScriptHelper.OrientationProvider

/**
 * [BaseRenderFilter] that renders a waveform using [WaveformProcessor].
 */
class WaveformRenderer(private val resizeRenderer: ResizeRenderer) : BaseRenderFilter() {

    private var orientationProvider: OrientationProvider? = null
    private var waveformProcessor: WaveformProcessor? = null
    private var scratch: Allocation? = null

    fun setOrientationProvider(orientationProvider: OrientationProvider) {
        this.orientationProvider = orientationProvider
    }

    override fun processFrame(rs: RenderScript, input: Allocation, output: Allocation) {
        waveformProcessor = waveformProcessor ?: WaveformProcessor(rs)
        // Built from output on the first frame and kept until release().
        scratch = scratch ?: AllocationHelper.createAllocation(rs, output)

        // Mode 1 only when a provider is set and reports non-portrait, otherwise 0.
        if (orientationProvider?.isPortrait() != false) {
            waveformProcessor!!.mode = 0
        } else {
            waveformProcessor!!.mode = 1
        }

        waveformProcessor!!.intermediate = scratch

        // Source and target dimensions both come from output, because the input is resized into output
        // before processing.
        waveformProcessor!!.width = AllocationHelper.getWidth(output)
        waveformProcessor!!.height = AllocationHelper.getHeight(output)

        waveformProcessor!!.targetWidth = AllocationHelper.getWidth(output)
        waveformProcessor!!.targetHeight = AllocationHelper.getHeight(output)

        resizeRenderer.render(rs, input, output)
        // Processes output in place: it is both source and destination.
        waveformProcessor!!.process(output, output)
    }

    override fun release() {
        // Cleanup only runs once scratch exists, i.e. after at least one frame. Otherwise
        // resizeRenderer and the orientation provider stay set.
        scratch?.let {
            it.destroy()
            scratch = null
            resizeRenderer.release()
            waveformProcessor?.destroy()
            waveformProcessor = null
            orientationProvider = null
        }
        // Runs whether or not scratch existed.
        super.release()
    }

    override val name: String
        get() = "Waveform Renderer"
}
