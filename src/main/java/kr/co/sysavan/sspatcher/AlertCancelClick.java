/*
 * Logs a promotion_cancel event with the event's id when a promotion alert is cancelled rather
 * than answered.
 */
package kr.co.sysavan.sspatcher;

import android.content.DialogInterface;

public class AlertCancelClick implements DialogInterface.OnCancelListener {
    private final EventInfo eventInfo;

    AlertCancelClick(SsPatcher patcher, EventInfo eventInfo) {
        this.eventInfo = eventInfo;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Analytics.getInstance().logEvent("promotion_cancel", "event_id", eventInfo.eventId);
    }
}
