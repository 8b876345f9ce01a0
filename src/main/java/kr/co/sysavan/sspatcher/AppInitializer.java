/*
 * Roots FileUtil paths in the app's files directory; run it before any FileUtil file access.
 */
package kr.co.sysavan.sspatcher;

import android.app.Application;

public class AppInitializer {
    public static void init(Application application) {
        FileUtil.root = application.getFilesDir();
    }
}
