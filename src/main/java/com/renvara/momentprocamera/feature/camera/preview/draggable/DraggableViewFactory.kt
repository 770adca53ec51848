/*
 * Builds the marker subclass that matches a SplittingType and attaches the given drag listener. It
 * also sets the marker's elevation to the elevation_max dimension, so it draws above siblings with
 * lower elevation.
 */
package com.renvara.momentprocamera.feature.camera.preview.draggable

import android.content.Context

import com.renvara.momentprocamera.R

object DraggableViewFactory {
    fun createView(splittingType: SplittingType, listener: DraggableView.OnDragListener, context: Context): DraggableView {
        val draggableView = when (splittingType) {
            SplittingType.EXPOSURE -> ExposureView(context).apply { setOnDragListener(listener) }
            SplittingType.FOCUS_EXPOSURE -> FocusExposureView(context).apply { setOnDragListener(listener) }
            SplittingType.FOCUS -> FocusView(context).apply { setOnDragListener(listener) }
        }
        draggableView.elevation = context.resources.getDimension(R.dimen.elevation_max)
        return draggableView
    }
}
