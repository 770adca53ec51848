/*
 * Adapts a two-argument lambda to CompoundButton.OnCheckedChangeListener, passing on the button
 * and its new checked state with each change.
 */
package com.renvara.momentprocamera.feature.settings

import android.widget.CompoundButton

internal class ToggleCheckListener(private val action: (button: CompoundButton, isChecked: Boolean) -> Unit) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        action(button, isChecked)
    }

}
