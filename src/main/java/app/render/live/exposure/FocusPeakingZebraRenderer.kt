/*
 * Combines a FocusPeakingFilter stage and the live exposure zebra stage, in that order, into one
 * two-stage filter.
 */
package app.render.live.exposure

import app.render.renderer.FocusPeakingFilter
import app.render.script.core.TwoStageRenderFilter

class FocusPeakingZebraRenderer : TwoStageRenderFilter(FocusPeakingFilter(), LiveExposureZebraRenderer()) {
    override val name: String
        get() = "FocusPeaking and Zebra Renderer"
}
