/*
 * Renders SupportedFeaturesActivity from a Gson-serialized SupportedFeatures holding one rear lens
 * and one front lens. The lines read back are the texts of every section's content. The test
 * checks their order and the screen the single "Got it" button leads to for each caller tag.
 */
package com.renvara.momentprocamera.feature

import android.app.Activity
import android.content.Intent
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.Gson
import com.renvara.momentprocamera.ViewIds
import com.renvara.momentprocamera.aspectratio.Size2
import com.renvara.momentprocamera.data.domain.LensDetail
import com.renvara.momentprocamera.data.domain.ResInfo
import com.renvara.momentprocamera.data.domain.SupportedFeatures
import com.renvara.momentprocamera.feature.emailcapture.EmailCaptureActivity
import com.renvara.momentprocamera.feature.supportedfeatures.SupportedFeaturesActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SupportedFeaturesActivityTest {

    /**
     * Builds a LensDetail and appends every given resolution to its resSupported.
     */
    private fun lens(name: String, id: String, raw: Boolean, vararg res: ResInfo) =
        LensDetail(name, id, raw).apply { resSupported += res }

    /**
     * Worked case: the rear lens offers 1920x1080 at 30 and 60, and the front lens offers it at 30
     * and 120. They merge into one 1920x1080 group at 30, 60 and 120, with 30 listed once, ahead
     * of 3840x2160 at 30. Only the rear lens has raw set, which gives a single RAW line.
     */
    private val json = Gson().toJson(SupportedFeatures().apply {
        rearLenses.list += lens("Wide", "0", true, ResInfo(Size2(3840, 2160), listOf(30)), ResInfo(Size2(1920, 1080), listOf(30, 60)))
        frontLenses.list += lens("Selfie", "1", false, ResInfo(Size2(1920, 1080), listOf(30, 120)))
    })

    private fun launch(tag: String?): Activity {
        val intent = Intent(RuntimeEnvironment.getApplication(), SupportedFeaturesActivity::class.java)
            .putExtra("SUPPORTED_FEATURES", json).putExtra("ACTIVITY_TAG", tag)
        return Robolectric.buildActivity(SupportedFeaturesActivity::class.java, intent).setup().get()
    }

    /**
     * Sections without a layout_content child, such as the button, add no lines. Every content
     * child is cast to TextView, so a non-text child would throw ClassCastException.
     */
    private fun Activity.lines() = findViewById<LinearLayout>(ViewIds.capabilities_container).children
        .flatMap { section -> section.findViewById<LinearLayout>(ViewIds.layout_content)?.children ?: emptySequence() }
        .map { (it as TextView).text.toString() }.toList()

    /**
     * Rear and front resolutions merge with their frame rates, smallest first, then RAW; then the
     * lenses, back before front.
     */
    @Test
    fun listsCapturesAndLensesOfTheJson() {
        assertEquals(listOf("VIDEO - 1920X1080/30FPS", "VIDEO - 1920X1080/60FPS", "VIDEO - 1920X1080/120FPS",
            "VIDEO - 3840X2160/30FPS", "PHOTO - RAW CAPTURE", "BACK WIDE LENS 0", "FRONT SELFIE LENS 1"),
            launch(null).lines())
    }

    @Test
    fun gotItGoesOnToEmailCaptureOrBackToSettings() {
        val firstRun = launch(null)
        // The button is the only Button among the container's direct children; single() fails if
        // there are none or several.
        firstRun.findViewById<LinearLayout>(ViewIds.capabilities_container).children.filterIsInstance<Button>().single().performClick()
        assertEquals(EmailCaptureActivity::class.java.name, shadowOf(firstRun).nextStartedActivity.component!!.className)

        // With the settings tag the button closes the screen instead of opening the email capture.
        val fromSettings = launch("SettingsActivity")
        fromSettings.findViewById<LinearLayout>(ViewIds.capabilities_container).children.filterIsInstance<Button>().single().performClick()
        assertTrue(fromSettings.isFinishing)
    }
}
