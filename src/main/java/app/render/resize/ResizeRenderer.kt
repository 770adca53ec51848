/*
 * Scales each frame to the output allocation's size with the bicubic resize intrinsic. The
 * intrinsic is created on the first frame and reused until release.
 */
package app.render.resize

import android.renderscript.Allocation
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicResize
import app.render.script.core.BaseRenderFilter

/**
 * Scales the input allocation into an output of another size (bicubic).
 */
class ResizeRenderer : BaseRenderFilter() {

    private var resize: ScriptIntrinsicResize? = null

    override fun processFrame(rs: RenderScript, input: Allocation, output: Allocation) {
        // Uses the RenderScript context passed with the first frame. Once release sets the field
        // back to null, the next frame creates a new one.
        val script = resize ?: ScriptIntrinsicResize.create(rs).also { resize = it }
        script.setInput(input)
        script.forEach_bicubic(output)
    }

    override fun release() {
        resize?.destroy()
        resize = null
        super.release()
    }

    override val name: String
        get() = "Resize Renderer"
}
