package com.renvara.momentprocamera.gallery.media.util

object SortUtil {

    /**
     * What albums and media items are sorted by.
     */
    interface Sortable {
        fun getName(): String
        fun getLastModified(): Long
        fun hasCameraMedia(): Boolean
    }
}
