/*
 * Persists key-value pairs through the Paper library and keeps an in-memory map of values already
 * read or written. get serves from that map before reading Paper, and put writes to Paper before
 * updating the map. Failures in either are logged instead of thrown.
 */
package com.renvara.momentprocamera.base.data.storage

import android.content.Context
import com.renvara.base.data.storage.DBStorage
import com.renvara.base.utils.android.Logger
import io.paperdb.Paper

class KeyValueDB(context: Context) : DBStorage {

    companion object {

        private var paperInitialized = false
        private var maxCacheSize = 50

        init {
            if (!paperInitialized) {
                paperInitialized = true
            }
        }
    }

    // In-memory cache of loaded and saved values, keyed by the key
    private var cache: HashMap<String, Any?> = HashMap(maxCacheSize)

    /**
     * Only the first instance calls Paper.init, because the flag set by the companion is cleared
     * here.
     */
    init {
        if (paperInitialized) {
            Paper.init(context)
            paperInitialized = false
        }
    }

    override fun get(key: String, defaultValue: Any): Any? {
        return try {
            synchronized(cache) {
                // A key cached as null misses too, so Paper is read again.
                val output = cache.get(key) ?: Paper.book().read(key, defaultValue).also {
                    cache.put(key, it)
                }
                return@synchronized output ?: defaultValue
            }
        } catch (e: Exception) {
            Logger.warning(javaClass.simpleName, String.format("Failed to load <%s,%s> pair", key, defaultValue))
            defaultValue
        }
    }

    override fun put(key: String, value: Any) {
        try {
            synchronized(cache) {
                Paper.book().write(key, value)
                // With 50 entries, any put, even of a cached key, gives 51 > 50, so the map is
                // emptied and then holds only this value.
                if (cache.size + 1 > maxCacheSize) {
                    this.cache = HashMap()
                }
                cache.put(key, value)
            }
        } catch (e: Exception) {
            Logger.exception(javaClass.simpleName, String.format("Failed to save <%s,%s> pair", key, value), e)
        }
    }

}
