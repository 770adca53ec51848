/*
 * Stores a DevicesKnowledgeBase under "DEVICE_KB" via BaseRepository, using a default with an
 * empty device list. Presence is detected by reading raw storage with that default and comparing
 * the two, so a stored base equal to the default counts as absent. hasData repeats that check,
 * save delegates to add, and the three getters all delegate to get.
 */
package com.renvara.momentprocamera.persistence.repository

import com.renvara.base.data.repository.BaseRepository
import com.renvara.base.data.storage.DBStorage
import com.renvara.momentprocamera.data.domain.DevicesKnowledgeBase

class DeviceKnowledgeBaseRepository(private val dbStorage: DBStorage) : BaseRepository<DevicesKnowledgeBase>(dbStorage) {

    override val key: String
        get() = "DEVICE_KB"

    override fun createDefault() = DevicesKnowledgeBase(emptyList(), "", "")

    // A stored knowledge base differs from the default one.
    fun hasKnowledgeBase(): Boolean {
        val defaultBase = createDefault()
        // The check depends on DevicesKnowledgeBase equality.
        return dbStorage.get(key, defaultBase) != defaultBase
    }

    fun hasData(): Boolean = hasKnowledgeBase()

    fun save(knowledgeBase: DevicesKnowledgeBase) = add(knowledgeBase)

    fun getDevicesKnowledgeBase(): DevicesKnowledgeBase = get()
    fun getKnowledgeBase(): DevicesKnowledgeBase = get()
    fun devicesKnowledgeBase(): DevicesKnowledgeBase = get()

    companion object

}
