package com.renvara.momentprocamera.business.helpers

import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CaptureRequest
import android.media.CamcorderProfile
import android.media.MediaRecorder
import android.os.Handler
import android.os.Looper
import base.core.app.common.files.prefix
import com.renvara.base.utils.android.Logger
import com.renvara.momentprocamera.data.domain.CameraSettings
import com.renvara.momentprocamera.utils.android.storage.StorageHelper.Companion.getAlbumStorageDir
import kotlin.concurrent.thread

/**
 * Camera2API Video Recorder
 */
class VideoRecorder(val deviceCameraManager: DeviceCameraManager) {

    /**
     * MediaRecorder used to save to file
     */
    private var mediaRecorder: MediaRecorder? = null

    /**
     * Last saved file path
     */
    private var outputFilePath: String? = null

    /**
     * Video Session
     */
    internal var videoSession: CameraCaptureSession ? = null

    init {
        //TODO REVIEW
        //Make sure we have a media recorder ready
        resetRecorder()
    }

    private fun filePrefix(): String {
        // The prefix marks files recorded with audio.
        return if (deviceCameraManager.isAudioEnabled()) "VID_A_" else "VID_"
    }

    private fun fileSuffix(): String {
        return ".mp4"
    }

    private fun storageDir() = "Moment/".getAlbumStorageDir()

    /**
     * Start recording, setups what's needed and starts the preview if not running
     */
    fun startRecording() {

        deviceCameraManager.getCameraDevice() ?: return
        // Recording starts only when the session reports video mode.
        if (!deviceCameraManager.getCameraSession()?.isRecordingVideo()!!)
            return

        try {

            //If recording, then restart camera
            stopRecording()

            val surface = deviceCameraManager.getCameraSession()!!.getPreviewSurface()

            //Prepare the media recorder
            prepareMediaRecorder()

            deviceCameraManager.runOnCameraThread(PreviewStarter(this,surface))
        }
        catch (e : Exception) {
            deviceCameraManager.getCameraSession()?.reportError(e)
            // A fresh recorder replaces the partly configured one.
            resetRecorder()
        }
    }

    class Camera2APIVideoRecorderException(message : String) : Exception(message)

    /**
     * The new recorder is installed before the old one is released, so `mediaRecorder` is never
     * null after this call.
     */
    private fun resetRecorder(parallel : Boolean = false) {
        val oldMR = mediaRecorder
        mediaRecorder = MediaRecorder()

        //Release in parallel on its own thread
        oldMR?.apply {
            // `release` can block, so it can run off the caller's thread.
            if (parallel) thread(name = "ReleaseMediaRecorder") { release() }
            else release()
        }
    }

    internal fun stopRecording(restartCamera: Boolean = true) {

        try {
            // Returns early when nothing is recording, so `startRecording` can call this every
            // time.
            if (!deviceCameraManager.isRecording()) {
                return
            }

            deviceCameraManager.stopVideoCapture()

            // The recorder is stopped and reset before `resetRecorder` releases it. A failed stop
            // still releases the recorder and closes the session before it is reported.
            try {
                mediaRecorder?.apply {
                    stop()
                    reset()
                }
            } finally {
                //Release in mt
                resetRecorder(true)

                //Close session
                videoSession?.apply {
                    close()
                    // Cleared so a later stop does not close the same session again.
                    videoSession = null
                }
            }

            (deviceCameraManager.getCameraSession() ?: return)
                    .onVideoRecorded(outputFilePath!!, restartCamera)

        }
        catch (t : Throwable) {
            deviceCameraManager.getCameraSession()?.reportError(t)
        }
    }

    private fun onMediaRecorderTerminalError(mr : MediaRecorder, what : Int, extra : Int) {
        println("Media Recorder $mr error: $what extra $extra")
        resetRecorder()
        deviceCameraManager.stopVideoCapture()

        deviceCameraManager.getCameraSession()?.reportError(Camera2APIVideoRecorderException("Media Recorder $mr error: $what extra $extra"))
    }

    /**
     * Get and configure the media recorder
     */
    private fun prepareMediaRecorder() {

        mediaRecorder?.apply {

            setOnErrorListener { mr, what, extra -> onMediaRecorderTerminalError(mr, what, extra) }

            setOnInfoListener(MediaRecorderInfoListener.instance)

            //Set Audio Source, only when audio is recorded
            if (deviceCameraManager.isAudioEnabled()) setAudioSource(MediaRecorder.AudioSource.MIC)

            //Set input
            setVideoSource(MediaRecorder.VideoSource.SURFACE)

            //Set video size
            val size = deviceCameraManager.getVideoSize()

            Logger.debug(this@VideoRecorder.javaClass.simpleName, "Video Recorder applying quality profile for height: ${size.height}")
            // `setProfile` must follow the audio and video sources, because it sets the output
            // format they depend on. It also sets the audio encoder, which needs an audio source,
            // so without audio only its format and video settings are applied.
            val profile = qualityProfile(size.height)
            if (deviceCameraManager.isAudioEnabled()) setProfile(profile) else {
                setOutputFormat(profile.fileFormat)
                setVideoFrameRate(profile.videoFrameRate)
                setVideoEncodingBitRate(profile.videoBitRate)
                setVideoEncoder(profile.videoCodec)
            }

            deviceCameraManager.getCameraSession()?.getLocation()?.apply {
                // `MediaRecorder` takes floats, so the coordinates lose precision.
                setLocation(latitude.toFloat(), longitude.toFloat())
                Logger.debug(this@VideoRecorder.javaClass.simpleName,"Video Recorder with location $this")
            }

            //Create ouput file
            val orientHint = deviceCameraManager.getOrientationHint()

            // Kept so `stopRecording` can report the finished file.
            outputFilePath = filePrefix().prefix(fileSuffix(), storageDir())
            setOutputFile(outputFilePath.toString())

            deviceCameraManager.updatePreview()

            Logger.debug(this@VideoRecorder.javaClass.simpleName,"Using video size: (${size.width},${size.height})")

            //Set size
            setVideoSize(size.width, size.height)

            Logger.debug(this@VideoRecorder.javaClass.simpleName,"size Orientation hint $orientHint")

            //Set Orientation
            setOrientationHint(orientHint)

            // `prepare` must come after every setter above.
            prepare()
        }
    }

    /**
     * Quality per definition for resolution
     */
    private fun qualityProfile(height : Int) : CamcorderProfile {
        return when(height) {
            1080 -> CamcorderProfile.get(CamcorderProfile.QUALITY_1080P)
            2160 -> CamcorderProfile.get(CamcorderProfile.QUALITY_2160P)
            720 -> CamcorderProfile.get(CamcorderProfile.QUALITY_720P)
            else -> {
                Logger.warning(javaClass.simpleName, "Video Recorder quality profile not found, using HIGHT")
                CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH)
            }
        }
    }

    companion object {
        val mainHandler : Handler = Handler(Looper.getMainLooper())
    }

    fun setupFPS(fpsRate : Int, previewRequestBuilder: CaptureRequest.Builder? = null) {
        try {

            // Without a request builder, only the recorder's frame rate is set.
            if (previewRequestBuilder == null) {
                mediaRecorder?.setVideoFrameRate(fpsRate)
                Logger.debug(javaClass.simpleName, "Media Recorder - Using FPS $fpsRate")
                return
            }

            val supportedFPS = deviceCameraManager.getFpsRanges()!!
            val desiredRange = CameraSettings.toTargetFps(fpsRate)

            // Picks the narrowest supported range that contains the target, e.g. [15,30] and
            // [30,30] for 30 fps gives [30,30]. `minBy` yields null only when no range contains
            // the target.
            run {
                //Get range with useful limits
                var range = supportedFPS.filter {
                    it.lower <= desiredRange && it.upper >= desiredRange
                }.minBy { it.upper - it.lower }

                if (range == null) {

                    if (supportedFPS.filter { it.lower <= desiredRange && it.upper >= desiredRange }.isEmpty())
                        // Any range whose upper bound equals the target also contains it, so here
                        // `first` finds no match and throws. The catch below handles it.
                        range = supportedFPS.first { it.upper == desiredRange }
                    else {
                        val inRange = supportedFPS.filter {
                            it.lower <= desiredRange && it.upper >= desiredRange
                        }
                        //Get the range that is static
                        val staticRanges = inRange.filter {
                            it.lower == desiredRange
                        }
                        range = if (staticRanges.isEmpty()) inRange.first() else staticRanges.first()
                    }
                }
                previewRequestBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, range)
                // Frame duration is in nanoseconds, e.g. 30 fps gives 1e9 / 30 = 33,333,333 ns.
                previewRequestBuilder.set(CaptureRequest.SENSOR_FRAME_DURATION, (1000000000f / fpsRate).toLong())
                Logger.debug(javaClass.simpleName, "Video - Using FPS $fpsRate (${range.lower}, ${range.upper})")
            }
        }
        catch (e : Exception) {
            // Failures are only logged, and the preview request keeps its previous FPS settings.
            Logger.error(javaClass.simpleName,"Failed to setup FPS",e)
        }
    }

}
