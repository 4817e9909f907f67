/*
 * Copies the ad-blocking settings screen's views into AdsBlockSettingsActivity's fields and clears
 * them on unbind. bind runs when ButterKnife.bind(this) is called from the activity's onCreate
 * after its layout is set. Every id is required, so a missing id, or a view of the wrong class for
 * a typed field, stops binding with an error that names the quoted field.
 */
package com.veltetor.setting;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.browsermini.R;

public class AdsBlockSettingsActivity$$ViewBinder<T extends com.veltetor.setting.AdsBlockSettingsActivity> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    // The four bar fields are declared as plain View and need no cast; the three status labels and
    // the typed title-bar pieces below go through castView.
    target.mAdsBlockViewGroup = finder.findRequiredView(source, R.id.adsblock_content, "field 'mAdsBlockViewGroup'");
    target.mAdsBlockToggleBar = finder.findRequiredView(source, R.id.ads_block_toggle_bar, "field 'mAdsBlockToggleBar'");
    target.mAdsBlockHintBar = finder.findRequiredView(source, R.id.ads_block_hint_bar, "field 'mAdsBlockHintBar'");
    target.mAdsBlockStatusBar = finder.findRequiredView(source, R.id.ads_block_stats_bar, "field 'mAdsBlockStatusBar'");
    view = finder.findRequiredView(source, R.id.ads_block_stats_status, "field 'mBlockStatsStatus'");
    target.mBlockStatsStatus = finder.castView(view, R.id.ads_block_stats_status, "field 'mBlockStatsStatus'");
    view = finder.findRequiredView(source, R.id.ads_block_hint_status, "field 'mHintStatus'");
    target.mHintStatus = finder.castView(view, R.id.ads_block_hint_status, "field 'mHintStatus'");
    view = finder.findRequiredView(source, R.id.toggle_status, "field 'mToggleStatus'");
    target.mToggleStatus = finder.castView(view, R.id.toggle_status, "field 'mToggleStatus'");
    view = finder.findRequiredView(source, R.id.title_bar, "field 'mTitleBar'");
    target.mTitleBar = finder.castView(view, R.id.title_bar, "field 'mTitleBar'");
    view = finder.findRequiredView(source, R.id.abs_title, "field 'mTitleText'");
    target.mTitleText = finder.castView(view, R.id.abs_title, "field 'mTitleText'");
    view = finder.findRequiredView(source, R.id.abs_back_img, "field 'mBackArrowImage'");
    target.mBackArrowImage = finder.castView(view, R.id.abs_back_img, "field 'mBackArrowImage'");
    // mBackView and mTitleBarDivider are plain View as well, so they are stored straight from the
    // lookup.
    target.mBackView = finder.findRequiredView(source, R.id.abs_back, "field 'mBackView'");
    target.mTitleBarDivider = finder.findRequiredView(source, R.id.abs_line, "field 'mTitleBarDivider'");
    // Two dividers form mDividers, which the activity recolors in night mode.
    target.mDividers = Finder.listOf(
        finder.<android.view.View>findRequiredView(source, R.id.divider_1, "field 'mDividers'"), 
        finder.<android.view.View>findRequiredView(source, R.id.divider_2, "field 'mDividers'"));
    // The three row titles are collected in toggle, hint, stats order into one TextView list so
    // night mode can recolor them in a single loop.
    target.mTextViews = Finder.listOf(
        finder.<android.widget.TextView>findRequiredView(source, R.id.ads_block_toggle_title, "field 'mTextViews'"), 
        finder.<android.widget.TextView>findRequiredView(source, R.id.ads_block_hint_title, "field 'mTextViews'"), 
        finder.<android.widget.TextView>findRequiredView(source, R.id.ads_block_stats_title, "field 'mTextViews'"));
  }

  /**
   * Nulls all fourteen fields that bind set; the two CheckBox fields the activity finds by id are
   * not touched here.
   */
  @Override public void unbind(T target) {
    target.mAdsBlockViewGroup = null;
    target.mAdsBlockToggleBar = null;
    target.mAdsBlockHintBar = null;
    target.mAdsBlockStatusBar = null;
    target.mBlockStatsStatus = null;
    target.mHintStatus = null;
    target.mToggleStatus = null;
    target.mTitleBar = null;
    target.mTitleText = null;
    target.mBackArrowImage = null;
    target.mBackView = null;
    target.mTitleBarDivider = null;
    target.mDividers = null;
    target.mTextViews = null;
  }
}
