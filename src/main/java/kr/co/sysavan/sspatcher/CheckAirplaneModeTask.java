/*
 * Stops the patch with the airplane_mode error when the global airplane setting is on, and
 * otherwise moves on to the network check.
 */
package kr.co.sysavan.sspatcher;

import android.provider.Settings;

public class CheckAirplaneModeTask implements Runnable {
    private final SsPatcher patcher;

    CheckAirplaneModeTask(SsPatcher patcher) {
        this.patcher = patcher;
    }

    @Override
    public void run() {
        if (!patcher.enter(UpdateState.StateCheckAirplainMode)) {
            return;
        }

        // The setting defaults to 0 when absent, and 0 counts as off.
        if (Settings.Global.getInt(patcher.application.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0) {
            patcher.fail("airplane_mode");
        } else {
            patcher.setState(UpdateState.StateCheckNetwork);
        }
    }
}
