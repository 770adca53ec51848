/*
 * Wraps a photo file's path and tells raw captures and photos without a path apart.
 */
package com.renvara.momentprocamera.data.domain

import com.renvara.base.data.BaseAppModel

data class Photo(
        val fileAbsolutePath: String
) : BaseAppModel() {
    /**
     * The suffix match is case-sensitive, so "IMG.DNG" is not raw.
     */
    fun isRaw(): Boolean =
            fileAbsolutePath.endsWith(".dng")

    fun hasPath(): Boolean =
            fileAbsolutePath != NO_PATH

    companion object {
        const val NO_PATH = ""
    }
}
