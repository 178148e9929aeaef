package com.wc.wisdommaintain.widget.spinner;

import android.text.Spannable;
import android.text.SpannableString;

/**
 * A simple implementation wraps original {@link String} into
 * a {@link SpannableString}.
 *
 */
public class SimpleSpinnerTextFormatter implements SpinnerTextFormatter{
    @Override
    public Spannable format(String originalText) {
        // Wraps the text unchanged, adding no spans; the result can still take spans later.
        return new SpannableString(originalText);
    }
}
