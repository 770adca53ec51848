package com.renvara.momentprocamera.thirdparty.cameraroll.data.models

/**
 * The name the roll's presenter and video player use for [MediaItem].
 */
typealias AlbumItem = MediaItem
