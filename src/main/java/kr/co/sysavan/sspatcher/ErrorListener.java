/*
 * Callback taking an error message; the example treats it as the end of a run.
 */
package kr.co.sysavan.sspatcher;

public interface ErrorListener {
    void onError(String message);
}
