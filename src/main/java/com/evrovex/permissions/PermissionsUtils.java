/*
 * Runs a runtime-permission check for an activity and reports the outcome through a listener held
 * in static state, so only one check is tracked at a time. checkPermissions stores the listener
 * and the tip-dialog flag. It then either reports success at once or asks the system for the
 * permissions with request code 0. The activity must forward its onRequestPermissionsResult here.
 * A full grant calls getSucceed; anything else shows the settings help dialog when enabled and
 * calls getFail.
 */
package com.evrovex.permissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

import com.evrovex.UnityApplication;

/**
 * 权限工具类
 */
public class PermissionsUtils {
    //请求权限code
    private static final int PERMISSION_REQUEST_CODE = 0;
    //应用设置页的URI前缀
    private static final String PACKAGE_URL_SCHEME = "package:";

    /**
     * Rebuilt on every checkPermissions call from the application instance; checkPermission
     * creates it lazily when no check has run yet.
     */
    private static PermissionsChecker mPermissionsChecker;
    /**
     * Set by checkPermissions and cleared by release; a later check overwrites it, so a result
     * arriving afterwards goes to the newer listener.
     */
    public static PermissionsListener mPermissionsListener;
    /**
     * Defaults to true but keeps whatever value the most recent checkPermissions call set.
     */
    private static boolean mIsShowTipDialog = true;

    /**
     * 在Activity的onRequestPermissionsResult()中调用.
     * @param activity               所在的Activity
     * @param requestCode            请求码
     * @param permissions            权限
     * @param grantResults           允许结果
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                                  int[] grantResults) {
        // A result with any other request code, or one that is empty or contains a denial, takes
        // the failure branch.
        if (requestCode == PERMISSION_REQUEST_CODE && hasAllPermissionsGranted(grantResults)) {
            allPermissionsGranted();
        } else {
            //权限申请失败提示
            if (mIsShowTipDialog){
                showMissingPermissionDialog(activity);
            }
            // The listener is not released here. With the dialog shown, its buttons release it;
            // otherwise it stays until release or the next check.
            if (mPermissionsListener != null){
                mPermissionsListener.getFail();
            }
        }
    }

    /**
     * 检测权限，缺少时发起请求.
     * @param activity               所在的Activity
     * @param isShowTipDialog        是否显示权限请求结果的提示框.
     * @param permissions            权限
     */

    public static void checkPermissions(Activity activity, boolean isShowTipDialog,
                                        PermissionsListener permissionsListener, String... permissions) {
        // A null activity returns before any state is touched, so the listener is never called.
        if(activity == null) {
            return;
        }
        mIsShowTipDialog = isShowTipDialog;
        mPermissionsListener = permissionsListener;
        mPermissionsChecker = new PermissionsChecker(UnityApplication.mInstance);
        // When nothing is missing, the listener hears success at once and is released. Otherwise
        // the system prompt is shown, and the answer comes back through
        // onRequestPermissionsResult.
        if (mPermissionsChecker.lacksPermissions(permissions)) {
            if (mPermissionsChecker.lacksPermissions(permissions)) {
                requestPermissions(activity, permissions);
            } else {
                allPermissionsGranted();
            }
        } else {
            if (mPermissionsListener != null){
                mPermissionsListener.getSucceed();
            }
            release();
        }
    }

    /**
     * 默认显示权限请求结果的提示框.
     * @param activity            所在的Activity
     * @param permissions         权限
     */
    public static void checkPermissions(Activity activity, PermissionsListener permissionsListener, String... permissions) {
        // Overload that always shows the help dialog when the request fails.
        checkPermissions(activity, true, permissionsListener, permissions);
    }

    /**
     * 检测权限是否通过
     * @param permission
     */
    public static boolean checkPermission(String permission){
        if (mPermissionsChecker == null) {
            mPermissionsChecker = new PermissionsChecker(UnityApplication.mInstance);
        }
        // Checks a single permission without touching the stored listener or the dialog flag.
        return !mPermissionsChecker.lacksPermissions(permission);
    }

    /**
     * 显示提示的dialog
     * @param activity
     */
    private static void showMissingPermissionDialog(final Activity activity) {
        try {
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("帮助");
            builder.setMessage("当前应用缺少必要权限。\n请点击 \"设置 \" -  \"权限\" - \"打开所需权限\" \n最后点击两次后退按钮，即可返回。");
            // 拒绝
            builder.setNegativeButton("退出",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            builder.create().dismiss();
                            release();
                        }
                    });
            builder.setPositiveButton("设置",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            startAppSettings(activity);
                            builder.create().dismiss();
                            release();
                        }
                    });
            // Not cancelable, so the dialog closes only through one of its two buttons, and both
            // of them release the listener.
            builder.setCancelable(false);

            builder.show();
        } catch (Exception e) {
            // Any exception while building or showing the dialog is printed and the dialog is
            // skipped; the caller still goes on to call getFail.
            e.printStackTrace();
        }
    }

    /**
     * 启动应用的设置
     *
     * @param activity
     */
    private static void startAppSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // For example, package "x.y" gives the URI "package:x.y", which opens that app's details
        // screen in system settings.
        intent.setData(Uri.parse(PACKAGE_URL_SCHEME + activity.getPackageName()));
        activity.startActivity(intent);
    }

    /**
     * 是否全部授权
     *
     * @param grantResults
     * @return
     */
    private static boolean hasAllPermissionsGranted(int[] grantResults) {
        // An empty result array, as when the request is interrupted, counts as not granted.
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return grantResults.length > 0;
    }

    private static void allPermissionsGranted(){
        // Success and release both happen only when a listener is set; with none, the call does
        // nothing.
        if (mPermissionsListener != null){
            mPermissionsListener.getSucceed();
            release();
        }
    }


    // 请求权限兼容低版本
    private static void requestPermissions(Activity activity, String... permissions) {
        // Uses the fixed request code 0, the only code onRequestPermissionsResult treats as a
        // possible success.
        ActivityCompat.requestPermissions(activity, permissions, PERMISSION_REQUEST_CODE);
    }

    public static void release(){
        if (mPermissionsListener != null){
            mPermissionsListener = null;
        }
    }

    public interface PermissionsListener {
        void getSucceed();
        void getFail();
    }
}
