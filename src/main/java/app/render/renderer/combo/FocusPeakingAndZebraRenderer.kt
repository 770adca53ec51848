package app.render.renderer.combo

import app.render.renderer.FocusPeakingFilter
import app.render.script.core.BaseRenderFilter
import app.render.script.core.TwoStageRenderFilter

/**
 * [BaseRenderFilter] capable of rendering Focus peaking and zebra stripes.
 */
class FocusPeakingAndZebraRenderer : TwoStageRenderFilter(FocusPeakingFilter(), LiveExposureZebraRenderer()) {
    override val name: String
        get() = "FocusPeaking and Zebra Renderer"
}
