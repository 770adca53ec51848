/*
 * Checks, under Robolectric, the gallery helpers that turn a photo's EXIF tags into display
 * strings, classify file names and paths, and read image sizes. Each EXIF test writes a JPEG into
 * the app's files directory with RollFiles.jpeg and reads it back through ExifInterface before
 * handing it to ExifFormatter. Missing tags come back as "-", and missing GPS data comes back as
 * null coordinates.
 */
package com.renvara.momentprocamera.cameraroll

import android.net.Uri
import androidx.exifinterface.media.ExifInterface
import org.robolectric.RuntimeEnvironment
import com.renvara.momentprocamera.gallery.media.data.provider.PathMatcher
import com.renvara.momentprocamera.gallery.media.util.ExifFormatter
import com.renvara.momentprocamera.gallery.media.util.ImageSizeReader
import com.renvara.momentprocamera.gallery.media.util.MediaTypes
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.io.FileNotFoundException

@RunWith(RobolectricTestRunner::class)
class RollRulesTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun exifValuesAreFormattedForTheInfoPanel() {
        // With no exif argument, the file carries the tags RollFiles.jpeg writes by default, and
        // every expected string below must match those tags.
        val exif = ExifInterface(RollFiles.jpeg(File(context.filesDir, "IMG_1.jpg")).path)
        assertEquals("f/2.8", ExifFormatter.getFNumber(context, exif).value)
        assertEquals("1/125 sec", ExifFormatter.getShutterSpeed(context, exif).value)
        assertEquals("200", ExifFormatter.getIso(context, exif).value)
        assertEquals("Google Pixel 3", ExifFormatter.getCameraUsed(context, exif).value)
        // getCoordinates returns a nullable pair with latitude first and longitude second. Both
        // are compared within 1e-4 because EXIF stores GPS positions as rationals, so a decimal
        // degree does not round-trip exactly.
        val at = ExifFormatter.getCoordinates(context, exif)!!
        assertEquals(48.8584, at[0], 1e-4)
        assertEquals(2.2945, at[1], 1e-4)
    }

    @Test
    fun exifFormattingRules() {
        // An exposure time of 2.5 is at least a second, so it is shown as seconds rather than as a
        // 1/x fraction. The model string already begins with the make, and the expected camera
        // name carries the make only once.
        val file = RollFiles.jpeg(File(context.filesDir, "IMG_2.jpg"), exif = mapOf(
            ExifInterface.TAG_EXPOSURE_TIME to "2.5",
            ExifInterface.TAG_MAKE to "samsung",
            ExifInterface.TAG_MODEL to "samsung SM-G960F"))
        val exif = ExifInterface(file.path)
        assertEquals("2.5 sec", ExifFormatter.getShutterSpeed(context, exif).value)
        assertEquals("samsung SM-G960F", ExifFormatter.getCameraUsed(context, exif).value)

        // An empty map writes no tags, so each getter falls back to its "-" placeholder.
        val bare = ExifInterface(RollFiles.jpeg(File(context.filesDir, "IMG_3.jpg"), exif = emptyMap()).path)
        assertEquals("-", ExifFormatter.getFNumber(context, bare).value)
        assertEquals("-", ExifFormatter.getShutterSpeed(context, bare).value)
        assertEquals("-", ExifFormatter.getIso(context, bare).value)
        assertEquals("-", ExifFormatter.getCameraUsed(context, bare).value)
        assertNull(ExifFormatter.getCoordinates(context, bare))
    }

    @Test
    fun fileNameRules() {
        // Extension matching ignores case: ".JPG" and ".GIF" count, and both ".jpg" and ".jpeg"
        // are JPEG.
        assertTrue(MediaTypes.isJpeg("/DCIM/app/IMG_1.JPG") && MediaTypes.isJpeg("a.jpeg"))
        assertTrue(MediaTypes.isDng("/Pictures/app/IMG_1.dng"))
        assertTrue(MediaTypes.isVideo("/DCIM/app/VID_A_1.mp4"))
        assertTrue(MediaTypes.isGif("x.GIF"))
        // A text file matches none of the types, and a ".jpg" name is not taken for a DNG.
        assertFalse(MediaTypes.isJpeg("notes.txt") || MediaTypes.isVideo("notes.txt") || MediaTypes.isDng("a.jpg"))

        // matchesAny needs the whole string to match, so the bare name matches but the same name
        // under a folder does not.
        assertTrue(PathMatcher.matchesAny("ERROR_ALBUM", PathMatcher.getErrorPaths()))
        assertFalse(PathMatcher.matchesAny("/DCIM/ERROR_ALBUM", PathMatcher.getErrorPaths()))
        // containsAny accepts a path that merely contains a camera folder, and it answers false
        // for a null path instead of throwing.
        assertTrue(PathMatcher.containsAny("/storage/emulated/0/DCIM/app", PathMatcher.getCameraPaths()))
        assertFalse(PathMatcher.containsAny(null, PathMatcher.getCameraPaths()))
    }

    @Test
    fun sizesAreReadFromTheFiles() {
        val jpeg = RollFiles.jpeg(File(context.filesDir, "IMG_4.jpg"), 64, 48)
        // The size comes back as width then height, so a 64 by 48 file gives [64, 48].
        assertArrayEquals(intArrayOf(64, 48), ImageSizeReader.readImageSize(context, Uri.fromFile(jpeg)))
        // The AssertionError inside the try is not caught by the FileNotFoundException handler, so
        // the test fails unless readDimensions throws for the missing file.
        try {
            ImageSizeReader.readDimensions(File(context.filesDir, "VID_missing.mp4").path)
            throw AssertionError("a missing video has no size")
        } catch (expected: FileNotFoundException) {
        }
    }
}
