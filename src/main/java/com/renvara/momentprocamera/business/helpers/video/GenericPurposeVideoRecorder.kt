/*
 * Records Camera2 video through a MediaRecorder whose input surface shares one capture session
 * with the preview and an optional waveform surface. startRecording checks the camera manager,
 * ends any running recording and prepares the recorder. It then has the manager build a video
 * session; once that session is configured, repeating captures begin and the recorder is started
 * on VideoRecorder.handler. stopRecording stops the recorder, copies the file into a media store
 * uri when one was created, swaps in a fresh recorder, closes the session and reports the final
 * paths to the listener. After construction mediaRecorder always holds a recorder, because
 * resetRecorder assigns a new one before releasing the old.
 */
package com.renvara.momentprocamera.business.helpers.video

import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CaptureRequest
import android.media.CamcorderProfile
import android.media.MediaRecorder
import android.net.Uri
import android.view.Surface
import android.view.SurfaceView
import com.crashlytics.android.Crashlytics
import com.renvara.base.utils.android.DeviceUtils
import com.renvara.base.utils.android.Logger
import com.renvara.base.utils.data.FilesUtil
import com.renvara.momentprocamera.business.helpers.DeviceCameraManager
import com.renvara.momentprocamera.data.domain.CameraSettings
import com.renvara.momentprocamera.persistence.repository.UserPreferencesRepository
import com.renvara.momentprocamera.persistence.store.StorageHelper
import com.renvara.momentprocamera.core.media.output.files.MediaProvider
import java.io.File
import kotlin.concurrent.thread

class GenericPurposeVideoRecorder(
    private val storageHelper: StorageHelper,
    userPreferencesRepository: UserPreferencesRepository
) : VideoRecorder {
    /**
     * Must be set before startRecording: prepareMediaRecorder dereferences it with !!, and every
     * callback to the rest of the app goes through its listener.
     */
    var deviceCameraManager: DeviceCameraManager? = null

    /**
     * Assigned only in onConfigured of the session that startRecording opens; both stop paths
     * close it and set it back to null.
     */
    override var videoSession: CameraCaptureSession? = null
    private var mediaRecorder: MediaRecorder? = null
    /**
     * Path handed to MediaRecorder.setOutputFile. When a media store uri exists, this is a local
     * file that is copied into the uri after stop; otherwise it is the final file.
     */
    private var outputFilePath: String? = null
    /**
     * Assigned only in the uri branch of prepareMediaRecorder, and stopRecording reads it only
     * when videoUri is non-null, so the two are always set together.
     */
    private lateinit var outputFile: File
    /**
     * Non-null when storageHelper created a media store entry. It decides whether stopRecording
     * copies the file, and which path is passed to finished.
     */
    private var videoUri: Uri? = null

    private fun defaultStorageDir() = MediaProvider.getDirectory("Moment/")

    init {
        // Guarantees a recorder exists before any call; on this first call there is no previous
        // recorder, so nothing is released.
        resetRecorder(false)
    }

    /**
     * MediaRecorder needs this call order: sources before setProfile, then output file and
     * encoding settings, then prepare. The later frame rate, bitrate and size calls replace the
     * values setProfile applied from the camcorder profile.
     */
    private fun prepareMediaRecorder() {
        mediaRecorder?.also {
            // A recorder error tears down synchronously, and the listener is then told through
            // onVideoError.
            it.setOnErrorListener { mr, what, extra ->
                onMediaRecorderTerminalError(mr, what, extra)
            }
            it.setOnInfoListener { mr: MediaRecorder?, what: Int, extra: Int ->
                Logger.instance.info(javaClass.simpleName, "Media Recorder $mr info: $what extra $extra")
            }
            deviceCameraManager?.listener?.onAudioRecordingStarting()
            it.setAudioSource(MediaRecorder.AudioSource.MIC)
            it.setVideoSource(MediaRecorder.VideoSource.SURFACE)

            val cameraManager = deviceCameraManager!!

            val videoSize = cameraManager.videoDesiredSize()
            val videoHeight = videoSize.height
            Logger.instance.info(javaClass.simpleName, "Video Recorder applying quality profile for height: $videoHeight")
            // For example, a desired size of 1920x1080 selects QUALITY_1080P; any height other
            // than 2160, 1080 or 720 falls back to QUALITY_HIGH.
            it.setProfile(getQualityProfile(videoHeight))

            // Location is optional; with no known location the recording carries no geotag.
            deviceCameraManager?.listener?.gatherLastKnownLocation()?.also { l ->
                it.setLocation(l.latitude.toFloat(), l.longitude.toFloat())
                Logger.instance.info(javaClass.simpleName, "Video Recorder with location $l")
            }

            val sensorOrientationDegrees = cameraManager.rotationHint()

            // This name is used only for the media store entry; both local paths below build their
            // prefix again from the current settings.
            val videoFileName = VideoFileNames.getFilePrefix(cameraManager.getCameraSettingsUseCase.currentSettings())

            // Without a media store uri the video is written straight into the default storage directory
            videoUri = storageHelper.createVideoUri(StorageHelper.locationType.value(), videoFileName, "mp4")
            if (videoUri == null) {
                // With no uri, a fresh path in the default storage directory becomes the final
                // output file.
                outputFilePath = FilesUtil.generateNewPictureFilePath(
                    VideoFileNames.getFilePrefix(cameraManager.getCameraSettingsUseCase.currentSettings()),
                    VideoFileNames.getFileExtension(), defaultStorageDir())
            } else {
                // With a uri, the recorder writes this timestamped file and stopRecording later
                // copies it into the uri. The extension is passed without its leading dot here,
                // while the branch above passes it unchanged.
                outputFile = storageHelper.createFileWithTimestamp(
                    VideoFileNames.getFilePrefix(cameraManager.getCameraSettingsUseCase.currentSettings()),
                    VideoFileNames.getFileExtension().removePrefix("."), FilesUtil.generateTimestamp())
                outputFilePath = outputFile.absolutePath
            }

            it.setOutputFile(outputFilePath)

            val frameRate = cameraManager.currentFpsRate()
            it.setVideoFrameRate(frameRate)
            // The bitrate is derived from the chosen width, height and the same frame rate that
            // was just applied.
            it.setVideoEncodingBitRate(
                cameraManager.bitrate(videoSize.width, videoSize.height, frameRate)
            )

            Logger.instance.info(
                javaClass.simpleName, "Using video size: (${videoSize.width},${videoSize.height})"
            )
            it.setVideoSize(videoSize.width, videoSize.height)
            Logger.instance.info(javaClass.simpleName, "size Orientation hint $sensorOrientationDegrees")
            it.setOrientationHint(sensorOrientationDegrees)

            // prepare must come before startRecording reads mediaRecorder.surface, because the
            // input surface is only valid after prepare.
            it.prepare()
        }
    }

    /**
     * Returns the peak amplitude sampled since the previous call. It returns 0 when there is no
     * recorder or the call throws, for example before the recorder has started.
     */
    fun getMaxAudioAmplitude(): Int {
        return try {
            mediaRecorder?.maxAmplitude ?: 0
        } catch (e: Exception) {
            Logger.instance.info(
                javaClass.simpleName, "Failed to get max amplitude, defaulting to 0", e)
            0
        }
    }

    /**
     * Swaps in a fresh recorder and releases the old one synchronously, so this object can still
     * record afterwards.
     */
    override fun release() {
        resetRecorder(false)
        Logger.instance.info(javaClass.simpleName, "Video Recorder Released")
    }

    /**
     * The recorder is replaced before the manager and listener hear of the error. A listener that
     * restarts recording therefore gets a fresh recorder.
     */
    private fun onMediaRecorderTerminalError(mr: MediaRecorder, what: Int, extra: Int) {
        Logger.instance.warning(javaClass.simpleName, "Media Recorder $mr error: $what extra $extra")
        resetRecorder(false)
        deviceCameraManager?.onRecordingFinished()
        deviceCameraManager?.listener?.onVideoError(
            VideoRecorder.Camera2APIVideoRecorderException(
                "Media Recorder $mr error: $what extra $extra"))
    }

    /**
     * An exception while getting the specific quality falls back to QUALITY_HIGH; an exception
     * from that fallback call is not caught here.
     */
    private fun getQualityProfile(height: Int): CamcorderProfile {
        return try {
            when (height) {
                2160 -> CamcorderProfile.get(CamcorderProfile.QUALITY_2160P)
                1080 -> CamcorderProfile.get(CamcorderProfile.QUALITY_1080P)
                720 -> CamcorderProfile.get(CamcorderProfile.QUALITY_720P)
                else -> {
                    Logger.instance.error(
                        javaClass.simpleName, "Video Recorder quality profile not found, using HIGH")
                    CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH)
                }
            }
        } catch (e: Exception) {
            Logger.instance.error(
                javaClass.simpleName, "Failed to get quality profile: ${e.localizedMessage}")
            CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH)
        }
    }

    // Replaces the recorder with a fresh one; the old one is released on a separate thread when async
    private fun resetRecorder(async: Boolean) {
        // The new recorder is assigned before the old one is released, so the field never points
        // at a released recorder, even while the background release thread runs.
        val previousRecorder = mediaRecorder
        mediaRecorder = MediaRecorder()

        previousRecorder?.also {
            if (async) {
                thread(name = "ReleaseMediaRecorder") {
                    previousRecorder.release()
                }
            } else {
                previousRecorder.release()
            }
        }
    }

    /**
     * When the manager, camera device or preview readiness is missing, the request is only logged
     * to Crashlytics and returns, with no listener callback.
     */
    override fun startRecording() {
        if (deviceCameraManager == null ||
            deviceCameraManager?.cameraDevice == null
                || (deviceCameraManager?.listener?.isPreviewReady() == false)) {
            val exception = IllegalStateException(
                "Recording video cancelled " +
                        "cameraDevice ${deviceCameraManager?.cameraDevice} " +
                        "camera Manager $deviceCameraManager " +
                        "preview ready ${deviceCameraManager?.listener?.isPreviewReady()}")
            Crashlytics.logException(exception)
            return
        }

        try {
            Logger.instance.info(javaClass.simpleName, "Video Recording Requested: ${javaClass.simpleName}")
            // Ends any current recording first; stopRecording does nothing unless the manager
            // reports that it is recording.
            stopRecording(false)
            deviceCameraManager?.onPreparingToRecord()

            val cameraListener = deviceCameraManager?.listener!!

            val previewSurface = cameraListener.onVideoShootageStart()
            val waveformSurface = cameraListener.waveformSurface()

            // Prepared before videoMode runs, because the lambda reads mediaRecorder!!.surface,
            // which only exists after prepare.
            prepareMediaRecorder()

            deviceCameraManager?.videoMode { previewRequestBuilder ->
                val surfaces = ArrayList<Surface>()
                surfaces.add(previewSurface)
                previewRequestBuilder.addTarget(previewSurface)

                // The waveform surface is added only when it exists, the manager is not in high
                // speed mode and the device check passes; otherwise the waveform gets no frames
                // while recording.
                if (
                    waveformSurface != null
                    && deviceCameraManager?.isHighSpeedRecordingMode() != true
                    && !DeviceUtils.isOnePlus7()
                ) {
                    surfaces.add(waveformSurface)
                    previewRequestBuilder.addTarget(waveformSurface)
                } else {
                    Logger.instance.error(
                        javaClass.simpleName,
                        "Waveform surface is null or skipping (high speed mode), no waveform processing will be done while recording")
                }

                // The recorder surface is added to both the session surface list and the request,
                // so each frame sent to the preview also reaches the encoder.
                val recorderSurface = mediaRecorder!!.surface
                surfaces.add(recorderSurface)
                previewRequestBuilder.addTarget(recorderSurface)

                // The builder holding all these targets is stored back on the manager before the
                // session starts.
                deviceCameraManager?.previewRequestBuilder = previewRequestBuilder
                deviceCameraManager?.startVideoCaptureSession(surfaces, object :
                    CameraCaptureSession.StateCallback() {
                    override fun onConfigureFailed(cameraCaptureSession: CameraCaptureSession) {
                        deviceCameraManager?.listener?.onVideoSessionFailure()
                    }

                    override fun onConfigured(cameraCaptureSession: CameraCaptureSession) {
                        videoSession = cameraCaptureSession
                        deviceCameraManager?.startRepeatingCaptures()
                        // start() runs on VideoRecorder.handler once the session is configured and
                        // repeating, so recording begins only after the recorder surface is receiving frames.
                        VideoRecorder.handler.post {
                            try {
                                deviceCameraManager?.listener?.onVideoRecordingStart()
                                mediaRecorder!!.start()
                                deviceCameraManager?.onVideoRecordingStarted()

                                Logger.instance.info(
                                    javaClass.simpleName,
                                    "AudioMeter AmplitudeMax Amplitude: ${mediaRecorder?.maxAmplitude}"
                                )
                            } catch (illegal: IllegalStateException) {
                                // An IllegalStateException from start also replaces the recorder;
                                // any other Throwable is only reported, and the recorder is left
                                // as it is.
                                deviceCameraManager?.onRecordingFinished()
                                deviceCameraManager?.listener?.onVideoError(illegal)
                                resetRecorder(false)
                            } catch (t: Throwable) {
                                deviceCameraManager?.onRecordingFinished()
                                deviceCameraManager?.listener?.onVideoError(t)
                            }
                        }
                    }
                })
            }

        } catch (e: Exception) {
            deviceCameraManager?.listener?.onVideoError(e)
            resetRecorder(false)
        }
    }

    /**
     * restartCamera is only passed through to onVideoRecordingStop.
     */
    override fun stopRecording(restartCamera: Boolean) {
        try {
            if (deviceCameraManager?.isRecording() == true) {
                // Reports the recorder's output path together with the resolved media store path,
                // or null when there is no uri.
                val finished: (String?) -> Unit = {
                    deviceCameraManager?.listener?.onVideoFileReady(outputFilePath!!, it)
                }

                // The manager is marked finished before stop, so it has already happened even if
                // stop throws.
                deviceCameraManager?.onRecordingFinished()
                // stop() throws if no valid data was recorded. The Throwable catch below replaces
                // the failed recorder, closes the session and turns that into onVideoError.
                mediaRecorder?.stop()

                // With a uri, finished runs from the copy callback with the media store file's
                // path; without one, it runs at the end of this block.
                videoUri?.let { uri ->
                    FilesUtil.copyFileToUri(storageHelper.getContext(), uri, outputFile) {
                        finished(storageHelper.getFileFromUri(uri, false)?.absolutePath)
                    }
                }

                // reset returns the stopped recorder to its idle state; resetRecorder(true) then
                // installs a new recorder and releases this one on a background thread.
                mediaRecorder?.reset()
                resetRecorder(true)
                videoSession?.close()
                videoSession = null
                deviceCameraManager?.listener?.onVideoRecordingStop(outputFilePath!!, restartCamera)
                deviceCameraManager?.listener?.onAudioRecordingStop()

                if (videoUri == null) {
                    finished(null)
                }
            }
        } catch (t: Throwable) {
            // On failure the recorder is replaced and the session closed in the same way as on
            // success, but no stop callbacks or file-ready report are sent.
            resetRecorder(true)
            videoSession?.close()
            videoSession = null
            deviceCameraManager?.listener?.onVideoError(t)
        }
    }

    /**
     * Builds a TEMPLATE_RECORD request that targets only manualSettingsTargets, and starts the
     * manager's video session with those same surfaces.
     */
    override fun createCameraSessionForVideo(
        surfaceView: SurfaceView?, cameraDevice: CameraDevice,
        manualSettingsTargets: List<Surface>, outputTargets: List<Surface>
    ) {
        try {
            Logger.instance.debug(
                javaClass.simpleName,
                "Manual Settings Targets received: ${manualSettingsTargets.toTypedArray().contentToString()}"
            )
            Logger.instance.debug(
                javaClass.simpleName,
                "Output Targets received: ${outputTargets.toTypedArray().contentToString()}"
            )

            deviceCameraManager?.previewRequestBuilder =
                cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD)

            for (surface in manualSettingsTargets) {
                deviceCameraManager?.previewRequestBuilder!!.addTarget(surface)
            }
            deviceCameraManager?.startVideoCaptureSession(manualSettingsTargets)
        } catch (e: CameraAccessException) {
            e.printStackTrace()
            deviceCameraManager?.listener?.onRecoverableError(e)
        } catch (e: NullPointerException) {
            Logger.instance.info(javaClass.simpleName,
                "Something is null creating the camera session!", e)
        } catch (t: Throwable) {
            Logger.instance.info(javaClass.simpleName,
                "Camera2API illegal state: Is the camera device closed..?", t)
            deviceCameraManager?.listener?.onRecoverableError(t)
        }
    }

    /**
     * Picks the narrowest supported range that contains the NTSC rate. For example, if
     * ntscFPS(fps) gave 30 and the supported ranges were (15,30) and (30,30), both would contain
     * it, their widths would be 15 and 0, and (30,30) would be chosen. With no match,
     * VideoRecorder.defaultFpsRange is used.
     */
    override fun setupFPS(fps: Int, builder: CaptureRequest.Builder?) {
        try {
            val supportedFpsRanges = deviceCameraManager?.fpsRanges()!!
            // Prefer the narrowest supported range containing the NTSC rate, else the default range
            var fpsRange = supportedFpsRanges.filter {
                it.lower <= CameraSettings.ntscFPS(fps)
                        && it.upper >= CameraSettings.ntscFPS(fps)
            }.minByOrNull { it.upper - it.lower }

            if (fpsRange == null) {
                fpsRange = supportedFpsRanges.filter {
                    it.lower == CameraSettings.ntscFPS(fps)
                }.lastOrNull()
            }

            if (fpsRange == null) {
                fpsRange = supportedFpsRanges.firstOrNull {
                    it.upper == CameraSettings.ntscFPS(fps)
                }
            }

            // fpsRange is non-null from here on, so the logs below can read its bounds.
            fpsRange = fpsRange ?: VideoRecorder.defaultFpsRange

            // The frame duration is in nanoseconds and uses the requested fps, not the NTSC rate:
            // fps 30 gives 1000000000/30 ≈ 33,333,333 ns.
            builder?.run {
                set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, fpsRange)
                set(CaptureRequest.SENSOR_FRAME_DURATION, (1000000000f / fps).toLong())
            }

            Logger.instance.info(
                javaClass.simpleName,
                "Media Recorder - Using FPS $fps"
            )
            Logger.instance.info(
                javaClass.simpleName,
                "Video - Using FPS $fps (${fpsRange.lower}, ${fpsRange.upper})"
            )

        } catch (e: Exception) {
            // Any failure, including fpsRanges() returning null, leaves the builder unchanged and
            // is only logged.
            Logger.instance.info(javaClass.simpleName, "Failed to setup FPS", e)
        }
    }
}
