package com.renvara.momentprocamera.data.domain

/**
 * A brand of the knowledge base (name in upper case) with its known models.
 */
class Brands(var name: String = "", var models: List<SupportedFeatures> = emptyList()) {
    override fun equals(other: Any?) = other is Brands && other.name == name && other.models == models
    override fun hashCode() = name.hashCode() * 31 + models.hashCode()
}
