package com.renvara.base.presentation

/**
 * Marker for every value a use case emits.
 */
interface AppModel
