package com.renvara.momentprocamera.business.helpers.video

import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CaptureRequest
import android.os.Handler
import android.os.Looper
import android.util.Range
import android.view.Surface
import android.view.SurfaceView

/**
 * A camera2 video recorder as DeviceCameraManager drives it: it builds its own capture session for
 * video, starts and stops recording into a file, and puts the frame rate into the requests.
 */
interface VideoRecorder {

    /**
     * The session the recorder opened for recording, or null while it has none.
     */
    var videoSession: CameraCaptureSession?

    fun release()

    fun startRecording()

    fun stopRecording(restartCamera: Boolean = true)

    fun createCameraSessionForVideo(surfaceView: SurfaceView?, cameraDevice: CameraDevice,
                                    manualSettingsTargets: List<Surface>, outputTargets: List<Surface>)

    fun setupFPS(fps: Int, builder: CaptureRequest.Builder?)

    /**
     * Bits per second for a video of this size and frame rate.
     */
    interface BitrateProvider {
        fun bitrate(width: Int, height: Int, fps: Int): Int
    }

    class Camera2APIVideoRecorderException(message: String) : Exception(message)

    companion object {
        /**
         * Recorders start and finish on the main looper.
         */
        val handler: Handler = Handler(Looper.getMainLooper())
        val mainHandler: Handler get() = handler

        /**
         * Used when none of the camera's ranges holds the wanted frame rate.
         */
        val defaultFpsRange: Range<Int> = Range(30, 30)
    }
}
