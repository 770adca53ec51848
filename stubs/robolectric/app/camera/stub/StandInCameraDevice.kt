/*
 * Makes Robolectric's camera2 shadows act like a working three-camera phone. register() adds
 * cameras with fixed characteristics and adds camcorder profiles for camera 0 only. The Session
 * shadow answers each request with a result from resultFor. It repeats a repeating request every
 * FRAME_MS on the request's handler and records that request's target surfaces in framed.
 * JpegImage supplies the bytes of the still frames that deliverImages pushes into ImageReaders.
 */
package app.camera.stub

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.Rect
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult
import android.hardware.camera2.TotalCaptureResult
import android.media.CamcorderProfile
import android.media.Image
import android.media.MediaRecorder
import android.os.Handler
import android.os.Looper
import android.util.Range
import android.util.Size
import android.util.SizeF
import android.view.Surface
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowCamcorderProfile
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowCameraManager
import org.robolectric.shadows.ShadowCaptureResult
import org.robolectric.shadows.ShadowImageReader
import org.robolectric.shadows.ShadowTotalCaptureResult
import org.robolectric.shadows.StreamConfigurationMapBuilder
import org.robolectric.util.ReflectionHelpers
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * STAND-IN for the phone's camera hardware under Robolectric (camera HAL and sensor). Robolectric's
 * own shadows open devices and sessions but deliver no capture results and no images. This adds
 * what a device would: cameras with their characteristics, a capture result for every request
 * (3A converged, focus locked when a focus trigger was sent; a repeating request produces one
 * every frame), onReady when the session's queue runs empty, and a JPEG frame in every ImageReader
 * a single request targets. It computes nothing of the app's.
 *
 * Use: StandInCameraDevice.register(context) and
 * `@Config(shadows = [StandInCameraDevice.Session::class, StandInCameraDevice.JpegImage::class])`, and under
 * the native graphics mode also Robolectric's `ShadowImageReader::class`, the reader these frames fill.
 */
object StandInCameraDevice {

    /** The 35 mm-sized sensor cameras of a three-lens phone: back standard, back tele, front. */
    class Lens(val id: String, val facing: Int, val focalLength: Float, val sensorOrientation: Int)

    val LENSES = listOf(
            Lens("0", CameraMetadata.LENS_FACING_BACK, 4.3f, 90),
            Lens("1", CameraMetadata.LENS_FACING_FRONT, 2.9f, 270),
            Lens("2", CameraMetadata.LENS_FACING_BACK, 6.0f, 90))

    val OUTPUT_SIZES = listOf(Size(3840, 2160), Size(1920, 1080), Size(1280, 720), Size(1440, 1080), Size(640, 480))
    val JPEG_SIZE = Size(4032, 3024)
    private const val FRAME_MS = 33L
    /** The HAL format that StreamConfigurationMap reports as ImageFormat.JPEG. */
    private const val HAL_PIXEL_FORMAT_BLOB = 0x21

    /** The surfaces that a repeating request has sent frames to, as a recorder's encoder sees them. */
    val framed: MutableSet<Surface> = java.util.Collections.synchronizedSet(java.util.Collections.newSetFromMap(java.util.WeakHashMap()))

    private fun targets(request: CaptureRequest): Collection<Surface> = ReflectionHelpers.callInstanceMethod(request, "getTargets")

    fun register(context: Context) {
        val manager = context.getSystemService(CameraManager::class.java)
        for (lens in LENSES) {
            Shadow.extract<ShadowCameraManager>(manager).addCamera(lens.id, characteristics(lens))
            if (lens.facing == CameraMetadata.LENS_FACING_BACK && lens.id == "0") registerCamcorderProfiles(0)
        }
    }

    fun characteristics(lens: Lens): CameraCharacteristics {
        val c = ShadowCameraCharacteristics.newCameraCharacteristics()
        val s = Shadow.extract<ShadowCameraCharacteristics>(c)
        val map = StreamConfigurationMapBuilder.newBuilder().apply {
            OUTPUT_SIZES.forEach { addOutputSize(it) }
            addOutputSize(HAL_PIXEL_FORMAT_BLOB, JPEG_SIZE)
            addOutputSize(ImageFormat.RAW_SENSOR, JPEG_SIZE)
        }.build()
        s.set(CameraCharacteristics.LENS_FACING, lens.facing)
        s.set(CameraCharacteristics.SENSOR_ORIENTATION, lens.sensorOrientation)
        s.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_FULL)
        s.set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES, intArrayOf(
                CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE,
                CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_MANUAL_SENSOR,
                CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_RAW))
        s.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, map)
        s.set(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS, floatArrayOf(lens.focalLength))
        s.set(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE, SizeF(5.6f, 4.2f))
        s.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, Rect(0, 0, JPEG_SIZE.width, JPEG_SIZE.height))
        s.set(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE, JPEG_SIZE)
        s.set(CameraCharacteristics.SENSOR_INFO_TIMESTAMP_SOURCE, CameraMetadata.SENSOR_INFO_TIMESTAMP_SOURCE_REALTIME)
        s.set(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES, arrayOf(Range(15, 30), Range(30, 30), Range(60, 60)))
        s.set(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES, intArrayOf(CameraMetadata.CONTROL_AF_MODE_AUTO,
                CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE, CameraMetadata.CONTROL_AF_MODE_OFF))
        s.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, lens.facing == CameraMetadata.LENS_FACING_BACK)
        s.set(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE, Range(50, 3200))
        s.set(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE, Range(100_000L, 1_000_000_000L))
        s.set(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE, Range(-12, 12))
        s.set(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP, android.util.Rational(1, 6))
        s.set(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE, 10f)
        s.set(CameraCharacteristics.LENS_INFO_HYPERFOCAL_DISTANCE, 0.5f)
        s.set(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, 8f)
        return c
    }

    /** CamcorderProfile.get looks the profiles up through the legacy camera list. */
    private fun registerCamcorderProfiles(cameraId: Int) {
        val info = android.hardware.Camera.CameraInfo().apply {
            facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK
            orientation = 90
        }
        ShadowCamera.addCameraInfo(cameraId, info)
        for ((quality, size) in listOf(CamcorderProfile.QUALITY_2160P to Size(3840, 2160),
                CamcorderProfile.QUALITY_1080P to Size(1920, 1080), CamcorderProfile.QUALITY_720P to Size(1280, 720),
                CamcorderProfile.QUALITY_HIGH to Size(3840, 2160))) {
            ShadowCamcorderProfile.addProfile(cameraId, quality, ShadowCamcorderProfile.createProfile(
                    30, quality, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, 20_000_000, 30,
                    size.width, size.height, MediaRecorder.AudioEncoder.AAC, 192_000, 48_000, 2))
        }
    }

    /** What the sensor's 3A reports for a request. */
    private fun resultFor(request: CaptureRequest): TotalCaptureResult {
        val result = ShadowTotalCaptureResult.newTotalCaptureResult()
        val s = Shadow.extract<ShadowCaptureResult>(result)
        val focusTriggered = request.get(CaptureRequest.CONTROL_AF_TRIGGER) == CaptureRequest.CONTROL_AF_TRIGGER_START
        // Focus locks at once on a trigger, and AE and AWB report converged on every result,
        // whereas a device reaches these states over several frames. Manual sensitivity, exposure
        // time and compensation are echoed back, with fixed defaults when a request leaves them
        // unset.
        s.set(CaptureResult.CONTROL_AF_STATE, if (focusTriggered) CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED
        else CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED)
        s.set(CaptureResult.CONTROL_AE_STATE, CaptureResult.CONTROL_AE_STATE_CONVERGED)
        s.set(CaptureResult.CONTROL_AWB_STATE, CaptureResult.CONTROL_AWB_STATE_CONVERGED)
        s.set(CaptureResult.SENSOR_SENSITIVITY, request.get(CaptureRequest.SENSOR_SENSITIVITY) ?: 100)
        s.set(CaptureResult.SENSOR_EXPOSURE_TIME, request.get(CaptureRequest.SENSOR_EXPOSURE_TIME) ?: 10_000_000L)
        s.set(CaptureResult.CONTROL_AE_EXPOSURE_COMPENSATION, request.get(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION) ?: 0)
        s.set(CaptureResult.LENS_APERTURE, 1.8f)
        return result
    }

    @Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl", isInAndroidSdk = false)
    class Session : ShadowCameraCaptureSessionImpl() {
        @org.robolectric.annotation.RealObject
        private lateinit var session: CameraCaptureSession
        private var sequence = 0
        private var repeating: Runnable? = null
        private var repeatingHandler: Handler? = null

        private fun handler(handler: Handler?) = handler ?: Handler(Looper.getMainLooper())

        @Implementation
        override fun setRepeatingRequest(request: CaptureRequest, callback: CameraCaptureSession.CaptureCallback?, handler: Handler?): Int {
            stopFrames()
            val h = handler(handler)
            val frame = object : Runnable {
                override fun run() {
                    framed.addAll(targets(request))
                    // Only onCaptureCompleted is sent. A device calls onCaptureStarted first and
                    // may also send partial results or onCaptureFailed, none of which happen here.
                    callback?.onCaptureCompleted(session, request, resultFor(request))
                    h.postDelayed(this, FRAME_MS)
                }
            }
            repeating = frame
            repeatingHandler = h
            h.postDelayed(frame, FRAME_MS)
            return ++sequence
        }

        @Implementation
        override fun capture(request: CaptureRequest, callback: CameraCaptureSession.CaptureCallback?, handler: Handler?): Int {
            handler(handler).post {
                deliverImages(request)
                callback?.onCaptureCompleted(session, request, resultFor(request))
                if (repeating == null) stateCallback()?.onReady(session)
            }
            return ++sequence
        }

        /**
         * onReady comes on the session's callback thread, the one its requests were sent with. With
         * nothing in flight it comes at once: a caller on another thread returns after it.
         */
        @Implementation
        protected fun stopRepeating() {
            val h = handler(repeatingHandler)
            stopFrames()
            val ready = CountDownLatch(1)
            h.post { stateCallback()?.onReady(session); ready.countDown() }
            // The platform's stopRepeating returns at once and reports onReady later. Here, a
            // caller on a thread other than the handler's blocks for up to one second until
            // onReady has run.
            if (h.looper != Looper.myLooper()) ready.await(1, TimeUnit.SECONDS)
        }

        @Implementation
        override fun close() {
            stopFrames()
            super.close()
        }

        private fun stopFrames() {
            repeating?.let { repeatingHandler?.removeCallbacks(it) }
            repeating = null
        }

        private fun stateCallback(): CameraCaptureSession.StateCallback? =
                ReflectionHelpers.getField(session, "mStateCallback")

        /** A still request fills each ImageReader it targets with one frame. */
        private fun deliverImages(request: CaptureRequest) {
            for (surface in targets(request)) {
                if (!surface.javaClass.name.endsWith("ShadowImageReader\$FakeSurface")) continue
                surface.unlockCanvasAndPost(surface.lockCanvas(null))
            }
        }
    }

    /** JPEG bytes for the planes of an image in a JPEG ImageReader. */
    @Implements(className = "android.media.ImageReader\$SurfaceImage", isInAndroidSdk = false)
    class JpegImage : ShadowImageReader.ShadowSurfaceImage() {
        @Implementation
        protected fun getPlanes(): Array<Image.Plane> {
            // The JPEG is a uniform gray picture at the image's size, at least 1 by 1, not camera
            // content.
            val bitmap = Bitmap.createBitmap(maxOf(1, width), maxOf(1, height), Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GRAY) }
            val bytes = ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
            val buffer = ByteBuffer.wrap(bytes)
            return arrayOf(object : Image.Plane() {
                override fun getRowStride() = 0
                override fun getPixelStride() = 0
                override fun getBuffer(): ByteBuffer = buffer
            })
        }
    }
}
