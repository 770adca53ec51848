/*
 * A no-op () -> Unit singleton, for callers that need a callback that does nothing.
 */
package com.renvara.momentprocamera.thirdparty.cameraroll.adapter.item.viewHolder

internal object VideoViewHolderInit : () -> Unit {

    override fun invoke() {}
}
