/*
 * Wraps one combined focus peaking and zebra renderer as a render mode: it becomes the natural
 * filter on the given RenderScriptSurface, and it holds the histogram renderer that this node
 * sets, reads back and clears.
 */
package app.render.node

import app.render.histogram.BaseHistogramRenderer
import app.render.histogram.RgbHistogramRenderer
import app.render.live.exposure.FocusPeakingZebraRenderer
import render.mode.RenderMode
import app.render.script.core.RenderScriptSurface

class FpAndZebraNode(private val renderer: FocusPeakingZebraRenderer) : RenderMode {
    override fun setHistogramRenderer(histogramRenderer: BaseHistogramRenderer) {
        renderer.setHistogramRenderer(histogramRenderer)
    }

    /**
     * Defers to the RenderMode default, so this node does not install its own renderer as a
     * special filter.
     */
    override fun activateSpecialRenderer(processor: RenderScriptSurface) {
        super.activateSpecialRenderer(processor)
    }

    override fun getRenderer(): BaseHistogramRenderer? {
        return renderer.getHistogramRenderer()
    }

    /**
     * False when no histogram renderer is set or it is not an RgbHistogramRenderer.
     */
    override fun isHistogramEnabled(): Boolean {
        return renderer.getHistogramRenderer() is RgbHistogramRenderer
    }

    override fun getSpecialRendererName(): String? {
        return super.getSpecialRendererName()
    }

    override fun clear() {
        renderer.setHistogramRenderer(null)
    }

    override fun activateNaturalRenderer(processor: RenderScriptSurface) {
        processor.setRenderFilter(renderer)
    }

    override fun getNaturalRendererName(): String? {
        return renderer.name
    }

    override fun getDescription(): String? {
        return renderer.describeRenderer()
    }
}
