/*
 * When the view is created, starts a device knowledge base update and, if needed, collects and
 * stores device features as JSON. After a short delay it opens the main screen, or on first launch
 * the supported-features screen with that JSON. onViewCreated must call saveSupportedFeatures
 * before scheduleNavigation, because navigation reads the supportedFeatures it sets.
 */
package com.renvara.momentprocamera.feature.splash

import android.content.Intent
import android.util.Size
import android.widget.RelativeLayout
import com.google.gson.GsonBuilder
import com.renvara.base.utils.android.Logger
import com.renvara.momentprocamera.ViewIds
import com.renvara.momentprocamera.business.usecases.SupportedFeaturesUseCase
import com.renvara.momentprocamera.business.usecases.config.UpdateDeviceKnowledgeBaseUseCase
import com.renvara.momentprocamera.data.domain.gsonadapters.SizeTypeAdapter
import com.renvara.momentprocamera.persistence.repository.UserPreferencesRepository
import com.renvara.momentprocamera.feature.MainActivity
import com.renvara.momentprocamera.feature.MomentBasePresenter
import com.renvara.momentprocamera.feature.supportedfeatures.SupportedFeaturesActivity

class SplashPresenter(
    private val deviceSupportedFeatures: SupportedFeaturesUseCase,
    private val userPreferencesRepository: UserPreferencesRepository,
    private val updateDeviceKnowledgeBaseUseCase: UpdateDeviceKnowledgeBaseUseCase
) : MomentBasePresenter<SplashFragment>() {

    /**
     * Assigned only inside saveSupportedFeatures' condition; isFirstTimeOpen alone makes that
     * condition true, so it is always set before the first-launch branch reads it.
     */
    private lateinit var supportedFeatures: String
    /**
     * Read from the repository on each access, so it reflects updateFirstTimeOpen(false) once that
     * has run.
     */
    private val isFirstTimeOpen: Boolean
        get() = userPreferencesRepository.getPreferences().isFirstTimeOpen

    private fun launchOnlineDBUpdate() {
        updateDeviceKnowledgeBaseUseCase.execute(null)
    }

    companion object

    private fun navigateToNextActivity() {
        try {
            if (!isFirstTimeOpen) {
                navigate(Intent(view.getContext(), MainActivity::class.java))
            } else {
                // Cleared before leaving so that the next launch goes straight to MainActivity.
                updateFirstTimeOpen(false)

                val intent = Intent(view.getContext(), SupportedFeaturesActivity::class.java)
                intent.putExtra(
                    "SUPPORTED_FEATURES",
                    supportedFeatures
                )

                navigate(intent)
            }
        } catch (e: Exception) {
            // Any exception is only logged, so in that case no navigation takes place.
            Logger.error(javaClass.simpleName, "Failed to navigate to activity", e)
        }
    }

    private fun saveSupportedFeatures() {

        // Collects features again on first launch, when the knowledge base sets
        // resetSupportedFeatures, or when no features are stored yet; otherwise the stored JSON
        // stays as it is.
        if (isFirstTimeOpen
            || updateDeviceKnowledgeBaseUseCase.getRepository().getDevicesKnowledgeBase().resetSupportedFeatures
            || userPreferencesRepository.getPreferences().deviceFeatures == ""
        ) {

            val collectedFeatures = deviceSupportedFeatures.collectSupportedFeatures()

            val gsonBuilder = GsonBuilder()
            // Lets android.util.Size values among the collected features be written through
            // SizeTypeAdapter.
            gsonBuilder.registerTypeAdapter(Size::class.java, SizeTypeAdapter())
            val gson = gsonBuilder.create()
            supportedFeatures = gson.toJson(collectedFeatures)

            saveDeviceFeatures(supportedFeatures)
        }


    }

    private fun updateFirstTimeOpen(openFlag: Boolean) {
        with(userPreferencesRepository) {
            setFirstTimeOpen(openFlag)
        }
    }

    private fun saveDeviceFeatures(features: String) {
        userPreferencesRepository.setDeviceFeatures(features)
    }

    /**
     * Posted on the splash background view with a 100 ms delay, so navigation runs later on the UI
     * thread instead of inside onViewCreated.
     */
    fun scheduleNavigation() {
        view.requireView()
            .findViewById<RelativeLayout>(ViewIds.splashBackground)
            .postDelayed(
                {
                    navigateToNextActivity()
                },
                100
            )
    }


    override fun onViewCreated() {
        launchOnlineDBUpdate()
        saveSupportedFeatures()
        scheduleNavigation()
    }


}
