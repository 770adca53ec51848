/*
 * Adapts a lambda to View.OnClickListener; the settings version row attaches it.
 */
package com.renvara.momentprocamera.feature.settings

import android.view.View

internal class VersionClickListener(private val action: (view: View) -> Unit) : View.OnClickListener {
    override fun onClick(view: View) {
        action(view)
    }
}
