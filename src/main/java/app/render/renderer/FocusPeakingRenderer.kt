package app.render.renderer

import app.render.script.core.BaseRenderFilter
import app.render.script.core.TwoStageRenderFilter

/**
 * [BaseRenderFilter] capable of rendering Focus peaking. The FocusPeakingFilter reads the greyscale
 * result, so swapping the stage order changes what the filter sees.
 */
class FocusPeakingRenderer : TwoStageRenderFilter(GreyscaleRenderer(), FocusPeakingFilter()) {
    override val name: String
        get() = "FocusPeaking Renderer"
}
