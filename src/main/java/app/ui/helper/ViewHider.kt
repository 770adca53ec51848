/*
 * Hides a view by moving it far off-screen along X and restores its saved offset on show; a view
 * already offset, or released, counts as hidden.
 */
package app.ui.helper

import android.view.View

class ViewHider(private var view: View?) {
    private var savedTranslationX: Float = 0f

    fun release() {
        view = null
    }

    fun isHidden(): Boolean {
        return view == null || view!!.translationX != 0f
    }

    fun hide() {
        if (!isHidden()) {
            savedTranslationX = view?.translationX ?: -10000f
            view?.translationX = -10000f
        }
    }

    fun show() {
        view?.translationX = savedTranslationX
        savedTranslationX = 0f
    }

    companion object
}
