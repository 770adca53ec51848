package com.renvara.momentprocamera.data.domain

/**
 * The lenses on one side of a device.
 */
class Lens {
    val list: MutableList<LensDetail> = mutableListOf()

    fun count(): Int = list.size

    override fun equals(other: Any?) = other is Lens && other.list == list
    override fun hashCode() = list.hashCode()
}
