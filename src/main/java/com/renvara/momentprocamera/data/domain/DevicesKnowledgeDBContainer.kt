package com.renvara.momentprocamera.data.domain

/**
 * Root of the bundled knowledge-base file: {"devicesKb": {...}}.
 */
class DevicesKnowledgeDBContainer(var devicesKb: DevicesKnowledgeBase = DevicesKnowledgeBase()) {
    override fun toString() = "DevicesKnowledgeDBContainer(devicesKb=$devicesKb)"
}
