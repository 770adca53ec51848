/*
 * Drives EmailCaptureActivity against a local EmailListServer, whose address reaches the client
 * through a system property set once for the whole class. Tests run in name order: the accept test
 * needs the server running, the error test stops it partway, and the skip test needs no server.
 * Posts finish asynchronously, so waitFor polls while draining the main looper until the server or
 * a toast shows the result.
 */
package com.renvara.momentprocamera.feature

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.text.SpannableStringBuilder
import android.widget.Button
import android.widget.EditText
import app.email.stub.EmailListServer
import com.renvara.momentprocamera.ViewIds
import com.renvara.momentprocamera.feature.emailcapture.EmailCaptureActivity
import com.renvara.momentprocamera.feature.emailcapture.EmailCaptureFragment
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the server stops in the second test
class EmailCaptureActivityTest {

    companion object {
        private val server = EmailListServer(0)

        /**
         * The client reads the address once, on first use, so it is set before any test runs.
         */
        @BeforeClass @JvmStatic
        fun startServer() {
            server.start()
            // The URL is built from the port the server reports after it starts.
            System.setProperty("emailcapture.baseUrl", "http://localhost:${server.getPort()}/")
        }

        @AfterClass @JvmStatic
        fun stopServer() {
            // The second test has already stopped the server, and runCatching swallows anything a
            // second stop throws.
            runCatching { server.stop() }
        }
    }

    /**
     * A null tag marks a first run. The tag "SettingsActivity" makes skip finish the screen
     * instead of starting MainActivity.
     */
    private fun launch(tag: String? = null): Activity = Robolectric.buildActivity(EmailCaptureActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), EmailCaptureActivity::class.java).putExtra("ACTIVITY_TAG", tag)).setup().get()

    /**
     * Polls for at most ten seconds, sleeping 20 ms and running queued main-thread work each
     * round. On timeout it returns silently, and the assertion that follows fails.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun acceptIsEnabledOnlyForAValidAddressAndPostsIt() {
        val activity = launch()
        val accept = activity.findViewById<Button>(ViewIds.accept_button)
        val entry = activity.findViewById<EditText>(ViewIds.email_entry)
        assertFalse(accept.isEnabled)
        entry.setText("someone@")
        assertFalse(accept.isEnabled)
        entry.setText("someone@example.org")
        assertTrue(accept.isEnabled)

        // The click hands off to MainActivity at once, while the post to the server completes
        // later and is awaited below.
        accept.performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        waitFor { server.subscribers("FILLME").isNotEmpty() }
        // single() also checks that the click posted the address exactly once.
        val subscriber = server.subscribers("FILLME").single()
        assertEquals("someone@example.org", subscriber.get("email").asString)
        assertEquals("Android", subscriber.get("platform").asString)
    }

    /**
     * The server refusing a sign-up and no server at all each show their own toast.
     */
    @Test
    fun serverErrorAndNoServerShowTheirToasts() {
        val activity = launch("SettingsActivity")
        // The presenter is reached through the fragment so an empty address can be sent; the
        // accept button stays disabled for such input.
        val presenter = (activity as EmailCaptureActivity).mainFragment.let { (it as EmailCaptureFragment).myPresenter }
        // The empty address is refused by the running server, which yields the refusal toast.
        presenter.sendSubscriberEmail(SpannableStringBuilder(""))
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("The newsletter server refused the sign-up", ShadowToast.getTextOfLatestToast())

        // Clearing the last toast keeps the next waitFor from returning at once on the refusal
        // toast.
        ShadowToast.reset()
        // With the server stopped, a valid address fails to connect and shows the connection toast
        // instead.
        server.stop()
        presenter.sendSubscriberEmail(SpannableStringBuilder("someone@example.org"))
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("No connection: the sign-up was not sent", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun skipGoesOnOrBackToSettings() {
        val firstRun = launch()
        firstRun.findViewById<Button>(ViewIds.skip_button).performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(firstRun).nextStartedActivity.component!!.className)
        val fromSettings = launch("SettingsActivity")
        fromSettings.findViewById<Button>(ViewIds.skip_button).performClick()
        assertTrue(fromSettings.isFinishing)
    }
}
