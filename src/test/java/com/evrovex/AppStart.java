package com.evrovex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;

/**
 * The start example, not a test: Robolectric hosts the app. It starts the application from the
 * manifest, then the launcher activity from the package's launch intent, and plays the game's Unity
 * scripts: each call in -Dcalls (FuncName names through UnityCallNative, other public NativeBridge
 * methods by name, "name:value" for one text argument) goes through NativeBridge.getInstance(), then
 * the answer and what the screen shows are printed.
 * mvn -q test -Dtest=AppStart -Dcalls="GetChannel GetDeviceID hideSplashImage"
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /** The launcher activity, started from the package's launch intent as Android starts it. */
    public static UnityPlayerActivity launch() throws Exception {
        // The launch intent names the manifest's launcher activity; setup() runs create, start and
        // resume. The cast fails if that activity is not UnityPlayerActivity.
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return (UnityPlayerActivity) Robolectric.buildActivity(launcher, intent).setup().get();
    }

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out; // shows each call that reached the Unity player stand-in
        UnityPlayerActivity activity = launch();
        printScreen(activity);
        NativeBridge bridge = NativeBridge.getInstance();
        // An unset or blank -Dcalls splits into one empty string, skipped below.
        for (String call : System.getProperty("calls", "").trim().split("\\s+")) {
            if (call.isEmpty()) continue;
            // Limit 2 keeps later colons in the value: "a:b:c" gives name "a", value "b:c".
            String[] nameValue = call.split(":", 2);
            String name = nameValue[0];
            Object answer;
            // FuncName names are matched case-sensitively and get "" when no value is given.
            if (Arrays.stream(NativeBridge.FuncName.values()).anyMatch(f -> f.name().equals(name))) {
                answer = bridge.UnityCallNative(name, nameValue.length > 1 ? nameValue[1] : "");
            } else if (nameValue.length > 1) {
                // getMethod finds only public methods; an unknown name throws and ends the run.
                answer = NativeBridge.class.getMethod(name, String.class).invoke(bridge, nameValue[1]);
            } else {
                Method method = NativeBridge.class.getMethod(name);
                answer = method.invoke(bridge);
            }
            // One second lets posted and delayed main-thread work run, such as the splash hiding
            // one second after hideSplashImage.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            System.out.println(call + " -> " + (answer == null ? "(void)" : "\"" + answer + "\""));
            printScreen(activity);
        }
    }

    private static void printScreen(Activity activity) {
        // Child 0 of content is the Unity player, child 1 the splash.
        View splash = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(1);
        System.out.println("  screen: splash " + (splash.getVisibility() == View.VISIBLE ? "shown" : "hidden")
                + (activity.isFinishing() ? ", game finished" : ""));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("  dialog: " + texts(dialog.getWindow().getDecorView()));
            }
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
            // Reset so the same toast is not printed again after the next call.
            ShadowToast.reset();
        }
        // The last permission request is never cleared, so it prints after every later call too.
        if (shadowOf(activity).getLastRequestedPermission() != null) {
            System.out.println("  asks for: " + String.join(", ", shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        }
    }

    /**
     * Depth-first, each TextView's text followed by a space.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
