package com.renvara.momentprocamera.base.data

import com.renvara.base.presentation.AppModel

/**
 * Answer of a use case that has nothing to return but its completion.
 */
class GenericResponse : AppModel
