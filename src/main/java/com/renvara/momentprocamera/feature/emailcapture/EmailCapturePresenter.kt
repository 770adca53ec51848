/*
 * Supports the email-capture screen. It checks the typed address to toggle the accept button,
 * opens URLs, and posts one subscriber with the app's platform string to a remote service. The
 * request runs asynchronously through Retrofit's enqueue. Only a non-success HTTP status or a
 * transport failure shows a toast; success is silent.
 */
package com.renvara.momentprocamera.feature.emailcapture

import android.text.Editable
import android.util.Patterns
import android.view.Gravity
import android.widget.Button
import android.widget.Toast
import app.email.EmailCaptureClient
import app.email.model.SubscriberBatch
import com.renvara.base.utils.android.Logger
import com.renvara.momentprocamera.R
import com.renvara.momentprocamera.ViewIds
import com.renvara.momentprocamera.feature.MomentBasePresenter
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EmailCapturePresenter : MomentBasePresenter<EmailCaptureFragment>() {

    fun goToUrl(url: String) {
        openUrl(url)
    }

    fun enableAcceptButton(s: CharSequence?) {
        // The whole text must match Android's email pattern, so a trailing space disables the
        // button.
        view.requireView().findViewById<Button>(ViewIds.accept_button).isEnabled =
            Patterns.EMAIL_ADDRESS.matcher(s).matches()
    }

    override fun onViewCreated() {
        // do nothing
    }

    fun sendSubscriberEmail(email: Editable?) {

        val platform = view.getString(R.string.app_platform)

        val batch = SubscriberBatch("FILLME")
        // In Kotlin, calling toString on a null Editable gives the text "null" rather than
        // throwing.
        batch.addSubscriber(email.toString(), platform)

        EmailCaptureClient.createEmailCaptureService().subscribe(
            "FILLME",
            batch
        )
            .enqueue(object : Callback<List<Any>> {
                override fun onResponse(call: Call<List<Any>>, response: Response<List<Any>>) {
                    if (!response.isSuccessful) {
                        showErrorMessage(R.string.server_error)
                    }
                }

                override fun onFailure(call: Call<List<Any>>, t: Throwable) {
                    showErrorMessage(R.string.network_error)
                }
            })

    }

    private fun showErrorMessage(errorMessageResource: Int) {
        // Any failure while showing the toast is logged and swallowed, so the network callback
        // does not throw.
        try {
            val toast = Toast.makeText(view.activity, errorMessageResource, Toast.LENGTH_LONG)
            toast.setGravity(Gravity.BOTTOM, 0, 0)
            toast.show()
        } catch (e: Exception) {
            Logger.e(this::class.java.simpleName, "Failed to show error message", e)
        }
    }

}
