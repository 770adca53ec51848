/*
 * Memoizes cursor column indices by name, including -1 for absent columns; cached values are
 * reused for any later cursor.
 */
package com.renvara.momentprocamera.utils

import android.database.Cursor
import android.util.ArrayMap

class ColumnIndexCache {
    private val indexCache = ArrayMap<String, Int>()

    fun getColumnIndex(cursor: Cursor, columnName: String): Int {
        if (!indexCache.containsKey(columnName)) {
            indexCache[columnName] = cursor.getColumnIndex(columnName)
        }

        return indexCache[columnName]!!
    }
}
