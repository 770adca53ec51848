package app.render.script.core

import android.renderscript.Allocation
import android.renderscript.RenderScript

/**
 * One stage of the viewfinder pipeline: reads an RGBA input allocation and writes its output.
 */
interface RenderFilter {
    val name: String

    fun render(rs: RenderScript, input: Allocation, output: Allocation)

    fun release()
}
