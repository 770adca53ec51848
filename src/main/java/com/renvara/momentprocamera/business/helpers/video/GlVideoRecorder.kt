/*
 * Records camera video by passing camera frames through a GL preview renderer and into a video
 * encoder and an audio encoder that write to one muxed file. createCameraSessionForVideo has to
 * run first. It builds the renderer, and once the renderer's surface texture exists it sizes that
 * texture and opens a record-template capture session that targets it. startRecording then stops
 * any active recording, reconfigures the renderer, builds a fresh muxer with its encoders, and
 * starts it on the main handler. The encoder listener gives the video encoder to the renderer when
 * the encoder is prepared and takes it back when it stops.
 */
package com.renvara.momentprocamera.business.helpers.video

import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CaptureRequest
import android.opengl.GLSurfaceView
import android.util.Size
import android.view.Surface
import android.view.SurfaceView
import com.renvara.base.utils.android.Logger
import com.renvara.base.utils.data.FilesUtil
import com.renvara.momentprocamera.business.helpers.DeviceCameraManager
import com.renvara.momentprocamera.business.helpers.video.desqueezing.live.AudioEncoder
import com.renvara.momentprocamera.business.helpers.video.codec.MediaEncoder
import com.renvara.momentprocamera.business.helpers.video.codec.MediaMuxerCaptureWrapper
import com.renvara.momentprocamera.business.helpers.video.codec.MediaVideoEncoder
import com.renvara.momentprocamera.business.helpers.video.gl.preview.GlPreviewRenderer
import com.renvara.momentprocamera.core.media.output.files.MediaProvider
import com.renvara.momentprocamera.data.domain.CameraSettings
import com.renvara.momentprocamera.persistence.store.StorageHelper
import java.util.Arrays
import kotlin.concurrent.thread

class GlVideoRecorder(
        val deviceCameraManager: DeviceCameraManager,
        storageHelper: StorageHelper) : VideoRecorder {
  /**
   * Replaced on every recording start by prepareMediaMuxer, and used by setupFPS to apply the
   * chosen frame rate.
   */
  private var videoEncoder: MediaVideoEncoder? = null

  private var mediaMuxer: MediaMuxerCaptureWrapper? = null
  /**
   * Path of the file being written, kept so stopRecording can report it to the listener.
   */
  private var outputFilePath: String? = null
  private var glRenderer: GlPreviewRenderer? = null

  /**
   * glRenderer is still null here, so this call only logs.
   */
  init {
    resetRecorder()
  }

  private fun storageDir() = MediaProvider.getDirectory("Moment/")

  private fun videoFileResolution() = deviceCameraManager.videoDesiredSize()

  override fun release() {
    glRenderer?.release()
    Logger.info(javaClass.simpleName, "Video Recorder Released")
  }

  /**
   * Releases the current renderer but leaves the field pointing at it until the caller replaces
   * it. With parallel set, the release runs on its own thread so the caller can build a new
   * renderer without waiting.
   */
  private fun resetRecorder(parallel: Boolean = false) {
    val old = glRenderer

    Logger.info(GlVideoRecorder::class.java.simpleName, "Released GLRenderer instance")
    if (old != null) {
      if (parallel) {
        thread(name = "ReleaseMediaRecorder") {
          old.release()
        }
      } else {
        old.release()
      }
    }
  }

  /**
   * Does nothing when there is no camera device or the preview is not ready. A null listener
   * throws here, outside the try block, so the caller gets that exception.
   */
  override fun startRecording() {
    if (deviceCameraManager.cameraDevice != null) {
      if (deviceCameraManager.listener?.isPreviewReady() ?: throw NullPointerException()) {
        try {
          Logger.info(javaClass.simpleName, "Video Recording Requested: " + javaClass.simpleName)

          val videoSize = videoFileResolution()

          // Finishes any running recording before the mediaMuxer and outputFilePath fields are
          // overwritten below.
          stopRecording()

          // Throws when there is no renderer or preview texture; the catch below reports that as a
          // video error.
          prepareGlRendererForRecording(videoSize, glRenderer?.previewTexture()?.surfaceTexture ?: throw NullPointerException())
          prepareMediaMuxer(videoSize, deviceCameraManager.isAnamorphic())
          // The muxer starts on the main handler; if starting fails, the recording state is rolled
          // back before the error is reported.
          VideoRecorder.mainHandler.post {
            try {
              deviceCameraManager.listener?.onVideoRecordingStart()
              mediaMuxer?.startRecording()
              deviceCameraManager.onVideoRecordingStarted()
            } catch (error: Throwable) {
              deviceCameraManager.onRecordingFinished()
              deviceCameraManager.listener?.onVideoError(error)
            }
          }
        } catch (error: Exception) {
          deviceCameraManager.listener?.onVideoError(error)
        }
      }
    }
  }

  /**
   * Calling this while idle is a no-op. Recording state is cleared before the muxer stops, so it
   * ends up cleared even if the stop throws.
   */
  override fun stopRecording(restartCamera: Boolean) {
    try {
      if (!deviceCameraManager.isRecording()) {
        return
      }
      deviceCameraManager.onRecordingFinished()
      mediaMuxer?.stopRecording()
      deviceCameraManager.listener?.onVideoRecordingStop(outputFilePath ?: throw NullPointerException(), restartCamera)
    } catch (error: Throwable) {
      deviceCameraManager.listener?.onVideoError(error)
    }
  }

  /**
   * startCameraSession runs only from the surface texture callback, so the capture session never
   * opens before the texture exists. The view must be a GLSurfaceView, or the cast throws.
   */
  private fun initGlRenderer(glSurfaceView: SurfaceView, videoResolution: Size, startCameraSession: (Surface) -> Unit) {
    resetRecorder(true)

    Logger.info(GlVideoRecorder::class.java.simpleName, "Creating GLRenderer")
    glRenderer = GlPreviewRenderer()
    glRenderer!!.attach(glSurfaceView as GLSurfaceView)
    glRenderer?.setSurfaceTextureListener(object : GlPreviewRenderer.SurfaceTextureListener {
      override fun onSurfaceTextureCreated(surfaceTexture: SurfaceTexture) {
        prepareGlRendererForRecording(videoResolution, surfaceTexture)
        startCameraSession(Surface(surfaceTexture))
      }
    })
    deviceCameraManager.listener?.onRendererCreated()
  }

  /**
   * Sizes both the given texture and the renderer's own preview texture to the video size. The
   * rotation hint read here is only logged, because the renderer is set to rotation 0 and
   * orientation is passed to the muxer as a hint instead.
   */
  private fun prepareGlRendererForRecording(videoSize: Size, surfaceTexture: SurfaceTexture) {
    surfaceTexture.setDefaultBufferSize(videoSize.width, videoSize.height)

    val rotation = deviceCameraManager.rotationHint()
    glRenderer?.setVideoSize(Size(videoSize.width, videoSize.height))
    val width = videoSize.width.toFloat()
    val height = videoSize.height.toFloat()
    // Renderer configuration is posted to the main handler, so it may run after this method
    // returns.
    VideoRecorder.mainHandler.post {
      Logger.info(javaClass.simpleName, "Rotation hint for Video: $rotation")

      glRenderer?.setRotation(0)
      glRenderer?.configure(
          width,
          height,
          false,
          true,
          glRenderer?.previewTexture()?.surfaceTexture)
    }

    glRenderer?.previewTexture()?.surfaceTexture?.setDefaultBufferSize(videoSize.width, videoSize.height)
  }

  /**
   * Order matters here: the muxer comes first, then the video and audio encoders built on it, then
   * the frame-rate request, and only then prepare; location and orientation are set after prepare.
   * Note that the video encoder receives height before width.
   */
  private fun prepareMediaMuxer(videoSize: Size, isAnamorphic: Boolean) {
    val videoFilePath = FilesUtil.generateNewPictureFilePath(
        "VID_AD_",
        VideoFileNames.getFileExtension(),
        storageDir())
    outputFilePath = videoFilePath
    // When the muxer reports the file is ready, the path goes to the listener with null as the
    // second argument.
    mediaMuxer = MediaMuxerCaptureWrapper(videoFilePath) { deviceCameraManager.listener?.onVideoFileReady(videoFilePath, null) }

    val muxerTag = GlVideoRecorder::class.java.simpleName

    Logger.info(muxerTag, "Prepairing media muxer - GLRenderer is $glRenderer and (${glRenderer?.outputWidth()},${glRenderer?.outputHeight()})")
    videoEncoder = MediaVideoEncoder(
        mediaMuxer,
        mediaEncoderListener,
        deviceCameraManager,
        videoSize.height,
        videoSize.width,
        false,
        false,
        glRenderer?.outputWidth() ?: throw NullPointerException(),
        glRenderer?.outputHeight() ?: throw NullPointerException(),
        isAnamorphic)

    AudioEncoder(
        mediaMuxer,
        mediaEncoderListener)

    deviceCameraManager.requestFPSUpdate()

    mediaMuxer?.prepare()

    // Location is optional; without one the muxer is left untouched.
    val location = deviceCameraManager.listener?.gatherLastKnownLocation()
    if (location != null) {
      mediaMuxer?.setLocation(
          location.latitude.toFloat(),
          location.longitude.toFloat())
      Logger.info(muxerTag, "Video Recorder with location $location")
    }

    val orientationHint = deviceCameraManager.rotationHint()
    Logger.info(muxerTag, "size Orientation hint $orientationHint")
    mediaMuxer?.setOrientationHint(orientationHint)
  }

  /**
   * Set frame rate @link{[com.renvara.momentprocamera.business.helpers.video.codec.MediaVideoEncoder]}
   **/
  override fun setupFPS(fpsRate: Int, previewRequestBuilder: CaptureRequest.Builder?) {
    // The encoder's frame rate is set before the range search, so it stays set even if the search
    // throws. Errors here are only logged.
    try {
      videoEncoder?.setFrameRate(fpsRate)
      val range = (deviceCameraManager.fpsRanges() ?: throw NullPointerException()).run {
        val initialFPS = CameraSettings.ntscFPS(fpsRate)

        // Keeps each range that contains the target. For a target of 30 with ranges (15,30),
        // (30,30) and (24,60), all three match; their widths are 15, 0 and 36, so (30,30) is
        // chosen.
        val exactRanges = this.filter {
          (it.lower <= initialFPS && it.upper >= initialFPS)
        }

        // Prefer the narrowest range that contains the target FPS
        val range = exactRanges.minByOrNull { it.upper - it.lower }

        range?: run {
          val ranges = this.filter {
            (it.lower <= initialFPS && it.upper >= initialFPS)
          }

          return@run if (ranges.isEmpty()) {
            // No range holds the target, so the recorders' default range is used.
            VideoRecorder.defaultFpsRange
          } else {
            val rangesWithExactInitialFPS = ranges.filter { it.lower == initialFPS }
            if (rangesWithExactInitialFPS.isEmpty()) {
              ranges.first()
            } else {
              rangesWithExactInitialFPS.first()
            }
          }
        }
      }
      previewRequestBuilder?.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, range)
      // Frame duration is in nanoseconds: 1e9 / 30 gives 33,333,333 ns.
      previewRequestBuilder?.set(CaptureRequest.SENSOR_FRAME_DURATION, (1000000000 / fpsRate.toFloat()).toLong())

      Logger.info(javaClass.simpleName,
          "Video - Using FPS $fpsRate (${range.lower}, ${range.upper}) " +
              " & Frame duration ${(1000 / fpsRate.toFloat())} msecs with initial input FPS = MAX From View")
    } catch (exception: Exception) {
      Logger.error(GlVideoRecorder::class.java.simpleName, "Failed to setup FPS", exception)
    }
  }

  /**
   * The session keeps the preview outputs beside the recording surface.
   */
  private fun useRecordingSurfaceOnly() = false

  /**
   * Always reads as null; assigned values are discarded.
   */
  override var videoSession: CameraCaptureSession?
    get() = null
    set(value) {}

  override fun createCameraSessionForVideo(surfaceView: SurfaceView?, cameraDevice: CameraDevice, manualSettingsTargets: List<Surface>, outputTargets: List<Surface>) {
    val tag = GlVideoRecorder::class.java.simpleName
    // A null surface view throws before any renderer is built.
    initGlRenderer(surfaceView ?: throw NullPointerException(), deviceCameraManager.videoDesiredSize()) { recordingSurface ->
      try {

        Logger.debug(tag, "Manual Settings Targets received: ${Arrays.toString(manualSettingsTargets.toTypedArray())}")
        Logger.debug(tag, "Output Targets received: ${Arrays.toString(outputTargets.toTypedArray())}")

        // The new request replaces the manager's shared builder, which setupFPS and other preview
        // code then edit.
        deviceCameraManager.previewRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD)

        if (!useRecordingSurfaceOnly()) {
          manualSettingsTargets.forEach {
            deviceCameraManager.previewRequestBuilder?.addTarget(it) ?: throw NullPointerException()
          }
        }

        // The recording surface is always a request target, so frames reach the renderer and
        // encoder.
        deviceCameraManager.previewRequestBuilder?.addTarget(recordingSurface) ?: throw NullPointerException()
        deviceCameraManager.startVideoCaptureSession(
            if (useRecordingSurfaceOnly()) {
              listOf(recordingSurface)
            } else {
              // Session outputs are the caller's targets plus the recording surface; the caller's
              // list itself is copied, not changed.
              outputTargets.toMutableList().apply { add(recordingSurface) }
            })
      } catch (error: Exception) {
        // Failures during request or session setup are reported as a session failure, not as a
        // video error.
        Logger.error(tag, "Failed to create capture session: ${error.localizedMessage}", error)
        deviceCameraManager.listener?.onVideoSessionFailure()
      }
    }
  }

  /**
   * Links the video encoder's lifecycle to the renderer so frames are fed only while an encoder is
   * prepared; audio encoder events pass through without effect.
   */
  private val mediaEncoderListener = object : MediaEncoder.MediaEncoderListener {
    override fun onPrepared(encoder: MediaEncoder) {
      Logger.debug("TAG", "onPrepared:encoder=$encoder")

      if (encoder is MediaVideoEncoder) {
        this@GlVideoRecorder.glRenderer?.setVideoEncoder(encoder)
      }
    }

    override fun onStopped(encoder: MediaEncoder) {
      Logger.debug("TAG", "onStopped:encoder=$encoder")
      if (encoder is MediaVideoEncoder)
        this@GlVideoRecorder.glRenderer?.setVideoEncoder(null)
    }
  }
}
