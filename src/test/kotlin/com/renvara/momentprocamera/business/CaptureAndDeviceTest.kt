/*
 * Feeds hand-built capture results and fake camera lists through two use cases and checks what
 * they make of them. The first test connects CaptureTakenUseCase to a GetCameraSettingsUseCase
 * over a fresh store. It pushes Robolectric capture results through it, then reads the settings
 * object it fetched beforehand, so it relies on the use case writing into those shared settings in
 * place. The second test registers three cameras with the shadow CameraManager and checks how
 * SupportedFeaturesUseCase sorts them into rear and front lenses, with resolutions and frame
 * rates.
 */
package com.renvara.momentprocamera.business

import android.content.Context
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureResult
import android.hardware.camera2.params.RggbChannelVector
import org.robolectric.RuntimeEnvironment
import com.renvara.momentprocamera.await
import com.renvara.momentprocamera.freshStore
import com.renvara.momentprocamera.base.data.storage.KeyValueDB
import com.renvara.momentprocamera.business.helpers.DeviceCapabilitiesManager
import com.renvara.momentprocamera.business.usecases.*
import com.renvara.momentprocamera.camera
import com.renvara.momentprocamera.persistence.repository.CameraSettingsRepository
import io.reactivex.functions.Consumer
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowCaptureResult

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CaptureAndDeviceTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        freshStore(context)
    }

    @Test
    fun captureTakenCopiesIsoWhiteBalanceExposureAndShutterIntoAutoControls() {
        val get = GetCameraSettingsUseCase(CameraSettingsRepository(KeyValueDB(context)))
        val done = mutableListOf<SettingChangedByHardware>()
        // Each handled result emits one SettingChangedByHardware to this consumer, and the helper
        // below counts these emissions to know when a result has been applied.
        val captureTaken = CaptureTakenUseCase(get).apply { register(Consumer { done += it }) }
        fun capture(vararg values: Pair<CaptureResult.Key<*>, Any>) {
            val result = ShadowCaptureResult.newCaptureResult()
            @Suppress("UNCHECKED_CAST")
            values.forEach { (key, value) -> shadowOf(result).set(key as CaptureResult.Key<Any>, value) }
            // The target count is fixed before execute, so the wait ends only after this call's
            // own emission, not an earlier one.
            val expected = done.size + 1
            captureTaken.execute(SettingChangedByHardware(result, null))
            await { done.size == expected }
        }
        // Fetched once and never fetched again: every assertion below reads this same instance.
        val s = get.currentSettings()
        // The exposure time is in nanoseconds, so 10,000,000 ns is 1/100 s, and the shutter
        // setting "S" is expected to read 100.
        capture(CaptureResult.SENSOR_SENSITIVITY to 800, CaptureResult.SENSOR_EXPOSURE_TIME to 10_000_000L,
            CaptureResult.CONTROL_AE_EXPOSURE_COMPENSATION to 1, CaptureResult.COLOR_CORRECTION_GAINS to RggbChannelVector(2f, 1f, 1f, 1.5f))
        assertEquals(800f, s.settingValue("ISO"))
        assertEquals(100f, s.settingValue("S"))
        assertEquals(1f, s.settingValue("EV"))
        assertTrue(s.settingValue("WB")!! > 0f)

        // A manual control keeps its value, ISO is clamped to its range, and a result without an
        // exposure time leaves the shutter as it was.
        s.manualSetup(s.findAdvancedOption("EV")!!, -1f)
        // An ISO of 50 lies below the ISO range, so ISO is expected to become 100; the EV of 2 is
        // ignored because EV was set by hand.
        capture(CaptureResult.SENSOR_SENSITIVITY to 50, CaptureResult.CONTROL_AE_EXPOSURE_COMPENSATION to 2)
        assertEquals(-1f, s.settingValue("EV"))
        assertEquals(100f, s.settingValue("ISO"))
        assertEquals(100f, s.settingValue("S"))
    }

    @Test
    fun supportedFeaturesTurnCameraCharacteristicsIntoLenses() {
        val manager = context.getSystemService(CameraManager::class.java)
        listOf(camera("0", 5.0f), camera("1", 2.0f, front = true), camera("2", 15.0f)).forEach {
            shadowOf(manager).addCamera(it.cameraId, it.characteristics)
        }
        val features = SupportedFeaturesUseCase(DeviceCapabilitiesManager(manager)).collectSupportedFeatures()

        // The front camera "1" is expected as "Ultra Wide" and the two rear ones as Wide and then
        // Tele, in this order.
        assertEquals(listOf("Wide", "Tele"), features.rearLenses.list.map { it.name })
        assertEquals(listOf("Ultra Wide"), features.frontLenses.list.map { it.name })
        assertTrue(features.supportRaw())
        val rear = features.rearLenses.list[0]
        // Resolutions are compared as strings through parseResolution; the first one carries the
        // 30 and 60 fps checked next.
        assertEquals(listOf("1920x1080", "3840x2160"), rear.resSupported.map { it.parseResolution() })
        assertEquals(listOf(30, 60), rear.resSupported[0].fpsSupported)
    }
}
