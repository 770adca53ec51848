/*
 * Tells a single click from a double click by waiting 300 ms after the first click, then checking
 * how recently the latest click came.
 */
package com.renvara.momentprocamera.ui.listeners

import android.view.View

abstract class DoubleClickListener : View.OnClickListener {
    private var lastClickTime = 0L
    private var analysingClick = false

    override fun onClick(v: View) {
        lastClickTime = System.currentTimeMillis()

        if (!analysingClick) {
            analysingClick = true
            // Wait before deciding; a further click within the delay turns this into a double click
            v.postDelayed(object : Runnable {
                override fun run() {
                    // Every click refreshes lastClickTime, so a second click 150 ms in leaves a
                    // 150 ms gap and counts as double; with no second click the gap is about 300
                    // ms.
                    if ((System.currentTimeMillis() - lastClickTime) < 299L) {
                        onDoubleClick(v)
                    } else {
                        onSingleClick(v)
                    }
                    analysingClick = false
                }
            }, 300L)
        }
    }

    abstract fun onSingleClick(v: View)
    abstract fun onDoubleClick(v: View)

    companion object
}
