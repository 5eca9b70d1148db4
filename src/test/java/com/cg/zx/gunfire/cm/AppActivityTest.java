/*
 * Robolectric tests that start AppActivity, drive its lifecycle and call its static entry points,
 * then check the messages that the billing, Umeng, CGSdkManager and native "cocos2dcpp" sides
 * wrote to the log under their own tags. ShadowLog is the only channel the checks read, so most
 * tests call ShadowLog.reset after setup and list only the calls that follow. GameInterface keeps
 * the music choice and the next pay answer in static fields, which a test sets before acting and
 * resetBilling restores afterwards. Work that AppActivity posts to the main looper is seen only
 * after idle() runs it.
 */
package com.cg.zx.gunfire.cm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;

import cn.cmgame.billing.api.GameInterface;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    /** The messages logged under the tag, oldest first. */
    private static List<String> log(String tag) {
        List<String> messages = new ArrayList<>();
        // getLogsForTag returns entries in the order they were written, so the list keeps call
        // order and the tests can compare whole sequences.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    private static void idle() {
        // Runs every task already queued on the main looper, so the results of posted work are
        // logged before the asserts read them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void resetBilling() {
        // These statics outlive a test, so they go back to music on and answer 2 (unpaid);
        // otherwise a later test would start muted or with a paid result.
        GameInterface.setMusicEnabled(true);
        GameInterface.setPayResult(2);
    }

    @Test
    public void startsTheGame() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();

        ViewGroup content = activity.findViewById(android.R.id.content);
        assertSame(Cocos2dxGLSurfaceView.getInstance(), content.getChildAt(0));
        // The chooser and its size fields are private to GLSurfaceView's config chooser, so they
        // are read by reflection; the list order matches the assert below.
        Object chooser = ReflectionHelpers.getField(Cocos2dxGLSurfaceView.getInstance(), "mEGLConfigChooser");
        List<Integer> sizes = new ArrayList<>();
        for (String size : new String[] {"mRedSize", "mGreenSize", "mBlueSize", "mAlphaSize", "mDepthSize", "mStencilSize"}) {
            sizes.add(ReflectionHelpers.getField(chooser, size));
        }
        assertEquals(List.of(5, 6, 5, 0, 16, 8), sizes);
        // Init must be the first CGSdkManager call, made during setup before any resume.
        assertEquals("Init YOUR_CG_PUSH_APP_ID ZX_GUNFIRE_CM", log("CGSdkManager").get(0));
        assertTrue(log("GameInterface").contains("initializeApp"));
        assertEquals(List.of("setAppkey YOUR_UMENG_APP_KEY", "setChannel ZX_GUNFIRE_CM", "enableEncrypt true",
                "onResume appkey=YOUR_UMENG_APP_KEY channel=ZX_GUNFIRE_CM encrypt=true"), log("MobclickAgent"));
        // With music enabled, the native side gets onOpenSound right after the first resume event.
        assertEquals(List.of("onResumeEvent", "onOpenSound"), log("cocos2dcpp"));
    }

    @Test
    public void startsWithSoundOffWhenThePlayerTurnedMusicOff() {
        GameInterface.setMusicEnabled(false);
        Robolectric.buildActivity(AppActivity.class).setup();

        assertEquals(List.of("onResumeEvent", "onCloseSound"), log("cocos2dcpp"));
        assertFalse(AppActivity.isSoundEnable());
    }

    @Test
    public void pauseResumeAndDestroyReachTheNativeSideAndTheSdks() {
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        // setup has already resumed once, so this adds pause, resume and pause; stop and destroy
        // add nothing to the native log, while CGSdkManager logs onExit after the second pause.
        controller.pause().resume().pause().stop().destroy();

        assertEquals(List.of("onResumeEvent", "onOpenSound", "onPauseEvent", "onResumeEvent", "onPauseEvent"),
                log("cocos2dcpp"));
        assertEquals(List.of("Init YOUR_CG_PUSH_APP_ID ZX_GUNFIRE_CM", "onResume", "onResume", "onExit"),
                log("CGSdkManager"));
        List<String> umeng = log("MobclickAgent");
        // Entries 0 to 3 are the three settings and the first onResume seen in startsTheGame, so
        // 4, 5 and 6 are the first pause, the second resume and the second pause.
        assertEquals(List.of("onPause", "onPause"), List.of(umeng.get(4), umeng.get(6)));
        assertTrue(umeng.get(5).startsWith("onResume"));
    }

    @Test
    public void anUnpaidPurchaseFailsAndTellsTheNativeSide() {
        Robolectric.buildActivity(AppActivity.class).setup();
        ShadowLog.reset();
        // With the default answer 2, the purchase fails: a failure toast, a PREPARE then FAIL
        // event, and native result code 1.
        AppActivity.payPoint("3", "6", "Gun", 1, 1, 13, 2);
        idle();

        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        String details = " {level=Level : 14, (2-2), page_name=PAGE_WEAPON, pay_id=3, pay_rmb=6, pay_title=Gun}";
        assertEquals(List.of("onEvent PAY_BUY_GUN_TYPE_1_PREPARE" + details, "onEvent PAY_BUY_GUN_TYPE_1_FAIL" + details),
                log("MobclickAgent"));
        // onPayLog logs order, price and state: state 0 is written before billing and 1 after a
        // failure, while a paid purchase writes 2.
        assertEquals(List.of("onPayLog Gun 6 0", "onPayLog Gun 6 1"), log("CGSdkManager"));
        assertEquals(List.of("doBilling 004 repeat=false"), log("GameInterface"));
        assertEquals(List.of("payResultCode 3 1"), log("cocos2dcpp"));
    }

    @Test
    public void paidAndCancelledPurchasesGiveTheirOwnAnswers() {
        Robolectric.buildActivity(AppActivity.class).setup();
        ShadowLog.reset();
        // Answer 1 means paid, so the native side gets result code 0 and the Umeng event ends in
        // OK.
        GameInterface.setPayResult(1);
        AppActivity.payPoint("9", "2", "Bullet", 1, 1, 0, 5);
        idle();

        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertTrue(log("MobclickAgent").get(1).startsWith("onEvent PAY_BUY_SPECIAL_BULLET_OK "));
        assertEquals("onPayLog Bullet 2 2", log("CGSdkManager").get(1));
        // Pay id 9 bills with repeat=true, unlike pay id 3 above.
        assertEquals(List.of("doBilling 010 repeat=true"), log("GameInterface"));
        assertEquals(List.of("payResultCode 9 0"), log("cocos2dcpp"));

        ShadowLog.reset();
        // Answer 3 means cancelled: it has its own toast but still counts as a failure, with state
        // 1 and native code 1.
        GameInterface.setPayResult(3);
        AppActivity.payPoint("9", "2", "Bullet", 1, 1, 0, 5);
        idle();

        assertEquals("取消支付", ShadowToast.getTextOfLatestToast());
        assertTrue(log("MobclickAgent").get(1).startsWith("onEvent PAY_BUY_SPECIAL_BULLET_FAIL "));
        assertEquals("onPayLog Bullet 2 1", log("CGSdkManager").get(1));
        assertEquals(List.of("payResultCode 9 1"), log("cocos2dcpp"));
    }

    @Test
    public void anUnknownPayIdSendsNoUmengEventAndStillBills() {
        Robolectric.buildActivity(AppActivity.class).setup();
        ShadowLog.reset();
        // Pay id 20 maps to no Umeng event, yet billing and the native answer still happen.
        AppActivity.payPoint("20", "8", "Other", 1, 1, 0, 1);
        idle();

        assertEquals(List.of(), log("MobclickAgent"));
        assertEquals(List.of("doBilling 021 repeat=false"), log("GameInterface"));
        assertEquals(List.of("payResultCode 20 1"), log("cocos2dcpp"));
    }

    @Test
    public void onlyAKnownPageSendsItsPageEvent() {
        Robolectric.buildActivity(AppActivity.class).setup();
        ShadowLog.reset();
        AppActivity.onUmengPageAnalyse(5, 25);
        // Page 6 sends nothing, so only page 5's PAGE_GAME event is logged.
        AppActivity.onUmengPageAnalyse(6, 25);

        assertEquals(List.of("onEvent PAGE_GAME {level=Level : 26, (3-2)}"), log("MobclickAgent"));
    }

    @Test
    public void exitAsksFirstAndEndsTheGameOnlyWhenConfirmed() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        AppActivity.onApplicationExit();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The negative button calls onCancelExit, which must leave the activity running.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(activity.isFinishing());

        AppActivity.onApplicationExit();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SecurityManager previous = System.getSecurityManager();
        // The confirmed exit ends in System.exit(0), which would stop the test JVM; checkExit
        // turns it into a SecurityException carrying the status. checkPermission is overridden so
        // every other check passes, including the later call that restores the previous manager.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission permission) {
            }
        });
        try {
            idle();
            // Reached only if the posted exit work returned without calling System.exit.
            fail("System.exit was not called");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
        // The exception ends the posted work at System.exit, so onKillProcess and finish must both
        // have run before it.
        assertTrue(log("MobclickAgent").contains("onKillProcess"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void moreGamesReachesTheBillingSdkOnTheMainLooper() {
        Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity.onViewMoreGame();
        // The call only posts the request, so nothing is logged until the main looper idles.
        assertFalse(log("GameInterface").contains("viewMoreGames"));
        idle();
        assertTrue(log("GameInterface").contains("viewMoreGames"));
    }

    @Test
    public void versionIsTheManifestsVersionName() {
        Robolectric.buildActivity(AppActivity.class).setup();
        // The expected value is the versionName in the manifest that Robolectric loads for the
        // app.
        assertEquals("1.1", AppActivity.getVersion());
    }

    @Test
    public void imsiIsTheSubscriberIdOrEmpty() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        ShadowTelephonyManager telephony = shadowOf(activity.getSystemService(TelephonyManager.class));
        telephony.setSubscriberId("460001234567890");
        assertEquals("460001234567890", AppActivity.getImsi(activity));
        telephony.setSubscriberId(null);
        // A null subscriber id gives an empty string rather than null.
        assertEquals("", AppActivity.getImsi(activity));
    }

    @Test
    public void excuteGivesRandomLettersAndDigitsOfTheAskedLength() {
        Robolectric.buildActivity(AppActivity.class).setup();
        assertTrue(AppActivity.excute(40).matches("[0-9a-zA-Z]{40}"));
        // Each of the 40 characters comes from digits and ASCII letters, and a length of 0 gives
        // an empty string.
        assertEquals("", AppActivity.excute(0));
    }
}
