package com.renvara.momentprocamera.base.data

import com.renvara.base.presentation.AppModel

/**
 * A text answer; a null response means the request failed.
 */
class StringResponse(val response: String?) : AppModel {
    val isValid: Boolean
        get() = response != null
}
