package app.location.stub

import android.Manifest
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject

/**
 * STAND-IN for Google Play services' fused location provider under Robolectric, where Play services
 * is not installed and the library's client answers nothing. Its getLastLocation() answers with the
 * newest last known location of the device's LocationManager (Robolectric's ShadowLocationManager
 * holds it), or fails with a SecurityException without a location permission, as the client does.
 * The rest of the client is the library's own.
 *
 * Use: `@Config(shadows = [StandInFusedLocationClient::class])`.
 */
@Implements(FusedLocationProviderClient::class)
class StandInFusedLocationClient {
    @RealObject
    private lateinit var client: FusedLocationProviderClient

    @Implementation
    fun getLastLocation(): Task<Location?> {
        val context = client.applicationContext
        if (listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                        .none { context.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED })
            return Tasks.forException(SecurityException("Client must have ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION permission"))
        val manager = context.getSystemService(LocationManager::class.java)!!
        return Tasks.forResult(manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time })
    }
}
