/*
 * Looks up this device's supported features in a device knowledge base. If the repository is
 * empty, it is first seeded from a bundled raw JSON resource. The map step then requests the
 * devicesKb node from Firebase once and polls until a listener callback clears dbReference or a
 * timeout passes. The listener saves the fetched base and recomputes the features, and the map
 * step emits them. The map step and the listener share two fields: supportedFeatures carries the
 * result, and dbReference signals that the read is done.
 */
package com.renvara.momentprocamera.business.usecases.config

import android.content.Context
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import com.google.gson.Gson
import com.renvara.base.utils.android.DeviceUtils
import com.renvara.base.utils.android.Logger
import com.renvara.base.utils.data.FilesUtil
import com.renvara.momentprocamera.R
import com.renvara.momentprocamera.base.business.SubscribableUseCase
import com.renvara.momentprocamera.data.domain.DevicesKnowledgeBase
import com.renvara.momentprocamera.data.domain.DevicesKnowledgeDBContainer
import com.renvara.momentprocamera.data.domain.SupportedFeatures
import com.renvara.momentprocamera.persistence.repository.DeviceKnowledgeBaseRepository
import com.renvara.momentprocamera.persistence.store.FirebaseDatabaseWrapper
import io.reactivex.ObservableTransformer
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.io.InputStream

class UpdateDeviceKnowledgeBaseUseCase(private val context: Context,
                                       private val firebaseDatabase: FirebaseDatabaseWrapper,
                                       val deviceKnowledgeBaseRepository: DeviceKnowledgeBaseRepository
) : SubscribableUseCase<DevicesKnowledgeBase, SupportedFeatures>() {
    /**
     * The map step never reads its input value, so this default only serves to trigger a run.
     */
    override fun defaultInput(): DevicesKnowledgeBase = DevicesKnowledgeBase(emptyList(), "", "")

    /**
     * Holds the result between runs. It is overwritten only when a knowledge base is parsed, so a
     * run whose Firebase read yields nothing reuses the earlier value.
     */
    private var supportedFeatures: SupportedFeatures? = null

    /**
     * Non-null while a Firebase read is outstanding. The listener clears it on another thread
     * while the polling loop reads it, hence volatile.
     */
    @Volatile
    private var dbReference: DatabaseReference? = null

    fun getRepository(): DeviceKnowledgeBaseRepository = deviceKnowledgeBaseRepository

    override fun transformer(): ObservableTransformer<DevicesKnowledgeBase, SupportedFeatures> {
        return ObservableTransformer {
            it.map(
                    Function {
                        Logger.debug("${this@UpdateDeviceKnowledgeBaseUseCase.javaClass.simpleName}", "Updating Device KB - Firebase data")

                        // Bundled data is used only when nothing is stored yet, so a first run
                        // without network still has something to match against.
                        if (deviceKnowledgeBaseRepository.hasData().not()) {
                            loadInAppKnowledgeBase()
                        }
                        // Must be set before loadFirebaseKnowledgeBase, which attaches its
                        // listener through this field. It must also be set before the loop, which
                        // treats non-null as still waiting.
                        dbReference = firebaseDatabase.getReference("devicesKb")
                        loadFirebaseKnowledgeBase()
                        // Blocks until a listener callback clears dbReference, or for at most
                        // FIREBASE_WAIT_MS when no callback comes (offline with nothing cached).
                        // Every callback path clears it, including errors and cancellation.
                        val deadline = System.currentTimeMillis() + FIREBASE_WAIT_MS
                        while (dbReference != null && System.currentTimeMillis() < deadline) {
                            //Wait for callback to retrieve the value
                            Thread.sleep(50)
                        }

                        // When no source produced a match, a default-constructed SupportedFeatures
                        // is emitted instead of null.
                        if (supportedFeatures == null) {
                            supportedFeatures = SupportedFeatures()
                        }
                        supportedFeatures!!
            }
            )
        }
    }


    /**
     * If dbReference were null, no listener would be attached and the caller's loop would end at
     * once.
     */
    private fun loadFirebaseKnowledgeBase() {
        // The listener is called back once and then removed.
        dbReference?.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                try {
                    Logger.debug("${javaClass.simpleName}", "Firebase data received")

                    // A snapshot that does not map to a knowledge base gives null. Nothing is then
                    // saved, and supportedFeatures keeps its previous value.
                    val devicesKnowledgeBaseContainer = snapshot.getValue(DevicesKnowledgeBase::class.java)
                    devicesKnowledgeBaseContainer?.let {
                        deviceKnowledgeBaseRepository.save(it)
                        extractThisDevicesSupportedFeatures(it)
                        Logger.debug("${javaClass.simpleName}", "Firebase data is: $supportedFeatures")
                    }
                    // Cleared only after saving and extracting, so the released loop sees the new
                    // features.
                    dbReference = null
                } catch (e: Exception) {
                    Logger.warn("${javaClass.simpleName}", "Error retrieving Firebase data", e)
                    // Cleared on failure too, so a parse or save error does not hold the loop for
                    // the full timeout.
                    dbReference = null
                }
            }

            override fun onCancelled(databaseError: DatabaseError) {
                Logger.error("${javaClass.simpleName}", "Failed to read Firebase data.", databaseError.toException())
                dbReference = null

            }
        })
    }

    /**
     * Any exception here is logged and swallowed, so the Firebase step still runs afterwards.
     */
    private fun loadInAppKnowledgeBase() {
        try {
            Logger.debug("${this@UpdateDeviceKnowledgeBaseUseCase.javaClass.simpleName}", "App has no Devices Knowledge Base, loading in app one")
            val deviceKBStream: InputStream = context.resources.openRawResource(R.raw.devicekb)
            val deviceKBString = FilesUtil.readTextFile(deviceKBStream)
            // The bundled JSON wraps the knowledge base in a container, whose devicesKb field is
            // what gets saved.
            val devicesKnowledgeBaseContainer = Gson().fromJson(deviceKBString, DevicesKnowledgeDBContainer::class.java)
            Logger.debug("${this@UpdateDeviceKnowledgeBaseUseCase.javaClass.simpleName}", "Device Knowledge in app: $devicesKnowledgeBaseContainer")
            deviceKnowledgeBaseRepository.save(devicesKnowledgeBaseContainer.devicesKb)
            extractThisDevicesSupportedFeatures(devicesKnowledgeBaseContainer.devicesKb)
        } catch (e: Exception) {
            Logger.warn(UpdateDeviceKnowledgeBaseUseCase::class.java.simpleName, "Failed to Load in app db", e)
        }
    }

    /**
     * Matches on the brand and model reported by DeviceUtils. Whatever find returns for that pair
     * replaces any earlier value.
     */
    private fun extractThisDevicesSupportedFeatures(knowledgeBase: DevicesKnowledgeBase) {
        val deviceName = DeviceUtils.brand()
        val deviceModel = DeviceUtils.model()

        supportedFeatures = knowledgeBase.find(deviceName, deviceModel)
    }

    override fun outputObserveOn(): Scheduler {
        return AndroidSchedulers.mainThread()
    }

    /**
     * The map step sleeps while polling, so it is given the io scheduler rather than the main
     * thread used for output.
     */
    override fun inputSubscribeOn(): Scheduler {
        return Schedulers.io()
    }

    companion object {
        /**
         * Upper bound for the polling loop. With 50 ms sleeps this allows about 200 checks, for
         * example 10 000 / 50 = 200.
         */
        private const val FIREBASE_WAIT_MS = 10_000L
    }

}
