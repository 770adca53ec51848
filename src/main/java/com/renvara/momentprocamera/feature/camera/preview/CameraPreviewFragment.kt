/*
 * Turns touches on the viewfinder into camera commands for CameraPreviewPresenter, which owns the
 * camera. doOnViewCreated has to run before anything reads previewView or overlay: it finds the
 * texture viewfinder and the GL one, adds the three focus and exposure circles on top, and wires
 * taps, pinches and surface lifecycle on both views to the presenter. Pinch zoom works from the
 * level read when a pinch starts, held in one field that both views share. Circle drops arrive in
 * screen coordinates and are shifted into viewfinder coordinates before the presenter meters
 * there.
 */
package com.renvara.momentprocamera.feature.camera.preview

import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.os.Bundle
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.TextureView
import android.view.View
import android.widget.RelativeLayout
import com.renvara.momentprocamera.R
import com.renvara.momentprocamera.ViewIds
import com.renvara.momentprocamera.base.presentation.BaseFragment
import com.renvara.momentprocamera.data.domain.CameraSettings
import com.renvara.momentprocamera.feature.camera.preview.draggable.DraggableView
import com.renvara.momentprocamera.feature.camera.preview.draggable.SplittingType
import com.renvara.momentprocamera.feature.camera.preview.splittingcomponent.SplittingComponentListener
import com.renvara.momentprocamera.feature.camera.preview.splittingcomponent.SplittingView
import com.renvara.momentprocamera.thirdparty.camera2kit.view.AutoFitGLSurfaceView
import com.renvara.momentprocamera.thirdparty.camera2kit.view.AutoFitTextureView

/**
 * The viewfinder of the camera screen. The camera itself is driven by the presenter (the
 * DeviceCameraManager's listener); the coordinator's calls below are handed on to it.
 */
class CameraPreviewFragment : BaseFragment(), DraggableView.OnDragListener, SplittingComponentListener {

    /**
     * Cast on each read, so the presenter held by BaseFragment must be a CameraPreviewPresenter or
     * any use throws ClassCastException.
     */
    val previewPresenter: CameraPreviewPresenter
        get() = presenter as CameraPreviewPresenter

    /**
     * Null until doOnViewCreated sets it, which is why gridSize falls back to 0 and the split area
     * sizes to null; only this class assigns it.
     */
    var previewView: AutoFitTextureView? = null
        private set

    /**
     * The focus/exposure circles over the viewfinder.
     */
    lateinit var overlay: SplittingView

    /**
     * Height of the viewfinder, which the grid overlays take.
     */
    val gridSize: Int
        get() = previewView?.height ?: 0

    /**
     * The layout needs a RelativeLayout root holding ViewIds.texture_view and
     * ViewIds.surface_view, since doOnViewCreated casts the root and looks both up.
     */
    override fun getLayoutResId() = R.layout.fragment_camera_preview

    companion object {
        fun newInstance() = CameraPreviewFragment()
    }

    override fun doOnViewCreated(view: View, savedInstanceState: Bundle?) {
        previewView = view.findViewById(ViewIds.texture_view)
        overlay = SplittingView(this, this, view.context)
        // The circles are appended last at wrap-content size, so they draw above both viewfinders.
        for (circle in listOf(overlay.focusExposureView, overlay.focusView, overlay.exposureView)) {
            (view as RelativeLayout).addView(circle, RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT))
        }
        // One listener serves both viewfinders; MotionEvent x and y are relative to the tapped
        // view, so the presenter gets viewfinder coordinates.
        val tapListener = object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapUp(e: MotionEvent): Boolean {
                previewPresenter.onPreviewTapped(e.x, e.y)
                return true
            }
        }
        // The live-desqueeze recorder's GL viewfinder covers the plain one while it shows
        view.findViewById<AutoFitGLSurfaceView>(ViewIds.surface_view).apply {
            setMultitapListener(this@CameraPreviewFragment.overlay)
            setGestureListener(tapListener)
            setPinchListener(object : AutoFitGLSurfaceView.PinchListener() {
                override fun pinchScale(factor: Float) = pinchZoom(factor)
                override fun isPinchEnabled() = true
                // Recording the level here keeps each pinch event relative to the pinch's start
                // rather than stacking on the previous event.
                override fun pinchStart() { pinchStartZoom = previewPresenter.zoomLevel }
                override fun pinchEnd() {}
            })
        }
        previewView!!.apply {
            setMultitapListener(this@CameraPreviewFragment.overlay)
            setGestureListener(tapListener)
            setPinchListener(object : AutoFitTextureView.PinchListener() {
                override fun onTwoFingerTap() = false
                override fun onPinch(factor: Float) = pinchZoom(factor)
                override fun pinchStarted() { pinchStartZoom = previewPresenter.zoomLevel }
                override fun pinchEnded() {}
            })
            // Only availability and destruction reach the presenter; size changes and per-frame
            // updates are ignored.
            surfaceTextureListener = object : TextureView.SurfaceTextureListener {
                override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) =
                        previewPresenter.onSurfaceTextureAvailable(surface, width, height)
                override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {}
                // The presenter's result is handed back to TextureView, which releases the
                // SurfaceTexture itself when it is true.
                override fun onSurfaceTextureDestroyed(surface: SurfaceTexture) = previewPresenter.onSurfaceTextureDestroyed()
                override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}
            }
        }
    }

    /** The zoom level a pinch on either viewfinder started from. */
    private var pinchStartZoom = 0f

    /**
     * A pinch zooms from the level it started at, a quarter of the range per unit of its factor.
     */
    private fun pinchZoom(factor: Float): Boolean {
        // Example: starting at 0.5, a factor of 1.0 gives 0.75; a factor of 3.0 gives 1.25,
        // clamped to 1; a factor of -4.0 gives -0.5, clamped to 0.
        previewPresenter.setZoomLevel((pinchStartZoom + factor / 4f).coerceIn(0f, 1f))
        return true
    }

    /**
     * Focuses (and meters) on a point of the viewfinder.
     */
    fun focusAt(x: Int, y: Int) = previewPresenter.meterAt(x, y, focus = true, exposure = true)

    /**************************************************************************************************/
    /************************************ FOCUS / EXPOSURE CIRCLES ************************************/
    /**************************************************************************************************/

    override fun isInBounds(x: Int, y: Int): Boolean {
        val bounds = Rect()
        // getGlobalVisibleRect returns false when no part of the view is visible, and a missing
        // view gives false too, so such points count as outside.
        return previewView?.getGlobalVisibleRect(bounds) == true && bounds.contains(x, y)
    }

    override fun onDrag(x: Int, y: Int, splittingType: SplittingType) {
        // Each drag restarts the overlay's timer; the separate focus or exposure circle checks for
        // overlap, while the combined circle needs no check.
        overlay.restartTime()
        when (splittingType) {
            SplittingType.FOCUS -> overlay.checkOverlapingFocus()
            SplittingType.EXPOSURE -> overlay.checkOverlapingExposure()
            SplittingType.FOCUS_EXPOSURE -> Unit
        }
    }

    override fun onDrop(x: Int, y: Int, splittingType: SplittingType) {
        // Drops come in screen coordinates: with the viewfinder at (0, 120) on screen, a drop at
        // (300, 500) meters at (300, 380). A focus circle meters focus only, an exposure circle
        // exposure only, and the combined one both.
        val location = IntArray(2).also { previewView!!.getLocationOnScreen(it) }
        previewPresenter.meterAt(x - location[0], y - location[1], splittingType != SplittingType.EXPOSURE,
                splittingType != SplittingType.FOCUS)
    }

    /**
     * Null before the viewfinder is found.
     */
    override val splitAreaHeight: Int?
        get() = previewView?.height

    override val splitAreaWidth: Int?
        get() = previewView?.width

    /**
     * Fractional coordinates are truncated toward zero, and the point sets both focus and
     * exposure.
     */
    override fun setSplitPoint(x: Float, y: Float) = focusAt(x.toInt(), y.toInt())

    /**************************************************************************************************/
    /************************************** COORDINATOR'S CALLS ***************************************/
    /**************************************************************************************************/

    fun setIsoAndExposureTime(iso: Int, exposureTimeNs: Long) = previewPresenter.setIsoAndExposureTime(iso, exposureTimeNs)

    fun setZoomLevel(zoomLevel: Float) = previewPresenter.setZoomLevel(zoomLevel)

    fun getCameraFacing(): Int = previewPresenter.getCameraFacing()

    fun setCameraFacing(facing: Int) = previewPresenter.setCameraFacing(facing)

    /**
     * Resetting to auto sets exposure compensation back to 0.
     */
    fun setAutoExposureValue() = previewPresenter.setExposureCompensation(0f)

    fun getCameraController(): CameraPreviewPresenter = previewPresenter

    fun setAutoISOAndShutterSpeed() = previewPresenter.setAutoISOAndShutterSpeed()

    fun setAutoWhiteBalance() = previewPresenter.setAutoWhiteBalance()

    fun forceCameraUpdate() = previewPresenter.applyRequest(force = true)

    fun startCamera() = previewPresenter.startCamera()

    fun stopCamera() = previewPresenter.stopCamera()

    fun setFocusDistance(distance: Float) = previewPresenter.setFocusDistance(distance)

    fun updateCameraAfterChange(update: Boolean) {
        previewPresenter.updateAfterChange = update
    }

    fun setWhiteBalanceTemperature(temperature: Float) = previewPresenter.setWhiteBalanceTemperature(temperature)

    /**
     * Both bounds come from one range pair, first the minimum and second the maximum, read afresh
     * on each call.
     */
    fun getCameraMinExposureCompensationValue(): Float = previewPresenter.exposureCompensationRange().first

    fun getCameraMaxExposureCompensationValue(): Float = previewPresenter.exposureCompensationRange().second

    fun setExposureCompensation(exposureValue: Float) = previewPresenter.setExposureCompensation(exposureValue)

    fun onFlashChangeRequested(cameraSettings: CameraSettings?) = previewPresenter.onFlashChangeRequested(cameraSettings)
}
