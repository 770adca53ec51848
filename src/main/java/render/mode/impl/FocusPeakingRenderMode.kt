/*
 * Wraps a focus-peaking filter as the mode's only renderer. Activating the natural renderer
 * installs that filter on the surface, and histogram attach, query and clear, the name and the
 * description all delegate to it. activateSpecialRenderer is not overridden here.
 */
package render.mode.impl

import app.render.script.core.RenderScriptSurface
import app.render.histogram.BaseHistogramRenderer
import app.render.histogram.RgbHistogramRenderer
import app.render.renderer.FocusPeakingFilter
import render.mode.RenderMode

class FocusPeakingRenderMode(
  private val focusPeakingRenderer: FocusPeakingFilter
) : RenderMode {

  override fun activateNaturalRenderer(processor: RenderScriptSurface) {
    processor.setRenderFilter(focusPeakingRenderer)
  }

  override fun getRenderer(): BaseHistogramRenderer? = focusPeakingRenderer.getHistogramRenderer()

  /**
   * True only while the attached histogram renderer is an RgbHistogramRenderer; null or any other
   * kind gives false.
   */
  override fun isHistogramEnabled() = focusPeakingRenderer.getHistogramRenderer() is RgbHistogramRenderer

  override fun clear() {
    focusPeakingRenderer.setHistogramRenderer(null)
  }

  override fun setHistogramRenderer(histogramRenderer: BaseHistogramRenderer) {
    focusPeakingRenderer.setHistogramRenderer(histogramRenderer)
  }

  override fun getNaturalRendererName() = focusPeakingRenderer.name

  override fun getDescription(): String {
    return focusPeakingRenderer.describeRenderer()
  }
}
