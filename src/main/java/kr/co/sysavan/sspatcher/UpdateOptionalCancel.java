/*
 * Logs an update_cancel event tagged optional and dismisses the dialog; unlike the forced dialog's
 * cancel, no patcher listener is called.
 */
package kr.co.sysavan.sspatcher;

import android.content.DialogInterface;

public class UpdateOptionalCancel implements DialogInterface.OnClickListener {
    UpdateOptionalCancel(SsPatcher patcher) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Analytics.getInstance().logEvent("update_cancel", "type", "optional");
        dialog.dismiss();
    }
}
