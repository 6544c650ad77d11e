/*
 * Turns the first signing certificate of an installed package into an uppercase hex digest. Any
 * failure gives null, whether the package is missing, the certificate is absent or the algorithm
 * is unknown.
 */
package com.evrovex;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

public class AppInfoUtils {

    /**
     * 应用签名证书的摘要(algorithm如"SHA1"), 十六进制大写; 取不到时返回null
     */
    public static String getSingInfo(Context context, String packageName, String algorithm) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0) {
                return null;
            }
            Signature sign = info.signatures[0];
            byte[] digest = MessageDigest.getInstance(algorithm).digest(sign.toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xFF makes each byte unsigned before formatting, so byte -1 becomes
                // 255 and prints as FF; every byte yields exactly two characters.
                sb.append(String.format("%02X", b & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
