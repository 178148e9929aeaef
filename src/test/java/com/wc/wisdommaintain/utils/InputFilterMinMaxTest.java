/*
 * Checks InputFilterMinMax with bounds 0 and 100 on a real EditText. type() starts from one text
 * and appends another, then returns what the field holds, so a refused append leaves the start
 * text.
 */
package com.wc.wisdommaintain.utils;

import android.text.InputFilter;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class InputFilterMinMaxTest {

    private String type(String start, String typed) {
        EditText editText = new EditText(RuntimeEnvironment.getApplication());
        editText.setFilters(new InputFilter[]{new InputFilterMinMax("0", "100")});
        editText.setText(start);
        editText.getText().append(typed);
        return editText.getText().toString();
    }

    @Test
    public void keepsScoreWithinBounds() {
        assertEquals("0", type("", "0"));
        // Appending "0" to "10" makes 100, the upper bound itself, which is kept.
        assertEquals("100", type("10", "0"));
        assertEquals("10", type("10", "1"));   // 101 refused
        // A minus sign or a letter on an empty field is refused, leaving it empty.
        assertEquals("", type("", "-1"));
        assertEquals("", type("", "a"));
    }

    @Test
    public void fieldCanBeEmptied() {
        EditText editText = new EditText(RuntimeEnvironment.getApplication());
        editText.setFilters(new InputFilter[]{new InputFilterMinMax("0", "100")});
        editText.setText("5");
        // Deleting the only digit leaves an empty text, which the filter lets through although it
        // is no number in range.
        editText.getText().delete(0, 1);
        assertEquals("", editText.getText().toString());
    }
}
