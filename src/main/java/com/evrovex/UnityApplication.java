/*
 * Publishes the Application as the static mInstance and creates the Handler that postDelayed uses.
 */
package com.evrovex;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

public class UnityApplication extends Application {
    /**
     * Null until onCreate runs; DeviceUtil, SPUtils and NativeBridge all read it.
     */
    public static Context mInstance;
    private static Handler mHandle;
    public static final String PKG = "SweetResort";
    public static String oaid = "";
    public static final int stayToastTime = 1;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        mHandle = new Handler();
    }

    public static void postDelayed(Runnable runnable, long time){
        // mHandle is bound to the main thread, where onCreate runs, so posted runnables run there.
        mHandle.postDelayed(runnable, time);
    }
}
