package com.renvara.momentprocamera

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.SurfaceTexture
import android.os.Looper
import android.view.MotionEvent
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import app.camera.stub.StandInCameraDevice
import app.email.stub.EmailListServer
import com.google.firebase.database.FirebaseDatabase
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
import java.io.File
import java.time.Duration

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
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = [StandInCameraDevice.Session::class, StandInCameraDevice.JpegImage::class])
class RunApp {

    companion object {
        private lateinit var server: EmailListServer

        @BeforeClass
        @JvmStatic
        fun startServers() {
            server = EmailListServer(0).apply { start() }
            System.setProperty("emailcapture.baseUrl", "http://localhost:${server.port}/")
            System.setProperty(FirebaseDatabase.DOCUMENT_PROPERTY, File("src/main/res/raw/devicekb.json").absolutePath)
        }

        @AfterClass
        @JvmStatic
        fun stopServers() = server.stop()
    }

    private val app = RuntimeEnvironment.getApplication()
    private val dataDir = File(System.getProperty("run.data", "target/run-data"))
    private val screensDir = File("target/run-screens")
    private var screenNumber = 0

    @Test
    fun run() {
        println("== application ${app.javaClass.name}")
        if (dataDir.isDirectory) dataDir.copyRecursively(app.filesDir, overwrite = true)
        println("== ${if (File(app.filesDir, "io.paperdb").isDirectory) "later open" else "first open"} (data: $dataDir)")
        StandInCameraDevice.register(app)
        screensDir.mkdirs()

        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        var controller: ActivityController<out Activity>? = start(launcher)
        while (controller != null) {
            val activity = controller.get()
            settle(1500)
            answerPermissions(activity)
            show(activity)
            val next = act(activity)
            if (next == null && !activity.isFinishing) {
                println("== back on ${activity.javaClass.simpleName}")
                activity.onBackPressed()
                settle(300)
                println("== ${activity.javaClass.simpleName} finishing=${activity.isFinishing}")
                controller.pause().stop().destroy()
                break
            }
            controller.pause().stop()
            if (activity.isFinishing) controller.destroy()
            if (next != null && next.component == null) println("== ${activity.javaClass.simpleName} sends $next")
            controller = next?.takeIf { it.component != null }?.let { start(it) }
        }
        dataDir.deleteRecursively()
        app.filesDir.copyRecursively(dataDir, overwrite = true)
        println("== app files saved to $dataDir")
    }

    private fun start(intent: Intent): ActivityController<out Activity> {
        val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        println("\n== start ${type.simpleName} ${intent.extras?.keySet()?.toList() ?: emptyList<String>()}")
        return Robolectric.buildActivity(type, intent).setup()
    }

    /** What the user does on each screen; returns the activity the app starts next. */
    private fun act(activity: Activity): Intent? {
        shadowOf(activity).peekNextStartedActivity()?.let { return shadowOf(activity).nextStartedActivity }
        val root = activity.window.decorView
        when (activity.javaClass.simpleName) {
            "SupportedFeaturesActivity" -> tap(root.all().filterIsInstance<Button>().last())
            "EmailCaptureActivity" -> {
                root.findViewById<EditText>(ViewIds.email_entry).setText(System.getProperty("run.email", "user@example.com"))
                tap(root.findViewById(ViewIds.accept_button))
            }
            "MainActivity" -> {
                // The device's hardware renderer brings the viewfinder's surface up.
                root.findViewById<TextureView>(ViewIds.texture_view).run { surfaceTextureListener?.onSurfaceTextureAvailable(SurfaceTexture(0), width, height) }
                settle(1500, activity)
                if (root.findViewById<View>(ViewIds.corePermissionsOverlay).isShown) {
                    tap(root.findViewById(ViewIds.grantPermissionButton))
                    answerPermissions(activity)
                    settle(3000, activity)
                }
                val folder = (app as MomentApplication).userPreferencesRepository.preferences().locationFolder
                val before = folder.list()?.toSet() ?: emptySet()
                println("== press @shutterButton")
                root.findViewById<View>(ViewIds.shutterButton).run {
                    dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, width / 2f, height / 2f, 0))
                    settle(200, activity)
                    dispatchTouchEvent(MotionEvent.obtain(0, 200, MotionEvent.ACTION_UP, width / 2f, height / 2f, 0))
                }
                settle(4000, activity)
                println("== new in $folder: ${(folder.list()?.toSet() ?: emptySet()) - before}")
                show(activity)
                tap(root.findViewById(ViewIds.galleryButtonPreview))
            }
        }
        settle(1000)
        return shadowOf(activity).nextStartedActivity
    }

    private fun tap(view: View) {
        println("== tap ${label(view)}")
        view.performClick()
    }

    private fun answerPermissions(activity: Activity) {
        val request = shadowOf(activity).lastRequestedPermission ?: return
        println("== permission prompt ${request.requestedPermissions.toList()}: allow")
        shadowOf(app).grantPermissions(*request.requestedPermissions)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        settle(1500)
    }

    /**
     * Lets the main looper run what background threads post to it, for about ms of real time,
     * drawing the activity's window at each step as a screen's refresh would.
     */
    private fun settle(ms: Long, activity: Activity? = null) {
        val canvas = activity?.window?.decorView?.let { Canvas(Bitmap.createBitmap(maxOf(it.width, 1), maxOf(it.height, 1), Bitmap.Config.ARGB_8888)) }
        repeat((ms / 50).toInt()) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            canvas?.let { activity.window.decorView.draw(it) }
        }
    }

    private fun show(activity: Activity) {
        val name = activity.javaClass.simpleName
        println("== screen $name")
        dump(activity.window.decorView, "  ")
        val view = activity.window.decorView
        if (view.width > 0 && view.height > 0) {
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            val file = File(screensDir, "%02d-%s.png".format(++screenNumber, name))
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("== drawn to $file")
        }
    }

    private fun label(v: View): String {
        val id = if (v.id == View.NO_ID) "" else try {
            " @${v.resources.getResourceEntryName(v.id)}"
        } catch (e: android.content.res.Resources.NotFoundException) { " #${v.id}" }
        val text = (v as? TextView)?.text?.takeIf { it.isNotEmpty() }?.let { " \"$it\"" } ?: ""
        return "${v.javaClass.simpleName}$id$text"
    }

    private fun dump(v: View, indent: String) {
        if (v.visibility != View.VISIBLE) return
        println(indent + label(v))
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), "$indent  ")
    }

    private fun View.all(): List<View> =
            listOf(this) + if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).all() } else emptyList()
}
