/*
 * Maps four preview switches (focus peaking, shadow clipping, highlight clipping and zebra) to a
 * concrete RenderMode that wraps one or two renderers from the rendering factory. createRenderer
 * packs the flags into a four-character bit key, and a when expression picks the mode class and
 * the UserPreferences.RENDER kinds to request. Each renderer is cast to the type the chosen mode
 * takes, so a factory returning another type for a kind throws ClassCastException.
 */
package com.renvara.momentprocamera.feature.camera.preview.renderer

import com.renvara.momentprocamera.rendering.RendererFactory as RendersFactory
import com.renvara.momentprocamera.data.domain.UserPreferences
import render.mode.RenderMode
import render.mode.impl.CombinedRenderMode
import render.mode.impl.DefaultRenderMode
import render.mode.impl.FocusPeakingRenderMode
import render.mode.impl.zebra.FocusPeakingZebraRenderMode
import render.mode.impl.zebra.ZebraStripeFocusPeakingRenderMode
import render.mode.impl.zebra.ZebraStripeRenderMode
import render.mode.impl.zebra.alt.AltFocusPeakingZebraRenderMode
import render.mode.impl.zebra.alt.AltZebraFocusPeakingRenderMode
import render.mode.impl.zebra.alt.AltZebraStripeRenderMode
import app.render.node.FocusPeakingZebraNode
import app.render.node.FpAndZebraNode
import app.render.node.ZebraStripeNode
import app.render.renderer.FocusPeakingFilter
import app.render.renderer.PassthroughRenderer
import app.render.renderer.combo.FocusPeakingAndZebraRenderer
import app.render.renderer.combo.LiveExposureZebraRenderer
import app.render.live.highlight.FocusPeakingZebraRenderer
import app.render.live.highlight.LiveHighlightExposureZebraRenderer
import app.render.live.exposure.FocusPeakingZebraRenderer as FocusPeakingShadowZebraRenderer
import app.render.live.exposure.LiveExposureZebraRenderer as LiveShadowExposureZebraRenderer

class RendererFactory(private val factoryRenders: RendersFactory) {

    /**
     * Parameters arrive as focusPeaking, highlight, shadow, but the key swaps highlight and
     * shadow; for example, focusPeaking=true, highlight=false, shadow=true gives "1100", which
     * yields a shadow zebra renderer plus a focus peaking filter.
     */
    fun createRenderer(
        focusPeaking: Boolean,
        highlight: Boolean,
        shadow: Boolean,
        zebra: Boolean = false
        ): RenderMode {
        // With focus peaking off, the zebra bit is ignored: "0001" gives the same passthrough mode
        // as "0000", and "0111" the same mode as "0110". With focus peaking on, zebra chooses
        // between two separate renderers and a single combined render kind, for example "1010"
        // versus "1011".
        return when (rendererKey(focusPeaking, shadow, highlight, zebra)) {
            "0000", "0001" -> DefaultRenderMode(factoryRenders.createRenderer(UserPreferences.RENDER.UNALTERED) as PassthroughRenderer)
            "0010", "0011" -> AltZebraStripeRenderMode(factoryRenders.createRenderer(UserPreferences.RENDER.ZEBRA_HIGHLIGHT) as LiveHighlightExposureZebraRenderer)
            "0100", "0101" -> ZebraStripeNode(factoryRenders.createRenderer(UserPreferences.RENDER.ZEBRA_SHADOW) as LiveShadowExposureZebraRenderer)
            "0110", "0111" -> ZebraStripeRenderMode(factoryRenders.createRenderer(UserPreferences.RENDER.ZEBRA_COMBINED) as LiveExposureZebraRenderer)
            "1000" -> {
                // Focus peaking alone without zebra layers the filter over an unaltered
                // passthrough renderer, while "1001" uses the filter by itself.
                val unalteredRenderer = factoryRenders.createRenderer(UserPreferences.RENDER.UNALTERED)
                val focusPeakingRenderer = factoryRenders.createRenderer(UserPreferences.RENDER.FOCUS_PEAKING)
                CombinedRenderMode(unalteredRenderer as PassthroughRenderer, focusPeakingRenderer as FocusPeakingFilter)
            }
            "1001" -> FocusPeakingRenderMode(factoryRenders.createRenderer(UserPreferences.RENDER.FOCUS_PEAKING) as FocusPeakingFilter)
            "1010" -> {
                // Highlight clipping with focus peaking but no zebra pairs two separately created
                // renderers; "1011" instead requests the single highlight-and-focus-peaking kind.
                val highlightRenderer = factoryRenders.createRenderer(UserPreferences.RENDER.ZEBRA_HIGHLIGHT)
                val focusPeakingRenderer = factoryRenders.createRenderer(UserPreferences.RENDER.FOCUS_PEAKING)
                AltZebraFocusPeakingRenderMode(highlightRenderer as LiveHighlightExposureZebraRenderer, focusPeakingRenderer as FocusPeakingFilter)
            }
            "1011" -> AltFocusPeakingZebraRenderMode(factoryRenders.createRenderer(UserPreferences.RENDER.ZEBRA_HIGHLIGHT_AND_FP) as FocusPeakingZebraRenderer)
            "1100" -> {
                // Shadow clipping with focus peaking but no zebra pairs the shadow zebra renderer
                // with a separate focus peaking filter; "1101" instead requests the single
                // shadow-and-focus-peaking kind.
                val shadowRenderer = factoryRenders.createRenderer(UserPreferences.RENDER.ZEBRA_SHADOW)
                val focusPeakingRenderer = factoryRenders.createRenderer(UserPreferences.RENDER.FOCUS_PEAKING)
                FocusPeakingZebraNode(shadowRenderer as LiveShadowExposureZebraRenderer, focusPeakingRenderer as FocusPeakingFilter)
            }
            "1101" -> FpAndZebraNode(factoryRenders.createRenderer(UserPreferences.RENDER.ZEBRA_SHADOW_AND_FP) as FocusPeakingShadowZebraRenderer)
            "1110" -> {
                // Both clipping flags without zebra pair the combined exposure renderer with a
                // separate focus peaking filter; "1111" asks for one combined kind instead.
                val zebraRenderer = factoryRenders.createRenderer(UserPreferences.RENDER.ZEBRA_COMBINED)
                val focusPeakingRenderer = factoryRenders.createRenderer(UserPreferences.RENDER.FOCUS_PEAKING)
                ZebraStripeFocusPeakingRenderMode(zebraRenderer as LiveExposureZebraRenderer, focusPeakingRenderer as FocusPeakingFilter)
            }
            "1111" -> FocusPeakingZebraRenderMode(factoryRenders.createRenderer(UserPreferences.RENDER.ZEBRA_COMBINED_AND_FP) as FocusPeakingAndZebraRenderer)
            else -> DefaultRenderMode(factoryRenders.createRenderer(UserPreferences.RENDER.UNALTERED) as PassthroughRenderer)
        }
    }

    // Key bit order: focus peaking, shadow, highlight, zebra
    private fun rendererKey(focusPeaking: Boolean, shadow: Boolean, highlight: Boolean, zebra: Boolean) = "${focusPeaking.toBit()}${shadow.toBit()}${highlight.toBit()}${zebra.toBit()}"

    /**
     * Maps true to '1' and false to '0', so every key is exactly four characters of those two
     * digits, giving 16 possible keys, each of them listed in createRenderer.
     */
    private fun Boolean.toBit() = if (this) '1' else '0'
}
