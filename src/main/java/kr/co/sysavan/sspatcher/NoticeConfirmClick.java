/*
 * Closes the notice dialog when its confirm button is pressed, with no other effect.
 */
package kr.co.sysavan.sspatcher;

import android.content.DialogInterface;

public class NoticeConfirmClick implements DialogInterface.OnClickListener {
    NoticeConfirmClick(SsPatcher patcher) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
