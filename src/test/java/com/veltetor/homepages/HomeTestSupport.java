package com.veltetor.homepages;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.browsermini.R;
import com.browsermini.stubs.StubServer;
import com.veltetor.BrowserActivity;
import com.veltetor.BrowserController;
import com.veltetor.column.news2.ChannelManager;
import com.veltetor.column.news2.child.NewsManager;
import com.veltetor.homepages.data.FirstPageDataResolver;
import com.veltetor.homepages.data.NavDataService;
import com.veltetor.homepages.view.HomeContentLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import java.util.concurrent.Callable;

/** Starts the browser as the launcher does and finds what the home page shows. */
public final class HomeTestSupport {

    private HomeTestSupport() {
    }

    /** The app's singletons keep the context of the test that made them: each test starts anew. */
    public static void forgetSingletons() throws Exception {
        // A nav answer that an earlier test's home page still awaits is saved with the running
        // app, so into this test's files: let it end, then drop what it saved.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 10000;
        for (int quiet = 0; quiet < 5 && System.currentTimeMillis() < end; ) {
            looper.idle();
            Thread.sleep(10);
            quiet = homeWorkRunning() ? 0 : quiet + 1;
        }
        Context app = RuntimeEnvironment.getApplication();
        new java.io.File(app.getFilesDir() + "navhomelocaldata.json").delete();
        app.getSharedPreferences("navsite", Context.MODE_PRIVATE).edit().clear().commit();
        Object manager = field(ChannelManager.class, "manager", null);
        if (manager != null) {
            ((SQLiteOpenHelper) field(ChannelManager.class, "helper", manager)).close();
        }
        for (Class<?> type : new Class<?>[]{NavDataService.class, ChannelManager.class}) {
            for (java.lang.reflect.Field f : type.getDeclaredFields()) {
                if (f.getName().equals("prefs") || f.getName().equals("manager")) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        NewsManager.getInstance().clear();
    }

    private static boolean homeWorkRunning() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith("com.loopj.android.http.AsyncHttpRequest")
                        || frame.getClassName().startsWith(FirstPageDataResolver.class.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    private static Object field(Class<?> type, String name, Object of) throws Exception {
        java.lang.reflect.Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(of);
    }

    public static BrowserActivity startBrowser() {
        StubServer.start();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        shown = Robolectric.buildActivity(BrowserActivity.class, launcher).setup().get();
        return shown;
    }

    private static BrowserActivity shown;

    public static HomeContentLayout home(BrowserActivity activity) {
        return (HomeContentLayout) ((BrowserController) activity.getController().getUi()).getHomePageView();
    }

    public static String lastUrl(BrowserActivity activity) {
        return shadowOf(activity.getCurrentWebView()).getLastLoadedUrl();
    }

    /**
     * Runs the main looper one task at a time until the condition holds (at most 10 s); when no
     * task is due, the clock moves on by a frame and the window is drawn (which finishes the
     * pagers' scrolls).
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            if (!looper.isIdle()) {
                looper.runOneTask();
                continue;
            }
            looper.idleFor(Duration.ofMillis(16));
            if (shown != null) {
                View decor = shown.getWindow().getDecorView();
                decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
            }
            Thread.sleep(5);
        }
    }

    /** The shown TextView under root with this text, or null. */
    public static TextView text(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static TextView waitForText(final View root, final String text) throws Exception {
        waitFor(() -> text(root, text) != null);
        return text(root, text);
    }

    public static View page(BrowserActivity activity) {
        return activity.findViewById(R.id.home_page_container);
    }
}
