package com.renvara.momentprocamera.gallery.media.util

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import com.renvara.momentprocamera.thirdparty.cameraroll.data.models.MediaItem
import java.io.File

object UriUtil {

    /**
     * A content Uri of the app's file provider, which other apps may read (share); a file Uri
     * when the file lies outside the provider's roots.
     */
    @JvmStatic
    fun getUri(context: Context, item: MediaItem): Uri {
        if (item.path.startsWith("content://")) {
            return Uri.parse(item.path)
        }
        val file = File(item.path)
        return try {
            FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
        } catch (e: IllegalArgumentException) {
            Uri.fromFile(file)
        }
    }
}
