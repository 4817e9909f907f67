/*
 * Binds the browsing-traces settings screen's views to the activity's fields and releases them
 * again. bind looks up each required view in the source by id, casts it to the field's type and
 * stores it on the target, grouping the five dividers and five row titles into lists. unbind nulls
 * every field that bind set, so the two methods must name the same fields.
 */
package com.veltetor.setting;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.browsermini.R;

public class BrowsingTracesSettingsActivity$$ViewBinder<T extends com.veltetor.setting.BrowsingTracesSettingsActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView throws if the id is absent from the source, and the quoted description
        // names the field in that error; castView then converts the View to the field's declared
        // type, here the ViewGroup of mContentRootView.
        target.mContentRootView = finder.castView((View) finder.findRequiredView(source, R.id.content_root_view, "field 'mContentRootView'"), R.id.content_root_view, "field 'mContentRootView'");
        target.mClearInputTracesBar = (View) finder.findRequiredView(source, R.id.clear_input_traces_bar, "field 'mClearInputTracesBar'");
        target.mClearSearchTracesBar = (View) finder.findRequiredView(source, R.id.clear_search_traces_bar, "field 'mClearSearchTracesBar'");
        target.mClearHistoryBar = (View) finder.findRequiredView(source, R.id.clear_history_bar, "field 'mClearHistoryBar'");
        target.mClearCacheFilesBar = (View) finder.findRequiredView(source, R.id.clear_cache_files_bar, "field 'mClearCacheFilesBar'");
        target.mClearCookiesBar = (View) finder.findRequiredView(source, R.id.clear_cookies_bar, "field 'mClearCookiesBar'");
        target.mClearAllBar = (View) finder.findRequiredView(source, R.id.clear_all_bar, "field 'mClearAllBar'");
        // listOf keeps argument order, so mDividers holds divider_1 through divider_5 in that
        // order; if any one of them is missing, the whole bind fails.
        target.mDividers = ButterKnife.Finder.listOf(
                (View) finder.findRequiredView(source, R.id.divider_1, "field 'mDividers'"),
                (View) finder.findRequiredView(source, R.id.divider_2, "field 'mDividers'"),
                (View) finder.findRequiredView(source, R.id.divider_3, "field 'mDividers'"),
                (View) finder.findRequiredView(source, R.id.divider_4, "field 'mDividers'"),
                (View) finder.findRequiredView(source, R.id.divider_5, "field 'mDividers'"));
        // The titles follow row order (input, search, history, cache files, cookies), and the
        // activity's night-mode loop recolours them as one list.
        target.mTitles = ButterKnife.Finder.listOf(
                (TextView) finder.findRequiredView(source, R.id.clear_input_traces_title, "field 'mTitles'"),
                (TextView) finder.findRequiredView(source, R.id.clear_search_traces_title, "field 'mTitles'"),
                (TextView) finder.findRequiredView(source, R.id.clear_history_title, "field 'mTitles'"),
                (TextView) finder.findRequiredView(source, R.id.clear_cache_files_title, "field 'mTitles'"),
                (TextView) finder.findRequiredView(source, R.id.clear_cookies_title, "field 'mTitles'"));
    }

    @Override
    public void unbind(T target) {
        // Clearing the references lets the activity drop its views; until bind runs again, any use
        // of these fields meets null.
        target.mContentRootView = null;
        target.mClearInputTracesBar = null;
        target.mClearSearchTracesBar = null;
        target.mClearHistoryBar = null;
        target.mClearCacheFilesBar = null;
        target.mClearCookiesBar = null;
        target.mClearAllBar = null;
        target.mDividers = null;
        target.mTitles = null;
    }
}
