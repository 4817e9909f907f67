/*
 * Builds and posts the bookmark sync requests, and decides at login time whether a full sync or a
 * folder setup runs first. Each request reads uid and sec from default SharedPreferences, falling
 * back to the literal "null". It joins "key=value" fields with "|\t|", passes the joined string
 * through BookmarkSyncUtil.encrypt, and sends the result as the postdata form field, most calls
 * alongside plain uid and u_sec fields. download, upload, add, delete, edit and move post through
 * a shared SyncHttpClient that blocks the calling thread. checkVersion and createFolder use the
 * app-wide client from AsyncHttpManager. startSync checks network, login and AppSettings folder
 * state, then starts either AllChangeSyncTask or BookmarkFolderInit.
 */
package com.veltetor.browser.bookmark.syncbookmark;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.veltetor.AppSettings;
import com.veltetor.account.accountmanger.AccountManager;
import com.veltetor.util.Logger;
import com.veltetor.http.AsyncHttpManager;
import com.veltetor.http.NetworkUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class BookmarkSyncClient {

    /**
     * A loopj SyncHttpClient performs each request on the calling thread and runs the response
     * handler before post returns, so callers must not be on the main thread.
     */
    private static AsyncHttpClient httpClient = new SyncHttpClient();

    /**
     * 加上超时限制的post
     */
    private static void postWithTimeout(Context context, String url, HttpEntity entity, ResponseHandlerInterface responseHandler) {
        // The 5000 ms timeout is set again on every call because the client is a static instance
        // shared by all callers of this helper.
        httpClient.setTimeout(5000);
        httpClient.post(context, url, entity, null, responseHandler);
    }

    private static void postWithDefaultClient(Context context, String url, HttpEntity entity, ResponseHandlerInterface responseHandler) {
        // No timeout is set here, so this path keeps whatever settings the shared AsyncHttpManager
        // client already has.
        AsyncHttpManager.getInstance().getClient().post(context, url, entity, null, responseHandler);
    }


    /**
     * 检查服务器书签版本与本地版本是否一致
     */
    public static void checkVersion(Context context, TextHttpResponseHandler responseHandler) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String uid = preferences.getString("uid", "null");
        String u_sec = preferences.getString("sec", "null");
        // The payload carries act=check along with the credentials; the encrypted text is
        // percent-encoded by URLEncoder and then form-encoded a second time by the entity.
        String postdata = "uid=" + uid + "|\t|u_sec=" + u_sec + "|\t|act=check";
        String result = BookmarkSyncUtil.encrypt(postdata);

        String postdataUrl = URLEncoder.encode(result);

        List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
        postData.add(new BasicNameValuePair("uid", uid));
        postData.add(new BasicNameValuePair("u_sec", u_sec));
        postData.add(new BasicNameValuePair("postdata", postdataUrl));
        // passid and the access token come from AccountManager preferences, not from the default
        // SharedPreferences used for uid and sec.
        String passid = AccountManager.getPref("passid");
        postData.add(new BasicNameValuePair("passid", passid));
        String mtoken = AccountManager.getPref("access");
        postData.add(new BasicNameValuePair("mtoken", mtoken));

        Logger.info("BookMarkClient", "版本检测 uid:" + uid + " postdata:" + postdataUrl + " passid:" + passid);
        UrlEncodedFormEntity entity = null;
        try {
            entity = new UrlEncodedFormEntity(postData);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String url = "http://my.ie.2345.com/mobilefav/browser/do.php";
        postWithDefaultClient(context, url, entity, responseHandler);

    }

    /**
     * The 5 second pause and the blocking download both happen on a new thread, so the callback
     * also runs on that thread; an interrupt during the sleep skips the download.
     */
    public static void downloadDelayed(final Context context, final ResponseHandlerInterface callback) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {

                    Thread.sleep(5000);
                    downloadBookmarks(context, callback);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 从服务器下载书签
     */
    public static void downloadBookmarks(Context context, ResponseHandlerInterface callback) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String uid = preferences.getString("uid", "null");
        String u_sec = preferences.getString("sec", "null");


        // Unlike the other requests, the encrypted payload is placed in the form without a
        // URLEncoder pass first, and it carries no act field.
        String postdata = "uid=" + uid + "|\t|u_sec=" + u_sec;
        String result = BookmarkSyncUtil.encrypt(postdata);

        List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
        postData.add(new BasicNameValuePair("uid", uid));
        postData.add(new BasicNameValuePair("u_sec", u_sec));
        postData.add(new BasicNameValuePair("postdata", result));


        String passid = AccountManager.getPref("passid");
        postData.add(new BasicNameValuePair("passid", passid));
        String mtoken = AccountManager.getPref("access");

        postData.add(new BasicNameValuePair("mtoken", mtoken));

        UrlEncodedFormEntity entity = null;
        try {
            entity = new UrlEncodedFormEntity(postData);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String url = "http://my.ie.2345.com/mobilefav/browser/download.php";
        postWithTimeout(context, url, entity, callback);
    }


    /**
     * 上传已有的书签到服务器
     */
    public static boolean uploadBookmarks(Context context, ResponseHandlerInterface callback) {
        // Returns true exactly when getLocalFavorites produced a non-empty string, and false
        // without any network call otherwise.
        boolean hasUpload = false;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String uid = preferences.getString("uid", "null");
        String u_sec = preferences.getString("sec", "null");


        String fav = BookmarkSyncUtil.getLocalFavorites(context);
        if (!TextUtils.isEmpty(fav)) {
            // The whole favorites string is embedded as the fav field, and isrecover=false is sent
            // both inside the encrypted payload and as a separate form field.
            String main = "uid=" + uid + "|\t|u_sec=" + u_sec + "|\t|isrecover=false" + "|\t|fav=" + fav;
            String result = BookmarkSyncUtil.encrypt(main);

            String postdataUrl = URLEncoder.encode(result);
            List<BasicNameValuePair> mainPostData = new ArrayList<BasicNameValuePair>();
            mainPostData.add(new BasicNameValuePair("uid", uid));
            mainPostData.add(new BasicNameValuePair("u_sec", u_sec));
            mainPostData.add(new BasicNameValuePair("isrecover", "false"));
            mainPostData.add(new BasicNameValuePair("postdata", postdataUrl));
            UrlEncodedFormEntity mainEncodedFormEntity = null;
            try {
                mainEncodedFormEntity = new UrlEncodedFormEntity(mainPostData);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            String url = "http://my.ie.2345.com/mobilefav/browser/upload.php";
            if (mainEncodedFormEntity != null) {

                postWithTimeout(context, url, mainEncodedFormEntity, callback);
            } else {
                Logger.info("BookMarkClient", "mainEncodedFormEntity错误");
            }
            hasUpload = true;

        }
        return hasUpload;

    }

    public static void createFolder(Context context, ResponseHandlerInterface callback) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String uid = preferences.getString("uid", "null");
        String u_sec = preferences.getString("sec", "null");
        // This request and addBookmark take ver from getVersion, while delete, edit and move use
        // getVersionCode.
        String ver = BookmarkSyncUtil.getVersion(context);

        String title = AppSettings.getInstance().getFolderPath();
        // The folder name is URL-encoded before it goes into the payload, so the tabs and pipes of
        // the field separator cannot come from the name itself.
        String encoded = URLEncoder.encode(title);
        //添加目录
        StringBuilder postdata = new StringBuilder();
        // fid=0 with an empty path puts the new folder at the top level; the fields are in the
        // order uid, u_sec, act, ver, fid, path, name.
        postdata.append("uid").append("=").append(uid).append("|\t|").append("u_sec").append("=").append(u_sec).append("|\t|")
                .append("act").append("=").append("add").append("|\t|").append("ver").append("=").append(ver).append("|\t|")
                .append("fid").append("=").append("0").append("|\t|").append("path").append("=").append("").append("|\t|")
                .append("name").append("=").append(encoded);
        String result = postdata.toString();
        Logger.info("BookMarkClient", " 加密前结果是： " + result);
        String encrypted = BookmarkSyncUtil.encrypt(result);
        Logger.info("BookMarkClient", " 加密后结果是： " + encrypted);
        String postdataUrl = URLEncoder.encode(encrypted);
        Logger.info("BookMarkClient", " 加密后encode结果是： " + postdataUrl);
        List<BasicNameValuePair> mainPostData = new ArrayList<BasicNameValuePair>();
        mainPostData.add(new BasicNameValuePair("uid", uid));
        mainPostData.add(new BasicNameValuePair("u_sec", u_sec));
        mainPostData.add(new BasicNameValuePair("isrecover", "false"));
        mainPostData.add(new BasicNameValuePair("postdata", postdataUrl));

        UrlEncodedFormEntity mainEncodedFormEntity = null;
        try {
            // UTF-8 is given explicitly here, whereas checkVersion, downloadBookmarks and
            // uploadBookmarks use the entity's default charset.
            mainEncodedFormEntity = new UrlEncodedFormEntity(mainPostData, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = "http://my.ie.2345.com/mobilefav/browser/folder.php";

        if (mainEncodedFormEntity != null) {
            postWithDefaultClient(context, url, mainEncodedFormEntity, callback);

        } else {
            Logger.info("BookMarkClient", "mainEncodedFormEntity错误");
        }

    }

    public static void addBookmark(Context context, BookmarkJsonItem bookmark, ResponseHandlerInterface callback) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String uid = preferences.getString("uid", "null");
        String u_sec = preferences.getString("sec", "null");
        String ver = BookmarkSyncUtil.getVersion(context);

        String fid = AppSettings.getInstance().getFolderId();
        // The path field is the folder id and the folder path joined by a tab, for example
        // "57\tMobile".
        String path = fid + "\t" + AppSettings.getInstance().getFolderPath();
        // While the stored folder id is still "10000", nothing is posted and the callback is never
        // invoked.
        if (fid.equals("10000")) {
            Logger.info("BookMarkClient", "没有移动文件夹，添加出错");
        } else {
            // The request sends oldUrl and oldTitle rather than url and name;
            // BookmarkStore.saveBookmark sets both pairs to the same values.
            String postdata = "uid=" + uid + "|\t|u_sec=" + u_sec + "|\t|act=add" + "|\t|ver=" + ver + "|\t|fid=" + fid + "|\t|path=" + path + "|\t|url=" + bookmark.oldUrl + "|\t|title=" + bookmark.oldTitle;
            Logger.info("BookMarkClient", " 加密前结果是： " + postdata);
            String result = BookmarkSyncUtil.encrypt(postdata);
            String postdataUrl = URLEncoder.encode(result);
            Logger.info("BookMarkClient", " 加密后encode结果是： " + postdataUrl);
            List<BasicNameValuePair> mainPostData = new ArrayList<BasicNameValuePair>();
            mainPostData.add(new BasicNameValuePair("uid", uid));
            mainPostData.add(new BasicNameValuePair("u_sec", u_sec));
            mainPostData.add(new BasicNameValuePair("isrecover", "false"));
            mainPostData.add(new BasicNameValuePair("postdata", postdataUrl));
            String passid = AccountManager.getPref("passid");
            mainPostData.add(new BasicNameValuePair("passid", passid));
            String mtoken = AccountManager.getPref("access");
            mainPostData.add(new BasicNameValuePair("mtoken", mtoken));
            UrlEncodedFormEntity mainEncodedFormEntity = null;
            try {
                mainEncodedFormEntity = new UrlEncodedFormEntity(mainPostData, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            String url = "http://my.ie.2345.com/mobilefav/browser/link.php";

            if (mainEncodedFormEntity != null) {
                postWithTimeout(context, url, mainEncodedFormEntity, callback);
            } else {
                Logger.info("BookMarkClient", "mainEncodedFormEntity错误");
            }
        }

    }

    public static void deleteBookmark(Context context, BookmarkJsonItem bookmark, ResponseHandlerInterface callback) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String uid = preferences.getString("uid", "null");
        String u_sec = preferences.getString("sec", "null");
        // The version here comes from getVersionCode, the same source used by editBookmark and
        // moveBookmark.
        String ver = BookmarkSyncUtil.getVersionCode(context);
        // With a null parent, no request is built and the callback is never called.
        if (bookmark.parent != null) {
            String path = "";
            if (bookmark.parent.equals("0")) {
                path = "";
            } else if (bookmark.parent.equals("10000")) {
                bookmark.parent = AppSettings.getInstance().getFolderId();
                bookmark.parentName = AppSettings.getInstance().getFolderPath();
                path = bookmark.parent + "\t" + bookmark.parentName;
            } else if (bookmark.parent.equals("10001")) {
                bookmark.parent = "0";
                path = "";
            } else {
                // Any other parent is sent as-is, with the bookmark's own parentName as the folder
                // path.
                path = bookmark.parent + "\t" + bookmark.parentName;
            }

            // The delete targets the server entry through id=serverId together with the current
            // url and name.
            String postdata = "uid=" + uid + "|\t|u_sec=" + u_sec + "|\t|act=del" + "|\t|ver=" + ver + "|\t|fid=" + bookmark.parent + "|\t|path=" + path + "|\t|id=" + bookmark.serverId + "|\t|url=" + bookmark.url + "|\t|title=" + bookmark.name;

            String result = BookmarkSyncUtil.encrypt(postdata);
            try {
                result = URLEncoder.encode(result, "UTF-8");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }

            List<BasicNameValuePair> mainPostData = new ArrayList<BasicNameValuePair>();
            mainPostData.add(new BasicNameValuePair("uid", uid));
            mainPostData.add(new BasicNameValuePair("u_sec", u_sec));
            // Unlike add, edit and move, this form carries no passid or mtoken fields.
            mainPostData.add(new BasicNameValuePair("postdata", result));

            UrlEncodedFormEntity mainEncodedFormEntity = null;
            try {
                mainEncodedFormEntity = new UrlEncodedFormEntity(mainPostData, "UTF-8");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            if (mainEncodedFormEntity != null) {
                String url = "http://my.ie.2345.com/mobilefav/browser/link.php";

                postWithTimeout(context, url, mainEncodedFormEntity, callback);
            }
        }
    }


    //获取当前文件夹地址，用于编辑和移动
    public static void editBookmark(Context context, BookmarkJsonItem bookmark, ResponseHandlerInterface callback) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String uid = preferences.getString("uid", "null");
        String u_sec = preferences.getString("sec", "null");
        String ver = BookmarkSyncUtil.getVersionCode(context);
        if (bookmark.parent != null) {
            String path = "";
            if (bookmark.parent.equals("0")) {
                path = "";
            } else if (bookmark.parent.equals("10000")) {
                bookmark.parent = AppSettings.getInstance().getFolderId();
                bookmark.parentName = AppSettings.getInstance().getFolderPath();
                path = bookmark.parent + "\t" + bookmark.parentName;
            } else if (bookmark.parent.equals("10001")) {
                bookmark.parent = "0";
                path = "";
            } else {
                path = bookmark.parent + "\t" + bookmark.parentName;
            }
            // Both the new url and title and the previous oldurl and oldtitle are sent, along with
            // the remapped fid and path.
            String postdata = "uid=" + uid + "|\t||\t|u_sec=" + u_sec + "|\t|act=edit" + "|\t|ver=" + ver + "|\t|fid=" + bookmark.parent + "|\t|path=" + path + "|\t|url=" + bookmark.url + "|\t|title=" + bookmark.name + "|\t|oldurl=" + bookmark.oldUrl + "|\t|oldtitle=" + bookmark.oldTitle;
            Logger.info("BookMarkClient", " 结果是： " + postdata);

            String result = BookmarkSyncUtil.encrypt(postdata);
            try {
                result = URLEncoder.encode(result, "UTF-8");
            } catch (UnsupportedEncodingException e) {

                e.printStackTrace();
            }
            Logger.info("BookMarkClient", " 加密后结果是： " + result);

            List<BasicNameValuePair> mainPostData = new ArrayList<BasicNameValuePair>();
            mainPostData.add(new BasicNameValuePair("uid", uid));
            mainPostData.add(new BasicNameValuePair("u_sec", u_sec));
            mainPostData.add(new BasicNameValuePair("postdata", result));
            String passid = AccountManager.getPref("passid");
            mainPostData.add(new BasicNameValuePair("passid", passid));
            String mtoken = AccountManager.getPref("access");
            mainPostData.add(new BasicNameValuePair("mtoken", mtoken));
            UrlEncodedFormEntity mainEncodedFormEntity = null;
            try {
                mainEncodedFormEntity = new UrlEncodedFormEntity(mainPostData, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            if (mainEncodedFormEntity != null) {
                String url = "http://my.ie.2345.com/mobilefav/browser/link.php";

                postWithTimeout(context, url, mainEncodedFormEntity, callback);
            } else {
                Logger.info("BookMarkClient", "mainEncodedFormEntity错误");
            }
        }
    }


    public static void moveBookmark(Context context, BookmarkJsonItem bookmark, ResponseHandlerInterface callback) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String uid = preferences.getString("uid", "null");
        String u_sec = preferences.getString("sec", "null");

        // oldFid starts as the incoming parent and follows the same remapping, so for "10000" or
        // "10001" it ends up as the substituted id.
        String oldFid = bookmark.parent;
        String ver = BookmarkSyncUtil.getVersionCode(context);
        if (bookmark.parent != null) {
            String path = "";
            if (bookmark.parent.equals("0")) {
                path = "";
            } else if (bookmark.parent.equals("10000")) {
                bookmark.parent = AppSettings.getInstance().getFolderId();
                oldFid = bookmark.parent;
                bookmark.parentName = AppSettings.getInstance().getFolderPath();
                path = bookmark.parent + "\t" + bookmark.parentName;
            } else if (bookmark.parent.equals("10001")) {
                bookmark.parent = "0";
                oldFid = bookmark.parent;
                path = "";
            } else {
                path = bookmark.parent + "\t" + bookmark.parentName;
            }
            // The source and target fields receive identical values, path and to_path, fid and
            // to_fid, so the move stays within one folder and only toIndex gives the new position.
            String postdata = "uid=" + uid + "|\t|u_sec=" + u_sec + "|\t|act=move" + "|\t|path=" + path + "|\t|to_path=" + path + "|\t|fid=" + oldFid + "|\t|to_fid=" + oldFid + "|\t|ver=" + ver + "|\t|to_index=" + bookmark.toIndex + "|\t|title=" + bookmark.name + "|\t|url=" + bookmark.url;
            Logger.info("BookMarkClient", " 结果是： " + postdata);

            String result = BookmarkSyncUtil.encrypt(postdata);
            try {
                result = URLEncoder.encode(result, "UTF-8");
            } catch (UnsupportedEncodingException e) {

                e.printStackTrace();
            }
            Logger.info("BookMarkClient", " 加密后结果是： " + result);

            List<BasicNameValuePair> mainPostData = new ArrayList<BasicNameValuePair>();
            mainPostData.add(new BasicNameValuePair("uid", uid));
            mainPostData.add(new BasicNameValuePair("u_sec", u_sec));
            mainPostData.add(new BasicNameValuePair("postdata", result));
            String passid = AccountManager.getPref("passid");
            mainPostData.add(new BasicNameValuePair("passid", passid));
            String mtoken = AccountManager.getPref("access");
            mainPostData.add(new BasicNameValuePair("mtoken", mtoken));
            UrlEncodedFormEntity mainEncodedFormEntity = null;
            try {
                mainEncodedFormEntity = new UrlEncodedFormEntity(mainPostData, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            if (mainEncodedFormEntity != null) {
                String url = "http://my.ie.2345.com/mobilefav/browser/link.php";
                postWithTimeout(context, url, mainEncodedFormEntity, callback);
            } else {
                Logger.info("BookMarkClient", "mainEncodedFormEntity错误");
            }
        }

    }

    //开始同步
    public static boolean startSync(Context context, Handler syncHandler) {
        // The result is false only when canSync fails; every other branch returns true, even when
        // only the folder setup was started.
        boolean willsync = true;
        if (canSync(context).booleanValue()) {
            if (wasInitSuccessful(context).booleanValue()) {

                // Full change sync runs only when a previous init has recorded a time and the
                // stored folder id differs from "10000"; otherwise BookmarkFolderInit runs first.
                if (isInitialFolderExists().booleanValue()) {
                    Logger.debug("BookMarkClient", "初始文件夹已经存在.....");
                    new AllChangeSyncTask(context, syncHandler).startSync();

                } else {
                    Logger.debug("BookMarkClient", "初始文件夹不存在.....");
                    new BookmarkFolderInit(context.getApplicationContext(), syncHandler).start();
                    // Message 0 is sent right after the init thread starts, without waiting for it
                    // to finish.
                    syncHandler.sendEmptyMessage(0);
                }
            } else {
                Logger.debug("BookMarkClient", "上一次初始化未成功.....");
                new BookmarkFolderInit(context.getApplicationContext(), syncHandler).start();
                syncHandler.sendEmptyMessage(0);
            }

        } else {
            willsync = false;
        }
        return willsync;


    }


    public static Boolean canSync(Context context) {
        // Both a network connection and a logged-in account are required; the context argument is
        // not used.
        if (!NetworkUtils.isAnyNetworkConnected(false) || !AccountManager.getInstance().isLoggedIn()) {
            return false;
        } else {
            return true;
        }
    }


    private static Boolean wasInitSuccessful(Context context) {
        // A stored last-init time of 0 means no initialization has been recorded yet.
        if (AppSettings.getInstance().getLastInitTime() != 0) {
            return true;
        }
        return false;
    }

    private static Boolean isInitialFolderExists() {
        // The default folder id "10000" counts as "no folder"; addBookmark uses the same check to
        // skip its request.
        if (!AppSettings.getInstance().getFolderId().equals("10000")) {
            return true;
        }
        return false;
    }


}
