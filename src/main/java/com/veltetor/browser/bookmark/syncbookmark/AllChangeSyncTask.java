/*
 * Runs one bookmark sync pass against the server as a chain of asynchronous HTTP callbacks, and
 * reports the outcome to the caller's Handler. startSync compares the server version with the
 * local one. If they match, or once a folder-creation request returns sync data,
 * LocalChangeLoadTask uploads every dirty add and edit at once through editHandler. When the last
 * upload answers, deletes go out one at a time through SyncItemSender and deleteHandler, and the
 * chain ends by downloading all bookmarks and writing them locally. The handler gets 0 when the
 * chain finishes, 1 when a request fails, and 2 mostly where an AutoLogin is also started.
 */
package com.veltetor.browser.bookmark.syncbookmark;

import cz.msebera.android.httpclient.Header;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.veltetor.AppSettings;
import com.veltetor.account.accountmanger.AccountManager;
import com.veltetor.account.accountmanger.AutoLogin;
import com.veltetor.util.Logger;
import com.veltetor.http.jsonserialize.LoginExpiredHandler;
import com.veltetor.widget.CustomToast;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AllChangeSyncTask {

    /**
     * Receives the result of the AutoLogin started by relogin. It reads the JSON text stored under
     * the "RESPONSE" key of the message bundle. An "sts" of "0" shows the server's message as a
     * toast. Any other "sts" that comes with a "sec" value stores that value on AccountManager and
     * calls owner.startSync again, so the retry limit in startSync applies. With no "sec", or with
     * JSON that cannot be parsed, nothing else happens and the chain stops.
     */
    private static class LoginResponseHandler extends Handler {

        AllChangeSyncTask owner;

        LoginResponseHandler(AllChangeSyncTask owner) {
            this.owner = owner;
        }

        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            String res = bundle.getString("RESPONSE");
            JSONObject result = null;
            try {
                result = new JSONObject(res);
                String sts = result.getString("sts");
                if (sts.equals("0")) {
                    String message = result.getString("msg");
                    CustomToast.showShortToast(owner.context, "" + message);
                } else {
                    if (result.has("sec")) {
                        String data = result.getString("sec");
                        AccountManager.getInstance().setSec(data);
                        owner.startSync();
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            super.handleMessage(msg);
        }
    }


    /**
     * Holds the localId of every add and edit sent in syncLocalChanges. editHandler clears their
     * dirty flags once all uploads have answered. handleResult treats an empty list as "nothing
     * uploaded" and starts the delete or download step itself.
     */
    ArrayList<String> syncedNames = new ArrayList<String>();
    /**
     * Number of add or edit requests still waiting for an answer. It is raised for all of them
     * before the first is sent and lowered in editHandler. The step after uploading starts only
     * when it falls back to 0.
     */
    int pendingCount = 0;
    /**
     * Called after compareVersionHandler has found a version mismatch and asked the server to
     * create the folder. Sync continues only when "status" is "true" and "data" is non-empty: the
     * data is stored in AppSettings and local changes are loaded. A true status with empty data
     * ends the chain without sending any message.
     */
    JsonHttpResponseHandler createFolderHandler = new JsonHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable e) {
            handler.sendEmptyMessage(1);

        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            Logger.debug("AllChangeSyncTask", "请求创建移动文件夹结束");
            String statusStr = null;
            try {
                statusStr = response.getString("status");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (statusStr != null && statusStr.equals("true")) {
                String data = null;
                try {
                    data = response.getString("data");
                    if (!TextUtils.isEmpty(data)) {
                        AppSettings.getInstance().setSyncData(data);
                        new LocalChangeLoadTask(context).execute("allsync");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(2);
                    new AutoLogin(context).start();
                }

            } else {
                // This branch also covers a missing "status" field, because statusStr is then
                // still null.
                handler.sendEmptyMessage(2);
                new AutoLogin(context).start();
            }
        }
    };

    /**
     * Final step of every successful path. A non-null body is written into the local bookmark
     * store on a new thread so the write stays off the callback thread, and 0 is posted only after
     * the write returns. A null body ends the chain without any message to the caller.
     */
    com.loopj.android.http.ResponseHandlerInterface downloadHandler = new TextHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable e) {
            Logger.debug("AllChangeSyncTask", "下载错误：" + errorResponse);
            handler.sendEmptyMessage(1);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseBody) {
            Logger.debug("AllChangeSyncTask", " downlaodResponse onSuccess");
            if (responseBody != null) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The uid comes from default shared preferences and falls back to the
                        // literal text "null" when it has never been stored.
                        String uid = PreferenceManager.getDefaultSharedPreferences(context).getString("uid", "null");
                        BookmarkSyncUtil.writeDownloadedBookmarks(responseBody, context, uid, null);
                        handler.sendEmptyMessage(0);
                    }
                }).start();
            }
        }
    };

    /**
     * Used by handleResult when there is nothing to upload or delete. If the server version equals
     * the local one, the pass ends with 0 and the sync time is updated. Otherwise the new version
     * is stored and everything is downloaded. If "status" or "version" cannot be read, the
     * exception is only printed and no message reaches the caller.
     */
    JsonHttpResponseHandler fullSyncHandler = new JsonHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable e) {
            Logger.debug("AllChangeSyncTask", "版本获取错误:" + errorResponse);
            handler.sendEmptyMessage(1);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

            try {
                String statusStr = response.getString("status");
                if (statusStr.equals("true")) {
                    String versionStr = response.getString("version");
                    if (versionStr.equals(BookmarkSyncUtil.getLocalVersion(context))) {
                        //数据没有变化
                        handler.sendEmptyMessage(0);
                        Logger.debug("AllChangeSyncTask", "与本地版本完全一致，不下载");
                        AppSettings.getInstance().setLastSyncTime(System.currentTimeMillis());

                    } else {
                        //不一致，下载数据
                        BookmarkSyncUtil.setLocalVersion(context, versionStr);
                        // Both setLocalVersion and saveVersion are called with the same value, on
                        // this path and on the other version paths.
                        BookmarkSyncUtil.saveVersion(context, versionStr);
                        BookmarkSyncClient.downloadDelayed(context, downloadHandler);
                        Logger.debug("AllChangeSyncTask", "与本地版本不一致，现在开始下载");
                    }

                } else {
                    handler.sendEmptyMessage(2);
                    new AutoLogin(context).start();
                }
            } catch (JSONException e) {
                e.printStackTrace();

            }
        }
    };
    /**
     * Refreshes the local version before the delete step. It is used when handleResult has deletes
     * but no uploads, and when an edit or delete answer had no readable "version". It then starts
     * deleting from the head of deleteList, or downloads when nothing is left to delete.
     */
    JsonHttpResponseHandler versionHandler = new JsonHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable e) {
            Logger.debug("AllChangeSyncTask", "版本获取错误:" + errorResponse);
            handler.sendEmptyMessage(1);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            Logger.debug("AllChangeSyncTask", "版本数据:" + response.toString());

            try {
                String statusStr = response.getString("status");
                if (statusStr.equals("true")) {
                    String versionStr = response.getString("version");
                    BookmarkSyncUtil.setLocalVersion(context, versionStr);
                    BookmarkSyncUtil.saveVersion(context, versionStr);


                    // A fresh SyncItemSender is created here because deleteHandler reuses the
                    // syncItemSender field for every later delete.
                    if (deleteList != null && deleteList.size() > 0) {
                        BookmarkJsonItem currentItem = deleteList.get(0);
                        syncItemSender = new SyncItemSender(context, deleteHandler);
                        syncItemSender.sendItem(currentItem);
                    } else {
                        BookmarkSyncClient.downloadDelayed(context, downloadHandler);
                    }

                } else {
                    handler.sendEmptyMessage(2);
                    new AutoLogin(context).start();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Handles one delete answer at a time. deleteList works as a queue: item 0 is always the one
     * just sent. On success its dirty flag is cleared, it is removed, and the next head is sent.
     * For example, with three deletes, three answers in a row empty the list, and the third answer
     * starts the download. A rejected status stops the chain with 1.
     */
    JsonHttpResponseHandler deleteHandler = new JsonHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable e) {
            Logger.debug("AllChangeSyncTask", "删除数据错误" + errorResponse);

            handler.sendEmptyMessage(1);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

            String statusStr = null;
            try {
                statusStr = response.getString("status");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (statusStr != null) {
                if (statusStr.equals("true")) {
                    //删除成功
                    String versionStr = null;
                    try {
                        versionStr = response.getString("version");
                        BookmarkSyncUtil.setLocalVersion(context, versionStr);
                        BookmarkDao.clearDirty(context, deleteList.get(0).localId);
                        deleteList.remove(0);
                        if (deleteList.size() > 0) {
                            BookmarkJsonItem currentItem = deleteList.get(0);
                            syncItemSender.sendItem(currentItem);
                        } else {
                            //下载
                            BookmarkSyncClient.downloadDelayed(context, downloadHandler);
                        }

                    } catch (JSONException e) {
                        // The server accepted the delete but sent no readable version. The item is
                        // still treated as done, and versionHandler fetches the version and then
                        // continues with any deletes that remain.
                        BookmarkDao.clearDirty(context, deleteList.get(0).localId);
                        deleteList.remove(0);
                        //更新版本
                        BookmarkSyncClient.checkVersion(context, versionHandler);
                        e.printStackTrace();
                    }

                } else {
                    //删除一个没成功
                    Logger.debug("AllChangeSyncTask", "删除一个没成功");
                    handler.sendEmptyMessage(1);

                }

            } else {
                // A null status means the "status" field could not be read at all. This is handled
                // like an expired login rather than a failed delete.
                handler.sendEmptyMessage(2);
                new AutoLogin(context).start();
            }

        }
    };
    /**
     * Receives the answer for every add and edit that syncLocalChanges sent in parallel. Only the
     * answer that brings pendingCount to 0 moves the chain on. An onFailure, or a rejected status,
     * does not decrement pendingCount, so the later steps never run for this pass.
     */
    JsonHttpResponseHandler editHandler = new JsonHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable e) {
            Logger.debug("AllChangeSyncTask", "增加或编辑数据错误：" + errorResponse);
            handler.sendEmptyMessage(1);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            Logger.debug("AllChangeSyncTask", "response:" + response.toString());
            String statusStr = null;
            try {
                statusStr = response.getString("status");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (statusStr != null && statusStr.equals("true")) {
                //正常结束一条
                Logger.debug("SYNC", "第四步操作成功的");

                // Answers to several requests can arrive while pendingCount is being changed, so
                // the decrement is guarded. The zero check that follows uses the value read inside
                // the lock.
                int remaining;
                synchronized (editHandler) {
                    pendingCount--;
                    remaining = pendingCount;
                }

                Logger.debug("AllChangeSyncTask", "结束一条，还剩" + remaining + "条");
                if (remaining == 0) {
                    Logger.debug("AllChangeSyncTask", "全部结束");
                    Logger.debug("SYNC", "第五步");
                    //清除脏数据标记
                    for (String name : syncedNames) {
                        BookmarkDao.clearDirty(context, name);
                    }

                    String version = null;
                    try {
                        // The version is taken from whichever answer happened to arrive last. If
                        // it cannot be read, versionHandler asks the server for it instead.
                        version = response.getString("version");
                        Logger.debug("AllChangeSyncTask", "version:" + version);

                        BookmarkSyncUtil.setLocalVersion(context, version);

                        //开始删除
                        if (deleteList != null && deleteList.size() > 0) {
                            BookmarkJsonItem currentItem = deleteList.get(0);
                            syncItemSender = new SyncItemSender(context, deleteHandler);
                            syncItemSender.sendItem(currentItem);
                        } else {
                            //下载全部
                            BookmarkSyncClient.downloadDelayed(context, downloadHandler);
                        }
                    } catch (JSONException e) {
                        //解析版本出错，需要重新获取版本
                        BookmarkSyncClient.checkVersion(context, versionHandler);
                        e.printStackTrace();

                    }

                }


            } else {
                // This also covers an unreadable "status", since statusHandler is then still null.
                handler.sendEmptyMessage(2);
                new AutoLogin(context).start();
            }
        }
    };

    /**
     * Loads dirty local changes and sends the uploads on a background thread. The caller must pass
     * "allsync" as the first parameter. doInBackground returns 0 when syncDirtyLinks fails, since
     * that path has already posted 1, and returns 1 otherwise. onPostExecute then decides on the
     * main thread whether anything is left for this pass to drive.
     */
    private class LocalChangeLoadTask extends AsyncTask {

        Context context;

        public LocalChangeLoadTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {

            return syncLocalChanges(params);

        }

        @Override
        protected void onPostExecute(Object integer) {

            handleResult((Integer) integer);

        }

        /**
         * Runs syncDirtyLinks with the current time in milliseconds as text, then splits
         * BookmarkDao's dirty changes into the "add", "del" and "edit" lists. Any of these can be
         * null. Adds and edits are sent right away. Deletes are only stored in deleteList, so they
         * always run after all uploads or after a version check. Any first parameter other than
         * "allsync" skips all of this and still returns 1.
         */
        protected Integer syncLocalChanges(Object... params) {
            Logger.debug("SYNC", "第三步");
            if (params[0].toString().equals("allsync")) {
                if (!BookmarkSync.syncDirtyLinks(context, System.currentTimeMillis() + "")) {
                    handler.sendEmptyMessage(1);
                    return 0;
                }

                HashMap<String, ArrayList<BookmarkJsonItem>> jsonItemHashMap = BookmarkDao.getDirtyChanges(context);
                addList = jsonItemHashMap.get("add");
                deleteList = jsonItemHashMap.get("del");
                editList = jsonItemHashMap.get("edit");

                synchronized (editHandler) {
                    // The count covers every add and edit before the first request is sent, since
                    // an answer can arrive before the next request is queued.
                    pendingCount += (addList == null ? 0 : addList.size()) + (editList == null ? 0 : editList.size());
                    if (addList != null && addList.size() > 0) {
                        for (BookmarkJsonItem item : addList) {
                            syncedNames.add(item.localId);
                            BookmarkSyncClient.addBookmark(context, item, editHandler);
                            Logger.debug("AllChangeSyncTask", "ADD:" + item.toString());
                        }
                    }

                    if (editList != null && editList.size() > 0) {
                        for (BookmarkJsonItem item : editList) {
                            syncedNames.add(item.localId);
                            BookmarkSyncClient.editBookmark(context, item, editHandler);
                            Logger.debug("AllChangeSyncTask", "EDIT:" + item.toString());
                        }
                    }
                }
            }
            // A return of 1 does not mean anything was dirty. handleResult checks syncedNames and
            // deleteList to find out.
            return 1;
        }

        /**
         * When uploads were sent, editHandler continues the chain and nothing is done here. With
         * no uploads, a non-empty deleteList goes through versionHandler (version, then deletes,
         * then download). Otherwise fullSyncHandler compares versions and downloads only on a
         * mismatch. A result of 0 does nothing, since failure was already reported.
         */
        protected void handleResult(Integer hasDirty) {
            if (hasDirty == 1) {
                if (syncedNames.isEmpty()) {
                    //没有要上传的数据
                    if (deleteList != null && deleteList.size() > 0) {
                        Logger.debug("AllChangeSyncTask", "没有要上传的数据但是有数据删除");
                        //没要上传但是有删除
                        BookmarkSyncClient.checkVersion(context, versionHandler);
                    } else {
                        Logger.debug("AllChangeSyncTask", "没有要上传的数据就对比版本下载全部数据");
                        //对比版本下载全部数据
                        BookmarkSyncClient.checkVersion(context, fullSyncHandler);
                    }
                }
            }
            super.onPostExecute(hasDirty);
        }
    }

    private static final String TAG = "AllChangeSyncTask";
    private Context context;
    /**
     * Caller's Handler that receives only empty messages 0, 1 or 2. It is called from the response
     * callbacks and from the download thread.
     */
    private Handler handler;
    private ArrayList<BookmarkJsonItem> addList;
    private ArrayList<BookmarkJsonItem> deleteList;
    private ArrayList<BookmarkJsonItem> editList;
    private SyncItemSender syncItemSender;
    /**
     * Counts relogin attempts. It is never reset after the constructor, so the limit covers the
     * whole life of this instance.
     */
    private int retryCount = 0;

    private LoginResponseHandler loginHandler = new LoginResponseHandler(this);

    public AllChangeSyncTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        retryCount = 0;
    }

    /**
     * Entry point, also called again by loginHandler after a successful relogin. Trace: the first
     * call runs with 0. After one relogin the count is 1 and the check runs again. After a second
     * relogin the count is 2, so this only logs and the pass ends.
     */
    public void startSync() {
        if (retryCount <= 1) {
            BookmarkSyncClient.checkVersion(context, compareVersionHandler);
        } else {
            //出错多次
            Logger.debug(TAG, "出现了1次以上的账户认证错误");
        }
    }


    /**
     * First response in the chain. A matching version goes straight to uploading local changes. A
     * different version is stored and leads to createFolder, whose handler loads local changes
     * afterwards. A rejected status either reports an invalid account with 2, or goes through
     * relogin, which retries through startSync.
     */
    JsonHttpResponseHandler compareVersionHandler = new LoginExpiredHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable e) {
            handler.sendEmptyMessage(1);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            try {
                String statusStr = response.getString("status");
                if (statusStr.equals("true")) {
                    //成功
                    String versionStr = response.getString("version");
                    // The sync time is recorded here, before any upload has run.
                    if (versionStr.equals(BookmarkSyncUtil.getLocalVersion(context))) {
                        //本地与服务器一致，可以直接提交数据
                        Logger.debug(TAG, "与本地版本完全一致，可以直接提交数据........");
                        AppSettings.getInstance().setLastSyncTime(System.currentTimeMillis());
                        new LocalChangeLoadTask(context).execute("allsync");
                    } else {
                        Logger.debug(TAG, "(一般情况下就是首次)与本地版本不一致，可能文件夹被删除，尝试创建移动文件夹.....");
                        //可能文件夹删除了
                        BookmarkSyncUtil.setLocalVersion(context, versionStr);
                        BookmarkSyncUtil.saveVersion(context, versionStr);
                        BookmarkSyncClient.createFolder(context, createFolderHandler);

                    }
                } else {
                    //失败
                    Logger.error(TAG, "比较版本失败:" + response.toString()
                            + " 增加登陆帐号验证逻辑......");
                    // isAccountInvalid and handleError are not defined in this class, so they come
                    // from the LoginExpiredHandler base class or are reached through it. On this
                    // branch no relogin is tried.
                    if (isAccountInvalid(response)) {
                        handleError(context, response);
                        handler.sendEmptyMessage(2);
                    } else {
                        relogin();
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * The count is raised before the login starts, so the check in startSync already sees the new
     * value when loginHandler calls back.
     */
    private void relogin() {
        retryCount++;
        handler.sendEmptyMessage(2);
        AutoLogin autoLogin = new AutoLogin(context, loginHandler);
        autoLogin.start();
    }


    /**
     * Sends one bookmark delete request to the server, with the callback given when it was
     * created. Only deleteHandler chains these calls, so just one delete is in flight at a time.
     * The last item sent is kept in the item field.
     */
    public class SyncItemSender {
        Context context;
        JsonHttpResponseHandler callback;
        BookmarkJsonItem item;

        SyncItemSender(Context context, JsonHttpResponseHandler callback) {
            this.context = context;
            this.callback = callback;
        }

        public void sendItem(BookmarkJsonItem item) {
            this.item = item;

            BookmarkSyncClient.deleteBookmark(context, this.item, this.callback);
        }

    }
}
