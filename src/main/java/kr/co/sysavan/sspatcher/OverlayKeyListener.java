/*
 * Makes the Back key close the promotion overlay on the root it was built for.
 */
package kr.co.sysavan.sspatcher;

import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Back 키로 오버레이를 닫는다
 */
public class OverlayKeyListener implements View.OnKeyListener {
    private final SsPatcher patcher;
    private final RelativeLayout root;

    OverlayKeyListener(SsPatcher patcher, EventInfo eventInfo, RelativeLayout root) {
        this.patcher = patcher;
        this.root = root;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        // Both the down and the up of Back are consumed so the activity never sees them, but only
        // the up closes the overlay, so one press closes it once.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            patcher.dismissOverlay(root);
        }
        return true;
    }
}
