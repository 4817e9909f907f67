package com.veltetor.menu;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.browsermini.R;
import com.veltetor.BaseUi;
import com.veltetor.Tab;
import com.veltetor.browser.bookmark.HistoryAndFavoriteActivity;
import com.veltetor.browser.bookmark.syncbookmark.BookmarkDao;
import com.veltetor.browser.bookmark.syncbookmark.BookmarkStore;
import com.veltetor.download.ui.DownLoadPagerActivity;
import com.veltetor.fileexplorer.FileSearchPagerActivity;
import com.veltetor.setting.SettingsActivity;
import com.veltetor.setting.SettingsLauncher;
import com.veltetor.widget.CustomToast;
import com.veltetor.util.ShareUtils;

/**
 * 底部菜单弹窗第一页: bookmarks and history, add the page to the bookmarks, refresh, share,
 * downloads (with the count of the running ones), files and settings.
 */
public class MenuFirstPage implements View.OnClickListener {

    private final Activity activity;
    private final MenuPopup menuPopup;
    private final BaseUi baseUi;

    final View contentView;
    final View refreshButton;
    final View shareButton;
    final CompoundButton bookmarkButton;
    private final TextView downloadCountText;

    public MenuFirstPage(Activity activity, MenuPopup menuPopup, BaseUi ui) {
        this.activity = activity;
        this.menuPopup = menuPopup;
        this.baseUi = ui;
        contentView = View.inflate(activity, R.layout.menu_first_page_layout, null);
        refreshButton = contentView.findViewById(R.id.menu_refresh);
        shareButton = contentView.findViewById(R.id.menu_share);
        bookmarkButton = (CompoundButton) contentView.findViewById(R.id.menu_add_bookmark);
        downloadCountText = (TextView) contentView.findViewById(R.id.menu_download_count);
        int[] entries = {R.id.menu_history, R.id.menu_add_bookmark, R.id.menu_refresh, R.id.menu_share,
                R.id.menu_download, R.id.menu_files, R.id.menu_settings};
        for (int id : entries) {
            contentView.findViewById(id).setOnClickListener(this);
        }
    }

    /** The count of running downloads on the downloads entry; none hides it. */
    public void setDownloadCount(int count) {
        downloadCountText.setText(String.valueOf(count));
        downloadCountText.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    /** Selected is the night look of every entry. */
    public void setSelected(boolean selected) {
        setSelected(contentView, selected);
    }

    private static void setSelected(View view, boolean selected) {
        view.setSelected(selected);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                setSelected(((ViewGroup) view).getChildAt(i), selected);
            }
        }
    }

    @Override
    public void onClick(View v) {
        Tab tab = baseUi.getCurrentTab();
        switch (v.getId()) {
        case R.id.menu_add_bookmark:
            // The check shows that the page is among the bookmarks; the menu stays open.
            String url = baseUi.getUrl();
            if (!bookmarkButton.isChecked()) {
                BookmarkDao.markDeletedByUrl(activity, url);
                CustomToast.showShortToast(activity, "已从书签中删除");
            } else {
                BookmarkStore.saveBookmark(activity, url, tab.getTitle(), String.valueOf(System.currentTimeMillis()));
                CustomToast.showShortToast(activity, "已添加到书签");
            }
            return;
        case R.id.menu_settings:
            menuPopup.hideImmediately();
            SettingsLauncher.launch(activity, new Intent(activity, SettingsActivity.class), 100);
            return;
        case R.id.menu_history:
            activity.startActivity(new Intent(activity, HistoryAndFavoriteActivity.class));
            break;
        case R.id.menu_download:
            activity.startActivity(new Intent(activity, DownLoadPagerActivity.class));
            break;
        case R.id.menu_files:
            activity.startActivity(new Intent(activity, FileSearchPagerActivity.class));
            break;
        case R.id.menu_refresh:
            tab.getWebView().reload();
            break;
        case R.id.menu_share:
            if (baseUi.isHomePage()) {
                ShareUtils.shareText(activity, activity.getString(R.string.app_name),
                        activity.getString(R.string.menu_share_app_text));
            } else {
                ShareUtils.shareText(activity, tab.getTitle(), tab.getTitle() + " " + baseUi.getUrl());
            }
            break;
        default:
            break;
        }
        menuPopup.hideImmediately();
    }
}
