/*
 * Holds one subscriber's email and platform, set only through its two setters.
 */
package app.email.model

class Subscriber {
    private var email: String? = null
    private var platform: String? = null

    fun setEmail(email: String) { this.email = email }
    fun setPlatform(platform: String) { this.platform = platform }
}
