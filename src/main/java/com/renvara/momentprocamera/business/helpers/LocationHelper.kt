package com.renvara.momentprocamera.business.helpers

import android.annotation.SuppressLint
import android.location.Location
import com.google.android.gms.location.FusedLocationProviderClient
import com.renvara.base.utils.android.Logger

/**
 * Gives the device's last known location for tagging photos and videos, only while the user's
 * location setting is on. Each call asks the fused provider for a fresh last location, which
 * arrives asynchronously and is returned from the next call on.
 */
class LocationHelper(private val fusedLocationProviderClient: FusedLocationProviderClient) {

    @Volatile
    private var lastKnownLocation: Location? = null

    @SuppressLint("MissingPermission")
    fun gatherLastKnownLocation(trackLocation: Boolean): Location? {
        if (!trackLocation) {
            lastKnownLocation = null
            return null
        }
        try {
            fusedLocationProviderClient.lastLocation.addOnSuccessListener { location: Location? ->
                location?.let { lastKnownLocation = it }
            }
        } catch (e: Exception) {
            // Without the location permission or Play services there is simply no location.
            Logger.warn(javaClass.simpleName, "Last location unavailable: ${e.localizedMessage}")
        }
        return lastKnownLocation
    }
}
