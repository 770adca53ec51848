package app.email

import android.os.Handler
import android.os.Looper
import app.email.api.EmailCaptureService
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object EmailCaptureClient {

    /**
     * The email-list server. The system property `emailcapture.baseUrl` points it at another address
     * (a run or test on this machine); without it the default stays.
     */
    const val DEFAULT_BASE_URL = "https://a.klaviyo.com/"

    /**
     * One Retrofit instance, built on first access of this object and shared by every service.
     */
    private val retrofit: Retrofit =
        Retrofit.Builder()
            .baseUrl(System.getProperty("emailcapture.baseUrl", DEFAULT_BASE_URL))
            .addConverterFactory(GsonConverterFactory.create())
            // Callbacks show toasts, so they run on the main thread (Retrofit's own choice on a device,
            // made explicit for hosts it does not recognise as Android).
            .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
            .build()

    fun createEmailCaptureService(): EmailCaptureService {
        // Each call returns a new service proxy over the shared Retrofit instance.
        return retrofit.create(EmailCaptureService::class.java)
    }
}
