/*
 * A promotion event and its display rules, with its show history kept in the event table. isActive
 * decides whether to show the event from its date range, an optional installed-scheme test and the
 * exposure limits. markShown and ok record shows and OK presses, and ok then launches the event's
 * target.
 */
package kr.co.sysavan.sspatcher;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.format.DateUtils;
import android.webkit.WebView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 프로모션 이벤트, 노출 기록은 DbHelper 의 event 테이블
 */
public class EventInfo {
    public String eventId;
    public String startDate;
    public String endDate;
    public String url;
    public boolean urlInApp;
    public String checkScheme;
    public String installed;
    public boolean runInstalledApp;
    public String paid;
    public DialogInfo dialog;
    public ExposeType exposeType;
    public Object value;

    /**
     * @param now 현재 시간 (ms)
     * @param force true 면 노출 규칙을 무시
     */
    public boolean isActive(long now, boolean force) {
        // Dates are parsed in the device's default time zone; a date that fails to parse makes the
        // event inactive.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

        try {
            if (now < format.parse(startDate).getTime() || now > format.parse(endDate).getTime()) {
                return false;
            }
        } catch (ParseException e) {
            return false;
        }

        if (checkScheme != null) {
            boolean present = isSchemeInstalled();

            // An installed value of not hides the event when the scheme's app is present, a value
            // of installed hides it when the app is absent, and any other value skips the test.
            if ("not".equalsIgnoreCase(installed) ? present : "installed".equalsIgnoreCase(installed) && !present) {
                return false;
            }
        }

        // force skips only the history rules below, not the dates or the scheme test.
        if (force) {
            return true;
        }

        long shown = 0, lastShown = 0, ok = 0;
        Cursor cursor = SsPatcher.getInstance().getDatabase(true).rawQuery(
                "SELECT shown, last_shown, ok FROM event WHERE event_id = ?", new String[] { eventId });

        // No row means the event was never shown, so all counts stay 0.
        if (cursor.moveToFirst()) {
            shown = cursor.getLong(0);
            lastShown = cursor.getLong(1);
            ok = cursor.getLong(2);
        }
        cursor.close();

        // value is read as a number; for example, Times with 3 shows while shown is 0 to 2, and
        // Period with 24 waits 24 hours after last_shown, which is 0 before the first show.
        double limit = value != null ? Double.parseDouble(value.toString()) : 0;

        if (exposeType == ExposeType.Times) {
            return shown < limit;
        } else if (exposeType == ExposeType.Period) {
            return now - lastShown >= limit * DateUtils.HOUR_IN_MILLIS;
        } else if (exposeType == ExposeType.UntilOk) {
            return ok == 0;
        }
        // With no exposeType, an event that passed the checks above is shown.
        return true;
    }

    public void markShown() {
        update("shown = shown + 1, last_shown = ?", System.currentTimeMillis(), eventId);
    }

    /**
     * OK 처리: 기록 후 설치된 앱 실행 또는 url 열기
     */
    void ok(String url) {
        SsPatcher patcher = SsPatcher.getInstance();

        update("ok = 1", eventId);
        Analytics.getInstance().logEvent("promotion_ok", "event_id", eventId);

        try {
            // The installed app is launched only when asked for and its scheme resolves; otherwise
            // the url opens in an in-app WebView dialog or in an external viewer.
            if (runInstalledApp && checkScheme != null && isSchemeInstalled()) {
                patcher.activity.startActivity(schemeIntent());
            } else if (urlInApp) {
                WebView view = new WebView(patcher.activity);
                Dialog dialog = new Dialog(patcher.activity);

                view.loadUrl(url);
                dialog.setContentView(view);
                dialog.show();
            } else {
                patcher.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        } catch (ActivityNotFoundException e) {
            DebugLog.error("sspatcher", url, e);
        }
    }

    /**
     * The insert makes sure a row exists so that the update hits it; args fill the ? marks in set
     * first and event_id last.
     */
    private void update(String set, Object... args) {
        SQLiteDatabase db = SsPatcher.getInstance().getDatabase(false);

        db.execSQL("INSERT OR IGNORE INTO event (event_id) VALUES (?)", new Object[] { eventId });
        db.execSQL("UPDATE event SET " + set + " WHERE event_id = ?", args);
    }

    private Intent schemeIntent() {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(checkScheme + "://"));
    }

    private boolean isSchemeInstalled() {
        return !SsPatcher.getInstance().application.getPackageManager().queryIntentActivities(schemeIntent(), 0).isEmpty();
    }
}
