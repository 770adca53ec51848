/*
 * Checks the defaults of CameraSettings and UserPreferences and the rules CameraSettings keeps.
 * These cover the order each next* call steps through, how RAW, HDR+ and the flash exclude each
 * other, and how manual values are clamped. They also cover how auto/manual settings affect each
 * other, what survives a photo/video switch, and the NTSC rate for each FpsMode. It runs under
 * Robolectric with the plain Application.
 */
package com.renvara.momentprocamera.business

import com.renvara.momentprocamera.data.domain.CameraSettings
import com.renvara.momentprocamera.data.domain.CameraSettings.FlashMode
import com.renvara.momentprocamera.data.domain.CameraSettings.FpsMode
import com.renvara.momentprocamera.data.domain.CameraSettings.GridMode
import com.renvara.momentprocamera.data.domain.UserPreferences
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CameraSettingsRulesTest {

    /**
     * Steps first and reads after, so the list starts with the state after one step. Example: from
     * flash OFF, the first element is AUTO.
     */
    private fun <T> cycle(times: Int, read: () -> T, next: () -> Unit) = (1..times).map { next(); read() }

    @Test
    fun defaults() {
        CameraSettings().run {
            assertTrue(isPhotoMode)
            // A new CameraSettings starts with flash off, no grid, 30 fps and zero delay.
            assertEquals(listOf(FlashMode.OFF, GridMode.OFF, FpsMode.FPS30, 0), listOf(flashMode, gridMode, fpsMode, delay()))
            assertTrue(isFullHDResolution && !isRawMode && !isHDRMode && isAutoExposed)
            assertEquals(CameraSettings.ExternalLens.NO_LENS, externalLens())
        }
        // Defaults of a new UserPreferences: `isFirstTimeOpen` is true, `deviceFeatures` is empty
        // and the bit rate is LOW.
        UserPreferences(false, File("/x")).run {
            assertTrue(isFirstTimeOpen)
            assertEquals("", deviceFeatures)
            assertEquals(UserPreferences.BITRATE.LOW, bitRateOption)
        }
    }

    @Test
    fun cyclingOrders() {
        val s = CameraSettings()
        // Four steps bring the flash back to OFF.
        assertEquals(listOf(FlashMode.AUTO, FlashMode.ON, FlashMode.ALWAYS_ON, FlashMode.OFF), cycle(4, { s.flashMode }) { s.nextFlashMode() })
        assertEquals(listOf(GridMode.SQUARE, GridMode.THRIRDS, GridMode.GOLDEN, GridMode.OFF), cycle(4, { s.gridMode }) { s.nextGridMode() })
        // `delay()` steps 0 → 3000 → 10000 → 0.
        assertEquals(listOf(3000, 10000, 0), cycle(3, { s.delay() }) { s.nextDelayMode() })
        // From the default FPS30, the cycle goes through 48, 50, 60 and 120 and wraps to 24.
        assertEquals(listOf(FpsMode.FPS48, FpsMode.FPS50, FpsMode.FPS60, FpsMode.FPS120, FpsMode.FPS24),
            cycle(5, { s.fpsMode }) { s.nextFpsMode() })
        // From full HD (1080), the height steps 2160 → 720 → 1080.
        assertEquals(listOf(2160, 720, 1080), cycle(3, { s.videoResolution.height }) { s.nextVideoResolutionMode() })
        assertEquals(listOf(CameraSettings.HDR_PLUS, CameraSettings.HDR_PLUS_OFF), cycle(2, { s.hdrPlusMode }) { s.nextHDRPlusMode() })

        // In video mode the flash cycle from OFF goes to ALWAYS_ON and back, skipping AUTO and ON.
        s.switchCameraMode()
        assertEquals(listOf(FlashMode.ALWAYS_ON, FlashMode.OFF), cycle(2, { s.flashMode }) { s.nextFlashMode() })
    }

    @Test
    fun formatAndHdrPlusExcludeEachOtherAndTheFlash() {
        val s = CameraSettings()
        // The flash is set to AUTO and HDR+ is turned on before the flash is disabled.
        s.nextFlashMode()
        s.nextHDRPlusMode()
        s.disableFlashForHDR()
        assertEquals(FlashMode.OFF, s.flashMode)
        assertFalse(s.allowFlashChange())
        // Choosing RAW turns HDR off; turning HDR+ on again returns the format to JPEG.
        s.nextFormatMode()
        assertTrue(s.isRawMode && !s.isHDRMode)
        s.nextHDRPlusMode()
        assertEquals(CameraSettings.FORMAT_JPEG, s.format)
    }

    @Test
    fun autoAndManualPairs() {
        val s = CameraSettings()
        s.nextFlashMode()
        // 99999 is clamped to 3200, the ISO ceiling this test expects.
        s.manualSetup(s.findAdvancedOption("ISO")!!, 99999f)
        assertEquals(3200f, s.settingValue("ISO"))
        assertFalse(s.isAutoExposed)
        // Manual exposure forces the flash OFF and locks it.
        s.updateFlashRegardingExposure()
        assertEquals(FlashMode.OFF, s.flashMode)
        assertFalse(s.allowFlashChange())

        s.manualSetup(s.findAdvancedOption("S")!!, 125f)
        s.autoSetup(s.findAdvancedOption("S")!!)
        assertTrue(s.isSettingAuto("S") && !s.isSettingAuto("ISO")) // the panel takes the partner along
        s.manualSetup(s.findAdvancedOption("WB")!!, 5000f)
        // Setting F to auto leaves WB manual.
        s.autoSetup(s.findAdvancedOption("F")!!)
        assertFalse(s.isSettingAuto("WB"))
    }

    @Test
    fun switchingToVideoDropsAutoFlashAndExternalLensesFollowTheMode() {
        val s = CameraSettings()
        s.nextFlashMode()
        s.selectExternalLens(CameraSettings.ExternalLens.ANAMORPHIC)
        // Going to video turns AUTO flash OFF and reports no external lens; returning to photo
        // restores the anamorphic choice.
        s.switchCameraMode()
        assertEquals(FlashMode.OFF, s.flashMode)
        assertEquals(CameraSettings.ExternalLens.NO_LENS, s.externalLens())
        s.switchCameraMode()
        assertTrue(s.isAnamorphic)
        s.resetExternalLensSetting()
        assertFalse(s.isAnamorphic)
    }

    @Test
    fun ntscRatesForPalRates() {
        // One expected rate per FpsMode in declaration order, so adding a mode changes the length
        // of the expected list.
        assertEquals(listOf(24, 30, 30, 60, 60, 60, 120), FpsMode.values().map { CameraSettings.ntscFPS(it.fps) })
    }
}
