/*
 * The README's example: a game that patches from the stubs/ CMS stand-in, then shows its update dialog
 * and promotion. Run: mvn -q test -Dtest=PatcherExample
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.nio.file.Files;
import java.nio.file.Path;

import kr.co.sysavan.sspatcher.SsPatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.CmsServer;

/**
 * Runs a full patch against a local CMS server under Robolectric and prints each step. It
 * configures the singleton patcher with the app, the activity and the listeners, starts it, then
 * pumps the main looper until a listener reports the end and the banner file is on disk. After
 * that it lists the downloaded files and asks for the update dialog. It then shows the promotion
 * overlay on the root layout, taps its image, and presses the dialog's positive button to see what
 * gets launched.
 */
@RunWith(RobolectricTestRunner.class)
public class PatcherExample {
    /**
     * Set by both the error listener and the complete listener; the polling loop below waits on
     * it.
     */
    private boolean done = false;

    @Test
    public void game() throws Exception {
        CmsServer server = new CmsServer();
        System.setProperty("sspatcher.url", server.base + "/app/version/%s_%s");
        Application app = RuntimeEnvironment.getApplication();
        // Gives the package a known versionName of 1.0 for the version check to compare against.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0";
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout root = new RelativeLayout(activity);
        activity.setContentView(root);

        SsPatcher p = SsPatcher.getInstance();
        p.setApplication(app);
        p.setActivity(activity);
        p.initialize("2001", "https://store.example/game");
        p.setProgressListener(state -> System.out.println("state: " + state));
        p.setNoticeListener(notice -> System.out.println("notice: " + notice));
        p.setDownloadListener((path, success) -> System.out.println("downloaded: " + path + " " + success));
        p.setErrorListener(message -> {
            System.out.println("error: " + message);
            done = true;
        });
        p.setCompleteListener(() -> {
            System.out.println("complete");
            done = true;
        });
        p.start();
        Path files = app.getFilesDir().toPath();
        // Polls at most 500 times with 10 ms sleeps, so roughly five seconds plus idle time;
        // idling the main looper is what runs the callbacks posted from worker threads.
        for (int i = 0; i < 500 && !(done && Files.exists(files.resolve("event/banner.png"))); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Files.walk(files).filter(Files::isRegularFile).forEach(f -> System.out.println("file: " + files.relativize(f)));

        System.out.println("checkUpdate: " + p.checkUpdate(activity));
        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println("dialog: " + shadowOf(update).getTitle() + " / " + shadowOf(update).getMessage());

        System.out.println("promotion: " + p.showPromotionWithDefault(root) + ", overlay on root: " + root.getChildCount());
        View image = ((RelativeLayout) root.getChildAt(0)).getChildAt(0);
        // A down followed by an up at (20, 20) on the image counts as a click at that point.
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 20, 20, 0));
        System.out.println("tap in ok area opens: " + shadowOf(app).getNextStartedActivity().getDataString()
                + ", overlay on root: " + root.getChildCount());

        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles again so that work queued by the click runs before the result is read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("update opens: " + shadowOf(app).getNextStartedActivity().getDataString()
                + ", game left: " + activity.isFinishing());
        server.stop();
    }
}
