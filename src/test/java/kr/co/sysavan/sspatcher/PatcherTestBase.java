/*
 * Shared set-up for the patcher tests: one CmsServer per test class, and before each test a fresh
 * SsPatcher wired to a Robolectric activity; run, await and settle pump the main looper so work
 * posted from background threads reaches the listeners.
 */
package kr.co.sysavan.sspatcher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.RelativeLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.CmsServer;

/** A game's set-up of SsPatcher against the stubs/ CMS stand-in; every listener writes into heard. */
@RunWith(RobolectricTestRunner.class)
public abstract class PatcherTestBase {
    /**
     * Static, so one server serves every test in the class.
     */
    static CmsServer server;
    final List<String> heard = new ArrayList<>();
    Application app;
    Activity activity;
    RelativeLayout root;
    SsPatcher patcher;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new CmsServer();
        // Requests take the form app/version/<id>_<x>, which CmsServer maps to version/<id>.json.
        System.setProperty("sspatcher.url", server.base + "/app/version/%s_%s");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUpGame() throws Exception {
        // Clearing the private singleton field makes getInstance build a new patcher, so no state
        // leaks between tests.
        Field instance = SsPatcher.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        app = RuntimeEnvironment.getApplication();
        // Installed version 1.0 is what the update checks compare against.
        setVersionName("1.0");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Root layout that promotion overlays are added to.
        root = new RelativeLayout(activity);
        activity.setContentView(root);
        patcher = SsPatcher.getInstance();
        patcher.setApplication(app);
        patcher.setActivity(activity);
        patcher.setProgressListener(state -> heard.add(state.name()));
        patcher.setNoticeListener(notice -> heard.add("notice " + notice));
        patcher.setDownloadListener((path, success) -> heard.add("download " + path + " " + success));
        patcher.setErrorListener(message -> heard.add("error " + message));
        patcher.setCompleteListener(() -> heard.add("complete"));
        patcher.setCancelListener(() -> heard.add("cancel"));
    }

    void setVersionName(String versionName) {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = versionName;
    }

    /** A run from initialize until complete or error; returns the last thing heard. */
    String run(String cmsId) throws InterruptedException {
        patcher.initialize(cmsId, "https://store.example/game");
        // Cleared after initialize, so heard holds only what this start reports.
        heard.clear();
        patcher.start();
        await("complete", "error");
        return heard.get(heard.size() - 1);
    }

    /** Runs the main looper until something heard starts with one of the prefixes. */
    void await(String... prefixes) throws InterruptedException {
        // Up to 1000 rounds of idle plus a 10 ms sleep, roughly ten seconds, before failing; any
        // entry starting with any prefix ends the wait, including entries already there.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String entry : heard) {
                for (String prefix : prefixes) {
                    if (entry.startsWith(prefix)) {
                        return;
                    }
                }
            }
            Thread.sleep(10);
        }
        fail("nothing of " + String.join(", ", prefixes) + " in " + heard);
    }

    /** Lets what the run still has on its threads reach the main looper. */
    void settle() throws InterruptedException {
        // A fixed 300 ms pause; anything reported later than that is not seen.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    VersionInfo load(String json) {
        // Single quotes become double quotes so JSON can be written inline, which also turns any
        // apostrophe in the text into a quote; the result is stored as the patcher's versionInfo
        // for later calls.
        return patcher.versionInfo = patcher.parseVersionInfo(json.replace('\'', '"'));
    }
}
