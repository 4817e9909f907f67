package com.veltetor.screenshot;

import static com.veltetor.Launcher.await;
import static com.veltetor.Launcher.toastText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.browsermini.R;
import com.veltetor.BrowserActivity;
import com.veltetor.util.Constants.StoragePaths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenshotTest {

    @Before
    public void setUp() {
        // The start's own broadcasts (its push registration) are not the editor's.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    static void drag(View view, float... xy) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        for (int i = 2; i < xy.length; i += 2) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + xy.length * 10, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0));
    }

    /** The menu's screenshot tool: the shot is cropped and handed to the editor. */
    private FingerPaint shotToEditor() throws Exception {
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        browser.findViewById(R.id.btn_show_menu).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ((ViewGroup) browser.findViewById(R.id.popup_menu_container)).findViewById(R.id.menu_5).performClick();
        await(() -> shadowOf(browser).peekNextStartedActivity() != null);
        Intent crop = shadowOf(browser).getNextStartedActivity();
        assertEquals(CropImage.class.getName(), crop.getComponent().getClassName());
        File shot = new File(crop.getStringExtra("screenFileName"));
        Bitmap full = BitmapFactory.decodeFile(shot.getPath());
        assertEquals(browser.getWindow().getDecorView().getWidth(), full.getWidth());

        CropImage cropper = Robolectric.buildActivity(CropImage.class, crop).setup().get();
        // The frame's bottom-right corner is pulled up and left to half the shot.
        View frame = ((ViewGroup) cropper.findViewById(R.id.crop_container)).getChildAt(0);
        float scale = Math.min((float) frame.getWidth() / full.getWidth(), (float) frame.getHeight() / full.getHeight());
        float left = (frame.getWidth() - full.getWidth() * scale) / 2, top = (frame.getHeight() - full.getHeight() * scale) / 2;
        float right = left + full.getWidth() * scale, bottom = top + full.getHeight() * scale;
        drag(frame, right - 2, bottom - 2, (left + right) / 2, bottom - 20, (left + right) / 2, (top + bottom) / 2);
        cropper.findViewById(R.id.crop_confirm).performClick();
        assertTrue(cropper.isFinishing());
        assertFalse(shot.exists());

        Intent paint = shadowOf(cropper).getNextStartedActivity();
        String cut = paint.getStringExtra("screenFileName");
        assertTrue(new File(cut).getName().startsWith("cpimg"));
        Bitmap cutBitmap = BitmapFactory.decodeFile(cut);
        assertEquals(full.getWidth() / 2, cutBitmap.getWidth(), 2);
        assertEquals(full.getHeight() / 2, cutBitmap.getHeight(), 2);
        return Robolectric.buildActivity(FingerPaint.class, paint).setup().get();
    }

    private static void pickFromPopup(View button, int index) {
        button.performClick();
        PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((LinearLayout) popup.getContentView()).getChildAt(index).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void screenshotIsCroppedDrawnOnUndoneAndSavedAsAPng() throws Exception {
        FingerPaint editor = shotToEditor();
        ViewGroup canvasPlace = editor.findViewById(R.id.graffiti_relativelayout);
        View paintView = canvasPlace.getChildAt(0);
        // Blue (second colour), biggest brush (first size).
        pickFromPopup(editor.findViewById(R.id.button_colorwheel), 1);
        pickFromPopup(editor.findViewById(R.id.button_brush), 0);
        drag(paintView, 10, 10, 60, 10);
        editor.findViewById(R.id.button_revocation).performClick();
        drag(paintView, 10, 30, 60, 30);

        editor.findViewById(R.id.button_saveGraffiti).performClick();
        await(editor::isFinishing);
        Intent scan = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(sent -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(sent.getAction())).findFirst().get();
        File saved = new File(scan.getData().getPath());
        assertEquals(new File(ImageFileUtils.screenshotDir), saved.getParentFile());
        assertTrue(toastText().contains(saved.getPath()));
        Bitmap png = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(Color.BLUE, png.getPixel(35, 30));
        // The undone stroke is gone.
        assertTrue(png.getPixel(35, 10) != Color.BLUE);
    }

    @Test
    public void shareHandsTheDrawingOnAndLeavingAsksToKeepOrDiscard() throws Exception {
        FingerPaint editor = shotToEditor();
        String cut = editor.getIntent().getStringExtra("screenFileName");
        editor.findViewById(R.id.button_shareGraffiti).performClick();
        await(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent send = shadowOf(editor).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());
        assertTrue(new File(((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).exists());

        // The dialog follows night mode with its mask.
        com.veltetor.AppSettings.getInstance().setNightMode(true);
        editor.findViewById(R.id.button_exitGraffiti).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.masking_view).getVisibility());
        ((CheckBox) dialog.findViewById(R.id.deleteFileCheckBox)).setChecked(false);
        dialog.findViewById(R.id.confirm).performClick();
        assertTrue(editor.isFinishing());
        assertFalse(new File(cut).exists());
    }

    @Test
    public void anUndoRightAfterSaveLeavesTheSavedDrawingWhole() throws Exception {
        File shot = new File(StoragePaths.tempImageDir, "cpimg2.png");
        shot.getParentFile().mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(shot)) {
            Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        FingerPaint editor = Robolectric.buildActivity(FingerPaint.class,
                new Intent().putExtra("screenFileName", shot.getPath())).setup().get();
        drag(((ViewGroup) editor.findViewById(R.id.graffiti_relativelayout)).getChildAt(0), 10, 30, 60, 30);
        editor.findViewById(R.id.button_saveGraffiti).performClick();
        editor.findViewById(R.id.button_revocation).performClick();
        await(editor::isFinishing);
        Intent scan = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(sent -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(sent.getAction())).findFirst().get();
        assertEquals(Color.RED, BitmapFactory.decodeFile(scan.getData().getPath()).getPixel(35, 30));
    }

    @Test
    public void aFailedSaveLeavesTheEditorOpenToTryAgain() throws Exception {
        File shot = new File(StoragePaths.tempImageDir, "cpimg1.png");
        shot.getParentFile().mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(shot)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A file where the screenshot folder should be: nothing can be saved there.
        File dir = new File(ImageFileUtils.screenshotDir);
        dir.getParentFile().mkdirs();
        dir.delete();
        dir.createNewFile();
        FingerPaint editor = Robolectric.buildActivity(FingerPaint.class,
                new Intent().putExtra("screenFileName", shot.getPath())).setup().get();
        View save = editor.findViewById(R.id.button_saveGraffiti);
        save.performClick();
        await(save::isEnabled);
        assertFalse(editor.isFinishing());
        assertTrue(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
        assertEquals("保存失败,请重试", toastText());
        dir.delete();
    }
}
