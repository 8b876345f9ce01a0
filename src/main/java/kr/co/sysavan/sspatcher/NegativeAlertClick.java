/*
 * Logs promotion_close with the event id when the alert's negative button is pressed; the
 * AlertDialog closes itself after the click.
 */
package kr.co.sysavan.sspatcher;

import android.content.DialogInterface;

public class NegativeAlertClick implements DialogInterface.OnClickListener {
    private final EventInfo eventInfo;

    NegativeAlertClick(SsPatcher patcher, EventInfo eventInfo) {
        this.eventInfo = eventInfo;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Analytics.getInstance().logEvent("promotion_close", "event_id", eventInfo.eventId);
    }
}
