/*
 * Holds an event popup's type, texts, target url, a file's checksum and local path, and the OK and
 * close tap rectangles.
 */
package kr.co.sysavan.sspatcher;

import android.graphics.Rect;

/**
 * 이벤트 팝업 정보
 */
public class DialogInfo {
    public DialogType type;
    public String title;
    public String message;
    public String okButton;
    public String closeButton;
    public String url;
    public String checksum;
    public String localPath;
    public Rect okRect;
    public Rect closeRect;

    DialogInfo(SsPatcher patcher) {
    }
}
