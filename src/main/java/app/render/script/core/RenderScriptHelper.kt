/*
 * Sets up a RenderScript-backed surface that takes frames at an input Surface and renders them to
 * a given output Surface. A caller runs connect, which asks the subclass for sizes through the two
 * abstract calculators, builds the RenderScriptSurface if none exists, attaches the output and
 * returns the input surface to feed. The surface persists across connect calls, so a later connect
 * only rebinds the output; restartRenderScriptModule destroys and clears it so the next connect
 * builds anew. initProcessorRenderer is a hook run right after a new surface is built.
 */
package app.render.script.core

import android.content.Context
import android.renderscript.RenderScript
import android.util.Size
import android.view.Surface
import com.renvara.base.utils.android.DeviceUtils
import com.renvara.base.utils.android.Logger

abstract class RenderScriptHelper {
    var renderScriptSurface: RenderScriptSurface? = null
        private set
    var inputSurface: Surface? = null
        private set
    private var processorRenderer: RenderScriptSurface? = null
    private var orientationProvider: OrientationProvider? = null

    protected open fun initProcessorRenderer(){}

    open fun connect(isCameraSurface: Boolean, inputSize: Size, outputSize: Size, outputSurface: Surface, context: Context,
                orientationProvider: OrientationProvider, isAnamorphic: Boolean, longestCameraDimension: Size?): Surface {
        this.orientationProvider = orientationProvider
        val rendererInputSize = calculateInputSize(inputSize, isCameraSurface, isAnamorphic, longestCameraDimension)
        // If the subclass returns the input size unchanged, the renderer output uses outputSize;
        // any other result is used for both sides, so a 1920x1080 camera mapped to 1280x720 gives
        // 1280x720 in and out.
        val calculatedRendererSize = if (rendererInputSize == inputSize) outputSize else rendererInputSize
        Logger.debug(
            this::class.java.simpleName,
            "RsHelper: connect renderscript size buffer used with input: " + "(" + rendererInputSize.width + ", " + rendererInputSize.height + ")" +
                " AND output: " + "(" + calculatedRendererSize.width + ", " + calculatedRendererSize.height + ")"
        )

        setupProcessing(rendererInputSize, calculatedRendererSize, isCameraSurface, isAnamorphic, context, outputSurface)
        return inputSurface!!
    }

    fun isReady(): Boolean {
        return renderScriptSurface != null
    }

    protected fun isPortrait(): Boolean {
        return orientationProvider?.isPortrait() ?: false
    }

    /**
     * Clears all three surface references; the orientation provider is kept until the next connect
     * replaces it.
     */
    fun restartRenderScriptModule() {
        Logger.debug(this::class.java.simpleName, "Restarting Render Script Module")
        renderScriptSurface?.destroy()
        renderScriptSurface = null
        processorRenderer = null
        inputSurface = null
    }

    /**
     * The size already adjusted in connect is passed through calculateRendererInputSize, with the
     * same rule picking the output size; the surface is built only when none exists.
     */
    private fun createNewRenderer(cameraSize: Size, context: Context, isAnamorphic: Boolean, isCameraSurface: Boolean, rendererSize: Size): RenderScriptSurface {
        val rendererInputSize = calculateRendererInputSize(isAnamorphic, isCameraSurface, cameraSize)
        val calculatedRendererSize = if (rendererInputSize == cameraSize) rendererSize else rendererInputSize

        if (renderScriptSurface == null) {
            renderScriptSurface = RenderScriptSurface(
                instantiateRenderScript(context),
                rendererInputSize.width,
                rendererInputSize.height,
                calculatedRendererSize.width,
                calculatedRendererSize.height
            )
            initProcessorRenderer()
        }
        return renderScriptSurface!!
    }

    private fun setupProcessing(size: Size, rendererSize: Size, isCameraSurface: Boolean, isAnamorphic: Boolean,
                                context: Context, outputSurface: Surface) {

        // Once set, this refers to the surface from createNewRenderer, so sizes passed to later
        // connect calls are not applied until a restart.
        if (processorRenderer == null) {
            processorRenderer = createNewRenderer(size, context, isAnamorphic, isCameraSurface, rendererSize)
        }

        processorRenderer!!.setOutputSurface(outputSurface)
        inputSurface = processorRenderer!!.getInputSurface()
    }

    @Suppress("DEPRECATION")
    private fun instantiateRenderScript(context: Context): RenderScript {
        return if (DeviceUtils.isDebug()) {
            RenderScript.create(context)
        } else {
            RenderScript.create(context)
        }
    }

    abstract fun calculateRendererInputSize(isAnamorphic: Boolean, isCameraSurface: Boolean, cameraSize: Size): Size

    abstract fun calculateInputSize(cameraSize: Size, isCameraSurface: Boolean, isAnamorphic: Boolean, longestCameraDimension: Size?): Size

    interface OrientationProvider {
        fun isPortrait(): Boolean
    }
}
