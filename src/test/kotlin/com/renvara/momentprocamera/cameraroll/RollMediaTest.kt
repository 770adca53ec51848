/*
 * Robolectric tests of the roll's media models without the activity. MediaItem.fromPath picks the
 * item type for a file, and the item's getters read EXIF or retriever metadata. ItemAdapter turns
 * an Album's items into page holders. Files are written under the external files directory, and
 * videos get their metadata from ShadowMediaMetadataRetriever, keyed by the file Uri.
 * ReleaseCountingRetriever replaces release so that one test can count how many retrievers a
 * lookup closes.
 */
package com.renvara.momentprocamera.cameraroll

import android.app.Activity
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Parcel
import android.widget.FrameLayout
import com.renvara.momentprocamera.business.helpers.DeviceCameraManager
import com.renvara.momentprocamera.thirdparty.cameraroll.adapter.item.ItemAdapter
import com.renvara.momentprocamera.thirdparty.cameraroll.adapter.item.viewHolder.ProgressImageViewHolder
import com.renvara.momentprocamera.thirdparty.cameraroll.adapter.item.viewHolder.RAWJpegImageViewHolder
import com.renvara.momentprocamera.thirdparty.cameraroll.adapter.item.viewHolder.VideoViewHolder
import com.renvara.momentprocamera.thirdparty.cameraroll.data.models.Album
import com.renvara.momentprocamera.thirdparty.cameraroll.data.models.JpegItem
import com.renvara.momentprocamera.thirdparty.cameraroll.data.models.MediaItem
import com.renvara.momentprocamera.thirdparty.cameraroll.data.models.VideoFile
import androidx.viewpager.widget.PagerAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource
import java.io.File

/**
 * Counts the retrievers released.
 */
@Implements(MediaMetadataRetriever::class)
class ReleaseCountingRetriever : ShadowMediaMetadataRetriever() {
    /**
     * Counts the call instead of releasing; super is not called.
     */
    @Implementation
    protected fun release() {
        released++
    }

    companion object {
        /**
         * Shared across instances and tests, so a test resets it before counting.
         */
        var released = 0
    }
}

@RunWith(RobolectricTestRunner::class)
class RollMediaTest {
    private val context = RuntimeEnvironment.getApplication()
    private val dir = File(context.getExternalFilesDir(null), "DCIM/app").apply { mkdirs() }

    @Test
    fun infoRowsComeFromTheFilesMetadata() {
        val photo = MediaItem.fromPath(RollFiles.jpeg(File(dir, "IMG_1.jpg")).path) as JpegItem
        assertEquals("200", photo.getIso(context))
        // This is the same EXIF exposure as in the activity's panel, but formatted here as 1/125
        // sec.
        assertEquals("1/125 sec", photo.getShutterSpeed(context))
        assertEquals("f/2.8", photo.getFNumber(context))
        assertEquals("Off", photo.getFlash(context))
        assertEquals("Google Pixel 3", photo.getCameraUsed(context))
        assertEquals("WIDE", photo.getLensType(context))
        assertEquals(48.8584, photo.getCoordinates(context)!![0], 1e-4)
        assertEquals(64, photo.getDimensions(context)[0])

        // a DNG reads the camera's own description first
        val raw = MediaItem.fromPath(RollFiles.jpeg(File(dir, "IMG_2.dng")).path)
        // The .dng file holds JPEG bytes under a DNG name; the asserted ISO 400 and f/1.8 come
        // from its description rather than from the ISO 200 and f/2.8 tags.
        assertEquals("400", raw.getIso(context))
        assertEquals("1/125s", raw.getShutterSpeed(context))
        assertEquals("f/1.8", raw.getFNumber(context))

        val video = File(dir, "VID_A_20200101_1.mp4").apply { writeBytes(ByteArray(8)) }
        val source = DataSource.toDataSource(context, Uri.fromFile(video))
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "125000")
        // An ISO 6709 string with latitude +48.8584 and longitude +002.2945, read back as the
        // coordinates pair.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_LOCATION, "+48.8584+002.2945/")
        val clip = MediaItem.fromPath(video.path) as VideoFile
        assertEquals(125000L, clip.getDuration(context))
        assertEquals(2.2945, clip.getCoordinates(context)!![1], 1e-4)
        assertTrue(clip.isAnamorphic()) // anamorphic by its VID_A_ name
        assertEquals("ANAMORPHIC", clip.getLensType(context))
    }

    @Test
    fun eachItemGetsItsHolderAndADeletedItemsPageGoes() {
        val jpeg = RollFiles.jpeg(File(dir, "IMG_3.jpg"))
        // The copy at the camera path makes IMG_3 a RAW+JPEG pair.
        File(DeviceCameraManager.toCameraPath(jpeg.path)).apply { parentFile!!.mkdirs(); writeBytes(jpeg.readBytes()) }
        val dng = RollFiles.jpeg(File(dir, "IMG_4.dng"))
        val video = File(dir, "VID_W_1.mp4").apply { writeBytes(ByteArray(8)) }
        val album = Album().setPath(dir.path)
        listOf(jpeg, dng, video).forEach { album.items.add(MediaItem.fromPath(it.path)) }
        val adapter = ItemAdapter(album)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // A FrameLayout attached to a real activity serves as the container that instantiateItem
        // adds pages to.
        val pager = FrameLayout(activity).also { activity.setContentView(it) }

        // The holder type follows the item: the pair gets a RAWJpegImageViewHolder, the DNG a
        // ProgressImageViewHolder and the video a VideoViewHolder.
        val pair = adapter.instantiateItem(pager, 0) as RAWJpegImageViewHolder
        assertTrue(adapter.instantiateItem(pager, 1) is ProgressImageViewHolder)
        assertTrue(adapter.instantiateItem(pager, 2) is VideoViewHolder)
        // instantiateItem registers each holder under its path, which is where getViewHolder finds
        // it.
        assertEquals(pair, adapter.getViewHolder(jpeg.path))

        // a deleted item's page goes
        album.items.removeAt(1)
        // The DNG's holder is still found by its path after removal, but its item is gone, so the
        // adapter answers POSITION_NONE and a pager would drop the page.
        assertEquals(PagerAdapter.POSITION_NONE, adapter.getItemPosition(adapter.getViewHolder(dng.path)!!))
    }

    @Test
    fun anItemParcelledBeforeItsUriWasReadFindsItAfterwards() {
        val photo = MediaItem.fromPath(RollFiles.jpeg(File(dir, "IMG_5.jpg")).path)
        // The item is written before getUri was ever called on it; rewinding the parcel lets
        // CREATOR read it back.
        val parcel = Parcel.obtain().apply { photo.writeToParcel(this, 0); setDataPosition(0) }
        val copy = MediaItem.CREATOR.createFromParcel(parcel) as MediaItem
        assertEquals(photo.getUri(context), copy.getUri(context))
    }

    @Test
    @Config(shadows = [ReleaseCountingRetriever::class])
    fun aVideosLocationReleasesItsRetrieverFoundOrNot() {
        val video = File(dir, "VID_2.mp4").apply { writeBytes(ByteArray(8)) }
        val clip = MediaItem.fromPath(video.path) as VideoFile
        // Reset after fromPath, so only the lookups below are counted.
        ReleaseCountingRetriever.released = 0
        assertNull(clip.getCoordinates(context)) // no location in the file
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(context, Uri.fromFile(video)),
            MediaMetadataRetriever.METADATA_KEY_LOCATION, "+48.8584+002.2945/")
        assertEquals(48.8584, clip.getCoordinates(context)!![0], 1e-4)
        // Two lookups, one without a location and one with, each release their retriever.
        assertEquals(2, ReleaseCountingRetriever.released)
    }
}
