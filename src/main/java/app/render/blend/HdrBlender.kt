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

    override fun blend(rs: RenderScript, `in`: Bitmap): Bitmap {
        val effectiveShader =
            blendShader ?: ScriptIntrinsicBlend.create(rs, Element.U8_4(rs)).also { blendShader = it }

        val baseAllocation = Allocation.createFromBitmap(rs, `in`)
        // Holds the running result, starting as a copy of `in`. With no convertible captures, `in`
        // comes back unchanged.
        val processorAllocation = Allocation.createFromBitmap(rs, `in`)

        // Blend each capture in order onto the running result.

        captures.forEach { capture ->
            BitmapUtils.imageToBitmap(capture)?.let { frame ->
                baseAllocation.copyFrom(processorAllocation)
                processorAllocation.copyFrom(frame)
                effectiveShader.forEachSrcAtop(baseAllocation, processorAllocation)
            }
        }

        // Written back into `in`; the same bitmap is returned.
        processorAllocation.copyTo(`in`)
        baseAllocation.destroy()
        processorAllocation.destroy()

        return `in`
    }
}
