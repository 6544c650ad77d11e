/*
 * Gives the game side device, app and channel values and a few UI actions through one lazily
 * created singleton. String lookups arrive through UnityCallNative, which maps a function name to
 * a getter; other callers use the public methods directly. Methods that use mContext need init to
 * have stored a Context first, and the identifier getters return "" rather than null when nothing
 * is available. Splash hiding and permission handling are not done here but are posted as events
 * on RxBus for its subscribers to act on.
 */
package com.evrovex;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.webkit.WebSettings;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.evrovex.lhrealnamesdk.RealNameManager;
import com.evrovex.rx.RxBus;
import com.evrovex.rx.event.CheckPermissionEvent;
import com.evrovex.rx.event.HideSplashEvent;
import com.evrovex.rx.event.RequestPermissionFinishEvent;
import com.unity3d.player.R;

import java.security.MessageDigest;

public class NativeBridge {

    /**
     * UnityCallNative dispatches only GetChannel, GetAndroidID, GetDeviceID, GetImei, GetOaid,
     * GetPositionID and GetSign; the other names fall through to "".
     */
    public enum FuncName{
        GetChannel,
        GetUserId,
        GetDeviceID,
        GetImei,
        GetOaid,
        GetAndroidID,
        GetPositionID,
        SendUmengEvent,
        GetSign,
        IsDebug,
        GetUrl,
        OpenRating,
        LoadReward,
        ShowReward,
        IsRewardLoad
    }
    private static final String TAG = "NativeBridge";
    private static NativeBridge sInstance;
    private Context mContext;
    /**
     * ua and sign each cache their first non-empty result; an empty result is computed again on
     * the next call.
     */
    private String ua;
    private String sign;

    public static NativeBridge getInstance() {
        // The outer check skips the lock once the instance exists. The inner check stops two
        // threads that both saw null from each creating an instance.
        if (sInstance == null) {
            synchronized (NativeBridge.class) {
                if (sInstance == null) {
                    sInstance = new NativeBridge();
                }
            }
        }
        return sInstance;
    }

    /**
     * Must run before GetChannel, GetUa, GetAndroidID, GetImei, GetSign or ShowToast, which would
     * otherwise throw NullPointerException on mContext.
     */
    public void init(Context mContext) {
        this.mContext = mContext;
    }

    public String GetChannel(){
        return mContext.getString(R.string.channel);
    }

    /**
     * Matching is exact and case-sensitive against enum constant names, and value is not read by
     * any branch. For example, "GetOaid" returns GetOaid(), while "getoaid" or "IsDebug" returns
     * "".
     */
    public String UnityCallNative(String funName, String value) {
        if (TextUtils.isEmpty(funName)){
            return "";
        }
        if (funName.equals(FuncName.GetChannel.name())){
            return GetChannel();
        }else if (funName.equals(FuncName.GetAndroidID.name())){
            return GetAndroidID();
        }else if (funName.equals(FuncName.GetDeviceID.name())){
            return GetDeviceID();
        }else if (funName.equals(FuncName.GetImei.name())){
            return GetImei();
        }else if (funName.equals(FuncName.GetOaid.name())){
            return GetOaid();
        }else if (funName.equals(FuncName.GetPositionID.name())){
            return GetPositionID();
        }else if (funName.equals(FuncName.GetSign.name())){
            return GetSign();
        }
        return "";
    }

    public String GetDeviceID() {
        return DeviceUtil.getDeviceId();
    }

    public String GetAppId() {
        return "";
    }

    public String GetPositionID() {
        return "";
    }

    public String getPkg() {
        return UnityApplication.PKG;
    }

    public String getVersion() {
        return "1.0.0";
    }

    public String getUa() {
        return "";
    }

    public String GetUrl() {
        return "";
    }

    public String GetUa(){
        // WebSettings.getDefaultUserAgent is queried only until it yields a non-empty string,
        // which is then reused.
        if (TextUtils.isEmpty(ua)){
            ua = WebSettings.getDefaultUserAgent(mContext);
        }
        return ua;
    }

    public String GetAndroidID(){
        String androidId = Settings.System.getString(mContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // Maps a null or empty ID to "" so callers never receive null.
        if (TextUtils.isEmpty(androidId)) {
            return "";
        }
        Log.e("androidId", androidId);
        return androidId;
    }

    public String GetOaid(){
        // UnityApplication.oaid starts as "" and is returned as-is once something assigns it; null
        // is also mapped to "".
        String oaid = UnityApplication.oaid;
        if (TextUtils.isEmpty(oaid)){
            return "";
        }
        Log.e(TAG, oaid);
        return oaid;
    }

    /**
     * Returns "" with no telephony service, without READ_PHONE_STATE, when the platform refuses
     * the read (Android 10 and newer), or with an empty ID.
     * Otherwise it returns the ID's MD5 hex, not the raw ID.
     */
    public String GetImei() {
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return "";
            }
            try {
                // tm.getDeviceId() is called three times. A SecurityException from any of those
                // calls lands in the catch and yields "".
                if (TextUtils.isEmpty(tm.getDeviceId())){
                    return "";
                }
                Log.e("imei", "getDevImei: "+ digest(tm.getDeviceId()));
                return digest(tm.getDeviceId());
            } catch (SecurityException e) {
                return "";
            }
        }
        return "";
    }

    /**
     * MD5-hashes the platform-default-encoded bytes of input and writes each byte as two lowercase
     * hex digits, giving 32 characters. b & 0xFF turns a signed byte into 0–255, and one-digit
     * results get a leading zero: byte -16 becomes 240, giving "f0", and byte 5 gives "5", padded
     * to "05". A null input throws inside the try, so the method returns "".
     */
    public static String digest(String input) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(input.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                String hex = Integer.toHexString(b & 0xFF);
                if (hex.length() < 2) sb.append(0);
                sb.append(hex);
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String GetSign(){
        if (TextUtils.isEmpty(sign)){
            // Hashes with MD5 whatever AppInfoUtils.getSingInfo returns for this package with
            // "SHA1". If that call gives null, digest returns "" and the next call tries again.
            sign = digest(AppInfoUtils.getSingInfo(mContext, mContext.getPackageName(), "SHA1"));
        }
        return sign;
    }

    public void hideSplashImage(){
        // Runs on the application Handler one second later, so UnityApplication.onCreate must
        // already have created that Handler.
        UnityApplication.postDelayed(() -> RxBus.getInstance().post(new HideSplashEvent()), 1000);
    }

    public boolean IsDebug() {
        return false;
    }

    public void showAddictionDialog() {
        RealNameManager.getInstance().showAddictionDialog();
    }

    public void sendUmengEvent(String eventName) {

    }

    public void checkPermission(){
        // Only announces the request on RxBus; asking for the permission is left to subscribers of
        // CheckPermissionEvent.
        RxBus.getInstance().post(new CheckPermissionEvent());
    }

    public void onRequestPermissionFinish(){
        RxBus.getInstance().post(new RequestPermissionFinishEvent());
    }

    public void ShowToast(String tips) {
        // Toast.makeText needs a thread with a Looper, so this is called from the main thread or
        // another Looper thread.
        Toast toast = Toast.makeText(mContext, tips, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

}
