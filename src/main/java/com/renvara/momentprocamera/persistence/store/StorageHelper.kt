package com.renvara.momentprocamera.persistence.store

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import com.renvara.base.utils.android.Logger
import com.renvara.base.utils.data.FilesUtil
import com.renvara.momentprocamera.persistence.repository.UserPreferencesRepository
import java.io.File

/**
 * Where captures go: the user's custom folder (a storage-access tree) when chosen, else the
 * media store's Moment folder (Android 10 and later), else a plain file in the default folder (the
 * callers' fallback when no Uri is given).
 */
class StorageHelper(private val context: Context, private val userPreferencesRepository: UserPreferencesRepository) {

    /**
     * Standard folders a capture can live in.
     */
    enum class Location(private val directory: String) {
        DCIM(Environment.DIRECTORY_DCIM), MOVIES(Environment.DIRECTORY_MOVIES);

        fun value(): String = directory
    }

    companion object {
        const val ALBUM = "Moment"

        @JvmField
        val locationType = Location.DCIM

        @JvmStatic
        fun getBaseDirectory(): String = "${Environment.DIRECTORY_DCIM}/$ALBUM"

        /**
         * Deletes a file that File.delete() could not, through the media store that owns it.
         */
        @Suppress("DEPRECATION")
        fun deleteFile(context: Context, file: File): Boolean {
            return try {
                context.contentResolver.delete(MediaStore.Files.getContentUri("external"),
                        "${MediaStore.MediaColumns.DATA}=?", arrayOf(file.absolutePath))
                !file.exists()
            } catch (e: Exception) {
                Logger.warn(StorageHelper::class.java.simpleName, "Failed to delete ${file.absolutePath}", e)
                false
            }
        }
    }

    fun getContext(): Context = context

    fun deleteFile(context: Context, file: File): Boolean = StorageHelper.deleteFile(context, file)

    /**
     * A new video in the location's Moment folder, named with the prefix and a timestamp.
     */
    fun createVideoUri(location: String, fileName: String, extension: String): Uri? =
            createMediaUri("$location/$ALBUM", fileName, extension)

    /**
     * A new file for prefix + timestamp + extension under the base directory (a relative path such
     * as "DCIM/Moment"); null when the plain default folder is to be used.
     */
    fun createMediaUri(baseDirectory: String, prefix: String, extension: String): Uri? {
        val name = "$prefix${FilesUtil.generateTimestamp()}.$extension"
        val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ?: "video/$extension"
        return try {
            val preferences = userPreferencesRepository.get()
            when {
                preferences.saveOnCustomFolder && preferences.uriSAF.isNotEmpty() -> {
                    val tree = Uri.parse(preferences.uriSAF)
                    val folder = DocumentsContract.buildDocumentUriUsingTree(tree, DocumentsContract.getTreeDocumentId(tree))
                    DocumentsContract.createDocument(context.contentResolver, folder, mimeType, name)
                }
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> {
                    val values = ContentValues().apply {
                        put(MediaStore.MediaColumns.DISPLAY_NAME, name)
                        put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
                        put(MediaStore.MediaColumns.RELATIVE_PATH, baseDirectory)
                    }
                    val collection = if (mimeType.startsWith("video")) MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    else MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    context.contentResolver.insert(collection, values)
                }
                else -> null
            }
        } catch (e: Exception) {
            Logger.warn(javaClass.simpleName, "Failed to create $name in $baseDirectory", e)
            null
        }
    }

    /**
     * A local file to record into before the result is copied to its Uri.
     */
    fun createFileWithTimestamp(prefix: String, extension: String, timestamp: String): File {
        val directory = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES) ?: context.filesDir
        directory.mkdirs()
        return File(directory, "$prefix$timestamp.$extension")
    }

    /**
     * The file behind a Uri the helper created; treeUri tells a folder Uri from a file Uri.
     */
    fun getFileFromUri(uri: Uri, treeUri: Boolean): File? {
        val target = if (treeUri) DocumentsContract.buildDocumentUriUsingTree(uri, DocumentsContract.getTreeDocumentId(uri)) else uri
        return UriFileResolver(context).resolveFile(target)
    }
}
