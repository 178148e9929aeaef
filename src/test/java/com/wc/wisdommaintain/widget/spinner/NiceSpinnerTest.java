/*
 * Puts a NiceSpinner alone in a bare activity and gives it two entries. The first entry shows
 * without any selection callback; choosing the second entry in the popup then calls the listener
 * with position 1 and updates the shown text.
 */
package com.wc.wisdommaintain.widget.spinner;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListPopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NiceSpinnerTest {

    @Test
    public void choiceReachesListener() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        NiceSpinner spinner = new NiceSpinner(activity, null);
        activity.setContentView(spinner);
        // A one-slot array lets the anonymous listener record the position; -1 means it was never
        // called.
        final int[] selected = {-1};
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selected[0] = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        spinner.attachDataSource(Arrays.asList("病虫害", "修剪"));
        assertEquals("病虫害", spinner.getText().toString());
        assertEquals(-1, selected[0]);

        spinner.performClick();
        // The popup the click opened is fetched through the application's shadow, which keeps the
        // last ListPopupWindow shown.
        ListPopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow();
        // The item click is made on the popup's own list, with a null view.
        popup.getListView().performItemClick(null, 1, 1);

        assertEquals(1, selected[0]);
        assertEquals("修剪", spinner.getText().toString());
    }
}
