/*
 * Handles a tap on an image promotion's close area: it logs promotion_close with the event id,
 * then removes the overlay from the root layout it was built for.
 */
package kr.co.sysavan.sspatcher;

import android.view.View;
import android.widget.RelativeLayout;

public class CloseRectClick implements View.OnClickListener {
    private final SsPatcher patcher;
    private final EventInfo eventInfo;
    private final RelativeLayout root;

    CloseRectClick(SsPatcher patcher, EventInfo eventInfo, RelativeLayout root) {
        this.patcher = patcher;
        this.eventInfo = eventInfo;
        this.root = root;
    }

    @Override
    public void onClick(View v) {
        Analytics.getInstance().logEvent("promotion_close", "event_id", eventInfo.eventId);
        patcher.dismissOverlay(root);
    }
}
