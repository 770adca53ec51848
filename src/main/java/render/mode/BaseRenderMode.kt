package render.mode

import com.app.render.script.core.RenderScriptProcessor

interface BaseRenderMode : HistogramRenderMode {

  fun activateNaturalRenderer(processor: RenderScriptProcessor)
  fun getNaturalRendererName(): String?

  /**
   * Optional second filter. The default does nothing and reports an empty name, for modes that
   * have only one filter.
   */
  fun activateSpecialRenderer(processor: RenderScriptProcessor) {}
  fun getSpecialRendererName(): String? { return "" }
}
