/*
 * Exposes one FocusPeakingZebraRenderer as a render mode. It becomes the surface's natural filter,
 * and histogram attach, query and clear, the name and the description are forwarded to it. With a
 * single renderer there is a single histogram slot, so clear leaves no histogram attached anywhere
 * in the mode.
 */
package render.mode.impl.zebra.alt

import app.render.script.core.RenderScriptSurface
import app.render.histogram.BaseHistogramRenderer
import app.render.histogram.RgbHistogramRenderer
import app.render.live.highlight.FocusPeakingZebraRenderer
import render.mode.RenderMode

class AltFocusPeakingZebraRenderMode(
  private val fpAndZebraStripeRenderer: FocusPeakingZebraRenderer
) : RenderMode {

  override fun setHistogramRenderer(histogramRenderer: BaseHistogramRenderer) {
    fpAndZebraStripeRenderer.setHistogramRenderer(histogramRenderer)
  }

  override fun getRenderer(): BaseHistogramRenderer? = fpAndZebraStripeRenderer.getHistogramRenderer()

  /**
   * Reports true only for an RgbHistogramRenderer, so it returns false after clear has set null.
   */
  override fun isHistogramEnabled() = fpAndZebraStripeRenderer.getHistogramRenderer() is RgbHistogramRenderer

  override fun clear() {
    fpAndZebraStripeRenderer.setHistogramRenderer(null)
  }

  override fun activateNaturalRenderer(processor: RenderScriptSurface) {
    processor.setRenderFilter(fpAndZebraStripeRenderer)
  }

  override fun getNaturalRendererName() = fpAndZebraStripeRenderer.name

  override fun getDescription(): String {
    return fpAndZebraStripeRenderer.describeRenderer()
  }
}
