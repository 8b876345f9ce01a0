package kr.co.sysavan.sspatcher;

/**
 * Progress display styles; a bar is the only one.
 */
public enum ProgressType {
    ProgressBarType
}
