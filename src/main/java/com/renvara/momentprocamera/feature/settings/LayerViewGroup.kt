/*
 * Inflates a settings row, fills its image and two texts, connects its switch to a callback and
 * appends it to the given parent. The row is kept in container so that setCheckedToggle can later
 * change the switch without inflating again.
 */
package com.renvara.momentprocamera.feature.settings

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.kyleduo.switchbutton.SwitchButton
import com.renvara.momentprocamera.R
import com.renvara.momentprocamera.ViewIds

/**
 * Adds one settings row (image, title, subtitle, switch) to a parent; addLayer must run before
 * setCheckedToggle.
 */
class LayerViewGroup {
    /**
     * Every addLayer call reassigns this, so if one instance adds several rows it refers only to
     * the row added last.
     */
    lateinit var container: RelativeLayout


    fun addLayer(inflater: LayoutInflater,
                 viewContainer: ViewGroup,
                 mainText: String,
                 subText: String, imageResource: Int,
                 isChecked: Boolean = false, callback: (isChecked: Boolean) -> Unit) {

        // Inflated with no parent so the row can be filled in first; addView attaches it to
        // viewContainer at the end.
        container = inflater.inflate(R.layout.component_settings_toggle_description_item, null) as RelativeLayout
        with(container) {
            findViewById<ImageView>(ViewIds.mainImage).setImageResource(imageResource)
            findViewById<TextView>(ViewIds.mainText).text = mainText
            findViewById<TextView>(ViewIds.subText).text = subText

            findViewById<SwitchButton>(ViewIds.toggle).setOnCheckedChangeListener { _, _ ->
                callback(container.findViewById<SwitchButton>(ViewIds.toggle).isChecked)
            }

            findViewById<SwitchButton>(ViewIds.toggle).isChecked = isChecked


        }

        viewContainer.addView(container)

    }

    /**
     * Throws if called before addLayer, since container is lateinit.
     */
    fun setCheckedToggle(value: Boolean) {
        container.findViewById<SwitchButton>(ViewIds.toggle).isChecked = value
    }
}
