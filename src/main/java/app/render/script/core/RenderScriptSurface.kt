package app.render.script.core

import android.graphics.ImageFormat
import android.media.ImageReader
import android.os.Handler
import android.os.HandlerThread
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicYuvToRGB
import android.renderscript.Type
import android.view.Surface
import com.renvara.base.utils.android.Logger

/**
 * The frame pump. The camera writes YUV frames into the input allocation's Surface; each frame is
 * converted to RGBA, run through the active filter (copied through while none is set) into the
 * output allocation, and sent to the output Surface.
 */
@Suppress("DEPRECATION")
class RenderScriptSurface(private val rs: RenderScript, inputWidth: Int, inputHeight: Int,
                          outputWidth: Int, outputHeight: Int) {

    private val thread = HandlerThread("RenderScriptSurface").apply { start() }
    private val handler = Handler(thread.looper)

    private val yuvInput: Allocation = Allocation.createTyped(rs,
        Type.Builder(rs, Element.YUV(rs)).setX(inputWidth).setY(inputHeight)
            .setYuvFormat(ImageFormat.YUV_420_888).create(),
        Allocation.USAGE_IO_INPUT or Allocation.USAGE_SCRIPT)
    private val rgbInput: Allocation = Allocation.createTyped(rs,
        Type.createXY(rs, Element.RGBA_8888(rs), inputWidth, inputHeight))
    private val output: Allocation = Allocation.createTyped(rs,
        Type.createXY(rs, Element.RGBA_8888(rs), outputWidth, outputHeight),
        Allocation.USAGE_IO_OUTPUT or Allocation.USAGE_SCRIPT)
    private val yuvToRgb = ScriptIntrinsicYuvToRGB.create(rs, Element.U8_4(rs)).apply { setInput(yuvInput) }

    /**
     * Where RenderScript has no driver to give the input allocation a Surface, frames go to a
     * plain YUV reader instead and are dropped.
     */
    private val inputSurface: Surface = yuvInput.surface
        ?: ImageReader.newInstance(inputWidth, inputHeight, ImageFormat.YUV_420_888, 2).surface

    @Volatile
    private var filter: RenderFilter? = null
    @Volatile
    private var hasOutput = false

    init {
        yuvInput.setOnBufferAvailableListener { handler.post { processFrame() } }
    }

    fun getInputSurface(): Surface = inputSurface

    fun setOutputSurface(surface: Surface) {
        output.setSurface(surface)
        hasOutput = true
    }

    fun setRenderFilter(filter: RenderFilter) {
        this.filter = filter
    }

    private fun processFrame() {
        try {
            yuvInput.ioReceive()
            if (!hasOutput) return
            yuvToRgb.forEach(rgbInput)
            val active = filter
            if (active != null) active.render(rs, rgbInput, output) else output.copyFrom(rgbInput)
            output.ioSend()
        } catch (throwable: Throwable) {
            Logger.error(this::class.java.simpleName, "Failed to process frame", throwable)
        }
    }

    /**
     * Frames already queued are finished first; the RenderScript context goes with the surface.
     */
    fun destroy() {
        yuvInput.setOnBufferAvailableListener(null)
        handler.post {
            yuvToRgb.destroy()
            yuvInput.destroy()
            rgbInput.destroy()
            output.destroy()
            rs.destroy()
        }
        thread.quitSafely()
    }
}
