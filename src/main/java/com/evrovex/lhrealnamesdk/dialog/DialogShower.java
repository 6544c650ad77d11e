/*
 * Builds and shows a message dialog that back presses and outside taps cannot close; the caller
 * keeps the returned dialog and must dismiss it.
 */
package com.evrovex.lhrealnamesdk.dialog;

import android.app.Activity;
import android.app.AlertDialog;

import com.evrovex.lhrealnamesdk.R;

public class DialogShower {

    /**
     * 请求进行中的等待框, 不可取消
     */
    public static AlertDialog showPending(Activity activity) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(R.string.verify_pending)
                .setCancelable(false)
                .create();
        dialog.show();
        return dialog;
    }
}
