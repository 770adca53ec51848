/*
 * Classifies a file by the end of its lowercased path. Each public check passes its own extension
 * list to one shared matcher. So "Clip.MP4" counts as video, while "photo.jpg.tmp" matches
 * nothing.
 */
package com.renvara.momentprocamera.gallery.media.util

import java.util.Locale

/**
 * Media types by file extension, case-insensitive.
 */
object MediaTypes {
    private val jpegExtensions = listOf(".jpg", ".jpeg")
    private val videoExtensions = listOf(".mp4", ".m4v", ".3gp", ".webm", ".mkv")

    private fun hasExtension(path: String, extensions: List<String>): Boolean {
        // Locale.US keeps the lowercasing the same whatever the device's language settings are.
        val lower = path.lowercase(Locale.US)
        return extensions.any { lower.endsWith(it) }
    }

    @JvmStatic
    fun isGif(path: String) = hasExtension(path, listOf(".gif"))

    @JvmStatic
    fun isDng(path: String) = hasExtension(path, listOf(".dng"))

    @JvmStatic
    fun isJpeg(path: String) = hasExtension(path, jpegExtensions)

    @JvmStatic
    fun isVideo(path: String) = hasExtension(path, videoExtensions)
}
