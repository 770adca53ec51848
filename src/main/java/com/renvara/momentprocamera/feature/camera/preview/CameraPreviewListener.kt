/*
 * Declares no members, so implementing it adds no required methods.
 */
package com.renvara.momentprocamera.feature.camera.preview

interface CameraPreviewListener {

}
