/*
 * Exposes the fragment's `adapter` property as a bound reference, so other code can read and
 * replace it.
 */
package com.renvara.momentprocamera.feature.cameraroll.view

import com.renvara.momentprocamera.thirdparty.cameraroll.adapter.item.ItemAdapter
import kotlin.reflect.KMutableProperty0

internal fun AdapterPropertyReference(fragment: CameraRollPhotoViewerFragment): KMutableProperty0<ItemAdapter?> =
    fragment::adapter
