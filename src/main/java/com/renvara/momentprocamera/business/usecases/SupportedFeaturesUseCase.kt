/*
 * Builds a SupportedFeatures snapshot of the device: model, description, and front and rear lens
 * lists. Each camera's characteristics from DeviceCapabilitiesManager become a LensDetail with its
 * type name, raw and high-speed support, and one ResInfo per supported resolution with its frame
 * rates. Monochrome cameras are dropped, and the front list also gets a model-specific filter.
 * Once both lists are built, lenses that share a type name get numbered ids.
 */
package com.renvara.momentprocamera.business.usecases

import android.hardware.camera2.CameraCharacteristics
import android.os.Build
import com.renvara.base.utils.android.DeviceUtils
import com.renvara.momentprocamera.aspectratio.Size2
import com.renvara.momentprocamera.business.helpers.DeviceCapabilitiesManager
import com.renvara.momentprocamera.data.domain.Lens
import com.renvara.momentprocamera.data.domain.LensDetail
import com.renvara.momentprocamera.data.domain.ResInfo
import com.renvara.momentprocamera.data.domain.SupportedFeatures

//Use case return the Lenses related information of the device
class SupportedFeaturesUseCase(
    private val deviceCapabilitiesManager: DeviceCapabilitiesManager
) {

    fun collectSupportedFeatures(): SupportedFeatures {
        val supportedFeatures = SupportedFeatures()
        supportedFeatures.breed = DeviceUtils.model()
        supportedFeatures.description = DeviceUtils.description()

        val frontLenses = Lens()
        val rearLenses = Lens()
        var frontSimpleNames = mutableSetOf<String>()
        var rearSimpleNames = mutableSetOf<String>()


        /****FRONT LENSES ******/
        var firstOnePlus7 = true
        for (frontLenCharacteristics in deviceCapabilitiesManager.frontLensCharacteristicsList()) {
            if(isMonochrome(frontLenCharacteristics)) continue

            // When the first model check passes and the second fails, the first non-monochrome
            // front camera is skipped and at most two are kept. For example, with front cameras A,
            // B, C and D, A is skipped, B and C are added, and D is dropped. The monochrome test
            // runs first, so a monochrome camera never uses up the skip.
            if(DeviceUtils.isOnePlus7() && !DeviceUtils.isOnePlus7Pro()){
                if(frontLenses.list.size>=2) continue
                if(firstOnePlus7) {
                    firstOnePlus7 = false
                    continue
                }
            }

            val lensDetail = LensDetail()

            lensDetail.name = deviceCapabilitiesManager.lensTypeName(frontLenCharacteristics)
            lensDetail.supportRaw = deviceCapabilitiesManager.supportRaw(frontLenCharacteristics)
            lensDetail.supportHighSpeedRecording = deviceCapabilitiesManager.supportHighSpeedRecording(frontLenCharacteristics)
            // The threshold is queried only for lenses that support high-speed recording; other
            // lenses keep LensDetail's default value.
            if (lensDetail.supportHighSpeedRecording)
                lensDetail.highSpeedFpsThreshold = deviceCapabilitiesManager.highSpeedRecordingThreshold(frontLenCharacteristics)

            // Frame rates are looked up per resolution, so each ResInfo lists only the fps values
            // valid for that size.
            for (size in deviceCapabilitiesManager.resolutionsSupported(frontLenCharacteristics)) {
                val resInfo = ResInfo()
                resInfo.resolution = Size2(size.width, size.height)
                resInfo.fpsSupported =
                    deviceCapabilitiesManager.fpsSupportedByResolution(frontLenCharacteristics, size)
                lensDetail.resSupported.add(resInfo)
            }

            // Track simple names for deduplication
            frontSimpleNames.add(lensDetail.name)

            frontLenses.list.add(lensDetail)

        }


        /****REAR LENSES ******/

        for (rearLensCharacteristics in deviceCapabilitiesManager.rearLensCharacteristicsList()) {

            // Unlike the front loop, the rear loop applies no model-specific filtering; only
            // monochrome cameras are skipped.
            if(isMonochrome(rearLensCharacteristics)) continue

            val lensDetail = LensDetail()

            lensDetail.name = deviceCapabilitiesManager.lensTypeName(rearLensCharacteristics)
            lensDetail.supportRaw = deviceCapabilitiesManager.supportRaw(rearLensCharacteristics)
            lensDetail.supportHighSpeedRecording = deviceCapabilitiesManager.supportHighSpeedRecording(rearLensCharacteristics)
            if (lensDetail.supportHighSpeedRecording)
                lensDetail.highSpeedFpsThreshold = deviceCapabilitiesManager.highSpeedRecordingThreshold(rearLensCharacteristics)

            for (size in deviceCapabilitiesManager.resolutionsSupported(rearLensCharacteristics)) {
                val resInfo = ResInfo()
                resInfo.resolution = Size2(size.width, size.height)
                resInfo.fpsSupported =
                    deviceCapabilitiesManager.fpsSupportedByResolution(rearLensCharacteristics, size)
                lensDetail.resSupported.add(resInfo)
            }

            // Track simple names for deduplication
            rearSimpleNames.add(lensDetail.name)

            rearLenses.list.add(lensDetail)
        }

        // Handle case where multiple lenses share the same simple name
        disambiguateLensNames(frontLenses.list, frontSimpleNames)
        disambiguateLensNames(rearLenses.list, rearSimpleNames)

        supportedFeatures.rearLenses = rearLenses
        supportedFeatures.frontLenses = frontLenses
        return supportedFeatures
    }

    private fun isMonochrome(characteristics: CameraCharacteristics): Boolean {
        // Below API 28 the capability is not checked and every camera counts as not monochrome. On
        // 28 and up, a missing capabilities array also yields false.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val capabilities = characteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES)
            capabilities?.contains(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_MONOCHROME) ?: false
        } else {
            false
        }
    }

    /**
     * Gives each group of lenses that share a name the ids #1, #2 and so on, in list order. A name
     * held by a single lens leaves its id untouched. For example, with rear names wide, wide and
     * tele, the two wide lenses get #1 and #2 and tele keeps its id.
     */
    private fun disambiguateLensNames(lenses: List<LensDetail>, simpleNames: Set<String>) {
        for (simpleName in simpleNames) {
            val lensesWithName = lenses.filter { it.name == simpleName }
            if (lensesWithName.size > 1) {
                // Multiple lenses with same name, add numeric identifier
                lensesWithName.forEachIndexed { index, lens ->
                    lens.id = "#${index + 1}"
                }
            }
        }
    }


}
