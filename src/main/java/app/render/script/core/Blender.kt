/*
 * A single method that takes a RenderScript context and a bitmap and returns a bitmap.
 */
package app.render.script.core

import android.graphics.Bitmap
import android.renderscript.RenderScript

interface Blender {
    fun blend(rs: RenderScript, bitmap: Bitmap): Bitmap
}
