/*
 * Keeps at most one loading dialog in a static field. Showing first dismisses any earlier dialog,
 * then builds and shows an AlertDialog around loading_layout.
 */
package com.wc.publiclib.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.wc.publiclib.R;

public class LoadingDialog {
    private static Dialog sDialog;

    public static void showLoadingDialog(Context context) {
        dismissLoadingDialog();
        View view = View.inflate(context, R.layout.loading_layout, null);
        sDialog = new AlertDialog.Builder(context).setView(view).create();
        sDialog.show();
    }

    public static void dismissLoadingDialog() {
        if (sDialog != null && sDialog.isShowing()) {
            sDialog.dismiss();
        }
        // Cleared in every case, so the field never keeps a dismissed dialog.
        sDialog = null;
    }
}
