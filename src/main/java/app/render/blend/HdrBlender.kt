package app.render.blend

import android.graphics.Bitmap
import android.media.Image
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlend
import app.render.script.core.Blender
import com.renvara.base.utils.data.BitmapUtils
import java.util.ArrayList

class HdrBlender(private val captures: ArrayList<Image>) : Blender {

    /**
     * Created on the first blend and reused, so it stays bound to that call's RenderScript.
     */
    private var blendShader: ScriptIntrinsicBlend? = null

    override fun blend(rs: RenderScript, bitmap: Bitmap): Bitmap {
        val effectiveShader =
            blendShader ?: ScriptIntrinsicBlend.create(rs, Element.U8_4(rs)).also { blendShader = it }

        val baseAllocation = Allocation.createFromBitmap(rs, bitmap)
        // Holds the running result, starting as a copy of bitmap. With no convertible captures, bitmap
        // comes back unchanged.
        val processorAllocation = Allocation.createFromBitmap(rs, bitmap)

        // Blend each capture in order onto the running result.

        captures.forEach { capture ->
            BitmapUtils.imageToBitmap(capture)?.let { frame ->
                baseAllocation.copyFrom(processorAllocation)
                processorAllocation.copyFrom(frame)
                effectiveShader.forEachSrcAtop(baseAllocation, processorAllocation)
            }
        }

        // Written back into bitmap; the same bitmap is returned.
        processorAllocation.copyTo(bitmap)
        baseAllocation.destroy()
        processorAllocation.destroy()

        return bitmap
    }
}
