package com.renvara.momentprocamera.base.presentation

/**
 * The older name of AppActivity; both name one activity base.
 */
typealias BaseActivity = AppActivity
