/*
 * Lets the surface switch between a LiveHighlightExposureZebraRenderer as the natural filter and a
 * focus-peaking filter as the special one. Attaching or clearing a histogram touches both
 * renderers, so the histogram survives a switch in either direction. getRenderer,
 * isHistogramEnabled, the description and the natural name read the zebra renderer alone.
 */
package render.mode.impl.zebra.alt

import app.render.script.core.RenderScriptSurface
import app.render.histogram.BaseHistogramRenderer
import app.render.histogram.RgbHistogramRenderer
import app.render.renderer.FocusPeakingFilter
import app.render.live.highlight.LiveHighlightExposureZebraRenderer
import render.mode.RenderMode

class AltZebraFocusPeakingRenderMode(
  private val zebraStripeRenderer: LiveHighlightExposureZebraRenderer,
  private val focusPeakingRenderer: FocusPeakingFilter
) : RenderMode {

  override fun setHistogramRenderer(histogramRenderer: BaseHistogramRenderer) {
    zebraStripeRenderer.setHistogramRenderer(histogramRenderer)
    focusPeakingRenderer.setHistogramRenderer(histogramRenderer)
  }

  override fun getRenderer(): BaseHistogramRenderer? = zebraStripeRenderer.getHistogramRenderer()

  override fun isHistogramEnabled() = zebraStripeRenderer.getHistogramRenderer() is RgbHistogramRenderer

  /**
   * Both renderers are cleared; clearing only the zebra renderer would leave the focus-peaking
   * filter holding the old histogram renderer while isHistogramEnabled reports false.
   */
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
