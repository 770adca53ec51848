/*
 * Declares an open base class exposing a read-only Boolean isReady property.
 */
package com.renvara.base.data

open class Placeholder {
    val isReady: Boolean
        get() = throw NullPointerException()
}
