package com.renvara.momentprocamera.helpers.metadata.exif

import android.content.Context
import com.renvara.momentprocamera.thirdparty.cameraroll.data.models.MediaItem
import com.renvara.momentprocamera.thirdparty.cameraroll.data.models.VideoFile

/**
 * Recording details of a video that its metadata gives: the frame rate, "30 fps".
 */
object ExifHelper {

    class Exif(val text: String?)

    /**
     * Null for photos and for videos whose frame rate cannot be read.
     */
    fun getExif(context: Context, item: MediaItem): Exif? {
        val fps = (item as? VideoFile)?.frameRate ?: -1
        return if (fps > 0) Exif("$fps fps") else null
    }
}
