/*
 * Exposes one combined focus-peaking-and-zebra renderer as a render mode, installing it on the
 * surface as the natural filter and delegating histogram handling, the name and the description to
 * it. Because one renderer draws both overlays, no special renderer is overridden, and one
 * histogram attachment covers the whole mode.
 */
package render.mode.impl.zebra

import app.render.script.core.RenderScriptSurface
import app.render.histogram.BaseHistogramRenderer
import app.render.histogram.RgbHistogramRenderer
import app.render.renderer.combo.FocusPeakingAndZebraRenderer
import render.mode.RenderMode

class FocusPeakingZebraRenderMode(
  private val fpAndZebraStripeRenderer: FocusPeakingAndZebraRenderer
) : RenderMode {

  override fun setHistogramRenderer(histogramRenderer: BaseHistogramRenderer) {
    fpAndZebraStripeRenderer.setHistogramRenderer(histogramRenderer)
  }

  override fun getRenderer(): BaseHistogramRenderer? = fpAndZebraStripeRenderer.getHistogramRenderer()

  override fun isHistogramEnabled() = fpAndZebraStripeRenderer.getHistogramRenderer() is RgbHistogramRenderer

  /**
   * Setting null detaches the histogram, so getRenderer then returns null and isHistogramEnabled
   * returns false.
   */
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
