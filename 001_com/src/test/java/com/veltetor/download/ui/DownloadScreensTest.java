package com.veltetor.download.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.browsermini.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DownloadScreensTest {
    private File folder;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        folder = new File(Environment.getExternalStorageDirectory(), "2345Browser/2345Others");
        new File(folder, "sub").mkdirs();
        new File(folder, "notes.txt").createNewFile();
    }

    @Test
    public void folderBrowserListsTheFolderAndOpensAFileByItsType() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownLoadDirManagerActivity.class)
                .putExtra("extraPath", Uri.fromFile(new File(folder, "notes.txt")).toString());
        DownLoadDirManagerActivity activity = Robolectric.buildActivity(DownLoadDirManagerActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.list_dir);
        assertEquals(2, list.getAdapter().getCount());
        int file = ((DirItem) list.getAdapter().getItem(0)).getFile().isFile() ? 0 : 1;

        shadowOf(list).performItemClick(file);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        assertEquals(Uri.fromFile(new File(folder, "notes.txt")), view.getData());

        shadowOf(list).performItemClick(1 - file);
        assertEquals(0, list.getAdapter().getCount());
        ViewGroup path = (ViewGroup) activity.findViewById(R.id.real_linearlayout);
        assertEquals("sub", ((TextView) path.getChildAt(path.getChildCount() - 1)).getText().toString());
    }
}
