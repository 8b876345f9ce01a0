package kr.co.sysavan.sspatcher;

/**
 * Callback taking an UpdateState; the example prints each one.
 */
public interface ProgressListener {
    void onProgress(UpdateState state);
}
