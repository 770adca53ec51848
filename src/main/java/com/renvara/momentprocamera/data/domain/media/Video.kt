package com.renvara.momentprocamera.data.domain.media

import com.renvara.base.data.BaseAppModel

/**
 * Component to hold a path reference of a recorded video.
 */
class Video(private val fileAbsolutePath: String) : BaseAppModel() {
    fun hasPath(): Boolean = NO_PATH != fileAbsolutePath

    fun getFileAbsolutePath(): String = fileAbsolutePath

    companion object {
        const val NO_PATH = ""
    }
}
