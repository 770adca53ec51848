package com.renvara.momentprocamera.base.presentation

/**
 * The older name of SingleFragmentActivity.
 */
typealias OneFragmentBaseActivity = SingleFragmentActivity
