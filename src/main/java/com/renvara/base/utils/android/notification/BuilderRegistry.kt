package com.renvara.base.utils.android.notification

import androidx.core.app.h_2

class BuilderRegistry {

    private val builders = mutableListOf<BuilderEntry>()

    fun addBuilder(builder: BuilderEntry) {
        builders.add(builder)
    }

    fun removeBuilder(id: Int) {
        // Throws NoSuchElementException if the id is absent; with duplicate ids only the earliest
        // entry goes.
        builders.remove(builders.first { it.id == id })
    }

    fun getBuilder(id: Int): h_2.c_2 {
        // Returns the earliest entry with this id, or throws if none.
        return builders.first { it.id == id }.builder
    }
}
