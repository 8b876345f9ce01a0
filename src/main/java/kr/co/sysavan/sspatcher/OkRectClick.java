/*
 * Handles a tap on an image promotion's OK area: the overlay is removed first, so it is gone
 * before the event records the OK and opens its target.
 */
package kr.co.sysavan.sspatcher;

import android.view.View;
import android.widget.RelativeLayout;

public class OkRectClick implements View.OnClickListener {
    private final SsPatcher patcher;
    private final EventInfo eventInfo;
    private final RelativeLayout root;
    private final String url;

    OkRectClick(SsPatcher patcher, EventInfo eventInfo, RelativeLayout root, String url) {
        this.patcher = patcher;
        this.eventInfo = eventInfo;
        this.root = root;
        this.url = url;
    }

    @Override
    public void onClick(View v) {
        patcher.dismissOverlay(root);
        eventInfo.ok(url);
    }
}
