/*
 * Checks how PreviewRendererController picks the filter that a RenderScriptSurface runs, and when
 * it reports that it is rendering. The inputs are three preference toggles (focus peaking,
 * highlight clipping and shadow clipping), the boolean passed to updateRenderer, and whether a
 * histogram renderer is set. The preferences sit in an in-memory map behind
 * UserPreferencesRepository, so a value set through the repository is the value the controller
 * reads on its next call. After each controller call the test reads the surface's private filter
 * field by reflection and checks the filter's class.
 */
package com.renvara.momentprocamera.feature.camera.preview.renderer

import android.renderscript.RenderScript
import app.render.histogram.RgbHistogramRenderer
import app.render.histogram.BaseHistogramRenderer
import app.render.live.highlight.LiveHighlightExposureZebraRenderer
import app.render.renderer.FocusPeakingFilter
import app.render.renderer.PassthroughRenderer
import app.render.script.core.RenderFilter
import app.render.script.core.RenderScriptSurface
import com.renvara.base.data.storage.DBStorage
import com.renvara.momentprocamera.persistence.repository.UserPreferencesRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PreviewRendererControllerTest {

    private val stored = HashMap<String, Any>()
    /**
     * Holds the stored value, or returns the caller's default when nothing is stored. JUnit
     * creates a fresh test instance for each test, so unset keys fall back to the repository's own
     * defaults.
     */
    private val prefs = UserPreferencesRepository(object : DBStorage {
        override fun get(key: String, item: Any): Any? = stored[key] ?: item
        override fun put(key: String, item: Any) { stored[key] = item }
    })
    /**
     * Both tests build their controller on this surface. Its RenderScript comes from the
     * Robolectric application, so no device is needed.
     */
    private val pump = RenderScriptSurface(RenderScript.create(RuntimeEnvironment.getApplication()), 8, 8, 8, 8)

    /** The filter the pump runs on each frame. */
    private fun active() = RenderScriptSurface::class.java.getDeclaredField("filter")
        .apply { isAccessible = true }.get(pump) as RenderFilter

    /**
     * Only writes the three preferences. The tests then call updateRenderer or startRenderer so
     * that the controller picks them up.
     */
    private fun toggles(fp: Boolean, highlight: Boolean, shadow: Boolean) {
        prefs.setFocusPeakingRendererOn(fp)
        prefs.setHighlightClippingRendererOn(highlight)
        prefs.setShadowClippingRendererOn(shadow)
    }

    @Test
    fun togglesAndZebraFlagChooseTheModeAndItsFilters() {
        toggles(fp = true, highlight = true, shadow = false)
        // Peaking is on here, yet the test expects construction to install the highlight zebra
        // filter, and only startRenderer to switch to FocusPeakingFilter.
        val controller = PreviewRendererController(prefs, pump)
        assertTrue(active() is LiveHighlightExposureZebraRenderer)
        controller.startRenderer()
        assertTrue(active() is FocusPeakingFilter)

        // Keys are (peaking, highlight, shadow). For example, (true, false, true) must give the
        // exposure-package FocusPeakingZebraRenderer. The two LiveExposureZebraRenderer classes
        // are fully qualified so they can be told apart.
        val expected = mapOf(
            Triple(false, false, false) to PassthroughRenderer::class,
            Triple(false, true, false) to LiveHighlightExposureZebraRenderer::class,
            Triple(false, false, true) to app.render.live.exposure.LiveExposureZebraRenderer::class,
            Triple(false, true, true) to app.render.renderer.combo.LiveExposureZebraRenderer::class,
            Triple(true, false, false) to FocusPeakingFilter::class,
            Triple(true, true, false) to app.render.live.highlight.FocusPeakingZebraRenderer::class,
            Triple(true, false, true) to app.render.live.exposure.FocusPeakingZebraRenderer::class,
            Triple(true, true, true) to app.render.renderer.combo.FocusPeakingAndZebraRenderer::class)
        for ((key, filter) in expected) {
            toggles(key.first, key.second, key.third)
            controller.updateRenderer(true)
            // The message is the Triple's text, such as "(true, true, false)", so a failure names
            // the combination that broke.
            assertEquals(key.toString(), filter, active()::class)
        }
        // Without the zebra flag, focus peaking is the special filter over passthrough.
        toggles(fp = true, highlight = false, shadow = false)
        controller.updateRenderer(false)
        assertTrue(active() is PassthroughRenderer)
        controller.startRenderer()
        assertTrue(active() is FocusPeakingFilter)
    }

    @Test
    fun histogramCarriesOverOnlyWhileShownAndClearingStopsIt() {
        val controller = PreviewRendererController(prefs, pump)
        // The listener drops the channel arrays, because only isRendering is checked.
        val histogram = RgbHistogramRenderer(object : BaseHistogramRenderer.Listener {
            override fun onHistogramsUpdated(red: IntArray, green: IntArray, blue: IntArray) {}
        })
        // Setting the renderer alone makes isRendering true, before showHistogram has been set at
        // all.
        controller.setHistogramRenderer(histogram)
        assertTrue(controller.isRendering)
        prefs.setShowHistogram(true)
        controller.updateRenderer(false)
        assertTrue(controller.isRendering)
        // With showHistogram on, updateRenderer kept the histogram. clearRenderer is what ends
        // rendering.
        controller.clearRenderer()
        assertFalse(controller.isRendering)

        controller.setHistogramRenderer(histogram)
        prefs.setShowHistogram(false)
        // With showHistogram off, updateRenderer drops the histogram even though its flag is true.
        controller.updateRenderer(true)
        assertFalse(controller.isRendering)
    }
}
