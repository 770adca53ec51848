/*
 * Combines a FocusPeakingFilter stage and the highlight zebra stage, in that order, into one
 * two-stage filter.
 */
package app.render.live.highlight

import app.render.renderer.FocusPeakingFilter
import app.render.script.core.TwoStageRenderFilter

class FocusPeakingZebraRenderer : TwoStageRenderFilter(FocusPeakingFilter(), LiveHighlightExposureZebraRenderer()) {
    override val name: String
        get() = "FocusPeaking and Zebra Renderer"
}
