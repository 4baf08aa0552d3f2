/*
 * Runs a queue of file downloads for a Unity game on Android, one request at a time through the
 * DownloadManager with a one-thread pool. Unity calls the static UnityBackgroundDownload* methods,
 * which forward to a singleton created on first use. Tasks sit in downloadDataDict keyed by URL,
 * and unfinished ones are queued in downloadUrlList, whose head is the task that start, pause and
 * speed changes act on. DownlocalCallback turns start, progress, error and success events into
 * DownloadData updates and moves on to the next URL after each success. A connectivity receiver
 * and the focus hook pause and resume the head by network type, cellular permission and speed
 * limit, and a progress notification appears only in the background. InitDownloadManager must run
 * before the rest, since it sets the context, manager, callbacks and receiver they use.
 */
package com.jalderio.mus.backgrounddownload;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.huawei.hms.network.file.api.GlobalRequestConfig;
import com.huawei.hms.network.file.api.Progress;
import com.huawei.hms.network.file.api.RequestConfig;
import com.huawei.hms.network.file.api.Response;
import com.huawei.hms.network.file.api.Result;
import com.huawei.hms.network.file.api.exception.NetworkException;
import com.huawei.hms.network.file.core.FileManagerException;
import com.huawei.hms.network.file.download.api.DownloadManager;
import com.huawei.hms.network.file.download.api.FileRequestCallback;
import com.huawei.hms.network.file.download.api.GetRequest;
import com.jalderio.mus.newplugin.PluginCallback;
import com.jalderio.mus.util.Logger;
import com.unity3d.player.UnityPlayer;

import java.io.Closeable;
import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class BackgroundDownloadMgr {

    /**
     * Singleton shared by every static entry point, created on the first GetInstance call.
     */
    private static BackgroundDownloadMgr m_instance;
    private Context context;
    private BackgroundDownloadConnectReceiver connectReceiver;
    /**
     * Set at the end of InitDownloadManager, so later init calls return at once and keep the first
     * manager and receiver.
     */
    private boolean hadInit = false;
    private boolean showLog = false;
    /**
     * Ordered queue of URLs still to download; index 0 is the active task. Tasks added as done
     * never enter it, and onSuccess removes each URL as it completes.
     */
    private List<String> downloadUrlList = new ArrayList<String>();
    /**
     * Every added task, done or not, keyed by URL; progress and size totals for the notification
     * are summed over all of it.
     */
    private Map<String, DownloadData> downloadDataDict = new HashMap<String, DownloadData>();
    /**
     * Makes LoadResumeData run once, on the first StartDownload after init or after
     * DestroyDownloadAll resets it.
     */
    private boolean hadLoadResumeData = false;
    private DownloadManager downloadManager;
    /**
     * StartDownload sets this before its network check, so it stays true while a start is held for
     * lack of a suitable network.
     */
    private boolean isDownloading = false;
    NotificationManager notificationManager;
    /**
     * Used both to create the channel on API 26+ and to tag each notification with it.
     */
    String channelId = "amld_download_channel";
    private String downloadDoneTitle = "ダウンロード完了";
    private String downloadDoneTips = "ゲームに戻って奇蹟の旅を始めよう";

    /**
     * When false, only network type 1 (Wi-Fi or Ethernet) lets the head task run.
     */
    private boolean allowsCellularAccess = true;
    /**
     * Set when the head task was stopped or held because the network was unsuitable;
     * OnNetworkChange clears it and resumes once a suitable network is reported.
     */
    private boolean isNetworkChangePause = false;
    /**
     * 0 means no limit. The limit only applies while the app has focus; requests built or
     * restarted in the background run unlimited.
     */
    private int speedLimit = 0;
    /**
     * Set when SetSpeedLimit pauses the running request; the status callback sees it on the next
     * event, clears it and resumes, so onStart can apply the new limit.
     */
    private boolean isChangeSpeedPause = false;

    private boolean isAppFocus = true;//当前应用是否在前台
    private boolean isInBackgroundPause = false;//在后台时是否暂停了

    /**
     * Last type passed to OnNetworkChange: 0 mobile, 1 Wi-Fi or Ethernet, -1 none. StartDownload
     * reads it to decide whether to hold the start.
     */
    private int networkState;

    private DownlocalCallback downlocalCallback;
    /**
     * Read only inside InitDownloadManager, so changing it after init has no effect on the
     * existing manager.
     */
    private String quichHint;
    /**
     * One-shot timer that rechecks the network after a network error; CancelTimer stops and drops
     * it.
     */
    private Timer timer;

    /**
     * Invoked by DownlocalCallback after each status change; only the speed-limit resume path acts
     * on it.
     */
    private DownloadStatusCallBack downloadStatusCallBack;

    //总体进度
    private long totalSize;
    /**
     * speed holds the latest rate from onProgress, treated as bytes per second by
     * UpdateNotification, and zeroed on pause or error. totalSize above is the sum of fileSize
     * over all tasks, rebuilt only in LoadResumeData.
     */
    private long speed;

    /**
     * Lets callers check for the singleton without creating it.
     */
    public static boolean Exist() {
        return m_instance != null;
    }

    public static BackgroundDownloadMgr GetInstance() {
        if (m_instance == null) {
            m_instance = new BackgroundDownloadMgr();
        }
        return m_instance;
    }

    /**
     * Builds the manager with a one-thread pool, so only one request transfers at a time, roots
     * files in the activity's external files directory, and creates the callbacks, notification
     * channel and connectivity receiver. The context is UnityPlayer.currentActivity, so this needs
     * a live activity.
     */
    public void InitDownloadManager() {
        if (hadInit) {
            return;
        }

        this.context = UnityPlayer.currentActivity;
        Log.d("UnityBackgroundDownload", "currentActivity");
        GlobalRequestConfig.Builder builderConfig = DownloadManager.newGlobalRequestConfigBuilder();
        builderConfig.threadPoolSize(1);
        Log.d("UnityBackgroundDownload", "newGlobalRequestConfigBuilder");
        // A QUIC hint is passed only when one was set and is non-empty.
        if (quichHint != null && !quichHint.isEmpty()) {
            List<String> list = new ArrayList<String>();
            list.add(quichHint);
            builderConfig.quicHints(list);
        }
        GlobalRequestConfig globalRequestConfig = builderConfig.build();
        Log.d("UnityBackgroundDownload", "华为下载加速服务");

        String rootPath = "";
        // getExternalFilesDir can return null, making getPath throw; the exception is caught and
        // logged.
        try {
            rootPath = context.getExternalFilesDir(null).getPath();
        } catch (Exception e) {
            Logger.d("J后台下载，获取下载路径错误 : " + e.getMessage(), false, showLog);
        }


        downloadManager = new DownloadManager.Builder("amldDownloadManager")
                .fileRootDir(rootPath)
                .commonConfig(globalRequestConfig)
                .build(this.context);

        downlocalCallback = new DownlocalCallback();
        Log.d("UnityBackgroundDownload", "DownlocalCallback");
        // Called from onStart, onException and onSuccess. It acts only after SetSpeedLimit paused
        // the request: the pause event arrives here, the flag is cleared, and ResumeDownload goes
        // through StartDownload to resumeRequest, where onStart rebuilds the request with the
        // current limit.
        this.downloadStatusCallBack = new DownloadStatusCallBack() {
            @Override
            public void CallBack(DownloadStatus status) {
                Logger.d("J后台下载，下载状态回调 : " + status + " ， isDownloading ： " + isDownloading + " ， isChangeSpeedPause ： " + isChangeSpeedPause, false, showLog);
                if (isChangeSpeedPause) {//之前是限速暂停，需要恢复下载
                    isChangeSpeedPause = false;
                    Logger.d("J后台下载，恢复限速下载 : " + status + " ， isDownloading ： " + isDownloading + " ， isChangeSpeedPause ： " + isChangeSpeedPause, false, showLog);
                    ResumeDownload();
                }
            }
        };
        // The notification manager is set up before the receiver is registered, since network
        // events lead to notification updates.
        InitNotification();
        InitConnectReceiver();

        hadInit = true;
        Log.d("UnityBackgroundDownload", "DownlocalOver");
    }

    public void SetQuichHint(String pQuichHint) {
        quichHint = pQuichHint;
    }

    /**
     * A channel is required for notifications on API 26 and later; it is created with low
     * importance so updates make no sound.
     */
    private void InitNotification() {
        notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, "amld", NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    public void SetShowLog(boolean pShowLog) {
        showLog = pShowLog;
    }

    //设置下载完成通知的标题和副标题，用|分隔
    public void SetDownloadDoneTips(String tips) {
        // Expects "title|text": "A|B" sets title A and text B, "A|B|C" ignores C, and a string
        // without a bar leaves both defaults unchanged.
        if (tips == null || tips.isEmpty()) {
            return;
        }
        String[] ss = tips.split("\\|");
        if (ss.length >= 2) {
            downloadDoneTitle = ss[0];
            downloadDoneTips = ss[1];
        }
    }

    /**
     * While downloading with a positive limit, SetSpeedLimit(-1) pauses and resumes the request so
     * onStart reapplies the focus-based limit: the stored limit in front, unlimited in the
     * background. Returning to the front also removes the progress notification.
     */
    public synchronized void OnAppFocus(boolean isFocus) {
        isAppFocus = isFocus;
        if (isDownloading && speedLimit > 0) {
            if (isFocus) {
                SetSpeedLimit(-1);
            } else {
                SetSpeedLimit(-1);
            }
        }
        if (isDownloading && isFocus) {
            CancelNotification();
        }

        // A network pause that happened in the background was not reported then; it is reported as
        // state 0 once the app is back in front.
        if (isAppFocus && isInBackgroundPause) {//如果回到前台，并且被后台暂停了
            isInBackgroundPause = false;
            PluginCallback.Sendunity3dSetDownloadState(0);
        }
    }


    /**
     * Removes the single notification that UpdateNotification posts under the same id.
     */
    public void CancelNotification() {
        if (notificationManager == null) {
            return;
        }
        notificationManager.cancel(666);

    }

    /**
     * Posts or replaces the progress notification, but only while downloading in the background.
     * With an empty queue it shows the done title and text, tells Unity through
     * Sendunity3dResumeDownload, and omits the progress bar.
     */
    public synchronized void UpdateNotification() {
        if (!isDownloading || notificationManager == null || isAppFocus) {//只有在后台并且正在下载时，才会发送通知
            Log.d("UnityBackgroundDownload", "isDownloading");
            return;
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        String title = "リソースダウンロード中...";
        int progress = 0;
        String text = "";
        if (downloadUrlList.size() <= 0) {
            title = downloadDoneTitle;
            text = downloadDoneTips;
            progress = 100;
            PluginCallback.Sendunity3dResumeDownload();
        } else {
            // Picks KB/S or MB/S and rounds to one decimal: 1536000 gives 1500 KB, above 1024 so
            // 1.46 MB, rounded to 1.5MB/S.
            float floatSpeed = speed / 1024f;
            String speedUnit = "KB/S";
            if (floatSpeed > 1024) {
                floatSpeed /= 1024f;
                speedUnit = "MB/S";
            }
            floatSpeed = new BigDecimal(floatSpeed).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();

            // Sums finishedSize over every task, including those added as done (set to their full
            // fileSize), so the bar shows progress of the whole set.
            long l_filesize = 0;
            if (downloadDataDict.size() > 0) {
                for (DownloadData d : downloadDataDict.values()) {
                    l_filesize += d.finishedSize;
                }
            }
            float filesize = l_filesize;
            // Scales finished bytes through KB, MB and GB with two decimals: 3221225472 bytes
            // gives 3145728 KB, 3072 MB, then 3.0GB.
            float total = l_filesize / 1024f;
            String totalUnit = "KB";
            if (total > 1024) {
                total /= 1024f;
                totalUnit = "MB";
            }
            if (total > 1024) {
                total /= 1024f;
                totalUnit = "GB";
            }
            total = new BigDecimal(total).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();

            // totalSize is only rebuilt in LoadResumeData, so tasks added after the first start
            // are not counted here until it runs again.
            float allsize = this.totalSize / 1024f;
            String allsizeUnit = "KB";
            if (allsize > 1024) {
                allsize /= 1024f;
                allsizeUnit = "MB";
            }
            if (allsize > 1024) {
                allsize /= 1024f;
                allsizeUnit = "GB";
            }
            allsize = new BigDecimal(allsize).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();

            text = String.format("%s%s %s%s/%s%s", floatSpeed, speedUnit, total, totalUnit, allsize, allsizeUnit);
            // Truncates to a whole percent: 300 MB done of 1200 MB total gives 0.25 times 100, so
            // 25.
            progress = (int) (filesize / this.totalSize * 100);
        }
        try {
            builder.setContentTitle(title);
            builder.setContentText(text);
            // Looks the icon up by name among mipmap resources.
            int iconId = GetdrawableByName("ic_stat_ic_notification", context);
            builder.setSmallIcon(iconId);
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), iconId));
            builder.setWhen(System.currentTimeMillis());
            builder.setAutoCancel(true);
            // Tapping the notification reopens the activity with its current intent;
            // FLAG_IMMUTABLE is required on recent Android versions.
            builder.setContentIntent(PendingIntent.getActivity(context, 0, UnityPlayer.currentActivity.getIntent(), PendingIntent.FLAG_IMMUTABLE));

            // No bar is added at 100, so the done notification shows only its text.
            if (progress < 100) {
                builder.setProgress(100, progress, false);
            }
            if (Build.VERSION.SDK_INT >= 26) {
                builder.setCategory("msg");
                builder.setChannelId(channelId);
            }
            // Posting under the same id replaces the previous notification instead of adding
            // another.
            notificationManager.notify(666, builder.build());
        } catch (Exception e) {
            Logger.d("J后台下载，推送失败 : " + e.getMessage(), false, showLog);
        }
    }


    /**
     * Despite its name it looks in mipmap; getIdentifier returns 0 when no resource has that name.
     */
    public static int GetdrawableByName(String sDrawableName, Context mContext) {
        return getIdByName(sDrawableName, "mipmap", mContext);
    }

    static int getIdByName(String className, String type, Context mContext) {
        return mContext.getResources().getIdentifier(className, type, mContext.getPackageName());
    }

    /**
     * Each connectivity broadcast runs UpdateNetworkType, which passes the mapped network type to
     * OnNetworkChange.
     */
    private void InitConnectReceiver() {
        connectReceiver = new BackgroundDownloadConnectReceiver();
        IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        this.context.registerReceiver(connectReceiver, intentFilter);
    }

    /**
     * 网络切换，WIFI <-  -> 移动网络 -> 无网络
     *
     * @param type 0-移动网络  1-WIFI   -1-无网络
     */
    public synchronized void OnNetworkChange(int type) {
        Logger.d("J后台下载 : OnNetworkChange : " + type + " ， isDownloading ： " + isDownloading + " ， allowsCellularAccess ： " + allowsCellularAccess + " , isNetworkChangePause : " + isNetworkChangePause, false, showLog);
        // Stored even when nothing is queued, so the next StartDownload checks the latest network.
        networkState = type;
        if (downloadUrlList.size() <= 0) {
            return;
        }

        // A running download is paused when the network is gone, or when it is mobile and cellular
        // use is off. PauseDownload(false) keeps the auto-resume flags, and isNetworkChangePause
        // marks it to resume when a suitable network returns.
        boolean isResume = false;
        //正在下载，并且不允许移动网络下载而当前不是WIFI、或者网络断开，暂停下载，等待网络恢复后自动继续
        if (isDownloading && (!allowsCellularAccess && type != 1 || type == -1)) {
            Logger.d("J后台下载，1 网络断开WiFI，暂停下载 , isNetworkChangePause : " + isNetworkChangePause, false, showLog);
            PauseDownload(false);
            isNetworkChangePause = true;
            Logger.d("J后台下载，2 网络断开WiFI，暂停下载 , isNetworkChangePause : " + isNetworkChangePause, false, showLog);
            // In front, Unity is told the download stopped (state 0); in the background this is
            // deferred through isInBackgroundPause until OnAppFocus(true).
            if (isAppFocus) {
                PluginCallback.Sendunity3dSetDownloadState(0);
            } else {
                isInBackgroundPause = true;
            }
        }
        //处于网络断开状态下，如果连接了WIFI，自动恢复下载
        if (isNetworkChangePause) {//网络断开移动网络，并且类型不是移动网络 或者 允许移动网络下载，继续下载
            // Example: cellular off and a pause on mobile; a later type 1 resumes, another type 0
            // keeps waiting, and with cellular on any type but -1 resumes.
            if (type != -1 && (type == 1 || allowsCellularAccess)) {
                Logger.d("J后台下载，网络链接WiFI，继续下载", false, showLog);
                isResume = true;
            }
        }
        //网络下载失败，如果下载失败的是因为之前的网络断开连接的，继续下载
        if (isDownloading && type != -1) {
            // onException stores these codes while leaving isDownloading true, so any later report
            // of a usable network resumes the head. errorCode stays set until Reset or ResetState,
            // and StartDownload returns early while the status is Downloading.
            DownloadData downloadData = GetDownloadData(downloadUrlList.get(0));
            if (downloadData != null && (downloadData.errorCode == 10000300 || downloadData.errorCode == 10000403)) {
                Logger.d("J后台下载，因为网络切换导致失败，重新下载 : " + downloadData.url, false, showLog);
                isResume = true;
            }
        }

        // Resumes with force because the network-error path leaves isDownloading true, and
        // StartDownload without force would return at once.
        if (isResume) {
            isNetworkChangePause = false;
            ResumeDownload(isResume);
            if (isAppFocus) {
                PluginCallback.Sendunity3dSetDownloadState(1);
            }
        }
    }

    /**
     * Rereads the current network so the new rule pauses or resumes the head task right away.
     */
    public synchronized void SetAllowsCellularAccess(boolean allow) {
        if (allowsCellularAccess != allow) {
            allowsCellularAccess = allow;
            connectReceiver.UpdateNetworkType(context);
        }
    }

    /**
     * 设置当前限速值，-1表示沿用当前限速值重新应用
     */
    public synchronized void SetSpeedLimit(int speed) {
        // Proceeds when the value changes, or when -1 is passed: -1 is never stored, so it always
        // reapplies the current limit. Example: limit 500000 and 500000 passed does nothing; -1
        // pauses and resumes the running request.
        if (speedLimit != speed || (speedLimit > 0 && speed == -1)) {//在正常下载速度下，或者在限速下
            Logger.d("J后台下载，1 设置限速 ： " + speed + " , " + speedLimit + " , isDownloading ：" + isDownloading, false, showLog);
            if (speed != -1) {
                speedLimit = speed;//维护速度
            }
            // When not downloading, only the stored value changes; StartDownload and onStart use
            // it for the next request.
            if (isDownloading) {
                if (downloadUrlList.size() <= 0) {
                    return;
                }
                DownloadData downloadData = GetDownloadData(downloadUrlList.get(0));
                if (downloadData == null) {
                    return;
                }
                Logger.d("J后台下载，2 设置限速 ： " + speed + " , " + speedLimit + " , status ：" + downloadData.status + " , isChangeSpeedPause : " + isChangeSpeedPause, false, showLog);
                //正在下载时先暂停，在状态回调中按新的限速恢复下载
                if (downloadData.status == DownloadStatus.Downloading) {
                    isChangeSpeedPause = true;
                    PauseDownload(false);
                    Logger.d("J后台下载，3 设置限速 暂停： " + speed + " , " + speedLimit + " , status ：" + downloadData.status + " , isChangeSpeedPause : " + isChangeSpeedPause, false, showLog);
                }
            }
        }
    }

    /**
     * 加载断点续传数据
     */
    public void LoadResumeData() {
        // Matches requests the manager still holds to known tasks by URL and attaches their id and
        // request so CanResume lets StartDownload continue them. Requests with no matching task
        // are cancelled. Both totals are then reset.
        List<GetRequest> requests = downloadManager.getAllRequests();
        if (requests != null) {
            Logger.d("J后台下载 : 开始加载恢复数据 : " + requests.size(), false, showLog);
            for (int i = 0; i < requests.size(); i++) {
                GetRequest getRequest = requests.get(i);
                String url = getRequest.getUrl();
                long id = getRequest.getId();
                DownloadData downloadData = GetDownloadData(url);
                if (downloadData != null) {
                    downloadData.id = id;
                    downloadData.request = getRequest;
                } else {
                    downloadManager.cancelRequest(id);
                }
            }
        } else {
            Logger.d("J后台下载 : 开始加载恢复数据 : 没有恢复数据", false, showLog);
        }

        totalSize = 0;
        speed = 0;
        if (downloadDataDict != null && downloadDataDict.size() > 0) {
            for (DownloadData d : downloadDataDict.values()) {
                totalSize += d.fileSize;
            }
        }
    }

    /**
     * Returns null for a URL that was never added or has been destroyed.
     */
    public synchronized DownloadData GetDownloadData(String url) {
        if (downloadDataDict.containsKey(url)) {
            return downloadDataDict.get(url);
        }
        return null;
    }

    //添加一个下载任务，如果已存在则更新数据，不会重复添加
    public synchronized void AddDownload(String url, String filePath, long fileSize, boolean done) {
        // Re-adding a URL updates its path, size and status in place. Passing done marks it
        // finished but does not take it out of the queue if already queued; otherwise the status
        // goes back to Idle while id and request stay, so CanResume can still continue it.
        DownloadData downloadData = GetDownloadData(url);
        if (downloadData == null) {
            downloadData = new DownloadData();
        }
        downloadData.url = url;
        downloadData.filePath = filePath;
        downloadData.fileSize = fileSize;
        if (done) {
            downloadData.status = DownloadStatus.Done;
            downloadData.finishedSize = fileSize;
            downloadData.progress = 100;
        } else {
            downloadData.status = DownloadStatus.Idle;
            if (!downloadUrlList.contains(url)) {
                downloadUrlList.add(url);
            }
        }
        // An existing entry was already changed in place above, so only new entries are stored.
        if (!downloadDataDict.containsKey(url)) {
            downloadDataDict.put(url, downloadData);
        }
    }

    public void StartDownload() {
        StartDownload(false);
    }

    /**
     * Starts or continues the head of the queue. force skips the already-running check and is used
     * when the head changes while isDownloading is still true: after a success, a retry or a
     * network resume.
     */
    public synchronized void StartDownload(boolean force) {
        Logger.d("J后台下载文件开始", false, showLog);
        if (isDownloading && !force) {
            Logger.d("J后台下载 : 重复调用开始，任务已经开始", false, showLog);
            return;
        }
        if (downloadUrlList.size() <= 0) {
            Logger.d("J后台下载 : 没有下载任务可开始", false, showLog);
            return;
        }
        if (!hadLoadResumeData) {
            LoadResumeData();
            hadLoadResumeData = true;
        }
        boolean needCreateReqeust = true;
        String url = downloadUrlList.get(0);
        DownloadData downloadData = GetDownloadData(url);
        if (downloadData == null) {
            return;
        }
        // Set before the network check, so a start held for lack of network still counts as active
        // and OnNetworkChange can resume it.
        isDownloading = true;
        isChangeSpeedPause = false;
        Logger.d("J后台下载文件开始, status: " + downloadData.status + " ， isDownloading ： " + isDownloading + " ， isChangeSpeedPause ： " + isChangeSpeedPause, false, showLog);
        // Reads as (cellular off and not Wi-Fi) or no network. Cellular on with state 0 proceeds;
        // cellular off with state 0 sets isNetworkChangePause and waits.
        if (!allowsCellularAccess && (networkState != 1) || networkState == -1) {//暂时默认没有网路就不让下载
            Logger.d("J后台下载文件开始, 不允许移动网络下载并且当前不是Wifi网络，暂停下载： " + downloadData.url, false, showLog);
            isNetworkChangePause = true;
            return;
        }
        // A request already running for the head is left alone; starting it again would duplicate
        // it.
        if (downloadData.status == DownloadStatus.Downloading) {
            Logger.d("J后台下载文件开始, 当前任务正在下载中，不要重复开始： " + downloadData.url, false, showLog);
            return;
        }
        Logger.d("J后台下载文件开始 ： " + downloadData.url + ",  id : " + downloadData.id + " , state : " + downloadData.status, false, showLog);
        // A resume failure cancels the held request and resets progress, then falls through to
        // build a new request from zero.
        if (downloadData.CanResume()) {//已有可恢复的请求，先尝试恢复下载
            Logger.d("J后台下载文件, 1开始恢复下载 ： " + downloadData.url + ",  id : " + downloadData.id + " , state : " + downloadData.status, false, showLog);
            Result result = downloadManager.resumeRequest(downloadData.request, downlocalCallback);
            Logger.d("J后台下载文件, 2开始恢复下载 ： " + downloadData.url + ",  id : " + downloadData.id + " , state : " + downloadData.status + ",  resultCode : " + result.getCode(), false, showLog);
            if (result.getCode() != Result.SUCCESS) {
                Logger.d("J后台下载文件, 恢复下载失败 ： " + downloadData.url + ",  id : " + downloadData.id + " , state : " + downloadData.status + ",  resultCode : " + result.getCode() + ",  resultMessage : " + result.getMessage(), false, showLog);
                downloadManager.cancelRequest(downloadData.id);
                downloadData.Reset();
            } else {
                needCreateReqeust = false;
            }
        }
        if (needCreateReqeust) {//没有可恢复的请求或恢复失败，创建新的下载请求
            Logger.d("J后台下载文件开始, 创建新的下载 ： " + downloadData.url, false, showLog);
            // New requests retry three times and get the stored limit only in front; onStart may
            // still rewrite the limit before the transfer begins.
            RequestConfig requestConfig = DownloadManager.newRequestConfigBuilder()
                    .retryTimes(3)
                    .build();
            GetRequest getRequest = DownloadManager.newGetRequestBuilder()
                    .filePath(downloadData.filePath)
                    .config(requestConfig)
                    .url(url)
                    .speedLimit(isAppFocus ? speedLimit : 0)//0-不限速
                    .build();

            downloadManager.start(getRequest, downlocalCallback);
        }

        // Shows progress at once when the start happens in the background; in front it returns
        // without posting.
        UpdateNotification();
    }

    /**
     * User pause: clears both auto-resume flags so neither a network change nor the speed-limit
     * callback restarts the task, stops any pending network recheck, and removes the notification.
     */
    public synchronized void PauseDownload() {
        Logger.d("J后台下载文件暂停，取消通知", false, showLog);
        isChangeSpeedPause = false;
        isNetworkChangePause = false;
        CancelTimer();
        PauseDownload(true);
    }

    /**
     * Internal pause used by the network and speed paths with false, keeping their flags and the
     * notification. The request's status becomes Pause later, when the pause event reaches
     * onException.
     */
    public synchronized void PauseDownload(boolean clearNotification) {
        Logger.d("J后台下载文件暂停", false, showLog);
        if (!isDownloading) {
            Logger.d("J后台下载 : 重复调用暂停，任务已经暂停", false, showLog);
            return;
        }
        if (clearNotification) {
            CancelNotification();
        }
        if (downloadUrlList.size() <= 0) {
            Logger.d("J后台下载 : 没有下载任务可暂停", false, showLog);
            return;
        }
        // speed is zeroed and the notification refreshed while isDownloading is still true, so a
        // background notification ends showing zero speed instead of vanishing.
        speed = 0;
        UpdateNotification();
        isDownloading = false;
        DownloadData downloadData = GetDownloadData(downloadUrlList.get(0));
        // No request to pause yet: the head has no id or has not reached Downloading.
        if (downloadData == null || downloadData.id == 0 || downloadData.status != DownloadStatus.Downloading) {
            return;
        }
        Logger.d("J后台下载文件暂停 ： " + downloadData.url, false, showLog);
        downloadManager.pauseRequest(downloadData.id);
    }

    public void ResumeDownload() {
        ResumeDownload(false);
    }

    /**
     * Clearing isInBackgroundPause stops OnAppFocus from later reporting a stopped state for an
     * earlier network pause.
     */
    public synchronized void ResumeDownload(boolean force) {
        isInBackgroundPause = false;
        Logger.d("J后台下载文件恢复", false, showLog);
        if (downloadUrlList.size() <= 0) {
            Logger.d("J后台下载 : 没有下载任务可恢复", false, showLog);
            return;
        }
        StartDownload(force);
    }

    /**
     * Pauses everything, cancels the URL's request if one exists, resets its progress and moves it
     * to the head of the queue. Reset keeps id and request, so StartDownload first tries
     * resumeRequest and builds a new request if that fails.
     */
    public synchronized void RetryDownload(String url, String filePath, long fileSize, boolean resumeNow) {
        Logger.d("J后台下载文件重试 : " + url, false, showLog);
        PauseDownload();
        DownloadData downloadData = GetDownloadData(url);
        if (downloadData != null) {
            if (downloadData.id != 0) {//先停止该任务，再清除该任务数据
                downloadManager.cancelRequest(downloadData.id);
            }
        } else {
            // An unknown URL is added as a new unfinished task so it can be retried.
            AddDownload(url, filePath, fileSize, false);
            downloadData = GetDownloadData(url);
        }
        downloadData.Reset();
        if (downloadUrlList.contains(url)) {
            downloadUrlList.remove(url);
        }
        // Adds at index 0 so this URL becomes the task StartDownload acts on.
        downloadUrlList.add(0, url);
        if (resumeNow) {
            StartDownload(true);
        }
    }

    public synchronized void CancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Drops the URL from both the queue and the dictionary; a started, unfinished request is
     * paused in the manager, not cancelled.
     */
    public synchronized void DestroyDownload(String url) {
        Logger.d("J后台下载文件销毁 : " + url, false, showLog);
        if (downloadUrlList.contains(url)) {
            downloadUrlList.remove(url);
        }
        if (downloadDataDict.containsKey(url)) {
            DownloadData downloadData = downloadDataDict.get(url);
            if (downloadData.id != 0 && downloadData.status != DownloadStatus.Done) {
                downloadManager.pauseRequest(downloadData.id);
            }
            downloadDataDict.remove(url);
        }
    }

    //销毁所有任务
    public synchronized void DestroyDownloadAll() {//清理资源
        CancelTimer();
        Logger.d("J后台下载文件销毁所有任务 : " + downloadUrlList.size(), false, showLog);
        if (downloadUrlList.size() > 0) {
            for (int i = 0; i < downloadUrlList.size(); i++) {
                DownloadData downloadData = GetDownloadData(downloadUrlList.get(i));
                if (downloadData == null || downloadData.id == 0 || downloadData.status != DownloadStatus.Downloading) {
                    continue;
                }
                downloadManager.pauseRequest(downloadData.id);
            }
        }
        isInBackgroundPause = false;
        downloadUrlList.clear();
        downloadDataDict.clear();
        hadLoadResumeData = false;
        isDownloading = false;
        //下面是网络和限速相关参数的初始化
        allowsCellularAccess = true;
        isNetworkChangePause = false;
        isChangeSpeedPause = false;
        networkState = 0;
        totalSize = 0;
        speed = 0;
        CancelNotification();
    }

    /**
     * The setters run before InitDownloadManager because the QUIC hint and log flag are read
     * during init.
     */
    public static void UnityBackgroundDownloadInit(String tips, String quickHint, boolean showLog) {
        GetInstance().SetShowLog(showLog);
        GetInstance().SetDownloadDoneTips(tips);
        GetInstance().SetQuichHint(quickHint);
        GetInstance().InitDownloadManager();
    }

    public static void UnityBackgroundDownloadSetQuichHint(String quickHint) {
        GetInstance().SetQuichHint(quickHint);
    }

    public static void UnityBackgroundDownloadSetDownloadDoneTips(String tips) {
        GetInstance().SetDownloadDoneTips(tips);
    }

    public static void UnityBackgroundDownloadAdd(String url, String filePath, long fileSize, boolean done) {
        GetInstance().AddDownload(url, filePath, fileSize, done);
    }

    /**
     * The static entry points below return isDownloading after acting, so Unity learns whether the
     * queue counts as active.
     */
    public static boolean UnityBackgroundDownloadGetState() {
        return GetInstance().isDownloading;
    }

    /**
     * Returns true even when the start is held for lack of a suitable network, because
     * StartDownload sets isDownloading before that check.
     */
    public static boolean UnityBackgroundDownloadStart() {
        GetInstance().StartDownload();
        return GetInstance().isDownloading;
    }

    /**
     * true keeps the auto-resume flags and the notification (PauseDownload(false)); false is a
     * full user pause.
     */
    public static boolean UnityBackgroundDownloadPause(boolean isNetworkChangePause) {
        if(isNetworkChangePause)
        {
            GetInstance().PauseDownload(false);
        }
        else
        {
            GetInstance().PauseDownload();
        }
        return GetInstance().isDownloading;
    }

    public static boolean UnityBackgroundDownloadResume() {
        GetInstance().ResumeDownload();
        return GetInstance().isDownloading;
    }

    public static boolean UnityBackgroundDownloadRetry(String url, String filePath, long fileSize, boolean resumeNow) {
        GetInstance().RetryDownload(url, filePath, fileSize, resumeNow);
        return GetInstance().isDownloading;
    }

    public static void UnityBackgroundDownloadSetAllowsCellularAccess(boolean allowsCellularAccess) {
        GetInstance().SetAllowsCellularAccess(allowsCellularAccess);
    }

    public static void UnityBackgroundDownloadSetSpeedLimit(int speedLimit) {
        GetInstance().SetSpeedLimit(speedLimit);
    }

    /**
     * Returns the enum ordinal, Idle 0 through Failed 4, so the Unity side must use the same
     * order; unknown URLs report Idle.
     */
    public static int UnityBackgroundDownloadGetStatus(String url) {
        DownloadData downloadData = GetInstance().GetDownloadData(url);
        if (downloadData != null) {
            return downloadData.status.ordinal();
        }
        return DownloadStatus.Idle.ordinal();
    }

    public static long UnityBackgroundDownloadGetDownloadSize(String url) {
        DownloadData downloadData = GetInstance().GetDownloadData(url);
        if (downloadData != null) {
            return downloadData.finishedSize;
        }
        return 0;
    }

    /**
     * Converts the 0 to 100 percentage to 0 to 1: 45 gives 0.45.
     */
    public static float UnityBackgroundDownloadGetProgress(String url) {
        DownloadData downloadData = GetInstance().GetDownloadData(url);
        if (downloadData != null) {
            return downloadData.progress / 100f;
        }
        return 0;
    }

    /**
     * Latest rate, zero while paused or after an error.
     */
    public static int UnityBackgroundDownloadGetSpeed() {
        return (int) GetInstance().speed;
    }

    /**
     * state is an ordinal of DownloadStatus; a value outside 0 to 4 throws
     * ArrayIndexOutOfBoundsException. Clearing id and request makes CanResume false, so the next
     * start builds a new request, while any request the manager holds is left as is.
     */
    public static void UnityBackgroundDownloadResetState(String url, int state) {
        DownloadData downloadData = GetInstance().GetDownloadData(url);
        if (downloadData != null) {
            downloadData.status = DownloadStatus.values()[state];
            downloadData.id = 0;
            downloadData.request = null;
            downloadData.errorCode = 0;
            downloadData.error = "";
        }
    }

    /**
     * Empty for unknown URLs; a no-space failure returns the fixed key set in onException.
     */
    public static String UnityBackgroundDownloadGetError(String url) {
        DownloadData downloadData = GetInstance().GetDownloadData(url);
        if (downloadData != null) {
            return downloadData.error;
        }
        return "";
    }

    public static void UnityBackgroundDownloadDestroy(String url) {
        GetInstance().DestroyDownload(url);
    }

    public static void UnityBackgroundDownloadDestroyAll() {
        GetInstance().DestroyDownloadAll();
    }







    /**
     * Inner receiver; it always forwards to the singleton rather than the enclosing instance.
     */
    public class BackgroundDownloadConnectReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            UpdateNetworkType(context);
        }

        //更新当前网络类型
        public void UpdateNetworkType(Context context) {
            // Maps mobile to 0 and Wi-Fi or Ethernet to 1; every other type, and any case with no
            // available active network, reports -1.
            if (context != null) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                if (info != null && info.isAvailable()) {
                    int type = info.getType();
                    switch (type) {
                        case ConnectivityManager.TYPE_MOBILE:
                            GetInstance().OnNetworkChange(0);
                            break;
                        case ConnectivityManager.TYPE_ETHERNET:
                        case ConnectivityManager.TYPE_WIFI:
                            GetInstance().OnNetworkChange(1);
                            break;
                        case ConnectivityManager.TYPE_BLUETOOTH:
                        case ConnectivityManager.TYPE_DUMMY:
                        case ConnectivityManager.TYPE_VPN:
                        case ConnectivityManager.TYPE_WIMAX:
                        default:
                            GetInstance().OnNetworkChange(-1);
                    }
                    return;
                }
            }
            // A null context or no usable network reports -1, which pauses a running download.
            GetInstance().OnNetworkChange(-1);
        }
    }


    public class DownlocalCallback extends FileRequestCallback {
        /**
         * Called when a request begins. It checks the request's limit against the current rules
         * and returns a rebuilt request when needed, then records id and request and marks the
         * task Downloading.
         */
        @Override
        public GetRequest onStart(GetRequest getRequest) {
            String url = getRequest.getUrl();
            DownloadData downloadData = GetDownloadData(url);
            if (downloadData != null) {
                int rSpeedLimit = getRequest.getSpeedLimit();
                // A limit of 1024 * 1024 * 1024 means unlimited here, so it is mapped back to 0
                // before comparing with speedLimit.
                if (rSpeedLimit == 1024 * 1024 * 1024) {
                    rSpeedLimit = 0;
                }
                //前台有限速或者后台不能大于0，如果和当前的不一样，重新限速
                if (rSpeedLimit != speedLimit || (!isAppFocus && rSpeedLimit > 0)) {
                    // Example: in front with limit 512000 and a request at 0, the request is
                    // rebuilt at 512000; in the background a request at 512000 is rebuilt
                    // unlimited.
                    rSpeedLimit = speedLimit > 0 && isAppFocus ? speedLimit : 1024 * 1024 * 1024;//1G是不限速
                    getRequest = getRequest.newBuilder().speedLimit(rSpeedLimit).build();
                }
                // The id and request stored here are what PauseDownload, DestroyDownload and
                // CanResume rely on.
                downloadData.id = getRequest.getId();
                downloadData.request = getRequest;
                downloadData.status = DownloadStatus.Downloading;
                Logger.d("J后台下载文件开始 : " + url + " , Id : " + downloadData.id, false, showLog);
                if (downloadStatusCallBack != null) {
                    downloadStatusCallBack.CallBack(downloadData.status);
                }
            }
            return getRequest;
        }

        /**
         * Updates the task's finished bytes, percentage and the shared speed, zeroing speed once
         * the task is marked paused, then refreshes the notification.
         */
        @Override
        public void onProgress(GetRequest getRequest, Progress progress) {
            String url = getRequest.getUrl();
            DownloadData downloadData = GetDownloadData(url);
            if (downloadData != null) {
                Logger.d("J后台下载文件进度 : " + url + " , 进度 : " + progress.getProgress(), false, showLog);
                downloadData.finishedSize = progress.getFinishedSize();
                downloadData.progress = progress.getProgress();
                if (downloadData.status == DownloadStatus.Pause) {
                    speed = 0;
                } else {
                    speed = progress.getSpeed();
                }
                UpdateNotification();
            }
        }

        @Override
        public void onException(GetRequest getRequest, NetworkException e, Response<GetRequest, File, Closeable> response) {
            // Maps the error code to a status; the codes are labelled by the inline comments.
            // Pause and cancel become Pause and Idle, network codes become Pause with a recheck,
            // and any other code becomes Failed with its message.
            speed = 0;
            String url = getRequest.getUrl();
            DownloadData downloadData = GetDownloadData(url);
            if (downloadData != null) {
                long id = getRequest.getId();
                int errorCode = ((FileManagerException) e.getCause()).getErrorCode();
                if (errorCode == 10042002) {//暂停
                    downloadData.status = DownloadStatus.Pause;
                    Logger.d("J后台下载文件暂停 : " + url + " , Id : " + id, false, showLog);
                } else if (errorCode == 10042003) {//取消
                    downloadData.status = DownloadStatus.Idle;
                    Logger.d("J后台下载文件取消 : " + url + " , Id : " + id, false, showLog);
                } else if (errorCode == 10000300 || errorCode == 10000403) {//网络未连接
                    Logger.d("J后台下载,网络异常，重新恢复下载 : " + url + " , Id : " + id, false, showLog);
                    downloadData.status = DownloadStatus.Pause;
                    downloadData.errorCode = errorCode;
                    //网络异常导致的失败，暂停下载，稍后重新检测网络状态
                    synchronized (BackgroundDownloadMgr.this) {
                        CancelTimer();
                        timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                connectReceiver.UpdateNetworkType(context);
                            }
                        }, 100);
                    }
                } else {
                    Logger.d("J后台下载文件错误 : " + url + " , error : " + e.getMessage(), false, showLog);
                    downloadData.status = DownloadStatus.Failed;
                    // A fixed key instead of the exception text, so Unity can recognise a full
                    // disk.
                    if (errorCode == 10043005) {// no space
                        downloadData.error = "downloadNoSpace";
                    } else {
                        downloadData.error = e.getMessage();
                    }
                    downloadData.errorCode = errorCode;
                }
                if (downloadStatusCallBack != null) {
                    downloadStatusCallBack.CallBack(downloadData.status);
                }
            }
            UpdateNotification();
        }

        /**
         * Marks the task Done, drops it from the queue, posts the done or progress notification
         * and force-starts the next URL, since isDownloading is still true; with the queue empty
         * it clears isDownloading.
         */
        @Override
        public void onSuccess(Response response) {
            String url = response.getRequest().getUrl();
            DownloadData downloadData = GetDownloadData(url);
            if (downloadData != null) {
                synchronized (BackgroundDownloadMgr.this) {
                    downloadData.status = DownloadStatus.Done;
                    downloadUrlList.remove(url);
                    Logger.d("J后台下载文件完成 : " + url, false, showLog);
                    UpdateNotification();//先发送下载完成通知，再判断，否则全部完成返回可能会不发送通知进度条和完成消息

                    if (downloadUrlList.size() > 0) {
                        StartDownload(true);
                    } else {
                        isDownloading = false;
                        Logger.d("J后台下载所有任务完成", false, showLog);
                    }
                }
                if (downloadStatusCallBack != null) {
                    downloadStatusCallBack.CallBack(downloadData.status);
                }
            }
        }
    }

    /**
     * Base type with an empty CallBack; InitDownloadManager supplies an anonymous subclass.
     */
    public class DownloadStatusCallBack {
        public void CallBack(DownloadStatus status) {
        }
    }

    /**
     * Ordinals cross to Unity through UnityBackgroundDownloadGetStatus and ResetState, so
     * reordering changes what Unity sees.
     */
    public enum DownloadStatus {
        Idle,
        Downloading,
        Pause,
        Done,
        Failed
    }

    /**
     * Per-URL state shared by the queue logic and DownlocalCallback: id and request are 0 and null
     * until the manager starts or reports a request for the URL.
     */
    public class DownloadData {
        public String url;
        public DownloadStatus status;
        public long id;
        public GetRequest request;
        public String filePath;
        public long fileSize;
        public long finishedSize;
        public int progress;

        public String error;
        public int errorCode;

        /**
         * A request can be continued only when the manager gave it an id, it is still held, and it
         * has not failed.
         */
        public boolean CanResume() {
            return id != 0 && request != null && status != DownloadStatus.Failed;
        }

        /**
         * Clears progress and errors but keeps url, filePath, fileSize, id and request.
         */
        public void Reset() {
            status = DownloadStatus.Idle;
            finishedSize = 0;
            progress = 0;
            error = "";
            errorCode = 0;
        }
    }
}
