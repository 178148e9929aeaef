package com.wc.wisdommaintain.widget.spinner;

import android.text.Spannable;

/**
 * A UI tool to help format the display text of each item in a spinner.
 * Implement this interface to create your own formatter or use {@link SimpleSpinnerTextFormatter}
 * directly.
 *
 */
public interface SpinnerTextFormatter {
    /**
     * Called once per item to produce its display text; implementations decide any styling.
     */
    Spannable format(String originalText);
}
