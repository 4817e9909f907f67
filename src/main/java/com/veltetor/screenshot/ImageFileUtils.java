package com.veltetor.screenshot;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.veltetor.util.Constants.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The screenshot files: the window captured as a bitmap, and bitmaps kept as PNGs in the app's
 * storage folder (shots in progress under its temp folder).
 */
public class ImageFileUtils {

    /** Where saved drawings go. */
    public static final String screenshotDir = StoragePaths.rootDir + "screenshot/";

    /** The window as it shows now, or null when it has no size yet. */
    public static Bitmap captureScreen(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        if (decor.getWidth() <= 0 || decor.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Keeps a fresh shot in the temp folder until it is cropped; the bitmap is let go when recycle is set. */
    public static String saveScreenshot(Bitmap bitmap, String name, boolean recycle) {
        String path = saveBitmap(bitmap, name, true);
        if (recycle) {
            recycleBitmap(bitmap);
        }
        return path;
    }

    /** Writes the bitmap as name.png in the temp folder or the screenshot folder; the path, or null on failure. */
    public static String saveBitmap(Bitmap bitmap, String name, boolean temp) {
        File dir = new File(temp ? StoragePaths.tempImageDir : screenshotDir);
        if (bitmap == null || (!dir.isDirectory() && !dir.mkdirs())) {
            return null;
        }
        File file = new File(dir, name + ".png");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                return null;
            }
            return file.getPath();
        } catch (IOException e) {
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static void deleteFile(String path) {
        if (path != null) {
            new File(path).delete();
        }
    }

    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
