/*
 * Pairs a zebra renderer with a focus peaking filter as one render mode, installing the zebra
 * renderer as the natural filter and the focus peaking filter as the special one on the given
 * RenderScriptSurface. A histogram renderer is handed to both and cleared from both, but every
 * read of the histogram or the description goes through the zebra renderer.
 */
package app.render.node

import app.render.histogram.BaseHistogramRenderer
import app.render.histogram.RgbHistogramRenderer
import app.render.live.exposure.LiveExposureZebraRenderer
import render.mode.RenderMode
import app.render.renderer.FocusPeakingFilter
import app.render.script.core.RenderScriptSurface

class FocusPeakingZebraNode(private val zebraRenderer: LiveExposureZebraRenderer, private val focusPeakingRenderer: FocusPeakingFilter) : RenderMode {
    override fun setHistogramRenderer(histogramRenderer: BaseHistogramRenderer) {
        zebraRenderer.setHistogramRenderer(histogramRenderer)
        focusPeakingRenderer.setHistogramRenderer(histogramRenderer)
    }

    override fun activateSpecialRenderer(processor: RenderScriptSurface) {
        processor.setRenderFilter(focusPeakingRenderer)
    }

    override fun getRenderer(): BaseHistogramRenderer? {
        return zebraRenderer.getHistogramRenderer()
    }

    /**
     * False when the zebra renderer holds no histogram renderer or holds one of another type.
     */
    override fun isHistogramEnabled(): Boolean {
        return zebraRenderer.getHistogramRenderer() is RgbHistogramRenderer
    }

    override fun getSpecialRendererName(): String? {
        return focusPeakingRenderer.name
    }

    override fun clear() {
        zebraRenderer.setHistogramRenderer(null)
        focusPeakingRenderer.setHistogramRenderer(null)
    }

    override fun activateNaturalRenderer(processor: RenderScriptSurface) {
        processor.setRenderFilter(zebraRenderer)
    }

    override fun getNaturalRendererName(): String? {
        return zebraRenderer.name
    }

    override fun getDescription(): String? {
        return zebraRenderer.describeRenderer()
    }
}
