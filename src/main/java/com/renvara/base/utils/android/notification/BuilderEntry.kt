package com.renvara.base.utils.android.notification

import androidx.core.app.h_2

/**
 * Pairs a builder with the id BuilderRegistry looks it up by.
 */
class BuilderEntry(val builder: h_2.c_2, val id: Int) {
}
