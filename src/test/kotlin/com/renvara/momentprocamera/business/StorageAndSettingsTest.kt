/*
 * Checks that settings and preferences survive in KeyValueDB and that the camera-settings use
 * cases change and save one shared CameraSettings. It also checks two storage helpers: the
 * low-space check and media deletion. Every read of saved settings goes through stored(), so it
 * sees only what reached the store. The chain test connects the use cases in layers.
 * SetCameraSettingsUseCase listens to GetCameraSettingsUseCase, ActionCameraUseCase drives the
 * setter, and reset and mode switching sit on top of those.
 */
package com.renvara.momentprocamera.business

import android.Manifest
import android.app.Activity
import android.content.Context
import android.os.Environment
import com.renvara.base.utils.android.DeviceUtils
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.RuntimeEnvironment
import com.renvara.momentprocamera.await
import com.renvara.momentprocamera.freshStore
import com.renvara.momentprocamera.camera
import com.renvara.momentprocamera.base.data.StringResponse
import com.renvara.momentprocamera.base.data.storage.KeyValueDB
import com.renvara.momentprocamera.business.usecases.*
import com.renvara.momentprocamera.data.domain.*
import com.renvara.momentprocamera.data.domain.CameraSettings.FlashMode
import com.renvara.momentprocamera.data.domain.CameraSettings.GridMode
import com.renvara.momentprocamera.persistence.repository.CameraSettingsRepository
import com.renvara.momentprocamera.persistence.repository.UserPreferencesRepository
import com.renvara.momentprocamera.persistence.store.StorageHelper
import io.reactivex.functions.Consumer
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class StorageAndSettingsTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        freshStore(context)
    }

    /**
     * Builds a new repository and KeyValueDB on each call, so no in-memory state from earlier
     * instances can answer in place of the store.
     */
    private fun stored() = CameraSettingsRepository(KeyValueDB(context)).loadSettings()

    @Test
    fun settingsAndPreferencesPersistAndANewRepositoryReadsThemBack() {
        val preferences = UserPreferencesRepository(KeyValueDB(context))
        assertTrue(preferences.getPreferences().isFirstTimeOpen)
        preferences.setFirstTimeOpen(false)
        preferences.setBitRateOption(UserPreferences.BITRATE.HIGH)
        preferences.setLocationFolder(File("/sdcard/DCIM/Elsewhere"))
        // One nextGridMode from the defaults is expected to give SQUARE, and setting ISO by hand
        // is expected to mark it as not auto.
        val settings = CameraSettings().apply { nextGridMode(); manualSetup(findAdvancedOption("ISO")!!, 400f) }
        CameraSettingsRepository(KeyValueDB(context)).set(settings)

        val reread = UserPreferencesRepository(KeyValueDB(context)).preferences()
        assertFalse(reread.isFirstTimeOpen)
        assertEquals(UserPreferences.BITRATE.HIGH, reread.bitRateOption)
        assertEquals(File("/sdcard/DCIM/Elsewhere"), reread.locationFolder)
        assertEquals(GridMode.SQUARE, stored().gridMode)
        assertEquals(400f, stored().settingValue("ISO"))
        assertFalse(stored().isSettingAuto("ISO"))
    }

    @Test
    fun cameraSettingsChainChangesAndSavesTheSharedSettings() {
        val repository = CameraSettingsRepository(KeyValueDB(context))
        val get = GetCameraSettingsUseCase(repository)
        // Registered on get, so each settings emission reaches the setter, which saves it.
        val set = SetCameraSettingsUseCase(repository, get).also { get.register(it) }
        val action = ActionCameraUseCase(set)
        val reset = ResetSettingsUseCase(action, get)
        val switch = SwitchCameraModeUseCase(set, reset)
        val emitted = mutableListOf<CameraSettings>()
        get.register(Consumer { emitted += it })
        // Emission is asynchronous, so the settings object is taken only after the first emission
        // arrives.
        get.execute(null)
        await { emitted.isNotEmpty() }
        val settings = get.currentSettings()

        // Each event type is sent once, in this order, and the wait below expects the saved result
        // of all six together.
        listOf(CameraSettingsEventType.SETTING_CHANGE_FLASH, CameraSettingsEventType.SETTING_CHANGE_GRID,
            CameraSettingsEventType.SETTING_CHANGE_DELAY, CameraSettingsEventType.SETTING_CHANGE_FORMAT,
            CameraSettingsEventType.SETTING_CHANGE_FPS, CameraSettingsEventType.SETTING_CHANGE_VIDEO_RESOLUTION)
            .forEach { action.execute(CameraSettingsEvent(it, settings)) }
        // Polls the store rather than the settings object, so it passes only once the changes are
        // saved; FORMAT is expected to show as raw mode and VIDEO_RESOLUTION as ultra HD.
        await { stored().run { flashMode == FlashMode.AUTO && gridMode == GridMode.SQUARE && delay() == 3000 &&
                isRawMode && fpsMode == CameraSettings.FpsMode.FPS48 && isUltraHDResolution } }

        settings.manualSetup(settings.findAdvancedOption("WB")!!, 5000f)
        reset.execute(null)
        // Waits on the in-memory settings, since the reset is checked there and not in the store.
        await { settings.isSettingAuto("WB") }

        switch.execute(settings)
        await { stored().isVideoMode }

        // Two cameras, "0" and "2"; NextDualLensModeUseCase is then expected to emit a Device
        // whose lens mode is the wide lens.
        val cameras = listOf(camera("0", 4.0f), camera("2", 2.0f))
        settings.configureDevice(Device(cameras))
        val devices = mutableListOf<Device>()
        NextDualLensModeUseCase(get).apply { register(Consumer { devices += it }) }.execute(null)
        await { devices.isNotEmpty() }
        assertEquals(Device.WIDE_LENS_NAME, devices[0].lensMode())
    }

    @Test
    fun lowStorageIsJudgedOnTheFreeSpace() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The storage check runs against this Activity, with read access to external storage
        // granted first.
        shadowOf(activity.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        // 4 GB in all, 4 MB of it free
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1_000_000, 1000, 1000)
        // 4 MB free lies far below the 2 GB the method's name refers to, so it should answer true.
        assertTrue(DeviceUtils.isStorageLessThan2GB(activity))
    }

    @Test
    fun deleteMediaAnswersThePathOrNullWhenItCannotDelete() {
        // The deletion runs on the test's thread.
        io.reactivex.plugins.RxJavaPlugins.setComputationSchedulerHandler { io.reactivex.schedulers.Schedulers.trampoline() }
        val helper = StorageHelper(context, UserPreferencesRepository(KeyValueDB(context)))
        val answers = mutableListOf<StringResponse>()
        val deleteMedia = DeleteMediaUseCase(helper).apply { register(Consumer { answers += it }) }
        val file = File(context.filesDir, "VID_1.mp4").apply { writeText("x") }
        // A folder with a file inside it, which the use case is expected to refuse to delete.
        val folder = File(context.filesDir, "full").apply { mkdirs(); File(this, "inside").writeText("x") }

        // Each call emits one StringResponse, and waiting for the count keeps the answers in call
        // order.
        deleteMedia.deleteMedia(file.absolutePath)
        await { answers.size == 1 }
        deleteMedia.deleteMedia(folder.absolutePath)
        await { answers.size == 2 }

        assertFalse(file.exists())
        // A deleted file is answered with its own path, and the refused folder with an invalid
        // response.
        assertEquals(file.absolutePath, answers[0].response)
        assertFalse(answers[1].isValid)
        // Restores the default scheduler handlers so that later tests do not inherit the
        // trampoline.
        io.reactivex.plugins.RxJavaPlugins.reset()
    }
}
