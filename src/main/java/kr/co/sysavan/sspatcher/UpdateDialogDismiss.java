/*
 * Whatever closes the dialog, a button or a cancel, this listener passes the activity captured at
 * construction to patcher.exitApp.
 */
package kr.co.sysavan.sspatcher;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * 강제 업데이트 다이얼로그가 닫히면 게임을 종료
 */
public class UpdateDialogDismiss implements DialogInterface.OnDismissListener {
    private final SsPatcher patcher;
    private final Activity activity;

    UpdateDialogDismiss(SsPatcher patcher, Activity activity) {
        this.patcher = patcher;
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        patcher.exitApp(activity);
    }
}
