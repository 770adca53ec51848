/*
 * Combines a base camera image with further images by turning each into a bitmap and averaging
 * their ARGB channels pixel by pixel. The blend folds left: each further image is averaged with
 * the running result into a fresh mutable copy, and blendPixel uses the class's channel fields as
 * scratch space.
 */
package com.renvara.momentprocamera.business.helpers.image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.media.Image
import com.renvara.base.utils.data.BitmapUtils
import java.util.ArrayList

class AverageImageBlender:ImageBlender {

    private var sourcePixel = 0
    private var blendPixel = 0
    private var alpha = 0
    private var red = 0
    private var green = 0
    private var blue = 0

    override fun blend(context:Context, image: Image, blendingImages: ArrayList<Image>): Bitmap {

        // Averages two bitmaps pixel by pixel into a mutable copy of the first one
        val blendFunction = { bitmap: Bitmap, toBlend: Bitmap ->

            val blendedBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true)

            for(x in 0 until blendedBitmap.width){
                for (y in 0 until blendedBitmap.height) {
                    blendedBitmap.setPixel(x, y, blendPixel(bitmap,toBlend,x,y))
                }
            }

            blendedBitmap

        }

        var blendedBitmap = BitmapUtils.imageToBitmap(image)!!

        blendingImages.forEach { imageToBlend ->

            val processedBitmap  = BitmapUtils.imageToBitmap(imageToBlend)!!

            // With three images A, B and C the result is A/4 + B/4 + C/2, so later images weigh
            // more. An empty list returns the base image's bitmap unchanged.
            blendedBitmap = blendFunction(blendedBitmap,processedBitmap)

        }

        return blendedBitmap

    }





    private fun blendPixel(bitmap:Bitmap,toBlend:Bitmap,x:Int,y:Int):Int{

        sourcePixel = bitmap.getPixel(x, y)
        blendPixel = toBlend.getPixel(x, y)

        // Halves are truncated: channels 255 and 0 give 127.5, which is stored as 127.
        alpha = ((Color.alpha(sourcePixel) + Color.alpha(blendPixel))/2f).toInt()
        red = ((Color.red(sourcePixel) + Color.red(blendPixel)) / 2f).toInt()
        green = ((Color.green(sourcePixel) + Color.green(blendPixel)) / 2f).toInt()
        blue = ((Color.blue(sourcePixel) + Color.blue(blendPixel)) / 2f).toInt()


        return Color.argb(alpha, red, green, blue)


    }


}
