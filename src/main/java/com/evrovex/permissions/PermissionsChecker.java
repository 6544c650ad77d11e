/*
 * Reports whether any of the given runtime permissions is still not granted, keeping only the
 * application context.
 */
package com.evrovex.permissions;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * 检查权限的工具类
 */
public class PermissionsChecker {
    private final Context mContext;

    public PermissionsChecker(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * 判断权限集合, 任一权限未授予即返回true
     */
    public boolean lacksPermissions(String... permissions) {
        // Stops at the first permission that is not granted; an empty argument list returns false.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(mContext, permission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }
}
