/*
 * Copies a local file's bytes to a content URI on whichever thread runs it, then calls the post
 * callback. Errors are logged rather than thrown, so post runs after both success and failure.
 */
package com.renvara.base.utils.data

import android.content.Context
import android.net.Uri
import com.renvara.base.utils.android.Logger
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.io.OutputStream

internal class CopyFileTask(private val picFile: File, private val context: Context, private val saveUri: Uri, private val post: () -> Unit) : Runnable {

    override fun run() {
        var inputStream: InputStream? = null
        var outputStream: OutputStream? = null
        try {
            inputStream = FileInputStream(picFile)
            // openOutputStream can return null, which the !! below turns into an exception that
            // the catch logs.
            outputStream = context.contentResolver.openOutputStream(saveUri)

            val buffer = ByteArray(1024)
            var read = inputStream.read(buffer)
            while (read > 0) {
                outputStream!!.write(buffer, 0, read)
                read = inputStream.read(buffer)
            }
        } catch (e: Exception) {
            Logger.g.a(FilesUtil::class.java.simpleName, "Failed trying to copy the media file", e)
        }

        inputStream?.close()
        outputStream?.close()

        post.invoke()
    }
}
