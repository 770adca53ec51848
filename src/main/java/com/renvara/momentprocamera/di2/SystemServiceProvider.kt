/*
 * Gives access to platform objects derived from the Application it holds: the camera and sensor
 * managers, the application context, and a fused location client. Each getter fetches its object
 * again on every call rather than storing it.
 */
package com.renvara.momentprocamera.di2

import android.app.Application
import android.content.Context
import android.hardware.SensorManager
import android.hardware.camera2.CameraManager
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices

class SystemServiceProvider(private var application: Application) {
    fun getCameraManager(): CameraManager {
        return application.getSystemService(Context.CAMERA_SERVICE) as CameraManager
    }

    fun getApplicationContext(): Context = application.applicationContext

    fun getFusedLocationClient(): FusedLocationProviderClient =
        LocationServices.getFusedLocationProviderClient(application)

    fun getSensorManager() = getApplicationContext()
        .getSystemService(Context.SENSOR_SERVICE) as SensorManager
}
