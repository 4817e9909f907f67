/*
 * Decides where a download is saved and runs the dialogs that start one. File naming goes
 * generateFileName, then resolveTargetPath, then selectDownloadDir, then buildFilePath.
 * selectDownloadDir picks the storage root, checks free space and picks the type folder.
 * buildFilePath guesses a name from the hint or URL, takes an extension from the name or the MIME
 * type, and numbers the name if it is taken. The static downloadDir field is shared state: the
 * confirm dialog sets it from the folder shown, and the next selectDownloadDir call takes it and
 * clears it. startDownload and startDownloadFromPage look up the URL's status in the download
 * provider, then show a confirm dialog, an overwrite prompt or a message.
 */
package com.veltetor.downloadprovider.downloads;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Selection;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.MimeTypeMap;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.veltetor.BrowserActivity;
import com.veltetor.UrlHelper;
import com.veltetor.download.ui.DownLoadDirChoseActivity;
import com.veltetor.util.Logger;
import com.veltetor.util.StorageUtils;
import com.veltetor.http.NetworkUtils;
import com.veltetor.menu.FloatWindowDownload;
import com.veltetor.widget.CustomDialog;
import com.veltetor.widget.CustomToast;
import com.browsermini.R;

import java.io.File;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Holds only static members and shared static state, so every caller in the process sees the same
 * downloadDir, dirView and availView.
 */
public class DownloadUtils {
    // Fallback storage root used when no external storage is mounted.
    public static File defaultStorageDir;

    /**
     * Supplies the random steps between numbered file names in generateUniqueFileName; it is
     * seeded with the uptime clock.
     */
    public static Random random = new Random(SystemClock.uptimeMillis());

    /**
     * Captures the quoted name in a header such as attachment; filename="a.apk", giving group 1 as
     * a.apk; an unquoted filename does not match.
     */
    private static final Pattern contentDispositionPattern =
            Pattern.compile("attachment;\\s*filename\\s*=\\s*\"([^\"]*)\"");

    /**
     * Set by showDownloadConfirmDialog to the views of the latest dialog and null before the first
     * one; the confirm listener reads dirView's text as the chosen folder.
     */
    public static TextView dirView = null;
    public static TextView availView = null;

    // Resolves a unique target path for the download.
    private static String resolveTargetPath(Context context, String uriString, String mimeType, long totalBytes, String hint)
            throws DownloadException {
        // The folder is resolved first, so an insufficient-space or mkdirs failure throws before
        // any file name is built.
        String downloadDir = getDownloadDirectory(context, uriString, mimeType, totalBytes, hint).getPath();
        String fullFileName = buildFilePath(downloadDir, uriString, mimeType, totalBytes, hint);
        return fullFileName;
    }
    
    /**
     * Returns the full unique path for a new download, or throws DownloadException with
     * STATUS_INSUFFICIENT_SPACE or 492 from the folder and naming steps.
     */
    public static String generateFileName(Context context, String uri, String mimeType, long totalBytes, 
            boolean hasContentLength, String hint) throws DownloadException {
        String fullFileName = resolveTargetPath(context, uri, mimeType, totalBytes, hint);
        return fullFileName;
    }
    
    /**
     * Matches the path against the download cache root first, then the external storage root, by
     * string prefix; any other path throws IllegalArgumentException.
     */
    public static File getStorageRoot(String targetPath) {
        File root = Environment.getDownloadCacheDirectory();
        if(targetPath.startsWith(root.getPath())) {
            return root;
        }
        
        root = Environment.getExternalStorageDirectory();
        if(targetPath.startsWith(root.getPath())) {
            return root;
        }
        
        throw new IllegalArgumentException("Cannot determine filesystem root for " + targetPath);
    }
    
    private static String buildFilePath(String targetDir, String uri, String mimeType, long totalBytes, String hint) throws DownloadException {
        // Slashes in a guessed name become underscores, so a name such as a/b.apk stays one file,
        // a_b.apk, inside targetDir.
        String guessFileName = replacePathSeparators(guessFileName(uri, hint));

        String dot = ".";
        String suffix = "";
        // Splits at the first dot: archive.tar.gz gives base archive and suffix .tar.gz; a name
        // with no dot, such as readme sent as text/plain, gets .txt from the MIME type.
        int lastDot = guessFileName.indexOf(dot.charAt(0));
        if (lastDot < 0) {
            suffix = extensionFromMimeType(mimeType, true);
        } else {
            suffix = getExtensionFromName(mimeType, guessFileName, lastDot);
            guessFileName = guessFileName.substring(0, lastDot);
        }

        String destName = guessFileName + suffix;
        // When the whole name is recovery, ignoring case, generateUniqueFileName numbers it even
        // if no such file exists.
        boolean recovery = "recovery".equalsIgnoreCase(destName);
        String fullFileName = targetDir + File.separator + guessFileName;
        Log.v("DownloadManager", "target file: " + fullFileName + suffix);

        // Result is targetDir/base plus suffix, or targetDir/base-n plus suffix when that name is
        // taken.
        return generateUniqueFileName(fullFileName, suffix, recovery);
    }

    private static String replacePathSeparators(String name) {
        // Both replacements are kept, although on Android the platform separator is the same
        // slash.
        return name.replace('/', '_').replace(File.separatorChar, '_');
    }

    private static File getDownloadDirectory(Context context, String uri, String mimeType, long totalBytes, String hint)
            throws DownloadException {
        Log.d("cc", "mimeType:" + mimeType);

        // All folder logic, including the space check and the creation of the folder, lives in
        // selectDownloadDir.
        File selectDownloadDir = selectDownloadDir(uri, hint, mimeType, totalBytes);
        
        return selectDownloadDir;
    }
    
    /**
     * Blocks until the process exits and returns true unless exec or waitFor throws; the exit code
     * is not checked. If exec throws, process is still null, and the destroy call in finally
     * throws; the inner catch only logs that.
     */
    private static boolean runShellCommand(String command) {  
        Process process = null;  
        try {  
            process = Runtime.getRuntime().exec(command);  
            Log.i("command", "The Command is : " + command);  
            process.waitFor();  
        } catch (Exception e) {  
            Log.w("Exception ", "Unexpected error - " +   
                    e.getMessage());  
            return false;  
        } finally {  
            try {  
                process.destroy();  
            } catch (Exception e2) {  
                Log.w("Exception ", "Unexpected error - " +   
                        e2.getMessage());  
            }  
        }  
        return true;  
    }

    /**
     * The class lock makes the read and clear of downloadDir one step among synchronized callers,
     * so a chosen folder serves only one call. Throws STATUS_INSUFFICIENT_SPACE when the root
     * lacks totalBytes, or 492 when the type folder cannot be created.
     */
    private static synchronized File selectDownloadDir(String uri, String hint, String mimeType,
            long totalBytes) throws DownloadException {

        File dir;
        File root;

        // Falls back to defaultStorageDir when external storage is not mounted; that field must
        // then be set beforehand, or root.getPath() fails.
        if (isExternalStorageMounted()) {
            root = Environment.getExternalStorageDirectory();
        } else {
            root = defaultStorageDir;
        }

        // An unknown length of 0 or -1 passes whenever at least four blocks are free, because
        // getAvailableBytes already subtracts that margin.
        if (getAvailableBytes(root) < totalBytes) {
            Log.d("DownloadManager", "download aborted - not enough free space");
            throw new DownloadException(DownloadContract.STATUS_INSUFFICIENT_SPACE, "insufficient space on external media");
        }

        if (downloadDir != null) {
            // A folder the user chose serves the one download it was chosen for.
            dir = downloadDir;
            downloadDir = null;
        } else {
            // The type's folder is this download's alone; the field keeps no folder for the next.
            File downloadDir = null;
            // An extension in the hint overrides the given mime type
            if (hint != null && !TextUtils.isEmpty(hint) && hint.indexOf('.') > 0
                    && !hint.endsWith(".")) {
                // Takes the text after the last dot: a hint of report.pdf gives pdf, and the type
                // the map returns for it replaces the given mime type. Hints such as .profile or
                // name. are skipped by the checks above.
                int ci = hint.lastIndexOf('.');
                String ext = hint.substring(ci + 1);
                if (!TextUtils.isEmpty(ext)) {
                    String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
                    if (!TextUtils.isEmpty(type)) {
                        mimeType = type;
                    }
                }
            }

            if (mimeType != null) {
                // Lowercases with Locale.US so the comparisons below do not depend on the device
                // language's casing rules.
                mimeType = mimeType.toLowerCase(Locale.US);
                // A URL ending in .apk counts as a package only inside this non-null branch; with
                // a null mimeType it falls to the Others folder below.
                if (mimeType.equals("application/vnd.android.package-archive")
                        || mimeType.equals("application/vnd.android.package")
                        || (!TextUtils.isEmpty(uri) && uri.endsWith(".apk")))
                {
                    downloadDir = new File(root.getPath() + BROWSER_DIRECTORY_PACKAGES);
                } else if (mimeType.startsWith("image/")) {
                    downloadDir = new File(root.getPath() + BROWSER_DIRECTORY_PICTURES);
                } else if (mimeType.startsWith("audio/")) {
                    downloadDir = new File(root.getPath() + BROWSER_DIRECTORY_MUSIC);
                } else if (mimeType.startsWith("video/")) {
                    downloadDir = new File(root.getPath() + BROWSER_DIRECTORY_VIDEO);
                } else {
                    downloadDir = new File(root.getPath() + BROWSER_DIRECTORY_OTHERS);
                }
            }

            // Reached only when mimeType is null and no hint extension supplied one.
            if (downloadDir == null) {
                downloadDir = new File(root.getPath() + BROWSER_DIRECTORY_OTHERS);
            }

            // An existing folder is reused; mkdirs also creates the missing parent folders, and a
            // failure there throws code 492.
            if (!downloadDir.isDirectory() && !downloadDir.mkdirs()) {
                String message = "unable to create external downloads directory " + downloadDir.getPath();
                throw new DownloadException(492, message);
            }

            // Copied to a final local so the anonymous Runnable can use it. The recursive chmod of
            // the whole storage root runs on its own thread and is not awaited; a failure is only
            // logged there.
            final File storageDir = root;
            new Thread(new Runnable() {
                
                @Override
                public void run() {
                    runShellCommand("chmod -R 777 " + storageDir.getPath());
                }
            }).start();

            dir = downloadDir;
        }
        return dir;
    }

    /** The app's folder on external storage that the download folders below sit in. */
    public static String getBrowserDirectory() {
        // Takes the parent of the packages folder, which is the folder all five type folders below
        // share.
        return new File(Environment.getExternalStorageDirectory().getPath() + BROWSER_DIRECTORY_PACKAGES).getParent();
    }

    /**
     * Relative paths that are appended to the chosen storage root; every type folder has the same
     * parent.
     */
    private static final String BROWSER_DIRECTORY_PACKAGES = "/2345Browser/2345Packages";
    private static final String BROWSER_DIRECTORY_PICTURES = "/2345Browser/2345Pictures";
    private static final String BROWSER_DIRECTORY_MUSIC = "/2345Browser/2345Music";
    private static final String BROWSER_DIRECTORY_VIDEO = "/2345Browser/2345Video";
    private static final String BROWSER_DIRECTORY_OTHERS = "/2345Browser/2345Others";

    /**
     * Only MEDIA_MOUNTED counts; for example, storage mounted read-only reports false.
     */
    public static boolean isExternalStorageMounted() {
        final String state = Environment.getExternalStorageState();
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            Log.d("DownloadManager", "no external storage");
            return false;
        }
        return true;
    }

    public static long getAvailableBytes(File root) {
        // The block size is cast to long before multiplying so large cards do not overflow int.
        // Example: 1000 free blocks of 4096 bytes give 996 × 4096 = 4,079,616 bytes; fewer than
        // four free blocks give a negative result.
        StatFs stat = new StatFs(root.getPath());
        // Leave a margin of four blocks.
        return stat.getAvailableBlocks() * (long)stat.getBlockSize() - 4 * (long)stat.getBlockSize();
    }

    /**
     * Order of preference: the hint, with an extension added if it has none; then the last path
     * segment of the decoded URL; then the whole decoded URL; then a fixed placeholder name.
     */
    public static String guessFileName(String url, String hint) {
        String filename = null;

        if (!TextUtils.isEmpty(hint)) {
            filename = hint;
            if (!TextUtils.isEmpty(filename)) {
                if (filename.lastIndexOf(".") < 0) {
                    if (url != null && url.lastIndexOf(".") > 0) {
                        filename = filename + url.substring(url.lastIndexOf("."));
                    }
                }
            }
        }
        if (TextUtils.isEmpty(filename)) {
            // Parse filename from the url, unless it has a query string
            String decodedUrl = Uri.decode(url);
            if (decodedUrl != null && !decodedUrl.endsWith("/") && decodedUrl.indexOf('?') < 0) {
                int index = decodedUrl.lastIndexOf('/') + 1;
                if (index > 0) {
                    filename = decodedUrl.substring(index);
                }
            }
        }

        // Finally, fall back to the whole decoded url
        if (TextUtils.isEmpty(filename)) {
            // The whole URL may hold slashes; buildFilePath turns them into underscores
            // afterwards.
            filename = Uri.decode(url);
            if (TextUtils.isEmpty(filename)) {
                // Returned only when the decoded URL is empty.
                return "未知文件名";
            }
        }

        return filename;
    }

    /**
     * Tries MimeTypeMap first and prefixes a dot. If that finds nothing, text/html gives .html,
     * other text types give .txt, and any other type gives .bin, the last two only when
     * addDefaultExtension is true; otherwise the result is null.
     */
    private static String extensionFromMimeType(String mimeType, boolean addDefaultExtension) {
        String extension = null;
        if (mimeType != null) {
            extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
            if (extension != null) {
                Log.v("DownloadManager", "adding extension from type");
                extension = "." + extension;
            } else {
                Log.v("DownloadManager", "couldn't find extension for " + mimeType);
            }
        }
        if (extension == null) {
            if (mimeType != null && mimeType.toLowerCase().startsWith("text/")) {
                if (mimeType.equalsIgnoreCase("text/html")) {
                    Log.v("DownloadManager", "adding default html extension");
                    extension = ".html";
                } else if (addDefaultExtension) {
                    Log.v("DownloadManager", "adding default text extension");
                    extension = ".txt";
                }
            } else if (addDefaultExtension) {
                Log.v("DownloadManager", "adding default binary extension");
                extension = ".bin";
            }
        }
        return extension;
    }

    /**
     * With keepOriginalExtension false, the result is the name from lastDot onward: archive.tar.gz
     * with lastDot 7 gives .tar.gz.
     */
    private static String getExtensionFromName(String mimeType, String filename, int lastDot) {
        String extension = null;
        boolean keepOriginalExtension = false;
        if (!keepOriginalExtension) {
            Log.v("DownloadManager", "keeping extension");
            MimeTypeMap.getFileExtensionFromUrl(filename);
            extension = filename.substring(lastDot);
        }
        if (extension == null && mimeType != null) {
            lastDot = filename.lastIndexOf('.');
            String typeFromExt = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    filename.substring(lastDot + 1));
            if (typeFromExt == null || !typeFromExt.equalsIgnoreCase(mimeType)) {
                extension = extensionFromMimeType(mimeType, false);
                if (extension != null) {
                    Log.v("DownloadManager", "substituting extension from type");
                } else {
                    Log.v("DownloadManager", "couldn't find extension for " + mimeType);
                }
            }
        }
        return extension;
    }

    /**
     * Returns the plain path when it is free and recovery is false. Otherwise it tries
     * prefix-sequence plus suffix: /d/file.apk taken gives /d/file-1.apk, then /d/file-2.apk, and
     * so on.
     */
    private static String generateUniqueFileName(String fullFileName, String suffix,
            boolean recovery) throws DownloadException {
        String path = fullFileName + suffix;
        if (new File(path).exists() || recovery) {
            String prefix = fullFileName + "-";

            int sequence = 1;
            // magnitude takes the nine values 1, 10 and so on up to 100,000,000, with nine tries
            // each, so at most 81 names are checked before the exception.
            for (int magnitude = 1; magnitude < 1000000000; magnitude *= 10) {
                for (int iteration = 0; iteration < 9; ++iteration) {
                    path = prefix + sequence + suffix;
                    if (!new File(path).exists()) {
                        return path;
                    }
                    Log.v("DownloadManager",
                            "file with sequence number " + sequence + " exists");
                    // nextInt(1) is always 0, so the first nine tries are 1 to 9; after that each
                    // step is a random 1 to magnitude, which spreads the names out when many
                    // numbered files already exist.
                    sequence += random.nextInt(magnitude) + 1;
                }
            }

            // Thrown with code 492 after all 81 candidates exist.
            throw new DownloadException(492,
                    "failed to generate an unused filename on internal download storage");
        }
        return path;
    }

    /**
     * True exactly when the callback reports a non-null status.
     */
    public static boolean hasTarget(DownloadServiceCallbacks callback) {
        if (callback.getStatus() != null) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isInStorageRoot(String fullFileName) {
        // Collapses only the first run of slashes, so //sdcard/x becomes /sdcard/x before the
        // prefix tests against the cache and external roots.
        fullFileName = fullFileName.replaceFirst("/+", "/");
        return fullFileName.startsWith(Environment.getDownloadCacheDirectory().toString())
                || fullFileName.startsWith(Environment.getExternalStorageDirectory().toString());
    }

    public static void pruneFiles(String downloadDirectory, Set<String> mRowIdsToDelete) {
    }

    /**
     * Deletes the file, then the provider row matched by _id. An exception or false from delete is
     * only logged, and the row is removed either way.
     */
    static void deleteDownloadRecord(ContentResolver cr, long rowId, String filename, String mimetype) {
        boolean deleted = false;
        try {
            deleted = new File(filename).delete();
            if (deleted) {
                Log.d("ggg", "deleteFile删除文件：" + filename);
            }
        } catch (Exception e) {
            Log.w("DownloadManager", "file: '" + filename + "' couldn't be deleted", e);
        }

        cr.delete(DownloadContract.DEFAULT_URI, "_id = ? ",
                    new String[] {
                        String.valueOf(rowId)
                    });
    }

    public static void deleteSingleFile(String localUriString) {
        if (TextUtils.isEmpty(localUriString)) {
            Logger.logWarning("Helpers", "NP of localUriString in deleteSingleFile");
            return;
        }

        Uri localUri = Uri.parse(localUriString);
        if (localUri == null || TextUtils.isEmpty(localUri.getPath())) {
            Logger.logWarning("Helpers",
                    "NP of localUri or localUri.getPath() in deleteSingleFile");
            return;
        }

        File downloadFile = new File(localUri.getPath());
        // Missing paths and directories are left alone; only an existing regular file is deleted.
        if (downloadFile != null && downloadFile.exists() && downloadFile.isFile()) {
            try {
                downloadFile.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Carries one of the codes used in this file, STATUS_INSUFFICIENT_SPACE or 492, in the
     * errorCode field, together with the message field.
     */
    public static class DownloadException extends Exception {

        private static final long serialVersionUID = 4293675292408637112L;

        public DownloadException(int errorCode, String message) {
            this.errorCode = errorCode;
            this.message = message;
        }

        int errorCode;
        String message;
    }

    /**
     * Returns the status column of the first provider row whose uri equals the given string, or -1
     * when there is no such row or the query returns null.
     */
    public static int getDownloadStatus(Context context, String uri) {
        String[] projection = new String[] {
                "_id",
                "status",
        };
        String baseSelection = "uri = ?";

        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(DownloadContract.DEFAULT_URI, projection, baseSelection,
                new String[] { String.valueOf(uri) }, null);
        if (cursor != null) {
            // Both the raw cursor and its wrapper are closed on each branch before returning.
            DownloadManager.DownloadCursorWrapper cursor2 = new DownloadManager.DownloadCursorWrapper(cursor, null);
            if (cursor2.getCount() > 0 && cursor2.moveToFirst()) {
                int i = cursor2.getInt(cursor2.getColumnIndexOrThrow("status"));
                cursor.close();
                cursor2.close();
                return i;
            } else {
                cursor.close();
                cursor2.close();
            }
        }
        return -1;
    }
    
    /**
     * Returns false for an empty URL or null activity. With no storage it shows a message. Status
     * -1 opens the confirm dialog; status 1 or 2 shows an already-listed message; any other status
     * opens the overwrite prompt.
     */
    public static boolean startDownload(Activity context, String startUrl,
            long totalBytes, String contentDisposition, String mimeType) {
        if(TextUtils.isEmpty(startUrl) || context == null)
            return false;
        if (StorageUtils.getStoragePaths(context) == null) {
            CustomToast.makeText(context.getApplicationContext(), "请插入sd卡", Toast.LENGTH_SHORT).show();
        } else {
            int downloadStatus = getDownloadStatus(context.getApplicationContext(), startUrl);
            if (downloadStatus == -1) {
                // showDownloadConfirmDialog returns true only when selectDownloadDir reported too
                // little space, so that is the only case where this method returns true.
                if(showDownloadConfirmDialog(context, startUrl, totalBytes, contentDisposition, mimeType)) {
                    return true;
                }
            } else if (downloadStatus != 2
                    && downloadStatus != 1) {
                // Passes a null filename, so after the overwrite the next dialog titles the
                // request from the URL.
                showFileExistsDialog(context, startUrl, totalBytes, contentDisposition, mimeType,
                        null);
            } else {
                CustomToast.makeText(context, "已经在下载列表中", Toast.LENGTH_SHORT).show();
            }
        }
        return false;
    }

    /**
     * Same status flow as startDownload, but the MIME type is fixed to APK, and a new URL goes
     * straight to showDownloadDialog with no folder or name dialog.
     */
    public static void startDownloadFromPage(Activity context, String url, long contentLength,
            String filename) {
        final String mimetype = "application/vnd.android.package-archive";

        if (StorageUtils.getStoragePaths(context) == null) {
            CustomToast.makeText(context, "请插入sd卡", Toast.LENGTH_SHORT).show();
        } else {
            int downloadStatus = getDownloadStatus(context, url);
            if (downloadStatus == -1) {
                showDownloadDialog(context, url, contentLength, filename);
            } else if (downloadStatus != 2
                    && downloadStatus != 1) {
                showFileExistsDialog(context, url, contentLength, null, mimetype, filename);
            } else {
                CustomToast.makeText(context, "已经在下载列表中", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Reset by each dialog so the first tap on the name field selects the base name; cleared after
     * that tap.
     */
    private static boolean selectAllOnFirstClick = true;
    private static boolean overwriteWarned = true;

    /**
     * Enqueues the URL at once on Wi-Fi or when the user ticked the opt-out box earlier. With no
     * network it shows a message; otherwise it asks first.
     */
    private static void showDownloadDialog(final Activity context, final String url, final long contentLength, String filename) {
        // Cleared so selectDownloadDir picks the type folder, not a folder chosen in an earlier
        // dialog.
        downloadDir = null;
        final String suggestFilename = UrlHelper.guessFileName(url, null, "application/vnd.android.package-archive");
        selectAllOnFirstClick = true;
        final DownloadManager manager = new DownloadManager(context);
        final CookieManager cookieManager = CookieManager.getInstance();
        int ci = url.lastIndexOf(".");
        int fi = url.lastIndexOf("#");
        final Uri uri;
        final String cookie;
        if (ci > 0 && fi > 0 && fi > ci) {
            String mStartUrl = url.substring(0, fi);
            uri = Uri.parse(mStartUrl);
            cookie = cookieManager.getCookie(mStartUrl);
        } else {
            uri = Uri.parse(url);
            cookie = cookieManager.getCookie(url);
        }
        final DownloadManager.DownloadRequest request = new DownloadManager.DownloadRequest(uri);
        request.setTitle(filename ==null?suggestFilename:filename);
        if (!TextUtils.isEmpty(cookie)) {
            request.addRequestHeader("cookie", cookie);
        }
        // The Integer is null-checked before it is compared with the int constant, so the
        // comparison never unboxes null.
        if(getActiveNetworkType(context)!=null && getActiveNetworkType(context)==ConnectivityManager.TYPE_WIFI) {//WIFI网络直接下载
            manager.enqueue(request);
            showDownloadFloatWindow(context);
        }else if(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("download_yes",false)){
            manager.enqueue(request);
            showDownloadFloatWindow(context);
        }else if(!NetworkUtils.isAnyNetworkConnected(false)){
            Toast.makeText(context,"当前无可用网络",Toast.LENGTH_SHORT).show();
        }else{
            // Shows the size in the prompt only when contentLength is positive.
            final CustomDialog dialog = new CustomDialog(context,
                    R.layout.dialog_delall_download);
            dialog.show();
            dialog.setMessage(contentLength>0? "当前为非wifi网络，下载会耗费"
                    + String.valueOf(Formatter.formatFileSize(context, contentLength))
                    + "流量，确定要下载吗？" : "当前为非wifi网络，确定要下载吗？");
            final CheckBox checkBox = (CheckBox) dialog
                    .findViewById(R.id.deleteFileCheckBox);
            checkBox.setText("不再提示");
            dialog.setConfirmText("下载");
            dialog.setConfirmListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Saves the checkbox, so a ticked box lets later calls enqueue without this
                    // prompt.
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("download_yes",checkBox.isChecked()).commit();
                    manager.enqueue(request);
                    showDownloadFloatWindow(context);
                    
                }
            });
            
            dialog.setCancelListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("download_yes",checkBox.isChecked()).commit();
                    // Cancel still enqueues, then pauses the download 500 ms later, so the entry
                    // shows up in the list as paused. The Handler posts to the looper of the
                    // thread that runs the click.
                    final long downloadId = manager.enqueue(request);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            manager.pauseDownload(downloadId);
                        }
                    }, 500);
                    showDownloadFloatWindow(context);
                    
                }
            });
           
        }
              
    }

    /**
     * Converts 150 density-independent pixels to pixels: density 2.0 gives 300.
     */
    public static int getDensityScaledWidth(Activity context) {
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        int minWidth = (int) (150 * density);
        return minWidth;

    }
    
    /**
     * Builds and shows a new float window on each call.
     */
    public static void showDownloadFloatWindow(Context context) {
        FloatWindowDownload floatView1 = new FloatWindowDownload(context);
        floatView1.show("");
    }

    /**
     * Confirming removes the existing record for the URL, passing true to removeDownloadByUrl,
     * then reopens showDownloadDialog. contentLength and filename are passed through unchanged.
     */
    private static void showFileExistsDialog(final Activity context, final String mUrl,
            final long contentLength, final String contentDisposition, final String mimetype,
            final String filename) {
        final CustomDialog dialog = new CustomDialog(context);
        dialog.show();
        overwriteWarned = true;
        dialog.setMessage("该文件已存在，重新下载会删除已有文件");
        dialog.setConfirmListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                DownloadManager downloadManager = new DownloadManager(
                        context.getApplicationContext());
                downloadManager.removeDownloadByUrl(true, mUrl);
                showDownloadDialog(context, mUrl, contentLength, filename);
            }
        });
    }

    /**
     * A one-shot folder choice: set from the dialog's folder text, taken and cleared by the next
     * selectDownloadDir call, and reset to null when each dialog opens.
     */
    public static File downloadDir = null;

    /**
     * Returns true only when selectDownloadDir throws, after a disk-space message; every other
     * path returns false, and the download starts later from the confirm listener.
     */
    private static boolean showDownloadConfirmDialog(final Activity context, final String url,
            final long contentLength, String contentDisposition, final String mimeType) {
        downloadDir = null;
        final String filename = UrlHelper.guessFileName(url, contentDisposition, mimeType);
        File downloadDir = null;
        try {
            // The empty hint leaves the MIME type alone. This call also creates the type folder
            // and starts the chmod thread before the dialog appears.
            downloadDir = selectDownloadDir(url, "", mimeType, contentLength);
        } catch (DownloadException e1) {
            e1.printStackTrace();
            Toast.makeText(context, "磁盘空间不足", Toast.LENGTH_LONG).show();
            return true;
        }
        final CustomDialog dialog = new CustomDialog(context, R.layout.dialog_downloadstart);
        dialog.show();
        selectAllOnFirstClick = true;

        final TextView dirView = (TextView) dialog.findViewById(R.id.dialog_down_filedir);
        if (downloadDir != null) {
            String s = downloadDir.toString();
            dirView.setText(s);
        }

        TextView availView = (TextView) dialog.findViewById(R.id.availtv);
        // Shows external free space when the folder path contains the external storage path;
        // otherwise it shows the general free-space text if there is any.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (context != null) {
                String exPath = StorageUtils.getExternalStoragePath();
                if (!TextUtils.isEmpty(exPath) && !TextUtils.isEmpty(downloadDir.getPath())) {
                    exPath = StorageUtils.getExternalStoragePath();
                    if (!TextUtils.isEmpty(exPath) && downloadDir.getPath().contains(exPath)) {
                        availView.setText(StorageUtils.getExternalAvailableFormatted(context));
                    } else if (!TextUtils.isEmpty(StorageUtils.getFreeSpaceFormatted(context))) {
                        availView.setText(StorageUtils.getFreeSpaceFormatted(context));
                    }
                }
            }
        }

        // Captured once, so the chooser always opens at the first folder, whatever dirView shows
        // later.
        final String dirPath = downloadDir.getPath();
        dirView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, DownLoadDirChoseActivity.class);
                intent.putExtra("filePath", dirPath);
                intent.putExtra("contentLength", contentLength);
                
                // The request code is 301 from BrowserActivity and 302 from any other activity.
                int resultCode = (context instanceof BrowserActivity) ? 301
                        : 302;
                context.startActivityForResult(intent, resultCode);
            }
        });

        // Publishes this dialog's views in the static fields; the confirm listener below reads the
        // folder back from DownloadUtils.dirView.
        DownloadUtils.dirView = dirView;
        DownloadUtils.availView = availView;

        final TextView nameView = (TextView) dialog.findViewById(R.id.dialog_down_filename_tv);
        final EditText nameEV = (EditText) dialog.findViewById(R.id.dialog_down_filename_edv);
        TextView sizeView = (TextView) dialog.findViewById(R.id.dialog_down_filesize);
        sizeView.setText(Formatter.formatFileSize(context, contentLength));
        // The name is shown ellipsized to the width from getDensityScaledWidth, and the edit field
        // stays hidden until the name is tapped.
        if (filename != null) {
            nameEV.setText(filename);
            CharSequence nameTV = TextUtils.ellipsize(filename, nameView.getPaint(),
                    getDensityScaledWidth(context), TextUtils.TruncateAt.END);
            nameView.setText(nameTV);
            nameView.setVisibility(View.VISIBLE);
            nameEV.setVisibility(View.INVISIBLE);
        }
        nameEV.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (selectAllOnFirstClick) {
                    nameEV.setCursorVisible(true);
                    String nameText = nameEV.getText().toString();
                    nameEV.setText(nameText);
                    // Selects up to .apk when present: game.apk selects game, and a name without
                    // .apk is selected whole.
                    int selectEndIndex = nameText.indexOf(".apk") == -1 ? nameText.length()
                            : nameText.indexOf(".apk");
                    Selection.setSelection(nameEV.getText(),
                            0, selectEndIndex);
                    selectAllOnFirstClick = false;
                }
            }
        });
        nameView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Swaps the label for the edit field, selects the base name and forces the soft
                // keyboard open.
                nameEV.setVisibility(View.VISIBLE);
                nameView.setVisibility(View.INVISIBLE);
                nameEV.setCursorVisible(true);
                String nameText = nameEV.getText().toString();
                nameEV.setText(nameText);
                int selectEndIndex = nameText.indexOf(".apk") == -1 ? nameText.length()
                        : nameText.indexOf(".apk");
                Selection.setSelection(nameEV.getText(),
                        0, selectEndIndex);
                InputMethodManager imm = (InputMethodManager) nameEV
                        .getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(nameEV,
                        InputMethodManager.SHOW_FORCED);
            }
        });
        
        dialog.setCancelListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        // Builds the request with the stripped URL and cookie, then stores the shown folder in
        // downloadDir before each enqueue. It enqueues on Wi-Fi or after the opt-out; otherwise it
        // opens a second prompt. An empty trimmed name keeps the dialog open.
        dialog.setConfirmListener(new View.OnClickListener() {                    
            @Override
            public void onClick(View v) {
                boolean isSuccess  = true;
                final DownloadManager manager = new DownloadManager(context);
                int ci = url.lastIndexOf(".");
                int fi = url.lastIndexOf("#");
                final String tmpUrl;
                final CookieManager cookieManager = CookieManager.getInstance();
                final Uri uri;
                final String cookie;
                // Same fragment rule as showDownloadDialog.
                if (ci > 0 && fi > 0 && fi > ci) {
                    tmpUrl = url.substring(0, fi);
                    uri = Uri.parse(tmpUrl);
                    cookie = cookieManager.getCookie(tmpUrl);
                } else {
                    tmpUrl = url;
                    uri = Uri.parse(tmpUrl);
                    cookie = cookieManager.getCookie(tmpUrl);
                }
                final DownloadManager.DownloadRequest request = new DownloadManager.DownloadRequest(uri);
                if (!TextUtils.isEmpty(cookie)) {
                    request.addRequestHeader("cookie", cookie);
                }
                if (DownloadUtils.dirView != null) {
                    if (getActiveNetworkType(context)!=null && getActiveNetworkType(context)==ConnectivityManager.TYPE_WIFI) {// 网络是wifi直接下载
                        // Set just before enqueue so the next selectDownloadDir call returns this
                        // folder, not the type folder.
                        DownloadUtils.downloadDir = new File(DownloadUtils.dirView.getText()
                                        .toString());
                        // A blank or whitespace-only name shows a message; isSuccess false keeps
                        // the dialog open.
                        if (nameEV != null
                                && nameEV.getText().toString().trim().length() > 0) {
                        request.setTitle(nameEV.getText().toString().trim());
                        manager.enqueue(request);
                        showDownloadFloatWindow(context);
                      } else {
                            isSuccess = false;
                            CustomToast.makeText(context,
                            "请输入正确的文件名",Toast.LENGTH_SHORT).show();
                        }
                        if (isSuccess && dialog != null) {
                            dialog.dismiss();
                        }
                    } else {// 其他网络需要判断是否提示过用户
                        if (PreferenceManager
                                .getDefaultSharedPreferences(context)
                                    .getBoolean("download_yes", false)) {
                            DownloadUtils.downloadDir = new File(DownloadUtils.dirView.getText().toString());
                            if (nameEV != null && nameEV.getText().toString().trim().length() > 0) {
                                request.setTitle(nameEV.getText()
                                                .toString().trim());
                                manager.enqueue(request);
                                showDownloadFloatWindow(context);
                             } else {
                                isSuccess = false;
                                CustomToast.makeText(context, "请输入正确的文件名",
                                            Toast.LENGTH_SHORT).show();
                             }
                        } else {
                            // With no network, the dialog closes and nothing is enqueued.
                            if(!NetworkUtils.isAnyNetworkConnected(false)){
                                Toast.makeText(context, "当前无可用网络",
                                        Toast.LENGTH_SHORT).show();
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                return;
                            }
                            // This second dialog shadows the outer one inside this block, so
                            // dialog.dismiss here closes only the prompt.
                            final CustomDialog dialog = new CustomDialog(context,
                                    R.layout.dialog_delall_download);
                            dialog.show();
                            dialog.setMessage(contentLength > 0 ? "当前为非wifi网络，下载会耗费"
                                    + String.valueOf(Formatter.formatFileSize(context,
                                            contentLength))
                                    + "流量，确定要下载吗？" : "当前为非wifi网络，确定要下载吗？");
                            final CheckBox checkBox = (CheckBox) dialog
                                    .findViewById(R.id.deleteFileCheckBox);
                            checkBox.setText("不再提示");
                            dialog.setConfirmText("下载");
                            dialog.setConfirmListener(new View.OnClickListener() {
                                
                                @Override
                                public void onClick(View v) {
                                    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("download_yes", checkBox.isChecked())
                                        .commit();
                                    DownloadUtils.downloadDir = new File(DownloadUtils.dirView.getText()
                                            .toString());
                                    // The prompt stays open on a blank name so the user can cancel
                                    // it; the outer dialog is already closed by then.
                                    if (nameEV != null && nameEV.getText().toString().trim().length() > 0) {
                                        dialog.dismiss();
                                        request.setTitle(nameEV.getText()
                                                .toString().trim());
                                        manager.enqueue(request);
                                        showDownloadFloatWindow(context);
                                    } else {
                                        CustomToast.makeText(context,
                                            "请输入正确的文件名",Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                            
                            dialog.setCancelListener(new View.OnClickListener() {
                                
                                @Override
                                public void onClick(View v) {
                                    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("download_yes", checkBox.isChecked())
                                            .commit();  
                                    if (nameEV != null && nameEV.getText().toString().trim().length() > 0) {
                                        dialog.dismiss();
                                        request.setTitle(nameEV.getText()
                                                .toString().trim());
                                        // Same as showDownloadDialog's cancel: enqueue, then pause
                                        // after 500 ms.
                                        final long downloadId = manager.enqueue(request);
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                manager.pauseDownload(downloadId);
                                            }
                                        }, 500);
                                        showDownloadFloatWindow(context);    
                                        } else {
                                        CustomToast.makeText(context,
                                            "请输入正确的文件名",Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        // Closes the outer dialog as soon as the network prompt is shown.
                        isSuccess = true;
                     }
                    if (isSuccess) {
                        dialog.dismiss();
                    }
                  }
                }
                            
            }
        });

        return false;
    }

    /**
     * Returns the type of the active network connection, or null if there is none.
     */
    @Deprecated
    public static Integer getActiveNetworkType(Context context) {
        // Returns null when no connectivity service or no active network exists; otherwise returns
        // a ConnectivityManager type constant such as TYPE_WIFI.
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            Log.w("DownloadManager", "couldn't get connectivity manager");
            return null;
        }

        NetworkInfo activeInfo = connectivity.getActiveNetworkInfo();
        if (activeInfo == null) {
            Log.v("DownloadManager", "network is not available");
            return null;
        }
        return activeInfo.getType();
    }

    /**
     * Count the number of downloads whose status is 190, 192 or 193.
     */
    public static int getDownloadCount(Context context) {
        String[] projection = new String[] {
                "_id",
                "status",
        };
        int count = 0;
        // Rows with any other status are left out of the count; a null cursor gives 0.
        String baseSelection = "status == 192 or status == 193 or status == 190";

        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(DownloadContract.DEFAULT_URI, projection, baseSelection, null,
                null);
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

}
