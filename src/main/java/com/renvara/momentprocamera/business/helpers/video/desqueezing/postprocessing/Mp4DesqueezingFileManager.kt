/*
 * Publishes finished MP4 files to the device's media gallery and removes them again. On newer
 * Android versions export registers the file through the media scanner. On older ones it uses a
 * direct media store insert followed by a scan broadcast. Deletion tries a plain file delete, then
 * StorageHelper, and rescans the path after either succeeds so the gallery drops its entry.
 */
package com.renvara.momentprocamera.business.helpers.video.desqueezing.postprocessing

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import com.renvara.base.utils.android.Logger
import com.renvara.momentprocamera.persistence.store.StorageHelper
import java.io.File

class Mp4DesqueezingFileManager(private val context: Context) {

    fun exportMp4ToGallery(filePath: String) {
        // From Android 10 the media store takes no file paths from apps: the scanner indexes the
        // file and inserts its row.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            MediaScannerConnection.scanFile(context, arrayOf(filePath), arrayOf("video/mp4"), null)
            return
        }
        val values = ContentValues(2).apply {
            put(MediaStore.Video.Media.MIME_TYPE, "video/mp4")
            put(MediaStore.MediaColumns.DATA, filePath)
        }
        context.contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)
        context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://$filePath")))
    }

    fun shouldDeleteFile(): Boolean {
        // Deletion is wanted only when the stored CameraRollActivity flag is false. A missing flag
        // counts as active, so the answer is then false.
        return !context.getSharedPreferences("CameraRollActivity", Context.MODE_PRIVATE)
            .getBoolean("CameraRollActivityIsActive", true)
    }

    fun deleteMp4File(videoPath: String?) {
        try {
            // A null path makes the File constructor throw, and the catch below logs it. A file
            // that does not exist is skipped with no log.
            val fileToRemove = File(videoPath)
            val finished = {
                Logger.debug(javaClass.simpleName, "file Deleted :$videoPath")
                MediaScannerConnection.scanFile(
                    context, arrayOf(videoPath), null,
                    object : MediaScannerConnection.MediaScannerConnectionClient {
                        override fun onScanCompleted(path: String?, uri: Uri?) {
                            Logger.debug(javaClass.simpleName, "OS Files Scanned $path:")
                            Logger.debug(javaClass.simpleName, "-> uri=$uri")
                        }

                        override fun onMediaScannerConnected() {}
                    })
            }
            if (fileToRemove.exists()) {
                if (fileToRemove.delete()) {
                    finished()
                } else {
                    if (StorageHelper.deleteFile(context, fileToRemove)) {
                        finished()
                    } else {
                        Logger.warn(javaClass.simpleName, "file not Deleted :$videoPath")
                    }
                }
            }
        } catch (e: Exception) {
            Logger.error(javaClass.simpleName, "Failed to delete media: $videoPath")
        }
    }
}
