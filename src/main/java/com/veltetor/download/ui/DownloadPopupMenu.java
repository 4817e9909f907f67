/*
 * Shows a focusable popup of actions for one download entry, placed where the user last touched. A
 * host attaches touchListener so raw touch coordinates are stored, calls configure to pick the
 * downloading or downloaded layout, then handleAction to bind the buttons to one entry's data,
 * then showAtTouch to display it. Each button forwards the entry data to the
 * DownloadActionListener and dismisses the popup. The constructor already builds the downloading
 * layout, so the default mode works without configure.
 */
package com.veltetor.download.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.browsermini.R;

/**
 * 下载任务长按弹窗控制器
 */
public class DownloadPopupMenu {
    /**
     * Values compared against mode; the same numbers are the stateScenario passed to onDelete (0
     * while downloading, 1 once downloaded).
     */
    public static int STATE_DOWNLOADING = 0;
    public static int STATE_DOWNLOADED = 1;
    TextView openFolderButton;
    public float touchX = 0;
    public float touchY = 0;

    /**
     * Stores the raw screen coordinates of each touch on the attached view; returning false leaves
     * the event unconsumed, so the view's own click and long-press handling still runs before
     * showAtTouch reads the position.
     */
    public final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            touchX = event.getRawX();
            touchY = event.getRawY();

            return false;
        }
    };

    PopupWindow popupWindow;

    private int mode = STATE_DOWNLOADING;

    final Activity activity;

    TextView primaryButton;
    TextView deleteButton;

    final DownloadActionListener listener;

    public DownloadPopupMenu(Activity activity, DownloadActionListener listener) {
        this.activity = activity;
        this.listener = listener;

        // Inflated without a parent, so the popup's size comes from the dimension resources passed
        // below; the final true makes the popup focusable.
        View views = LayoutInflater.from(activity).inflate(R.layout.dialog_download_long, null);
        primaryButton = (TextView) views.findViewById(R.id.download_again);
        deleteButton = (TextView) views.findViewById(R.id.download_delete);
        popupWindow = new PopupWindow(views,
                (int) activity.getResources().getDimension(R.dimen.urlenter_pop_width),
                (int) activity.getResources().getDimension(R.dimen.download_pop_height), true);
        // A background drawable together with outside-touchable lets a tap outside the popup
        // dismiss it; update applies these settings.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
    }

    /**
     * Replaces the popup and its buttons for the given mode, using the compact layout variant when
     * useCompactLayout is true. Call it before handleAction, because handleAction binds listeners
     * to whichever buttons exist at that moment.
     */
    public void configure(int mode, Context context, boolean useCompactLayout) {
        this.mode = mode;
        if (mode == STATE_DOWNLOADED) {
            LayoutInflater inflater = LayoutInflater.from(context);
            final View views;
            if (useCompactLayout) {
                views = inflater.inflate(R.layout.dialog_downloaded_long_n, null);
            } else {
                views = inflater.inflate(R.layout.dialog_downloaded_long, null);
            }
            // In the downloaded layout the primary button is rename and a third button opens the
            // folder; the popup uses the downloaded height.
            primaryButton = (TextView) views.findViewById(R.id.download_rename);
            deleteButton = (TextView) views.findViewById(R.id.download_delete);
            openFolderButton = (TextView) views.findViewById(R.id.download_openfolder);
            popupWindow = new PopupWindow(views,
                    (int) context.getResources().getDimension(R.dimen.urlenter_pop_width),
                    (int) context.getResources().getDimension(R.dimen.downloaded_pop_height), true);
        } else {
            LayoutInflater inflater = LayoutInflater.from(context);
            final View views;
            if (useCompactLayout) {
                views = inflater.inflate(R.layout.dialog_download_long_n, null);
            } else {
                views = inflater.inflate(R.layout.dialog_download_long, null);
            }
            primaryButton = (TextView) views.findViewById(R.id.download_again);
            deleteButton = (TextView) views.findViewById(R.id.download_delete);
            popupWindow = new PopupWindow(views,
                    (int) context.getResources().getDimension(R.dimen.urlenter_pop_width),
                    (int) context.getResources().getDimension(R.dimen.download_pop_height), true);
        }
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
    }

    /**
     * Places the popup at the stored touch, moving it left of the touch when it would reach the
     * right screen edge. Example: screen width 1080, popup width 400, touchX 800 gives 1200 >=
     * 1080, so x = 400.
     */
    public void showAtTouch(View anchor) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        int x = (touchX + popupWindow.getWidth() >= screenWidth)
                ? ((int) touchX - popupWindow.getWidth()) : ((int) touchX);
        // The upward shift is half the popup width: screen height 1920, popup height 300, width
        // 400 and touchY 1800 give 2100 >= 1920, so y = 1600.
        int y = (touchY + popupWindow.getHeight() >= screenHeight)
                ? ((int) touchY - popupWindow.getWidth() / 2) : ((int) touchY);
        // Gravity 0 means no gravity, so x and y are offsets from the top-left of the anchor's
        // window.
        popupWindow.showAtLocation(anchor, 0, x, y);
    }

    /**
     * Routes by the mode set in configure; the downloaded branch does not use index or mimeType.
     */
    public void handleAction(final int index, final int id, final String url, final String path,
                             final String fileName, final String mimeType) {
        if (mode == STATE_DOWNLOADED) {
            bindDownloadedClicks(id, url, path, fileName);
        } else {
            bindDownloadingClicks(index, id, url, path, fileName, mimeType);
        }
    }

    /**
     * Null checks allow layouts that lack a button; delete here reports stateScenario 0.
     */
    private void bindDownloadingClicks(final int index, final int id, final String url,
                                       final String path, final String fileName, final String mimeType) {
        if (primaryButton != null) {
            primaryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onRetry(index, id, url, path, fileName, mimeType);
                    }
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                }
            });
        }
        if (deleteButton != null) {
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onDelete(id, url, path, fileName, 0);
                    }
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Rename gets only id, url and fileName; delete reports stateScenario 1; open folder is bound
     * only if the layout has that button.
     */
    private void bindDownloadedClicks(final int id, final String url, final String path, final String fileName) {
        if (primaryButton != null) {
            primaryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onRename(id, url, fileName);
                    }
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                }
            });
        }
        if (deleteButton != null) {
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onDelete(id, url, path, fileName, 1);
                    }
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                }
            });
        }
        if (openFolderButton != null) {
            openFolderButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onOpenFolder(id, url, path, fileName);
                    }
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Each callback runs only when a listener was supplied, and before the popup is dismissed.
     */
    public interface DownloadActionListener {
        void onRetry(int index, int id, String url, String path, String fileName, String mimeType);

        void onRename(int id, String url, String fileName);

        void onOpenFolder(int id, String url, String path, String fileName);

        void onDelete(int id, String url, String path, String fileName, int stateScenario);
    }
}
