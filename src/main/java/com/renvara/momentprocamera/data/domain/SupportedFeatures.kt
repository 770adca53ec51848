package com.renvara.momentprocamera.data.domain

import com.renvara.base.presentation.AppModel

/**
 * The lenses of one device model: breed is the upper-case model code the device model must contain.
 */
class SupportedFeatures : AppModel {
    var breed: String = ""
    var description: String = ""
    var frontLenses: Lens = Lens()
    var rearLenses: Lens = Lens()

    /**
     * True when any front or rear lens shoots RAW.
     */
    fun supportRaw(): Boolean = (frontLenses.list + rearLenses.list).any { it.supportRaw }

    override fun equals(other: Any?) = other is SupportedFeatures && other.breed == breed &&
            other.description == description && other.frontLenses == frontLenses && other.rearLenses == rearLenses

    override fun hashCode() = breed.hashCode()

    override fun toString() = "SupportedFeatures(breed=$breed, description=$description, front=${frontLenses.list}, rear=${rearLenses.list})"
}
