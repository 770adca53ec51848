/*
 * Shows an error message in an AlertDialog whose web URLs become clickable links. newInstance
 * stores the OK callback in a shared companion field and the message in the fragment arguments.
 * onCreateDialog linkifies the text, onStart enables link taps on the message TextView, and the OK
 * button either runs the callback or finishes the host activity.
 */
package com.renvara.base.utils.android.view.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity

class ErrorDialog : DialogFragment() {

    companion object {
        /**
         * Shared by every instance and read at click time, so the latest newInstance call decides
         * what OK does in any open ErrorDialog.
         */
        var onOkCallback: (() -> Unit)? = null

        fun newInstance(message: String, onOk: (() -> Unit)? = null): ErrorDialog {
            onOkCallback = onOk
            val dialog = ErrorDialog()
            val bundle = Bundle()
            bundle.putString("message", message)
            dialog.arguments = bundle
            // Without a callback the dialog can be cancelled with back or an outside touch; with
            // one, only OK closes it.
            dialog.isCancelable = onOk == null
            return dialog
        }
    }

    @Suppress("DEPRECATION")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val activity = activity
        val message = SpannableString(arguments!!.get("message")!!.toString())
        Linkify.addLinks(message, Linkify.WEB_URLS)

        return AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(onOkCallback == null)
                .setPositiveButton(android.R.string.ok, OkClickListener(activity)).create()
    }

    override fun onStart() {
        super.onStart()
        val tv = this.requireDialog().findViewById<View>(android.R.id.message) as TextView
        tv.movementMethod = LinkMovementMethod.getInstance()
    }

    private class OkClickListener(private val activity: FragmentActivity?) : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, which: Int) {
            // Nothing happens if the fragment had no activity or the activity is already
            // finishing.
            if (activity != null && !activity.isFinishing) {
                if (onOkCallback == null) {
                    activity.finish()
                } else {
                    onOkCallback!!.invoke()
                }
            }
        }
    }
}
