/*
 * Called by EndTask after the progress dialog is dismissed, when patching finishes.
 */
package kr.co.sysavan.sspatcher;

public interface CompleteListener {
    void onComplete();
}
