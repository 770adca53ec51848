/*
 * Resolves a Uri to a local path by its kind: a file Uri gives its path directly, a storage-access
 * Uri has its document id split into a volume and a relative path, and any other content Uri is
 * looked up in the media store. resolveFile picks the branch; any exception thrown by a branch is
 * logged and turns into null.
 */
package com.renvara.momentprocamera.persistence.store

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import com.renvara.base.utils.android.Logger
import java.io.File

/**
 * Finds the file or folder behind a Uri: a file Uri, a storage-access document or tree Uri
 * ("primary:DCIM/Moment" or "<volume>:path"), or a media-store Uri with its data column.
 */
class UriFileResolver(private val context: Context) {

    fun resolveFile(uri: Uri): File? {
        return try {
            when {
                uri.scheme == ContentResolver.SCHEME_FILE -> uri.path?.let { File(it) }
                // Tree Uris are tested before document Uris, so a Uri that passes the tree test
                // resolves through its tree id.
                DocumentsContract.isTreeUri(uri) -> fromDocumentId(DocumentsContract.getTreeDocumentId(uri))
                DocumentsContract.isDocumentUri(context, uri) -> fromDocumentId(DocumentsContract.getDocumentId(uri))
                uri.scheme == ContentResolver.SCHEME_CONTENT -> fromMediaStore(uri)
                else -> null
            }
        } catch (e: Exception) {
            Logger.warn(javaClass.simpleName, "Failed to resolve $uri", e)
            null
        }
    }

    private fun fromDocumentId(documentId: String): File? {
        // The split is limited to two parts, so colons inside the path stay in it.
        // "primary:DCIM/Moment" gives the external storage directory plus DCIM/Moment. "primary:"
        // gives that directory itself. An id with no colon gives null.
        val parts = documentId.split(":", limit = 2)
        if (parts.size != 2) return null
        val root = if (parts[0].equals("primary", ignoreCase = true)) Environment.getExternalStorageDirectory() else File("/storage/${parts[0]}")
        return if (parts[1].isEmpty()) root else File(root, parts[1])
    }

    @Suppress("DEPRECATION")
    private fun fromMediaStore(uri: Uri): File? {
        // Only the first row's data column is read. A null cursor, an empty result or a null
        // column value all give null.
        context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                return cursor.getString(0)?.let { File(it) }
            }
        }
        return null
    }
}
