/*
 * Persists CameraSettings through BaseRepository under the key "CAMERA_SETTINGS". createDefault
 * hands the base class a default-constructed CameraSettings, and loadSettings returns whatever
 * get() produces.
 */
package com.renvara.momentprocamera.persistence.repository

import com.renvara.base.data.repository.BaseRepository
import com.renvara.base.data.storage.DBStorage
import com.renvara.momentprocamera.data.domain.CameraSettings

class CameraSettingsRepository(dbStorage: DBStorage) : BaseRepository<CameraSettings>(dbStorage) {

    override val key: String
        get() = "CAMERA_SETTINGS"

    override fun createDefault() = CameraSettings()

    fun loadSettings(): CameraSettings = get()

    companion object

}
