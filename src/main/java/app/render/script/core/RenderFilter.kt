package app.render.script.core

import android.renderscript.Allocation
import android.renderscript.RenderScript

/**
 * One stage of the viewfinder pipeline: reads an RGBA input allocation and writes its output.
 * render and renderFrame are one member under two names, as are release and destroy: each
 * implementation overrides one name of each pair and the other reaches it.
 */
interface RenderFilter {
    val name: String

    fun render(rs: RenderScript, input: Allocation, output: Allocation) {
        renderFrame(rs, input, output)
    }

    fun renderFrame(rs: RenderScript, input: Allocation, output: Allocation) {
        render(rs, input, output)
    }

    fun release() {
        destroy()
    }

    fun destroy() {
        release()
    }
}
