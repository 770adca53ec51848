/*
 * Holds device build details: release string, manufacturer and model (each nullable) plus an
 * integer version.
 */
package com.renvara.base.utils.android

data class BuildInformation(

        val versionRelease: String?,
        val manufacturer: String?,
        val model: String?,
        val version: Int)
