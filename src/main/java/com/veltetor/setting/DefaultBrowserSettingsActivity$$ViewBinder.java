/*
 * Wires the default-browser settings screen's views to the activity's fields and releases them
 * again. bind looks up each required view by id, casts it to the field's type and stores it; the
 * start-setting bar also gets a click listener that calls the activity's
 * onStartSettingDefaultBrowserBarClick. unbind nulls the same fields that bind set.
 */
package com.veltetor.setting;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.browsermini.R;

public class DefaultBrowserSettingsActivity$$ViewBinder<T extends com.veltetor.setting.DefaultBrowserSettingsActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.mContentRootView = finder.castView((View) finder.findRequiredView(source, R.id.content_root_view, "field 'mContentRootView'"), R.id.content_root_view, "field 'mContentRootView'");
        target.mSetDefaultBar = (View) finder.findRequiredView(source, R.id.set_default_bar, "field 'mSetDefaultBar'");
        View view;
        // A single lookup serves both the field and the click handler, so the description names
        // both in the error raised when the id is missing.
        view = (View) finder.findRequiredView(source, R.id.start_setting_default_browser_bar, "field 'mStartSettingBar' and method 'onStartSettingDefaultBrowserBarClick'");
        target.mStartSettingBar = view;
        // DebouncingOnClickListener ignores further clicks until its posted reset runs on the main
        // thread, so a quick double tap calls the handler only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onStartSettingDefaultBrowserBarClick();
            }
        });
        target.mDivider = (View) finder.findRequiredView(source, R.id.divider, "field 'mDivider'");
        // castView converts the view to the field's declared type, for example ViewGroup for
        // mTitleBar and ImageView for mBackArrowImage.
        target.mTitleBar = finder.castView((View) finder.findRequiredView(source, R.id.title_bar, "field 'mTitleBar'"), R.id.title_bar, "field 'mTitleBar'");
        target.mTitleText = finder.castView((View) finder.findRequiredView(source, R.id.abs_title, "field 'mTitleText'"), R.id.abs_title, "field 'mTitleText'");
        target.mBackArrowImage = finder.castView((View) finder.findRequiredView(source, R.id.abs_back_img, "field 'mBackArrowImage'"), R.id.abs_back_img, "field 'mBackArrowImage'");
        target.mBackView = (View) finder.findRequiredView(source, R.id.abs_back, "field 'mBackView'");
        target.mTitleBarDivider = (View) finder.findRequiredView(source, R.id.abs_line, "field 'mTitleBarDivider'");
        target.mDefaultBrowserActionLabel = finder.castView((View) finder.findRequiredView(source, R.id.default_browser_action_label, "field 'mDefaultBrowserActionLabel'"), R.id.default_browser_action_label, "field 'mDefaultBrowserActionLabel'");
        target.mIllustrationImageView = finder.castView((View) finder.findRequiredView(source, R.id.illustration_image, "field 'mIllustrationImageView'"), R.id.illustration_image, "field 'mIllustrationImageView'");
        target.mSteps = finder.castView((View) finder.findRequiredView(source, R.id.steps, "field 'mSteps'"), R.id.steps, "field 'mSteps'");
    }

    @Override
    public void unbind(T target) {
        // The click listener set in bind stays on the view; only the field references are dropped.
        target.mContentRootView = null;
        target.mSetDefaultBar = null;
        target.mStartSettingBar = null;
        target.mDivider = null;
        target.mTitleBar = null;
        target.mTitleText = null;
        target.mBackArrowImage = null;
        target.mBackView = null;
        target.mTitleBarDivider = null;
        target.mDefaultBrowserActionLabel = null;
        target.mIllustrationImageView = null;
        target.mSteps = null;
    }
}
