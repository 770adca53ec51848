/*
 * Wraps a subclass's per-frame RenderScript processing with an on/off switch, an optional
 * histogram pass and a fallback. render runs the histogram renderer on the input first, then
 * processFrame; if processFrame throws, the input is copied to the output instead, and every
 * failure along the way is only logged. The histogram allocation is created lazily from the first
 * input frame and reused for later frames until release destroys it together with the renderer.
 */
package app.render.script.core

import android.renderscript.Allocation
import android.renderscript.RenderScript
import app.render.histogram.BaseHistogramRenderer
import com.renvara.base.utils.android.Logger

abstract class BaseRenderFilter : RenderFilter {

    private var enabled = true
    private var histogramAllocation: Allocation? = null
    private var histogramRenderer: BaseHistogramRenderer? = null

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    fun describeRenderer(): String {
        return if (histogramRenderer == null) "Null" else histogramRenderer!!.name
    }

    open fun getHistogramRenderer(): BaseHistogramRenderer? {
        return histogramRenderer
    }

    // A null renderer detaches the current one
    open fun setHistogramRenderer(renderer: BaseHistogramRenderer?) {
        histogramRenderer = renderer
    }

    abstract fun processFrame(rs: RenderScript, input: Allocation, output: Allocation)

    protected fun copyAllocation(out: Allocation, input: Allocation) {
        out.copyFrom(input)
    }

    /**
     * When disabled, nothing is written to output, so it keeps whatever it held before. Histogram
     * errors are caught inside renderHistogram, so only processFrame failures reach the fallback.
     */
    final override fun render(rs: RenderScript, input: Allocation, output: Allocation) {
        if (enabled) {
            try {
                renderHistogram(rs, input)
                processFrame(rs, input, output)
            } catch (throwable: Throwable) {
                Logger.error(this::class.java.simpleName, "Failed to render frame", throwable)
                renderFallback(rs, input, output)
            }
        }
    }

    private fun renderFallback(script: RenderScript, input: Allocation, output: Allocation) {
        try {
            copyAllocation(output, input)
        } catch (e: Throwable) {
            Logger.error(this::class.java.simpleName, "Failed to do default rendering", e)
        }
    }

    private fun renderHistogram(script: RenderScript, allocation: Allocation) {
        try {
            if (histogramRenderer == null) {
                return
            } else if (histogramAllocation == null) {
                // Built once from the first frame's allocation and kept for later frames, even
                // when setHistogramRenderer swaps in another renderer.
                histogramAllocation = AllocationHelper.createAllocation(script, allocation)
            }
            histogramRenderer!!.render(script, allocation, histogramAllocation!!)
        } catch (throwable: Throwable) {
            Logger.error(this::class.java.simpleName, "Failed to render histogram", throwable)
        }
    }

    /**
     * Both references are cleared, so later renders skip the histogram until a new renderer is
     * set, and then a fresh allocation is built.
     */
    override fun release() {
        histogramAllocation?.destroy()
        histogramRenderer?.release()
        histogramAllocation = null
        histogramRenderer = null
    }
}
