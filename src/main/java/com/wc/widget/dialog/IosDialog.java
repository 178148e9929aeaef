/*
 * Builds an iOS-style confirm dialog in code, with no layout file. The Builder collects title,
 * message and up to two buttons, and build lays them out in a vertical LinearLayout. Title and
 * message are each left out when empty, a 1px divider follows, then a row holding the negative
 * button, a 1px vertical divider and the positive button. Which button backgrounds are used
 * depends on whether both buttons are present, and the whole dialog is 270dp wide.
 */
package com.wc.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wc.utils.DisplayUtils;

/**
 * iOS 风格的确认框：标题、内容，底部左右两个按钮（左取消，右确定）
 */
public class IosDialog extends Dialog {

    /**
     * Receives the dialog as well as the clicked view, so the listener can decide whether to
     * dismiss it.
     */
    public interface OnClickListener {
        void onClick(IosDialog dialog, View v);
    }

    public IosDialog(Context context) {
        super(context, R.style.IosDialog);
    }

    /**
     * Every setter returns the same Builder for chaining, and nothing is created until build.
     */
    public static class Builder {
        private Context mContext;
        private String mTitle;
        private String mMessage;
        private String mNegativeText;
        private OnClickListener mNegativeListener;
        private String mPositiveText;
        private OnClickListener mPositiveListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        /**
         * A null text means no negative button. An empty string still makes one, because build
         * tests for null rather than for emptiness.
         */
        public Builder setNegativeButton(String text, OnClickListener listener) {
            mNegativeText = text;
            mNegativeListener = listener;
            return this;
        }

        public Builder setPositiveButton(String text, OnClickListener listener) {
            mPositiveText = text;
            mPositiveListener = listener;
            return this;
        }

        /**
         * Safe to call more than once: each call makes a new dialog and a new set of views.
         */
        public IosDialog build() {
            IosDialog dialog = new IosDialog(mContext);
            LinearLayout root = new LinearLayout(mContext);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setBackgroundResource(R.drawable.ios_dialog_bg);

            // Converted from dp with the system density: at density 3, dip2px(16) = (int)(16 × 3 +
            // 0.5) = 48px.
            int padding = DisplayUtils.dip2px(16);
            if (!TextUtils.isEmpty(mTitle)) {
                TextView title = text(mTitle, 17, Color.BLACK);
                title.setTypeface(Typeface.DEFAULT_BOLD);
                title.setPadding(padding, padding, padding, 0);
                root.addView(title);
            }
            if (!TextUtils.isEmpty(mMessage)) {
                TextView message = text(mMessage, 14, Color.parseColor("#333333"));
                message.setPadding(padding, DisplayUtils.dip2px(8), padding, padding);
                root.addView(message);
            }
            // The divider has no size of its own; the MATCH_PARENT × 1 params make it a 1px
            // horizontal line.
            root.addView(line(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

            LinearLayout buttons = new LinearLayout(mContext);
            buttons.setOrientation(LinearLayout.HORIZONTAL);
            // With both buttons, each one gets a background for its own side; a lone button gets
            // the single-button background.
            boolean both = mNegativeText != null && mPositiveText != null;
            if (mNegativeText != null) {
                buttons.addView(button(dialog, mNegativeText, mNegativeListener,
                        both ? R.drawable.dialog_left_button : R.drawable.dialog_button, Color.parseColor("#666666")));
            }
            // The vertical divider is added only between two buttons. With no buttons at all, the
            // row stays empty under the horizontal divider.
            if (both) {
                buttons.addView(line(), new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            if (mPositiveText != null) {
                buttons.addView(button(dialog, mPositiveText, mPositiveListener,
                        both ? R.drawable.dialog_right_button : R.drawable.dialog_button, Color.parseColor("#0088FE")));
            }
            root.addView(buttons);

            // The width is fixed at 270dp whatever the screen size, and the height wraps the
            // content.
            dialog.setContentView(root, new ViewGroup.LayoutParams(DisplayUtils.dip2px(270), ViewGroup.LayoutParams.WRAP_CONTENT));
            return dialog;
        }

        /**
         * The size is in sp, so it follows the user's font scale, and the text is centred.
         */
        private TextView text(String text, int sp, int color) {
            TextView view = new TextView(mContext);
            view.setText(text);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
            view.setTextColor(color);
            view.setGravity(Gravity.CENTER);
            return view;
        }

        private View line() {
            View view = new View(mContext);
            view.setBackgroundColor(Color.parseColor("#D5D5D5"));
            return view;
        }

        /**
         * With no listener, a click dismisses the dialog. With a listener, the dialog stays open
         * unless the listener dismisses it.
         */
        private TextView button(final IosDialog dialog, String text, final OnClickListener listener, int background, int color) {
            TextView view = text(text, 16, color);
            view.setBackgroundResource(background);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(dialog, v);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
            // Zero width with weight 1 splits the row equally between the buttons, each 44dp tall.
            view.setLayoutParams(new LinearLayout.LayoutParams(0, DisplayUtils.dip2px(44), 1));
            return view;
        }
    }
}
