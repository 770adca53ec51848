/*
 * Checks that each public field of `ViewIds` equals the `R.id` field of the same name, and that
 * `ViewIds` has exactly 552 fields.
 */
package com.renvara.momentprocamera

import org.junit.Assert.assertEquals
import org.junit.Test

class ViewIdsTest {

    @Test
    fun everyFixedIdIsTheLinkedResourceId() {
        val fields = ViewIds::class.java.fields
        for (field in fields) {
            assertEquals(field.name, field.getInt(null), R.id::class.java.getField(field.name).getInt(null))
        }
        assertEquals(552, fields.size)
    }
}
