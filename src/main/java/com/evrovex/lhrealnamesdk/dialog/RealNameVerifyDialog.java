/*
 * Collects a name and an ID card number in a full-screen dialog that cannot be cancelled. A text
 * watcher on each field calls checkInputData, which turns the submit button on only when both
 * trimmed fields are non-empty. The submit button calls requestRealNameVerify, which shows a
 * pending dialog and sends both values as JSON through HttpRequestUtil.verifyIdcard. The response
 * decides which flags SPUtils stores. It also decides whether control passes to RealNameManager's
 * addiction dialog or to its onRealNameFinish callback.
 */
package com.evrovex.lhrealnamesdk.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.evrovex.SPUtils;
import com.evrovex.UnityPlayerActivity;
import com.evrovex.lhrealnamesdk.R;
import com.evrovex.lhrealnamesdk.RealNameManager;
import com.evrovex.lhrealnamesdk.activity.RealNameActivity;
import com.evrovex.lhrealnamesdk.inface.LekuTextWatcher;
import com.evrovex.lhrealnamesdk.utils.HttpRequestUtil;
import com.evrovex.lhrealnamesdk.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 实名认证弹窗。
 */
public class RealNameVerifyDialog {

    /**
     * The host activity; if it is a RealNameActivity, a result closes the activity instead of just
     * dismissing this dialog.
     */
    private Activity mActivity;
    private Dialog mDialog;
    private EditText mNameET;
    private EditText mCodeET;
    /**
     * The constructor never calls checkInputData, so the button starts in whatever enabled state
     * the layout gives it.
     */
    private TextView mCommitTV;

    public RealNameVerifyDialog(Activity activity) {
        mActivity = activity;
        mDialog = new Dialog(activity, R.style.transparentDialog);
        mDialog.setOwnerActivity(activity);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_real_name_verify);
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setCancelable(false);

        mNameET = mDialog.findViewById(R.id.et_name);
        mCodeET = mDialog.findViewById(R.id.et_code);
        mCommitTV = mDialog.findViewById(R.id.tv_commit);

        mNameET.addTextChangedListener(new LekuTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkInputData();
            }
        });

        mCodeET.addTextChangedListener(new LekuTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkInputData();
            }
        });

        mCommitTV.setOnClickListener(v -> requestRealNameVerify());

    }

    /**
     * 发起实名认证请求。
     */
    private void requestRealNameVerify() {

        // This pending dialog is dismissed on every path: success, failure, and an error while
        // building the JSON.
        final AlertDialog dialog = DialogShower.showPending(mActivity);

        try {
            JSONObject obj = new JSONObject();
            // Values are trimmed the same way as in checkInputData, so the request always matches
            // the non-empty check.
            obj.put("realName", mNameET.getText().toString().trim());
            obj.put("cardNo", mCodeET.getText().toString().trim());
            HttpRequestUtil.verifyIdcard(obj, new HttpRequestUtil.NetCallback() {
                @Override
                public void onSuccess(String response) {
                    dialog.dismiss();
                    try {
                        JSONObject jsonObj = new JSONObject(response);
                        // Only busCode 0 is handled as a result; any other code shows busMsg in a
                        // toast and leaves this dialog open.
                        if (jsonObj.getInt("busCode") == 0) {
                            JSONObject rObj = jsonObj.getJSONObject("data");

                            int is_juveniles = rObj.getInt("isJuveniles");
                            int is_ok = rObj.getInt("isOk");
                            int is_limit = rObj.getInt("isLimit");

                            // isOk is stored whatever its value, but isJuveniles is stored only
                            // when isOk is 1.
                            SPUtils.put("key_real_name_verify", is_ok);

                            if (is_ok == 1) {

                                SPUtils.put("key_is_juveniles", is_juveniles);

                                if (is_juveniles == 1) {//是未成年人
                                    // With isOk=1, isJuveniles=1 and isLimit=1, the addiction
                                    // dialog replaces this one and the early return skips
                                    // onRealNameFinish. With isLimit=0 the code falls through to
                                    // the finish path below.
                                    if (is_limit == 1) {//是否限制了未成年人
                                        if (mActivity instanceof RealNameActivity) {
                                            mActivity.finish();
                                        }
                                        RealNameManager.getInstance().showAddictionDialog();
                                        dismiss();
                                        return;
                                    } else {
                                        dismiss();
                                    }
                                }
                            }

                            // Every other case reaches this path, including any isOk other than 1,
                            // so onRealNameFinish still runs for them.
                            if (mActivity instanceof RealNameActivity) {
                                mActivity.finish();
                            } else {
                                dismiss();
                            }
                            RealNameManager.getInstance().onRealNameFinish();

                        } else {
                            String msg = jsonObj.getString("busMsg");
                            if (!TextUtils.isEmpty(msg)) {
                                ToastUtils.showToast(msg);
                            }
                        }
                    } catch (Exception e) {
                        // A missing key or malformed response only prints the error; the pending
                        // dialog is already gone and this dialog stays open for another try.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String response) {
                    dialog.dismiss();
                    // A toast appears only when there is no network; any other failure leaves the
                    // dialog open with no message.
                    if (!UnityPlayerActivity.isNetworkAvailable(mActivity)) {
                        ToastUtils.showNoNetworkToast();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            dialog.dismiss();
        }
    }

    /**
     * 检查输入的数值，如果所有需要输入的项都填写完毕，提交按钮变为可以提交状态。
     */
    private void checkInputData() {
        String name = mNameET.getText().toString().trim();
        String code = mCodeET.getText().toString().trim();

        // For example, a name of only spaces trims to "" and keeps the button disabled.
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(code)) {
            mCommitTV.setTextColor(Color.parseColor("#1B4352"));
            mCommitTV.setBackgroundResource(R.drawable.shape_commit_enable_bg);
            mCommitTV.setEnabled(true);
        } else {
            mCommitTV.setTextColor(Color.parseColor("#539FBB"));
            mCommitTV.setBackgroundResource(R.drawable.shape_commit_unenable_bg);
            mCommitTV.setEnabled(false);
        }
    }

    public void show() {
        if (mDialog != null) {
            mDialog.show();
        }
    }

    public void dismiss() {
        // The isShowing check makes repeated calls harmless, such as the second dismiss when the
        // isLimit=0 path falls through.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

}
