/*
 * Wraps a waveform renderer as a RenderScript helper. Initialisation attaches the renderer as the
 * surface's filter in a disabled state, start and stop toggle it, and both size calculations
 * return their input unchanged while giving the renderer an orientation callback.
 */
package com.renvara.momentprocamera.feature.camera.controlpanel

import android.util.Size
import com.renvara.base.utils.android.Logger
import app.render.script.core.RenderScriptHelper as BaseRsHelper
import app.render.renderer.WaveformRenderer as WaveformRsRenderer

class WaveformRsHelper(
        private val waveformRenderer: WaveformRsRenderer) : BaseRsHelper() {

    fun start() {
        waveformRenderer.setEnabled(true)
    }

    fun stop() {
        waveformRenderer.setEnabled(false)
    }

    /**
     * Inside the anonymous OrientationProvider below, a bare isPortrait() would resolve to that
     * object's own method and recurse forever, so this routes the call to the helper's isPortrait.
     */
    private fun portrait() = isPortrait()

    override fun initProcessorRenderer() {
        // The safe call skips attaching when the surface is null. Disabling right afterwards keeps
        // anything from being drawn until start() is called.
        renderScriptSurface?.setRenderFilter(waveformRenderer)
        waveformRenderer.setEnabled(false)
        Logger.debug(WaveformRsHelper::class.java.simpleName, "Waveform Processor Renderer initiated")
    }

    public override fun calculateInputSize(inputSize: Size, video: Boolean, anamorphic: Boolean,
                                           videoResolution: Size?): Size {

        Logger.debug(WaveformRsHelper::class.java.simpleName, "Waveform input size: (${inputSize.width},${inputSize.height})")

        // The renderer asks this helper for the current orientation
        waveformRenderer.setOrientationProvider (object : OrientationProvider {
            override fun isPortrait() = portrait()
        })

        return inputSize
    }

    public override fun calculateRendererInputSize(anamorphic: Boolean, video: Boolean,
                                                   inputSize: Size): Size {
        Logger.debug(WaveformRsHelper::class.java.simpleName,
                "Waveform renderer input size: (${inputSize.width},${inputSize.height})")

        return inputSize
    }

}
