/*
 * Runs UpdateDeviceKnowledgeBaseUseCase twice for a device faked through ShadowBuild. It checks
 * the SupportedFeatures each run emits and the knowledge base left in KeyValueDB. The first run
 * has no document property set. The second points FirebaseDatabase.DOCUMENT_PROPERTY at a
 * temporary JSON file, and that file's entry for this model is expected to win.
 */
package com.renvara.momentprocamera.business

import android.content.Context
import org.robolectric.RuntimeEnvironment
import com.google.firebase.database.FirebaseDatabase
import com.renvara.momentprocamera.await
import com.renvara.momentprocamera.freshStore
import com.renvara.momentprocamera.base.data.storage.KeyValueDB
import com.renvara.momentprocamera.business.usecases.*
import com.renvara.momentprocamera.business.usecases.config.UpdateDeviceKnowledgeBaseUseCase
import com.renvara.momentprocamera.data.domain.SupportedFeatures
import com.renvara.momentprocamera.persistence.repository.DeviceKnowledgeBaseRepository
import com.renvara.momentprocamera.persistence.store.FirebaseDatabaseWrapper
import io.reactivex.functions.Consumer
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBuild
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class KnowledgeBaseUpdateTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        freshStore(context)
        // Cleared so that no path set by an earlier test reaches the first execute.
        System.clearProperty(FirebaseDatabase.DOCUMENT_PROPERTY)
    }

    @Test
    fun knowledgeBaseUpdateLoadsBundledFileThenFirebaseAndPicksThisDevice() {
        ShadowBuild.setManufacturer("Google")
        ShadowBuild.setModel("Pixel 3")
        val repository = DeviceKnowledgeBaseRepository(KeyValueDB(context))
        val update = UpdateDeviceKnowledgeBaseUseCase(context, FirebaseDatabaseWrapper(), repository)
        val features = mutableListOf<SupportedFeatures>()
        update.register(Consumer { features += it })

        update.execute(null)
        // Each execute emits once, so the size of the list doubles as a completion signal.
        await { features.size == 1 }
        assertEquals("Google Pixel 3", features[0].description)
        assertTrue(repository.getKnowledgeBase().shouldDeviceSupportDualLens("Google", "Pixel 3", front = true))

        val document = File.createTempFile("rtdb", ".json").apply {
            // Names in the document are upper case, while Build reports "Google" and "Pixel 3";
            // the "PIXEL 3" entry is expected to be chosen over "PIXEL 4", so the match ignores
            // case.
            writeText("""{"devicesKb":{"catalogue":[{"name":"GOOGLE","models":[{"breed":"PIXEL 4","description":"P4"},
                {"breed":"PIXEL 3","description":"Pixel 3 online","rearLenses":{"list":[{"name":"Wide"},{"name":"Tele"}]}}]}],
                "description":"online","usage":"","resetSupportedFeatures":false}}""")
        }
        System.setProperty(FirebaseDatabase.DOCUMENT_PROPERTY, document.absolutePath)
        update.execute(null)
        await { features.size == 2 }
        assertEquals("Pixel 3 online", features[1].description)
        // A new repository over a new KeyValueDB still reads "online", so the second run saved the
        // downloaded base and did not only emit it.
        assertEquals("online", DeviceKnowledgeBaseRepository(KeyValueDB(context)).getDevicesKnowledgeBase().description)
    }
}
