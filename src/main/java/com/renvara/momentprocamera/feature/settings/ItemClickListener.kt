/*
 * Turns a lambda into a View.OnClickListener that receives the clicked row.
 */
package com.renvara.momentprocamera.feature.settings

import android.view.View

internal class ItemClickListener(private val action: (view: View) -> Unit) : View.OnClickListener {
    override fun onClick(view: View) {
        action(view)
    }
}
