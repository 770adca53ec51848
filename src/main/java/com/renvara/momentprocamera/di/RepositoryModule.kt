/*
 * Builds the persistence objects: a key-value DBStorage from a context, a Firebase database
 * wrapper, and three repositories that each take a DBStorage. The module keeps no instances, so
 * every call constructs a new object. The repositories share one store only when the caller passes
 * them the same DBStorage, because a second provideDbStorage call yields a separate KeyValueDB.
 */
package com.renvara.momentprocamera.di

import android.content.Context

import com.renvara.base.data.storage.DBStorage
import com.renvara.momentprocamera.base.data.storage.KeyValueDB
import com.renvara.momentprocamera.persistence.repository.CameraSettingsRepository
import com.renvara.momentprocamera.persistence.repository.DeviceKnowledgeBaseRepository
import com.renvara.momentprocamera.persistence.repository.UserPreferencesRepository
import com.renvara.momentprocamera.persistence.store.FirebaseDatabaseWrapper

class RepositoryModule {

    fun provideDbStorage(context: Context): DBStorage = KeyValueDB(context)

    fun provideDataSource(): FirebaseDatabaseWrapper = FirebaseDatabaseWrapper()

    fun provideCameraSettingsRepository(dbStorage: DBStorage): CameraSettingsRepository {
        return CameraSettingsRepository(dbStorage)
    }

    fun provideDeviceKnowledgeBaseRepository(dbStorage: DBStorage): DeviceKnowledgeBaseRepository {
        return DeviceKnowledgeBaseRepository(dbStorage)
    }

    fun provideUserPreferencesRepository(dbStorage: DBStorage): UserPreferencesRepository {
        return UserPreferencesRepository(dbStorage)
    }
}
