/*
 * Wraps a single passthrough renderer as a render mode. Activating the natural renderer installs
 * it on the surface, and histogram attach, query and clear calls, the name and the description are
 * forwarded to it. The class is open, so it can be subclassed.
 */
package render.mode.impl

import app.render.script.core.RenderScriptSurface
import app.render.histogram.BaseHistogramRenderer
import app.render.histogram.RgbHistogramRenderer
import app.render.renderer.PassthroughRenderer
import render.mode.RenderMode

open class DefaultRenderMode(
  private val defaultRenderer: PassthroughRenderer
) : RenderMode {

  override fun setHistogramRenderer(histogramRenderer: BaseHistogramRenderer) {
    defaultRenderer.setHistogramRenderer(histogramRenderer)
  }

  override fun getRenderer(): BaseHistogramRenderer? = defaultRenderer.getHistogramRenderer()

  override fun isHistogramEnabled() = defaultRenderer.getHistogramRenderer() is RgbHistogramRenderer

  /**
   * Setting null detaches the histogram, after which getRenderer returns null and
   * isHistogramEnabled returns false.
   */
  override fun clear() {
    defaultRenderer.setHistogramRenderer(null)
  }

  override fun activateNaturalRenderer(processor: RenderScriptSurface) {
    processor.setRenderFilter(defaultRenderer)
  }

  override fun getNaturalRendererName() = defaultRenderer.name

  override fun getDescription(): String {
    return defaultRenderer.describeRenderer()
  }
}
