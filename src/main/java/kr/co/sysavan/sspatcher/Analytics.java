/*
 * Lazily created singleton that keeps the CMS id passed to init and writes named events to the
 * debug log, tagged with that id.
 */
package kr.co.sysavan.sspatcher;

import android.app.Application;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * 이벤트 기록. 코드에 분석 서버 주소가 없으므로 DebugLog 로 남긴다.
 */
public class Analytics {
    private static Analytics instance = null;

    private Application application = null;
    private String cmsId = null;
    private String appStoreUrl = null;
    private String extra = null;

    /**
     * Created on first use, so it can exist before init runs; cmsId shows as null in the log until
     * init is called.
     */
    public static Analytics getInstance() {
        if (instance == null) {
            instance = new Analytics();
        }
        return instance;
    }

    public void init(Application application, String cmsId, String appStoreUrl, String extra) {
        this.application = application;
        this.cmsId = cmsId;
        this.appStoreUrl = appStoreUrl;
        this.extra = extra;
    }

    // 기기의 ANDROID_ID, 없으면 def
    public String getDeviceId(String def) {
        // Needs init first, because it reads the stored application's content resolver; an empty
        // or missing id yields def.
        String id = Settings.Secure.getString(application.getContentResolver(), Settings.Secure.ANDROID_ID);

        return TextUtils.isEmpty(id) ? def : id;
    }

    public void logEvent(String name, String key, String value) {
        DebugLog.info("sspatcher", String.format("analytics cmsId=%s %s %s=%s", cmsId, name, key, value));
    }
}
