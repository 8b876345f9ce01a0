/*
 * Downloads the version document from patcher.url on a worker thread, decodes it as UTF-8 and
 * parses it, then returns to the main thread. A failed fetch or parse reports version_invalid;
 * otherwise it stores the VersionInfo, passes on any notice, and moves to StateDownloadList.
 */
package kr.co.sysavan.sspatcher;

import android.text.TextUtils;

import java.nio.charset.StandardCharsets;

/**
 * 버전 문서를 받아 파싱
 */
public class DownloadVersionTask implements Runnable {
    private final SsPatcher patcher;

    DownloadVersionTask(SsPatcher patcher) {
        this.patcher = patcher;
    }

    @Override
    public void run() {
        if (!patcher.enter(UpdateState.StateDownloadVersion)) {
            return;
        }

        new Thread(() -> {
            VersionInfo info = null;

            try {
                info = patcher.parseVersionInfo(new String(FileUtil.download(patcher.url), StandardCharsets.UTF_8));
            } catch (Exception e) {
                DebugLog.error("sspatcher", patcher.url, e);
            }

            final VersionInfo result = info;

            patcher.handler.post(() -> {
                // A cancel during the download drops the result without an error or a state
                // change.
                if (!patcher.started) {
                    return;
                }
                if (result == null) {
                    patcher.fail("version_invalid");
                    return;
                }

                patcher.versionInfo = result;

                // The notice goes out only when notices are enabled, a listener is set and the
                // text is non-empty.
                if (patcher.noticeEnabled && patcher.noticeListener != null && !TextUtils.isEmpty(result.notice)) {
                    patcher.noticeListener.onNotice(result.notice);
                }

                patcher.setState(UpdateState.StateDownloadList);
            });
        }).start();
    }
}
