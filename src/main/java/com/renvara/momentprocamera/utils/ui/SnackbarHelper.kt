/*
 * Shows long-duration error snackbars. The only public method passes the error color to
 * showSnackbar. That method builds a Snackbar on parentView, puts a warning icon left of its text,
 * colors its background and shows it.
 */
package com.renvara.momentprocamera.utils.ui

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.Snackbar
import com.renvara.momentprocamera.R

object SnackbarHelper {

    @JvmStatic
    fun showErrorSnackbar(message: String, parentView: View) = showSnackbar(R.color.snackBarErrorRed, message, parentView)

    private fun showSnackbar(color: Int, message: String, parentView: View) {
        Snackbar.make(parentView, message, Snackbar.LENGTH_LONG).apply {
            view.apply {
                // If the layout has no snackbar_text view, the icon is skipped but the background
                // is still colored.
                findViewById<TextView>(R.id.snackbar_text)?.apply {
                    setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_warning, 0, 0, 0)
                    compoundDrawablePadding = parentView.resources.getDimensionPixelOffset(R.dimen.design_snackbar_padding_vertical)
                }
                setBackgroundColor(ContextCompat.getColor(parentView.context, color))
            }

            show()
        }
    }
}
