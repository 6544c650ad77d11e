/*
 * Robolectric tests that launch the game activity through AppStart.launch and check its window,
 * dialogs, preferences and NativeBridge answers. Calls that reach the Unity player show up as log
 * entries under the tag UnityPlayer, and lastPlayerCall reads them back, so tests assert on the
 * newest message, such as pause or resume. Work posted to the main looper runs only when a test
 * idles that looper; this includes dialog dismissals and delayed hides, which is why many steps
 * idle before asserting. Permissions, secure settings, device ids and signatures are faked through
 * Robolectric shadows before the calls that read them.
 */
package com.evrovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.unity3d.player.R;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {

    /** The last call that reached the Unity player stand-in. */
    static String lastPlayerCall() {
        // Takes the newest entry; if nothing has been logged under that tag, logs.get(-1) throws
        // IndexOutOfBoundsException.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("UnityPlayer");
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void startShowsPlayerWithSplashFullScreen() throws Exception {
        UnityPlayerActivity activity = AppStart.launch();
        // The content frame must hold the player at index 0 and the splash overlay at index 1;
        // other tests and AppStart fetch the splash by that index.
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
        assertEquals(View.VISIBLE, content.getChildAt(1).getVisibility());
        assertTrue(content.getChildAt(1).findViewById(R.id.iv_age).isShown());
        // FLAG_FULLSCREEN is tested as one bit of the window flags, so other flags may be set
        // alongside it.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals("ohayoo", NativeBridge.getInstance().UnityCallNative("GetChannel", ""));
    }

    @Test
    public void hideSplashImageHidesSplashOneSecondLater() throws Exception {
        UnityPlayerActivity activity = AppStart.launch();
        View splash = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(1);
        NativeBridge.getInstance().hideSplashImage();
        // At 999 ms the splash must still be visible, and one more millisecond, 1000 ms in all,
        // must make it GONE, which pins the delay to exactly one second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertEquals(View.VISIBLE, splash.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(View.GONE, splash.getVisibility());
    }

    @Test
    public void ageIconPausesPlayerUntilAgeDialogCloses() throws Exception {
        UnityPlayerActivity activity = AppStart.launch();
        // Tapping the age icon both shows an AgeDialog and pauses the player, so the newest player
        // call must be pause.
        activity.findViewById(R.id.iv_age).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AgeDialog && dialog.isShowing());
        assertEquals("pause", lastPlayerCall());
        dialog.findViewById(R.id.tv_i_know).performClick();
        // The dismissal is delivered through the main looper, so resume appears only after idling
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals("resume", lastPlayerCall());
    }

    @Test
    public void unityCallNativeAnswersByName() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UnityPlayerActivity activity = AppStart.launch();
        NativeBridge bridge = NativeBridge.getInstance();
        // Names match exactly: an empty name and a differently cased getChannel both answer an
        // empty string, as does GetUserId here.
        assertEquals("", bridge.UnityCallNative("", ""));
        assertEquals("", bridge.UnityCallNative("getChannel", ""));
        assertEquals("", bridge.UnityCallNative("GetUserId", ""));
        assertEquals("", bridge.UnityCallNative("GetImei", "")); // no READ_PHONE_STATE
        // Granting READ_PHONE_STATE and faking a device id makes GetImei return
        // NativeBridge.digest of that id, not the raw id.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(activity.getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");
        assertEquals(NativeBridge.digest("860000000000001"), bridge.UnityCallNative("GetImei", ""));
        // Android 10 and newer refuse the read to apps that hold READ_PHONE_STATE
        shadowOf(activity.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
        assertEquals("", bridge.UnityCallNative("GetImei", ""));
        assertEquals("", bridge.UnityCallNative("GetSign", "")); // no signing certificate
        // With one signature in the package info, GetSign returns 32 characters; at two hex digits
        // per byte, as AppInfoUtils prints them, that is a 16-byte digest.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("3082010a")};
        assertEquals(32, bridge.UnityCallNative("GetSign", "").length());
    }

    @Test
    public void deviceIdComesFromAndroidIdAndIsKept() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        AppStart.launch();
        String id = NativeBridge.getInstance().UnityCallNative("GetDeviceID", "");
        // The expected id is the name-based UUID of the UTF-8 bytes of ANDROID_ID, so the same
        // ANDROID_ID gives the same id.
        assertEquals(UUID.nameUUIDFromBytes("a1b2c3".getBytes(StandardCharsets.UTF_8)).toString(), id);
        // Changing ANDROID_ID afterwards must not change the answer, because the first id is kept
        // in preferences and read back.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "d4e5f6");
        assertEquals(id, NativeBridge.getInstance().GetDeviceID());
        assertEquals(id, SPUtils.getString("sweet_resort_uuid"));
    }

    @Test
    public void deviceIdIsRandomForTheKnownSharedAndroidId() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        AppStart.launch();
        String id = NativeBridge.getInstance().GetDeviceID();
        // For this ANDROID_ID value the id must differ from the UUID derived from it; the id
        // produced is still saved and returned.
        assertNotEquals(UUID.nameUUIDFromBytes("9774d56d682e549c".getBytes(StandardCharsets.UTF_8)).toString(), id);
        assertEquals(id, SPUtils.getString("sweet_resort_uuid"));
    }

    @Test
    public void lifecycleMemoryAndInputReachThePlayer() throws Exception {
        UnityPlayerActivity activity = AppStart.launch();
        activity.onPause();
        assertEquals("pause", lastPlayerCall());
        activity.onResume();
        assertEquals("resume", lastPlayerCall());
        activity.onLowMemory();
        assertEquals("lowMemory", lastPlayerCall());
        // Counting log entries proves that RUNNING_LOW forwards nothing, while RUNNING_CRITICAL
        // forwards exactly one lowMemory call.
        int calls = ShadowLog.getLogsForTag("UnityPlayer").size();
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        assertEquals(calls, ShadowLog.getLogsForTag("UnityPlayer").size());
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
        assertEquals(calls + 1, ShadowLog.getLogsForTag("UnityPlayer").size());
        assertEquals("lowMemory", lastPlayerCall());
        // The key event is reported as consumed and reaches the player as injectEvent followed by
        // the event's text.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        assertTrue(lastPlayerCall().startsWith("injectEvent KeyEvent"));
        activity.onWindowFocusChanged(false);
        assertEquals("windowFocusChanged false", lastPlayerCall());
    }

    @Test
    public void preferencesKeepEachType() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Each put stores by the value's type; the double goes through putDouble and is kept as
        // text, which is why getString reads it back as 2.25.
        SPUtils.put("s", "text");
        SPUtils.put("i", 7);
        SPUtils.put("b", true);
        SPUtils.put("l", 8L);
        SPUtils.put("f", 1.5f);
        SPUtils.putDouble("d", 2.25);
        // A null value is accepted and later reads back as an empty string.
        SPUtils.put("n", null);
        assertEquals("text", SPUtils.getString("s"));
        assertEquals(7, SPUtils.getInt("i"));
        assertTrue(SPUtils.getBoolean("b", false));
        assertEquals(8L, SPUtils.getLong("l"));
        assertEquals(1.5f, (Float) SPUtils.getAll(app).get("f"), 0f);
        assertEquals("2.25", SPUtils.getString("d"));
        assertEquals(2.25, SPUtils.getDouble("d"), 0);
        assertEquals("", SPUtils.getString("n"));
        // getDouble on non-numeric text gives 0 rather than throwing.
        assertEquals(0, SPUtils.getDouble("s"), 0);
        assertEquals(0, SPUtils.getInt("s")); // a key of another type reads as the default
        // remove drops one key only, while clear empties everything getAll reports.
        SPUtils.remove("s");
        assertFalse(SPUtils.contains(app, "s"));
        assertTrue(SPUtils.contains(app, "i"));
        SPUtils.clear(app);
        assertTrue(SPUtils.getAll(app).isEmpty());
    }

    @Test
    public void consentShowsUntilAgreedAndLinksOpenTheBrowser() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppStart.launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PrivacyDialog && dialog.isShowing());
        Spanned text = (Spanned) ((TextView) dialog.findViewById(R.id.content)).getText();
        // Characters 55 to 61 of the consent text carry the link the test follows; editing text
        // before them moves that range and breaks the lookup.
        text.getSpans(55, 61, ClickableSpan.class)[0].onClick(null);
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().endsWith("placesiege_privacy.html"));
        // Agreeing dismisses the dialog through the main looper and saves isAgree as true.
        dialog.findViewById(R.id.yes).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(SPUtils.getBoolean("isAgree", false));
        // A second launch after agreeing shows no new dialog, so the latest shown dialog is still
        // the first one.
        AppStart.launch();
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void refusingConsentFinishesTheGame() throws Exception {
        UnityPlayerActivity activity = AppStart.launch();
        // Refusing finishes the game activity at once, without idling the looper.
        ShadowDialog.getLatestDialog().findViewById(R.id.no).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void checkPermissionAsksForMissingOnesAndResumesAfter() throws Exception {
        UnityPlayerActivity activity = AppStart.launch();
        NativeBridge.getInstance().checkPermission();
        // checkPermission runs through the main looper; after idling, the player is paused while
        // the request is open.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("pause", lastPlayerCall());
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // Both missing permissions are requested, in this fixed order.
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE), Arrays.asList(asked));
        activity.onRequestPermissionsResult(0, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("resume", lastPlayerCall());

        NativeBridge.getInstance().checkPermission();
        shadowOf(Looper.getMainLooper()).idle();
        // When the second permission is denied, an AlertDialog stays showing and the player is
        // resumed anyway.
        activity.onRequestPermissionsResult(0, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("resume", lastPlayerCall());
    }

    @Test
    public void checkPermissionAsksNothingWhenAllGranted() throws Exception {
        // With both permissions granted before launch, no request is made and checkPermission
        // resumes the player directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        UnityPlayerActivity activity = AppStart.launch();
        NativeBridge.getInstance().checkPermission();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals("resume", lastPlayerCall());
    }

    @Test
    public void showAddictionDialogShowsItOverTheGame() throws Exception {
        UnityPlayerActivity activity = AppStart.launch();
        // The dialog is shown through the UI thread, so the test idles before looking for it; its
        // owner must be the launched game activity.
        NativeBridge.getInstance().showAddictionDialog();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing() && dialog.findViewById(com.evrovex.lhrealnamesdk.R.id.reRealName) != null);
        assertSame(activity, dialog.getOwnerActivity());
    }
}
