package com.renvara.momentprocamera.feature.camera.controlpanel

import android.app.Activity
import com.renvara.momentprocamera.core.media.output.files.MediaProvider
import java.io.File
import kotlin.concurrent.thread

/**
 * The newest photo or video of the album folder, the one the gallery button shows.
 */
class LatestMedia(val path: String, val isVideo: Boolean, val isRaw: Boolean) {
    val isEmpty: Boolean get() = path.isEmpty()
}

/**
 * Looks up the newest media file of the folder off the UI thread, then hands it to the callback on
 * the activity's UI thread (an empty LatestMedia when the folder holds none).
 */
fun MediaProvider.loadLatest(activity: Activity?, folderPath: String, folder: File, callback: (LatestMedia) -> Unit) {
    thread(name = "LatestMedia") {
        val newest = (File(folderPath).listFiles() ?: folder.listFiles() ?: emptyArray())
                .filter { it.isFile && it.extension.lowercase() in listOf("jpg", "jpeg", "dng", "mp4") }
                .maxByOrNull { it.lastModified() }
        val media = newest?.let { LatestMedia(it.absolutePath, it.extension.lowercase() == "mp4", it.extension.lowercase() == "dng") }
                ?: LatestMedia("", false, false)
        activity?.runOnUiThread { callback(media) }
    }
}
