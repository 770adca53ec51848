package com.renvara.momentprocamera.core.media.output.files

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.media.MediaScannerConnection
import android.os.Environment
import android.os.Handler
import android.os.Looper
import androidx.core.content.ContextCompat
import com.renvara.base.utils.android.Logger
import com.renvara.momentprocamera.persistence.store.StorageHelper
import com.renvara.momentprocamera.thirdparty.cameraroll.data.models.Album
import com.renvara.momentprocamera.thirdparty.cameraroll.data.models.MediaItem
import java.io.File
import kotlin.concurrent.thread

/**
 * The app's media folders on shared storage, and deleting and scanning files in them so the
 * media store (and the gallery) sees the change.
 */
object MediaProvider {

    /**
     * A folder under DCIM, e.g. "Moment/".
     */
    @JvmStatic
    fun getDirectoryFile(folder: String): File =
            File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), folder)

    @JvmStatic
    fun getDirectory(folder: String): File = getDirectoryFile(folder).also { it.mkdirs() }

    @JvmStatic
    fun getDCIMDir(folder: String): File = getDirectory(folder)

    @JvmStatic
    fun getPicturesDirectory(): File =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).also { it.mkdirs() }

    /**
     * Storage permission for reading the folders.
     */
    @JvmStatic
    fun checkPermission(activity: Activity?): Boolean = activity != null &&
            ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED

    /**
     * Deletes each path (null ones skipped), removes it from the media store and runs onDone on
     * the main thread.
     */
    @JvmStatic
    fun deletePaths(context: Context, paths: Array<String?>, mimeTypes: Array<String>?, onDone: Runnable) {
        val deleted = paths.filterNotNull().map { File(it) }.filter { file ->
            (file.delete() || StorageHelper.deleteFile(context, file)).also { ok ->
                if (!ok) Logger.warn(javaClass.simpleName, "Failed to delete ${file.absolutePath}")
            }
        }
        if (deleted.isEmpty()) {
            Handler(Looper.getMainLooper()).post(onDone)
        } else {
            scanFiles(context, deleted.map { it.absolutePath }.toTypedArray(), mimeTypes, onDone)
        }
    }

    /**
     * Has the media store scan the paths, then runs onDone on the main thread.
     */
    @JvmStatic
    fun scanFiles(context: Context, paths: Array<String>, mimeTypes: Array<String>?, onDone: Runnable) {
        var remaining = paths.size
        MediaScannerConnection.scanFile(context, paths, mimeTypes) { _, _ ->
            synchronized(this) {
                remaining--
                if (remaining == 0) Handler(Looper.getMainLooper()).post(onDone)
            }
        }
    }

    /**
     * The folder's photos and videos (types by extension, MediaItem.fromPath), newest first.
     */
    private fun listMedia(folder: File): List<MediaItem> =
            (folder.listFiles() ?: emptyArray()).filter { it.isFile }
                    .mapNotNull { MediaItem.fromPath(it.absolutePath) }
                    .sortedByDescending { it.lastModified }

    /**
     * Lists the folder off the UI thread and hands the album to the callback on the activity's UI
     * thread; without an activity nothing is called.
     */
    @JvmStatic
    fun loadAlbum(activity: Activity?, folder: File, callback: (Album) -> Unit) {
        thread(name = "LoadAlbum") {
            val album = Album().setPath(folder.absolutePath)
            album.items.addAll(listMedia(folder))
            activity?.runOnUiThread { callback(album) }
        }
    }

    /**
     * The newest item of the album's folder (the folder given when the album path lists nothing),
     * such as a video just written there, on the activity's UI thread.
     */
    @JvmStatic
    fun loadAlbumItem(activity: Activity?, albumPath: String, folder: File, callback: (MediaItem) -> Unit) {
        thread(name = "LoadAlbumItem") {
            val newest = listMedia(File(albumPath)).firstOrNull() ?: listMedia(folder).firstOrNull()
            if (newest != null) activity?.runOnUiThread { callback(newest) }
        }
    }
}
