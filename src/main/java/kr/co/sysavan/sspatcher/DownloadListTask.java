/*
 * Fetches the file list named by the version document, checked against its checksum, on a worker
 * thread and turns it into a FileChecker. Success stores the checker and moves to StateDiffList;
 * any failure reports list_checksum.
 */
package kr.co.sysavan.sspatcher;

import android.text.TextUtils;

/**
 * 리스트 문서: 로컬 사본의 MD5 가 같으면 그것을, 아니면 받아서 확인 후 저장
 */
public class DownloadListTask implements Runnable {
    private final SsPatcher patcher;

    DownloadListTask(SsPatcher patcher) {
        this.patcher = patcher;
    }

    @Override
    public void run() {
        if (!patcher.enter(UpdateState.StateDownloadList)) {
            return;
        }

        final VersionInfo info = patcher.versionInfo;

        // With no list url there are no files to check, so it goes straight to image prefetch.
        if (TextUtils.isEmpty(info.listUrl)) {
            patcher.prefetchImages();
            return;
        }

        new Thread(() -> {
            FileChecker checker = null;

            try {
                if (patcher.downloader.download(info.listUrl, info.checksum, info.localPath, false)) {
                    checker = new FileChecker(patcher.toText(null));
                }
            } catch (Exception e) {
                // Parse errors also end up here, so a malformed list is reported as list_checksum
                // too.
                DebugLog.error("sspatcher", info.listUrl, e);
            }

            final FileChecker result = checker;

            patcher.handler.post(() -> {
                if (result == null) {
                    patcher.fail("list_checksum");
                } else {
                    patcher.fileChecker = result;
                    patcher.setState(UpdateState.StateDiffList);
                }
            });
        }).start();
    }
}
