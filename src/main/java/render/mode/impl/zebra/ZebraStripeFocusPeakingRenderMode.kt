/*
 * Pairs a live-exposure zebra renderer as the natural filter with a focus-peaking filter as the
 * special one, so the caller can switch the surface between them. Histogram attach and clear go to
 * both renderers, so the histogram stays in place across a switch. getRenderer,
 * isHistogramEnabled, the description and the natural name come from the zebra renderer only.
 */
package render.mode.impl.zebra

import app.render.script.core.RenderScriptSurface
import app.render.histogram.BaseHistogramRenderer
import app.render.histogram.RgbHistogramRenderer
import app.render.renderer.FocusPeakingFilter
import app.render.renderer.combo.LiveExposureZebraRenderer
import render.mode.RenderMode

class ZebraStripeFocusPeakingRenderMode(
  private val zebraStripeRenderer: LiveExposureZebraRenderer,
  private val focusPeakingRenderer: FocusPeakingFilter
) : RenderMode {

  override fun setHistogramRenderer(histogramRenderer: BaseHistogramRenderer) {
    zebraStripeRenderer.setHistogramRenderer(histogramRenderer)
    focusPeakingRenderer.setHistogramRenderer(histogramRenderer)
  }

  override fun getRenderer(): BaseHistogramRenderer? = zebraStripeRenderer.getHistogramRenderer()

  /**
   * Checks only the zebra renderer, so a histogram renderer set directly on the focus-peaking
   * filter would not show up here.
   */
  override fun isHistogramEnabled() = zebraStripeRenderer.getHistogramRenderer() is RgbHistogramRenderer

  override fun clear() {
    zebraStripeRenderer.setHistogramRenderer(null)
    focusPeakingRenderer.setHistogramRenderer(null)
  }

  override fun activateSpecialRenderer(processor: RenderScriptSurface) {
    processor.setRenderFilter(focusPeakingRenderer)
  }

  override fun getNaturalRendererName() = zebraStripeRenderer.name

  override fun getSpecialRendererName() = focusPeakingRenderer.name

  override fun activateNaturalRenderer(processor: RenderScriptSurface) {
    processor.setRenderFilter(zebraStripeRenderer)
  }

  override fun getDescription(): String {
    return zebraStripeRenderer.describeRenderer()
  }
}
