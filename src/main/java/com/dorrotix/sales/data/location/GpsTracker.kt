/*
 * Reads location permission, provider state, cached fixes, battery data and mock-location signals
 * from Android system services, and folds them into GpsStatus snapshots. The constructor seeds a
 * StateFlow with checkGpsStatus. After that, requestLocationUpdates replaces the flow's value on
 * every listener callback and every provider change. Only the listener held in locationListener is
 * ever removed: requestLocationUpdates first removes the previous one, and stopLocationUpdates
 * detaches the current one. A fix judged mocked still updates the status but is withheld from the
 * caller's callback.
 */
package com.dorrotix.sales.data.location

import android.Manifest
import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.BatteryManager
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.provider.Settings

import androidx.core.content.ContextCompat

import java.util.Locale

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class GpsTracker(private val context: Context) {

    /**
     * This must stay declared above _status. Property initializers run top to bottom, and
     * checkGpsStatus, which runs in _status's initializer, needs this manager.
     */
    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    // Status GPS reaktif
    private val _status = MutableStateFlow(checkGpsStatus())
    /**
     * Read-only view of _status; collectors see each replacement of its value.
     */
    val status: StateFlow<GpsStatus> = _status.asStateFlow()

    // Interval update lokasi: 15 menit sekali (900000 ms)
    companion object {
        const val GPS_UPDATE_INTERVAL_MS = 15 * 60 * 1000L // 15 menit
        const val GPS_MIN_DISTANCE_METERS = 5f // Update minimal jika berpindah jarak 5 meter
    }

    /**
     * Null when nothing is registered. It keeps the exact registered instance so
     * stopLocationUpdates can remove it.
     */
    private var locationListener: LocationListener? = null

    /**
     * Mendeteksi apakah lokasi yang diberikan adalah lokasi palsu (Fake GPS / Mock Location)
     * berdasarkan flag mock bawaan Android.
     */
    fun isLocationMocked(location: Location?): Boolean {
        // A null location counts as genuine, so callers with no fix fall through to the other
        // checks.
        if (location == null) return false
        // isMock exists from API 31 (S); older releases offer only the deprecated
        // isFromMockProvider flag.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            location.isMock
        } else {
            @Suppress("DEPRECATION")
            location.isFromMockProvider
        }
    }

    /**
     * Mengecek apakah pengaturan "Select Mock Location App" di Opsi Pengembang aktif pada perangkat.
     */
    fun isMockLocationSettingsActive(): Boolean {
        return try {
            // A missing service gives a null mode, which fails the MODE_ALLOWED comparison and
            // yields false.
            val appOps = context.getSystemService(Context.APP_OPS_SERVICE) as? AppOpsManager
            val mode = appOps?.checkOpNoThrow(
                AppOpsManager.OPSTR_MOCK_LOCATION,
                android.os.Process.myUid(),
                context.packageName
            )
            // Only MODE_ALLOWED counts. The other modes, such as MODE_IGNORED, MODE_ERRORED and
            // MODE_DEFAULT, all give false.
            mode == AppOpsManager.MODE_ALLOWED
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Deteksi Fake GPS / Mock Location berdasarkan lokasi terkini, lokasi terakhir yang diketahui,
     * atau pengaturan Mock Location di OS.
     */
    fun detectMockLocation(location: Location? = null): Boolean {
        val currentLocation = location
        // Example: with a genuine fix passed in but this app selected as mock app, the result is
        // still true. With no fix passed and a mocked cached fix, the second check returns true.
        if (currentLocation != null && isLocationMocked(currentLocation)) return true
        
        // The cached location is consulted only when the caller passed no location. A passed fix
        // is checked alone, together with the app-op setting.
        val lastLoc = if (currentLocation == null) getLastKnownLocation() else null
        if (lastLoc != null && isLocationMocked(lastLoc)) return true
        
        // Jika Mock Location App sedang dipilih (ditandai di AppOpsManager),
        // maka aplikasi ini dapat memalsu lokasi, sehingga dianggap sebagai Fake GPS Mode.
        if (isMockLocationSettingsActive()) {
            return true
        }
        
        return false
    }

    /**
     * Membuka Pengaturan Opsi Developer Perangkat; jika gagal, membuka pengaturan lokasi.
     */
    fun openDeveloperSettings(ctx: Context) {
        try {
            val intent = Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS).apply {
                // NEW_TASK lets this start from a non-Activity context such as the application
                // context.
                setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            ctx.startActivity(intent)
        } catch (e: Exception) {
            // If no activity handles the developer settings action, startActivity throws and the
            // location settings screen opens instead.
            openLocationSettings(ctx)
        }
    }

    /**
     * Mendapatkan level baterai saat ini (1-100) menggunakan BatteryManager.
     * Menggunakan fallback Intent Battery Receiver, dan 85 jika nilai tidak bisa dibaca.
     */
    fun getBatteryLevel(): Int {
        return try {
            val bm = context.getSystemService(Context.BATTERY_SERVICE) as? BatteryManager
            // A missing service or a failed property read becomes -1. Only 1..100 is accepted
            // directly, so 0 also drops to the sticky-broadcast fallback.
            val capacity = bm?.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY) ?: -1
            if (capacity in 1..100) {
                capacity
            } else {
                val filter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
                // Registering a null receiver returns the last sticky ACTION_BATTERY_CHANGED
                // intent without subscribing to later ones.
                val batteryStatus: Intent? = context.registerReceiver(null, filter)
                val level: Int = batteryStatus?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) ?: -1
                val scale: Int = batteryStatus?.getIntExtra(BatteryManager.EXTRA_SCALE, -1) ?: -1
                // Example: level 45 and scale 50 give 0.9 × 100 = 90. Level 0 gives 0, which
                // coerceIn raises to 1.
                if (level >= 0 && scale > 0) {
                    ((level.toFloat() / scale.toFloat()) * 100).toInt().coerceIn(1, 100)
                } else {
                    // 85 is returned when neither source gives a usable reading, and also on any
                    // exception.
                    85
                }
            }
        } catch (e: Exception) {
            85
        }
    }

    /**
     * Mengecek apakah perangkat sedang dihubungkan ke pengisi daya (Charging).
     */
    fun isDeviceCharging(): Boolean {
        return try {
            val filter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
            val batteryStatus: Intent? = context.registerReceiver(null, filter)
            val plugged: Int = batteryStatus?.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) ?: -1
            // EXTRA_PLUGGED is 0 on battery and a positive plug-type value when plugged in. A
            // missing intent gives -1, which reads as not charging.
            plugged > 0
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Either fine or coarse permission counts, so true does not guarantee access to the GPS
     * provider.
     */
    fun checkPermission(): Boolean {
        val fine = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        val coarse = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
        return fine || coarse
    }

    /**
     * The network provider alone is enough, so true does not mean satellite GPS is on. An
     * exception from the manager reads as disabled.
     */
    fun isGpsHardwareEnabled(): Boolean {
        return try {
            locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || 
            locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Unlike openDeveloperSettings, a failure to start this activity propagates to the caller.
     */
    fun openLocationSettings(ctx: Context) {
        val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS).apply {
            setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        ctx.startActivity(intent)
    }

    /**
     * Builds a full snapshot without registering anything. It runs in the _status initializer and
     * again whenever a request finds permission or providers missing, or a provider toggles.
     */
    fun checkGpsStatus(): GpsStatus {
        val hasPerm = checkPermission()
        val gpsEnabled = isGpsHardwareEnabled()
        // When there is no fix here, detectMockLocation(null) below still does its own cached-fix
        // lookup, which checks only permission.
        val location = if (hasPerm && gpsEnabled) {
            getLastKnownLocation()
        } else {
            null
        }
        val batteryPct = getBatteryLevel()
        val charging = isDeviceCharging()
        val isFake = detectMockLocation(location)
        
        // Order matters: a mock finding overrides coordinates, and a disabled provider is reported
        // before missing permission. Locale.US keeps a dot as decimal separator. Example:
        // -6.2000123, 106.81667 with accuracy 12.6 gives "-6.2000, 106.8167 (±13m)".
        val formattedLoc = when {
            isFake -> "⚠️ PERINGATAN: Terdeteksi Fake GPS / Mock Location!"
            location != null -> "${String.format(Locale.US, "%.4f", location.latitude)}, ${String.format(Locale.US, "%.4f", location.longitude)} (±${String.format(Locale.US, "%.0f", location.accuracy)}m)"
            !gpsEnabled -> "GPS Perangkat Belum Aktif"
            !hasPerm -> "Izin Lokasi Belum Diberikan"
            else -> "Mencari Sinyal Satelit GPS..."
        }

        // Without a fix, accuracy falls back to 0f and source to "-". updateIntervalMinutes is
        // written as 15 here rather than derived from GPS_UPDATE_INTERVAL_MS.
        return GpsStatus(
            hasPermission = hasPerm,
            isGpsEnabled = gpsEnabled,
            latitude = location?.latitude,
            longitude = location?.longitude,
            accuracy = location?.accuracy ?: 0f,
            batteryLevel = batteryPct,
            isCharging = charging,
            lastUpdated = System.currentTimeMillis(),
            locationText = formattedLoc,
            isFakeGpsDetected = isFake,
            fakeGpsWarningMessage = if (isFake) "Terdeteksi Fake GPS / Mock Location! Lokasi palsu ditolak demi kepatuhan operasional sales." else null,
            updateIntervalMinutes = 15,
            speed = location?.speed, altitude = location?.altitude, bearing = location?.bearing, source = location?.provider ?: "-"
        )
    }

    /**
     * Collects the cached fixes of the GPS, network and passive providers and returns the one with
     * the newest time. It returns null when none has a fix or permission is missing.
     */
    fun getLastKnownLocation(): Location? {
        if (!checkPermission()) return null
        return try {
            // Its own try too: with coarse permission alone, older versions refuse the GPS provider
            val gpsLoc = try {
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                } else null
            } catch (e: Exception) { null }

            // This lookup relies on the outer try alone. An exception here discards any GPS fix
            // already read and returns null.
            val networkLoc = if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
            } else null

            val passiveLoc = try {
                if (locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)) {
                    locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER)
                } else null
            } catch (e: Exception) { null }

            // Selection uses time only, not accuracy. Example: a GPS fix at time 1000 and a
            // network fix at 5000 yield the network fix.
            listOfNotNull(gpsLoc, networkLoc, passiveLoc)
                .maxByOrNull { it.time }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Without permission or an enabled provider, it only refreshes _status and returns. It then
     * registers nothing and never calls onLocationResult.
     */
    fun requestLocationUpdates(onLocationResult: (Location) -> Unit) {
        if (!checkPermission() || !isGpsHardwareEnabled()) {
            _status.value = checkGpsStatus()
            return
        }

        // Removing the previous listener first keeps at most one registered through this tracker,
        // so repeated calls do not stack callbacks.
        stopLocationUpdates()

        // Langsung kirim lokasi terakhir yang diketahui
        getLastKnownLocation()?.let { initial ->
            val fake = detectMockLocation(initial)
            // The cached fix is published at once, so the status carries coordinates before the
            // first listener callback arrives.
            _status.value = GpsStatus(
                hasPermission = true,
                isGpsEnabled = true,
                latitude = initial.latitude,
                longitude = initial.longitude,
                accuracy = initial.accuracy,
                batteryLevel = getBatteryLevel(),
                isCharging = isDeviceCharging(),
                lastUpdated = System.currentTimeMillis(),
                locationText = if (fake) "⚠️ PERINGATAN: Terdeteksi Fake GPS!" else "${String.format(Locale.US, "%.4f", initial.latitude)}, ${String.format(Locale.US, "%.4f", initial.longitude)} (±${String.format(Locale.US, "%.0f", initial.accuracy)}m)",
                isFakeGpsDetected = fake,
                fakeGpsWarningMessage = if (fake) "Terdeteksi Fake GPS / Mock Location! Lokasi palsu ditolak demi kepatuhan operasional sales." else null,
                updateIntervalMinutes = 15,
                speed = initial.speed, altitude = initial.altitude, bearing = initial.bearing, source = initial.provider ?: "-"
            )
            // A mocked fix still updates the status with the warning text but is never passed to
            // onLocationResult.
            if (!fake) {
                onLocationResult(initial)
            }
        }

        val listener = object : LocationListener {
            // Battery, charging and mock checks are repeated for every fix. The app-op check
            // inside detectMockLocation can mark an otherwise genuine fix as fake.
            override fun onLocationChanged(location: Location) {
                val fake = detectMockLocation(location)
                _status.value = GpsStatus(
                    hasPermission = true,
                    isGpsEnabled = true,
                    latitude = location.latitude,
                    longitude = location.longitude,
                    accuracy = location.accuracy,
                    batteryLevel = getBatteryLevel(),
                    isCharging = isDeviceCharging(),
                    lastUpdated = System.currentTimeMillis(),
                    locationText = if (fake) "⚠️ PERINGATAN: Terdeteksi Fake GPS!" else "${String.format(Locale.US, "%.4f", location.latitude)}, ${String.format(Locale.US, "%.4f", location.longitude)} (±${String.format(Locale.US, "%.0f", location.accuracy)}m)",
                    isFakeGpsDetected = fake,
                    fakeGpsWarningMessage = if (fake) "Terdeteksi Fake GPS / Mock Location! Lokasi palsu ditolak demi kepatuhan operasional sales." else null,
                    updateIntervalMinutes = 15,
                    speed = location.speed, altitude = location.altitude, bearing = location.bearing, source = location.provider ?: "-"
                )
                if (!fake) {
                    onLocationResult(location)
                }
            }

            @Deprecated("Deprecated in Java")
            override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
            // Enabling or disabling any provider rebuilds the snapshot through checkGpsStatus.
            // That uses the cached location rather than waiting for a new fix.
            override fun onProviderEnabled(provider: String) {
                _status.value = checkGpsStatus()
            }
            override fun onProviderDisabled(provider: String) {
                _status.value = checkGpsStatus()
            }
        }

        // Stored before registering, so stopLocationUpdates can remove it even if a registration
        // below throws.
        locationListener = listener
        try {
            // Callbacks are delivered on the main thread, so onLocationResult and every _status
            // update from the listener run there.
            val mainLooper = Looper.getMainLooper()
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                // The same listener goes on both providers, so fixes from either reach the
                // callback. minTime and minDistance both apply: at most about every 15 minutes,
                // and only after moving 5 m. A refused GPS provider (coarse permission alone on
                // older versions) still leaves the network provider below.
                try {
                    locationManager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER,
                        GPS_UPDATE_INTERVAL_MS,
                        GPS_MIN_DISTANCE_METERS,
                        listener,
                        mainLooper
                    )
                } catch (e: SecurityException) {
                    e.printStackTrace()
                }
            }
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                locationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER,
                    GPS_UPDATE_INTERVAL_MS,
                    GPS_MIN_DISTANCE_METERS,
                    listener,
                    mainLooper
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * With no listener held, it only resets the field. Removal errors are printed and the field is
     * still cleared, so a later requestLocationUpdates starts fresh.
     */
    fun stopLocationUpdates() {
        locationListener?.let {
            try {
                locationManager.removeUpdates(it)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        locationListener = null
    }
}
