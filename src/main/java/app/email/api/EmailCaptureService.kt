/*
 * Declares a Retrofit POST that sends a SubscriberBatch as the JSON body to the subscribe path of
 * the list named by listId.
 */
package app.email.api

import app.email.model.SubscriberBatch
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Path
import retrofit2.http.POST

interface EmailCaptureService {
    @POST("api/v2/list/{listId}/subscribe")
    fun subscribe(@Path("listId") listId: String, @Body body: SubscriberBatch): Call<List<Any>>
}
