/*
 * Declares a generic repository contract: query by a marker specification, plus add, remove and
 * update.
 */
package com.renvara.base.data.repository

interface Repository<T> {
    fun query(specification: Specification): List<T>
    fun add(item: T)
    fun remove(item: T)
    fun update(item: T)

    interface Specification
}
