/*
 * First step of a run: it marks the run started, shows a progress dialog when an activity is set,
 * and moves on to the airplane check.
 */
package kr.co.sysavan.sspatcher;

import android.app.ProgressDialog;

/**
 * 패치 시작: 진행 다이얼로그 표시
 */
public class StateBeginTask implements Runnable {
    private final SsPatcher patcher;

    StateBeginTask(SsPatcher patcher) {
        this.patcher = patcher;
    }

    @Override
    public void run() {
        // Set before anything else so that the worker threads' started checks pass; cancelling the
        // dialog clears it to stop them.
        patcher.started = true;
        patcher.enter(UpdateState.StateBegin);

        // With checks disabled the run ends at once, without a dialog.
        if (patcher.isCheckDisabled()) {
            patcher.setState(UpdateState.StateEnd);
            return;
        }

        if (patcher.activity != null) {
            ProgressDialog dialog = new ProgressDialog(patcher.activity);

            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setMessage(patcher.activity.getString(R.string.sspatcher_patcher_updating_now));
            dialog.setCancelable(patcher.cancelable);
            dialog.setOnCancelListener(d -> {
                patcher.started = false;
                patcher.dismissProgress();

                if (patcher.cancelListener != null) {
                    patcher.cancelListener.onCancel();
                }
            });
            dialog.show();
            // Kept so that dismissProgress can close it later.
            patcher.progressDialog = dialog;
        }

        patcher.setState(UpdateState.StateCheckAirplainMode);
    }
}
