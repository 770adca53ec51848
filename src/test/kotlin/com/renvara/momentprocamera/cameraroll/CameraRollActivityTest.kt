/*
 * Robolectric tests that drive CameraRollActivity over real files written into the folder named by
 * the stored user preferences. Each test writes JPEGs and videos, launches the activity, then
 * swipes, taps and waits on the pager and the info panel. The file helper stamps each file with a
 * clock that advances one second per file, so the order in which files are written fixes the
 * roll's newest-first order. Videos get fake media info and metadata registered with the shadows
 * for both their Uri and their path. Most steps end by idling the main looper, because the pager,
 * players and panels settle through posted work.
 */
package com.renvara.momentprocamera.cameraroll

import android.Manifest
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.renvara.momentprocamera.R
import com.renvara.momentprocamera.addAvcEncoder
import com.renvara.momentprocamera.await
import com.renvara.momentprocamera.base.data.storage.KeyValueDB
import com.renvara.momentprocamera.business.helpers.DeviceCameraManager
import com.renvara.momentprocamera.business.helpers.video.desqueezing.postprocessing.Mp4DesqueezingService
import com.renvara.momentprocamera.feature.cameraroll.view.CameraRollActivity
import com.renvara.momentprocamera.feature.cameraroll.view.VideoPlayerView
import com.renvara.momentprocamera.freshStore
import com.renvara.momentprocamera.persistence.repository.UserPreferencesRepository
import com.renvara.momentprocamera.thirdparty.cameraroll.adapter.item.ItemAdapter
import com.renvara.momentprocamera.thirdparty.cameraroll.adapter.item.viewHolder.RAWJpegImageViewHolder
import com.renvara.momentprocamera.utils.receivers.DesqueezingBroadcastReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.time.Duration

/**
 * The camera roll from CameraRollActivity through MomentApplication and its graph, on files
 * written into the app's folder.
 */
@RunWith(RobolectricTestRunner::class)
class CameraRollActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var folder: File
    private var clock = 1623758400000L // 2021-06-15, each file a second newer than the last

    @Before
    fun setUp() {
        freshStore(app)
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The roll lists locationFolder from the stored preferences, so the test files go there;
        // mkdirs makes sure the folder exists.
        folder = UserPreferencesRepository(KeyValueDB(app)).get().locationFolder.apply { mkdirs() }
    }

    /**
     * Writes the file, stamps it with clock, then moves clock on by 1000 ms. For example, three
     * files get 1623758400000, 1623758401000 and 1623758402000, newest last.
     */
    private fun file(name: String, write: (File) -> Unit) = File(folder, name).also { write(it); it.setLastModified(clock); clock += 1000 }

    private fun jpeg(name: String) = file(name) { RollFiles.jpeg(it) }

    private fun video(name: String) = file(name) { it.writeBytes(ByteArray(8)) }.also {
        // MediaInfo(5000, 0) gives the player a five-second clip with no preparation delay. The
        // retriever metadata gives 65000 ms and 1920x1080 and is registered for both the file Uri
        // and the path, since the code may open either one.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(it)), ShadowMediaPlayer.MediaInfo(5000, 0))
        listOf(DataSource.toDataSource(app, Uri.fromFile(it)), DataSource.toDataSource(it.path)).forEach { source ->
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "65000")
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1920")
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1080")
        }
    }

    private lateinit var controller: ActivityController<CameraRollActivity>

    /**
     * setup() takes the activity through create, start, resume and visible. The await then holds
     * until the pager has items pages and the current page has a holder, and the extra 400 ms lets
     * posted work settle.
     */
    private fun launch(items: Int): CameraRollActivity {
        controller = Robolectric.buildActivity(CameraRollActivity::class.java).setup()
        val activity = controller.get()
        await { activity.pager.adapter?.count == items && activity.holderAt(activity.pager.currentItem) != null }
        idle(400)
        return activity
    }

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private val CameraRollActivity.pager get() = findViewById<ViewPager>(R.id.view_pager)
    private val CameraRollActivity.adapter get() = pager.adapter as ItemAdapter

    /**
     * The page holders are kept by path; each knows the album position it was made for.
     */
    private fun CameraRollActivity.holderAt(position: Int) =
        folder.listFiles()!!.map { adapter.getViewHolder(it.path) }.firstOrNull { it != null && it.position == position }

    /**
     * Finds the info row tagged with label and returns its value text. It returns an empty string
     * when the row or the value is absent, so an await on a row keeps polling instead of failing.
     */
    private fun CameraRollActivity.row(label: String): String =
        findViewById<ViewGroup>(R.id.mediaInfoContainer).findViewWithTag<View>(label)
            ?.findViewById<TextView>(R.id.mediaValue)?.text?.toString() ?: ""

    private fun CameraRollActivity.click(id: Int) {
        findViewById<View>(id).performClick()
        idle(400)
    }

    /**
     * A drag by dx page widths; the pager settles in computeScroll, which drawing calls on a device.
     */
    private fun ViewPager.swipe(dx: Float) {
        // A negative dx drags toward the next page; a positive dx drags toward the previous one.
        beginFakeDrag()
        fakeDragBy(dx * width)
        endFakeDrag()
        // Twenty rounds of 50 ms idling plus computeScroll move the settle animation forward,
        // taking the place of drawing.
        repeat(20) { idle(50); computeScroll() }
        idle(400)
    }

    @Test
    fun listsNewestFirstSwipesAndClosesPastEitherEnd() {
        val oldest = jpeg("IMG_1.jpg")
        val middle = jpeg("IMG_2.jpg")
        val newest = video("VID_A_3.mp4")
        // Not a media file: launch(3) expects it to be left out of the roll.
        file("notes.txt") { it.writeText("not media") }
        val roll = launch(3)
        // Newest first: the video written last is page 0 and the middle photo is page 1.
        assertEquals(listOf(newest, middle), listOf(0, 1).map { File(roll.holderAt(it)!!.path) })

        roll.pager.swipe(-0.7f)
        assertEquals(1, roll.pager.currentItem)
        roll.pager.swipe(-0.7f)
        assertEquals(oldest.path, roll.holderAt(roll.pager.currentItem)!!.path)
        assertFalse(roll.isFinishing)
        roll.pager.swipe(-0.7f) // past the last
        assertTrue(roll.isFinishing)

        val again = launch(3)
        again.pager.swipe(0.7f) // past the first
        assertTrue(again.isFinishing)
    }

    @Test
    fun infoPanelShowsThePhotosMetadata() {
        jpeg("IMG_1.jpg")
        val roll = launch(1)
        roll.click(R.id.infoButton)
        await { roll.row("Lens") == "WIDE" }
        // The date depends on the test machine's time zone, so either Jun 14 or Jun 15 is
        // accepted, on a whole hour.
        assertTrue(roll.row("Date & time"), roll.row("Date & time").matches(Regex(".*Jun 1[45], 2021 \\d\\d:00:00")))
        assertEquals("64 X 48", roll.row("Dimensions"))
        assertEquals("JPEG", roll.row("Format"))
        assertEquals("200", roll.row("ISO"))
        // The EXIF exposure of 0.008 s is shown as 1/125s.
        assertEquals("1/125s", roll.row("Shutter"))
        assertEquals("f/2.8", roll.row("Aperture"))
        assertEquals("Off", roll.row("Flash"))
        assertEquals("Google Pixel 3", roll.row("Camera"))
        assertTrue(roll.row("Location").startsWith("48.8584,2.294")) // no geocoder here: the coordinates
    }

    @Test
    fun videoPlaysAndPausesAndAnAnamorphicClipShowsStretched() {
        video("VID_A_1.mp4")
        val roll = launch(1)
        // The 65000 ms from the retriever metadata is shown as 1:05.
        assertEquals("1:05", roll.row("Duration"))
        // Each video page's player is found by its tag, the file path.
        val player = roll.pager.findViewWithTag<VideoPlayerView>(File(folder, "VID_A_1.mp4").path)
        await { player.findViewById<View>(R.id.exo_play).isShown }

        // Taps go through the overlay at the centre of the play control rather than through
        // performClick.
        tap(player, R.id.exo_play)
        assertFalse("playing hides the controls", player.isLightsUp())
        tap(player, R.id.exo_play)
        assertTrue("paused, the controls are back", player.isLightsUp())
        assertEquals(View.VISIBLE, player.findViewById<View>(R.id.exo_play).visibility)

        // After a configuration change, the anamorphic clip's surface height is the player width
        // divided by 2.36; for example, a 1180 px width gives 500 px.
        controller.configurationChange(roll.resources.configuration)
        val playerView = player.findViewById<View>(R.id.player_view)
        val surface = playerView.findViewById<ViewGroup>(R.id.exo_content_frame).getChildAt(0)
        assertEquals((playerView.width / 2.36).toInt(), surface.layoutParams.height)
    }

    @Test
    fun aClipThatEndedPlaysAgainFromItsPlayControl() {
        video("VID_1.mp4")
        val roll = launch(1)
        val player = roll.pager.findViewWithTag<VideoPlayerView>(File(folder, "VID_1.mp4").path)
        val play = player.findViewById<View>(R.id.exo_play)
        await { play.isShown }
        play.performClick()
        idle(6000) // past the clip's five seconds
        assertTrue("ended, the controls are back", player.isLightsUp() && play.isShown)
        play.performClick()
        idle(400)
        assertFalse("playing again hides the controls", player.isLightsUp())
    }

    private fun tap(player: VideoPlayerView, id: Int) {
        val at = android.graphics.Rect().also { player.findViewById<View>(id).getHitRect(it) }
        val overlay = player.findViewById<View>(R.id.exo_overlay)
        val now = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
            overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, it, at.exactCenterX(), at.exactCenterY(), 0))
        }
        idle(400)
    }

    @Test
    fun rawJpegToggleSwitchesBetweenThePair() {
        val jpeg = jpeg("IMG_1.jpg")
        // A copy of the JPEG at DeviceCameraManager.toCameraPath makes the pair that the roll
        // shows as RAW+JPEG.
        File(DeviceCameraManager.toCameraPath(jpeg.path)).apply { parentFile!!.mkdirs(); writeBytes(jpeg.readBytes()) }
        val roll = launch(1)
        val pair = roll.holderAt(0) as RAWJpegImageViewHolder
        await { roll.row("Format") == "RAW+JPEG" }
        // The toggle's tag holds the drawable it shows, and that tag is what these assertions
        // read.
        assertEquals(R.drawable.ico_gallery_jpg_selected, roll.findViewById<View>(R.id.rawJpegToggle).tag)

        roll.click(R.id.rawJpegToggleContainer)
        assertTrue(pair.isShowingRaw())
        assertEquals(R.drawable.ico_gallery_raw_selected, roll.findViewById<View>(R.id.rawJpegToggle).tag)
        // Sharing is hidden while the RAW side is shown.
        assertEquals(View.INVISIBLE, roll.findViewById<View>(R.id.shareButton).visibility)

        roll.click(R.id.rawJpegToggleContainer)
        assertFalse(pair.isShowingRaw())
        assertEquals(View.VISIBLE, roll.findViewById<View>(R.id.shareButton).visibility)
    }

    @Test
    fun deleteAsksFirstThenRemovesTheFileAndItsPage() {
        val kept = jpeg("IMG_1.jpg")
        val shown = jpeg("IMG_2.jpg")
        val roll = launch(2)

        // The first dialog is declined, so the file and both pages stay. The second is confirmed,
        // and the kept photo becomes the current page.
        roll.click(R.id.deleteButton)
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle(400)
        assertTrue(shown.exists())
        assertEquals(2, roll.adapter.count)

        roll.click(R.id.deleteButton)
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        await { roll.adapter.count == 1 && roll.holderAt(roll.pager.currentItem)?.path == kept.path }
        assertFalse(shown.exists())
    }

    @Test
    fun shareGalleryAndBackToTheCamera() {
        jpeg("IMG_1.jpg")
        val roll = launch(1)

        roll.click(R.id.shareButton)
        val chooser = shadowOf(roll).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the ACTION_SEND intent, which carries the photo's type and its stream
        // Uri.
        @Suppress("DEPRECATION") val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("image/jpeg", send.type)
        @Suppress("DEPRECATION")
        assertTrue(send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM).toString().endsWith("IMG_1.jpg"))

        roll.click(R.id.mainTitleButton)
        val gallery = shadowOf(roll).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, gallery.action)
        assertEquals("image/*", gallery.type)
        // From here on, startActivity fails when no activity resolves the intent, so the next
        // gallery click shows the dialog_no_activity fragment instead.
        shadowOf(app).checkActivities(true) // no gallery app: a message instead
        roll.click(R.id.mainTitleButton)
        assertTrue(roll.supportFragmentManager.findFragmentByTag("dialog_no_activity") != null)

        roll.click(R.id.upNavigationButton)
        assertTrue(roll.isFinishing)
    }

    @Test
    fun desqueezeStartsTheServiceAndItsResultJoinsTheRoll() {
        jpeg("IMG_1.jpg")
        val original = video("VID_A_2.mp4")
        val roll = launch(2)
        // The row reads No until a desqueeze starts.
        await { roll.row("Desqueezed") == "No" }

        roll.findViewById<ViewGroup>(R.id.mediaInfoContainer).findViewWithTag<View>("Desqueezed").performClick()
        val started = shadowOf(app).nextStartedService
        assertEquals(Mp4DesqueezingService::class.java.name, started.component!!.className)
        assertEquals(original.path, started.getStringExtra("VIDEO_PATH"))
        assertNull("no custom folder: no second copy", started.getStringExtra("CUSTOM_FOLDER_URI_PATH"))
        assertEquals("In progress", roll.row("Desqueezed"))

        // The result file is written last, so it is the newest. The completion broadcast for the
        // original follows, as the service would send it.
        val desqueezed = video("VID_AD_3.mp4")
        DesqueezingBroadcastReceiver.broadcast(app, DesqueezingBroadcastReceiver.VIDEO_PATH_EXTRA_KEY,
            DesqueezingBroadcastReceiver.ACTION_COMPLETED, original.path)
        idle(3500)
        // The original is gone from disk and from the adapter, the result leads the roll at page
        // 0, and the page count stays at 2.
        await { !original.exists() && roll.adapter.getViewHolder(original.path) == null && roll.holderAt(0)?.path == desqueezed.path }
        assertEquals(0, roll.pager.currentItem)
        assertEquals(2, roll.adapter.count)
    }

    @Test
    fun aDesqueezeThatEndsAfterLeavingTheRollLeavesOnlyItsResult() {
        val original = video("VID_A_2.mp4")
        // A one-second 1440x1080 track lets the service actually compose this clip.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(original.path), MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1440, 1080)
            .apply { setLong(MediaFormat.KEY_DURATION, 1_000_000L) }, ByteArray(512))
        addAvcEncoder()
        val roll = launch(1)
        await { roll.row("Desqueezed") == "No" }
        roll.findViewById<ViewGroup>(R.id.mediaInfoContainer).findViewWithTag<View>("Desqueezed").performClick()
        val started = shadowOf(app).nextStartedService
        controller.pause().stop() // back to the camera before the desqueeze ends

        // The recorded start intent is replayed on a service built by hand, as the platform would
        // deliver it.
        Robolectric.buildService(Mp4DesqueezingService::class.java, started).create().get().onStartCommand(started, 0, 1)
        // Only the result remains in the folder: the original is removed even though the roll is
        // no longer in the foreground.
        await { folder.list()!!.toList() == listOf("VID_AD_2.mp4") }
    }
}
