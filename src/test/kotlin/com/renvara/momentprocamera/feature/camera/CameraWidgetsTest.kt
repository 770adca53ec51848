/*
 * Tests the camera screen's widgets on their own, without MainActivity: the shutter button's
 * press, timer and forced shots, the setting slider's touch and step buttons, and the audio level
 * maths along with the meter's header text. Each test builds views in a themed context, lays them
 * out at a fixed size and drives them with touch events, clicks and draws. The shutter is drawn
 * frame by frame because it advances its ring while it draws.
 */
package com.renvara.momentprocamera.feature.camera

import android.app.Activity
import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import org.robolectric.RuntimeEnvironment
import com.renvara.momentprocamera.R
import com.renvara.momentprocamera.feature.audiometer.AudioMeterView
import com.renvara.momentprocamera.feature.audiometer.LevelMethod
import com.renvara.momentprocamera.utils.ui.widgets.CameraSettingSliderLayout
import com.renvara.momentprocamera.utils.ui.widgets.CameraSettingSliderView
import com.renvara.momentprocamera.utils.ui.widgets.ShutterButtonView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/**
 * A plain Application is configured, so none of MomentApplication's setup runs for these views.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CameraWidgetsTest {

    /**
     * Wrapped in AppTheme so the widgets can resolve their theme attributes.
     */
    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)

    /**
     * EXACTLY specs and a layout at the origin give the views the requested size without a window.
     */
    private fun layOut(root: View, w: Int, h: Int) {
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, w, h)
    }

    /**
     * Counts onShutterPressed calls. delay is the timer the shutter reports, in milliseconds, as
     * the 3 s case below uses 3000.
     */
    private class ShutterListener(val delay: Int) : ShutterButtonView.Listener {
        var shots = 0
        override fun isRecordingVideo() = false
        override fun currentDelay() = delay
        override fun onShutterPressed() { shots++ }
    }

    /**
     * Presses the shutter inside a parent and draws through the parent, as the window does; or,
     * forced, shoots as the volume keys do, in a window, where its delayed click is run.
     */
    private fun press(delay: Int, framesAfterRelease: Int, forced: Boolean = false): Pair<ShutterListener, Int> {
        val parent = FrameLayout(context)
        val shutter = ShutterButtonView(context)
        parent.addView(shutter, FrameLayout.LayoutParams(200, 200))
        // Only the forced path needs a window: attached to an activity, the shutter's delayed
        // click is queued on the main looper, and idling the looper runs it.
        if (forced) Robolectric.buildActivity(Activity::class.java).setup().get().setContentView(parent)
        layOut(parent, 200, 200)
        val listener = ShutterListener(delay)
        var clicks = 0
        shutter.useListener(listener)
        // Clicks are counted separately, so the test can check that every shot also fires the
        // view's click.
        shutter.setOnClickListener { clicks++ }
        shutter.enable(true)
        val canvas = Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888))
        val t = SystemClock.uptimeMillis()
        // Touch down at the centre of the 200x200 shutter, or a forced shot as the volume keys
        // trigger.
        if (forced) shutter.forceShoot() else shutter.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100f, 100f, 0))
        // 200 draws while held give any timer ring frames to advance before release.
        repeat(200) { parent.draw(canvas) }
        // Forced: 100 ms of main-looper time runs the posted click. Otherwise the finger lifts 50
        // ms after touching down.
        if (forced) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        else shutter.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100f, 100f, 0))
        repeat(framesAfterRelease) { parent.draw(canvas) }
        // Shots and clicks must never diverge, in every press case.
        assertEquals(listener.shots, clicks)
        return listener to clicks
    }

    @Test
    fun shutterPressShootsAndTimerRingsFirst() {
        // With no timer, one press gives one shot within 50 frames after release.
        assertEquals(1, press(0, 50).second)
        // A 3 s timer fills the ring before the shot: not yet after a few frames, done later.
        assertEquals(0, press(3000, 20).second)
        assertEquals(1, press(3000, 800).second)
        // A forced shot tells the listener once, when it fires: after the ring with a timer.
        assertEquals(1, press(0, 50, forced = true).second)
        assertEquals(0, press(3000, 20, forced = true).second)
        assertEquals(1, press(3000, 800, forced = true).second)
    }

    @Test
    fun sliderPicksValueUnderFingerAndStepsWithButtons() {
        val layout = CameraSettingSliderLayout(context)
        layOut(layout, 400, 60)
        val slider = layout.findViewById<CameraSettingSliderView>(R.id.slider)
        val reported = mutableListOf<Float>()
        var current = 0f
        slider.setListener(object : CameraSettingSliderView.Listener {
            // Range -2..2 in 0.5 steps, with no custom value list.
            override fun getBlockUnitValue() = 0.5f
            override fun getCustomValuesQty() = 0
            override fun isCustomRange() = false
            override fun minValue() = -2
            override fun maxValue() = 2
            override fun currentValue() = current
            override fun floorCustomValueIndex(value: Float) = 0
            override fun onSliderValueChange(newValue: Float) { reported += newValue; current = newValue }
        })
        val t = SystemClock.uptimeMillis()
        // Touching at the slider's right edge picks the top of the range, so 2 is reported.
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, slider.width.toFloat(), 30f, 0))
        assertEquals(listOf(2f), reported)
        // Increase stops at the end of the range; decrease goes one step down.
        layout.findViewById<View>(R.id.increaseValue).performClick()
        layout.findViewById<View>(R.id.decreaseValue).performClick()
        // Increase at 2 still reports 2, and decrease moves one 0.5 step down to 1.5.
        assertEquals(listOf(2f, 2f, 1.5f), reported)
    }

    @Test
    fun levelsInDbfsAndMeterHeader() {
        // Full scale: 20·log10(32767/32767) = 0 dBFS.
        assertEquals(0.0, LevelMethod.calculateDBFS(32767), 1e-9)
        val half = ShortArray(400) { if (it % 2 == 0) 16384 else -16384 }
        // A ±16384 square wave has both its peak and its RMS at 16384, so 20·log10(16384/32767) ≈
        // -6.02 dBFS whichever level the method takes.
        assertEquals(-6.02, LevelMethod.calculate(LevelMethod.dBFS, half, 400, 1.0), 0.01)
        // All-zero samples take the log of zero, which is negative infinity.
        assertTrue(LevelMethod.calculate(LevelMethod.dBFS, ShortArray(400), 400, 1.0).isInfinite())

        val meter = AudioMeterView(context, Robolectric_attrs())
        meter.setMeterValue(-12.5)
        // The header must show two decimals followed by " dB", built here the same way with
        // String.format.
        assertEquals(String.format("%.2f dB", -12.5), meter.findViewById<TextView>(R.id.current_level_text).text.toString())
    }

    /**
     * An empty attribute set for the meter's XML constructor.
     */
    private fun Robolectric_attrs() = org.robolectric.Robolectric.buildAttributeSet().build()
}
