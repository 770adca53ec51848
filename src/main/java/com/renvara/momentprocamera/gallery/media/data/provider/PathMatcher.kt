package com.renvara.momentprocamera.gallery.media.data.provider

/**
 * Path rules for albums: error placeholders match a whole pattern, camera folders match a part of
 * the path.
 */
object PathMatcher {
    private val errorPaths = listOf(Regex("ERROR(_ALBUM)?"))
    private val cameraPaths = listOf("/DCIM/", "/Camera")

    @JvmStatic
    fun getErrorPaths(): List<Regex> = errorPaths

    @JvmStatic
    fun getCameraPaths(): List<String> = cameraPaths

    /**
     * A null path matches nothing.
     */
    @JvmStatic
    fun matchesAny(path: String?, patterns: List<Regex>): Boolean =
        path != null && patterns.any { it.matches(path) }

    @JvmStatic
    fun containsAny(path: String?, parts: List<String>): Boolean =
        path != null && parts.any { path.contains(it) }
}
