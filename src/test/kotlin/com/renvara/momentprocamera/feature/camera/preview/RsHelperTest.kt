/*
 * Checks the RenderScript preview helpers without a camera. It covers CameraPreviewRsHelper's size
 * rules for its input buffer and its renderer, and WaveformRsHelper's connect, which must reuse
 * what it built when called again and stop being ready after a restart.
 */
package com.renvara.momentprocamera.feature.camera.preview

import android.graphics.SurfaceTexture
import android.util.Size
import android.view.Surface
import app.render.renderer.WaveformRenderer
import app.render.resize.ResizeRenderer
import app.render.script.core.RenderScriptHelper
import com.renvara.momentprocamera.feature.camera.controlpanel.WaveformRsHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class RsHelperTest {

    @Test
    fun previewBufferIsCappedBelow4kAndAnamorphicSwapsAxes() {
        val helper = CameraPreviewRsHelper()
        // With the second flag set, 3840x2160 loses one pixel each way to 3839x2159 while
        // 1920x1080 passes unchanged. With the flag clear, 4000x3000 passes untouched.
        assertEquals(Size(3839, 2159), helper.calculateInputSize(Size(3840, 2160), true, false, null))
        assertEquals(Size(1920, 1080), helper.calculateInputSize(Size(1920, 1080), true, false, null))
        assertEquals(Size(4000, 3000), helper.calculateInputSize(Size(4000, 3000), false, false, null))
        // With the third flag set and 1920x1080 passed last, that size comes back with its axes
        // swapped.
        assertEquals(Size(1080, 1920), helper.calculateInputSize(Size(3840, 2160), true, true, Size(1920, 1080)))
        // The renderer size swaps axes when both flags are set. With only the first flag it gives
        // 1920x1080 even for 4000x3000, and with neither flag the size is unchanged.
        assertEquals(Size(2159, 3839), helper.calculateRendererInputSize(true, true, Size(3839, 2159)))
        assertEquals(Size(1920, 1080), helper.calculateRendererInputSize(true, false, Size(4000, 3000)))
        assertEquals(Size(4000, 3000), helper.calculateRendererInputSize(false, false, Size(4000, 3000)))
    }

    @Test
    fun connectBuildsThePumpOnceAndHandsOutItsInputSurface() {
        val helper = WaveformRsHelper(WaveformRenderer(ResizeRenderer()))
        val portrait = object : RenderScriptHelper.OrientationProvider { override fun isPortrait() = true }
        val view = Surface(SurfaceTexture(0))
        val input = helper.connect(true, Size(1920, 1080), Size(320, 180), view, RuntimeEnvironment.getApplication(), portrait, false, null)
        // The first connect builds the pipeline and leaves the helper ready.
        assertTrue(helper.isReady())
        val pump = helper.renderScriptSurface
        // A second connect with the same arguments returns the same input surface and keeps the
        // same renderScriptSurface, so nothing is rebuilt.
        assertSame(input, helper.connect(true, Size(1920, 1080), Size(320, 180), view, RuntimeEnvironment.getApplication(), portrait, false, null))
        assertSame(pump, helper.renderScriptSurface)
        helper.restartRenderScriptModule()
        // After restartRenderScriptModule the helper reports not ready.
        assertFalse(helper.isReady())
    }
}
