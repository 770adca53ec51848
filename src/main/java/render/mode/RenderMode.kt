/*
 * Implementers must supply the natural renderer; the special one defaults to doing nothing, with
 * an empty name.
 */
package render.mode

import app.render.script.core.RenderScriptSurface

interface RenderMode : HistogramRenderMode {

  fun activateNaturalRenderer(processor: RenderScriptSurface)
  fun getNaturalRendererName(): String?

  fun activateSpecialRenderer(processor: RenderScriptSurface) {}
  fun getSpecialRendererName(): String? { return "" }
}
