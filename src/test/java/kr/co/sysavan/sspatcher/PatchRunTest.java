/*
 * Runs whole patches against the local CmsServer and checks listener order, files written, error
 * codes per failure, mid-run cancel, version JSON parsing under a Korean locale and network type
 * mapping.
 */
package kr.co.sysavan.sspatcher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Arrays;
import java.util.Locale;
import java.util.TimeZone;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

public class PatchRunTest extends PatcherTestBase {
    @Test
    public void wholeRunWritesFilesThenSecondRunDownloadsNothing() throws Exception {
        // run returns at complete, but the banner download can land later, so wait for it
        // separately.
        run("2001");
        await("download event/banner.png true");

        // Banner entries vary in position and are left out; the rest arrive in this fixed order,
        // the notice between the version and list steps.
        assertEquals(Arrays.asList("StateBegin", "StateCheckAirplainMode", "StateCheckNetwork", "StateDownloadVersion",
                "notice Maintenance on Sunday 02:00.", "StateDownloadList", "download patch/list.json true", "StateDiffList",
                "StateCheckFileAndDownload", "download data/stage.txt true", "download data/shop.txt true", "StateEnd", "complete"),
                heard.stream().filter(e -> !e.contains("banner")).collect(Collectors.toList()));
        assertEquals("level=1\nboss=dragon\n", FileUtil.readText(FileUtil.getFile("data/stage.txt")));
        assertTrue(FileUtil.getFile("event/banner.png").isFile());
        // A finished run leaves no progress dialog behind.
        assertNull(patcher.progressDialog);

        // Same CMS id again with the files already on disk; settle gives late background work time
        // to report before asserting no download.
        run("2001");
        settle();
        assertFalse(heard.toString(), heard.stream().anyMatch(e -> e.startsWith("download")));
    }

    @Test
    public void errorsEndTheRunWithoutComplete() throws Exception {
        // Ids 9001 and 7777 serve version documents that fail the list checksum and the version
        // check; run returns the last thing heard.
        assertEquals("error list_checksum", run("9001"));
        assertEquals("error version_invalid", run("7777"));
        // The airplane-mode setting persists, so it is switched back before the next case.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        assertEquals("error airplane_mode", run("2001"));
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals("error network_disconnected", run("2001"));
        settle();
        // The entry before the error is StateCheckNetwork, so the run stops at that step with no
        // later state.
        assertEquals("StateCheckNetwork", heard.get(heard.size() - 2));
        assertNull(patcher.progressDialog);
    }

    @Test
    public void checkDisabledCompletesAndCancelStopsTheRun() throws Exception {
        // With checks disabled only Begin, End and complete are heard.
        patcher.setCheckDisabled(true);
        run("2001");
        assertEquals(Arrays.asList("StateBegin", "StateEnd", "complete"), heard);

        heard.clear();
        patcher.setCheckDisabled(false);
        // Starts again without initialize, reusing the earlier 2001 setup; idling the main looper
        // lets the progress dialog appear.
        patcher.start();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog progress = ShadowDialog.getLatestDialog();
        // Cancelling the progress dialog ends the run with cancel right after
        // StateDownloadVersion, with no StateEnd or complete.
        progress.cancel();
        await("cancel");
        settle();

        assertFalse(progress.isShowing());
        assertEquals(Arrays.asList("StateBegin", "StateCheckAirplainMode", "StateCheckNetwork", "StateDownloadVersion", "cancel"), heard);
    }

    @Test
    public void parseVersionInfoFiltersEventsAndPrefersLanguage() {
        Locale locale = Locale.getDefault();
        TimeZone zone = TimeZone.getDefault();
        // Locale and time zone defaults are JVM-wide, hence the restore in finally.
        Locale.setDefault(Locale.KOREA);
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Seoul"));
        try {
            // Template taking an id and extra fields; every event is dated 2020 to 2099.
            String event = "{'event_id':'%s','start_date':'2020-01-01 00:00:00','end_date':'2099-01-01 00:00:00',%s"
                    + "'expose':{'type':'times','value':1}}";
            String alert = "'dialog':{'type':'alert','title':'t','title_ko':'제목','message':'m','close_btn':'c'},";
            // Under Seoul (offset 32400 s) and Korean, zone (timezone [0]) and lang (language en)
            // drop out, all has no filters, and image matches 32400 and KO.
            VersionInfo info = load("{'notice':'n','notice_ko':'공지','event':["
                    + String.format(event, "zone", "'timezone':[0]," + alert) + ","
                    + String.format(event, "lang", "'language':['en']," + alert) + ","
                    + String.format(event, "all", alert) + ","
                    + String.format(event, "image", "'timezone':[32400],'language':['KO'],'dialog':{'type':'image',"
                    + "'image':{'url':'u','checksum':'c','localpath':'p'},'ok_rect':[1,2,3,4],'close_rect':[5,6,7,8]},") + "]}");

            // The Korean locale picks notice_ko over notice and title_ko over title.
            assertEquals("공지", info.notice);
            assertEquals(Arrays.asList("all", "image"), info.events.stream().map(e -> e.eventId).collect(Collectors.toList()));
            assertEquals(DialogType.Alert, info.events.get(0).dialog.type);
            assertEquals("제목", info.events.get(0).dialog.title);
            assertEquals(DialogType.Image, info.events.get(1).dialog.type);
            // Rect arrays read as x, y, width, height: [1,2,3,4] becomes Rect(1,2,1+3,2+4) =
            // (1,2,4,6), and [5,6,7,8] gives (5,6,12,14).
            assertEquals(new Rect(1, 2, 4, 6), info.events.get(1).dialog.okRect);
            assertEquals(new Rect(5, 6, 12, 14), info.events.get(1).dialog.closeRect);
            // An event without dates, or text that is not JSON, makes the whole parse null.
            assertNull(load("{'event':[{'event_id':'no dates','dialog':{'type':'alert'}}]}"));
            assertNull(load("not json"));
        } finally {
            Locale.setDefault(locale);
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void networkTypeAndConnection() {
        ConnectivityManager manager = app.getSystemService(ConnectivityManager.class);
        shadowOf(manager).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, 0));
        assertEquals(NetworkType.Wifi, patcher.getNetworkType());
        assertTrue(patcher.isConnected());
        shadowOf(manager).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE));
        assertEquals(NetworkType.ThreeG, patcher.getNetworkType());
        shadowOf(manager).setActiveNetworkInfo(null);
        assertEquals(NetworkType.None, patcher.getNetworkType());
        assertFalse(patcher.isConnected());
    }

    private static NetworkInfo network(int type, int subType) {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subType, true, NetworkInfo.State.CONNECTED);
    }
}
