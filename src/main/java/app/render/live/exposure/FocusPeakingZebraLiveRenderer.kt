/*
 * Combines a FocusPeakingRenderer stage and the live exposure zebra stage, in that order, into one
 * two-stage filter.
 */
package app.render.live.exposure

import app.render.renderer.FocusPeakingRenderer
import app.render.script.core.TwoStageRenderFilter

class FocusPeakingZebraLiveRenderer : TwoStageRenderFilter(FocusPeakingRenderer(), LiveExposureZebraRenderer()) {
    override val name: String
        get() = "FocusPeaking and Zebra Renderer"
}
