package com.veltetor.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.browsermini.R;
import com.veltetor.BrowserActivity;
import com.veltetor.browser.bookmark.BookmarkFolderActivity;
import com.veltetor.browser.bookmark.HistoryAndFavoriteActivity;
import com.veltetor.browser.bookmark.syncbookmark.BookmarkDao;
import com.veltetor.browser.bookmark.syncbookmark.BookmarkSyncState;
import com.veltetor.browser.bookmark.syncbookmark.DialogModifyView;
import com.veltetor.compat.BrowserContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BookmarksScreenTest {

    @Before
    public void setUp() {
        BookmarkSyncState.getInstance().setSyncFinished(true);
    }

    private HistoryAndFavoriteActivity screenWith(int rows) throws Exception {
        HistoryAndFavoriteActivity activity = Robolectric.buildActivity(HistoryAndFavoriteActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.bookmark_listview);
        BookmarkSyncTest.await(() -> list.getChildCount() == rows);
        return activity;
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void longPress(ListView list, int position) {
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, 0);
    }

    @Test
    public void editsAndDeletesThroughTheLongPressMenu() throws Exception {
        BookmarkDao.insertBookmark(RuntimeEnvironment.getApplication(), "http://a.example/", "甲", "100");
        BookmarkDao.insertBookmark(RuntimeEnvironment.getApplication(), "http://b.example/", "乙", "200");
        HistoryAndFavoriteActivity activity = screenWith(2);
        ListView list = activity.findViewById(R.id.bookmark_listview);

        longPress(list, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.bookmark_choose_ed).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.marks_address_editText)).setText("not a url");
        edit.findViewById(R.id.donebutton).performClick();
        assertTrue(edit.isShowing());
        ((EditText) edit.findViewById(R.id.marks_name_editText)).setText("乙二");
        ((EditText) edit.findViewById(R.id.marks_address_editText)).setText("http://b2.example/");
        edit.findViewById(R.id.donebutton).performClick();
        BookmarkSyncTest.await(() -> BookmarkSyncTest.rows("url = ?", "http://b2.example/").contains("乙二"));
        BookmarkSyncTest.await(() -> "乙二".equals(((TextView) list.getChildAt(0).findViewById(R.id.urlname)).getText().toString()));

        longPress(list, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.bookmark_choose_del).performClick();
        BookmarkSyncTest.await(() -> list.getChildCount() == 1);
        assertEquals(0, BookmarkSyncTest.rows("url = ?", "http://a.example/").size());
    }

    @Test
    public void theEditDialogShowsATitleSetOnIt() throws Exception {
        BookmarkDao.insertBookmark(RuntimeEnvironment.getApplication(), "http://a.example/", "甲", "100");
        ListView list = screenWith(1).findViewById(R.id.bookmark_listview);
        longPress(list, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.bookmark_choose_ed).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((DialogModifyView) edit.findViewById(R.id.root_view).getParent()).setTitle("编辑书签");
        TextView title = edit.findViewById(R.id.title);
        assertEquals("编辑书签", title.getText().toString());
        assertTrue(title.isShown());
    }

    private static void touch(ListView list, int action, float x, View row) {
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, row.getTop() + row.getHeight() / 2f, 0));
    }

    @Test
    public void manageModeReordersByDragAndDeletesTheChecked() throws Exception {
        for (String name : new String[]{"甲", "乙", "丙"}) {
            BookmarkDao.insertBookmark(RuntimeEnvironment.getApplication(), "http://" + name.hashCode() + ".example/", name, "1");
        }
        HistoryAndFavoriteActivity activity = screenWith(3);
        ListView list = activity.findViewById(R.id.bookmark_listview);
        activity.findViewById(R.id.activity_hf_manage).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // the top row, by its drag handle, over the last row
        View handle = list.getChildAt(0).findViewById(R.id.drag_handle);
        float x = handle.getLeft() + handle.getTranslationX() + handle.getWidth() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, x, list.getChildAt(0));
        touch(list, MotionEvent.ACTION_UP, x, list.getChildAt(2));
        BookmarkSyncTest.await(() -> BookmarkSyncTest.rows("parent = ?", "10000").equals(Arrays.asList("乙", "甲", "丙")));

        list.performItemClick(list.getChildAt(1), 1, 0);
        TextView delete = activity.findViewById(R.id.activity_hf_delete);
        assertEquals(String.format(activity.getString(R.string.bah_delete_item_format), 1), delete.getText().toString());
        delete.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        BookmarkSyncTest.await(() -> BookmarkSyncTest.rows("parent = ?", "10000").equals(Arrays.asList("乙", "丙")));
    }

    @Test
    public void selectAllTogglesAndBackLeavesManageMode() throws Exception {
        BookmarkDao.insertBookmark(RuntimeEnvironment.getApplication(), "http://a.example/", "甲", "100");
        BookmarkDao.insertBookmark(RuntimeEnvironment.getApplication(), "http://b.example/", "乙", "200");
        HistoryAndFavoriteActivity activity = screenWith(2);
        TextView left = activity.findViewById(R.id.activity_hf_left);
        TextView delete = activity.findViewById(R.id.activity_hf_delete);
        TextView manage = activity.findViewById(R.id.activity_hf_manage);
        manage.performClick();
        assertEquals("全选", left.getText().toString());
        left.performClick();
        assertEquals("取消全选", left.getText().toString());
        assertEquals(String.format(activity.getString(R.string.bah_delete_item_format), 2), delete.getText().toString());
        left.performClick();
        assertEquals("全选", left.getText().toString());
        assertEquals(activity.getString(R.string.bah_delete), delete.getText().toString());
        activity.onBackPressed();
        assertEquals("同步", left.getText().toString());
        assertEquals("管理", manage.getText().toString());
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void pcBookmarksFolderOpensFoldersAndLinks() throws Exception {
        BookmarkSyncTest.signIn(true);
        ContentValues row = new ContentValues();
        row.put("title", "工作");
        row.put("folder", 1);
        row.put("parent", 10001);
        row.put("sourceid", 7);
        RuntimeEnvironment.getApplication().getContentResolver().insert(BrowserContract.Bookmarks.bookmarksUri, row);
        row = new ContentValues();
        row.put("title", "周报");
        row.put("url", "http://work.example/report");
        row.put("parent", 7);
        RuntimeEnvironment.getApplication().getContentResolver().insert(BrowserContract.Bookmarks.bookmarksUri, row);

        HistoryAndFavoriteActivity activity = screenWith(1);
        ListView list = activity.findViewById(R.id.bookmark_listview);
        list.performItemClick(list.getChildAt(0), 0, 0);
        BookmarkFolderActivity pc = next(activity, BookmarkFolderActivity.class);
        ListView folders = pc.findViewById(R.id.folder_list);
        BookmarkSyncTest.await(() -> folders.getChildCount() == 1);
        folders.performItemClick(folders.getChildAt(0), 0, 0);
        BookmarkFolderActivity work = next(pc, BookmarkFolderActivity.class);
        ListView links = work.findViewById(R.id.folder_list);
        BookmarkSyncTest.await(() -> links.getChildCount() == 1);
        assertEquals("周报", ((TextView) links.getChildAt(0).findViewById(R.id.folder_urlname)).getText().toString());
        links.performItemClick(links.getChildAt(0), 0, 0);
        assertEquals("http://work.example/report", shadowOf(work).getNextStartedActivity().getDataString());
    }

    @Test
    public void listsAndOpens() throws Exception {
        BookmarkDao.insertBookmark(RuntimeEnvironment.getApplication(), "http://a.example/", "甲", "100");
        BookmarkDao.insertBookmark(RuntimeEnvironment.getApplication(), "http://b.example/", "乙", "200");
        HistoryAndFavoriteActivity activity = screenWith(2);
        ListView list = activity.findViewById(R.id.bookmark_listview);
        View first = list.getChildAt(0);
        assertEquals("乙", ((TextView) first.findViewById(R.id.urlname)).getText().toString());
        list.performItemClick(first, 0, list.getItemIdAtPosition(0));
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("http://b.example/", open.getDataString());
    }
}
