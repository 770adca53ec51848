/*
 * Draws the combined focus and exposure marker as the base ring with a plus sign centered in it.
 */
package com.renvara.momentprocamera.feature.camera.preview.draggable

import android.content.Context
import android.graphics.Canvas

class FocusExposureView(context: Context) : DraggableView(context, SplittingType.FOCUS_EXPOSURE) {
    override fun onDraw(canvas: Canvas) {
        canvas.drawCircle(centerX.toFloat(), centerY.toFloat(), length.toFloat(), paint)
        // Each arm reaches 20 px either side of center, so the cross is 40 px across.
        canvas.drawLine((centerX + 20).toFloat(), centerY.toFloat(), (centerX - 20).toFloat(), centerY.toFloat(), paint)
        canvas.drawLine(centerX.toFloat(), (centerY + 20).toFloat(), centerX.toFloat(), (centerY - 20).toFloat(), paint)
    }
}
