/*
 * Checks connectivity after the airplane check: a connected device goes on to the version
 * download, otherwise the patch fails with network_disconnected.
 */
package kr.co.sysavan.sspatcher;

public class CheckNetworkTask implements Runnable {
    private final SsPatcher patcher;

    CheckNetworkTask(SsPatcher patcher) {
        this.patcher = patcher;
    }

    @Override
    public void run() {
        if (!patcher.enter(UpdateState.StateCheckNetwork)) {
            return;
        }

        if (patcher.isConnected()) {
            patcher.setState(UpdateState.StateDownloadVersion);
        } else {
            patcher.fail("network_disconnected");
        }
    }
}
