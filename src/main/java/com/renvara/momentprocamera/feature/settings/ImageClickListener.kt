/*
 * Adapts a lambda to View.OnClickListener, handing it the clicked view.
 */
package com.renvara.momentprocamera.feature.settings

import android.view.View

internal class ImageClickListener(private val action: (view: View) -> Unit) : View.OnClickListener {
    override fun onClick(view: View) {
        action(view)
    }
}
