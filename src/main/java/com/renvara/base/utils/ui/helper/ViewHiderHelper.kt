package com.renvara.base.utils.ui.helper

/**
 * The name the video player and the camera2kit views use for [app.ui.helper.ViewHider].
 */
typealias ViewHiderHelper = app.ui.helper.ViewHider
