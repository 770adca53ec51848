package com.renvara.momentprocamera.business.helpers.exceptions

/**
 * The camera could not be started; the cause says why.
 */
class CameraNotReadyException(e: Exception) : Exception(e)
