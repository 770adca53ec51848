/*
 * Backs one stored value per subclass under its key: get wraps that key in an IdSpecification,
 * query reads it from DBStorage with createDefault() as fallback, and add or set writes the item
 * back under the same key.
 */
package com.renvara.base.data.repository

import com.renvara.base.data.storage.DBStorage

abstract class BaseRepository<T>(private val dbStorage: DBStorage) : Repository<T> {

    abstract fun createDefault(): T
    abstract val key: String

    /**
     * Index 0 is safe to take because query always returns a one-element list.
     */
    fun get(): T {
        return query(object : IdSpecification {
            override fun getKey(): String {
                return key
            }
        })[0]
    }

    @Suppress("UNCHECKED_CAST")
    override fun query(specification: Repository.Specification): List<T> {
        // The cast throws ClassCastException for any specification that is not an IdSpecification.
        val idSpecification = specification as IdSpecification
        // createDefault() is handed to storage as the fallback item, and the result is cast to T
        // unchecked.
        return listOf(dbStorage.get(idSpecification.getKey(), createDefault() as Any) as T)
    }

    override fun add(item: T) {
        dbStorage.put(key, item as Any);
    }

    fun set(item: T) = add(item)

    override fun remove(item: T) {}

    override fun update(item: T) {}

    interface IdSpecification : Repository.Specification {
        fun getKey(): String
    }
}
