/*
 * Switches a render surface between a passthrough renderer as the natural filter and a
 * focus-peaking filter as the special one. One histogram renderer is attached to both, so the
 * histogram carries over whichever filter is active. Histogram state, the description and the
 * natural name are read back from the passthrough renderer alone.
 */
package render.mode.impl

import app.render.script.core.RenderScriptSurface
import app.render.histogram.BaseHistogramRenderer
import app.render.histogram.RgbHistogramRenderer
import app.render.renderer.FocusPeakingFilter
import app.render.renderer.PassthroughRenderer
import render.mode.RenderMode

class CombinedRenderMode(
  private val defaultRenderer: PassthroughRenderer,
  private val focusPeakingRenderer: FocusPeakingFilter
) : RenderMode {

  override fun activateNaturalRenderer(processor: RenderScriptSurface) {
    processor.setRenderFilter(defaultRenderer)
  }

  override fun activateSpecialRenderer(processor: RenderScriptSurface) {
    processor.setRenderFilter(focusPeakingRenderer)
  }

  override fun getRenderer(): BaseHistogramRenderer? = defaultRenderer.getHistogramRenderer()

  /**
   * False when no histogram renderer is attached, since null fails the type check, and false when
   * the attached one is not an RgbHistogramRenderer.
   */
  override fun isHistogramEnabled() = defaultRenderer.getHistogramRenderer() is RgbHistogramRenderer

  override fun clear() {
    defaultRenderer.setHistogramRenderer(null)
    focusPeakingRenderer.setHistogramRenderer(null)
  }

  override fun setHistogramRenderer(histogramRenderer: BaseHistogramRenderer) {
    defaultRenderer.setHistogramRenderer(histogramRenderer)
    focusPeakingRenderer.setHistogramRenderer(histogramRenderer)
  }

  override fun getNaturalRendererName() = defaultRenderer.name

  override fun getSpecialRendererName() = focusPeakingRenderer.name

  override fun getDescription(): String {
    return defaultRenderer.describeRenderer()
  }


}
