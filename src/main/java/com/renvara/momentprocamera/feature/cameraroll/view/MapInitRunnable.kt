/*
 * Sets up the fragment's map view. It stores the map once it is ready, then tells the fragment.
 * Separately, it posts a second setup step to the view.
 */
package com.renvara.momentprocamera.feature.cameraroll.view

import android.os.AsyncTask
import android.os.Bundle
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.d_2
import com.renvara.momentprocamera.ViewIds
import com.renvara.momentprocamera.base.presentation.AppActivity

internal class MapInitRunnable(private val fragment: CameraRollPhotoViewerFragment) : Runnable {
    override fun run() {
        // If the fragment has no view, or it holds no map view, nothing happens.
        with(fragment.view?.findViewById<MapView>(ViewIds.map_view) ?: return) {
            a(Bundle.EMPTY)
            getMapAsync(object : OnMapReadyCallback {
                override fun onMapReady(googleMap: GoogleMap) {
                    // The map is stored before `onMapReady` so the fragment can use it there.
                    fragment.googleMap = googleMap
                    // switch off the map's UI settings
                    fragment.googleMap?.uiSettings?.apply {
                        b(false)
                        d(false)
                        a(false)
                        e(false)
                        c(false)
                    }
                    fragment.onMapReady()
                }
            })

            // `withActivity` is called from a pool thread, and the view work is posted back
            // through `post`.
            AsyncTask.THREAD_POOL_EXECUTOR.execute {
                AppActivity.Companion.withActivity(fragment.requireActivity()) {
                    post {
                        d_2.a(fragment.L())
                        // The map view stops taking clicks.
                        isClickable = false
                    }
                }
            }
        }
    }
}
