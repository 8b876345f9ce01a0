/*
 * Final state: closes the progress dialog, then tells the complete listener if one is set.
 */
package kr.co.sysavan.sspatcher;

public class EndTask implements Runnable {
    private final SsPatcher patcher;

    EndTask(SsPatcher patcher) {
        this.patcher = patcher;
    }

    @Override
    public void run() {
        if (!patcher.enter(UpdateState.StateEnd)) {
            return;
        }

        patcher.dismissProgress();

        if (patcher.completeListener != null) {
            patcher.completeListener.onComplete();
        }
    }
}
