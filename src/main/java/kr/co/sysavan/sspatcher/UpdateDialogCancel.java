/*
 * Runs when the forced-update dialog is cancelled: logs update_cancel tagged force, then calls the
 * patcher's cancelListener only when one is set.
 */
package kr.co.sysavan.sspatcher;

import android.content.DialogInterface;

public class UpdateDialogCancel implements DialogInterface.OnCancelListener {
    private final SsPatcher patcher;

    UpdateDialogCancel(SsPatcher patcher) {
        this.patcher = patcher;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Analytics.getInstance().logEvent("update_cancel", "type", "force");

        if (patcher.cancelListener != null) {
            patcher.cancelListener.onCancel();
        }
    }
}
