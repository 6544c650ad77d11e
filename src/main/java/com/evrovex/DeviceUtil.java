/*
 * Produces a device identifier that stays the same across launches by keeping it in shared
 * preferences under one key, and reports the pixel size of the default display. getDeviceId
 * returns the stored ID if there is one. Otherwise it derives an ID from ANDROID_ID on newer
 * targets and devices, or from NativeBridge's hashed IMEI on older ones, falls back to a random
 * UUID, and stores whatever it got. Every method reaches the system through
 * UnityApplication.mInstance, so UnityApplication.onCreate must have run before any call.
 */
package com.evrovex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class DeviceUtil {

    /**
     * Preference key shared by getDeviceId and getUUID; changing it makes every install produce a
     * new ID on its next call.
     */
    private static final String TYCOON_UUID = "sweet_resort_uuid";

    public static String getDeviceId() {
        String userId = SPUtils.getString(TYCOON_UUID);
        if (!TextUtils.isEmpty(userId)) {
            return userId;
        }
        // Both the app's targetSdkVersion and the running OS must be above P (API 28) to use
        // ANDROID_ID. For example, target 30 on an API 28 device takes the IMEI branch.
        if (UnityApplication.mInstance.getApplicationInfo().targetSdkVersion > Build.VERSION_CODES.P && Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            userId = getUniqueID();
        } else {
            // GetImei returns "" when the permission is missing or the platform refuses the read,
            // and the random UUID below covers those cases.
            userId = NativeBridge.getInstance().GetImei();
            if (TextUtils.isEmpty(userId)) {
                userId = getUUID();
            }
        }
        // Once stored, every later call returns at the early check, even if the permission or
        // ANDROID_ID changes afterwards.
        SPUtils.put(TYCOON_UUID,userId);
        return userId;
    }

    @SuppressLint("HardwareIds")
    private static String getUniqueID(){
        String androidId = Settings.Secure.getString(UnityApplication.mInstance.getContentResolver(), Settings.Secure.ANDROID_ID);
        String uniqueId = null;
        // A null or empty ANDROID_ID, or the one constant value rejected here, leaves uniqueId
        // null, which sends control to getUUID.
        if (!TextUtils.isEmpty(androidId) && !"9774d56d682e549c".equals(androidId)) {
            // nameUUIDFromBytes builds a name-based (MD5) UUID, so the same ANDROID_ID always maps
            // to the same ID string.
            uniqueId =  UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8)).toString();
        }
        if (TextUtils.isEmpty(uniqueId)){
            uniqueId = getUUID();
        }
        if (TextUtils.isEmpty(uniqueId)){
            uniqueId = UUID.randomUUID().toString();
        }
        return uniqueId;
    }

    /**
     * Returns the stored ID if it is non-empty; otherwise it returns a new random UUID and stores
     * it on API 9 and above.
     */
    private static String getUUID(){
        String userId = SPUtils.getString(TYCOON_UUID);
        if (TextUtils.isEmpty(userId)) {
            userId = UUID.randomUUID().toString();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                SPUtils.put(TYCOON_UUID, userId);
            }
        }
        return userId;
    }

    /**
     * The value follows the display's current rotation, so on a landscape screen this returns the
     * shorter side.
     */
    public static int getScreenHeight() {
        WindowManager windowManager = (WindowManager) UnityApplication.mInstance.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point point = new Point();
        // getRealSize includes system decoration areas, while getSize on older versions may
        // exclude them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            display.getRealSize(point);
        } else {
            display.getSize(point);
        }
        return point.y;
    }

    /**
     * Mirrors getScreenHeight but returns x, so width and height swap when the display rotates.
     */
    public static int getScreenWidth() {
        WindowManager windowManager = (WindowManager) UnityApplication.mInstance.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point point = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            display.getRealSize(point);
        } else {
            display.getSize(point);
        }
        return point.x;
    }
}
