package com.wc.wisdommaintain.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps a field's whole number within min..max: an edit whose result lies outside, or is no
 * number, is refused. An emptied field is allowed, so the last digit can be deleted.
 */
public class InputFilterMinMax implements InputFilter {
    private int min;
    private int max;

    /**
     * Both bounds must be decimal integers, or this throws NumberFormatException.
     */
    public InputFilterMinMax(String min, String max) {
        this.min = Integer.parseInt(min);
        this.max = Integer.parseInt(max);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // The text as it would read after this edit.
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        // An emptied field is allowed, so the last digit can be deleted.
        if (result.isEmpty()) {
            return null;
        }
        try {
            // E.g. with 1..100, typing 0 after "10" gives 100, which is kept. A further 0 gives
            // 1000, which is refused.
            int value = Integer.parseInt(result);
            if (value >= min && value <= max) {
                return null;
            }
        } catch (NumberFormatException e) {
            // Not a number: refused below.
        }
        // An empty string cancels the edit, while null keeps it as typed.
        return "";
    }
}
