/*
 * Keeps a short-lived, time-ordered list of apps recently installed on the device and matches them
 * against a download's metadata. add reads an installed package's details from PackageManager and
 * appends them with the current time. Every lookup first drops entries older than thirty minutes.
 * checkIfHijackedByAnotherInstalledApp compares entries installed since the download's jump time
 * against the download's name, package and version. It falls back to the downloaded APK's own
 * package info for missing fields and returns the strongest match paired with an error code.
 */
package com.ss.android.downloadlib.addownload.model;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Pair;

import com.ss.android.downloadad.api.model.NativeDownloadModel;
import com.ss.android.downloadlib.addownload.GlobalInfo;
import com.ss.android.downloadlib.utils.ToolUtils;

import java.util.Iterator;
import java.util.LinkedList;

public class InstalledAppManager {

    /**
     * 30 * 60 * 1000 = 1,800,000 ms, or thirty minutes; checkExpireTime drops entries older than
     * this.
     */
    private static final long EXPIRE_TIME = 30 * 60 * 1000; // 安装完成有效劫持判断的时间，单位ms

    /**
     * 包名模糊匹配时忽略的常见片段
     */
    private static final String[] PKG_NAME_FUZZY_MATCH_EXCLUDES = {
            "com", "android", "ss"
    };


    /**
     * 安装完成检测劫持选用的错误码
     */
    private static final int[] INSTALL_FINISH_HIJACK_ERROR_CODES = new int[] {
            3101,
            3102,
            3103,
            3201,
            3202,
            3203
    };

    /**
     * Volatile so that the double-checked locking in getInstance only ever hands out a fully built
     * instance.
     */
    private static volatile InstalledAppManager sInstance;

    /**
     * Oldest first, because add appends entries stamped with the current time; checkExpireTime
     * relies on that order to stop at the first unexpired entry.
     */
    private final LinkedList<AppInfo> mApkList = new LinkedList<>();

    private InstalledAppManager() {}

    public static InstalledAppManager getInstance() {
        if (sInstance == null) {
            synchronized (InstalledAppManager.class) {
                if (sInstance == null) {
                    sInstance = new InstalledAppManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 安装完成添加到列表中，添加时超时信息检测
     * @param apkPackageName
     */
    public void add(String apkPackageName) {
        // Expiry runs before the empty check, so even a call that adds nothing trims old entries.
        checkExpireTime();
        if (TextUtils.isEmpty(apkPackageName)) {
            return;
        }
        // A package that PackageManager cannot find yields null and is not added; the same package
        // added twice makes two entries.
        AppInfo appInfo = createApkInfo(apkPackageName);
        if (appInfo != null) {
            synchronized (mApkList) {
                mApkList.add(appInfo);
            }
        }
    }


    /**
     * 取得安装完成的AppInfo，若没有安装过，则返回为null
     * @param apkPackageName
     * @return
     */
    public AppInfo get(String apkPackageName) {
        checkExpireTime();
        if (TextUtils.isEmpty(apkPackageName)) {
            return null;
        }
        synchronized (mApkList) {
            for (AppInfo appInfo : mApkList) {
                // Returns the oldest live entry for the package, since the list runs oldest first.
                if (apkPackageName.equals(appInfo.pkgName)) {
                    return appInfo;
                }
            }
        }
        return null;
    }

    /**
     * 取得安装完成的AppInfo（peek），查看列表中最早的一个但不移除，若没有，则为null
     * @return
     */
    public AppInfo peek() {
        checkExpireTime();
        synchronized (mApkList) {
            // Returns null when the list is empty.
            return mApkList.peek();
        }
    }


    /**
     * 安装完成，移除列表中包名的AppInfo
     * @param apkPackageName
     */
    public void remove(String apkPackageName) {
        checkExpireTime();
        if (TextUtils.isEmpty(apkPackageName)) {
            return;
        }
        synchronized (mApkList) {
            for (AppInfo appInfo : mApkList) {
                if (apkPackageName.equals(appInfo.pkgName)) {
                    // Only the first, oldest matching entry is removed. Returning at once avoids
                    // continuing a for-each loop over a list that has just been modified.
                    mApkList.remove(appInfo);
                    return;
                }
            }
        }
    }

    public AppInfo getLatestInstalledApp(NativeDownloadModel downloadModel) {
        if (downloadModel == null) {
            return null;
        }
        checkExpireTime();
        synchronized (mApkList) {
            for (AppInfo appInfo : mApkList) {
                // The install time must be strictly later than the jump time, and the oldest such
                // entry wins. For example, with entries at 100 and 200 and a jump time of 150, the
                // entry at 200 is returned.
                if (appInfo.installedTime > downloadModel.getJumpInstallTime()) {
                    return appInfo;
                }
            }
        }
        return null;
    }

    public Pair<AppInfo, Integer> checkIfHijackedByAnotherInstalledApp(NativeDownloadModel downloadModel) {
        if (downloadModel == null) {
            return null;
        }
        try {
            checkExpireTime();
            if (mApkList.isEmpty()) {
                return null;
            }
            String appName = downloadModel.getAppName();
            String pkgName = downloadModel.getPackageName();
            String versionName = downloadModel.getVersionName();
            int versionCode = downloadModel.getVersionCode();
            // There is one slot per error code, ordered by match strength: exact app name,
            // app-name substring, package substring, fuzzy package match, equal version name,
            // equal version code. The first filled slot in that order decides the result.
            AppInfo[] resultAppInfoArr = new AppInfo[INSTALL_FINISH_HIJACK_ERROR_CODES.length];
            synchronized (mApkList) {
                // Package info of the downloaded APK, read lazily only when a model field is
                // missing and kept once found, so later entries reuse it.
                PackageInfo packageInfo = null;
                for (AppInfo appInfo : mApkList) {
                    // Entries installed before the jump time are skipped; an entry at exactly the
                    // jump time is still compared.
                    if (appInfo.installedTime < downloadModel.getJumpInstallTime()) {
                        continue;
                    }

                    // A missing app name is taken from the APK's label; errors reading the label
                    // are ignored and the name stays empty.
                    if (TextUtils.isEmpty(appName)) {
                        if (packageInfo == null) {
                            packageInfo = ToolUtils.getApkFilePackageInfo(downloadModel);
                        }
                        if (packageInfo != null) {
                            try {
                                PackageManager pm = GlobalInfo.getContext().getPackageManager();
                                appName = (String) pm.getApplicationLabel(packageInfo.applicationInfo);
                            } catch (Throwable ignored) {}
                        }
                    }
                    if (!TextUtils.isEmpty(appName) && !TextUtils.isEmpty(appInfo.appName)) {
                        // AppInfo stores its app name in lower case, so the model's name is
                        // lowered to compare without regard to case.
                        appName = appName.toLowerCase();
                        if (appName.equals(appInfo.appName)) {
                            resultAppInfoArr[0] = appInfo;
                            // An exact name match ends the whole search, because a lower slot
                            // cannot be beaten; a substring match goes on looking for one.
                            break;
                        } else if (appName.contains(appInfo.appName) || appInfo.appName.contains(appName)) {
                            // A later substring match overwrites this slot, and continue skips the
                            // package and version checks for this entry.
                            resultAppInfoArr[1] = appInfo;
                            continue;
                        }
                    }
                    if (TextUtils.isEmpty(pkgName)) {
                        if (packageInfo == null) {
                            packageInfo = ToolUtils.getApkFilePackageInfo(downloadModel);
                        }
                        if (packageInfo != null) {
                            pkgName = packageInfo.packageName;
                        }
                    }
                    // Package names are lowered on both sides because AppInfo keeps its package
                    // name as given.
                    if (!TextUtils.isEmpty(pkgName) && !TextUtils.isEmpty(appInfo.pkgName)) {
                        pkgName = pkgName.toLowerCase();
                        String installedPkgName = appInfo.pkgName.toLowerCase();
                        if (pkgName.contains(installedPkgName) || installedPkgName.contains(pkgName)) {
                            // A package substring match ends the search; only a name-substring
                            // match found earlier can outrank it.
                            resultAppInfoArr[2] = appInfo;
                            break;
                        }
                        // Once slot 3 is filled, later entries with a package name skip the fuzzy
                        // and version checks, so the first fuzzy match is kept.
                        if (resultAppInfoArr[3] != null) {
                            continue;
                        }
                        if (isPkgNameFuzzyMatched(pkgName, installedPkgName)) {
                            resultAppInfoArr[3] = appInfo;
                            continue;
                        }
                    }
                    // Once a version-name match exists, both version checks are skipped for the
                    // remaining entries, keeping the first match.
                    if (resultAppInfoArr[4] != null) {
                        continue;
                    }
                    if (TextUtils.isEmpty(versionName)) {
                        if (packageInfo == null) {
                            packageInfo = ToolUtils.getApkFilePackageInfo(downloadModel);
                        }
                        if (packageInfo != null) {
                            versionName = packageInfo.versionName;
                        }
                    }
                    if (!TextUtils.isEmpty(versionName) && !TextUtils.isEmpty(appInfo.versionName)) {
                        versionName = versionName.toLowerCase();
                        if (versionName.equals(appInfo.versionName)) {
                            resultAppInfoArr[4] = appInfo;
                            continue;
                        }
                    }
                    if (resultAppInfoArr[5] != null) {
                        continue;
                    }
                    // A version code of zero or less counts as missing and is taken from the APK;
                    // if that also fails, the value is compared as it is.
                    if (versionCode <= 0) {
                        if (packageInfo == null) {
                            packageInfo = ToolUtils.getApkFilePackageInfo(downloadModel);
                        }
                        if (packageInfo != null) {
                            versionCode = packageInfo.versionCode;
                        }
                    }
                    if (versionCode == appInfo.versionCode) {
                        resultAppInfoArr[5] = appInfo;
                    }
                }
            }
            // Picks the lowest filled slot. For example, if slots 3 and 5 hold entries, the slot-3
            // entry is returned with 3201.
            for (int i = 0; i < resultAppInfoArr.length; i++) {
                if (resultAppInfoArr[i] != null) {
                    return new Pair<>(resultAppInfoArr[i], INSTALL_FINISH_HIJACK_ERROR_CODES[i]);
                }
            }
        } catch (Throwable e) {
            // Any error while matching is printed and treated as no match.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 安装成功之后操作30分钟的数据也无效，之后移除
     */
    private void checkExpireTime() {
        // The scan stops at the first unexpired entry, because every entry after it is newer. For
        // example, an entry installed 31 minutes ago is removed, while one from 29 minutes ago
        // ends the scan.
        long currentTime = System.currentTimeMillis();
        synchronized (mApkList) {
            Iterator<AppInfo> iterator = mApkList.iterator();
            while (iterator.hasNext()) {
                AppInfo appInfo = iterator.next();
                if (currentTime - appInfo.installedTime > EXPIRE_TIME) {
                    iterator.remove();
                } else {
                    break;
                }
            }
        }

    }

    /**
     * 创建AppInfo实体
     * @param apkPackageName
     * @return
     */
    private AppInfo createApkInfo(String apkPackageName) {
        AppInfo appInfo = null;
        try {
            PackageManager pm = GlobalInfo.getContext().getPackageManager();
            // A missing package throws NameNotFoundException, which is caught below, so null is
            // returned. Flags 0 suffice because only the versions and the application info for the
            // label are read.
            PackageInfo packageInfo = pm.getPackageInfo(apkPackageName, 0);
            if (packageInfo != null) {
                appInfo = new AppInfo(apkPackageName, packageInfo.versionCode, packageInfo.versionName,
                        (String) pm.getApplicationLabel(packageInfo.applicationInfo),
                        System.currentTimeMillis());
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return appInfo;
    }


    /**
     * Snapshot of an installed package taken when add saw it. App name and version name are
     * lowered here so matching can compare them directly, while the package name keeps its case.
     */
    public static class AppInfo {
        public final String pkgName; // 包名
        public final int versionCode; // 版本号
        public final String versionName; // 版本名
        public final String appName; // 应用名
        public final long installedTime; // 安装时间

        private AppInfo(String pkgName, int versionCode, String versionName, String appName, long installedTime) {
            this.pkgName = pkgName;
            this.versionCode = versionCode;
            this.versionName = versionName != null ? versionName.toLowerCase() : null;
            this.appName = appName != null ? appName.toLowerCase() : null;
            this.installedTime = installedTime;
        }
    }

    /**
     * Reports a match when at least two dot-separated parts of the current name, other than com,
     * android and ss, equal parts of the target. Example: "com.foo.bar" against "org.foo.bar": com
     * is skipped, foo matches (count 1), bar matches (count 2), so the result is true.
     */
    private static boolean isPkgNameFuzzyMatched(String currentPkgName, String targetPkgName) {
        try {
            final String currentNameParts[] = currentPkgName.split("\\.");
            final String targetNameParts[] = targetPkgName.split("\\.");
            // A name made only of dots splits into no parts and never matches.
            if (currentNameParts.length == 0 || targetNameParts.length == 0) {
                return false;
            }
            int matchedCount = 0;
            // Target index from which later parts are searched. It advances only when a match
            // falls exactly on it, so parts matched in order from the start move it forward, while
            // matches further on leave it where it is.
            int nextMatchedPartIndex = 0;
            for (String currentNamePart : currentNameParts) {
                // 判断是否需要排除比如com、android等
                boolean isExcludePart = false;
                for (String excludePart : PKG_NAME_FUZZY_MATCH_EXCLUDES) {
                    if (excludePart.equals(currentNamePart)) {
                        // 保持部分匹配实例中前缀的匹配，比如
                        // 第一个com.android.vending要匹配，
                        // 第二个comandroid.vending不匹配
                        if (nextMatchedPartIndex < targetNameParts.length) {
                            if (excludePart.equals(targetNameParts[nextMatchedPartIndex])) {
                                nextMatchedPartIndex++;
                            }
                        }
                        isExcludePart = true;
                        break;
                    }
                }
                if (isExcludePart) {
                    continue;
                }
                // Searching begins at nextMatchedPartIndex, so target parts before it are no
                // longer compared.
                for (int i = nextMatchedPartIndex; i < targetNameParts.length; i++) {
                    String targetNamePart = targetNameParts[i];
                    if (currentNamePart.equals(targetNamePart)) {
                        if (nextMatchedPartIndex == i) {
                            nextMatchedPartIndex++;
                        }
                        // Reaching two matches returns at once; fewer than two after all parts
                        // ends in false.
                        if (++matchedCount >= 2) {
                            return true;
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }
}
