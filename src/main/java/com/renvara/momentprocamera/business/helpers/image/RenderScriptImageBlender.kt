/*
 * Hands the further images to HdrBlender, which blends them into the bitmap made from the base
 * image using the application-wide RenderScript instance.
 */
package com.renvara.momentprocamera.business.helpers.image

import android.content.Context
import android.graphics.Bitmap
import android.media.Image
import app.render.blend.HdrBlender
import com.renvara.base.utils.data.BitmapUtils
import com.renvara.momentprocamera.MomentApplication
import java.util.ArrayList

class RenderScriptImageBlender:ImageBlender {
    override fun blend(context: Context, image: Image, blendingImages: ArrayList<Image>): Bitmap {
        val rs = HdrBlender(blendingImages)
        val bitmap = BitmapUtils.imageToBitmap(image)?.also {
            // Throws when the application's RenderScript is null. This runs only if the base image
            // was converted to a bitmap.
            rs.blend(MomentApplication.renderScript!!, it)
        }
        // The bitmap handed to blend is the one returned; throws if conversion failed.
        return bitmap!!

    }

}
