/*
 * Styles TextViews through spans: either a whole-text font span via Calligraphy, or a color
 * highlight on one substring. Failures are logged rather than thrown, so bad input leaves the
 * view's text unchanged. The font path builds its span on the calling thread and posts only the
 * setText call to the UI thread. That posting requires the view's context to be an Activity.
 */
package com.renvara.momentprocamera.utils.ui;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.UpdateAppearance;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import com.renvara.base.utils.android.Logger;

import io.github.inflationx.calligraphy3.CalligraphyTypefaceSpan;
import io.github.inflationx.calligraphy3.TypefaceUtils;

public class FontStyler {

    public static void applyDefaultFont(TextView view, String text) {
        applyFont(view, text, "fonts/GothamRounded-Medium.otf");
    }

    private static void applyFont(TextView view, String text, String font) {
        try {
            SpannableStringBuilder finalText = new SpannableStringBuilder();
            finalText.append(text);
            // The span covers the whole text, from 0 to text.length(). A context that is not an
            // Activity makes the cast below throw, and the catch logs it.
            finalText.setSpan(new CalligraphyTypefaceSpan(TypefaceUtils.load(view.getContext().getAssets(), font)), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ((Activity) view.getContext())
                    .runOnUiThread(() -> view.setText(finalText, TextView.BufferType.SPANNABLE));
        } catch (Exception e) {
            Logger.INSTANCE.error(FontStyler.class.getSimpleName(), "Failed to update textview font: ", e);
        }
    }

    public static void highlightText(TextView view, String text, String highlight, int color) {
        try {
            // Only a strict substring is highlighted, so a highlight as long as the text is
            // ignored. Example: "Hello world" with "world" colors indices 6 to 11. A highlight
            // absent from the text gives a start of -1, setSpan throws, and the error is logged.
            if (highlight.length() < text.length()) {
                int start = text.indexOf(highlight);
                applySpan(view, text, start, start + highlight.length(), new ForegroundColorSpan(color), false);
            }
        } catch (Exception e) {
            Logger.INSTANCE.error(FontStyler.class.getSimpleName(), "Failed to bold text: ", e);
        }
    }

    /**
     * Unlike applyFont, this sets text or errors on the calling thread, so callers must already be
     * on the UI thread.
     */
    private static void applySpan(TextView view, String text, int start, int end, UpdateAppearance appearance, boolean isInput) {
        SpannableString span = new SpannableString(text);
        span.setSpan(appearance, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Input mode shows the span as the enclosing TextInputLayout's error. It falls back to the view's own
        // error if that lookup or call fails.
        if (isInput) {
            try {
                TextInputLayout parent = findTextInputLayout(view);
                parent.setErrorEnabled(true);
                parent.setError(span);
            } catch (Exception e) {
                Logger.INSTANCE.error(FontStyler.class.getSimpleName(), "Failed to iupdate appearance", e);
                view.setError(span);
            }
        } else {
            view.setText(span, TextView.BufferType.SPANNABLE);
        }
        Logger.INSTANCE.debug(FontStyler.class.getSimpleName(), String.format("Updated textview text %s from %s to %s", text, start, end));
    }

    private static TextInputLayout findTextInputLayout(TextView view) {
        // Checks at most two levels up. The parent matches only if its class is exactly TextInputLayout.
        // Otherwise the grandparent is cast, which throws if it is not one.
        return view.getParent().getClass().equals(TextInputLayout.class) ?
                (TextInputLayout) view.getParent() : (TextInputLayout) view.getParent().getParent();
    }
}
