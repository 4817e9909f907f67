package com.veltetor.download.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.browsermini.R;
import com.veltetor.downloadprovider.downloads.DownloadContract;
import com.veltetor.downloadprovider.downloads.DownloadManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class DownloadScreensTest {
    private Application app;
    private File folder;
    private File notes;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        folder = new File(Environment.getExternalStorageDirectory(), "2345Browser/2345Others");
        new File(folder, "sub").mkdirs();
        notes = new File(folder, "notes.txt");
        notes.createNewFile();
    }

    /** A download as the engine leaves it: raw status, bytes and file. */
    private long row(String title, int status, File file) {
        long id = new DownloadManager(app).enqueue(new DownloadManager.DownloadRequest(
                Uri.parse("http://localhost/" + title)).setTitle(title).setMimeType("text/plain"));
        ContentValues values = new ContentValues();
        values.put("status", status);
        values.put("total_bytes", 100);
        values.put("current_bytes", status == 200 ? 100 : 40);
        values.put("_data", file == null ? null : file.getPath());
        app.getContentResolver().update(DownloadContract.CONTENT_URI, values, "_id = ?", new String[]{"" + id});
        return id;
    }

    private Cursor query(long id) {
        Cursor c = app.getContentResolver().query(DownloadContract.CONTENT_URI, null, "_id = ?", new String[]{"" + id}, null);
        c.moveToFirst();
        return c;
    }

    private int rawStatus(long id) {
        Cursor c = query(id);
        int status = c.getCount() == 0 ? -1 : c.getInt(c.getColumnIndex("status"));
        c.close();
        return status;
    }

    private ListView showList(int rows) throws InterruptedException {
        DownLoadPagerActivity activity = Robolectric.buildActivity(DownLoadPagerActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        for (int i = 0; i < 250 && (list.getAdapter() == null || list.getAdapter().getCount() != rows
                || list.getChildCount() != rows); i++) {
            settle();
        }
        assertEquals(rows, list.getChildCount());
        return list;
    }

    private void settle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Thread.sleep(20);
    }

    /** The list position of the row with the title, once the list shows it (the list reloads on its own). */
    private int position(ListView list, String title) throws InterruptedException {
        for (int tries = 0; tries < 50; tries++) {
            settle();
            for (int i = 0; i < list.getChildCount(); i++) {
                if (title.equals(((TextView) list.getChildAt(i).findViewById(R.id.download_title)).getText().toString())) {
                    return i;
                }
            }
        }
        throw new AssertionError("no row " + title);
    }

    private void tap(ListView list, String title) throws InterruptedException {
        int p = position(list, title);
        list.performItemClick(list.getChildAt(p), p, list.getItemIdAtPosition(p));
        settle();
    }

    private PopupWindow longPress(ListView list, String title) throws InterruptedException {
        int p = position(list, title);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(p), p, 0);
        return shadowOf(app).getLatestPopupWindow();
    }

    @Test
    public void tappingRowsPausesResumesRetriesAndOpens() throws Exception {
        long running = row("running.bin", 192, null);
        long paused = row("paused.bin", 193, null);
        long failed = row("failed.bin", 404, null);
        long done = row("notes.txt", 200, notes);
        ListView list = showList(4);
        assertEquals("40 B/100 B", ((TextView) list.getChildAt(position(list, "running.bin"))
                .findViewById(R.id.download_progress_text)).getText().toString());

        tap(list, "running.bin");
        assertEquals(193, rawStatus(running));
        tap(list, "paused.bin");
        assertEquals(190, rawStatus(paused));

        tap(list, "failed.bin");
        Dialog retry = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.dialog_failed_body),
                ((TextView) retry.findViewById(R.id.msg_tv)).getText().toString());
        retry.findViewById(R.id.confirm).performClick();
        assertEquals(190, rawStatus(failed));

        tap(list, "notes.txt");
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(notes), view.getData());
        assertEquals("text/plain", view.getType());
        Cursor c = query(done);
        assertEquals(0, c.getInt(c.getColumnIndex("visibility")));
    }

    @Test
    public void aFinishedDownloadWithoutItsFileIsListedAndOffersARetry() throws Exception {
        row("lost.bin", 200, null);
        ListView list = showList(1);
        tap(list, "lost.bin");
        assertEquals(app.getString(R.string.dialog_file_missing_body),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.msg_tv)).getText().toString());
    }

    @Test
    public void longPressRenamesOpensTheFolderAndDeletesWithTheFile() throws Exception {
        long done = row("notes.txt", 200, notes);
        ListView list = showList(1);

        longPress(list, "notes.txt").getContentView().findViewById(R.id.download_rename).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.dialog_down_filename_edv)).setText("renamed.txt");
        rename.findViewById(R.id.confirm).performClick();
        File renamed = new File(folder, "renamed.txt");
        assertTrue(renamed.exists() && !notes.exists());
        Cursor c = query(done);
        assertEquals(renamed.getPath(), c.getString(c.getColumnIndex("_data")));

        longPress(list, "renamed.txt").getContentView().findViewById(R.id.download_openfolder).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(DownLoadDirManagerActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(Uri.fromFile(renamed).toString(), open.getStringExtra("extraPath"));

        longPress(list, "renamed.txt").getContentView().findViewById(R.id.download_delete).performClick();
        Dialog delete = ShadowDialog.getLatestDialog();
        ((CheckBox) delete.findViewById(R.id.deleteFileCheckBox)).setChecked(true);
        delete.findViewById(R.id.confirm).performClick();
        assertEquals(-1, rawStatus(done));
        for (int i = 0; i < 100 && renamed.exists(); i++) {
            Thread.sleep(20);
        }
        assertFalse(renamed.exists());
    }

    @Test
    public void manageModeSelectsAllAndDeletesTheRows() throws Exception {
        long a = row("a.bin", 193, null);
        long b = row("b.bin", 404, null);
        ListView list = showList(2);
        View root = (View) list.getParent().getParent();
        root.findViewById(R.id.download_manage).performClick();
        root.findViewById(R.id.download_selectall).performClick();
        TextView delete = (TextView) root.findViewById(R.id.download_delete);
        assertEquals("删除(2)", delete.getText().toString());
        delete.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertEquals(-1, rawStatus(a));
        assertEquals(-1, rawStatus(b));
    }

    @Test
    public void folderBrowserListsTheFolderAndOpensAFileByItsType() {
        Intent intent = new Intent(app, DownLoadDirManagerActivity.class)
                .putExtra("extraPath", Uri.fromFile(notes).toString());
        DownLoadDirManagerActivity activity = Robolectric.buildActivity(DownLoadDirManagerActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.list_dir);
        assertEquals(2, list.getAdapter().getCount());
        int file = ((DirItem) list.getAdapter().getItem(0)).getFile().isFile() ? 0 : 1;

        shadowOf(list).performItemClick(file);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        assertEquals(Uri.fromFile(notes), view.getData());

        shadowOf(list).performItemClick(1 - file);
        assertEquals(0, list.getAdapter().getCount());
        ViewGroup path = (ViewGroup) activity.findViewById(R.id.real_linearlayout);
        assertEquals("sub", ((TextView) path.getChildAt(path.getChildCount() - 1)).getText().toString());
    }
}
