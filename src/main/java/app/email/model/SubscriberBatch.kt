/*
 * Collects subscribers under an api_key; sent as a Retrofit body, Gson serializes its private
 * fields, including the subscriber list.
 */
package app.email.model

class SubscriberBatch(private val api_key: String) {
    private var subscribers = mutableListOf<Subscriber>()

    fun addSubscriber(email: String, platform: String) {
        val subscriber = Subscriber().apply {
            setEmail(email)
            setPlatform(platform)
        }
        subscribers.add(subscriber)
    }
}
