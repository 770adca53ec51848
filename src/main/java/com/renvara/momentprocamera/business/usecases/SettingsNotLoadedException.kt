package com.renvara.momentprocamera.business.usecases

/**
 * Thrown when settings are to be saved before the loaded ones arrived.
 */
class SettingsNotLoadedException(message: String) : Exception(message)
