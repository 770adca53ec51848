/*
 * Contract for merging a base camera image with a list of further images into one bitmap.
 */
package com.renvara.momentprocamera.business.helpers.image

import android.content.Context
import android.graphics.Bitmap
import android.media.Image
import java.util.ArrayList

interface ImageBlender {

    fun blend(context:Context,image: Image, blendingImages:ArrayList<Image>):Bitmap

}
