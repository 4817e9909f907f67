/*
 * Checks a remote endpoint for a newer build, decides from the reply and stored preferences
 * whether to offer it, and downloads it through the app's download manager. checkUpdate must run
 * first, because it sets the context, preferences and silent flag that every later step reads; it
 * then posts the request on a worker thread. The reply goes to UpdateResultHandler, which turns it
 * into handler messages processed on the thread that built this object, and message 4 opens the
 * update dialog. Confirming a forced, non-silent update registers DownloadObserver, which drives a
 * progress dialog until the download reaches 100 percent or the dialog is dismissed.
 */
package com.veltetor.update;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.veltetor.Browser;
import com.veltetor.downloadprovider.downloads.DownloadContract;
import com.veltetor.downloadprovider.downloads.DownloadManager;
import com.veltetor.util.AppInfo;
import com.veltetor.util.Constants;
import com.veltetor.util.Logger;
import com.veltetor.util.ThreadUtil;
import com.veltetor.http.NetworkUtils;
import com.veltetor.stats.TrackingUtils;
import com.veltetor.widget.CustomToast;
import com.browsermini.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.message.BasicNameValuePair;

/**
 * Upgrade agent for auto upgrade
 */
public class UpdateManager {
    private static String TAG = "UpgradeAgent";
    private Context context;
    private SharedPreferences prefs;
    /**
     * Time of the last accepted confirm click, read and written by isRecentlyChecked; zero until
     * the first click.
     */
    long lastCheckTime = 0;
    private boolean showToast = false;
    private boolean silent = false;
    private boolean downloading = false;
    private UpdateResponseListener callback;
    private int progress = 0;
    /**
     * Set by UpdateResultHandler before message 4 is sent, true only for reply code 1; both dialog
     * buttons read it to choose between a tracked download or finishing the activity.
     */
    private boolean forceUpdate;// 是否强制更新
    private UpdateProgressDialog downloadDialog;
    private ContentObserver observer;
    private Uri downloadUri;
    private Cursor cursor;
    /**
     * These indexes stay -1 until DownloadObserver sees its first change, then are resolved once
     * and reused; statusColumn doubles as the not-yet-resolved marker.
     */
    private int statusColumn = -1;
    private int totalBytesColumn = -1;
    private int currentBytesColumn = -1;
    /**
     * Projection for the download row; only status, total_bytes and current_bytes are read back.
     */
    private String[] queryColumns = new String[]{
            "_id",
            "title",
            "status",
            "total_bytes",
            "current_bytes",
            "_data"};

    /**
     * Static so that the static dismissProgressDialog can close the checking dialog from the
     * handler; it is only created when showToast is set.
     */
    public static CheckingProgressDialog progressDialog = null;

    public void setShowToast(boolean showToast) {
        this.showToast = showToast;
    }

    public static void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void checkUpdate(Context cx, boolean silent) {
        this.silent = silent;
        context = cx;
        prefs = Browser.getApplication().getSharedPreferences("upgrade",
                Context.MODE_PRIVATE);
        if (callback == null) {
            callback = new UpdateResultHandler();
        }
        // Without a connection the result handler is called at once on the caller's thread with
        // code 0, which only reports back to the user if showToast is set.
        if (!NetworkUtils.isAnyNetworkConnected(false)) {
            callback.handleResponse(0, null);
        } else {
            if (showToast) {
                progressDialog = CheckingProgressDialog.create(context);
                progressDialog.show();
            }
            ThreadUtil.execute(new Runnable() {

                @Override
                public void run() {
                    try {
                        // Non-silent checks wait five seconds on the worker thread before sending
                        // the request; an interrupt just cuts the wait short.
                        if (!UpdateManager.this.silent) {
                            Thread.sleep(5000);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    ArrayList<BasicNameValuePair> httpParams = new ArrayList<BasicNameValuePair>();
                    httpParams.add(new BasicNameValuePair("content",
                            buildRequestContent()));
                    // The single form field named content carries the JSON from
                    // buildRequestContent; 2 is passed through as the request method.
                    UpdateXmlParser parser = new UpdateXmlParser(
                            "http://update.browser.example/api/check_app_update.php", httpParams, 2);
                    try {
                        UpdateResponse result = parser.execute();
                        callback.handleResponse(2, result);
                        Logger.info(TAG, "respCode: " + result.respCode);
                        Logger.info(TAG, "path: " + result.path);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.handleResponse(1, null);
                    }
                }
            });
        }
    }

    private String buildRequestContent() {
        String channel = "";
        // Channel stays empty if the meta-data lookup throws.
        try {
            channel = AppInfo.getMetaData(context, "UMENG_CHANNEL");
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        JSONObject params = new JSONObject();
        // All keys share one try block, so a failing put is only logged and the keys after it are
        // left out of the JSON.
        try {
            params.put("time", (new SimpleDateFormat("HH:mm:ss").format(new Date())) + "");
            params.put("package", AppInfo.getPackageName(context));
            params.put("current_version", AppInfo.getVersionName());
            params.put("version_code", AppInfo.getVersionCode() + "");
            params.put("channel", channel);
            params.put("appkey", Constants.APPKEY);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return params.toJSONString();
    }

    /**
     * 1秒内不能重复检查更新
     */
    public boolean isRecentlyChecked() {
        // A rejected call does not move lastCheckTime, so the window runs from the last accepted
        // call: with one accepted at t, a call at t+400 returns true, and one at t+1200 returns
        // false and becomes the new start.
        long now_time = System.currentTimeMillis();
        long time = now_time - lastCheckTime;
        if (0 < time && time < 1000) {
            return true;
        } else {
            lastCheckTime = System.currentTimeMillis();
            return false;
        }
    }

    private int getProgressPercent(Cursor cursor) {
        long total = cursor.getLong(totalBytesColumn);
        long current = cursor.getLong(currentBytesColumn);
        Logger.debug(TAG, "getSizeText:" + total + "--" + current);
        // Reports 100 only when both counts match and are positive; otherwise it truncates
        // current*100/total, so 3,500,000 of 7,000,000 bytes gives 50. A negative count gives 0,
        // and 0 of 0 is NaN in float, which the int cast turns into 0.
        int percent = 0;
        if (total == current && current > 0) {
            percent = 100;
        } else if (total >= 0 && current >= 0) {
            percent = (int) (((float) current * 100) / (float) total);
        }
        return percent;
    }

    /**
     * Resets progress and builds the offer dialog from the response; context must be an Activity,
     * because the cancel button and the show check cast it.
     */
    public void showUpdateDialog(final UpdateResponse response) {
        progress = 0;
        final String path = response.path;
        final int respCode = response.respCode;
        final Dialog dialog = new Dialog(context, R.style.dialog);
        View view = View.inflate(context, R.layout.dialog_upgrade_info, null);
        TextView textView = (TextView) view.findViewById(R.id.content);
        textView.setText(response.update_log);
        Button btn_ok = (Button) view.findViewById(R.id.sure);
        Button btn_cancel = (Button) view.findViewById(R.id.cancel);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Serves as a one-second guard so a double tap does not enqueue the same APK
                // twice.
                if (!isRecentlyChecked()) {
                    dialog.dismiss();
                    // 调用下载接口 开始下载
                    TrackingUtils.logEvent("event_confirm_update_old");
                    DownloadManager.DownloadRequest request = new DownloadManager.DownloadRequest(Uri.parse(path));
                    request.setTitle((CharSequence) ("ExampleBrowser" + response.new_version + ".apk"));
                    downloading = false;
                    // Only a forced, non-silent update is tracked: downloading is set before the
                    // observer is registered, since onChange ignores changes while it is false.
                    // Other downloads are enqueued with no progress UI here.
                    if (!silent && forceUpdate) {
                        downloading = true;
                        Logger.debug(TAG, "isForce");
                        DownloadManager downloadManager = new DownloadManager(context);
                        long downloadId = downloadManager.enqueue(request);
                        downloadUri = ContentUris.withAppendedId(DownloadContract.CONTENT_URI, downloadId);

                        observer = new DownloadObserver(new Handler());
                        context.getContentResolver().registerContentObserver(downloadUri, false, observer);
                    } else {
                        DownloadManager downloadManager = new DownloadManager(context);
                        long downloadId = downloadManager.enqueue(request);
                        downloadUri = ContentUris.withAppendedId(DownloadContract.CONTENT_URI, downloadId);
                    }
                }
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                TrackingUtils.logEvent("event_cancel_update_old");
                // Cancelling a forced prompt closes the activity. Otherwise a non-silent cancel
                // records what the next check reads: code 2 stores the time, so the offer waits
                // every_few_days, and code 3 counts cancels per version_code. Silent cancels store
                // nothing.
                if (forceUpdate && !silent) {
                    ((Activity) context).finish();
                } else {
                    if (respCode == 2 && !silent) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putLong("lastTimestamp", System.currentTimeMillis());
                        editor.commit();
                    } else if (respCode == 3 && !silent) {
                        int cancelTimes = prefs.getInt("cancelTimes" + response.version_code, 0);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("cancelTimes" + response.version_code, cancelTimes + 1);
                        editor.commit();
                    }
                }
            }
        });
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);

        // The dialog is not shown if the activity is already finishing.
        if (context != null && !((Activity) context).isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Watches the single download row; it is only registered for forced updates and is
     * unregistered by the progress dialog's dismiss listener.
     */
    private class DownloadObserver extends ContentObserver {

        public DownloadObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (downloadUri != null && downloading) {
                // Each change re-queries the row and replaces the cursor held in the field.
                cursor = new DownloadManager.DownloadCursorWrapper(context.getContentResolver().query(downloadUri, queryColumns, null, null, null), null);
                if (cursor != null && cursor.getCount() >= 1) {
                    if (cursor.moveToFirst()) {
                        if (statusColumn == -1) {
                            statusColumn = cursor.getColumnIndexOrThrow("status");
                            currentBytesColumn = cursor.getColumnIndexOrThrow("current_bytes");
                            totalBytesColumn = cursor.getColumnIndexOrThrow("total_bytes");
                        }
                        // The progress dialog is built once and kept in the field, so later
                        // changes only update its progress.
                        if (downloadDialog == null) {
                            downloadDialog = new UpdateProgressDialog(context, R.style.dialog);
                            downloadDialog.initViews();
                            downloadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    if (observer != null) {
                                        context.getContentResolver().unregisterContentObserver(observer);
                                    }
                                }
                            });
                            downloadDialog.cancelButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Removes the download by the id parsed back from downloadUri,
                                    // then finishes the activity, as cancelling a forced prompt
                                    // does.
                                    new DownloadManager(context).remove(true, new long[]{ContentUris.parseId(downloadUri)});
                                    ((Activity) context).finish();
                                }
                            });
                        }
                        if (downloadDialog != null && !((Activity) context).isFinishing()) {
                            downloadDialog.show();
                        }
                        downloadDialog.setProgress(getProgressPercent(cursor));
                        // At 100 percent the dialog is dismissed, which fires the dismiss listener
                        // above and stops further updates.
                        if (getProgressPercent(cursor) == 100) {
                            if (downloadDialog != null)
                                downloadDialog.dismiss();
                        }
                    }
                }
            }
        }
    }

    /**
     * Maps the caller's source code and the reply's respCode to a handler message and returns a
     * summary: 0 for no network, 1 for a failed request, 3 for reply code 0, 4 when an offer was
     * considered, and 2 for any other reply code. checkUpdate ignores the returned value.
     */
    public class UpdateResultHandler implements UpdateResponseListener {
        @Override
        public int handleResponse(int num, UpdateResponse result) {
            int respCode = -1;
            Message msg = new Message();
            switch (num) {
                case 0:
                    respCode = 0;
                    if (showToast) {
                        handler.sendEmptyMessage(0);
                    }
                    break;
                case 1:
                    respCode = 1;
                    handler.sendEmptyMessage(1);
                    break;
                case 2:
                    switch (result.respCode) {
                        case 0:
                            respCode = 3;
                            handler.sendEmptyMessage(3);
                            break;
                        case 1:// 强制更新
                            forceUpdate = true;
                            msg = new Message();
                            msg.what = 4;
                            msg.obj = result;
                            handler.sendMessage(msg);
                            respCode = 4;
                            break;
                        case 2:// 用户自由选择是否升级
                            // An optional update is offered when the check is silent, when it was
                            // never cancelled, or when more than every_few_days have passed since
                            // the last cancel; 3 days is 259,200,000 ms, and the 24L keeps the
                            // product in long.
                            long lastTimestamp = prefs.getLong("lastTimestamp", 0);
                            int every_days = result.every_few_days;
                            if (silent || lastTimestamp == 0
                                    || (System.currentTimeMillis() - lastTimestamp) > (every_days * 24L * 60 * 60 * 1000)) {
                                // 当用户既不点确定,也不点取消时,不用处理这个结果
                                // 用户果断地点击取消的时候,才设置这个结果
                                forceUpdate = false;
                                msg = new Message();
                                msg.what = 4;
                                msg.obj = result;
                                handler.sendMessage(msg);
                            }
                            respCode = 4;
                            break;
                        case 3:
                            // Keeps prompting until the user has cancelled this version_code
                            // twice; silent checks prompt regardless.
                            int cancelTimes = prefs.getInt("cancelTimes" + result.version_code, 0);
                            if (silent || cancelTimes < 2) {
                                forceUpdate = false;
                                msg = new Message();
                                msg.what = 4;
                                msg.obj = result;
                                handler.sendMessage(msg);
                            }
                            respCode = 4;
                            break;
                        default:
                            respCode = 2;
                            break;
                    }
                    break;
            }
            return respCode;
        }
    }

    /**
     * Built in a field initializer with no explicit Looper, so messages run on the looper of the
     * thread that constructed this UpdateManager; code 2 is never sent.
     */
    private final Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            Logger.debug("Update", "msg: " + msg.what);
            switch (msg.what) {
                case 0:
                    dismissProgressDialog();
                    CustomToast.show(context, "网络暂不可用");
                    break;
                // Codes 1 and 3 both hand off to UpdateChecker: the auto path when not silent, the
                // manual path when silent.
                case 1:
                    if (!silent) {
                        UpdateChecker.checkUpdateAuto((FragmentActivity) context);
                    } else {
                        UpdateChecker.checkUpdateManually((FragmentActivity) context);
                    }
                    break;
                case 3:
                    if (!silent) {
                        UpdateChecker.checkUpdateAuto((FragmentActivity) context);
                    } else {
                        UpdateChecker.checkUpdateManually((FragmentActivity) context);
                    }
                    break;
                case 4:
                    // Closes the checking dialog before showing the offer built from the reply.
                    dismissProgressDialog();
                    UpdateResponse result = (UpdateResponse) msg.obj;
                    showUpdateDialog(result);
                    break;
            }
            return false;
        }
    });
}
