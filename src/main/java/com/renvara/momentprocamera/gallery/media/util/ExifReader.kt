package com.renvara.momentprocamera.gallery.media.util

import android.content.Context
import android.net.Uri
import androidx.exifinterface.media.ExifInterface
import com.renvara.momentprocamera.thirdparty.cameraroll.data.models.MediaItem

object ExifReader {

    /**
     * Reads the item's file, or its content Uri when the path is one.
     */
    @JvmStatic
    @Throws(Exception::class)
    fun read(context: Context, item: MediaItem): ExifInterface {
        val path = item.path
        if (path.startsWith("content://")) {
            context.contentResolver.openInputStream(Uri.parse(path))!!.use { return ExifInterface(it) }
        }
        return ExifInterface(path)
    }
}
