package com.renvara.momentprocamera

import android.os.Looper
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Runs the main looper until the condition holds (work of the use cases runs on Rx threads and
 * delivers on the main thread), failing after twenty seconds.
 */
fun await(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 20000
    while (!condition()) {
        if (System.currentTimeMillis() > end) fail("condition not met in time")
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

/**
 * Lets the main looper run what background threads post to it, rounds steps of 50 ms of its clock
 * with stepSleep ms of real time each, calling draw after each step as a display's refresh would.
 */
fun settle(rounds: Int = 20, stepSleep: Long = 25, draw: () -> Unit = {}) = repeat(rounds) {
    Thread.sleep(stepSleep)
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    draw()
}

/**
 * A back camera with a focal length, a sensor, RAW, frame-rate ranges and 16:9 recorder sizes.
 */
fun camera(id: String, focalLength: Float, front: Boolean = false): com.renvara.momentprocamera.data.domain.Camera {
    val c = org.robolectric.shadows.ShadowCameraCharacteristics.newCameraCharacteristics()
    shadowOf(c).apply {
        set(android.hardware.camera2.CameraCharacteristics.LENS_FACING,
            if (front) android.hardware.camera2.CameraCharacteristics.LENS_FACING_FRONT else android.hardware.camera2.CameraCharacteristics.LENS_FACING_BACK)
        set(android.hardware.camera2.CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS, floatArrayOf(focalLength))
        set(android.hardware.camera2.CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE, android.util.SizeF(6.0f, 4.5f))
        set(android.hardware.camera2.CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES,
            intArrayOf(android.hardware.camera2.CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_RAW))
        set(android.hardware.camera2.CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES,
            arrayOf(android.util.Range(15, 30), android.util.Range(30, 30), android.util.Range(60, 60)))
        set(android.hardware.camera2.CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
            org.robolectric.shadows.StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(android.util.Size(1920, 1080)).addOutputSize(android.util.Size(3840, 2160))
                .addOutputSize(android.util.Size(640, 480)).build())
    }
    return com.renvara.momentprocamera.data.domain.Camera(id, c, front)
}

/**
 * Fresh Rx worker threads and an empty PaperDB store for each test, so one test's leftover work
 * or data can't hold up or change another's.
 */
fun freshStore(context: android.content.Context) {
    io.reactivex.schedulers.Schedulers.shutdown()
    io.reactivex.schedulers.Schedulers.start()
    com.renvara.momentprocamera.base.data.storage.KeyValueDB(context)
    io.paperdb.Paper.book().destroy()
}

/** The phone's H.264 encoder, which takes its frames from a surface (Robolectric lists no codecs). */
fun addAvcEncoder() = org.robolectric.shadows.ShadowMediaCodecList.addCodec(
    org.robolectric.shadows.MediaCodecInfoBuilder.newBuilder().setName("avc.encoder").setIsEncoder(true)
        .setCapabilities(org.robolectric.shadows.MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
            .setMediaFormat(android.media.MediaFormat.createVideoFormat(android.media.MediaFormat.MIMETYPE_VIDEO_AVC, 3840, 2160))
            .setIsEncoder(true)
            .setColorFormats(intArrayOf(android.media.MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface)).build())
        .build())
