/*
 * Process-wide singleton that keeps the activity given to init and shows the anti-addiction
 * dialogs on it. It switches to that activity's UI thread, so callers on other threads can use it.
 * init must run first, because both show methods dereference the stored activity.
 */
package com.evrovex.lhrealnamesdk;

import android.app.Activity;

import com.evrovex.SPUtils;
import com.evrovex.lhrealnamesdk.dialog.AddictionDialog;
import com.evrovex.lhrealnamesdk.dialog.JuvenilesDialog;

/**
 * 实名认证管理: 持有游戏的Activity, 在其上显示防沉迷提示
 */
public class RealNameManager {
    private static RealNameManager sInstance;
    private Activity mActivity;

    public static RealNameManager getInstance() {
        if (sInstance == null) {
            synchronized (RealNameManager.class) {
                if (sInstance == null) {
                    sInstance = new RealNameManager();
                }
            }
        }
        return sInstance;
    }

    public void init(Activity activity) {
        mActivity = activity;
    }

    public Activity getActivity() {
        return mActivity;
    }

    /**
     * 可从Unity的线程调用, 弹窗在UI线程显示
     */
    public void showAddictionDialog() {
        mActivity.runOnUiThread(() -> new AddictionDialog(mActivity).show());
    }

    /**
     * 实名认证流程结束: 允许游戏的未成年人显示提示
     */
    public void onRealNameFinish() {
        // A missing key reads as 0, so only a saved value of exactly 1 shows the notice.
        if (SPUtils.getInt("key_is_juveniles") == 1) {
            mActivity.runOnUiThread(() -> new JuvenilesDialog(mActivity).show());
        }
    }
}
