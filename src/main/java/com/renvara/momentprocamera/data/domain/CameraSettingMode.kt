package com.renvara.momentprocamera.data.domain

/**
 * AUTO lets the camera pick a control's value; MANUAL keeps the value the user set.
 */
enum class CameraSettingMode { AUTO, MANUAL }
