/*
 * Wraps a live-exposure zebra renderer as a single-filter render mode. Activating the natural
 * renderer installs it on the surface, and histogram attach, query and clear, the name and the
 * description all delegate to it.
 */
package render.mode.impl.zebra

import app.render.script.core.RenderScriptSurface
import app.render.histogram.BaseHistogramRenderer
import app.render.histogram.RgbHistogramRenderer
import app.render.renderer.combo.LiveExposureZebraRenderer
import render.mode.RenderMode

class ZebraStripeRenderMode(
  private val rendererZebraStripes: LiveExposureZebraRenderer
) : RenderMode {

  override fun setHistogramRenderer(histogramRenderer: BaseHistogramRenderer) {
    rendererZebraStripes.setHistogramRenderer(histogramRenderer)
  }

  override fun getRenderer(): BaseHistogramRenderer? = rendererZebraStripes.getHistogramRenderer()

  /**
   * Null or a histogram renderer that is not RGB yields false; only an RgbHistogramRenderer yields
   * true.
   */
  override fun isHistogramEnabled() = rendererZebraStripes.getHistogramRenderer() is RgbHistogramRenderer

  override fun clear() {
    rendererZebraStripes.setHistogramRenderer(null)
  }

  override fun activateNaturalRenderer(processor: RenderScriptSurface) {
    processor.setRenderFilter(rendererZebraStripes)
  }

  override fun getNaturalRendererName() = rendererZebraStripes.name

  override fun getDescription(): String {
    return rendererZebraStripes.describeRenderer()
  }
}
