/*
 * Checks promotion events: the helper loads one event, then tests show it on the root layout and
 * check dialogs, started URLs and overlay children, and how the expose types, the date window and
 * the install condition decide whether it shows.
 */
package kr.co.sysavan.sspatcher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class PromotionTest extends PatcherTestBase {
    /**
     * Loads a single event dated 2020 to 2099 with a fixed url and returns the instance the
     * patcher holds, so changes to it affect later calls.
     */
    private EventInfo event(String extra, String dialog) {
        return load("{'event':[{'event_id':'e','start_date':'2020-01-01 00:00:00','end_date':'2099-01-01 00:00:00',"
                + "'url':'https://game.example/e'," + extra + ",'dialog':" + (dialog != null ? dialog
                : "{'type':'alert','title':'Hi','message':'m','ok_btn':'Go','close_btn':'Close'}") + "}]}").events.get(0);
    }

    /**
     * Runs pending main-thread work, then returns the data URI of the next activity started, or
     * null.
     */
    private String opened() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent != null ? intent.getDataString() : null;
    }

    @Test
    public void alertShowsAndOkOpensUrlUntilOk() {
        // until_ok shows on every call until OK is pressed; button1 is the positive (Go) button,
        // which opens the event url.
        event("'expose':{'type':'until_ok'}", null);

        assertTrue(patcher.showPromotionWithDefault(root));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Hi", shadowOf(dialog).getTitle());
        // The negative button carries close_btn.
        assertEquals("Close", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertTrue(patcher.showPromotionWithDefault(root));
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        assertEquals("https://game.example/e", opened());
        assertFalse(patcher.showPromotionWithDefault(root));
    }

    @Test
    public void timesAndPeriodRulesWithForce() {
        // times 2 allows two shows; the third is refused, but force=true shows anyway.
        event("'expose':{'type':'times','value':2}", null);
        assertTrue(patcher.showPromotionWithDefault(root));
        assertTrue(patcher.showPromotionWithDefault(root));
        assertFalse(patcher.showPromotionWithDefault(root));
        assertTrue(patcher.showPromotion(root, true));

        EventInfo info = event("'expose':{'type':'period','value':2}", null);
        info.eventId = "p";
        assertTrue(patcher.showPromotionWithDefault(root));
        assertFalse(patcher.showPromotionWithDefault(root));
        // After one show, a period 2 event is inactive one hour later (3600000 ms) and active
        // again two hours later (7200000 ms).
        assertFalse(info.isActive(System.currentTimeMillis() + 3600000L, false));
        assertTrue(info.isActive(System.currentTimeMillis() + 7200000L, false));
    }

    @Test
    public void datesAndSchemeConditionHideEvents() {
        EventInfo info = event("'expose':{'type':'until_ok'},'condition':{'check_scheme':'othergame','installed':'not'}", null);
        assertTrue(info.isActive(System.currentTimeMillis(), false));
        // Time 0 lies before start_date, so the event is inactive.
        assertFalse(info.isActive(0, true));

        ResolveInfo resolve = new ResolveInfo();
        resolve.activityInfo = new android.content.pm.ActivityInfo();
        resolve.activityInfo.packageName = "com.example.othergame";
        resolve.activityInfo.name = "Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("othergame://")), resolve);
        assertFalse(patcher.showPromotion(root, true));
        info.installed = "installed";
        assertTrue(info.isActive(System.currentTimeMillis(), false));
    }

    @Test
    public void imageOverlayAnswersItsRectsBackAndDimArea() throws Exception {
        // Places the banner in the patcher's file area at the path the dialog's localpath names.
        Files.createDirectories(FileUtil.getFile("event").toPath());
        Files.copy(Paths.get("stubs/cms/event/banner.png"), FileUtil.getFile("event/banner.png").toPath());
        event("'expose':{'type':'until_ok'}", "{'type':'image','image':{'url':'u','checksum':'c','localpath':'event/banner.png'},"
                + "'ok_rect':[0,0,180,120],'close_rect':[180,0,60,60]}");

        assertTrue(patcher.showPromotionWithDefault(root));
        // root holds an overlay layout whose first child is the image, 240 px wide like the
        // banner.
        View image = ((RelativeLayout) root.getChildAt(0)).getChildAt(0);
        assertEquals(240, image.getLayoutParams().width);
        // close_rect [180,0,60,60] is Rect(180,0,240,60), which contains (200,10): the overlay
        // goes and no URL opens.
        tap(image, 200, 10);
        assertEquals(0, root.getChildCount());
        assertNull(opened());

        patcher.showPromotionWithDefault(root);
        shadowOf(Looper.getMainLooper()).idle();
        // The back key also removes the overlay.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(0, root.getChildCount());

        patcher.showPromotionWithDefault(root);
        // Clicking the overlay layout itself does nothing until setDismissible(true).
        root.getChildAt(0).performClick();
        assertEquals(1, root.getChildCount());
        patcher.setDismissible(true);
        root.getChildAt(0).performClick();
        assertEquals(0, root.getChildCount());

        patcher.showPromotionWithDefault(root);
        // (10,10) lies in ok_rect (0,0,180,120): the url opens and until_ok then refuses further
        // shows.
        tap(((RelativeLayout) root.getChildAt(0)).getChildAt(0), 10, 10);
        assertEquals(0, root.getChildCount());
        assertEquals("https://game.example/e", opened());
        assertFalse(patcher.showPromotionWithDefault(root));
    }

    /**
     * Down then up, since ImageDialogView acts only on ACTION_UP and needs the consumed down
     * first.
     */
    private static void tap(View view, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }
}
