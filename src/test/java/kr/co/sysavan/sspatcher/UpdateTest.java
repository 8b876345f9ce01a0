/*
 * Checks checkUpdate against app_info versions with installed 1.0: a forced newer version, an
 * optional one with a notice, and a dotted installed version read as equal.
 */
package kr.co.sysavan.sspatcher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

public class UpdateTest extends PatcherTestBase {
    /**
     * Clicks the button, runs posted work, and returns the next activity the application started.
     */
    private Intent press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void forcedUpdateOpensMarketAndLeavesTheGame() {
        patcher.initialize("2001", "https://store.example/game");
        load("{'app_info':{'version':1.1,'force_update':1,'notice':'must update'}}");

        // Version 1.1 over installed 1.0 with force_update 1 returns false and shows the app_info
        // notice.
        assertFalse(patcher.checkUpdate(activity));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("must update", shadowOf(dialog).getMessage());

        // OK opens the market details page for this package in com.android.vending, then the
        // activity finishes and the process is killed.
        Intent intent = press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=" + app.getPackageName(), intent.getDataString());
        assertEquals("com.android.vending", intent.getPackage());
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void optionalUpdateAndNoticeDialogs() {
        patcher.initialize("1001", "https://store.example/game");
        load("{'notice':'event today','app_info':{'version':1.1}}");

        // An optional update returns true and shows two dialogs, the update first and then the
        // notice; OK opens the store URL given to initialize and the game stays open.
        assertTrue(patcher.checkUpdate(activity));
        List<android.app.Dialog> shown = ShadowDialog.getShownDialogs();
        assertEquals(2, shown.size());
        AlertDialog update = (AlertDialog) shown.get(0);
        assertEquals("Cancel", update.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals("event today", shadowOf((AlertDialog) shown.get(1)).getMessage());
        assertEquals("https://store.example/game", press(update, DialogInterface.BUTTON_POSITIVE).getDataString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void versionReadAsDottedNumberShowsNoUpdateWhenEqual() {
        // 1.2.3 is read as 1.23, equal to the server's version, so even force_update 1 shows only
        // the notice.
        setVersionName("1.2.3");
        patcher.initialize("0", "https://store.example/game");
        load("{'notice':'hello','app_info':{'version':1.23,'force_update':1}}");

        assertTrue(patcher.checkUpdate(activity));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals("hello", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());

        // Here moveToAppStore starts no activity.
        patcher.moveToAppStore();
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
