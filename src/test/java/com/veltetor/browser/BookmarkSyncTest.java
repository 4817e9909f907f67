package com.veltetor.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.TextView;

import com.browsermini.R;
import com.browsermini.stubs.AccountStub;
import com.browsermini.stubs.BookmarkSyncStub;
import com.browsermini.stubs.StubServer;
import com.veltetor.AppSettings;
import com.veltetor.BrowserActivity;
import com.veltetor.Launcher;
import com.veltetor.account.UserCenterActivity;
import com.veltetor.account.accountmanger.AccountManager;
import com.veltetor.browser.bookmark.HistoryAndFavoriteActivity;
import com.veltetor.browser.bookmark.syncbookmark.BookmarkJsonItem;
import com.veltetor.browser.bookmark.syncbookmark.BookmarkStore;
import com.veltetor.browser.bookmark.syncbookmark.BookmarkSyncClient;
import com.veltetor.browser.bookmark.syncbookmark.BookmarkSyncState;
import com.veltetor.browser.bookmark.syncbookmark.BookmarkSyncUtil;
import com.veltetor.compat.BrowserContract;
import com.veltetor.widget.CustomDialog;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class BookmarkSyncTest {

    private Context app;

    @Before
    public void setUp() {
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    /** Signs "reader" in at the account stand-in, as the sign-in screen does; kept, the app holds the account. */
    static JSONObject signIn(boolean keep) throws Exception {
        StubServer.start();
        HttpURLConnection c = (HttpURLConnection) new URL("http://account.example/api/login").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write("username=reader&password=Reader2024".getBytes("UTF-8"));
        }
        try (InputStream in = c.getInputStream()) {
            JSONObject answer = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            if (keep) {
                AccountManager.saveAccount(answer.getString("uid"), answer.getString("passid"),
                        answer.getString("token"), answer.getString("sec"), "reader", "读者");
            }
            return answer;
        }
    }

    static void await(Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; !done.call(); Thread.sleep(50)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The column of the live bookmarks (not the sync's marker rows) that match, by "sort desc". */
    static List<String> column(String column, String where, String... args) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(BrowserContract.Bookmarks.bookmarksUri,
                new String[]{column}, where + " and deleted = 0 and (sourceid != -1 or sourceid is null)", args, "sort desc");
        List<String> values = new ArrayList<>();
        while (c.moveToNext()) {
            values.add(c.getString(0));
        }
        c.close();
        return values;
    }

    static List<String> rows(String where, String... args) {
        return column("title", where, args);
    }

    private HistoryAndFavoriteActivity syncFromTheScreen() throws Exception {
        HistoryAndFavoriteActivity activity = Robolectric.buildActivity(HistoryAndFavoriteActivity.class).setup().get();
        TextView sync = activity.findViewById(R.id.activity_hf_left);
        await(() -> "同步".equals(sync.getText().toString()) && sync.isEnabled());
        sync.performClick();
        return activity;
    }

    @Test
    public void uploadsLocalChangesAndDownloadsTheServers() throws Exception {
        signIn(true);
        String url = "http://local.example/" + System.nanoTime();
        BookmarkStore.saveBookmark(app, url, "本地", "" + System.currentTimeMillis());
        await(() -> rows("url = ?", url).size() == 1);

        // first sync: the mobile folder, the local bookmark up, the server's down
        HistoryAndFavoriteActivity activity = syncFromTheScreen();
        await(() -> BookmarkSyncStub.contents("1001").contains("本地 " + url));
        await(() -> rows("parent = ? and sourceid is not null", "10001").contains("新闻"));
        assertEquals(1, rows("parent = ? and url = ? and sourceid is not null", "10000", url).size());
        assertTrue(rows("parent in (select sourceid from bookmarks where title = ?)", "工作").contains("周报"));
        TextView time = activity.findViewById(R.id.activity_hf_showtime_tv);
        await(() -> time.isShown() && time.getText().length() > 0);

        // signed in, changes go up at once: a new bookmark (at the top), a deletion
        String url2 = "http://local.example/2/" + System.nanoTime();
        BookmarkStore.saveBookmark(app, url2, "第二", "" + System.currentTimeMillis());
        await(() -> BookmarkSyncStub.contents("1001").indexOf("第二 " + url2) == 1 + BookmarkSyncStub.contents("1001").indexOf("folder 手机收藏"));
        BookmarkStore.deleteBookmarks(app, new HashSet<>(column("_id", "url = ?", url)));
        await(() -> !BookmarkSyncStub.contents("1001").contains("本地 " + url));

        // a bookmark added on another device comes down with the next sync
        BookmarkJsonItem elsewhere = new BookmarkJsonItem();
        elsewhere.oldUrl = "http://elsewhere.example/" + System.nanoTime();
        elsewhere.oldTitle = "别处";
        BookmarkSyncClient.addBookmark(app, elsewhere, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int status, Header[] headers, String body) {
            }

            @Override
            public void onFailure(int status, Header[] headers, String body, Throwable error) {
            }
        });
        syncFromTheScreen();
        await(() -> rows("parent = ?", "10000").contains("别处"));
        assertEquals(0, rows("url = ?", url).size());
        await(() -> BookmarkSyncState.getInstance().isSyncFinished());
    }

    @Test
    public void anExpiredLoginAsksToSignInAgain() throws Exception {
        signIn(true);
        syncFromTheScreen();
        await(() -> AppSettings.getInstance().getLastInitTime() != 0);
        signIn(false);  // on another device: this one's session is gone
        HistoryAndFavoriteActivity activity = syncFromTheScreen();
        await(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog && ShadowDialog.getLatestDialog().isShowing());
        CustomDialog dialog = (CustomDialog) ShadowDialog.getLatestDialog();
        assertEquals("帐号信息发生变化，请重新登录", ((TextView) dialog.findViewById(R.id.msg_tv)).getText().toString());
        dialog.findViewById(R.id.confirm).performClick();
        assertEquals(UserCenterActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        await(() -> BookmarkSyncState.getInstance().isSyncFinished());
    }

    @Test
    public void signedOutSyncSignsInFirstThenSyncs() throws Exception {
        HistoryAndFavoriteActivity activity = syncFromTheScreen();
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(UserCenterActivity.class.getName(), signIn.getComponent().getClassName());
        assertEquals(0, signIn.getIntExtra("NEXT_ACTION", -1));
        signIn(true);
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, null);
        await(() -> rows("parent = ?", "10001").contains("新闻"));
        await(() -> BookmarkSyncState.getInstance().isSyncFinished());
    }

    @Test
    public void aStaleSessionSignsInAgainAndSyncs() throws Exception {
        JSONObject session = signIn(true);
        syncFromTheScreen();
        await(() -> AppSettings.getInstance().getLastInitTime() != 0 && BookmarkSyncState.getInstance().isSyncFinished());
        AccountManager.getInstance().setSec("stale");
        syncFromTheScreen();
        await(() -> !"stale".equals(AccountManager.getPref("sec")));
        assertEquals(AccountStub.sessionOf(session.getString("uid"))[0], AccountManager.getPref("sec"));
        await(() -> BookmarkSyncState.getInstance().isSyncFinished()
                && BookmarkSyncStub.version("1001").equals(BookmarkSyncUtil.getLocalVersion(app)));
        assertTrue(!(ShadowDialog.getLatestDialog() instanceof CustomDialog));
    }

    /** Rows, the sync's marker rows too, that hold a change not yet sent. */
    static int dirtyRows() {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(BrowserContract.Bookmarks.bookmarksUri,
                null, "dirty = 1", null, null);
        int count = c.getCount();
        c.close();
        return count;
    }

    /** Signed out: a new bookmark "第一" edited to the title, as the list's edit dialog does; its URL now. */
    private String addAndEditSignedOut(String url, String title) throws Exception {
        AccountManager.getInstance().logout(app);
        BookmarkStore.saveBookmark(app, url, "第一", "" + System.currentTimeMillis());
        await(() -> rows("url = ?", url).size() == 1);
        BookmarkJsonItem item = new BookmarkJsonItem();
        item.localId = column("_id", "url = ?", url).get(0);
        item.parent = "10000";
        item.oldTitle = "第一";
        item.oldUrl = url;
        item.name = title;
        item.url = url + "/new";
        item.modified = "" + System.currentTimeMillis();
        BookmarkStore.updateBookmark(app, item);
        await(() -> dirtyRows() == 2);
        return item.url;
    }

    /** Signed out, the sync button asks to sign in; signed in, the sync runs. */
    private void signInAndSync() throws Exception {
        HistoryAndFavoriteActivity activity = syncFromTheScreen();
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        signIn(true);
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, null);
    }

    @Test
    public void bookmarksAddedAndEditedSignedOutGoUpOnceAsTheyAreNow() throws Exception {
        // a new user's first sync uploads them as they are now and leaves nothing unsent
        String old = "http://later.example/" + System.nanoTime();
        String edited = addAndEditSignedOut(old, "第三");
        signInAndSync();
        await(() -> rows("url = ? and sourceid is not null", edited).size() == 1);
        assertEquals(0, dirtyRows());
        List<String> server = BookmarkSyncStub.contents("1001");
        assertEquals(1, Collections.frequency(server, "第三 " + edited));

        // signed out again: the next sync sends the add, then the edit (top level)
        String old2 = "http://later.example/" + System.nanoTime();
        String edited2 = addAndEditSignedOut(old2, "第四");
        signInAndSync();
        await(() -> dirtyRows() == 0 && BookmarkSyncState.getInstance().isSyncFinished());
        assertEquals("同步成功", Launcher.toastText());
        server = BookmarkSyncStub.contents("1001");
        assertEquals(1, Collections.frequency(server, "第四 " + edited2));
        assertEquals(1, Collections.frequency(server, "第三 " + edited));
        assertFalse(server.contains("第一 " + old));
    }

    @Test
    public void aBookmarkAddedFromTheMenuGoesUpAtOnce() throws Exception {
        signIn(true);
        syncFromTheScreen();
        await(() -> rows("parent = ?", "10001").contains("新闻"));
        BrowserActivity browser = Launcher.startBrowser(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        String url = "http://pages.example/" + System.nanoTime();
        browser.loadUrl(url);
        Thread.sleep(160);  // the menu button ignores a tap within 150 ms of the last
        browser.findViewById(R.id.btn_show_menu).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        browser.findViewById(R.id.popup_menu_container).findViewById(R.id.menu_add_bookmark).performClick();
        await(() -> BookmarkSyncStub.contents("1001").stream().anyMatch(line -> line.endsWith(" " + url)));
    }
}
