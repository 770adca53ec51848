/*
 * Builds and drives the camera screen. It places a preview fragment, a header panel fragment and a
 * footer control panel fragment into three layout containers. Camera calls such as zoom, ISO,
 * shutter, focus, white balance, flash and facing are passed on to the preview fragment, with some
 * unit conversion along the way. The other methods show, hide, resize or fade overlay views: audio
 * meters, histogram selector, grid, screen blockers and lens picker. Nearly all view access goes
 * through findViewCached, whose map is emptied in onDestroyView so lookups always resolve against
 * the current view hierarchy. doOnViewCreated must run first, because most methods force-unwrap
 * cached views or read the lateinit fragment fields.
 */
package com.renvara.momentprocamera.feature.camera

import android.graphics.PixelFormat
import android.hardware.camera2.CameraCharacteristics
import android.os.Bundle
import android.view.SurfaceHolder
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.renvara.base.utils.android.DeviceUtils
import com.renvara.base.utils.android.Logger
import com.renvara.momentprocamera.R
import com.renvara.momentprocamera.ViewIds
import com.renvara.momentprocamera.base.presentation.BaseFragment
import com.renvara.momentprocamera.business.helpers.CollectiveViewRotationAnimationHelper
import com.renvara.momentprocamera.business.helpers.video.gl.preview.SurfaceRenderer
import com.renvara.momentprocamera.data.domain.CameraSettings
import com.renvara.momentprocamera.feature.audiometer.AudioMeterView
import com.renvara.momentprocamera.feature.audiometer.SimpleAudioMeterView
import com.renvara.momentprocamera.feature.camera.controlpanel.CameraControlPanelFragment
import com.renvara.momentprocamera.feature.camera.preview.CameraPreviewFragment
import com.renvara.momentprocamera.feature.camera.preview.overlay.ViewfinderMetricsView
import com.renvara.momentprocamera.feature.camera.toolbar.CameraPreviewHeaderPanelFragment
import com.renvara.momentprocamera.thirdparty.camera2kit.view.HiddenGLSurfaceView
import com.renvara.momentprocamera.utils.ui.widgets.GridLevelOverlayView
import com.renvara.momentprocamera.utils.ui.widgets.GridOverlayView
import com.renvara.momentprocamera.utils.ui.widgets.HistogramView

/**
 * Fragment whose layout is fragment_cameraview. The presenter is cast to CameraViewPresenter
 * wherever presenter calls are needed, so it must be of that type.
 */
class CameraViewFragment : BaseFragment() {

    /**
     * Holds the meter found by simpleAudioMeterView(). It is cleared in onDestroy so the fragment
     * stops keeping the view.
     */
    private var simpleAudioMeter: SimpleAudioMeterView? = null

    /**
     * These three must be assigned before doOnViewCreated takes a create path, because
     * loadFragment reads them; on restore they are reassigned from the fragments already in the
     * containers.
     */
    lateinit var cameraPreviewFragment: CameraPreviewFragment
    lateinit var cameraPreviewHeaderPanelFragment: CameraPreviewHeaderPanelFragment
    lateinit var cameraPreviewFooterPanelFragment: CameraControlPanelFragment

    /**
     * BaseFragment inflates this layout; all ViewIds lookups below expect to find their views in
     * it.
     */
    override fun getLayoutResId(): Int {
        return R.layout.fragment_cameraview
    }

    /**
     * Built lazily by changeAudioMeterOrientation around the stereo audio meter and reused for
     * every rotation; cancelled in onDestroy.
     */
    private var animation: CollectiveViewRotationAnimationHelper? = null

    companion object {
        /**
         * Plain factory with no arguments; the three child fragment fields are not set here.
         */
        fun newInstance(): CameraViewFragment {
            return CameraViewFragment()
        }
    }

    /**
     * Each create method puts one child fragment into its container through
     * BaseFragment.loadFragment.
     */
    private fun createCamera2Fragment() {
        loadFragment(R.id.camera_preview_container, cameraPreviewFragment)
    }

    private fun createFooterFragment() {
        loadFragment(R.id.footer_container, cameraPreviewFooterPanelFragment)
    }

    private fun createHeaderFragment() {
        loadFragment(R.id.header_container, cameraPreviewHeaderPanelFragment)
    }

    /**
     * Installs the GL renderer only on devices that DeviceUtils reports as waveform-capable. The
     * surface callback is added on every device, so surface events are logged either way.
     */
    private fun initWaveform() {
        if (DeviceUtils.supportsWaveformRendering()) {
            val hiddenView = findViewCached<HiddenGLSurfaceView>(ViewIds.waveformView)!!
            hiddenView.setRenderer(SurfaceRenderer())
        }

        val surfaceHolder = findViewCached<HiddenGLSurfaceView>(ViewIds.waveformView)!!
        surfaceHolder.holder.addCallback(WaveformSurfaceCallback())
    }

    /**
     * Looked up through the activity, not this fragment's view, and cached only once it is found,
     * so a null result leads to a fresh lookup on the next call.
     */
    private fun simpleAudioMeterView(): SimpleAudioMeterView? {
        if (simpleAudioMeter == null) {
            simpleAudioMeter = activity?.findViewById(R.id.simple_meter_view)
        }

        return simpleAudioMeter
    }

    /**
     * Shrinks the screen blocker so it stops at the top of the footer. The work runs later on the
     * main thread through post, not at call time. The returned Boolean is post's result, which
     * only says whether the Runnable was queued.
     */
    fun cameraMode(): Boolean {
        return findViewCached<GridOverlayView>(ViewIds.gridOverlayView)!!.post(object : Runnable {
            override fun run() {
                try {
                    val heightOfFooter = findViewCached<LinearLayout>(ViewIds.footerSolidPanel)!!.height
                    val heightOfNavBar = findViewCached<View>(ViewIds.navigationBarOverlay)!!.height
                    // Example: a root of 2000 px, a footer of 300 px and a navigation bar overlay
                    // of 100 px give a blocker height of 2000 - 400 = 1600 px.
                    val actualHeightOfFooter = heightOfFooter + heightOfNavBar
                    val screenBlocker =  findViewCached<FrameLayout>(ViewIds.screenBlocker)!!
                    val rootView = screenBlocker.parent as View
                    screenBlocker.layoutParams.height = rootView.height - actualHeightOfFooter
                } catch (e: Exception) {
                    Logger.error(this@CameraViewFragment.javaClass.simpleName, "Failed to update photo mode ui", e)
                }
            }
        })
    }

    /**
     * Each of the four enable methods leaves exactly one selector icon enabled. The isShowing
     * methods read those same isEnabled flags to tell which content is active.
     */
    fun enableLuminocityHistogram() {
        val realTimeInfoFloatingViewSelector = findViewCached<ViewfinderMetricsView>(ViewIds.realTimeInfoFloatingContainer)!!.findViewById<LinearLayout>(ViewIds.realTimeInfoFloatingViewSelector)

        realTimeInfoFloatingViewSelector.findViewById<ImageView>(ViewIds.imgRecordingInfo).isEnabled = false
        realTimeInfoFloatingViewSelector.findViewById<ImageView>(ViewIds.imgLuminocityHist).isEnabled = true
        realTimeInfoFloatingViewSelector.findViewById<ImageView>(ViewIds.imgRgbHist).isEnabled = false
        realTimeInfoFloatingViewSelector.findViewById<ImageView>(ViewIds.imgWaveformHist).isEnabled = false
    }

    fun enableRealTimeInfoSelector() {
        val realTimeInfoFloatingViewSelector = findViewCached<ViewfinderMetricsView>(ViewIds.realTimeInfoFloatingContainer)!!.findViewById<LinearLayout>(ViewIds.realTimeInfoFloatingViewSelector)

        realTimeInfoFloatingViewSelector.findViewById<ImageView>(ViewIds.imgRecordingInfo).isEnabled = true
        realTimeInfoFloatingViewSelector.findViewById<ImageView>(ViewIds.imgLuminocityHist).isEnabled = false
        realTimeInfoFloatingViewSelector.findViewById<ImageView>(ViewIds.imgRgbHist).isEnabled = false
        realTimeInfoFloatingViewSelector.findViewById<ImageView>(ViewIds.imgWaveformHist).isEnabled = false
    }

    fun enableRgbHistogram() {
        val realTimeInfoFloatingViewSelector = findViewCached<ViewfinderMetricsView>(ViewIds.realTimeInfoFloatingContainer)!!.findViewById<LinearLayout>(ViewIds.realTimeInfoFloatingViewSelector)

        realTimeInfoFloatingViewSelector.findViewById<ImageView>(ViewIds.imgRecordingInfo).isEnabled = false
        realTimeInfoFloatingViewSelector.findViewById<ImageView>(ViewIds.imgLuminocityHist).isEnabled = false
        realTimeInfoFloatingViewSelector.findViewById<ImageView>(ViewIds.imgRgbHist).isEnabled = true
        realTimeInfoFloatingViewSelector.findViewById<ImageView>(ViewIds.imgWaveformHist).isEnabled = false
    }

    fun enableWaveformHistogram() {
        val realTimeInfoFloatingViewSelector = findViewCached<ViewfinderMetricsView>(ViewIds.realTimeInfoFloatingContainer)!!.findViewById<LinearLayout>(ViewIds.realTimeInfoFloatingViewSelector)

        realTimeInfoFloatingViewSelector.findViewById<ImageView>(ViewIds.imgRecordingInfo).isEnabled = false
        realTimeInfoFloatingViewSelector.findViewById<ImageView>(ViewIds.imgLuminocityHist).isEnabled = false
        realTimeInfoFloatingViewSelector.findViewById<ImageView>(ViewIds.imgRgbHist).isEnabled = false
        realTimeInfoFloatingViewSelector.findViewById<ImageView>(ViewIds.imgWaveformHist).isEnabled = true
    }

    /**
     * Hides the selector and collapses its width to 0. Setting layoutParams again makes the view
     * lay out with the new width. showRealTimeInfoFloatingViewContainerSelector undoes both steps.
     */
    fun hideRealTimeInfoFloatingViewSelector() {
        val realTimeInfoFloatingViewSelector = findViewCached<ViewfinderMetricsView>(ViewIds.realTimeInfoFloatingContainer)!!.findViewById<LinearLayout>(ViewIds.realTimeInfoFloatingViewSelector)
        realTimeInfoFloatingViewSelector.visibility = View.INVISIBLE

        val params = findViewCached<ViewfinderMetricsView>(ViewIds.realTimeInfoFloatingContainer)!!.findViewById<LinearLayout>(ViewIds.realTimeInfoFloatingViewSelector).layoutParams as RelativeLayout.LayoutParams
        params.width = 0

        findViewCached<ViewfinderMetricsView>(ViewIds.realTimeInfoFloatingContainer)!!.findViewById<LinearLayout>(ViewIds.realTimeInfoFloatingViewSelector).layoutParams = params
    }

    override fun doOnViewCreated(view: View, savedInstanceState: Bundle?) {
        // A null bundle means a first creation, so all three child fragments are loaded. On
        // restore, a fragment already in a container is reused and only empty containers get a new
        // one.
        if (savedInstanceState == null) {
            createCamera2Fragment()
            createHeaderFragment()
            createFooterFragment()
        } else {
            // The preview container is looked up through fragmentManager, while the header and
            // footer containers are looked up through the activity's supportFragmentManager.
            var cpf = fragmentManager?.findFragmentById(R.id.camera_preview_container)
            if (cpf == null) {
                createCamera2Fragment()
            } else {
                cameraPreviewFragment = cpf as CameraPreviewFragment
            }

            cpf = activity?.supportFragmentManager?.findFragmentById(R.id.header_container)
            if (cpf == null) {
                createHeaderFragment()
            } else {
                cameraPreviewHeaderPanelFragment = cpf as CameraPreviewHeaderPanelFragment
            }

            cpf = activity?.supportFragmentManager?.findFragmentById(R.id.footer_container)
            if (cpf == null) {
                createFooterFragment()
            } else {
                cameraPreviewFooterPanelFragment = cpf as CameraControlPanelFragment
            }
        }
        // Runs after the child fragments are placed, on both first creation and restore.
        setListenerOnTimeInfoFloatingContainer()
        initWaveform()
    }

    fun hideSimpleAudioMeter() {
        simpleAudioMeterView()?.visibility = View.INVISIBLE
    }

    fun setLightExposure(iso: Float, shutterSpeed: Float) {
        // Converts a shutter speed in frames of a second into nanoseconds: 50 gives 1e9 / 50 =
        // 20,000,000 ns. ISO is truncated, so 99.9 becomes 99.
        cameraPreviewFragment.setIsoAndExposureTime(iso.toInt(), (1_000_000_000L / shutterSpeed).toLong())
    }

    fun hideStereoAudioMeter() {
        findViewCached<AudioMeterView>(ViewIds.audio_meter_view)?.visibility = View.INVISIBLE
    }

    /**
     * Only values from 0 to 1, both ends included, reach the preview fragment. A value such as 1.5
     * or -0.1 is logged and dropped.
     */
    fun setZoomLevel(zoomLevel: Float) {

        if (zoomLevel < 0 || zoomLevel > 1) {
            val TAG = CameraViewFragment::class.java.simpleName
            Logger.info(TAG, "Preventing application of illegal zoomLevel $zoomLevel")
            return
        }
        cameraPreviewFragment.setZoomLevel(zoomLevel)
    }

    fun invertCamera() {
        // Toggles between front and back. Any other facing value leaves the camera unchanged.
        when (cameraPreviewFragment.getCameraFacing()) {
            CameraCharacteristics.LENS_FACING_FRONT -> cameraPreviewFragment.setCameraFacing(CameraCharacteristics.LENS_FACING_BACK)
            CameraCharacteristics.LENS_FACING_BACK -> cameraPreviewFragment.setCameraFacing(CameraCharacteristics.LENS_FACING_FRONT)
        }
    }

    /**
     * @return boolean - true if the view associated with RealTimeInfo is the LuminocityHistogram.
     */
    fun isShowingLuminocityHistogram(): Boolean {
        // Each lookup step is null-safe, so a missing container, selector or icon makes the answer
        // false instead of throwing.
        val view = findViewCached<ViewfinderMetricsView>(ViewIds.realTimeInfoFloatingContainer)
        val viewSelector = view?.findViewById<LinearLayout>(ViewIds.realTimeInfoFloatingViewSelector)
        val hist = viewSelector?.findViewById<ImageView>(ViewIds.imgLuminocityHist)
        return hist?.isEnabled ?: false
    }

    /**
     * Same null-safe chain as isShowingLuminocityHistogram, reading the recording info icon.
     */
    fun isShowingRecordingInfo(): Boolean {
        val view = findViewCached<ViewfinderMetricsView>(ViewIds.realTimeInfoFloatingContainer)
        val viewSelector = view?.findViewById<LinearLayout>(ViewIds.realTimeInfoFloatingViewSelector)
        val hist = viewSelector?.findViewById<ImageView>(ViewIds.imgRecordingInfo)
        return hist?.isEnabled ?: false
    }

    fun isShowingRgbHistogram(): Boolean {
        val view = findViewCached<ViewfinderMetricsView>(ViewIds.realTimeInfoFloatingContainer)
        val viewSelector = view?.findViewById<LinearLayout>(ViewIds.realTimeInfoFloatingViewSelector)
        val hist = viewSelector?.findViewById<ImageView>(ViewIds.imgRgbHist)
        return hist?.isEnabled ?: false
    }

    fun isShowingWaveformHistogram(): Boolean {
        val view = findViewCached<ViewfinderMetricsView>(ViewIds.realTimeInfoFloatingContainer)
        val viewSelector = view?.findViewById<LinearLayout>(ViewIds.realTimeInfoFloatingViewSelector)
        val hist = viewSelector?.findViewById<ImageView>(ViewIds.imgWaveformHist)
        return hist?.isEnabled ?: false
    }

    /**
     * Sets the grid overlay height, resets the level overlay, then copies the new grid height into
     * the level overlay, so both overlays end with the same height.
     */
    fun updateGridOverlaySize(height: Int) {
            findViewCached<GridOverlayView>(ViewIds.gridOverlayView)!!.layoutParams.height = height
            findViewCached<GridLevelOverlayView>(ViewIds.gridLevelOverlayView)!!.reset()
            val params = findViewCached<GridLevelOverlayView>(ViewIds.gridLevelOverlayView)!!.layoutParams
            val gridOverlayView = findViewCached<GridOverlayView>(ViewIds.gridOverlayView)!!
            params.height = gridOverlayView.layoutParams.height
    }

    fun setAutoExposureValue() {
        cameraPreviewFragment.setAutoExposureValue()
    }

    fun setAutoFocus() {
        // Turns on auto focus directly on the preview fragment's camera controller, not through a
        // preview fragment setter.
        cameraPreviewFragment.getCameraController().setAutoFocus(true)
    }


    /**
     * Counterpart of cameraMode: the screen blocker fills its parent again. It is also deferred
     * with post, and it returns whether the Runnable was queued.
     */
    fun videoMode(): Boolean {
        return findViewCached<GridOverlayView>(ViewIds.gridOverlayView)!!.post(object : Runnable {
            override fun run() {
                try {
                    findViewCached<FrameLayout>(ViewIds.screenBlocker)!!.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                } catch (e: Exception) {
                    Logger.error(this@CameraViewFragment.javaClass.simpleName, "Failed to update video mode ui", e)
                }
            }
        })
    }

    fun setAutoISOAndShutterSpeed() {
        cameraPreviewFragment.setAutoISOAndShutterSpeed()
    }

    fun setAutoWhiteBalance() {
        cameraPreviewFragment.setAutoWhiteBalance()
    }

    /**
     * Removes the click handler that setListenerOnTimeInfoFloatingContainer attaches.
     */
    fun setListenerOffTimeInfoFloatingContainer() {
        findViewCached<ViewfinderMetricsView>(ViewIds.realTimeInfoFloatingContainer)!!.setOnClickListener(null)
    }

    /**
     * A tap on the floating container asks the presenter to refresh the view for the current
     * recording state.
     */
    fun setListenerOnTimeInfoFloatingContainer() {
        findViewCached<ViewfinderMetricsView>(ViewIds.realTimeInfoFloatingContainer)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                (presenter as CameraViewPresenter).updateViewForRecordingState()
            }
        })
    }

    /**
     * Cancels a running rotation before the helper is dropped, so a new helper will be built if
     * the fragment is used again.
     */
    override fun onDestroy() {
        animation?.cancel()
        animation = null

        simpleAudioMeter = null
        super.onDestroy()
    }

    /**
     * Restores the selector width from the floating_real_info_selector_width dimension, converted
     * to whole pixels, before making it visible.
     */
    fun showRealTimeInfoFloatingViewContainerSelector() {
        val params = findViewCached<ViewfinderMetricsView>(ViewIds.realTimeInfoFloatingContainer)!!.findViewById<LinearLayout>(ViewIds.realTimeInfoFloatingViewSelector).layoutParams as RelativeLayout.LayoutParams
        params.width = resources.getDimension(R.dimen.floating_real_info_selector_width).toInt()
        findViewCached<ViewfinderMetricsView>(ViewIds.realTimeInfoFloatingContainer)!!.findViewById<LinearLayout>(ViewIds.realTimeInfoFloatingViewSelector).layoutParams = params

        findViewCached<ViewfinderMetricsView>(ViewIds.realTimeInfoFloatingContainer)!!.findViewById<LinearLayout>(ViewIds.realTimeInfoFloatingViewSelector).visibility = View.VISIBLE
    }

    /**
     * Enables or disables both the partial and the full-screen blocker together.
     */
    fun enableScreenBlockers(enable: Boolean) {
        findViewCached<FrameLayout>(ViewIds.screenBlocker)!!.isEnabled = enable
        findViewCached<FrameLayout>(ViewIds.screenBlockerFullScreen)!!.isEnabled = enable
    }

    fun showSimpleAudioMeter() {
        try {
            // Fades the meter in from fully transparent to opaque over 300 ms. The alpha is set to
            // 0 first, so the fade starts from zero even if the meter was already visible.
            simpleAudioMeterView()?.apply {
                alpha = 0f
                visibility = View.VISIBLE
                animate().alpha(1f).setDuration(300).start()
            }
        } catch (ex: Exception) {
            Logger.error(CameraViewFragment::class.java.simpleName, "Failed to show audiometer with animation", ex)
        }
    }

    /**
     * Turns the after-change update flag on for the forced update, then sets it to canUpdateAfter,
     * which is true by default.
     */
    fun forceCameraUpdate(canUpdateAfter: Boolean = true) {
        updateCameraAfterChange(true)
        cameraPreviewFragment.forceCameraUpdate()
        updateCameraAfterChange(canUpdateAfter)
    }

    fun showStereoAudioMeter() {
        try {
            findViewCached<AudioMeterView>(ViewIds.audio_meter_view)?.apply {
                alpha = 0f
                visibility = View.VISIBLE
                animate().alpha(1f).setDuration(300).start()
            }
        } catch (ex: Exception) {
            Logger.error(CameraViewFragment::class.java.simpleName, "Failed to show audiometer with animation", ex)
        }
    }

    /**
     * Exactly 1.0 alpha counts as shown and any other alpha counts as hidden. A call with
     * shouldShow false while the alpha is 0.4 therefore returns early, while shouldShow true at
     * 0.4 fades back to 1.
     */
    fun showConfigureExternalLensView(shouldShow: Boolean) {
        val selectedExternalLens = findViewCached<ConstraintLayout>(ViewIds.selectedExternalLens)!!

        if(shouldShow == (selectedExternalLens.alpha == 1.0f)) {
            return
        }

        val target = if(shouldShow) 1.0f else 0.0f
        try {
            findViewCached<ConstraintLayout>(ViewIds.selectedExternalLens)!!.animate().alpha(target)
                    .setDuration(300).start()
        } catch (ex: Exception) {
            // If the fade cannot start, the alpha is set directly, so the final state still
            // matches shouldShow.
            Logger.warn(CameraViewFragment::class.java.simpleName, "Lens picker animation failed. Falling back to hardcoding alpha value.")
            findViewCached<ConstraintLayout>(ViewIds.selectedExternalLens)!!.alpha = target
        }

        (presenter as CameraViewPresenter).setExternalLensSelectorVisible(shouldShow)
    }

    /**
     * Exceptions from starting the camera are logged and not rethrown; stopCamera has no such
     * guard.
     */
    fun startCamera() {
        try {
            cameraPreviewFragment.startCamera()
        } catch (ex: Exception) {
            Logger.error(CameraViewFragment::class.java.simpleName, "Failed to start camera", ex)
        }
    }

    /**
     * INVISIBLE keeps the histogram's space in the layout, while the lens indicator and
     * permissions overlay below use GONE and give up their space.
     */
    fun showHistogram(show: Boolean) {
        findViewCached<ViewfinderMetricsView>(ViewIds.realTimeInfoFloatingContainer)!!
                .findViewById<HistogramView>(ViewIds.histogram).visibility = if (show) {
                        View.VISIBLE
                    } else {
                        View.INVISIBLE
                    }
    }

    fun stopCamera() {
        cameraPreviewFragment.stopCamera()
    }

    fun showLensSwitcherIndicator(show: Boolean) {
        findViewCached<LinearLayout>(ViewIds.lensIndicator)!!.visibility = if (show) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    fun showPermissionsOverlay(show: Boolean) {
        findViewCached<ConstraintLayout>(ViewIds.corePermissionsOverlay)!!.visibility = if (show) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    fun showRealTimeInfo(show: Boolean) {
        // Fades the recording info container with ViewPropertyAnimator's default duration. That
        // animator starts on its own, without a start() call.
        findViewCached<ViewfinderMetricsView>(ViewIds.realTimeInfoFloatingContainer)!!.findViewById<RelativeLayout>(ViewIds.realTimeInfoFloatingDataView).findViewById<ConstraintLayout>(ViewIds.recordingVideoInfoContainer).animate().alpha(if (show) 1f else 0f)
    }

    fun showRealTimeInfoContainer(show: Boolean) {
        try {
            findViewCached<ViewfinderMetricsView>(ViewIds.realTimeInfoFloatingContainer)!!.animate().alpha(if (show) 1f
            else 0f)
        } catch (ex: Exception) {
            val TAG = CameraViewFragment::class.java.simpleName
            Logger.warn(TAG, "Failed to show real time info container $show")
        }
    }

    /**
     * Only the recording info icon is shown or removed here; the other three selector icons are
     * left as they are.
     */
    fun showRealTimeInfoSelector(show: Boolean) {
        findViewCached<ViewfinderMetricsView>(ViewIds.realTimeInfoFloatingContainer)!!.findViewById<LinearLayout>(ViewIds.realTimeInfoFloatingViewSelector).findViewById<ImageView>(ViewIds.imgRecordingInfo).visibility = if (show) View.VISIBLE else View.GONE
    }

    fun showWaveform(show: Boolean) {
        // Passes the inverse of show, because HiddenGLSurfaceView.hide takes whether to hide.
        findViewCached<ViewfinderMetricsView>(ViewIds.realTimeInfoFloatingContainer)!!.findViewById<HiddenGLSurfaceView>(ViewIds.waveformView).hide(!show)
    }

    fun setFocusDistance(settingValue: Float?) {
        // A null setting value is ignored and the focus distance stays as it was.
        settingValue?.let {
            cameraPreviewFragment.setFocusDistance(it)
        }
    }

    fun updateCameraAfterChange(update: Boolean) {
        cameraPreviewFragment.updateCameraAfterChange(update)
    }

    fun setWhiteBalanceTemperature(temperature: Float) {
        cameraPreviewFragment.setWhiteBalanceTemperature(temperature)
    }

    /**
     * Maps a UI exposure value onto the camera's exposure compensation range. With a UI range of
     * -10 to 10 and a camera range of -12 to 12, exposure 0 gives 10/20 * 24 - 12 = 0, exposure 10
     * gives 12, and exposure -10 gives -12.
     */
    fun setExposureValue(exposure: Float, exposureUIMin: Int, exposureUIMax: Int) {
        try {
            val minAndroidExposureCompensation = (presenter as CameraViewPresenter).cameraMinExposureCompensationValue
            val maxAndroidExposureCompensation = (presenter as CameraViewPresenter).cameraMaxExposureCompensationValue

            val exposureValue = (exposureUIMax + exposure) / (exposureUIMax - exposureUIMin) * (maxAndroidExposureCompensation - minAndroidExposureCompensation) - maxAndroidExposureCompensation
            cameraPreviewFragment.setExposureCompensation(exposureValue)
        } catch (ex: Exception) {
            val TAG = CameraViewFragment::class.java.simpleName
            Logger.warn(TAG, "WARNING: Failed to set exposure value", ex)
        }
    }

    /**
     * Builds the helper on first use only. Each call sets the new and previous orientation before
     * start, so the helper rotates from one to the other.
     */
    fun changeAudioMeterOrientation(orientation: Int, previousOrientation: Int) {
        if (animation == null) {
            animation = CollectiveViewRotationAnimationHelper(arrayListOf<View>(
                    findViewCached<AudioMeterView>(ViewIds.audio_meter_view)!!
            ))
        }

        animation?.apply {
            this.orientation = orientation
            this.previousOrientation = previousOrientation
        }?.start()
    }

    fun flashChangeRequested(cameraSettings: CameraSettings?) {
        cameraPreviewFragment.onFlashChangeRequested(cameraSettings)
    }

    fun updateAudioMeterView(value: Double) {
        // Posting lets callers on any thread hand over a value, while setMeterValue itself runs on
        // the main thread. Each meter is looked up again when its Runnable runs.
        findViewCached<AudioMeterView>(ViewIds.audio_meter_view)?.post {
            findViewCached<AudioMeterView>(ViewIds.audio_meter_view)?.setMeterValue(value)
        }

        simpleAudioMeterView()?.post {
            simpleAudioMeterView()?.setMeterValue(value)
        }

    }

    fun setISOAndShutterSpeed(iso: Float, shutterSpeed: Float) {
        // Same conversion as setLightExposure: shutter speed 100 gives 10,000,000 ns.
        val exposureTime = (1_000_000_000L / shutterSpeed).toLong()
        cameraPreviewFragment.setIsoAndExposureTime(iso.toInt(), exposureTime)
    }

    /**
     * Attached to the waveform surface in initWaveform. Apart from logging, its only effect is
     * asking for an RGBA_8888 pixel format when the surface is created.
     */
    private class WaveformSurfaceCallback: SurfaceHolder.Callback {
        override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            val TAG = WaveformSurfaceCallback::class.java.simpleName
            Logger.debug(TAG, "Waveform view changed: $format, $width, $height")
        }

        override fun surfaceCreated(surface: SurfaceHolder?) {
            val TAG = WaveformSurfaceCallback::class.java.simpleName
            Logger.debug(TAG, "Waveform view created!")

            surface?.setFormat(PixelFormat.RGBA_8888)        }

        override fun surfaceDestroyed(holder: SurfaceHolder?) {
            val TAG = WaveformSurfaceCallback::class.java.simpleName
            Logger.info(TAG, "Waveform view destroyed")
        }

    }

    /**
     * Maps view ids to views found in the current fragment view. It is created on first lookup and
     * emptied in onDestroyView.
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * A null entry is never kept as a hit: a missing view is looked up again on every call, and
     * getView() returns null before the view exists or after it is gone.
     */
    fun <T: View?> findViewCached(id: Int): T? {
        if (viewCache == null) {
            viewCache = HashMap()
        }

        if (viewCache!![id] == null) {
            viewCache!![id] = getView()?.findViewById(id)
        }

        // The cast is unchecked because T is erased, so a view of the wrong type surfaces at the
        // caller's use instead of here.
        return (viewCache!![id] as? T)
    }

    override fun clearCachedViews() {
        viewCache?.clear()
    }

    /**
     * Clearing after super.onDestroyView drops references to the destroyed hierarchy, so a
     * recreated view is never served stale views from the cache.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearCachedViews()
    }

}
