/*
 * Treats the alert's positive button as OK: the event records the press and opens the given url or
 * the installed app.
 */
package kr.co.sysavan.sspatcher;

import android.content.DialogInterface;

public class PositiveAlertClick implements DialogInterface.OnClickListener {
    private final EventInfo eventInfo;
    private final String url;

    PositiveAlertClick(SsPatcher patcher, EventInfo eventInfo, String url) {
        this.eventInfo = eventInfo;
        this.url = url;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        eventInfo.ok(url);
    }
}
