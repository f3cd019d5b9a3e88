/*
 * Background service that asks the server for the latest app version, offers an upgrade in a
 * system-level dialog, downloads the APK with the platform DownloadManager, and launches the
 * installer when the download completes. onCreate registers the completion and stop receivers, and
 * onDestroy unregisters them. Each onStartCommand sends one version check, whose result is
 * broadcast as android.intent.action.checkversion. The downloadId field links the steps: zero
 * means no download is in progress. startDownload sets it, CompleteReceiver compares against it,
 * and install or a failed download reset it to zero.
 */
package com.rallador.assistant.app.service;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.WindowManager;

import com.rallador.assistant.R;
import com.rallador.assistant.app.AppConfig;
import com.rallador.assistant.app.util.JacksonUtil;
import com.rallador.assistant.app.util.UIHelper;
import com.rallador.assistant.app.constants.ConstantsNetwork;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * DownloadService后台下载APK服务类
 *
 */
public class DownloadService extends Service {

    /**
     * APK_URL 下载路径 DOWNLOAD_FOLDER_NAME 下载的文件夹名称 FILE_SAVEPATH 完整下载路径
     */
    private static String APK_URL;
    private static final String DOWNLOAD_FOLDER_NAME = "NutriAssistant";
    /**
     * Built once when the class loads, from the public Downloads directory plus the folder name.
     * startDownload clears and creates this folder.
     */
    private static final String FILE_SAVEPATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()
            + "/" + DOWNLOAD_FOLDER_NAME + "/";

    // 下载的文件名称
    private static String DOWNLOAD_FILE_NAME = "NutriAssistant.apk";

    // 显示升级提示信息
    private String downMsg;
    // 提示标志
    private String force;
    // 下载请求id
    private long downloadId;
    // 下载完成广播接收者
    private CompleteReceiver mCompleteReceiver;
    // 停止服务广播接收者
    private StopSelfReceiver mStopSelfReceiver;
    // 获取系统自带下载文件管理器
    private DownloadManager mDownloadManager;
    /**
     * Each service instance gets its own HttpUtils, separate from the shared instance the
     * activities use.
     */
    private HttpUtils http = new HttpUtils();

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only through startService and
        // broadcasts.
        return null;
    }

    /**
     * onStartCommand
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("updater", "DownloadService onStartCommand");
        RequestParams requestParams = new RequestParams();
        HashMap<String, Object> hashMap = new HashMap<String, Object>();

        // The request body is a single Data field holding this map as JSON. If serialization
        // fails, the request is still sent without that field.
        hashMap.put("function", "get_app_version");
        hashMap.put("device_type", "android");
        try {
            requestParams.addBodyParameter("Data", JacksonUtil.obj2Json(hashMap));
        } catch (JsonGenerationException e) {
            e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // 开始检测更新
        http.send(HttpRequest.HttpMethod.POST,
                ConstantsNetwork.SERVER_URL,
                requestParams,
                new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String msg) {
                Log.i("updater", "onFailure msg " + msg);
                // The network failure is reported only by broadcast, with the connection error
                // text as the message.
                Intent i = new Intent("android.intent.action.checkversion");
                i.putExtra("message", getResources().getString(R.string.error_connect));
                sendBroadcast(i);
            }

            @Override
            public void onSuccess(ResponseInfo<String> info) {

                // Every return inside the try still passes through finally, so exactly one
                // checkversion broadcast goes out per response. It has a message only on errors or
                // when the app is already up to date, and none when an upgrade dialog is shown or
                // a download is in progress.
                Intent i = new Intent("android.intent.action.checkversion");
                try {
                    if (info == null
                            || (info.statusCode != 200 && !info.resultFormCache)) {
                        UIHelper.toastMessage(DownloadService.this,
                                R.string.error_connect);
                        i.putExtra(
                                "message",
                                getResources().getString(
                                        R.string.error_connect));
                        return;
                    }

                    if (info.result == null) {
                        UIHelper.toastMessage(DownloadService.this,
                                R.string.error_connect);
                        i.putExtra(
                                "message",
                                getResources().getString(
                                        R.string.error_connect));
                        return;
                    }

                    Log.i("updater", "downloadservice info " + info.result);
                    JSONObject json = new JSONObject(info.result);
                    JSONObject jo = null;

                    // Both status true and stacode 1000 are required; anything else broadcasts the
                    // connection error and stops here.
                    if (json.getBoolean("status")
                            && json.getInt("stacode") == 1000) {// 请求成功
                        jo = json.getJSONObject("data");
                    } else {
                        i.putExtra(
                                "message",
                                getResources()
                                        .getString(R.string.error_connect));
                        return;
                    }

                    int new_version = jo.getInt("new_version");
                    // The download path from the server is joined onto SERVER_URL_TEST, not the
                    // SERVER_URL used for the check itself.
                    APK_URL = ConstantsNetwork.SERVER_URL_TEST
                            + jo.getString("download_url");
                    downMsg = jo.getString("content");

				/* 从下载地址中取出文件名 */
                    if (APK_URL != null && !APK_URL.equals("")
                            && APK_URL.lastIndexOf("/") != -1)
                        DOWNLOAD_FILE_NAME = APK_URL.substring(
                                APK_URL.lastIndexOf("/") + 1, APK_URL.length());
                    force = jo.getString("upgrade");

                    // 版本信息比较
                    int serverCode = new_version;
                    int clientCode = AppConfig.getAppVersion(DownloadService.this);

                    // The server's integer version code is compared with the installed one, and
                    // only a strictly higher server code offers an upgrade.
                    if (serverCode > clientCode) {
                        // A nonzero downloadId means an upgrade download was already queued, so
                        // only the downloading toast is shown instead of a second dialog.
                        if (downloadId == 0) {
                            AlertDialog.Builder build = new AlertDialog.Builder(
                                    DownloadService.this);

                            // When upgrade is "1", the dialog has only the update button. Together
                            // with setCancelable(false), this leaves no way to dismiss it without
                            // downloading.
                            if (force != null && force.equals("1")) {
                                build.setTitle("强制升级");
                                build.setMessage(downMsg);
                                build.setPositiveButton("更新",
                                        new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        startDownload();
                                    }
                                });
                            } else {
                                build.setTitle("发现新版本");
                                build.setNegativeButton("否",
                                        new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        // Declining an optional upgrade stops the service, which
                                        // also unregisters both receivers in onDestroy.
                                        DownloadService.this.stopSelf();
                                    }
                                });
                                build.setMessage(downMsg);
                                build.setPositiveButton("是",
                                        new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        startDownload();
                                    }
                                });
                            }

                            AlertDialog dialog = build.create();

                            // A service has no activity window, so the dialog is shown as a system
                            // alert window type instead.
                            dialog.getWindow().setType(
                                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                            dialog.setCancelable(false);

                            dialog.show();

                        } else {
                            UIHelper.toastMessage(DownloadService.this,
                                    "下载中...");
                        }

                    } else {
                        // The app is up to date, but an earlier download is still tracked, so the
                        // user is told it is in progress.
                        if (downloadId != 0) {
                            UIHelper.toastMessage(DownloadService.this,
                                    "下载中...");
                        } else {
                            i.putExtra("message", "现在已经是最新版本");
                            Log.i("updater", "無新版本");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    i.putExtra("message", getResources().getString(R.string.error_connect));
                } finally {
                    sendBroadcast(i);
                }

            }

        });

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Queues the APK download with DownloadManager and stores the returned id in downloadId for
     * CompleteReceiver to match. It must run after a successful version check, because it reads
     * the APK_URL and DOWNLOAD_FILE_NAME set there.
     */
    private void startDownload() {
        // 保存APP到指定FILE_SAVEPATH目录
        if (Environment.getExternalStorageState().equals("mounted")) {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(APK_URL));
            // 如果文件夹是否存在
            File path = new File(FILE_SAVEPATH);
            // 判断是否存在
            if (path.exists() && path.isDirectory()) {
                // 文件夹存在，则删除里面文件
                File[] files = path.listFiles();
                // Every existing file in the folder is deleted first, so an older APK with the
                // same name cannot be picked up by the install step.
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        files[i].delete();
                    }
                }
            } else {
                // 文件夹不存在
                path.mkdirs();
            }

            // The destination folder and file name here must match the path CompleteReceiver
            // rebuilds, or install will not find the file.
            DownloadManager.Request params = request
                    .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                            DOWNLOAD_FOLDER_NAME + File.separator + DOWNLOAD_FILE_NAME);

            // 设置下载时显示的标题
            params.setTitle(DOWNLOAD_FILE_NAME);
            // The download is hidden from the system Downloads list but still shows its title
            // while running.
            request.setVisibleInDownloadsUi(false);
            // downloadId 是全局变量
            downloadId = mDownloadManager.enqueue(params);
        } else {
            UIHelper.toastMessage(DownloadService.this, "没有检测到SD卡，更新版本失败！");
        }
    }

    // apk文件的本地路径
    public boolean install(Context context, String apkFilePath) {
        // downloadId is cleared before any check, so a later version check can offer the dialog
        // again even if this install is refused.
        downloadId = 0;
        Intent i = new Intent(Intent.ACTION_VIEW);
        boolean result = false;
        File apkFile = new File(apkFilePath);

        // The installer is launched only for a non-empty regular file whose package name and
        // signing certificates match the running app. Otherwise false is returned and the service
        // keeps running.
        if (apkFile != null && apkFile.length() > 0 && apkFile.exists()
                && apkFile.isFile() && hasMatchingSignature(context, apkFilePath)) {
            i.setDataAndType(Uri.parse("file://" + apkFilePath),
                    "application/vnd.android.package-archive");

            // NEW_TASK is required because the context here is not an activity.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
            // The service stops once the installer has been launched, and onDestroy unregisters
            // its receivers.
            stopSelf();
            result = true;
        }
        return result;
    }

    // 校验APK的包名和签名与当前应用一致
    private boolean hasMatchingSignature(Context context, String apkFilePath) {
        PackageManager pm = context.getPackageManager();
        // GET_SIGNATURES reads the certificates inside the APK without installing it. A null
        // result means the file could not be parsed as a package.
        PackageInfo archive = pm.getPackageArchiveInfo(apkFilePath, PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares the certificate lists in order and element by element; any
            // difference in count or content rejects the APK.
            return Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 通过downloadId 获取状态
     *
     * @param downloadId
     * @return 状态码
     */
    public int getStatusById(long downloadId) {
        // Returns one of the DownloadManager STATUS_ constants, or -1 when no row exists for the
        // id.
        return getInt(downloadId, DownloadManager.COLUMN_STATUS);
    }

    /**
     * 获取int类型数据
     *
     * @param downloadId
     * @param columnName
     * @return
     */
    private int getInt(long downloadId, String columnName) {
        // The query is filtered to a single download id, so at most one row is read. The cursor is
        // closed in finally even if reading the column throws.
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor cursor = null;
        int result = -1;
        try {
            cursor = mDownloadManager.query(query);
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getInt(cursor.getColumnIndex(columnName));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("updater", "DownloadService onCreate");
        // Both receivers are registered in onCreate rather than onStartCommand, so repeated start
        // commands do not register them twice.
        mCompleteReceiver = new CompleteReceiver();
        mStopSelfReceiver = new StopSelfReceiver();
        /** register download success broadcast **/
        registerReceiver(mCompleteReceiver, new IntentFilter(
                DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        registerReceiver(mStopSelfReceiver, new IntentFilter(
                "android.intent.action.stopself"));
        // The DownloadManager has to be fetched here, before any startDownload or status query
        // uses it.
        mDownloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each receiver registered in onCreate is unregistered here; leaving one out would leak it
        // after the service stops.
        unregisterReceiver(mCompleteReceiver);
        unregisterReceiver(mStopSelfReceiver);
    }

    class CompleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            /**
             * get the id of download which have download success, if the id is
             * my id and it's status is successful, then install it
             **/
            long completeDownloadId = intent.getLongExtra(
                    DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // DownloadManager broadcasts completion for every download on the device, so only the
            // id this service queued is handled. An id of -1 or any other id is ignored.
            if (completeDownloadId == downloadId) {
                Log.i("updater", "EXTRA_DOWNLOAD_ID == downloadId");
                // Completion is broadcast for failed downloads too, so the status is checked
                // before installing; on failure downloadId resets and the next check can offer the
                // dialog again.
                if (DownloadManager.STATUS_SUCCESSFUL == getStatusById(downloadId)) {
                    Log.i("updater", "STATUS_SUCCESSFUL");
                    StringBuilder sb = new StringBuilder();
                    // Rebuilds the same Downloads/folder/file path that startDownload gave
                    // DownloadManager.
                    sb.append(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                            .getAbsolutePath())
                            .append(File.separator)
                            .append(DOWNLOAD_FOLDER_NAME)
                            .append(File.separator)
                            .append(DOWNLOAD_FILE_NAME);
                    String apkFilePath = sb.toString();

                    // pass apk file path into install()
                    install(context, apkFilePath);
                    Log.i("updater", "apkFilePath = " + apkFilePath);
                } else {
                    downloadId = 0;
                }
            }
        }

    }

    /**
     *
     * DownloadChangeObserver下载变更统计类
     *
     */
    class DownloadChangeObserver extends ContentObserver {

        /**
         * The handler passed in decides which thread receives onChange; the override does nothing
         * with the event.
         */
        public DownloadChangeObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
        }
    }

    /**
     * check DownloadService running
     *
     * @param downloadManagerStatus
     * @return
     */
    public static boolean isDownloading(int downloadManagerStatus) {
        // Running, paused and pending all count as still downloading; success, failure and -1 do
        // not.
        return DownloadManager.STATUS_RUNNING == downloadManagerStatus
                || DownloadManager.STATUS_PAUSED == downloadManagerStatus
                || DownloadManager.STATUS_PENDING == downloadManagerStatus;
    }

    /**
     * Lets other components end the service by broadcasting android.intent.action.stopself.
     */
    public class StopSelfReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("updater", "StopSelfReciever onReceive");
            // The action is checked again, although the filter registered in onCreate already
            // matches only this action.
            if (intent.getAction().equals("android.intent.action.stopself")) {
                Log.i("updater", "StopSelfReciever stopSelf");
                DownloadService.this.stopSelf();
            }
        }
    }
}
