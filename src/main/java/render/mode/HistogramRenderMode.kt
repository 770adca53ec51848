/*
 * Contract for a mode that holds, reports and clears an attached histogram renderer.
 */
package render.mode

import app.render.histogram.BaseHistogramRenderer

interface HistogramRenderMode {
  fun getDescription(): String?
  fun setHistogramRenderer(histogramRenderer: BaseHistogramRenderer)
  fun getRenderer(): BaseHistogramRenderer?
  fun isHistogramEnabled(): Boolean
  fun clear()
}
