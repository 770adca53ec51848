package app.email

import app.email.api.EmailCaptureService
import retrofit2.Retrofit
import retrofit2.u.a.a_2

object EmailCaptureClient {

    /**
     * One Retrofit instance, built on first access of this object and shared by every service.
     */
    private val retrofit: Retrofit =
        Retrofit.Builder()
            .baseUrl("https://a.klaviyo.com/")
            .addConverterFactory(a_2.a())
            .build()

    fun createEmailCaptureService(): EmailCaptureService {
        // Each call returns a new service proxy over the shared Retrofit instance.
        return retrofit.create(EmailCaptureService::class.java)
    }
}
