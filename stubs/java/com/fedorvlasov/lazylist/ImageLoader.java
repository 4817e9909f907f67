package com.fedorvlasov.lazylist;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for LazyList's ImageLoader (a lazy image loader that no registry serves), with the
 * members the app calls: it shows the icon of a local .apk file in an ImageView, read off the
 * main thread and kept in memory.
 */
public class ImageLoader {

    private static ImageLoader instance;

    private final Context context;
    private final Map<String, Drawable> cache = Collections.synchronizedMap(new HashMap<String, Drawable>());
    private final Map<ImageView, String> views = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private ImageLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader(context);
        }
        return instance;
    }

    public void DisplayImage(final String path, final ImageView view) {
        views.put(view, path);
        Drawable cached = cache.get(path);
        if (cached != null) {
            view.setImageDrawable(cached);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                PackageManager pm = context.getPackageManager();
                PackageInfo info = pm.getPackageArchiveInfo(path, 0);
                if (info == null || info.applicationInfo == null) {
                    return;
                }
                info.applicationInfo.sourceDir = path;
                info.applicationInfo.publicSourceDir = path;
                final Drawable icon = info.applicationInfo.loadIcon(pm);
                cache.put(path, icon);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (path.equals(views.get(view))) {
                            view.setImageDrawable(icon);
                        }
                    }
                });
            }
        });
    }
}
