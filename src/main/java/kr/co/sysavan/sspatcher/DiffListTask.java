/*
 * Compares the list's files with the local copies on a worker thread, then starts image prefetch
 * on the main thread if the patch is still running. It uses the fileChecker that DownloadListTask
 * stored before entering this state.
 */
package kr.co.sysavan.sspatcher;

public class DiffListTask implements Runnable {
    private final SsPatcher patcher;

    DiffListTask(SsPatcher patcher) {
        this.patcher = patcher;
    }

    @Override
    public void run() {
        if (!patcher.enter(UpdateState.StateDiffList)) {
            return;
        }

        final FileChecker checker = patcher.fileChecker;

        new Thread(() -> {
            checker.diff();
            patcher.handler.post(() -> {
                if (patcher.started) {
                    patcher.prefetchImages();
                }
            });
        }).start();
    }
}
