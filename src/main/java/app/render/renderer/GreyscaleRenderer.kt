/*
 * Turns each frame grey with a colour-matrix intrinsic that is built lazily on the first processed
 * frame and then reused for every later frame.
 */
package app.render.renderer

import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicColorMatrix
import app.render.script.core.BaseRenderFilter

/**
 * Converts frames to greyscale using [ScriptIntrinsicColorMatrix].
 */
class GreyscaleRenderer : BaseRenderFilter() {

    private var colorMatrix: ScriptIntrinsicColorMatrix? = null

    private fun createColorMatrix(script: RenderScript, element: Element): ScriptIntrinsicColorMatrix {
        return ScriptIntrinsicColorMatrix.create(script)
    }

    override fun processFrame(rs: RenderScript, input: Allocation, output: Allocation) {
        // The matrix is created and set to greyscale only once, so later frames reuse it even if
        // they arrive with a different RenderScript context.
        if (colorMatrix == null) {
            val element = input.element
            colorMatrix = createColorMatrix(rs, element).apply {
                setGreyscale()
            }
        }
        colorMatrix!!.forEach(input, output)
    }

    override val name: String
        get() = "Greyscale with ScriptIntrinsicColorMatrix"

}
