/*
 * A text view that works as a drop-down: attachDataSource formats each string into a Spannable,
 * backs a ListPopupWindow anchored under the view with that list, and shows the first item. A tap
 * opens the popup when there are items. Picking one sets it as the text, closes the popup and
 * forwards the click to the OnItemSelectedListener.
 */
package com.wc.wisdommaintain.widget.spinner;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.Spannable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * A text view showing the chosen item; a tap drops down the list of items under it. Choosing one
 * shows it and reports its position to the OnItemSelectedListener.
 */
public class NiceSpinner extends AppCompatTextView {
    private ListPopupWindow mPopup;
    /**
     * Turns each raw string into the Spannable that is both shown in the list and set as the text.
     */
    private SpinnerTextFormatter mFormatter = new SimpleSpinnerTextFormatter();
    private AdapterView.OnItemSelectedListener mListener;
    /**
     * Also the list behind the popup's adapter, so a position from the popup indexes straight into
     * it.
     */
    private List<Spannable> mItems = new ArrayList<>();

    public NiceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPopup = new ListPopupWindow(context);
        mPopup.setAnchorView(this);
        // Modal, so a touch outside closes the popup instead of reaching the views behind it.
        mPopup.setModal(true);
        mPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setText(mItems.get(position));
                mPopup.dismiss();
                if (mListener != null) {
                    // parent is the popup's list view, not this spinner, and the listener is
                    // called only for user picks.
                    mListener.onItemSelected(parent, view, position, id);
                }
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no items there is nothing to show, so the tap is ignored.
                if (!mItems.isEmpty()) {
                    mPopup.show();
                }
            }
        });
    }

    /**
     * Replaces the items and shows the first one, without calling the listener.
     */
    public void attachDataSource(List<String> data) {
        // A new list each time, so the adapter built from the old data keeps its own list.
        mItems = new ArrayList<>();
        for (String item : data) {
            mItems.add(mFormatter.format(item));
        }
        mPopup.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, mItems));
        // An empty list leaves the old text showing.
        if (!mItems.isEmpty()) {
            setText(mItems.get(0));
        }
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        mListener = listener;
    }
}
