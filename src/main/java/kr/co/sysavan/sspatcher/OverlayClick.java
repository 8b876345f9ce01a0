/*
 * Closes the overlay when its dim area is tapped, but only while the patcher is dismissible; the
 * tapped view's parent is the layout that gets removed, so it must be a RelativeLayout.
 */
package kr.co.sysavan.sspatcher;

import android.view.View;
import android.widget.RelativeLayout;

/**
 * 어두운 오버레이 영역 터치: dismissible 이면 닫는다
 */
public class OverlayClick implements View.OnClickListener {
    private final SsPatcher patcher;

    OverlayClick(SsPatcher patcher) {
        this.patcher = patcher;
    }

    @Override
    public void onClick(View v) {
        if (patcher.dismissible) {
            patcher.dismissOverlay((RelativeLayout) v.getParent());
        }
    }
}
