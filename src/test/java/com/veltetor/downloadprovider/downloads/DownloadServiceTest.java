package com.veltetor.downloadprovider.downloads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.webkit.CookieManager;
import android.widget.ListView;
import android.widget.TextView;

import com.browsermini.R;
import com.browsermini.stubs.DownloadStub;
import com.browsermini.stubs.StubServer;
import com.veltetor.download.ui.DownLoadDirChoseActivity;
import com.veltetor.download.ui.DownLoadPagerActivity;
import com.veltetor.BrowserActivity;
import com.veltetor.Launcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    private static final String URL = "http://localhost/sample.bin";
    private Application app;

    @Before
    public void setUp() {
        StubServer.start();
        DownloadStub.REQUESTS.clear();
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        DownloadUtils.downloadDir = null;
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the service that the provider started, as the system would. */
    private void runService() {
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1);
    }

    /** The row, as the screens read it, once its raw status is the given one (10 s at most). */
    private Cursor awaitRow(long id, int status) throws InterruptedException {
        int raw = -1;
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            DownloadManager.DownloadCursorWrapper c = new DownloadManager.DownloadCursorWrapper(app.getContentResolver()
                    .query(DownloadContract.CONTENT_URI, null, "_id = ?", new String[]{"" + id}, null), null);
            c.moveToFirst();
            raw = c.getWrappedCursor().getInt(c.getColumnIndex("status"));
            if (raw == status) {
                return c;
            }
            c.close();
            Thread.sleep(20);
        }
        throw new AssertionError("download " + id + " is " + raw + ", not " + status);
    }

    /** The browser's page hands the download of URL to its tab's WebView. */
    private BrowserActivity pageDownload() {
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        CookieManager.getInstance().setCookie(URL, "sid=page");
        shadowOf(browser.getCurrentWebView()).getDownloadListener()
                .onDownloadStart(URL, "", null, "application/octet-stream", 65536);
        return browser;
    }

    /** The page hands an APK to the tab's WebView: it is enqueued without a dialog. */
    private static void pageApk(BrowserActivity browser) {
        shadowOf(browser.getCurrentWebView()).getDownloadListener()
                .onDownloadStart("http://localhost/game.apk", "", null, "application/vnd.android.package-archive", 10);
    }

    private static byte[] served() throws Exception {
        return Files.readAllBytes(StubServer.data("download/sample.bin").toPath());
    }

    @Test
    public void pageDownloadArrivesInTheChosenFolderAndSucceeds() throws Exception {
        File sub = new File(Environment.getExternalStorageDirectory(), "2345Browser/2345Others/sub");
        sub.mkdirs();
        BrowserActivity host = pageDownload();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("sample.bin", ((TextView) dialog.findViewById(R.id.dialog_down_filename_tv)).getText().toString());
        dialog.findViewById(R.id.dialog_down_filedir).performClick();

        ShadowActivity.IntentForResult choose = shadowOf(host).getNextStartedActivityForResult();
        DownLoadDirChoseActivity chooser = Robolectric.buildActivity(DownLoadDirChoseActivity.class, choose.intent).setup().get();
        shadowOf((ListView) chooser.findViewById(R.id.list_dir)).performItemClick(0);
        chooser.findViewById(R.id.buttonConfirm).performClick();
        assertEquals(250, shadowOf(chooser).getResultCode());
        shadowOf(host).receiveResult(choose.intent, 250, shadowOf(chooser).getResultIntent());
        assertEquals(sub.getPath(), ((TextView) dialog.findViewById(R.id.dialog_down_filedir)).getText().toString());

        dialog.findViewById(R.id.confirm).performClick();
        boolean hint = false;
        for (android.view.View v : ((ShadowWindowManagerImpl) Shadow.extract(host.getWindowManager())).getViews()) {
            hint |= v instanceof TextView && "已添加到下载列表".equals(((TextView) v).getText().toString());
        }
        assertTrue(hint);
        runService();
        Cursor row = awaitRow(1, 200);
        assertEquals(8, row.getInt(row.getColumnIndex("status")));
        File file = new File(Uri.parse(row.getString(row.getColumnIndex("local_uri"))).getPath());
        assertEquals(new File(sub, "sample.bin"), file);
        assertArrayEquals(served(), Files.readAllBytes(file.toPath()));
        assertEquals("sid=page", DownloadStub.REQUESTS.get(0).getFirst("Cookie"));
    }

    @Test
    public void onMobileDataADeclinedDownloadWaitsPaused() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        pageDownload();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        Dialog mobile = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) mobile.findViewById(R.id.msg_tv)).getText().toString().contains("非wifi"));
        mobile.findViewById(R.id.btn_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        awaitRow(1, 193).close();
    }

    @Test
    public void aPageDownloadAlreadyListedIsRefusedWhileRunningAndReplacedOnceFinished() throws Exception {
        long id = new DownloadManager(app).enqueue(new DownloadManager.DownloadRequest(Uri.parse(URL)));
        pageDownload();
        assertEquals("已经在下载列表中", ShadowToast.getTextOfLatestToast());

        File old = new File(Environment.getExternalStorageDirectory(), "sample.bin");
        old.createNewFile();
        ContentValues done = new ContentValues();
        done.put("status", 200);
        done.put("_data", old.getPath());
        app.getContentResolver().update(DownloadContract.CONTENT_URI, done, "_id = ?", new String[]{"" + id});
        pageDownload();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertTrue(!old.exists());
        Cursor rows = app.getContentResolver().query(DownloadContract.CONTENT_URI, null, "uri = ?", new String[]{URL}, null);
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        assertTrue(rows.getLong(rows.getColumnIndex("_id")) != id);
        rows.close();
    }

    @Test
    public void aPageDownloadLargerThanTheFreeSpaceIsRefused() {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 10, 10);
        pageDownload();
        assertEquals("磁盘空间不足", ShadowToast.getTextOfLatestToast());
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void missingFileEndsFailedWithTheHttpReason() throws Exception {
        long id = new DownloadManager(app).enqueue(new DownloadManager.DownloadRequest(Uri.parse("http://localhost/gone.bin")));
        runService();
        Cursor row = awaitRow(id, 404);
        assertEquals(16, row.getInt(row.getColumnIndex("status")));
        assertEquals(404, row.getInt(row.getColumnIndex("reason")));
    }

    @Test
    public void aNonHttpDownloadEndsFailedOnce() throws Exception {
        long id = new DownloadManager(app).enqueue(new DownloadManager.DownloadRequest(Uri.parse("ftp://localhost/sample.bin")));
        runService();
        Cursor row = awaitRow(id, 491);
        assertEquals(16, row.getInt(row.getColumnIndex("status")));
        shadowOf(Looper.getMainLooper()).idle();
        awaitRow(id, 491).close();
    }

    @Test
    public void notificationButtonsPauseAndResumeWithRangeAndItsTapOpensTheList() throws Exception {
        long id = new DownloadManager(app).enqueue(new DownloadManager.DownloadRequest(Uri.parse(URL)).setTitle("sample.bin"));
        runService();
        awaitRow(id, 192).close();
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification((int) id));
        PendingIntent.getBroadcast(app, (int) id, new Intent("android.intent.action_PAUSE_DOWNLOAD_NOTIFY"),
                PendingIntent.FLAG_NO_CREATE).send();
        awaitRow(id, 193).close();
        PendingIntent.getBroadcast(app, (int) id, new Intent("android.intent.action_START_DOWNLOAD_NOTIFY"),
                PendingIntent.FLAG_NO_CREATE).send();
        Cursor row = awaitRow(id, 200);
        String range = DownloadStub.REQUESTS.get(DownloadStub.REQUESTS.size() - 1).getFirst("Range");
        long from = Long.parseLong(range.replaceAll("\\D", ""));
        assertTrue(range, from > 0 && from < 65536);
        assertArrayEquals(served(), Files.readAllBytes(new File(row.getString(row.getColumnIndex("_data"))).toPath()));

        Notification done = shadowOf(nm).getNotification((int) id);
        done.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(DownLoadPagerActivity.class.getName(), open.getComponent().getClassName());
        Robolectric.buildActivity(DownLoadPagerActivity.class, open).setup();
        row = awaitRow(id, 200);
        assertEquals(2, row.getInt(row.getColumnIndex("visibility")));
    }

    @Test
    public void aRunningDownloadRemovedFromTheListTakesItsNoticeAlong() throws Exception {
        DownloadManager manager = new DownloadManager(app);
        long gone = manager.enqueue(new DownloadManager.DownloadRequest(Uri.parse(URL)).setTitle("sample.bin"));
        runService();
        awaitRow(gone, 192).close();
        long kept = manager.enqueue(new DownloadManager.DownloadRequest(Uri.parse(URL)).setTitle("sample.bin"));
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification((int) gone));
        manager.remove(gone);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(nm).getNotification((int) gone));
        awaitRow(kept, 200).close();
    }

    @Test
    public void aPageApkGoesToTheApkFolderWhateverTheDialogChoseBefore() throws Exception {
        BrowserActivity browser = pageDownload();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        runService();
        awaitRow(1, 200).close();
        pageApk(browser);
        Cursor row = awaitRow(2, 200);
        assertEquals(new File(DownloadUtils.getBrowserDirectory(), "2345Packages/game.apk").getPath(),
                row.getString(row.getColumnIndex("_data")));
    }

    @Test
    public void anImageQueuedAfterAnApkGoesToThePicturesFolder() throws Exception {
        DownloadManager manager = new DownloadManager(app);
        manager.enqueue(new DownloadManager.DownloadRequest(Uri.parse("http://localhost/game.apk")));
        runService();
        awaitRow(1, 200).close();
        long image = manager.enqueue(new DownloadManager.DownloadRequest(Uri.parse(URL)).setMimeType("image/png"));
        Cursor row = awaitRow(image, 200);
        assertEquals(new File(DownloadUtils.getBrowserDirectory(), "2345Pictures/sample.bin").getPath(),
                row.getString(row.getColumnIndex("_data")));
    }

    @Test
    public void aFinishedApkOpensAndItsNoticeStaysGone() throws Exception {
        pageApk(Launcher.startBrowser(new Intent(Intent.ACTION_MAIN)));
        runService();
        Launcher.await(() -> {
            Cursor c = awaitRow(1, 200);
            int visibility = c.getInt(c.getColumnIndex("visibility"));
            c.close();
            return visibility == 0;
        });
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("game.apk", open.getData().getLastPathSegment());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(nm).getNotification(1));
    }
}
