/*
 * Sets the alpha of the whole activity window; setAttributes is the call that applies the edited
 * params to the window.
 */
package com.evrovex;

import android.app.Activity;
import android.view.WindowManager;

public class CommonUtils {

    /**
     * 设置Activity窗口的透明度, 1为不透明
     */
    public static void setBackgroundAlpha(Activity activity, float bgAlpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        activity.getWindow().setAttributes(lp);
    }
}
