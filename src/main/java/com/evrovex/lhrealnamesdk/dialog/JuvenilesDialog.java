/*
 * Builds a full-screen notice with one button and no way to close it by back press or outside
 * touch. That button dismisses the notice. It then finishes the host activity if RealNameManager
 * holds an activity, and ends the process with System.exit(0) if it does not.
 */
package com.evrovex.lhrealnamesdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.view.Window;

import com.evrovex.lhrealnamesdk.R;
import com.evrovex.lhrealnamesdk.RealNameManager;

/**
 * <p>
 * 未成年人允许登录的时候，显示的提示窗口。
 */
public class JuvenilesDialog {

    private Dialog mDialog;

    public JuvenilesDialog(Activity mActivity) {
        mDialog = new Dialog(mActivity, R.style.transparentDialog);
        mDialog.setOwnerActivity(mActivity);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_juveniles);
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mDialog.setCanceledOnTouchOutside(false);
        // With both cancel routes disabled, the tv_i_know button is the only way out.
        mDialog.setCancelable(false);

        mDialog.findViewById(R.id.tv_i_know).setOnClickListener((v) -> {
            dismiss();
            if (RealNameManager.getInstance().getActivity() != null){
                // Only the passed-in activity is finished; the activity held by RealNameManager
                // keeps running.
                mActivity.finish();
            } else {
                System.exit(0);
            }
        });
    }

    public void show() {
        if (mDialog != null) {
            mDialog.show();
        }
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }
}
