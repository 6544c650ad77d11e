/*
 * Robolectric tests of the real-name flow: the verification form, its network request, the
 * anti-addiction dialog and the minor's notice. Each test launches the game with isAgree already
 * saved. Tests that need answers start a VerifyServer, which tearDown stops. The commit helper
 * bridges the worker thread that sends the request and the main looper that delivers its result.
 * Outcomes are read from saved preferences, toasts and the dialogs left showing.
 */
package com.evrovex.lhrealnamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;

import com.evrovex.AppStart;
import com.evrovex.SPUtils;
import com.evrovex.UnityPlayerActivity;
import com.evrovex.lhrealnamesdk.activity.RealNameActivity;
import com.evrovex.lhrealnamesdk.dialog.AddictionDialog;
import com.evrovex.lhrealnamesdk.dialog.RealNameVerifyDialog;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import realname.VerifyServer;

@RunWith(RobolectricTestRunner.class)
public class RealNameVerifyDialogTest {
    private UnityPlayerActivity game;
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        // Saving isAgree before launch keeps the consent dialog closed, so the latest dialog in
        // each test is the one under test.
        SPUtils.put("isAgree", true);
        game = AppStart.launch();
    }

    @After
    public void tearDown() {
        if (server != null) {
            // stop(0) closes the server without waiting for open exchanges, so the next test can
            // start its own.
            server.stop(0);
        }
    }

    private Dialog openOverGame() {
        new RealNameVerifyDialog(game).show();
        return ShadowDialog.getLatestDialog();
    }

    /** Fills the dialog in, commits, and waits until the pending dialog, which it returns, is gone. */
    private static Dialog commit(Dialog dialog, String name, String cardNo) throws InterruptedException {
        ((EditText) dialog.findViewById(R.id.et_name)).setText(name);
        ((EditText) dialog.findViewById(R.id.et_code)).setText(cardNo);
        dialog.findViewById(R.id.tv_commit).performClick();
        // Committing opens the pending dialog at once, so it is the latest shown dialog right
        // after the click.
        Dialog pending = ShadowDialog.getLatestDialog();
        assertTrue(pending.isShowing());
        // The request runs on its own thread and posts its result to the main looper. The loop
        // sleeps to let that thread progress and idles to deliver the result, giving up after 500
        // rounds of 10 ms, about five seconds.
        for (int i = 0; i < 500 && pending.isShowing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(pending.isShowing());
        return pending;
    }

    private static boolean anyDialogShowing() {
        // True if any dialog shown so far in this test is still on screen.
        return ShadowDialog.getShownDialogs().stream().anyMatch(Dialog::isShowing);
    }

    @Test
    public void commitIsEnabledOnlyWhileBothFieldsHoldText() {
        Dialog dialog = openOverGame();
        EditText name = dialog.findViewById(R.id.et_name);
        EditText code = dialog.findViewById(R.id.et_code);
        assertFalse(dialog.findViewById(R.id.tv_commit).isEnabled());
        name.setText("张三");
        // Whitespace alone counts as empty: two spaces keep commit disabled, while a single digit
        // enables it.
        code.setText("  ");
        assertFalse(dialog.findViewById(R.id.tv_commit).isEnabled());
        code.setText("1");
        assertTrue(dialog.findViewById(R.id.tv_commit).isEnabled());
        name.setText("");
        assertFalse(dialog.findViewById(R.id.tv_commit).isEnabled());
    }

    @Test
    public void adultIsVerifiedAndTheVerifyActivityCloses() throws Exception {
        server = VerifyServer.start();
        // RealNameActivity shows the verification form in onCreate, so the latest dialog is that
        // form.
        Activity activity = Robolectric.buildActivity(RealNameActivity.class).setup().get();
        Dialog pending = commit(ShadowDialog.getLatestDialog(), "张三", "11010519491231002X");
        assertTrue(activity.isFinishing());
        assertEquals(1, SPUtils.getInt("key_real_name_verify"));
        assertEquals(0, SPUtils.getInt("key_is_juveniles"));
        // After idling, the latest dialog is still the pending one, so no notice was opened for
        // this number.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(pending, ShadowDialog.getLatestDialog()); // no minor's notice
    }

    @Test
    public void limitedMinorGetsTheAddictionDialog() throws Exception {
        server = VerifyServer.start();
        Dialog dialog = openOverGame();
        // For this number the test expects key_is_juveniles saved as 1 and the form replaced by
        // the addiction dialog, recognised by its tv_exit view.
        commit(dialog, "小明", "110105202001010031");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(1, SPUtils.getInt("key_is_juveniles"));
        Dialog addiction = ShadowDialog.getLatestDialog();
        assertTrue(addiction.isShowing() && addiction.findViewById(R.id.tv_exit) != null);
    }

    @Test
    public void wrongCheckDigitIsSavedAsNotVerified() throws Exception {
        server = VerifyServer.start();
        Dialog dialog = openOverGame();
        // This number, differing from the verified one only in its last character, is saved as 0
        // and the form still closes.
        commit(dialog, "张三", "110105194912310021");
        assertEquals(0, SPUtils.getInt("key_real_name_verify"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void businessErrorIsToasted() throws Exception {
        server = VerifyServer.start();
        Dialog dialog = openOverGame();
        // A short number comes back as an error whose message is toasted; the form stays open and
        // no verification key is saved.
        commit(dialog, "张三", "1101051949");
        assertEquals("身份证号格式不正确", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertFalse(SPUtils.contains(game, "key_real_name_verify"));
    }

    @Test
    public void offlineFailureToastsNoNetwork() throws Exception {
        // With no active network and no server started, the failure is shown as the no_network
        // string.
        shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        commit(openOverGame(), "张三", "11010519491231002X");
        assertEquals(game.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addictionExitClosesTheGame() {
        new AddictionDialog(game).show();
        // Exit on the addiction dialog finishes the game activity immediately.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_exit).performClick();
        assertTrue(game.isFinishing());
    }

    @Test
    public void addictionVerifyAgainOpensTheVerifyDialog() {
        new AddictionDialog(game).show();
        Dialog addiction = ShadowDialog.getLatestDialog();
        // Verify-again closes the addiction dialog and, after idling, opens a new form with an
        // et_name field.
        addiction.findViewById(R.id.reRealName).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(addiction.isShowing());
        Dialog verify = ShadowDialog.getLatestDialog();
        assertTrue(verify.isShowing() && verify.findViewById(R.id.et_name) != null);
    }

    @Test
    public void finishShowsTheMinorsNoticeOnlyForASavedMinor() {
        // With nothing saved, the player reads as not a minor, so finishing shows no dialog at
        // all.
        RealNameManager.getInstance().onRealNameFinish();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(anyDialogShowing());
        SPUtils.put("key_is_juveniles", 1);
        RealNameManager.getInstance().onRealNameFinish();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        // Acknowledging the minor's notice closes it and also finishes the game.
        notice.findViewById(R.id.tv_i_know).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(notice.isShowing());
        assertTrue(game.isFinishing());
    }
}
