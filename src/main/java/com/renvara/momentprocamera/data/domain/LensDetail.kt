package com.renvara.momentprocamera.data.domain

/**
 * One lens: its type name ("Wide", "Tele", ...), an id telling apart lenses of the same name, and
 * what it records.
 */
data class LensDetail(
    var name: String = "",
    var id: String = "",
    var supportRaw: Boolean = false,
    var supportHighSpeedRecording: Boolean = false,
    var highSpeedFpsThreshold: Int? = null
) {
    val resSupported: MutableList<ResInfo> = mutableListOf()
}
