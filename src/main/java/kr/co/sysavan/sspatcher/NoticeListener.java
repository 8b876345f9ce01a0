/*
 * Gets the version document's notice text; it is called only when that text is non-empty.
 */
package kr.co.sysavan.sspatcher;

public interface NoticeListener {
    void onNotice(String notice);
}
