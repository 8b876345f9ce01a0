/*
 * Opens a store page: findMarket reads the market number from the CMS id, and launch builds a
 * market intent bound to that market's app, or a plain view intent for a URL.
 */
package kr.co.sysavan.sspatcher;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 마켓 앱 또는 URL 로 스토어 열기
 */
public class StoreLauncher {
    private static final String[] MARKET_PACKAGES = { "com.android.vending", "com.skt.skaf.A000Z00040",
            "com.sec.android.app.samsungapps", "com.amazon.venezia" };

    // CMSID 의 첫 숫자가 마켓 종류, 없으면 0
    public static int findMarket(String cmsId) {
        if (cmsId != null) {
            for (char c : cmsId.toCharArray()) {
                if (Character.isDigit(c)) {
                    // For example, cmsId 2001 gives 2, and A7 gives 7.
                    return c - '0';
                }
            }
        }
        return 0;
    }

    /**
     * @param target 마켓 2~5 는 패키지명, 그 외는 URL
     * @return 실행할 액티비티가 없으면 false
     */
    public static boolean launch(Context context, int market, String target, boolean newTask, boolean clearTop) {
        Intent intent;

        if (market >= 2 && market <= 5) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + target));
            // Market 2 maps to the first package and market 5 to the last.
            intent.setPackage(MARKET_PACKAGES[market - 2]);
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(target));
        }

        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (clearTop) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        // A missing market app or browser shows up as ActivityNotFoundException and a false
        // result.
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
