/*
 * Builds a full-screen notice in the constructor that cannot be closed by the back button or by
 * touching outside, so it can only be left through its two buttons. The exit button ends the game:
 * it closes this activity and the one RealNameManager holds, or ends the process if
 * RealNameManager has none. The other button opens a RealNameVerifyDialog so the user can verify
 * again. show and dismiss pass straight through to the wrapped Dialog.
 */
package com.evrovex.lhrealnamesdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.evrovex.lhrealnamesdk.R;
import com.evrovex.lhrealnamesdk.RealNameManager;

/**
 * <p>
 * 未成年人不允许登录的时候，显示的提示窗口。
 */
public class AddictionDialog {

    private Dialog mDialog;

    public AddictionDialog(Activity mActivity) {
        mDialog = new Dialog(mActivity, R.style.transparentDialog);
        mDialog.setOwnerActivity(mActivity);
        // Android requires window features to be requested before setContentView, otherwise it
        // throws.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_addiction);
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setCancelable(false);

        SpannableStringBuilder span = new SpannableStringBuilder(mActivity.getString(R.string.game_health_desc));
        // Colors characters 56 to 61 (the end index is exclusive), so the string resource must be
        // at least 62 characters long or setSpan throws IndexOutOfBoundsException.
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#fe6341")), 56, 62, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        mDialog.findViewById(R.id.tv_exit).setOnClickListener((v) -> {
            dismiss();
            //关闭己方的activity
            if (RealNameManager.getInstance().getActivity() != null){
                // Both the passed-in activity and the manager's activity are finished.
                mActivity.finish();
                RealNameManager.getInstance().getActivity().finish();
            } else {
                // With no registered activity, the whole process is ended instead.
                System.exit(0);
            }
        });

        mDialog.findViewById(R.id.reRealName).setOnClickListener((v) -> {
            // The verify dialog is shown before this one is dismissed, so the screen is never left
            // without a dialog.
            new RealNameVerifyDialog(mActivity).show();
            this.dismiss();
        });

        ((TextView) mDialog.findViewById(R.id.tv_content)).setText(span);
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
