/*
 * Exercises SettingsActivity by finding each row in settingsContainer by its main text, then
 * clicking the row or its SwitchButton. Results are checked both on screen and in
 * app.userPreferencesRepository, and a second launch must show what the first one stored.
 * Permission answers are fed straight into onRequestPermissionsResult with the activity's location
 * and storage request codes. Started intents are read from Robolectric's queue one click at a
 * time.
 */
package com.renvara.momentprocamera.feature

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.kyleduo.switchbutton.SwitchButton
import com.renvara.momentprocamera.ViewIds
import com.renvara.momentprocamera.data.domain.UserPreferences
import com.renvara.momentprocamera.feature.emailcapture.EmailCaptureActivity
import com.renvara.momentprocamera.feature.settings.SettingsActivity
import com.renvara.momentprocamera.feature.supportedfeatures.SupportedFeaturesActivity
import com.renvara.momentprocamera.freshStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {

    private val app = RuntimeEnvironment.getApplication() as com.renvara.momentprocamera.MomentApplication

    private fun launch(): Activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()

    /**
     * Returns the first child whose main text equals the label exactly. Children without a
     * mainText view are skipped through the safe calls, and an unknown label throws
     * NoSuchElementException.
     */
    private fun Activity.row(label: String): View = findViewById<LinearLayout>(ViewIds.settingsContainer).children
        .first { it.findViewById<TextView>(ViewIds.mainText)?.text?.toString() == label }

    private fun Activity.toggle(label: String): SwitchButton = row(label).findViewById(ViewIds.toggle)

    /**
     * nextStartedActivity removes the intent from Robolectric's queue, so each click's intent is
     * read once. It is null if the click started nothing.
     */
    private fun Activity.click(label: String): Intent? {
        row(label).performClick()
        return shadowOf(this).nextStartedActivity
    }

    /**
     * One click on each switch must turn it on, so the test expects all seven to start off.
     */
    private val toggles = listOf("Location", "Histogram", "Waveform histogram", "Anamorphic desqueeze",
        "Focus peaking", "Highlight zebra", "Shadow zebra")

    @Test
    fun togglesFolderAndBitRateAreSavedAndShownOnReturn() {
        // Granting location and storage up front lets the toggles act without raising a permission
        // prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        val first = launch()
        toggles.forEach { first.toggle(it).performClick() }

        // With storage granted, the SD toggle opens the folder tree chooser for a result. The test
        // answers it below with a tree URI and read and write grant flags.
        first.toggle("Save on SD card").performClick()
        val chooser = shadowOf(first).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, chooser.intent.action)
        // The tree's encoded document path ends in the DCIM/SD folder that locationFolder is
        // checked against below.
        val tree = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3ADCIM%2FSD")
        shadowOf(first).receiveResult(chooser.intent, Activity.RESULT_OK,
            Intent().setData(tree).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION))
        // Runs the work posted while the result was handled, before the bit-rate dialog opens.
        shadowOf(Looper.getMainLooper()).idle()

        first.row("Video bit rate").performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 2, 2)
        // Closing the first screen means the relaunch must take its state from the store, not from
        // this instance.
        first.finish()

        with(app.userPreferencesRepository.get()) {
            assertTrue(trackLocation && showHistogram && showWaveformHistogram && anamorphicDesqueeze &&
                    focusPeakingRendererOn && highlightClippingRendererOn && shadowClippingRendererOn && saveOnCustomFolder)
            assertEquals(tree.toString(), uriSAF)
            // File.separator keeps the suffix check independent of the platform's path separator.
            assertTrue(locationFolder.path.endsWith("DCIM${File.separator}SD"))
            assertEquals(UserPreferences.BITRATE.HIGH, bitRateOption)
        }
        val again = launch()
        (toggles + "Save on SD card").forEach { assertTrue(it, again.toggle(it).isChecked) }
        assertEquals("High (50 Mbps)", again.row("Video bit rate").findViewById<TextView>(ViewIds.subText).text)
    }

    @Test
    fun linksVersionAndScreensOpen() {
        // The stored JSON must reach SupportedFeaturesActivity unchanged as the SUPPORTED_FEATURES
        // extra.
        app.userPreferencesRepository.setDeviceFeatures("{\"breed\":\"X\"}")
        val activity = launch()
        // Each link row is checked by the data of the view intent it starts; feedback is checked
        // only by its mailto scheme.
        assertEquals("https://links.example/2u38Xyv", activity.click("Getting started")!!.dataString)
        assertEquals("http://bit.ly/2u2QJfz", activity.click("Rate us")!!.dataString)
        assertEquals("http://bit.ly/2r1BxOb", activity.click("Community")!!.dataString)
        assertEquals("https://links.example/shop", activity.click("Shop lenses and gear")!!.dataString)
        assertTrue(activity.click("Send feedback")!!.dataString!!.startsWith("mailto:"))
        // The image of the last row that has a mainImage opens a link as well.
        activity.findViewById<LinearLayout>(ViewIds.settingsContainer).children
            .mapNotNull { it.findViewById<ImageView>(ViewIds.mainImage) }.last().performClick()
        assertEquals("http://bit.ly/2r1xNgw", shadowOf(activity).nextStartedActivity.dataString)
        // The version row is the first trimmed main text that starts with "1.".
        assertEquals("1.0", activity.findViewById<LinearLayout>(ViewIds.settingsContainer).children
            .mapNotNull { it.findViewById<TextView>(ViewIds.mainText)?.text?.toString()?.trim() }.first { it.startsWith("1.") })

        // The "SettingsActivity" tag is what makes the email screen's skip return here instead of
        // going on to MainActivity.
        val newsletter = activity.click("Newsletter")!!
        assertEquals(EmailCaptureActivity::class.java.name, newsletter.component!!.className)
        assertEquals("SettingsActivity", newsletter.getStringExtra("ACTIVITY_TAG"))
        val features = activity.click("Supported features")!!
        assertEquals(SupportedFeaturesActivity::class.java.name, features.component!!.className)
        assertEquals("{\"breed\":\"X\"}", features.getStringExtra("SUPPORTED_FEATURES"))
    }

    /**
     * Location and storage requests have their own codes: a storage grant opens the folder
     * chooser and leaves location alone; a storage denial turns the SD toggle back off; a
     * location denial turns the location toggle back off. Location asks before storage: the activity
     * answers a second prompt at once, with empty arrays.
     */
    @Test
    fun permissionResultsGoToTheirOwnToggle() {
        // The permission arrays are left empty: the activity is expected to decide from the
        // request code and the grant results alone.
        val activity = launch() as SettingsActivity
        val granted = intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED)
        // Two grants under the storage code start the folder chooser and must not switch location
        // tracking on.
        activity.onRequestPermissionsResult(4, arrayOf(), granted)
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, shadowOf(activity).nextStartedActivityForResult.intent.action)
        assertFalse(app.userPreferencesRepository.get().trackLocation)

        // The switch is set on as if a location prompt were pending; the denial must turn it off
        // again, store false and show the explanation toast.
        activity.toggle("Location").isChecked = true
        activity.onRequestPermissionsResult(3, arrayOf(), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertFalse(activity.toggle("Location").isChecked)
        assertFalse(app.userPreferencesRepository.get().trackLocation)
        assertEquals("Location access is needed to tag your captures", ShadowToast.getTextOfLatestToast())

        activity.toggle("Save on SD card").isChecked = true
        activity.onRequestPermissionsResult(4, arrayOf(), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertFalse(activity.toggle("Save on SD card").isChecked)
        assertFalse(app.userPreferencesRepository.get().saveOnCustomFolder)
    }

    @Test
    fun aDismissedLocationPromptLeavesLocationOff() {
        freshStore(app)
        val activity = launch()
        activity.toggle("Location").performClick()
        // The request code is taken from the prompt the toggle raised, not hard-coded, so it
        // matches whatever code the activity uses.
        val prompt = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION), prompt.requestedPermissions.toList())
        // Empty grant results, as from a dismissed dialog, must count as a refusal.
        activity.onRequestPermissionsResult(prompt.requestCode, arrayOf(), intArrayOf()) // no answer
        assertFalse(activity.toggle("Location").isChecked)
        assertFalse(app.userPreferencesRepository.get().trackLocation)
    }
}
