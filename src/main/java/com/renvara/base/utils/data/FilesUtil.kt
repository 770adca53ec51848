/*
 * Small file helpers: build timestamped picture paths, check and create folders, read UTF-8 text,
 * delete trees, and hand file-to-URI copies to a background CopyFileTask. The shared formatter is
 * the only state. copyFileToUri returns at once while the copy runs on a pool thread.
 */
package com.renvara.base.utils.data

import android.content.Context
import android.net.Uri
import android.os.AsyncTask
import com.renvara.base.utils.android.Logger
import java.io.BufferedReader
import java.io.File
import java.io.InputStream
import java.io.InputStreamReader
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object FilesUtil {

    /**
     * Formats year, month and day, an underscore, hours, minutes and seconds, a dot, then
     * milliseconds. The US locale keeps file names from varying with the device locale.
     */
    private val formatter = SimpleDateFormat("yyyyMMdd_HHmmss.SSS", Locale.US)

    @JvmStatic
    fun generateNewPictureFilePath(prefix: String, formatSuffix: String, storageDir: File, timeStamp: String = generateTimestamp()) = File(storageDir, prefix + timeStamp + formatSuffix).absolutePath

    @JvmStatic
    fun fileExists(path: String) = File(path).exists()

    // Returns the result of mkdirs(), or Unit when creating the folder failed
    fun validateSubFolder(parentDir: File, folder: String) = try {
        File(parentDir, folder).mkdirs()
    } catch (exception: Exception) {
        Logger.g.a(FilesUtil::class.java.simpleName, "Failed to validate subfolder", exception)
    }

    @JvmStatic
    fun generateTimestamp() = formatter.format(Date())

    /**
     * Lower-cases the path first, so .DNG also counts as raw.
     */
    fun isRawExtension(path: String) = path.toLowerCase().endsWith(".dng")

    /**
     * Reads text from a stream and returns it, closing the stream afterwards
     * @param inputStream stream to read
     * @return a string representation of the stream content
     */
    fun readTextFile(inputStream: InputStream): String {
        val builder = StringWriter()
        val buffer = CharArray(1024)
        inputStream.use {
            val reader = BufferedReader(InputStreamReader(inputStream, "UTF-8"))
            var length = reader.read(buffer)
            while (length != -1) {
                builder.write(buffer, 0, length)
                length = reader.read(buffer)
            }
        }
        return builder.toString()
    }

    fun copyFileToUri(context: Context, saveUri: Uri, picFile: File, post: () -> Unit = {}) = AsyncTask.THREAD_POOL_EXECUTOR.execute(CopyFileTask(picFile, context, saveUri, post))

    /**
     * A null directory gives false, and so does a tree that couldn't be fully deleted.
     */
    fun deleteDirectory(directory: File?) = directory?.deleteRecursively() ?: false
}
