package com.renvara.momentprocamera.feature.camera.toolbar

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.renvara.base.utils.android.DeviceUtils
import com.renvara.base.utils.android.Logger
import com.renvara.momentprocamera.R
import com.renvara.momentprocamera.ViewIds
import com.renvara.momentprocamera.base.presentation.BaseFragment

/**
 * Internal configuration panel Controller.
 * It manages showing/hiding settings and mode configuration control buttons.
 */
class CameraPreviewHeaderPanelFragment : BaseFragment() {

    /**
     * Layout file inflated into the fragment
     */
    override fun getLayoutResId() = R.layout.fragment_camera_header_control_panel

    /**
     * The cast runs on first use, not at construction. If the presenter is not a
     * CameraPreviewHeaderPanelPresenter, that first use throws ClassCastException.
     */
    private val myPresenter by lazy { presenter as CameraPreviewHeaderPanelPresenter }

    companion object {
        fun newInstance() = CameraPreviewHeaderPanelFragment()
    }

    /**
     * HDR+ is hidden here. showCameraButtons leaves it to the presenter's
     * toggleHDRButtonVisibility, which shows it again in camera mode where the device has it.
     */
    private fun hideCameraButtons() {
        requireView().findViewById<ImageView>(ViewIds.delayButton).visibility =
                View.GONE
        requireView().findViewById<ImageView>(ViewIds.formatButton).visibility =
                View.GONE
        requireView().findViewById<ImageView>(ViewIds.hdrPlusButton).visibility =
                View.GONE
    }

    private fun hideVideoButtons() {
        requireView().findViewById<ImageView>(ViewIds.fpsButton).visibility =
                View.GONE
        requireView().findViewById<ImageView>(ViewIds.videoResolutionButton).visibility =
                View.GONE
    }

    private fun showCameraButtons() {
        requireView().findViewById<ImageView>(ViewIds.delayButton).visibility =
                View.VISIBLE
        requireView().findViewById<ImageView>(ViewIds.formatButton).visibility =
                View.VISIBLE
    }

    private fun showVideoButtons() {
        requireView().findViewById<ImageView>(ViewIds.fpsButton).visibility =
                View.VISIBLE
        requireView().findViewById<ImageView>(ViewIds.videoResolutionButton).visibility =
                View.VISIBLE
    }

    /**
     * Shows the camera buttons (delay and format) and hides the video buttons
     */
    fun turnButtonsToCameraMode() {
        showCameraButtons()
        hideVideoButtons()
    }

    /**
     * Hides the camera buttons (delay, format and HDR+) and shows the video buttons (fps and resolution)
     */
    fun turnButtonsToVideoMode() {
        hideCameraButtons()
        showVideoButtons()
    }

    /**
     * Disables the buttons, sets the snackbar offset and wires the buttons' click listeners
     * to the presenter once the view hierarchy has been created.
     *
     * @param view The fragment's root view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     * from a previous saved state as given here.
     */
    override fun doOnViewCreated(view: View, savedInstanceState: Bundle?) {
        super.doOnViewCreated(view, savedInstanceState)
        // Buttons start disabled until some later enable(true) call. Because enable posts its
        // work, the buttons change only after this method has returned.
        enable(false)
        // This is a presenter companion function, so the offset is shared by every presenter
        // rather than stored per instance.
        CameraPreviewHeaderPanelPresenter.snackbarOffset = (
                DeviceUtils.adjustDimensionForDevice(view.resources.getDimension(R.dimen.advanced_button_margin_vertical), context)
        )
        requireView().findViewById<ImageView>(ViewIds.flashButton).setOnClickListener({
            myPresenter.onFlashPressed()
        })

        requireView().findViewById<ImageView>(ViewIds.gridButton).setOnClickListener({
            myPresenter.onGridPressed()
        })

        requireView().findViewById<ImageView>(ViewIds.delayButton).setOnClickListener({
            myPresenter.onDelayPressed()
        })

        requireView().findViewById<ImageView>(ViewIds.externalLensButton).setOnClickListener({
            myPresenter.onExternalLensPressed()
        })

        requireView().findViewById<ImageView>(ViewIds.hdrPlusButton).setOnClickListener({
            myPresenter.onHDRPressed()
        })

        requireView().findViewById<ImageView>(ViewIds.formatButton).setOnClickListener({
            myPresenter.onFormatPressed()
        })

        requireView().findViewById<ImageView>(ViewIds.fpsButton).setOnClickListener({
            myPresenter.onFpsPressed()
        })

        requireView().findViewById<ImageView>(ViewIds.videoResolutionButton).setOnClickListener({
            myPresenter.onVideoResolutionPressed()
        })
        // Called last, once every click listener is attached.
        myPresenter.dispatchOrientationChange()
    }


    /**
     * Enables or disables the panel's buttons
     * @param enable enable/disable flag
     * @param delayed when true posts the enable/disable delayed by 500 ms
     */
    fun enable(enable: Boolean, delayed: Boolean = false) {
        // The update is posted through fpsButton. If no view exists yet or anymore, the call is
        // dropped silently. Even with delayed = false it runs on a later message-loop pass, not
        // synchronously.
        view?.findViewById<ImageView>(ViewIds.fpsButton)?.postDelayed({
            // The view may be destroyed before the posted block runs. requireView then throws
            // IllegalStateException, which is logged instead of propagating.
            try {
                Logger.debug(this@CameraPreviewHeaderPanelFragment.javaClass.simpleName, "Toolbar enable = $enable")
                requireView().findViewById<ImageView>(ViewIds.fpsButton).isEnabled = enable
                requireView().findViewById<ImageView>(ViewIds.videoResolutionButton).isEnabled = enable
                requireView().findViewById<ImageView>(ViewIds.delayButton).isEnabled = enable
                requireView().findViewById<ImageView>(ViewIds.formatButton).isEnabled = enable
                requireView().findViewById<ImageView>(ViewIds.hdrPlusButton).isEnabled = enable
                requireView().findViewById<ImageView>(ViewIds.gridButton).isEnabled = enable
                requireView().findViewById<ImageView>(ViewIds.flashButton).isEnabled = enable
            } catch (error: Exception) {
                Logger.error(this@CameraPreviewHeaderPanelFragment.javaClass.simpleName, "Failed to update toolbar buttons availability", error)
            }
        }, if (delayed) 500L else 0L)
    }
}
