/*
 * Downloads the files that FileChecker marked as changed, one at a time on a worker thread, and
 * posts progress to the main thread after each. A failed file ends the loop and reports
 * file_download; finishing every file moves to StateEnd.
 */
package kr.co.sysavan.sspatcher;

/**
 * FileChecker 가 찾은 파일을 하나씩 받는다
 */
public class CheckFileAndDownloadTask implements Runnable {
    private final SsPatcher patcher;

    CheckFileAndDownloadTask(SsPatcher patcher) {
        this.patcher = patcher;
    }

    @Override
    public void run() {
        if (!patcher.enter(UpdateState.StateCheckFileAndDownload)) {
            return;
        }

        final FileChecker checker = patcher.fileChecker;

        // No checker means there is nothing to compare, so the patch ends at once.
        if (checker == null) {
            patcher.setState(UpdateState.StateEnd);
            return;
        }

        new Thread(() -> {
            final int total = checker.changed.size();
            boolean success = true;

            // Stops at the first failure or once a cancel clears started; for example, with three
            // files where the second fails, it posts 1/3 and 2/3, then the error.
            for (int i = 0; i < total && success && patcher.started; i++) {
                String[] file = checker.changed.get(i);
                final int done = i + 1;

                success = patcher.downloader.download(file[0], file[1], file[2], false);
                patcher.handler.post(() -> patcher.updateProgress(done, total));
            }

            final boolean result = success;

            patcher.handler.post(() -> {
                if (!result) {
                    patcher.fail("file_download");
                } else if (patcher.started) {
                    patcher.setState(UpdateState.StateEnd);
                }
            });
        }).start();
    }
}
