/*
 * Keeps notification builders in an insertion-ordered list, found and removed by id.
 */
package com.renvara.base.utils.android.notification

import androidx.core.app.NotificationCompat

class BuilderRegistry {

    private val builders = mutableListOf<BuilderEntry>()

    fun addBuilder(builder: BuilderEntry) {
        builders.add(builder)
    }

    fun removeBuilder(id: Int) {
        // first throws NoSuchElementException when no entry has the id; with duplicate ids only
        // the earliest entry is removed.
        builders.remove(builders.first { it.id == id })
    }

    fun isEmpty() = builders.isEmpty()

    fun getBuilder(id: Int): NotificationCompat.Builder {
        return builders.first { it.id == id }.builder
    }
}
