/*
 * Builds the age-rating notice in the translucent dialog style; its tv_i_know button dismisses it,
 * and callers must call show() themselves.
 */
package com.evrovex;

import android.app.Dialog;
import android.content.Context;

import com.unity3d.player.R;

/**
 * 适龄提示弹窗, "我知道了"关闭
 */
public class AgeDialog extends Dialog {

    public AgeDialog(Context context) {
        super(context, R.style.TranslucentDialog);
        setContentView(R.layout.age_dialog);
        findViewById(R.id.tv_i_know).setOnClickListener(v -> dismiss());
    }
}
