package app.email.model

class Subscriber {
    fun setEmail(email: String) {}
    fun setPlatform(platform: String) {}
}
