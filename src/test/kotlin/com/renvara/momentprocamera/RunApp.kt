/*
 * Runs the whole app in one Robolectric test and logs every screen. `run` restores the saved app
 * files, registers the cameras, then loops over activity controllers. Each pass settles, grants
 * any new permission request, prints and draws the screen, and asks `act` what the user does
 * there. If `act` returns an explicit intent, the current controller goes onto a back stack (or is
 * destroyed if finishing) and the next activity starts. Otherwise the screen is left with back and
 * the one below is resumed. When the stack empties, the app files are copied back to the data
 * folder for the next run.
 */
package com.renvara.momentprocamera

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.SurfaceTexture
import android.view.MotionEvent
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Checkable
import android.widget.EditText
import android.widget.TextView
import app.camera.stub.StandInCameraDevice
import app.email.stub.EmailListServer
import app.location.stub.StandInFusedLocationClient
import com.google.firebase.database.FirebaseDatabase
import com.renvara.momentprocamera.feature.children
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowImageReader
import java.io.File

/**
 * Not a test (Surefire's default includes skip the name): starts the app as a phone would and
 * follows it from screen to screen.
 *   mvn -B -o test -Dtest=RunApp -Dsurefire.failIfNoSpecifiedTests=false [-Drun.data=target/run-data]
 *
 * The application class is the manifest's; the stand-in cameras are registered before the launcher
 * activity starts; the email-list server stand-in runs on a free port and the Firebase stand-in reads
 * the bundled knowledge base. Each screen is printed (view tree with ids and texts) and drawn to
 * target/run-screens/. A permission prompt is answered as a user who allows it. On Supported Features
 * the user taps the button, on Email Capture types -Drun.email and accepts; the camera screen is the
 * last one, where back leaves the app. The app's files (PaperDB) are kept in -Drun.data between runs,
 * so a second run starts as a later open.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = [StandInCameraDevice.Session::class, StandInCameraDevice.JpegImage::class, ShadowImageReader::class,
        StandInFusedLocationClient::class])
class RunApp {

    companion object {
        /**
         * Set in `startServers` before any test runs and used by `stopServers`; reading it unset
         * throws.
         */
        private lateinit var server: EmailListServer

        @BeforeClass
        @JvmStatic
        fun startServers() {
            // Port 0 lets the server take any free port; the real port is read back from
            // `server.port`.
            server = EmailListServer(0).apply { start() }
            // Set in `@BeforeClass`, before `run` starts any activity, so the app finds the
            // server's address from its first screen.
            System.setProperty("emailcapture.baseUrl", "http://localhost:${server.port}/")
            // The relative path resolves against the working directory, so the run must start from
            // the project root.
            System.setProperty(FirebaseDatabase.DOCUMENT_PROPERTY, File("src/main/res/raw/devicekb.json").absolutePath)
        }

        @AfterClass
        @JvmStatic
        fun stopServers() = server.stop()
    }

    private val app = RuntimeEnvironment.getApplication()
    /**
     * The `run.data` property chooses where app files are kept between runs.
     */
    private val dataDir = File(System.getProperty("run.data", "target/run-data"))
    private val screensDir = File("target/run-screens")
    /**
     * Prefixes each PNG name so files sort in the order screens were shown.
     */
    private var screenNumber = 0
    /**
     * Counts visits per activity simple name; `act` uses the count to tell a first showing from a
     * return.
     */
    private val visits = mutableMapOf<String, Int>()
    private var laterOpen = false
    /**
     * `lastRequestedPermission` keeps returning the latest request, so remembering answered ones
     * stops the same request from being granted and delivered again on every pass.
     */
    private val answered = mutableSetOf<ShadowActivity.PermissionsRequest>()

    @Test
    fun run() {
        println("== application ${app.javaClass.name}")
        // Copied before any activity starts, so Paper opens the previous run's data.
        if (dataDir.isDirectory) dataDir.copyRecursively(app.filesDir, overwrite = true)
        // An existing `io.paperdb` folder means an earlier run stored data, which makes this a
        // later open.
        laterOpen = File(app.filesDir, "io.paperdb").isDirectory
        println("== ${if (laterOpen) "later open" else "first open"} (data: $dataDir)")
        StandInCameraDevice.register(app)
        // Emptied and recreated so images from an earlier run don't mix with this one's.
        screensDir.deleteRecursively()
        screensDir.mkdirs()

        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // Controllers of covered screens, newest last, mirroring the activity back stack.
        val below = ArrayDeque<ActivityController<out Activity>>()
        var controller: ActivityController<out Activity>? = start(launcher)
        while (controller != null) {
            val activity = controller.get()
            // Example: MainActivity counts 1 on its first showing and 2 when it is resumed after
            // Settings closes, which selects a different branch in `act`.
            val visit = visits.merge(activity.javaClass.simpleName, 1, Int::plus)!!
            // 1500 ms as 30 steps of 50 ms, without drawing.
            settle(1500)
            answerPermissions(activity)
            show(activity)
            val next = act(activity, visit)
            // Only an intent with a component can be started by `start`; any other intent is
            // printed below and the screen is left with back.
            if (next?.component != null) {
                // Pausing and stopping mirrors the screen being covered; a screen that is
                // finishing is destroyed rather than kept for a return.
                controller.pause().stop()
                if (activity.isFinishing) controller.destroy() else below.addLast(controller)
                controller = start(next)
                continue
            }
            if (next != null) println("== ${activity.javaClass.simpleName} sends $next")
            // A screen that already finished itself gets no back press.
            if (!activity.isFinishing) {
                println("== back on ${activity.javaClass.simpleName}")
                activity.onBackPressed()
                settle(300)
            }
            println("== ${activity.javaClass.simpleName} finishing=${activity.isFinishing}")
            controller.pause().stop().destroy()
            // `restart().resume()` brings the lower screen forward again; an empty stack gives
            // null and ends the loop.
            controller = below.removeLastOrNull()?.also { println("\n== back to ${it.get().javaClass.simpleName}"); it.restart().resume() }
        }
        // The old folder is deleted first, so files the app removed during this run don't survive
        // in it.
        dataDir.deleteRecursively()
        app.filesDir.copyRecursively(dataDir, overwrite = true)
        println("== app files saved to $dataDir")
    }

    /**
     * Throws if the intent has no component; callers pass the launcher intent or an intent whose
     * component was checked.
     */
    private fun start(intent: Intent): ActivityController<out Activity> {
        val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        println("\n== start ${type.simpleName} ${intent.extras?.keySet()?.toList() ?: emptyList<String>()}")
        return Robolectric.buildActivity(type, intent).setup()
    }

    /**
     * What the user does on each screen (visit counts the times it is shown); returns the intent the
     * app sends next, or null to press back.
     */
    private fun act(activity: Activity, visit: Int): Intent? {
        // If the screen already started another activity during setup or settling, as a splash
        // does, that intent is consumed and returned with no user action.
        shadowOf(activity).peekNextStartedActivity()?.let { return shadowOf(activity).nextStartedActivity }
        val root = activity.window.decorView
        // The key joins the class name and visit count; a screen matching no branch gets no
        // action, and it is left with back unless it starts something during the settle below.
        when ("${activity.javaClass.simpleName} $visit") {
            "SupportedFeaturesActivity 1" -> tap(root.all().filterIsInstance<Button>().last())
            "EmailCaptureActivity 1" -> {
                // `run.email` chooses the address typed; a default is used when it is unset.
                root.findViewById<EditText>(ViewIds.email_entry).setText(System.getProperty("run.email", "user@example.com"))
                tap(root.findViewById(ViewIds.accept_button))
            }
            "MainActivity 1" -> {
                // The device's hardware renderer brings the viewfinder's surface up.
                root.findViewById<TextureView>(ViewIds.texture_view).run { surfaceTextureListener?.onSurfaceTextureAvailable(SurfaceTexture(0), width, height) }
                // Passing the activity makes each 50 ms step also draw the window, as a display
                // refresh would.
                settle(1500, activity)
                // The overlay is shown only while core permissions are missing; tapping grant
                // raises a request that `answerPermissions` then allows.
                if (root.findViewById<View>(ViewIds.corePermissionsOverlay).isShown) {
                    tap(root.findViewById(ViewIds.grantPermissionButton))
                    answerPermissions(activity)
                    settle(3000, activity)
                }
                // Folder where captures are written; listing it before and after the press shows
                // what the press created.
                val folder = (app as MomentApplication).userPreferencesRepository.preferences().locationFolder
                // `list()` gives null for a missing or unreadable folder, which is read as empty.
                val before = folder.list()?.toSet() ?: emptySet()
                println("== press @shutterButton")
                root.findViewById<View>(ViewIds.shutterButton).run {
                    // A down event, 200 ms of settling, then an up event with event time 200 makes
                    // a timed press at the button's centre rather than an instant click.
                    dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, width / 2f, height / 2f, 0))
                    settle(200, activity)
                    dispatchTouchEvent(MotionEvent.obtain(0, 200, MotionEvent.ACTION_UP, width / 2f, height / 2f, 0))
                }
                // 4000 ms for the capture to finish and be written before the folder is listed
                // again.
                settle(4000, activity)
                // The set difference prints only the files this press created.
                println("== new in $folder: ${(folder.list()?.toSet() ?: emptySet()) - before}")
                show(activity)
                // Opens SettingsActivity, which this loop then handles as "SettingsActivity 1".
                tap(root.findViewById(ViewIds.settingsButton))
            }
            // A first open turns one toggle over; a later open shows whether it stuck.
            "SettingsActivity 1" -> if (!laterOpen) tap(root.findViewById<ViewGroup>(ViewIds.settingsContainer).children
                    .first { it.findViewById<TextView>(ViewIds.mainText)?.text?.toString() == "Histogram" }.findViewById(ViewIds.toggle))
            "MainActivity 2" -> tap(root.findViewById(ViewIds.galleryButtonPreview))
        }
        // Lets the action's navigation happen; `nextStartedActivity` then consumes and returns it,
        // or gives null when nothing started.
        settle(1000)
        return shadowOf(activity).nextStartedActivity
    }

    /**
     * For a Checkable view, the label is printed before and after the click, so the log shows the
     * [off]/[on] change.
     */
    private fun tap(view: View) {
        println("== tap ${label(view)}")
        view.performClick()
        if (view is Checkable) println("== now ${label(view)}")
    }

    private fun answerPermissions(activity: Activity) {
        // Returns without doing anything when there is no request or this request was already
        // answered.
        val request = shadowOf(activity).lastRequestedPermission?.takeIf { it !in answered } ?: return
        answered += request
        println("== permission prompt ${request.requestedPermissions.toList()}: allow")
        // Granted at application level first, so permission checks made inside the activity's
        // callback already see the grant.
        shadowOf(app).grantPermissions(*request.requestedPermissions)
        // The request may also show up as a started intent with `ACTION_REQUEST_PERMISSIONS`;
        // consuming it here stops `act` from treating it as the next screen.
        if (shadowOf(activity).peekNextStartedActivity()?.action == PackageManager.ACTION_REQUEST_PERMISSIONS) shadowOf(activity).nextStartedActivity
        // Every requested permission is reported as granted, in an array the same length as the
        // request.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        settle(1500)
    }

    /** About ms of the main looper's and real time, the activity's window drawn at each step. */
    private fun settle(ms: Long, activity: Activity? = null) {
        // One canvas, sized to the window at call time, is reused for every step. `maxOf(.., 1)`
        // avoids a zero-size bitmap, which `createBitmap` rejects.
        val canvas = activity?.window?.decorView?.let { Canvas(Bitmap.createBitmap(maxOf(it.width, 1), maxOf(it.height, 1), Bitmap.Config.ARGB_8888)) }
        // Example: 1500 ms gives 30 steps of 50 ms, each also sleeping 50 ms of real time;
        // anything under 50 ms gives no steps.
        settle((ms / 50).toInt(), 50) { canvas?.let { activity.window.decorView.draw(it) } }
    }

    private fun show(activity: Activity) {
        val name = activity.javaClass.simpleName
        println("== screen $name")
        dump(activity.window.decorView, "  ")
        val view = activity.window.decorView
        // A window not yet laid out has zero size and is skipped, since a bitmap cannot be
        // zero-sized.
        if (view.width > 0 && view.height > 0) {
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            // Example: the third screen, MainActivity, is written as 03-MainActivity.png.
            val file = File(screensDir, "%02d-%s.png".format(++screenNumber, name))
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("== drawn to $file")
        }
    }

    private fun label(v: View): String {
        // Uses " @name" when the id has a resource entry, " #number" when it has none, and nothing
        // for a view without an id.
        val id = if (v.id == View.NO_ID) "" else try {
            " @${v.resources.getResourceEntryName(v.id)}"
        } catch (e: android.content.res.Resources.NotFoundException) { " #${v.id}" }
        // Empty text is left out of the label.
        val text = (v as? TextView)?.text?.takeIf { it.isNotEmpty() }?.let { " \"$it\"" } ?: ""
        val state = (v as? Checkable)?.let { if (it.isChecked) " [on]" else " [off]" } ?: ""
        return "${v.javaClass.simpleName}$id$text$state"
    }

    private fun dump(v: View, indent: String) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (v.visibility != View.VISIBLE) return
        println(indent + label(v))
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), "$indent  ")
    }

    /**
     * Pre-order, parent before children, so `last()` in `act` picks the last Button in layout
     * order.
     */
    private fun View.all(): List<View> =
            listOf(this) + if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).all() } else emptyList()
}
