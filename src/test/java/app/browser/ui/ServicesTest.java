/*
 * Robolectric tests for the services BrowserActivity starts at launch. They cover the notice
 * dialog, the update check against a local UpdateServer, licence verification against a local
 * LicenceServer, a stored licence expiry, start-up permission requests chosen by flags, and
 * UMConfigure start-up. Dialogs are found by their message text among all shown dialogs. Dialogs
 * brought up by work on other threads are polled for until they appear. Configuration goes through
 * AppConfig static fields set before each launch.
 */
package app.browser.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;
import com.umeng.commonsdk.UMConfigure;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.function.Predicate;

import app.config.AppConfig;

import stubs.LicenceServer;
import stubs.UpdateServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest extends AppTestBase {
    /**
     * Returns the first showing AlertDialog the predicate accepts, or null, so a test can check
     * that a dialog is absent.
     */
    private static AlertDialog shownDialog(Predicate<AlertDialog> which) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing() && which.test((AlertDialog) dialog)) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    private static AlertDialog dialogSaying(String message) {
        // String.valueOf turns a missing message into the text null rather than throwing.
        return shownDialog(d -> String.valueOf(shadowOf(d).getMessage()).equals(message));
    }

    /** Waits for work on other threads to bring up the dialog with this message. */
    private static AlertDialog awaitDialogSaying(String message) throws InterruptedException {
        // Polls up to 100 times at 50 ms, idling the main looper each time; returns null after
        // about five seconds if the dialog never shows.
        for (int i = 0; i < 100 && dialogSaying(message) == null; i++) {
            Thread.sleep(50);
            idle(Duration.ofMillis(1));
        }
        return dialogSaying(message);
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle(Duration.ofMillis(1));
    }

    private static AlertDialog verifyDialog(BrowserActivity activity) {
        // The verification dialog is recognised by its message being the device code.
        return dialogSaying(AppConfig.getDeviceCode(activity));
    }

    @Test
    public void noticeShowsItsTextAndOkOpensItsUrl() {
        AppConfig.showNotice = true;
        AppConfig.noticeMessage = "Welcome to the new version";
        AppConfig.noticeUrl = "https://example.org/notice";
        BrowserActivity activity = launch();
        AlertDialog notice = dialogSaying("Welcome to the new version");
        // The notice cannot be dismissed by back or an outside tap; only its buttons close it.
        assertFalse(shadowOf(notice).isCancelable());
        press(notice, DialogInterface.BUTTON_POSITIVE);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://example.org/notice", open.getDataString());
    }

    @Test
    public void cancellingANoticeClosesItOrTheAppWhenItMayNotBeDeclined() {
        AppConfig.showNotice = true;
        AppConfig.noticeMessage = "Please read";
        BrowserActivity activity = launch();
        // A declinable notice just closes on the negative button and the app keeps running.
        assertFalse(exits(() -> press(dialogSaying("Please read"), DialogInterface.BUTTON_NEGATIVE)));
        assertNull(dialogSaying("Please read"));
        closeScreen();

        // Once the notice may not be declined, the same button exits the app.
        AppConfig.noticeCancelable = false;
        launch();
        assertTrue(exits(() -> press(dialogSaying("Please read"), DialogInterface.BUTTON_NEGATIVE)));
    }

    @Test
    public void aNewerVersionBringsTheUpdateDialog() throws Exception {
        // The server offers version 2; theSameVersionBringsNothing shows that offering 1 brings no
        // dialog.
        HttpServer server = UpdateServer.start(0, 2, "https://example.org/app-2.apk", "Version 2 is out");
        try {
            AppConfig.checkUpdate = true;
            AppConfig.updateUrl = "http://localhost:" + server.getAddress().getPort() + "/";
            BrowserActivity activity = launch();
            AlertDialog update = awaitDialogSaying("Version 2 is out");
            assertTrue(shadowOf(update).isCancelable());
            press(update, DialogInterface.BUTTON_POSITIVE);
            assertEquals("https://example.org/app-2.apk", shadowOf(activity).getNextStartedActivity().getDataString());
            // An optional update closes after its download link is opened.
            assertFalse(update.isShowing());
            closeScreen();

            AppConfig.forceUpdate = true;
            activity = launch();
            AlertDialog forced = awaitDialogSaying("Version 2 is out");
            assertFalse(shadowOf(forced).isCancelable());
            // A forced update hides the negative button and cannot be cancelled.
            assertEquals(View.GONE, forced.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
            press(forced, DialogInterface.BUTTON_POSITIVE);
            assertNotNull(shadowOf(activity).getNextStartedActivity());
            // The forced dialog stays open after the link opens, so the app stays blocked.
            assertTrue(forced.isShowing());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void theSameVersionBringsNothing() throws Exception {
        HttpServer server = UpdateServer.start(0, 1, "https://example.org/app-1.apk", "Version 1");
        try {
            AppConfig.checkUpdate = true;
            AppConfig.updateUrl = "http://localhost:" + server.getAddress().getPort() + "/";
            launch();
            // Expecting null makes the poll run its full five seconds before passing.
            assertNull(awaitDialogSaying("Version 1"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void licenceVerificationSendsTheCodeAndStaysBlockedWhenRefused() throws Exception {
        HttpServer server = LicenceServer.start(0);
        try {
            AppConfig.verifyUrl = "http://localhost:" + server.getAddress().getPort() + "/";
            BrowserActivity activity = launch();
            AlertDialog verify = verifyDialog(activity);
            assertFalse(shadowOf(verify).isCancelable());
            ((EditText) shadowOf(verify).getView()).setText("123456");
            verify.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The refusal replaces the message on the same dialog instead of opening a new one.
            assertEquals(verify, awaitDialogSaying("Verification refused"));
            assertTrue(verify.isShowing());
        } finally {
            server.stop(0);
        }
    }

    private static void saveExpiry(String date) {
        // commit writes synchronously, so the value is stored before the next launch reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences(BrowserActivity.class.getName(), 0)
                .edit().putString("", date).commit();
    }

    @Test
    public void anExpiredLicenceBlocksTheAppUntilVerified() {
        saveExpiry("Wed, 01 Jan 2020 00:00:00 GMT");
        BrowserActivity activity = launch();
        // An expired date shows a blocking dialog first instead of the verification dialog.
        assertNull(verifyDialog(activity));
        // its title, text and button label are among the code's hidden strings
        AlertDialog blocked = dialogSaying("");
        assertFalse(shadowOf(blocked).isCancelable());
        // Its negative button leads on to verification.
        press(blocked, DialogInterface.BUTTON_NEGATIVE);
        assertNotNull(verifyDialog(activity));
    }

    @Test
    public void aLicenceDateStillToComeGoesOnToVerification() {
        saveExpiry("Fri, 01 Jan 2100 00:00:00 GMT");
        BrowserActivity activity = launch();
        assertNotNull(verifyDialog(activity));
        // A date still to come shows only the verification dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void startPermissionsAreAskedForByFlag() {
        AppConfig.requestPermissionsOnStart = true;
        String[] flags = {"true,false,false,false", "false,true,false,false", "false,false,true,false", "false,false,false,true"};
        // Each flag string turns on one of four options; the expected counts show the first and
        // last ask for two permissions each, the middle two for one each, all with request code 1.
        int[] asked = {2, 1, 1, 2};
        for (int i = 0; i < flags.length; i++) {
            AppConfig.permissionFlags = flags[i];
            ShadowActivity.PermissionsRequest request = shadowOf(launch()).getLastRequestedPermission();
            assertEquals(1, request.requestCode);
            assertEquals(flags[i], asked[i], request.requestedPermissions.length);
            closeScreen();
        }
        AppConfig.permissionFlags = "false,false,false,false";
        // With every flag off, nothing is requested.
        assertNull(shadowOf(launch()).getLastRequestedPermission());
        closeScreen();
        AppConfig.requestPermissionsOnStart = false;
        AppConfig.permissionFlags = "true,true,true,true";
        // With start-up requests off, no flag asks for anything.
        assertNull(shadowOf(launch()).getLastRequestedPermission());
    }

    @Test
    public void umengStartsWhenItsKeyIsSet() {
        UMConfigure.setLogEnabled(true);
        launch();
        // With logging on, the absence of UMConfigure logs shows nothing was started without a
        // key.
        assertTrue(ShadowLog.getLogsForTag("UMConfigure").isEmpty());
        closeScreen();
        assertFalse(UMConfigure.getInitStatus());
        AppConfig.umengKey = "test-key";
        // Runs the application's onCreate again after setting the key; UMConfigure reports
        // initialised only after this.
        RuntimeEnvironment.getApplication().onCreate();
        launch();
        assertTrue(UMConfigure.getInitStatus());
        assertEquals("test-key", UMConfigure.sAppkey);
    }
}
