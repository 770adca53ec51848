/*
 * Combines a FocusPeakingRenderer stage and the highlight zebra stage, in that order, into one
 * two-stage filter.
 */
package app.render.live.highlight

import app.render.renderer.FocusPeakingRenderer
import app.render.script.core.TwoStageRenderFilter

class FocusPeakingZebraLiveRenderer : TwoStageRenderFilter(FocusPeakingRenderer(), LiveHighlightExposureZebraRenderer()) {
    override val name: String
        get() = "FocusPeaking and Zebra Renderer"
}
