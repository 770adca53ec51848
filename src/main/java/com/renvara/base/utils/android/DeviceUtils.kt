/*
 * Answers questions about the running device for the rest of the app: its brand, model and Android
 * level, its memory, storage and CPU, how the screen is held, and which permissions are granted.
 * Nearly every model check starts from brand() and model(), which read Build fields, uppercase
 * them with Locale.US and compare them against fixed strings or regexes. The feature flags further
 * down are built from those checks, so changing one model test changes every flag that uses it.
 * Most checks catch exceptions and answer false, while the storage and geocoding calls throw to
 * the caller. The only mutable state is the debuggable flag, which stays false until something
 * assigns it.
 */
package com.renvara.base.utils.android

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.location.Geocoder
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.util.DisplayMetrics
import android.view.Display
import android.view.Surface
import android.view.WindowManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import java.io.BufferedReader
import java.io.FileReader
import java.io.IOException
import java.util.Locale

/**
 * Holds no instance state; every member lives in the companion, so callers use the class name
 * directly.
 */
class DeviceUtils {

    companion object {

        /**
         * Used only by the orientation logging; the other log calls build their own tag.
         */
        private val TAG = DeviceUtils::class.java.simpleName

        /**
         * Compared exactly against the uppercased model, so each entry must be written in upper
         * case. Every entry of the list below also appears here, so a device that passes the
         * narrower check always passes this one too.
         */
        private val ONE_PLUS_7_MODELS: List<String> = listOf("GM1900", "GM1901", "GM1903", "GM1905", "GM1910", "GM1911", "GM1913", "GM1915", "GM1917", "GM1920", "SS8831")
        /**
         * Only consulted after isOnePlus7() has already passed, so an entry listed here but
         * missing above would never match.
         */
        private val ONE_PLUS_7_PRO_MODELS: List<String> = listOf("GM1910", "GM1911", "GM1913", "GM1915", "GM1917", "GM1920")
        /**
         * Read once when the companion is initialised and exposed to Java as a static field. Later
         * changes in the number of available processors are not reflected here.
         */
        @JvmField
        val NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors()

        /**
         * Example: brand "abc" and model "X1" give "ABC X1". The prefix checks in isSamsung8 and
         * isSamsung10E rely on this uppercased brand followed by one space.
         */
        fun deviceName(): String {
            val brand: String = brand()
            var model: String = model()
            return "${brand.toUpperCase(Locale.US)} $model"
        }

        /**
         * Returns the raw manufacturer string with its original case; every caller uppercases it
         * before comparing.
         */
        fun brand() = Build.MANUFACTURER

        /**
         * Strips a leading brand from Build.MODEL when the uppercased model starts with the
         * uppercased brand. Example: brand "abc" and model "ABC X1": the first replace is
         * case-sensitive and finds no "abc", and the second removes "ABC ", leaving "X1".
         */
        fun model(): String {
            var model: String = Build.MODEL
            val description: String = Build.MODEL.toUpperCase(Locale.US)
            if (description.startsWith(brand().toUpperCase(Locale.US))) {
                // replace removes every occurrence of the brand, not only the leading one.
                model = model.replace(brand(), "")
                model = model.replace("${brand().toUpperCase(Locale.US)} ", "")
            }

            return model
        }

        /**
         * Compares against the API level of the running system, not the app's target level.
         */
        fun androidVersionGreaterOrEqual(version: Int): Boolean {
            return Build.VERSION.SDK_INT >= version
        }

        /**
         * Decides from the SM model prefixes in deviceName(); any exception inside is swallowed,
         * and the method then answers false.
         */
        fun isSamsung8(): Boolean {
            if (isSamsung()) {

                var result: Boolean = false
                try {

                    val deviceName = deviceName()

                    result = deviceName.startsWith("SAMSUNG SM-G950") || deviceName.startsWith("SAMSUNG SM-G955")

                } catch (exception: Exception) {

                }

                if (result) {

                    return true
                }
            }

            return false
        }

        fun isPriorAndroidO(): Boolean {
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.O
        }

        fun isAndroidO(): Boolean {
            // True for exactly one API level; isPriorAndroidO covers everything below it.
            return Build.VERSION.SDK_INT == Build.VERSION_CODES.O
        }

        fun isAndroidQOrHigher(): Boolean {
            return androidVersionGreaterOrEqual(Build.VERSION_CODES.Q)
        }

        fun isAndroidPOrHigher(): Boolean {
            return androidVersionGreaterOrEqual(Build.VERSION_CODES.P)
        }

        /**
         * Reads the "Hardware" entry parsed by cpuInfo(). A missing entry, an unreadable
         * /proc/cpuinfo or any other failure leaves the result false, and a failure is also
         * logged.
         */
        fun isQualcommChipset(): Boolean {

            var result: Boolean = false
            try {

                val cpuInfo = cpuInfo()

                val hardware = cpuInfo.get("Hardware")

                if (null != hardware) result = hardware.toUpperCase(Locale.US).contains("QUALCOMM")

            } catch (exception: Exception) {

                Logger.DEBUG.log(DeviceUtils::class.java.simpleName, "Failed to check if chipset is qualcomm", exception)
            }

            return result
        }

        fun isSamsung(): Boolean {

            var result: Boolean = false
            try {

                result = brand().toUpperCase(Locale.US) == "SAMSUNG"

            } catch (exception: Exception) {

            }
            return result
        }

        fun isHuawei(): Boolean {

            var result: Boolean = false
            try {

                result = brand().toUpperCase(Locale.US) == "HUAWEI"

            } catch (exception: Exception) {

            }
            return result
        }

        fun isOnePlus(): Boolean {

            var result: Boolean = false
            try {

                result = brand().toUpperCase(Locale.US) == "ONEPLUS"

            } catch (exception: Exception) {

            }
            return result
        }

        /**
         * Only devices that pass the brand check are tested against the model list; every other
         * device answers false without reading model().
         */
        fun isOnePlus7(): Boolean {

            var result: Boolean = false
            try {

                result = if (isOnePlus()) model().toUpperCase(Locale.US) in ONE_PLUS_7_MODELS else false

            } catch (exception: Exception) {

            }
            return result
        }

        /**
         * OnePlus 7 Pro models (the 5G one included); the plain OnePlus 7 is GM1900 to GM1905.
         */
        fun isOnePlus7Pro(): Boolean = isOnePlus7() && model().toUpperCase(Locale.US) in ONE_PLUS_7_PRO_MODELS

        /**
         * Brand and model, e.g. "SAMSUNG SM-G950F", Android release and API level.
         */
        fun description(): String = "${deviceName()} (Android ${Build.VERSION.RELEASE}, API ${Build.VERSION.SDK_INT})"

        /**
         * Same comparison as androidVersionGreaterOrEqual, under another name.
         */
        fun isAtLeastApi(api: Int): Boolean = androidVersionGreaterOrEqual(api)

        /**
         * Debug builds are debuggable; these three names are the one check.
         */
        fun isDebug(): Boolean = debuggable
        fun isDebugBuild(): Boolean = isDebug()
        fun isDebugMode(): Boolean = isDebug()

        /**
         * Set once by whoever knows the application (the flag is read from its ApplicationInfo).
         */
        @JvmStatic
        var debuggable = false

        /**
         * Delegates without catching anything, so geocoder IOExceptions and an empty result list
         * reach the caller.
         */
        fun getAddress(context: Context, lat: Double, lon: Double): String = geoCityStateAddress(context, lat, lon)

        /**
         * The OnePlus 7 family reports extra front camera ids: a duplicate of the selfie camera
         * comes first, which the camera list skips.
         */
        fun hasExtraFrontCameras(): Boolean = isOnePlus7()

        /**
         * The 7 Pro's pop-up camera answers on every front id it reports.
         */
        fun supportsAllFrontCameras(): Boolean = isOnePlus7Pro()

        /**
         * Samsung and Huawei cameras record only up to their fixed high-speed rate.
         */
        fun isFpsRestrictedDevice(): Boolean = isSamsung() || isHuawei()

        /**
         * Huawei cameras advertise constrained high-speed video they don't deliver through camera2.
         */
        fun isHighSpeedRestrictedDevice(): Boolean = isHuawei()

        /**
         * Pixels up to the 3a record 4K only at 30 fps.
         */
        fun isUhdFpsRestrictedDevice(): Boolean = isPixel1OrMore() && !isPixel4()

        /**
         * Eight or more cores, or a recent Pixel or OnePlus 7.
         */
        fun isHighEndDevice(): Boolean = NUMBER_OF_CORES >= 8 || isPixel3() || isPixel4() || isOnePlus7()

        /**
         * Fewer than four cores; this alone also switches off waveform rendering.
         */
        fun isLowEndDevice(): Boolean = NUMBER_OF_CORES < 4

        /**
         * Also true when the memory query itself fails, because deviceRAMAtLeast answers false on
         * failure.
         */
        fun isLowOnMemory(context: Context): Boolean = !deviceRAMAtLeast(context)

        /**
         * Samsung's gallery removes the RAW sidecar together with the JPEG.
         */
        fun isRawDeletedWithMedia(): Boolean = isSamsung()

        /**
         * Samsung's media store needs a moment before a new file is listed.
         */
        fun needsGalleryDelay(): Boolean = isSamsung()

        /**
         * Covers every entry of ONE_PLUS_7_MODELS, including the Pro ones.
         */
        fun supportsHDRPlus(): Boolean = isOnePlus7()

        fun supportsHDRPlusEnhanced(): Boolean = isOnePlus7Pro()

        /**
         * The waveform is drawn on GL, which low-end devices can't keep up with.
         */
        fun supportsWaveformRendering(): Boolean = !isLowEndDevice()

        /**
         * Scales a dimension for screens narrower than the 360 dp it was designed for.
         */
        fun adjustDimensionForDevice(value: Float, context: Context?): Float {
            // A null context, or any null step on the way to the configuration, returns the value
            // unchanged.
            val widthDp = context?.resources?.configuration?.screenWidthDp ?: return value
            // Example: a screen 320 dp wide scales 16 to 16 × 320 / 360 ≈ 14.2. A width of 0
            // (undefined) or of 360 dp and above leaves the value as it is.
            return if (widthDp in 1 until 360) value * widthDp / 360f else value
        }

        /**
         * Requires the brand to equal the compared string and the uppercased model to start with
         * the compared prefix, so it is true for every generation, including the fourth.
         */
        fun isPixel1OrMore(): Boolean {

            var result: Boolean = false
            try {

                result = if (brand().toUpperCase(Locale.US) == "GOOGLE") model().toUpperCase(Locale.US).startsWith("PIXEL") else false

            } catch (exception: Exception) {

            }
            return result
        }

        fun isPixel2(): Boolean {

            var result: Boolean = false
            try {

                // matches() must cover the whole uppercased model, and the trailing .* accepts any
                // suffix after the number, so larger variants of the same generation also match.
                result = if (brand().toUpperCase(Locale.US) == "GOOGLE") model().toUpperCase(Locale.US).matches("PIXEL 2.*".toRegex()) else false

            } catch (exception: Exception) {

            }
            return result
        }

        fun isPixel3(): Boolean {

            var result: Boolean = false
            try {

                // "PIXEL 3.*" also matches models whose names start with "PIXEL 3A", so this check
                // is true on those devices as well.
                result = if (brand().toUpperCase(Locale.US) == "GOOGLE") model().toUpperCase(Locale.US).matches("PIXEL 3.*".toRegex()) else false

            } catch (exception: Exception) {

            }
            return result
        }

        fun isPixel3a(): Boolean {

            var result: Boolean = false
            try {

                result = if (brand().toUpperCase(Locale.US) == "GOOGLE") model().toUpperCase(Locale.US).matches("PIXEL 3A.*".toRegex()) else false

            } catch (exception: Exception) {

            }
            return result
        }

        fun isPixel4(): Boolean {

            var result: Boolean = false
            try {

                result = if (brand().toUpperCase(Locale.US) == "GOOGLE") model().toUpperCase(Locale.US).matches("PIXEL 4.*".toRegex()) else false

            } catch (exception: Exception) {

            }
            return result
        }

        /**
         * Same pattern as isSamsung8: a brand check, then a deviceName() prefix check that answers
         * false on any exception.
         */
        fun isSamsung10E(): Boolean {
            if (isSamsung()) {

                var result: Boolean = false
                try {

                    result = deviceName().startsWith("SAMSUNG SM-G970")

                } catch (exception: Exception) {

                }

                if (result) {

                    return true
                }
            }

            return false
        }

        @Throws(UnavailableStorageException::class)
        fun isStorageLessThan2GB(activity: Activity): Boolean {
            // The size is in whole megabytes, so the limit is 2048 MB. Missing permission or a
            // failed query throws UnavailableStorageException instead of answering.
            return getAvailableStorageSize(activity) < 2048
        }

        fun isPixelPhoneOnAndroidO(): Boolean {

            // Despite the name, this accepts O and every later level.
            return (isPixel2() || isPixel3()) && (androidVersionGreaterOrEqual(Build.VERSION_CODES.O))
        }

        fun isReady(): Boolean {

            // Accepts the same devices as isUhdFpsRestrictedDevice, but only on API O or later.
            return isPixel1OrMore() && !isPixel4() && androidVersionGreaterOrEqual(Build.VERSION_CODES.O)
        }

        fun shouldUseRAWOnlySupport(): Boolean {

            return false
        }

        /**
         * True if any one condition holds: the system flags low RAM, fewer than four processors
         * are counted right now, the per-app heap class is under 128 MB, or available RAM is under
         * the default threshold.
         */
        fun isLowPerformingDevice(context: Context): Boolean {

            var result: Boolean = false
            try {

                val manager: ActivityManager = context.getSystemService(Activity.ACTIVITY_SERVICE) as ActivityManager

                result = manager.isLowRamDevice || Runtime.getRuntime().availableProcessors() < 4
                        || manager.memoryClass < 128 || !deviceRAMAtLeast(context)
            } catch (exception: Throwable) {

                // Catching Throwable also covers the ActivityManager cast and lookup, which
                // deviceRAMAtLeast performs outside its own try block.
                result = false
                Logger.DEBUG.log(this::class.java.simpleName, "Failed to determine if low performance, returning $result", exception)
            }

            return result
        }

        /**
         * Measures currently free memory (availMem), not total RAM, so the answer can change from
         * call to call.
         */
        private fun deviceRAMAtLeast(context: Context, minRam: Long = 832): Boolean {

            var result: Boolean = false

            // Runs outside the try, so a failed lookup or cast propagates to the caller instead of
            // returning false.
            val manager: ActivityManager = context.getSystemService(Activity.ACTIVITY_SERVICE) as ActivityManager
            try {

                val mi = ActivityManager.MemoryInfo()
                manager.getMemoryInfo(mi)


                // Integer division to whole megabytes. Example: 900,000,000 bytes gives 858 MB,
                // which passes the default minimum of 832.
                val availableMegs = mi.availMem / 1048576L

                // Inside the companion, this::class refers to the companion object, so these log
                // lines carry its class name rather than TAG.
                Logger.DEBUG.log(this::class.java.simpleName, "Current RAM available: $availableMegs MB")
                result = availableMegs >= minRam
            } catch (exception: Exception) {

                result = false
                Logger.DEBUG.log(this::class.java.simpleName, "Failed to get available ram, returning $result", exception)
            }
            return result
        }

        fun hasSDCard(): Boolean {
            // Only a read-write mount counts; a read-only mount or a missing medium answers false.
            return Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
        }

        /**
         * Every failure, including the permission check below, ends up as
         * UnavailableStorageException. The underlying exception is only logged.
         */
        @Throws(UnavailableStorageException::class)
        fun getAvailableStorageSize(context: Activity): Float {
            try {

                if (!hasPermission(context, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE))) {

                    // Thrown inside the try so that the catch below converts it into the same
                    // exception as any other failure.
                    throw IllegalArgumentException("No storage permission")
                }

                val path = Environment.getExternalStorageDirectory()

                val stat = StatFs(path.getPath())

                val blockSize = stat.getBlockSizeLong()

                // Counts only the blocks available to apps, which can be fewer than the blocks
                // that are free in total.
                val blockCount = stat.getAvailableBlocksLong()

                // Block size times the free blocks, divided in integer MB before the float
                // conversion, so e.g. 4096-byte blocks times 2,000,000 blocks gives 7812.0.
                return (blockSize * blockCount / (1024 * 1024)).toFloat()

            } catch (exception: Exception) {

                Logger.DEBUG.log(this::class.java.simpleName, "Failed to get available storage, throwing custom exception", exception)
                throw UnavailableStorageException()
            }
        }

        /**
         * Carries no message or cause; callers can only tell that storage could not be measured.
         */
        class UnavailableStorageException: Exception()

        /**
         * Works out the device's natural orientation by comparing the current rotation with the
         * current configuration.
         */
        private fun getDeviceDefaultOrientation(context: Activity): Int {

            val resources: Resources = context.resources
            val config: Configuration = resources.configuration
            val windowManager: WindowManager = context.windowManager
            val defaultDisplay: Display = windowManager.defaultDisplay
            val rotation: Int = defaultDisplay.rotation

            Logger.DEBUG.log(TAG, String.format("Surface Rotation is: '%s'", convertSurface(rotation)))
            Logger.DEBUG.log(TAG, String.format("Configuration orientation is: '%s'", convertOrientation(config.orientation)))

            /**
             * Turned a quarter turn yet showing portrait means the natural orientation is
             * landscape. Example: a device that is naturally landscape, held at ROTATION_90,
             * reports portrait.
             */
            val isDeviceDefaultLandscape: Boolean = (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && config.orientation == Configuration.ORIENTATION_PORTRAIT
            /**
             * Unrotated, or turned half a turn, yet showing landscape also means the natural
             * orientation is landscape. Both flags therefore lead to the same result.
             */
            val isDeviceDefaultPortrait: Boolean = (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && config.orientation == Configuration.ORIENTATION_LANDSCAPE

            /**
             * A square or undefined configuration matches neither flag and falls back to portrait.
             */
            val orientation: Int = if (isDeviceDefaultLandscape || isDeviceDefaultPortrait) Configuration.ORIENTATION_LANDSCAPE else Configuration.ORIENTATION_PORTRAIT

            Logger.DEBUG.log(TAG, String.format("Device default orientation is '%s'", convertOrientation(orientation)))

            return orientation
        }

        /**
         * Decides only from brand and model strings, through the three private checks and two
         * model checks; it reads no files and runs no processes.
         */
        @JvmStatic
        fun isDeviceRooted(): Boolean {

            return isOnePlus7() || checkRootMethod3() || checkRootMethod1() || checkRootMethod2() || isPixel4()
        }

        private fun checkRootMethod1(): Boolean {

            var result: Boolean = false
            try {

                result = if (brand().toUpperCase(Locale.US) == "XIAOMI") model().toUpperCase(Locale.US) == "DLT-A0" else false

            } catch (exception: Exception) {
                // Ignore
            }
            return result
        }

        private fun checkRootMethod2(): Boolean {

            var result: Boolean = false
            try {

                result = if (brand().toUpperCase(Locale.US) == "XIAOMI") model().toUpperCase(Locale.US).matches("MI 9.*".toRegex()) else false

            } catch (exception: Exception) {
            }
            return result
        }

        private fun checkRootMethod3(): Boolean {

            var result: Boolean = false
            try {

                // Accepts either of two brand strings before testing the model prefix.
                result = if (brand().toUpperCase(Locale.US) == "REDMI" || brand().toUpperCase(Locale.US) == "XIAOMI") model().toUpperCase(Locale.US).startsWith("M1903F11I") else false

            } catch (exception: Exception) {
            }
            return result
        }

        private fun convertSurface(rotation: Int): String {

            when (rotation) {

                Surface.ROTATION_0 -> return "ROTATION_0"
                Surface.ROTATION_90 -> return "ROTATION_90"
                Surface.ROTATION_180 -> return "ROTATION_180"
                Surface.ROTATION_270 -> return "ROTATION_270"
                else -> return "UNKNOWN"
            }
        }

        /**
         * Maps unrecognised values to "undefined" rather than throwing, so it is safe to use on
         * any raw orientation int.
         */
        fun convertOrientation(orientation: Int): String {

            when (orientation) {

                Configuration.ORIENTATION_LANDSCAPE -> return "landscape"
                Configuration.ORIENTATION_PORTRAIT -> return "portrait"
                Configuration.ORIENTATION_SQUARE -> return "square"
                else -> return "undefined"
            }
        }

        fun convertDpToPixel(dp: Float, context: Context): Float {
            val resources: Resources = context.getResources()
            val metrics: DisplayMetrics = resources.getDisplayMetrics()
            // densityDpi is divided by DENSITY_DEFAULT (160). Example: 10 dp at 480 dpi gives 10 ×
            // 3 = 30 px.
            val px: Float = dp * (metrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
            return px
        }

        /**
         * A null activity falls back to portrait with ROTATION_0 and so answers true. On a device
         * that is naturally landscape, ROTATION_90 or ROTATION_270 counts as portrait.
         */
        fun isInPortraitOrientation(activity: Activity?): Boolean {

            val deviceDefaultOrientation = activity?.let { getDeviceDefaultOrientation(it) } ?: Configuration.ORIENTATION_PORTRAIT

            val rotation = activity?.windowManager?.defaultDisplay?.rotation ?: Surface.ROTATION_0

            return if (deviceDefaultOrientation == Configuration.ORIENTATION_PORTRAIT) {
                rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180
            } else {
                rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270
            }
        }

        /**
         * Stops at the first permission that needs a rationale. An empty array answers false.
         */
        fun userNeedsExplanation(activity: FragmentActivity, requestedPermissions: Array<out String>): Boolean {

            requestedPermissions.forEach {

                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, it)) {

                    return true
                }
            }

            return false
        }

        /**
         * Does nothing when every permission is already granted. Otherwise the request goes out
         * for the whole array, including permissions that are already granted.
         */
        fun requestDangerousPermissions(activity: FragmentActivity, requestedPermissions: Array<out String>, requestPermissionCode: Int, permissionMessageResId: Int) {

            if (!hasPermission(activity, requestedPermissions)) {

                if (userNeedsExplanation(activity, requestedPermissions)) {

                    executePermissionRequest(activity, requestedPermissions, requestPermissionCode)
                } else {

                    executePermissionRequest(activity, requestedPermissions, requestPermissionCode)
                }
            }
        }

        /**
         * All permissions must be granted, and the first missing one ends the loop. An empty array
         * answers true.
         */
        fun hasPermission(activity: Activity, requestedPermissions: Array<out String>): Boolean {
            requestedPermissions.forEach {

                if (ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED) {

                    return false
                }
            }

            return true
        }

        private fun executePermissionRequest(activity: Activity, requestedPermission: Array<out String>, requestPermissionCode: Int) {

            // The result arrives asynchronously in the activity's permission callback, tagged with
            // requestPermissionCode.
            ActivityCompat.requestPermissions(activity, requestedPermission, requestPermissionCode)
        }

        @Throws(IOException::class)
        fun geoCityStateAddress(context: Context, lat: Double, lon: Double): String {

            // Results are localised to the default locale at call time, so the returned names
            // follow the user's language.
            val geocoder: Geocoder = Geocoder(context, Locale.getDefault())

            val addresses = geocoder.getFromLocation(lat, lon, 1)//1 num of possible location returned

            // An empty result list throws IndexOutOfBoundsException. A missing locality or admin
            // area appears as the text "null", because toString on a null value yields that text
            // in Kotlin.
            return addresses[0].locality.toString() + ", " + addresses[0].adminArea.toString()
        }

        /**
         * The API check is made inside androidVersionGreaterOrEqual, where lint cannot see it,
         * hence the suppression for longVersionCode.
         */
        @SuppressLint("NewApi")
        fun getVersionInfo(context: Context): Pair<String, Long> {
            try {
                with(context.packageManager.getPackageInfo(context.packageName, 0)) {
                    val name = versionName
                    val code =
                            if (androidVersionGreaterOrEqual(Build.VERSION_CODES.P)) longVersionCode
                            else versionCode.toLong()

                    // Returns from the whole function out of the with block rather than only from
                    // the lambda.
                    return@getVersionInfo Pair(name, code)
                }
            } catch (exception: Exception) {
                Logger.DEBUG.log(DeviceUtils::class.java.simpleName, "", exception)
                // ("", -1) is the failure marker, and callers should test for it before using the
                // pair.
                return@getVersionInfo Pair("", -1L)
            }
        }

        /**
         * Parses /proc/cpuinfo into a flat map, one "key : value" line at a time. Lines without a
         * colon are skipped, and on multi-core files a repeated key keeps the value from its last
         * line.
         */
        @Throws(IOException::class)
        fun cpuInfo(): Map<String, String> {
            var result = HashMap<String, String>()

            val br = BufferedReader(FileReader("/proc/cpuinfo"))
            var str = br.readLine()
            while (str != null) {

                // Only the text before the first colon and the text between the first and second
                // colon are used, so any part of a value after a second colon is dropped.
                val values = str.split(":")
                if (values.size > 1) {
                    // Example: "model name\t: ARMv7  Processor" trims to "model name", becomes
                    // "model_name", is renamed to "cpu_model", and its value collapses to "ARMv7
                    // Processor".
                    var key = values[0].trim().replace(" ", "_")
                    if (key == "model_name") {
                        key = "cpu_model"
                    }
                    var value = values[1].trim()
                    if (key == "cpu_model") { // Replace multiple spaces into one
                        value = value.replace("\\s+".toRegex(), " ")
                    }
                    result.put(key, value)
                }
                str = br.readLine()
            }

            // Reached only when every read succeeds; an IOException from readLine propagates to
            // the caller.
            br.close()

            return result
        }
    }
}
