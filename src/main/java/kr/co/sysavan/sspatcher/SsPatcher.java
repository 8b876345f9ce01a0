/*
 * Runs an app's patch-and-promotion flow from one shared instance. The host calls setApplication,
 * then initialize or initializeWithExtra to build the version URL, then setActivity and start.
 * start records timing and enters StateBegin. Each setState call queues the matching task on the
 * main-thread handler, and those tasks carry the flow through the network checks, the version and
 * list downloads, diffing and file download. The parsed versionInfo then feeds checkUpdate, which
 * shows update and notice dialogs, and showPromotion, which shows the first active event as an
 * alert or an image overlay. enter and fail report to the progress and error listeners.
 */
package kr.co.sysavan.sspatcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kr.co.sysavan.sspatcher.view.ImageDialogView;

/**
 * 패처 클래스
 */
public class SsPatcher {
    private final String versionFileName = "version.json";

    String url = null;

    /**
     * Last state passed to setState.
     */
    private UpdateState state = UpdateState.StateNone;

    Application application = null;
    Activity activity = null;

    private String cmsId = null;
    private String appStoreUrl = null;

    /**
     * Bound to the main looper, so every task that setState posts runs on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    VersionInfo versionInfo = null;
    FileChecker stateListener = null;
    FileChecker fileChecker = null;

    DownloadListener downloadListener= null;

    EventCallback eventCallback = null;
    CancelListener cancelListener = null;
    ProgressListener progressListener = null;
    CompleteListener completeListener = null;
    ErrorListener errorListener = null;

    ImageDownloader downloader = null;

    /**
     * Starts true and is cleared by fail. After that, enter returns false and later fail calls do
     * nothing; no method here sets it back to true.
     */
    boolean started = true;
    boolean cancelable = true;

    ProgressDialog progressDialog = null;
    /**
     * The app's versionName as a double, set by initializeWithExtra and compared in checkUpdate.
     * It stays 0.0 when no parse succeeds.
     */
    double version = 0.0;

    private static SsPatcher instance = null;
    private DbHelper dbHelper = null;
    boolean foreground = false;
    boolean enabled = true;

    /**
     * Set by checkUpdate when a forced-update or notice dialog is shown, and reset by start.
     */
    private boolean updateShown = false;

    ProgressType progressType = ProgressType.ProgressBarType;

    boolean noticeEnabled = true;

    NoticeListener noticeListener = null;

    boolean dismissible = false;

    /**
     * Loaded, or stored for the first time, by initFirstLaunchTime during start.
     */
    private long firstLaunchTime = 0;
    private boolean checkDisabled = false;

    private long startTime = System.currentTimeMillis();

    /**
     * Overlay that holds the current image promotion. Its tag keeps the view that had focus before
     * the overlay appeared.
     */
    private RelativeLayout overlayLayout = null;

    /**
     * The constructor is private, so this lazily created instance is the only one callers get.
     */
    public static SsPatcher
    getInstance() {
        if (instance == null) {
            instance = new SsPatcher();
        }

        return instance;
    }

    private SsPatcher() {

    }

    /**
     * 현재 네트워크 종류를 리턴
     * @param context application context
     * @return 네트워크 종류 @see NetworkType
     */
    static public NetworkType networkTypeOf(Context context) {

        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(
                Context.CONNECTIVITY_SERVICE );

        if (cm == null) {
            return NetworkType.None;
        }

        NetworkInfo info = cm.getActiveNetworkInfo();

        if (info == null) {
            return NetworkType.None;
        }

        int type = info.getType();
        int subType = info.getSubtype();

        // Any Wi-Fi connection counts as Wifi. A mobile connection counts as ThreeG whenever its
        // subtype is known, whatever that subtype is. Everything else, including an unknown mobile
        // subtype, is None.
        if (type == ConnectivityManager.TYPE_WIFI) {
            return NetworkType.Wifi;

        } else if (type == ConnectivityManager.TYPE_MOBILE && subType != TelephonyManager.NETWORK_TYPE_UNKNOWN) {
            return NetworkType.ThreeG;

        } else {
            return NetworkType.None;
        }
    }

    /**
     * Builds a VersionInfo from the version JSON text and keeps only events that match this
     * device's time zone and language. A JSONException anywhere makes the whole result null rather
     * than partly filled.
     */
    VersionInfo parseVersionInfo(String data) {

        VersionInfo result = new VersionInfo(this);

        JSONObject json;

        // The language is lowercased with the US locale so the default locale's casing rules can't
        // change it.
        String language = Locale.getDefault().getLanguage().toLowerCase(Locale.US);
        // Raw UTC offset in seconds, without daylight saving; for example, UTC+9 gives 32400.
        int timezone = TimeZone.getDefault().getRawOffset()/1000;

        try {

            json = new JSONObject(data);

            JsonHelper obj = new JsonHelper(this, json, language);

            // Missing keys take the defaults given here; for example, an absent version becomes
            // -1.
            result.version = obj.getInt("version", -1);
            result.notice = obj.getString("notice", "");

            // listData
            JsonHelper list = obj.getObject("listdata");

            // listdata is optional; without it the list fields are left as VersionInfo built them.
            if (list != null) {
                result.listUrl = list.getString("url", "");
                result.checksum = list.getString("checksum", "");
                result.localPath = list.getString("localpath", "");
            }

            // app info
            JsonHelper app = obj.getObject("app_info");
            result.appNotice = app.getString("notice", "");
            result.appVersion = app.getDouble("version", -1);
            // Only the value 1 means forced; 0, a missing key or any other number means not
            // forced.
            result.forceUpdate = (app.getInt("force_update", 0) == 1);
            result.updateUrl = app.getString("update_url", "");
            result.actionLogCount = app.getInt("action_log_cnt_per_once", 0);

            // events
            JSONArray events = obj.getArray("event");

            // Stays null when the JSON has no event array; showPromotion and prefetchImages treat
            // that as no events.
            result.events = null;

            if (events != null) {

                ArrayList<EventInfo> eventList = new ArrayList<EventInfo>();

                for(int i=0; i<events.length(); i++) {

                    JSONObject object = events.getJSONObject(i);

                    JsonHelper elem = new JsonHelper(this, object, language);

                    // Each of the two checks adds one when it passes or when its list is absent,
                    // and the event is kept only when the count reaches 2. For example, an event
                    // with timezone [32400] and no language list is kept on a UTC+9 device
                    // whatever its language.
                    int matchCount = 0;

                    // region check
                    JSONArray timezones = elem.getArray("timezone");

                    if (timezones != null) {
                        for(int j=0; j<timezones.length(); j++) {
                            int offset = timezones.getInt(j);

                            if (offset == timezone) {
                                matchCount++;
                                break;
                            }
                        }
                    }
                    else {
                        matchCount++;
                    }

                    // language check
                    JSONArray languages = elem.getArray("language");

                    if (languages != null) {
                        for (int j=0; j < languages.length(); j++) {
                            String code = languages.getString(j);

                            if (code.compareToIgnoreCase(language) == 0) {
                                matchCount++;
                                break;
                            }
                        }
                    }
                    else {
                        matchCount++;
                    }

                    if (matchCount == 2) {

                        EventInfo info = new EventInfo();

                        // region check succeeded
                        info.eventId = elem.getString("event_id");
                        info.startDate = elem.getString("start_date");
                        info.endDate = elem.getString("end_date");
                        info.url = elem.getString("url", "");
                        info.urlInApp = elem.getBoolean("url_in_app", false);

                        // Defaults used when the event has no condition object.
                        info.checkScheme = null;
                        info.installed = "not";
                        info.runInstalledApp = false;
                        info.paid = "both";

                        JsonHelper condition = elem.getOptionalObject("condition");

                        if (condition != null) {
                            info.checkScheme = condition.getString("check_scheme", null);
                            info.installed = condition.getString("installed", "not");
                            info.runInstalledApp = condition.getBoolean("run_installed_app", false);
                            info.paid = condition.getString("paid", "both");
                        }

                        JsonHelper dialog = elem.getObject("dialog");

                        String type = dialog.getString("type");

                        info.dialog = new DialogInfo(this);

                        // Any dialog type other than image, compared ignoring case, is treated as
                        // an alert.
                        if (type.compareToIgnoreCase("image") == 0) {
                            info.dialog.type = DialogType.Image;

                            JsonHelper image = dialog.getObject("image");

                            info.dialog.localPath = image.getString("localpath");
                            info.dialog.checksum= image.getString("checksum");
                            info.dialog.url = image.getString("url");

                            // ok rect
                            JSONArray okArray = dialog.getArray("ok_rect");

                            // close rect
                            JSONArray closeArray = dialog.getRequiredArray("close_rect");

                            // close_rect is required, but ok_rect may be absent, which leaves
                            // okRect null.
                            if (okArray != null) {

                                // The arrays hold x, y, width and height and become left, top,
                                // right and bottom; for example, [10, 20, 100, 50] gives Rect(10,
                                // 20, 110, 70).
                                info.dialog.okRect = new Rect(okArray.getInt(0),
                                        okArray.getInt(1),
                                        okArray.getInt(0) + okArray.getInt(2),
                                        okArray.getInt(1) + okArray.getInt(3));
                            }

                            info.dialog.closeRect = new Rect(closeArray.getInt(0),
                                    closeArray.getInt(1),
                                    closeArray.getInt(0) + closeArray.getInt(2),
                                    closeArray.getInt(1) + closeArray.getInt(3));
                        }
                        else {
                            info.dialog.type = DialogType.Alert;

                            info.dialog.title = dialog.getString("title");
                            info.dialog.message = dialog.getString("message");
                            info.dialog.okButton = dialog.getString("ok_btn", "");
                            info.dialog.closeButton = dialog.getString("close_btn");
                        }

                        // exposure
                        JsonHelper expose = elem.getObject("expose");

                        String expType = expose.getString("type");

                        // A type other than these three leaves exposeType untouched.
                        if (expType.compareToIgnoreCase("period") == 0) {
                            info.exposeType = ExposeType.Period;
                        }
                        else if (expType.compareToIgnoreCase("times") == 0) {
                            info.exposeType = ExposeType.Times;
                        }
                        else if (expType.compareToIgnoreCase("until_ok") == 0) {
                            info.exposeType = ExposeType.UntilOk;
                        }

                        info.value = expose.getValue("value");

                        eventList.add(info);
                    }
                }
                result.events = eventList;
            }
        } catch (JSONException e) {
            // Any JSON error discards the events already parsed along with everything else.
            result = null;
        }

        return result;
    }

    void updateProgress(int complete, int total) {

        // Does nothing without a progress dialog or when the type isn't ProgressBarType. Otherwise
        // it shows complete out of total with the updating message.
        if (progressDialog == null) {
            return;
        }

        if (progressType == ProgressType.ProgressBarType) {
            progressDialog.setMessage(application.getString(R.string.sspatcher_patcher_updating_now));
            progressDialog.setMax(total);
            progressDialog.setProgress(complete);
        }
    }

    /**
     * 네트워크 연결 상태 리턴
     * @param context application context
     * @return 연결 상태
     */
    public static boolean
    isNetworkConnected(Context context) {

        // Returns false when there is no connectivity service or active network. Otherwise it
        // reports whether the active network is connected.
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE );

        if (cm == null) {
            return false;
        }

        NetworkInfo info = cm.getActiveNetworkInfo();

        return (info != null && info.isConnected());
    }

    // 설치 처음 일 경우
    private void initFirstLaunchTime() {
        SharedPreferences preferences = getPreferences();

        // A missing stored time means this is the first run. Now is saved, or a day earlier when
        // the skipped-first-check flag is already present. Later runs read the saved value back.
        if (preferences.contains("info_first_launched_time_millis") == false) {

            // 처음 실행이거나 설치 되었을 경우의 시간
            firstLaunchTime = System.currentTimeMillis();

            // 첫 이벤트 체크를 건너뛴 경우 하루 전으로 설정
            if (preferences.contains("flag_skipped_first_check_event") == true) {
                firstLaunchTime -= DateUtils.DAY_IN_MILLIS;
            }

            SharedPreferences.Editor editor = preferences.edit();

            editor.putLong("info_first_launched_time_millis", firstLaunchTime);

            // commit writes synchronously, so the value is stored before start moves on.
            editor.commit();

        }
        else {
            firstLaunchTime = preferences.getLong("info_first_launched_time_millis", System.currentTimeMillis());
        }
    }

    private SharedPreferences getPreferences() {
        // All patcher preferences live in the private sspatcher file.
        return application.getSharedPreferences("sspatcher", Context.MODE_PRIVATE);
    }

    public Dialog createAlertDialog(final EventInfo eventInfo) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setMessage(eventInfo.dialog.message);
        builder.setTitle(eventInfo.dialog.title);

        // A button is added only when its label is non-empty. The OK, close and cancel actions
        // each go to their own handler with the event, and the OK handler also gets the event URL.
        if (TextUtils.isEmpty(eventInfo.dialog.okButton) == false) {

            builder.setPositiveButton(eventInfo.dialog.okButton, new PositiveAlertClick(this, eventInfo, eventInfo.url));
        }

        if (TextUtils.isEmpty(eventInfo.dialog.closeButton) == false) {

            builder.setNegativeButton(eventInfo.dialog.closeButton, new NegativeAlertClick(this, eventInfo));
        }

        builder.setOnCancelListener(new AlertCancelClick(this, eventInfo));

        return builder.create();
    }

    public String toText(byte[] buffer) {

        // Decodes with the platform default charset. With a null buffer it reads the file at
        // versionInfo.localPath, so versionInfo must be set by then.
        if (buffer != null) {
            return new String(buffer);
        }
        else {
            File file = FileUtil.getFile(versionInfo.localPath);
            return FileUtil.readText(file);
        }
    }

    /**
     * 이것을 호출해야 함
     * @param activity 현재 실행중인 액티비티 인스턴스
     */
    public void setActivity(Activity activity){

        this.activity = activity;
    }

    /**
     * 이것을 호출해야 함
     * @param application
     */
    public void setApplication(Application application)
    {
        // Must run before initialize and start. The application set here is used for preferences,
        // package info and Analytics, and the DbHelper made here is what getDatabase needs.
        this.application = application;

        AppInitializer.init(this.application);

        dbHelper = new DbHelper(this.application);

        // CMSID는 Analytics.init()에서 설정된다.
    }

    /**
     * 오버레이 제거
     * @param parent 오버레이를 포함하는 RelativeLayout 레이아웃
     */
    public void dismissOverlay(RelativeLayout parent)
    {
        if (overlayLayout != null)
        {
            // showPromotion stored the previously focused view here. Focus goes back to it, and a
            // failure is only logged so the overlay is still removed.
            Object previousFocus = overlayLayout.getTag();

            if (previousFocus != null && previousFocus instanceof View)
            {
                try
                {
                    ((View)previousFocus).requestFocus();
                }
                catch (Throwable e)
                {
                    Log.e("sspatcher", "", e);
                }
            }

            overlayLayout.setVisibility(View.GONE);
            overlayLayout.removeAllViews();

            parent.removeView(overlayLayout);
        }

        // Cleared even when there was no overlay, so the next showPromotion starts fresh.
        overlayLayout = null;
    }

    public void setCancelable2(Boolean cancelable) {
        // Unboxes the Boolean, so a null argument throws NullPointerException.
        this.cancelable = cancelable;
    }

    /**
     * CMSID 설정 (필수)
     * @param cmsId CMS에서 발급한 유니크 번호
     * @param appStoreUrl 앱스토어 URL
     */
    public void
    initialize(String cmsId, String appStoreUrl) {
        this.initializeWithExtra(cmsId, appStoreUrl, null);
    }

    /**
     * CMSID 설정 (필수)
     * @param cmsId CMS에서 발급한 유니크 번호
     * @param appStoreUrl 앱스토어 URL
     * @param extra App 내부에서 사용하고자 하는 데이터
     */
    public void
    initializeWithExtra(String cmsId, String appStoreUrl, String extra) {

        DebugLog.debug("sspatcher", String.format("CMSID:%s", cmsId));

        // The application must already be set, because Analytics init and the package lookup below
        // both use it.
        this.cmsId = cmsId;
        this.appStoreUrl = appStoreUrl;

        // Analytics
        Analytics.getInstance().init(application, this.cmsId, this.appStoreUrl, extra);

        // 현재 버전 얻기
        String versionString;

        try {
            PackageInfo packageInfo = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);

            versionString = packageInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {

            DebugLog.error("sspatcher", e.getMessage());

            // An unknown package falls back to 0.0, which then skips the second parse as well.
            versionString = "0.0";

        }

        try
        {
            // A plain name like 1.5 parses directly; anything that fails becomes 0.0 and gets the
            // second try below.
            this.version = Double.valueOf(versionString);
        }
        catch(NumberFormatException e)
        {
            this.version = 0.0;
        }

        // 두번째 시도, 1.2.3 -> 1.23 버전으로 변환
        if (this.version == 0.0)
        {
            try
            {
                final String normalized = versionString.replace(",", ".");

                int firstIndex = normalized.indexOf(".");
                int lastIndex = normalized.lastIndexOf(".");

                // Needs at least two dots, the first not at index 0. For 1.2.3, firstIndex is 1,
                // the tail .2.3 loses its dots, and 1 + . + 23 gives 1.23. A name like 1,2,3
                // becomes 1.2.3 first and ends the same way. Anything that still fails leaves
                // version at 0.0.
                if (firstIndex > 0 && lastIndex > 0 && firstIndex != lastIndex)
                {
                    String newVersion = normalized.substring(0, firstIndex) + "." + normalized.substring(firstIndex).replace(".", "");

                    this.version = Double.valueOf(newVersion);
                }
            }
            catch (Exception e)
            {
            }
        }


        // URL 생성
        String aid = Analytics.getInstance().getDeviceId("unknown");

        // The sspatcher.url system property, if set, replaces the default pattern. The first %s
        // gets the CMS id and the second the device id, whose default is unknown.
        this.url = String.format(System.getProperty("sspatcher.url", "http://files.example/app/version/%s_%s"), this.cmsId, aid);
    }

    /**
     * 패쳐 과정에서 에러 시 콜백
     * @param listener
     */
    public void setErrorListener(ErrorListener listener) {
        errorListener = listener;
    }

    /**
     * 패쳐 과정에서 notice 정보 얻는 경우 콜백
     * @param listener
     */
    public void setNoticeListener(NoticeListener listener) {
        noticeListener = listener;
    }

    /**
     * 패치 과정에서 상태가 바뀌는 경우 호출
     * @param listener
     */
    public void setProgressListener(ProgressListener listener) {
        progressListener = listener;
    }

    /**
     * 패치 과정 완료 시 콜백
     * @param listener
     */
    public void setCompleteListener(CompleteListener listener) {
        completeListener = listener;
    }


    /**
     * 패치 과정 취소 시 콜백
     * @param listener
     */
    public void setCancelListener(CancelListener listener) {
        cancelListener = listener;
    }

    /**
     * 다운로드 완료 시 또는 취소 시에 호출
     * @param listener
     */
    public void setDownloadListener(DownloadListener listener) {
        downloadListener = listener;
    }

    // 스테이트 변경
    public void setState(UpdateState state) {

        // Each known state queues its task on the main handler instead of running it now.
        // StateNone and any other state queue nothing but are still recorded. When this is called
        // on the main thread, the field below is assigned before the queued task can run.
        switch (state) {
            case StateBegin:
                handler.post(new StateBeginTask(this));
                break;
            case StateCheckAirplainMode:
                handler.post(new CheckAirplaneModeTask(this));
                break;
            case StateCheckNetwork:
                handler.post(new CheckNetworkTask(this));
                break;
            case StateDownloadVersion:
                handler.post(new DownloadVersionTask(this));
                break;
            case StateDownloadList:
                handler.post(new DownloadListTask(this));
                break;
            case StateDiffList:
                handler.post(new DiffListTask(this));
                break;
            case StateCheckFileAndDownload:
                handler.post(new CheckFileAndDownloadTask(this));
                break;
            case StateEnd:
                handler.post(new EndTask(this));
                break;
            default:
                break;
        }

        this.state = state;
    }

    /**
     * Stored for the state tasks; nothing in this class reads it.
     */
    public void setForeground(boolean fore) {

        this.foreground = fore;
    }

    public boolean showPromotion(RelativeLayout root, boolean force) {

        // 버전 정보가 없으면 promotion 을 보여줄 수 없다
        if (versionInfo == null) {

            return false;
        }

        if (versionInfo.events == null) {

            return false;
        }

        SharedPreferences preferences = getPreferences();

        // Any earlier overlay is removed first, so at most one image overlay is ever attached.
        dismissOverlay(root);

        // current time
        long curTime = System.currentTimeMillis();

        // 이벤트 순회하면서 dialog가 보여져야 하는 것이 없는지 체크
        for (EventInfo info : versionInfo.events) {

            // must be valid
            if (info.isActive(curTime, force) == false) {

                // Events that isActive rejects for the current time and the force flag are
                // skipped. The first event that passes and can be displayed is shown, and the loop
                // ends there.
                continue;
            }

            // 상태가 보여줄 수 있어야 함
            if (info.dialog.type == DialogType.Alert) {

                // Alert events always show. markShown runs only once the dialog is on screen, and
                // the method returns true.
                Dialog dialog = createAlertDialog(info);
                dialog.show();

                // mark!
                info.markShown();

                return true;

            } else {

                ImageDialogView dialog = createImageDialog(info);

                // A null image dialog means the file is missing or could not be decoded; the loop
                // then moves on, so a later event may be shown instead.
                if (dialog != null) {

                    // Only rects present in the JSON get click handlers. Each handler gets the
                    // root so it can dismiss the overlay.
                    if (info.dialog.okRect != null) {

                        dialog.setRectListener(info.dialog.okRect, new OkRectClick(this, info, root, info.url));
                    }

                    if (info.dialog.closeRect != null) {

                        dialog.setRectListener(info.dialog.closeRect, new CloseRectClick(this, info, root));
                    }

                    // on layout
                    View v = activity.getCurrentFocus();

                    // The view focused before this point is kept as the overlay's tag, so
                    // dismissOverlay can give focus back.
                    overlayLayout = new RelativeLayout(activity);
                    // Alpha 0xAF, which is 175 of 255, darkens the screen behind the image.
                    overlayLayout.setBackgroundColor(Color.argb(0xAF, 0x00, 0x00, 0x00));

                    // The image view must already carry RelativeLayout params; they are reused
                    // with a centring rule.
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)dialog.getLayoutParams();

                    // centered
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);

                    overlayLayout.addView(dialog, params);

                    // root 에 추가
                    root.addView(overlayLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

                    // The overlay takes focus so that its key listener receives key events while
                    // it is shown.
                    overlayLayout.setFocusableInTouchMode(true);
                    overlayLayout.setFocusable(true);
                    overlayLayout.requestFocus();
                    overlayLayout.setTag(v);

                    overlayLayout.setOnClickListener(new OverlayClick(this));
                    overlayLayout.setOnKeyListener(new OverlayKeyListener(this, info, root));

                    // mark!
                    info.markShown();

                    return true;
                }
            }
        }

        // No event was active, or none could be displayed.
        return false;
    }

    public ImageDialogView createImageDialog(EventInfo eventInfo) {

        // Returns null when the local image file does not exist or when decoding throws. Otherwise
        // the decoded bitmap is wrapped in a new view for the current activity.
        File imageFile = FileUtil.getFile(eventInfo.dialog.localPath);

        if (imageFile.exists() == true) {

            // load image
            Bitmap image = null;

            try
            {
                image = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
            }
            catch (Throwable t)
            {
                DebugLog.error("sspatcher", "", t);

                return null;
            }

            return new ImageDialogView(activity, image);
        }

        return null;
    }

    public final FileChecker getFileChecker() {
        return fileChecker;
    }

    /**
     * Dismiss
     * @param enabled true/false
     */
    public void setDismissible(boolean enabled) {
        dismissible = enabled;
    }

    /**
     * 서버 버전이 더 높으면 업데이트 다이얼로그, notice 가 있으면 공지 다이얼로그를 표시
     * @param activity 현재 액티비티
     * @return 강제 업데이트 다이얼로그를 표시한 경우 false, 그 외 true
     */
    public boolean
    checkUpdate(final Activity activity) {
        if (versionInfo != null) {

            // Versions are compared as truncated thousandths. For example, a local 1.25 gives 1250
            // and a server 1.5 gives 1500, so an update dialog follows.
            int currentVersion = (int)(this.version * 1000);
            int serverVersion = (int)(versionInfo.appVersion * 1000);

            // Forced path: the server is newer and either force_update is set or a list URL exists
            // with no fileChecker. It shows a cancelable update dialog whose cancel and dismiss
            // handlers take over, and returns false at once, so no notice is shown.
            if (currentVersion < serverVersion && (versionInfo.forceUpdate == true || (TextUtils.isEmpty(versionInfo.listUrl) == false && fileChecker == null))) {

                // dialog
                AlertDialog updateDlg = new AlertDialog.Builder(activity)
                        .setTitle(R.string.sspatcher_notice_dlg_title)
                        .setMessage(versionInfo.appNotice)
                        .setPositiveButton(R.string.sspatcher_dlg_update, new UpdateDialogClick(this))
                        .setCancelable(true)
                        .setOnCancelListener(new UpdateDialogCancel(this))
                        .create();

                updateDlg.setOnDismissListener(new UpdateDialogDismiss(this, activity));

                updateDlg.show();

                updateShown = true;

                return false;
            }

            // optional update
            if (currentVersion < serverVersion && versionInfo.forceUpdate == false) {
                // dialog
                new AlertDialog.Builder(activity).setTitle(R.string.sspatcher_notice_dlg_title)
                        .setMessage(versionInfo.appNotice)
                        .setPositiveButton(R.string.sspatcher_dlg_update, new UpdateOptionalClick(this))
                        .setNegativeButton(R.string.sspatcher_dlg_cancel, new UpdateOptionalCancel(this))
                        .setCancelable(true).show();

                // Optional path: the server is newer but not forced. The dialog offers update and
                // cancel, and the notice below may still open on top of it.
                updateShown = false;
            }

            // show notice
            if (TextUtils.isEmpty(versionInfo.notice) == false) {
                // dialog
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.sspatcher_notice_dlg_title)
                        .setMessage(versionInfo.notice)
                        .setPositiveButton(R.string.sspatcher_dlg_confirm, new NoticeConfirmClick(this))
                        .show();

                // Showing a notice sets the flag again, even after the optional dialog cleared it.
                updateShown = true;
            }
        }

        // Also reached when versionInfo is null, in which case no dialog is shown.
        return true;
    }

    /**
     * force 없이 프로모션 표시
     *
     * @param root 오버레이를 추가할 RelativeLayout 뷰
     * @return 표시 여부
     */
    public boolean
    showPromotionWithDefault(RelativeLayout root) {
        return showPromotion(root, false);
    }

    SQLiteDatabase getDatabase(boolean readOnly) {
        SQLiteDatabase db;

        // dbHelper is created in setApplication, so that call must come first.
        if (readOnly == true) {

            db = dbHelper.getReadableDatabase();
        } else {

            db = dbHelper.getWritableDatabase();
        }

        return db;
    }

    public final VersionInfo getVersionInfo() {
        return versionInfo;
    }

    /**
     * 앱 종료 진행
     * @param context 전달할 컨텍스트
     */
    public void
    exitApp(Context context) {
        // The activity is moved back and finished, then the process is killed by its own pid.
        if (activity != null) {
            activity.moveTaskToBack(true);

            activity.finish();
            activity = null;
        }

        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * 현재 NetworkType
     * @return 현재 네트워크 상태
     */
    public NetworkType
    getNetworkType() {
        return SsPatcher.networkTypeOf(this.application);
    }

    /**
     * 체크 비활성화 설정
     * @param disabled true/false
     */
    public void setCheckDisabled(boolean disabled) {
        checkDisabled = disabled;
    }

    /**
     * 네트워크 연결 상태
     * @return 현재 네트워크 연결 상태 true/false
     */
    public boolean
    isConnected() {
        return SsPatcher.isNetworkConnected(this.application);
    }

    /**
     * Image pre download
     */
    public void prefetchImages() {

        // Needs versionInfo and the downloader that start creates. Only image dialogs with a URL,
        // a checksum and a local path are queued, each with the last flag set to true.
        if (versionInfo.events != null) {

            for(EventInfo info : versionInfo.events) {

                if (info.dialog.type != DialogType.Image) {
                    continue;
                }

                if (info.dialog.url == null || info.dialog.localPath == null || info.dialog.checksum == null) {

                    continue;
                }

                downloader.download(info.dialog.url, info.dialog.checksum, info.dialog.localPath, true);
            }
        }

        // The state advances even when nothing was queued.
        setState(UpdateState.StateCheckFileAndDownload);
    }

    /**
     * 스토어로 이동 시도
     */
    public void
    moveToAppStore() {
        boolean launched = false;

        String packageName = application.getPackageName();

        // findMarket turns the CMS id into a market code. Codes 2 to 5 launch by package name,
        // code 0 only logs, and any other code launches with appStoreUrl.
        int marketType = StoreLauncher.findMarket(cmsId);

        switch(marketType) {

            case 2:
            case 3:
            case 4:
            case 5:
                launched = StoreLauncher.launch(this.application, marketType, packageName, true, false);
                break;

            case 0:
                Log.e("sspatcher", "moveToAppStore findMarketFromCMSID return NONE");
                break;

            default:
                launched = StoreLauncher.launch(this.application, marketType, this.appStoreUrl, true, false);
                break;
        }

        // This also runs for code 0, since nothing was launched there.
        if (!launched)
        {
            Analytics.getInstance().logEvent("patcher_error", "msg", "update_method_unsupported");
        }
    }

    public void start() {

        // Returns quietly until setApplication has run.
        if (application == null) {

            DebugLog.debug("sspatcher", "application not set");

            return;
        }

        // url is built only by initialize or initializeWithExtra, so one of them must run before
        // start.
        if (url == null) {

            DebugLog.debug("sspatcher", "url not set");

            return;
        }

        updateShown = false;

        // Each start creates a new downloader and resets the timing before the flow begins.
        downloader = new ImageDownloader(this);
        startTime = System.currentTimeMillis();

        // first launch time
        initFirstLaunchTime();

        // Runs only after the first-launch time is loaded, so the queued tasks can read it.
        setState(UpdateState.StateBegin);
    }

    public ImageDownloader getDownloader() {
        return downloader;
    }

    long getFirstLaunchTime() {
        return this.firstLaunchTime;
    }

    public boolean isCheckDisabled() {
        return checkDisabled;
    }

    // 상태 task 시작: 진행 중이면 ProgressListener 에 알림
    boolean enter(UpdateState state) {
        // State tasks call this on entry. The progress listener hears about a state only while the
        // flow is running, and the return value tells the task whether to continue.
        if (started && progressListener != null) {
            progressListener.onProgress(state);
        }
        return started;
    }

    void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    // 에러: 진행 종료
    void fail(String message) {
        // Has an effect only while started is true, so repeated failures report once.
        if (!started) {
            return;
        }
        // Cleared first, so that calls made from the listener or later tasks see the flow as
        // stopped.
        started = false;
        dismissProgress();

        Analytics.getInstance().logEvent("patcher_error", "msg", message);

        if (errorListener != null) {
            errorListener.onError(message);
        }
    }
}
