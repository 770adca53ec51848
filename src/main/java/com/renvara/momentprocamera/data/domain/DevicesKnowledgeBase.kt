/*
 * A catalogue of device brands and models, read from Firebase, that looks up a device's supported
 * features by brand and model; the no-argument constructor lets the database build it.
 */
package com.renvara.momentprocamera.data.domain

import com.google.firebase.database.IgnoreExtraProperties
import com.renvara.base.data.BaseAppModel
import com.renvara.base.utils.android.Logger
import java.util.Locale

@IgnoreExtraProperties
data class DevicesKnowledgeBase(val catalogue: List<Brands>, val description: String, val usage: String, val resetSupportedFeatures: Boolean = true): BaseAppModel() {

    constructor(): this(emptyList(), "", "")

    private fun findBrand(name: String) = catalogue.firstOrNull { it.name == name }

    fun find(brand: String, model: String): SupportedFeatures? {
        findBrand(brand.uppercase(Locale.US))?.run {
            Logger.log(this@DevicesKnowledgeBase.javaClass.simpleName, "Searching supported features for: ${brand.uppercase(Locale.US)} ${model.uppercase(Locale.US)}")

            // The model match is a substring test, so an uppercased model "XYZ PRO 5" matches a
            // breed "PRO 5". A known brand with no matching model gets default SupportedFeatures,
            // and an unknown brand gets null.
            return models.firstOrNull { model.uppercase(Locale.US).contains(it.breed) } ?: SupportedFeatures()
        }
        return null
    }

    fun shouldDeviceSupportDualLens(brand: String, model: String, front: Boolean = false): Boolean {
        find(brand, model)?.let {
            return if (front) it.frontLenses.count() > 1 else it.rearLenses.count() > 1
        }
        return false
    }
}
