package com.renvara.base.data.storage

interface DBStorage {
    /**
     * BaseRepository passes its createDefault() as item for the fallback value.
     */
    fun get(key: String, item: Any): Any?
    fun put(key: String, item: Any)
}
