/*
 * Puts one red marker at the given coordinate pair on the fragment's map, centres the camera
 * there, resumes the map view and then notifies the fragment. It does nothing unless the fragment
 * reports its activity ready. The array needs at least two entries: latitude first, then
 * longitude.
 */
package com.renvara.momentprocamera.feature.cameraroll.view

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.renvara.momentprocamera.ViewIds

class MapLocationUpdater(private val coords: DoubleArray, private val fragment: CameraRollPhotoViewerFragment) : Runnable {
    override fun run() {
        if(fragment.isActivityReady()) {
            fragment.setMapInitialized(true)
            // Clearing the map first leaves only the new marker on it.
            fragment.map?.clear()
            fragment.map?.let { map ->
                val markerOpts = MarkerOptions()
                markerOpts.position(LatLng(coords[0], coords[1]))
                markerOpts.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED))
                map.addMarker(markerOpts)
            }
            // The camera centres on the marker's point at zoom 13.
            fragment.map?.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(coords[0], coords[1]), 13f))
            val mv = fragment.view?.findViewById<MapView>(ViewIds.map_view)
            mv?.onResume()
            fragment.onMapUpdated()
        }
    }
}
