/*
 * Draws the exposure marker as the base class's ring with an exposure icon centered in the view.
 */
package com.renvara.momentprocamera.feature.camera.preview.draggable

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas

import com.renvara.momentprocamera.R

class ExposureView(context: Context) : DraggableView(context, SplittingType.EXPOSURE) {

    var bitmap: Bitmap? = null

    override fun onDraw(canvas: Canvas) {
        canvas.drawCircle(
            centerX.toFloat(), centerY.toFloat(), length.toFloat(), paint
        )

        // The icon is decoded on the first draw and cached in bitmap; if decoding yields null, it
        // is tried again on the next draw.
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.ico_ev_big)
        }

        bitmap?.let {
            canvas.drawBitmap(
                it,
                ((canvas.width - it.width) / 2.0f),
                ((canvas.height - it.height) / 2.0f),
                null
            )
        }
    }
}
