/*
 * Update button of the optional-update dialog: logs update_click tagged optional, then opens the
 * store through patcher.moveToAppStore, the same call the forced button makes.
 */
package kr.co.sysavan.sspatcher;

import android.content.DialogInterface;

public class UpdateOptionalClick implements DialogInterface.OnClickListener {
    private final SsPatcher patcher;

    UpdateOptionalClick(SsPatcher patcher) {
        this.patcher = patcher;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Analytics.getInstance().logEvent("update_click", "type", "optional");
        patcher.moveToAppStore();
    }
}
