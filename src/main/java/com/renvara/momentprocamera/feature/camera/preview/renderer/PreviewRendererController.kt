/*
 * Keeps one RenderMode built from the stored focus peaking, highlight clipping and shadow clipping
 * preferences, and binds it to the viewfinder RenderScriptSurface. The constructor builds the mode
 * and activates its natural renderer straight away. updateRenderer swaps in a fresh mode and
 * carries the histogram renderer over only when the showHistogram preference is set. startRenderer
 * switches the current mode to its special renderer.
 */
package com.renvara.momentprocamera.feature.camera.preview.renderer

import com.renvara.base.utils.android.Logger
import com.renvara.momentprocamera.rendering.RendererFactory as RendersFactory
import com.renvara.momentprocamera.persistence.repository.UserPreferencesRepository
import app.render.script.core.RenderScriptSurface
import render.mode.RenderMode
import app.render.histogram.BaseHistogramRenderer

/**
 * Manages Renderer lifecycle
 */
class PreviewRendererController(private val userPreferencesRepository: UserPreferencesRepository,
                                private val viewfinderProcessor: RenderScriptSurface
) {
    // Collaborators
    private val rendererFactory: RendererFactory = RendererFactory(RendersFactory())
    /**
     * Built with zebra left at its default of false, so the first mode ignores zebra stripes until
     * updateRenderer is called.
     */
    private var renderer: RenderMode = rendererFactory.createRenderer(
            userPreferencesRepository.preferences().focusPeakingRendererOn,
            userPreferencesRepository.preferences().highlightClippingRendererOn,
            userPreferencesRepository.preferences().shadowClippingRendererOn
            )

    /**
     * True when the current mode reports its histogram as enabled, so it follows whichever mode
     * updateRenderer last installed.
     */
    val isRendering: Boolean
        get() = this.renderer.isHistogramEnabled()

    init {
        this.renderer.activateNaturalRenderer(viewfinderProcessor)
    }

    /**
     * The old histogram renderer is read before renderer is replaced, because afterwards only the
     * new mode is reachable; a null result or a false showHistogram leaves the new mode cleared
     * instead.
     */
    fun updateRenderer(zebraStripes: Boolean) {
        Logger.debug(this.javaClass.simpleName, "Updating Renderer..")
        // Keep histogram renderer if active

        val currentRenderer = renderer.getRenderer()

        // Create a new renderer with current preference values
        renderer = rendererFactory.createRenderer(
                userPreferencesRepository.preferences().focusPeakingRendererOn,
                userPreferencesRepository.preferences().highlightClippingRendererOn,
                userPreferencesRepository.preferences().shadowClippingRendererOn,
                zebraStripes)

        // Add appropriate renderer back in
        if (currentRenderer != null && userPreferencesRepository.preferences().showHistogram) {
            renderer.setHistogramRenderer(currentRenderer)
        } else {
            renderer.clear()
        }

        // The new mode has not yet been attached to the viewfinder surface, so it must be
        // activated here before frames use it.
        renderer.activateNaturalRenderer(viewfinderProcessor)
        Logger.debug(this.javaClass.simpleName,
                "Renderer updated to ${renderer.getNaturalRendererName()} using histogram ${renderer.getDescription()},")
    }


    fun startRenderer() {
        renderer.activateSpecialRenderer(viewfinderProcessor)
        Logger.debug(this.javaClass.simpleName,
                "Renderer updated to ${renderer.getSpecialRendererName()} using histogram ${renderer.getDescription()},")
    }

    fun setHistogramRenderer(histogramRenderer: BaseHistogramRenderer) {
        renderer.setHistogramRenderer(histogramRenderer)
        Logger.debug(this.javaClass.simpleName, "Histogram ${renderer.getDescription()},")
    }

    fun clearRenderer() {
        renderer.clear()
    }
}
