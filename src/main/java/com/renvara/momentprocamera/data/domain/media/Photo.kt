package com.renvara.momentprocamera.data.domain.media

import com.renvara.base.data.BaseAppModel

/**
 * Component to hold a path reference of a photo.
 *
 */
data class Photo(val fileAbsolutePath: String) : BaseAppModel() {
    fun hasPath(): Boolean = NO_PATH != fileAbsolutePath

    /**
     * Only a path ending in lowercase ".dng" counts as raw, because endsWith is case-sensitive
     * here.
     */
    fun isRaw(): Boolean = fileAbsolutePath.endsWith(".dng")

    companion object {
        const val NO_PATH = ""
    }
}
