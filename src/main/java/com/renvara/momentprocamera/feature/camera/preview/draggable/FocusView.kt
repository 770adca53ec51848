/*
 * Draws the focus marker as the base class's ring with a crosshair icon in the middle.
 */
package com.renvara.momentprocamera.feature.camera.preview.draggable

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas

import com.renvara.momentprocamera.R

class FocusView(context: Context) : DraggableView(context, SplittingType.FOCUS) {

    var bitmap: Bitmap? = null

    override fun onDraw(canvas: Canvas) {
        canvas.drawCircle(
            centerX.toFloat(), centerY.toFloat(), length.toFloat(), paint
        )
        // The icon is decoded once and cached in bitmap; a null result is retried on later draws.
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.ico_focus_crosshair)
        }

        // Offsets come from the canvas size, so the icon stays centered in the square.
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
