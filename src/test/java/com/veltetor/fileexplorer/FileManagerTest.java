package com.veltetor.fileexplorer;

import static com.veltetor.Launcher.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import com.browsermini.R;
import com.veltetor.download.ui.DownLoadPagerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {

    /** The media provider: one table per MediaStore path that the scanner queries. */
    public static class Media extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("create table images (_id integer primary key, _display_name, _data, bucket_display_name, orientation, date_modified)");
            db.execSQL("create table thumbnails (_id integer primary key, _data, image_id, kind, width, height)");
            db.execSQL("create table video (_id integer primary key, _display_name, _data, _size, date_modified)");
            db.execSQL("create table audio (_id integer primary key, _display_name, _data, _size, date_modified, is_music integer)");
            return true;
        }

        private static String table(Uri uri) {
            String kind = uri.getPathSegments().get(1);
            return uri.getLastPathSegment().equals("thumbnails") ? "thumbnails" : kind;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return db.query(table(uri), projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete(table(uri), selection, args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update(table(uri), values, selection, args);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    private File root;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ThumbnailCache.fragment = null;
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        root = Environment.getExternalStorageDirectory();
        file("2345Browser/2345Packages/market.apk");
        file("Download/game.apk");
        file("2345Browser/2345Others/guide.docx");
        file("Documents/plan.txt");
        file("2345Browser/2345Others/data.bin");
        media(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Movies/clip.mp4", null);
        media(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Music/song.mp3", null);
        media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/Camera/a.png", "Camera");
        media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/Camera/b.png", "Camera");
        media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "2345Browser/2345Pictures/c.png", "2345Pictures");
    }

    private File file(String path) throws Exception {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    private void media(Uri table, String path, String bucket) throws Exception {
        ContentValues values = new ContentValues();
        values.put("_display_name", new File(path).getName());
        values.put("_data", file(path).getPath());
        values.put("date_modified", 1700000000L);
        if (bucket != null) {
            values.put("bucket_display_name", bucket);
        } else {
            values.put("_size", 2048);
        }
        if (table.equals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI)) {
            values.put("is_music", 1);
        }
        RuntimeEnvironment.getApplication().getContentResolver().insert(table, values);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The downloads screen's files tab, once its scan is done. */
    private GridView filesTab() throws Exception {
        DownLoadPagerActivity activity = Robolectric.buildActivity(DownLoadPagerActivity.class).setup().get();
        await(() -> ThumbnailCache.fragment != null && ThumbnailCache.fragment.othersLoaded
                && ThumbnailCache.fragment.allPackagesLoaded && ThumbnailCache.fragment.musicLoaded);
        return (GridView) ThumbnailCache.fragment.rootView.findViewById(R.id.gridview);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Taps a category of the files tab and starts the file manager as the tap asks. */
    private FileSearchPagerActivity open(GridView grid, int category) {
        shadowOf(grid).performItemClick(category);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FileSearchPagerActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(FileSearchPagerActivity.class, intent).setup().get();
    }

    @Test
    public void filesTabCountsEachCategory() throws Exception {
        GridView grid = filesTab();
        String[] expected = {"安装包 共 2 个", "图片 共 3 个", "视频 共 1 个", "音乐 共 1 个", "文档 共 2 个", "其他 共 1 个"};
        for (int i = 0; i < 6; i++) {
            View cell = grid.getChildAt(i);
            assertEquals(expected[i], text(cell, R.id.file_type_name) + " " + text(cell, R.id.file_type_sum));
        }
    }

    @Test
    public void filesSavedDirectlyInTheDownloadsFolderAreCounted() throws Exception {
        file("2345Browser/notes.pdf");
        file("2345Browser/tool.apk");
        GridView grid = filesTab();
        assertEquals("共 3 个", text(grid.getChildAt(0), R.id.file_type_sum));
        assertEquals("共 3 个", text(grid.getChildAt(4), R.id.file_type_sum));
    }

    /** The file manager's page, once its list is built. */
    private static FileManagerFragment page(FileSearchPagerActivity activity, int position) throws Exception {
        FileManagerFragment page = (FileManagerFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
        await(() -> page.adapter != null && page.listView.getChildCount() == page.adapter.getCount());
        return page;
    }

    private static View row(FileManagerFragment page, int position) {
        return page.listView.getChildAt(position);
    }

    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void apkManagerShowsBothSectionsUnderTheirHeadersWithIconsAndOpensTheInstaller() throws Exception {
        java.nio.file.Files.copy(new File("target/resources.ap_").toPath(), new File(root, "Download/game.apk").toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        FileSearchPagerActivity activity = open(filesTab(), 0);
        FileManagerFragment page = page(activity, 0);
        assertEquals("安装包管理(2)", text(activity.getWindow().getDecorView(), R.id.abs_title));
        String[] expected = {"示例应用下载安装包 market.apk", "手机内其他安装包 game.apk"};
        for (int i = 0; i < 2; i++) {
            View header = ((ViewGroup) row(page, i)).getChildAt(0);
            assertEquals(View.VISIBLE, header.getVisibility());
            assertEquals(expected[i], text(header, R.id.tv_header) + " " + text(row(page, i), R.id.tv_filename));
        }
        await(() -> shadowOf(((android.widget.ImageView) row(page, 1).findViewById(R.id.btn_icon)).getDrawable())
                .getCreatedFromResId() != R.drawable.apk_icon_01);

        shadowOf(page.listView).performItemClick(1);
        Intent install = started();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Uri.fromFile(new File(root, "Download/game.apk")), install.getData());
    }

    @Test
    public void documentsAndVideosOpenByTheirType() throws Exception {
        GridView grid = filesTab();
        FileManagerFragment documents = page(open(grid, 4), 0);
        assertEquals("plan.txt", text(row(documents, 1), R.id.tv_filename));
        shadowOf(documents.listView).performItemClick(0);
        assertEquals("application/msword", started().getType());
        shadowOf(documents.listView).performItemClick(1);
        assertEquals("text/plain", started().getType());

        FileManagerFragment videos = page(open(grid, 2), 1);
        assertEquals("视频管理(1)", text(videos.getActivity().getWindow().getDecorView(), R.id.abs_title));
        shadowOf(videos.listView).performItemClick(0);
        Intent play = started();
        assertEquals("video/*", play.getType());
        assertEquals(Uri.fromFile(new File(root, "Movies/clip.mp4")), play.getData());
    }

    @Test
    public void deleteRemovesTheSelectedFilesAfterTheConfirmDialog() throws Exception {
        GridView grid = filesTab();
        FileSearchPagerActivity activity = open(grid, 0);
        FileManagerFragment page = page(activity, 0);
        page.listView.getOnItemLongClickListener().onItemLongClick(page.listView, row(page, 0), 0, 0);
        shadowOf(page.listView).performItemClick(1);
        assertEquals("删除(1)", page.deleteButton.getText().toString());
        page.deleteButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        idle();

        assertFalse(new File(root, "Download/game.apk").exists());
        assertTrue(new File(root, "2345Browser/2345Packages/market.apk").exists());
        assertEquals(1, page.adapter.getCount());
        assertEquals("共 1 个", text(grid.getChildAt(0), R.id.file_type_sum));

        activity.onBackPressed();
        idle();
        assertFalse(page.adapter.isEditMode());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void imageFoldersOpenAFolderWhoseImagesSwipeInTheViewer() throws Exception {
        FileSearchPagerActivity activity = open(filesTab(), 1);
        FileSearchImageFragment folders = activity.imageFragment;
        GridView grid = (GridView) folders.getView().findViewById(R.id.gridview);
        await(() -> grid.getChildCount() == 2);
        assertEquals("示例应用 1", text(grid.getChildAt(0), R.id.folderDesc) + " " + text(grid.getChildAt(0), R.id.itemNumber));
        assertEquals("Camera 2", text(grid.getChildAt(1), R.id.folderDesc) + " " + text(grid.getChildAt(1), R.id.itemNumber));

        shadowOf(grid).performItemClick(1);
        await(() -> folders.isBucketImageMode() && folders.gridItems.size() == 2 && activity.bucketFragment.items.size() == 2);
        assertEquals("Camera(2)", text(activity.getWindow().getDecorView(), R.id.abs_title));
        shadowOf(grid).performItemClick(1);
        Intent view = started();
        assertEquals(1, view.getIntExtra("position", -1));
        PhotoViewPagerActivity viewer = Robolectric.buildActivity(PhotoViewPagerActivity.class, view).setup().get();
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager)
                ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        idle();
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(40, ((android.widget.ImageView) pager.getChildAt(0)).getDrawable().getIntrinsicWidth());

        activity.onBackPressed();
        assertFalse(folders.isBucketImageMode());
        assertEquals(2, folders.gridItems.size());
    }

    @Test
    public void menuFilesEntryOpensTheManagerWhichRunsTheScanItself() throws Exception {
        com.browsermini.stubs.StubServer.start();
        com.veltetor.menu.MenuPrefs.setShowMenu(RuntimeEnvironment.getApplication(), false);
        com.veltetor.BrowserActivity browser = Robolectric.buildActivity(com.veltetor.BrowserActivity.class).setup().get();
        Thread.sleep(160);
        browser.findViewById(R.id.btn_show_menu).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        browser.findViewById(R.id.popup_menu_container).findViewById(R.id.menu_files).performClick();
        Intent intent = shadowOf(browser).getNextStartedActivity();
        assertEquals(FileSearchPagerActivity.class.getName(), intent.getComponent().getClassName());

        org.robolectric.android.controller.ActivityController<FileSearchPagerActivity> manager =
                Robolectric.buildActivity(FileSearchPagerActivity.class, intent).setup();
        FileManagerFragment page = page(manager.get(), 0);
        assertEquals("market.apk", text(row(page, 0), R.id.tv_filename));
        assertEquals("game.apk", text(row(page, 1), R.id.tv_filename));
        // Its own scan closes with it, so the next opening scans again.
        manager.destroy();
        assertEquals(null, ThumbnailCache.fragment);
    }

    @Test
    public void deletingAFolderRemovesAllItsImagesAndTheTabCountFollows() throws Exception {
        GridView tab = filesTab();
        FileSearchPagerActivity activity = open(tab, 1);
        GridView grid = (GridView) activity.imageFragment.getView().findViewById(R.id.gridview);
        await(() -> grid.getChildCount() == 2);
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(1), 1, 0);
        shadowOf(grid).performItemClick(1);
        activity.imageFragment.deleteButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();

        assertFalse(new File(root, "DCIM/Camera/a.png").exists() || new File(root, "DCIM/Camera/b.png").exists());
        assertTrue(new File(root, "2345Browser/2345Pictures/c.png").exists());
        await(() -> grid.getChildCount() == 1 && "共 1 个".equals(text(tab.getChildAt(1), R.id.file_type_sum)));
    }

    @Test
    public void assistantStartsTheAppMarketDownload() throws Exception {
        filesTab();
        org.robolectric.shadows.ShadowStatFs.registerStats(root, 100000, 100000, 100000);
        ThumbnailCache.fragment.rootView.findViewById(R.id.assistant_dl_tv_assist).performClick();
        idle();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("appmarket.apk", text(dialog.getWindow().getDecorView(), R.id.dialog_down_filename_edv));
    }
}
