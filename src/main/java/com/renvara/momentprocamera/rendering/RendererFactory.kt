/*
 * Maps the user's RENDER selection to a new preview filter on every call. Focus peaking, the
 * combined zebra, the highlight zebra and the shadow zebra each come in plain, FP and FPG
 * variants, each backed by a different class. Selections not matched by a branch, such as any
 * constant added to RENDER later, fall through to PassthroughRenderer.
 */
package com.renvara.momentprocamera.rendering

import app.render.script.core.RenderFilter
import app.render.renderer.FocusPeakingFilter
import app.render.renderer.FocusPeakingRenderer
import app.render.renderer.PassthroughRenderer
import app.render.renderer.combo.FocusPeakingAndZebraBasicRenderer
import app.render.renderer.combo.FocusPeakingAndZebraRenderer
import app.render.renderer.combo.LiveExposureZebraRenderer
import com.renvara.momentprocamera.data.domain.UserPreferences

class RendererFactory {

    fun createRenderer(selection: UserPreferences.RENDER): RenderFilter {
        return when (selection) {
            UserPreferences.RENDER.FOCUS_PEAKING -> FocusPeakingFilter()
            UserPreferences.RENDER.FOCUS_PEAKING_AND_GRAYSCALE -> FocusPeakingRenderer()

            UserPreferences.RENDER.ZEBRA_COMBINED -> LiveExposureZebraRenderer()
            UserPreferences.RENDER.ZEBRA_COMBINED_AND_FP -> FocusPeakingAndZebraRenderer()
            UserPreferences.RENDER.ZEBRA_COMBINED_AND_FPG -> FocusPeakingAndZebraBasicRenderer()

            // Fully qualified names are needed here because the highlight and exposure packages
            // reuse class names. For example, LiveExposureZebraRenderer is already imported from
            // the combo package, and both packages define FocusPeakingZebraRenderer.
            UserPreferences.RENDER.ZEBRA_HIGHLIGHT -> app.render.live.highlight.LiveHighlightExposureZebraRenderer()
            UserPreferences.RENDER.ZEBRA_HIGHLIGHT_AND_FP -> app.render.live.highlight.FocusPeakingZebraRenderer()
            UserPreferences.RENDER.ZEBRA_HIGHLIGHT_AND_FPG -> app.render.live.highlight.FocusPeakingZebraLiveRenderer()

            // The shadow selections are served by the exposure package, not by a package named for
            // shadows.
            UserPreferences.RENDER.ZEBRA_SHADOW -> app.render.live.exposure.LiveExposureZebraRenderer()
            UserPreferences.RENDER.ZEBRA_SHADOW_AND_FP -> app.render.live.exposure.FocusPeakingZebraRenderer()
            UserPreferences.RENDER.ZEBRA_SHADOW_AND_FPG -> app.render.live.exposure.FocusPeakingZebraLiveRenderer()
            else -> PassthroughRenderer()
        }
    }
}
