/*
 * Robolectric tests for three things: sensor readings that DeviceRotationManager turns into
 * OrientationChangeUseCase events, Mp4DesqueezingService turning a VID_A_ clip into a VID_AD_ one,
 * and the file prefix chosen for each external lens. HeldMediaExtractor stops one source's
 * composition at its first sample until the test opens a shared latch. That lets a test watch the
 * service while a composer thread is still busy. waitFor advances the main looper while it polls,
 * because the service's broadcasts come from composer threads and its toasts run on the main
 * looper.
 */
package com.renvara.momentprocamera.business.helpers

import android.app.Application
import android.app.NotificationManager
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.media.MediaExtractor
import android.media.MediaFormat
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.renvara.momentprocamera.business.helpers.video.VideoFileNames
import com.renvara.momentprocamera.business.helpers.video.desqueezing.postprocessing.Mp4DesqueezingService
import com.renvara.momentprocamera.addAvcEncoder
import com.renvara.momentprocamera.business.usecases.OrientationChangeUseCase
import com.renvara.momentprocamera.data.domain.CameraSettings
import io.reactivex.functions.Consumer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.nio.ByteBuffer
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** Holds the composing of the source [held] at its first sample until [release] opens, as a long encode would. */
@Implements(MediaExtractor::class)
class HeldMediaExtractor : ShadowMediaExtractor() {
    /**
     * Only the String overload of setDataSource records this, so a source opened any other way
     * leaves it null and is never held.
     */
    private var path: String? = null

    @Implementation
    override fun setDataSource(path: String) {
        this.path = path
        super.setDataSource(path)
    }

    @Implementation
    override fun readSampleData(byteBuf: ByteBuffer, offset: Int): Int {
        // Each sample read of the held path blocks the composer's thread until the latch opens,
        // for at most 20 seconds per read. The latch lives in the companion and is never reset, so
        // once it is counted down every later read passes straight through.
        if (path == held) release.await(20, TimeUnit.SECONDS)
        return super.readSampleData(byteBuf, offset)
    }

    companion object {
        /**
         * The test thread writes this and the composer thread reads it, hence volatile; null holds
         * nothing.
         */
        @Volatile var held: String? = null
        val release = CountDownLatch(1)
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OrientationAndDesqueezeTest {

    private val context: Application = RuntimeEnvironment.getApplication()

    /**
     * Polls condition until it is true. Each round advances the main looper by 10 ms of shadow
     * time and sleeps 5 ms of real time so background threads can progress. After 20 s of
     * wall-clock time, check throws an IllegalStateException naming what.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(5)
        }
    }

    @Test
    fun sensorReadingsBecomeOrientationHorizonSkyAndMacroEvents() {
        val sensorManager = context.getSystemService(SensorManager::class.java)
        // Creates one shadow sensor per type and registers it with the shadow manager so
        // DeviceRotationManager can find it; send picks the sensor from this map by type.
        val sensors = listOf(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_ORIENTATION)
                .associateWith { ShadowSensor.newInstance(it).also { s -> shadowOf(sensorManager).addSensor(s) } }
        val useCase = OrientationChangeUseCase()
        val events = CopyOnWriteArrayList<String>()
        useCase.register(Consumer {
            // Events become strings so the assertions can match text such as device 90; the
            // horizon rotation is truncated to an Int.
            events.add(when (it) {
                is OrientationChangeUseCase.DeviceOrientationEvent -> "device ${it.orientation}"
                is OrientationChangeUseCase.HorizonLevelChangedOrientationEvent -> "horizon ${it.rotation.toInt()}"
                is OrientationChangeUseCase.SkyLevelOrientationEvent -> "sky"
                is OrientationChangeUseCase.MacroLevelOrientationEvent -> "macro"
                else -> "other"
            })
        })
        val rotationManager = DeviceRotationManager(sensorManager, useCase)
        rotationManager.start()
        // Delivers one reading synchronously to the registered listeners; every reading carries
        // timestamp 1.
        fun send(type: Int, vararg values: Float) = shadowOf(sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensors.getValue(type)).setValues(values).setTimestamp(1).build())

        send(Sensor.TYPE_MAGNETIC_FIELD, 0f, 30f, -40f)
        send(Sensor.TYPE_ACCELEROMETER, 9.81f, 0f, 0.5f)
        // A hundred identical readings hold one pose. The horizon and macro events asserted below
        // are expected from this phase, and the awaited sky event from the pitch of 120 sent
        // afterwards.
        repeat(100) { send(Sensor.TYPE_ORIENTATION, 0f, -10f, 60f) }
        send(Sensor.TYPE_ACCELEROMETER, 9.81f, 0f, 0.5f)
        send(Sensor.TYPE_ORIENTATION, 0f, 120f, 5f)
        waitFor("events") { events.contains("sky") }
        rotationManager.stop()

        assertTrue(events.toString(), events.contains("device 90"))
        assertTrue(events.toString(), events.contains("horizon 90"))
        assertTrue(events.toString(), events.contains("macro"))
    }

    @Test
    fun anamorphicVideoIsDesqueezedIntoAVidAdFileThatIsPublishedAndAnnounced() {
        val movies = File(context.filesDir, "DCIM/Moment").apply { mkdirs() }
        val source = File(movies, "VID_A_20240101_120000.000.mp4").apply { writeBytes(ByteArray(64)) }
        val format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1440, 1080).apply {
            setLong(MediaFormat.KEY_DURATION, 1_000_000L)
        }
        // Registers a track for the source's path, so the extractor reports a one-second
        // (1_000_000 µs) 1440x1080 AVC video with 512 sample bytes, although the file holds only
        // 64 zero bytes.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(source.absolutePath), format, ByteArray(512) { it.toByte() })
        addAvcEncoder()

        val intent = Intent(context, Mp4DesqueezingService::class.java).putExtra("VIDEO_PATH", source.absolutePath)
        val service = Robolectric.buildService(Mp4DesqueezingService::class.java, intent).create().get()
        // Building the service only creates it, so the start is delivered by hand with start id 7.
        service.onStartCommand(intent, 0, 7)
        val app = shadowOf(context)
        // The end broadcast comes from the composer's thread; the toast is posted to the main thread
        waitFor("end broadcast and toast") { app.broadcastIntents.any { it.action.startsWith("com.renvara.momentprocamera.ACTION_DESQUEEZING_") }
                && ShadowToast.getTextOfLatestToast() != null }
        // The toast text doubles as the failure message, so a wrong toast shows what was shown.
        assertEquals(ShadowToast.getTextOfLatestToast(), "Desqueezed video saved", ShadowToast.getTextOfLatestToast())

        // The result keeps the source's name with VID_A_ turned into VID_AD_, in the same folder.
        val desqueezed = File(movies, "VID_AD_20240101_120000.000.mp4")
        assertTrue(desqueezed.exists())
        assertNotNull(context.getSystemService(NotificationManager::class.java)
                .getNotificationChannel("com.renvara.momentprocamera.CHANNEL_ID_FOREGROUND"))
        assertTrue(shadowOf(service).isForegroundStopped)
        val done = app.broadcastIntents.single { it.action == "com.renvara.momentprocamera.ACTION_DESQUEEZING_COMPLETED" }
        assertEquals(source.absolutePath, done.getStringExtra("VIDEO_PATH"))
        // Once its video is done, the source path is gone from the Desqueezing_Video_List
        // preferences.
        assertFalse(context.getSharedPreferences("Desqueezing_Video_List", 0).contains(source.absolutePath))
    }

    @Test
    @Config(shadows = [HeldMediaExtractor::class])
    fun theServiceStaysInTheForegroundUntilItsLastQueuedVideoIsDesqueezed() {
        val movies = File(context.filesDir, "DCIM/Moment").apply { mkdirs() }
        val format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1440, 1080).apply {
            setLong(MediaFormat.KEY_DURATION, 1_000_000L)
        }
        val (first, second) = listOf("VID_A_1.mp4", "VID_A_2.mp4").map { name ->
            File(movies, name).apply { writeBytes(ByteArray(64)) }
                    .also { ShadowMediaExtractor.addTrack(DataSource.toDataSource(it.absolutePath), format, ByteArray(512)) }
        }
        addAvcEncoder()
        HeldMediaExtractor.held = first.absolutePath
        val service = Robolectric.buildService(Mp4DesqueezingService::class.java).create().get()
        for ((id, source) in listOf(1 to first, 2 to second)) {
            service.onStartCommand(Intent(context, Mp4DesqueezingService::class.java).putExtra("VIDEO_PATH", source.absolutePath), 0, id)
        }
        val app = shadowOf(context)
        // A source counts as done once any broadcast carries its VIDEO_PATH, whatever the action.
        fun desqueezed(source: File) = app.broadcastIntents.any { it.getStringExtra("VIDEO_PATH") == source.absolutePath }
        // Counts the live threads named GpuMp4Composer, which tells whether the held clip is still
        // composing.
        fun composers() = Thread.getAllStackTraces().keys.count { it.name == "GpuMp4Composer" && it.isAlive }

        // The second video finishes while one composer is still alive, which shows the clips
        // compose on separate threads. The service must not leave the foreground for that earlier
        // finish.
        waitFor("second video desqueezed, first still composing") { desqueezed(second) && composers() == 1 }
        assertFalse(shadowOf(service).isForegroundStopped)

        HeldMediaExtractor.release.countDown()
        // The foreground is stopped only after the last queued video ends and no composer remains.
        waitFor("first video desqueezed") { desqueezed(first) && composers() == 0 }
        assertTrue(shadowOf(service).isForegroundStopped)
    }

    @Test
    fun videoFilePrefixFollowsTheExternalLensWithAnamorphicFirst() {
        val settings = CameraSettings()
        // The same settings object is changed on each pass, so each prefix is read with just that
        // lens selected.
        val prefixes = CameraSettings.ExternalLens.values().associateWith {
            settings.selectExternalLens(it)
            VideoFileNames.getFilePrefix(settings)
        }
        assertEquals(mapOf(CameraSettings.ExternalLens.NO_LENS to "VID_", CameraSettings.ExternalLens.WIDE to "VID_W_",
                CameraSettings.ExternalLens.TELE to "VID_T_", CameraSettings.ExternalLens.MACRO to "VID_M_",
                CameraSettings.ExternalLens.SUPERFISH to "VID_S_", CameraSettings.ExternalLens.FISHEYE to "VID_F_",
                CameraSettings.ExternalLens.ANAMORPHIC to "VID_A_"), prefixes)
        // settings still holds the lens from the loop's last pass, the last value of values();
        // with desqueezed set, the prefix is VID_AD_.
        assertEquals("VID_AD_", VideoFileNames.getFilePrefix(settings, desqueezed = true))
    }
}
