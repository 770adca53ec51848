/*
 * Shows the email sign-up screen: an entry field, accept and skip buttons, and a privacy-policy
 * notice whose closing text opens a link. Once the view exists, it wires the buttons, the link
 * span and a text watcher. On each edit, the watcher asks the presenter to enable accept only for
 * a valid address. Accept passes the typed text to the presenter and leaves at once, without
 * waiting for the request. Skip just leaves. Leaving closes this screen when it was started from
 * settings, and otherwise opens the main activity.
 */
package com.renvara.momentprocamera.feature.emailcapture

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.renvara.base.utils.android.Logger
import com.renvara.momentprocamera.R
import com.renvara.momentprocamera.ViewIds
import com.renvara.momentprocamera.base.presentation.BaseFragment
import com.renvara.momentprocamera.feature.MainActivity
import com.renvara.momentprocamera.feature.settings.SettingsActivity

class EmailCaptureFragment : BaseFragment() {

    override fun getLayoutResId() = R.layout.fragment_email_capture

    override fun doOnViewCreated(view: View, savedInstanceState: Bundle?) {
        super.doOnViewCreated(view, savedInstanceState)
        buttonsNavigateEvents()
        privacyPolicyClickEvent()
        emailTextChangeEvents()
    }

    /**
     * This cast throws ClassCastException if a different presenter type is attached.
     */
    internal val myPresenter: EmailCapturePresenter
        get() = presenter as EmailCapturePresenter

    private fun buttonsNavigateEvents() {
        requireView().findViewById<Button>(ViewIds.skip_button)
            .setOnClickListener { navigateToActivity() }

        requireView().findViewById<Button>(ViewIds.accept_button)
            .setOnClickListener {
                myPresenter.sendSubscriberEmail(requireView().findViewById<EditText>(ViewIds.email_entry).text)
                navigateToActivity()
            }
    }

    private fun emailTextChangeEvents() {
        requireView().findViewById<EditText>(ViewIds.email_entry).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Runs on every keystroke, so the accept button always follows the current text.
                myPresenter.enableAcceptButton(s)
            }
        })
    }

    private fun navigateToActivity() {
        val startReason = activity?.intent?.getStringExtra("ACTIVITY_TAG")

        // A missing ACTIVITY_TAG extra gives null, which does not match, so the main activity
        // opens.
        if (startReason == SettingsActivity::class.simpleName) {
            closeView()
        } else {
            navigate(Intent(activity, MainActivity::class.java))
        }
    }

    private fun privacyPolicyClickEvent() {
        val addedText = getString(R.string.privacy_policy_text)

        val text = SpannableString(getString(R.string.privacy_policy_info_text))

        // Only the end of the info string is clickable, so it must end with the policy text. For
        // example, 50 characters ending in a 14-character phrase give the range 36 to 50.
        val startPosition = text.length - addedText.length
        val endPosition = text.length

        val clickEvent = object : ClickableSpan() {
            override fun onClick(widget: View) {
                try {
                    myPresenter.goToUrl(getString(R.string.privacy_policy_url))
                } catch (clientEx: ActivityNotFoundException) {
                    Toast
                        .makeText(context, getString(R.string.browser_intent_error), Toast.LENGTH_LONG)
                        .show()
                    Logger.w(javaClass.simpleName, clientEx.message!!)
                }
            }
        }

        text.setSpan(clickEvent, startPosition, endPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        requireView().findViewById<TextView>(ViewIds.privacy_policy_text)
            .text = text

        // Without LinkMovementMethod the span is drawn, but taps never reach onClick.
        requireView().findViewById<TextView>(ViewIds.privacy_policy_text)
            .movementMethod = LinkMovementMethod.getInstance()
    }

    companion object {
        fun newInstance() = EmailCaptureFragment()
    }
}
