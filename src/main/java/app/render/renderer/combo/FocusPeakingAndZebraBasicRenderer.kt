package app.render.renderer.combo

import app.render.renderer.FocusPeakingRenderer
import app.render.script.core.BaseRenderFilter
import app.render.script.core.TwoStageRenderFilter

/**
 * [BaseRenderFilter] capable of rendering Focus peaking (via [FocusPeakingRenderer]) and zebra
 * stripes.
 */
class FocusPeakingAndZebraBasicRenderer : TwoStageRenderFilter(FocusPeakingRenderer(), LiveExposureZebraRenderer()) {
    override val name: String
        get() = "FocusPeaking and Zebra Renderer"
}
