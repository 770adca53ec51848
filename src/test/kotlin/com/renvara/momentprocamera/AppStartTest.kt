/*
 * Checks which screen follows which when the app starts, using the real application and its
 * injection graph. Each test builds an activity, lets the main looper run, optionally acts on the
 * screen, and reads the intent the activity started next. The intent returned by one `launch` is
 * passed to the next, so one test walks Supported Features, then Email Capture, then the camera.
 * `setUp` resets the Paper store and registers the cameras before any activity exists, so a test
 * starts as a first open unless it writes preferences itself.
 */
package com.renvara.momentprocamera

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import app.camera.stub.StandInCameraDevice
import com.renvara.momentprocamera.feature.MainActivity
import com.renvara.momentprocamera.feature.emailcapture.EmailCaptureActivity
import com.renvara.momentprocamera.feature.splash.SplashActivity
import com.renvara.momentprocamera.feature.supportedfeatures.SupportedFeaturesActivity
import io.paperdb.Paper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The start of the app through MomentApplication and its injection graph, with the stand-in
 * cameras registered: the first open, a later open, and leaving from the camera screen.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [StandInCameraDevice.Session::class, StandInCameraDevice.JpegImage::class])
class AppStartTest {

    /**
     * The cast gives the tests `userPreferencesRepository`; it fails if the config names a
     * different application class.
     */
    private val app = RuntimeEnvironment.getApplication() as MomentApplication

    @Before
    fun setUp() {
        // Paper keeps the folder of the first application of this JVM; each test starts on an empty store.
        Paper.init(app)
        // Destroying the default book removes whatever an earlier test stored, so stored
        // preferences from that test cannot decide which screen the splash opens.
        Paper.book().destroy()
        // Registered before any activity is built, so the cameras exist when the first screen
        // queries them.
        StandInCameraDevice.register(app)
    }

    /** Starts the activity and returns the intent of the one it starts next. */
    private fun launch(intent: Intent, userAction: (Activity) -> Unit = {}): Intent {
        // The class comes from the intent's component name, so only explicit intents work here;
        // `component!!` throws on an implicit one. `setup()` takes the activity through create,
        // start and resume and makes it visible.
        val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup().get()
        // The first settle lets startup work from background threads reach the screen before the
        // user action; the second lets the action's navigation happen before the started intent is
        // read.
        settle()
        userAction(activity)
        settle()
        // `nextStartedActivity` removes the intent from the shadow's queue, so each call sees the
        // next one started.
        return shadowOf(activity).nextStartedActivity
    }

    /**
     * Collects text depth-first, a view's own text before its children's; a Button counts because
     * it is a TextView. Example: a layout holding TextView "A" and Button "B" yields ["A", "B"].
     */
    private fun View.texts(): List<String> = ((this as? TextView)?.text?.toString()?.let { listOf(it) } ?: emptyList()) +
            if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).texts() } else emptyList()

    @Test
    fun firstOpenShowsTheCamerasFeaturesThenEmailCaptureThenTheCamera() {
        // The launcher intent names the manifest's launcher activity; on a first open it must lead
        // to SupportedFeaturesActivity.
        val features = launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        assertEquals(SupportedFeaturesActivity::class.java.name, features.component!!.className)

        // Filled inside the action lambda, after the screen settled, so it holds what was shown
        // before the click.
        var listed = emptyList<String>()
        val email = launch(features) { activity ->
            listed = activity.window.decorView.texts()
            // The last child of the container is taken to be the continue button; the cast fails
            // if it is anything else.
            activity.window.decorView.findViewById<ViewGroup>(ViewIds.capabilities_container).let {
                (it.getChildAt(it.childCount - 1) as Button).performClick()
            }
        }
        // Exact, case-sensitive matches; the list itself is the failure message, so a mismatch
        // prints every text found.
        assertTrue(listed.toString(), listed.containsAll(listOf("VIDEO - 3840X2160/30FPS", "VIDEO - 1920X1080/60FPS", "PHOTO - RAW CAPTURE")))
        // Counts texts ending in "LENS " with the trailing space; any other text with that ending
        // changes the count.
        assertEquals(3, listed.count { it.endsWith("LENS ") })
        assertTrue(listed.toString(), listed.any { it.startsWith("FRONT") } && listed.count { it.startsWith("BACK") } == 2)
        assertEquals(EmailCaptureActivity::class.java.name, email.component!!.className)

        val camera = launch(email) { it.findViewById<Button>(ViewIds.skip_button).performClick() }
        assertEquals(MainActivity::class.java.name, camera.component!!.className)
    }

    @Test
    fun laterOpenGoesStraightToTheCamera() {
        // Written before the splash starts, and on a store emptied by `setUp`, so this preference
        // alone makes it a later open.
        app.userPreferencesRepository.setFirstTimeOpen(false)
        val next = launch(Intent(app, SplashActivity::class.java))
        assertEquals(MainActivity::class.java.name, next.component!!.className)
    }

    @Test
    fun backOnTheCameraScreenLeavesTheApp() {
        // Built without an intent; Robolectric supplies a default one.
        val camera = Robolectric.buildActivity(MainActivity::class.java).setup()
        settle()
        // Pressed only after the screen's asynchronous startup has settled; `isFinishing` shows
        // the screen did not consume back.
        camera.get().onBackPressed()
        assertTrue(camera.get().isFinishing)
    }
}
