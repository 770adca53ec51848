/*
 * Drives histogram renderers through a preview mode's passthrough filter on a 2x2 RGBA frame. run
 * attaches the histogram, renders one frame, writes the chosen raw counts, then renders the
 * remaining frames. The listener records every update, so each test checks how many updates
 * arrived and what the red, green and blue arrays held.
 */
package app.render

import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.Type
import app.render.histogram.BaseHistogramRenderer
import app.render.histogram.LuminocityHistogramRenderer
import app.render.histogram.RgbHistogramRenderer
import app.render.renderer.PassthroughRenderer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * RenderScript computes nothing under Robolectric, so the intrinsic's 256 x RGBA counts are placed
 * in the renderer's raw array after the first frame; the sampled frames then build the arrays.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class HistogramTest {

    private val rs = RenderScript.create(RuntimeEnvironment.getApplication())
    private val frame = Allocation.createTyped(rs, Type.createXY(rs, Element.RGBA_8888(rs), 2, 2))
    private val out = Allocation.createTyped(rs, frame.type)
    /**
     * Each update is copied, so a record keeps the values from that call whatever happens to the
     * arrays afterwards.
     */
    private val updates = mutableListOf<List<IntArray>>()
    private val listener = object : BaseHistogramRenderer.Listener {
        override fun onHistogramsUpdated(red: IntArray, green: IntArray, blue: IntArray) {
            updates.add(listOf(red.copyOf(), green.copyOf(), blue.copyOf()))
        }
    }

    /** Renders frames through a preview mode's filter, with raw counts set up after the first one. */
    private fun run(histogram: BaseHistogramRenderer, frames: Int, filter: PassthroughRenderer = PassthroughRenderer(),
                    raw: (IntArray) -> Unit): render.mode.impl.DefaultRenderMode {
        val mode = render.mode.impl.DefaultRenderMode(filter)
        mode.setHistogramRenderer(histogram)
        filter.render(rs, frame, out)
        // The private raw array is fetched by reflection and edited in place, so the frames after
        // the first are sampled from these counts.
        val getter = BaseHistogramRenderer::class.java.getDeclaredMethod("getRawHistogram").apply { isAccessible = true }
        raw(getter.invoke(histogram) as IntArray)
        // One frame has already been rendered, so frames - 1 more make the total.
        repeat(frames - 1) { filter.render(rs, frame, out) }
        return mode
    }

    @After
    fun destroy() = rs.destroy()

    private fun bin(raw: IntArray, bin: Int, r: Int, g: Int, b: Int) {
        // Each bin takes four ints in RGBA order; alpha is left unchanged.
        raw[bin * 4] = r; raw[bin * 4 + 1] = g; raw[bin * 4 + 2] = b
    }

    @Test
    fun rgbKeepsChannelsAndLuminosityAveragesThemEveryThirdFrame() {
        run(RgbHistogramRenderer(listener), 5) { bin(it, 10, 100, 50, 30) }
        // frames 2 and 5 are sampled; raw bin 10 lands in entry 9
        assertEquals(2, updates.size)
        val (red, green, blue) = updates[0]
        assertEquals(listOf(256, 256, 256), listOf(red.size, green.size, blue.size))
        assertEquals(listOf(100, 50, 30), listOf(red[9], green[9], blue[9]))
        // Neighbouring entries stay at zero, so bin 10's counts land only in entry 9.
        assertEquals(0, red[10] + green[8] + blue[10])

        updates.clear()
        run(LuminocityHistogramRenderer(listener), 2) { bin(it, 10, 100, 50, 30) }
        // Luminosity puts (100 + 50 + 30) / 3 = 60 into all three arrays.
        assertEquals(listOf(60, 60, 60), updates.single().map { it[9] })
    }

    @Test
    fun almostAllShadowsGiveTheShadowSpike() {
        // A huge count in bin 0 next to a small one in bin 40 should yield 256 in entry 0, 128 in
        // entry 1 and zeros elsewhere.
        run(RgbHistogramRenderer(listener), 2) { bin(it, 0, 1_000_000, 1_000_000, 1_000_000); bin(it, 40, 50, 50, 50) }
        val red = updates.single()[0]
        assertEquals(listOf(256, 128), listOf(red[0], red[1]))
        assertEquals(0, red.drop(2).sum())
    }

    @Test
    fun clearingTheModeDetachesTheHistogram() {
        val filter = PassthroughRenderer()
        val mode = run(RgbHistogramRenderer(listener), 2, filter) { bin(it, 10, 1, 1, 1) }
        // The two-frame run produced exactly one sampled update.
        assertEquals(1, updates.size)
        mode.clear()
        assertNull(mode.getRenderer())
        // Six more frames would reach sampled frames again, so a histogram still attached would
        // add updates.
        repeat(6) { filter.render(rs, frame, out) }
        assertEquals(1, updates.size)
    }
}
