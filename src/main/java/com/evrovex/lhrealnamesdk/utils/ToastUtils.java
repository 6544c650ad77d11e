/*
 * Short toasts shown through the application context, so no activity is needed; the no-network
 * text comes from string resources.
 */
package com.evrovex.lhrealnamesdk.utils;

import android.widget.Toast;

import com.evrovex.UnityApplication;
import com.evrovex.lhrealnamesdk.R;

public class ToastUtils {

    public static void showToast(String msg) {
        Toast.makeText(UnityApplication.mInstance, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showNoNetworkToast() {
        showToast(UnityApplication.mInstance.getString(R.string.no_network));
    }
}
