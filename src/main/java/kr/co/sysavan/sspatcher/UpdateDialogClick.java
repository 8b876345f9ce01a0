/*
 * Logs an update_click analytics event tagged force, then hands off to patcher.moveToAppStore to
 * open the store.
 */
package kr.co.sysavan.sspatcher;

import android.content.DialogInterface;

/**
 * 강제 업데이트 다이얼로그의 업데이트 버튼
 */
public class UpdateDialogClick implements DialogInterface.OnClickListener {
    private final SsPatcher patcher;

    UpdateDialogClick(SsPatcher patcher) {
        this.patcher = patcher;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Analytics.getInstance().logEvent("update_click", "type", "force");
        patcher.moveToAppStore();
    }
}
