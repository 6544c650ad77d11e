/*
 * An activity with no layout of its own whose onCreate immediately shows the real-name
 * verification dialog over itself.
 */
package com.evrovex.lhrealnamesdk.activity;

import android.app.Activity;
import android.os.Bundle;

import com.evrovex.lhrealnamesdk.dialog.RealNameVerifyDialog;

/**
 * 实名认证页面, 内容为实名认证弹窗
 */
public class RealNameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new RealNameVerifyDialog(this).show();
    }
}
