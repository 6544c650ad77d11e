/*
 * Hosts a Unity player as the full-screen content of an Android activity and forwards lifecycle,
 * memory, configuration, focus, key and touch callbacks to it. On creation it lays a startup image
 * over the player, initialises NativeBridge and RealNameManager, and subscribes to three RxBus
 * events. It also shows the privacy dialog until the stored agreement flag is true. A
 * CheckPermissionEvent pauses the player and runs a permission check whose outcome, granted or
 * not, goes to NativeBridge. A RequestPermissionFinishEvent resumes the player, and a
 * HideSplashEvent hides the startup image.
 */
package com.evrovex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.evrovex.lhrealnamesdk.RealNameManager;
import com.evrovex.permissions.PermissionsUtils;
import com.evrovex.rx.RxBus;
import com.evrovex.rx.event.CheckPermissionEvent;
import com.evrovex.rx.event.HideSplashEvent;
import com.evrovex.rx.event.RequestPermissionFinishEvent;
import com.unity3d.player.R;
import com.unity3d.player.UnityPlayer;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

public class UnityPlayerActivity extends Activity {
    /**
     * Created in onCreate and used by every later callback, so those callbacks assume onCreate has
     * already run.
     */
    protected UnityPlayer mUnityPlayer;
    /**
     * Startup overlay inflated in addStartupImageView; it is only hidden later, never removed, so
     * it stays in the view tree.
     */
    private View mSplashView;
    /**
     * Collects the RxBus subscriptions made in initRxBus so that onDestroy can end all of them in
     * one call.
     */
    private final CompositeDisposable mDisposables = new CompositeDisposable();

    /**
     * Permissions handed to PermissionsUtils together whenever a CheckPermissionEvent arrives.
     */
    private String[] mPermissions = new String[]{
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_PHONE_STATE"
    };

    /**
     * Lets a subclass rewrite the "unity" intent extra before the player is constructed; the
     * default returns it unchanged, including null when the extra is absent.
     */
    protected String updateUnityCommandLineArguments(String cmdLine) {
        return cmdLine;
    }

    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before any content view is set, so it comes
        // first, well ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        // The extra is read, passed through the hook and written back before the player is
        // constructed, so the intent already holds the rewritten value when the player is created.
        String command_line = getIntent().getStringExtra("unity");
        command_line = updateUnityCommandLineArguments(command_line);
        getIntent().putExtra("unity", command_line);

        // The player becomes the content view; the splash view added next goes into the same
        // content frame after it, so it is drawn above the player.
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();

        addStartupImageView(); //添加启动页图片
        NativeBridge.getInstance().init(this); //初始游NativeBridge
        RealNameManager.getInstance().init(this);
        initRxBus();
        // The privacy dialog appears on every launch until the stored "isAgree" flag is true; an
        // absent key counts as false.
        if (!SPUtils.getBoolean("isAgree", false)) {
            new PrivacyDialog(this).show();
        }
    }

    /**
     * These subscriptions are disposed in onDestroy; each event is handled on the main thread
     * because it touches views or the player.
     */
    private void initRxBus() {
        mDisposables.add(RxBus.getInstance().toObserverable(HideSplashEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> hideSplashImage()));

        mDisposables.add(RxBus.getInstance().toObserverable(CheckPermissionEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> checkPermission()));

        mDisposables.add(RxBus.getInstance().toObserverable(RequestPermissionFinishEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> onRequestPermissionFinish()));
    }

    /**
     * Pauses the player before the system permission prompt. Both listener outcomes report to
     * NativeBridge in the same way, so granted or denied is not passed on. The player stays paused
     * until a RequestPermissionFinishEvent arrives.
     */
    private void checkPermission() {
        mUnityPlayer.pause();
        PermissionsUtils.checkPermissions(this, new PermissionsUtils.PermissionsListener() {
            @Override
            public void getSucceed() {
                NativeBridge.getInstance().onRequestPermissionFinish();
            }

            @Override
            public void getFail() {
                NativeBridge.getInstance().onRequestPermissionFinish();
            }
        }, mPermissions);
    }

    /**
     * The system delivers permission results here; PermissionsUtils checks the request code and
     * calls the listener stored by checkPermission.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionsUtils.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    private void onRequestPermissionFinish() {
        mUnityPlayer.resume();
    }

    private void addStartupImageView() {
        mSplashView = LayoutInflater.from(this).inflate(R.layout.startup_layout, null, false);
        mSplashView.findViewById(R.id.iv_age).setOnClickListener(v -> showAgeDialog());
        // Sized to the full screen dimensions so the overlay covers the whole player underneath.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(DeviceUtil.getScreenWidth(), DeviceUtil.getScreenHeight());
        mSplashView.setLayoutParams(lp);
        ((ViewGroup) findViewById(android.R.id.content)).addView(mSplashView);
    }

    private void showAgeDialog() {
        // The player is paused while the age dialog is open and resumed by its dismiss listener,
        // however the dialog closes.
        mUnityPlayer.pause();
        AgeDialog dialog = new AgeDialog(this);
        dialog.setOnDismissListener(dialog1 -> mUnityPlayer.resume());
        dialog.show();
    }

    private void hideSplashImage() {
        // Hiding with GONE also frees the view's layout space, while the view itself stays
        // attached.
        if (mSplashView != null) {
            mSplashView.setVisibility(View.GONE);
        }
    }

    protected void onNewIntent(Intent intent) {
        // Keep the latest intent available through getIntent()
        setIntent(intent);
    }

    protected void onDestroy() {
        // Subscriptions are disposed before the player is destroyed, so no bus handler can reach
        // the destroyed player.
        mDisposables.dispose();
        mUnityPlayer.destroy();
        super.onDestroy();
    }

    protected void onPause() {
        super.onPause();
        mUnityPlayer.pause();
    }

    protected void onResume() {
        super.onResume();
        mUnityPlayer.resume();
    }

    protected void onStart() {
        super.onStart();
    }

    protected void onStop() {
        super.onStop();
    }

    public void onLowMemory() {
        super.onLowMemory();
        mUnityPlayer.lowMemory();
    }

    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only the running-critical level is passed to the player; every other trim level stops at
        // the superclass.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
            mUnityPlayer.lowMemory();
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        // ACTION_MULTIPLE events go straight to the player. All others take normal dispatch, which
        // reaches onKeyDown and onKeyUp below, where they are injected as well.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The superclass handler is never called, so key presses go only to the player, and its
        // return value decides whether the key counts as handled.
        return mUnityPlayer.injectEvent(event);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    public boolean onTouchEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    public boolean onGenericMotionEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    /**
     * Returns false when there is no active network (null info) or the active one is not
     * available. It needs only a Context, so no activity instance is required.
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return info != null && info.isAvailable();
    }

    private static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

}
