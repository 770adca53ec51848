package com.renvara.base.data

import com.renvara.base.presentation.AppModel

/**
 * Base of the app's data models; models extend it to be emitted by use cases.
 */
abstract class BaseAppModel : AppModel
