/*
 * Called after the user cancels the progress dialog, once patching has been stopped and the dialog
 * dismissed.
 */
package kr.co.sysavan.sspatcher;

public interface CancelListener {
    void onCancel();
}
