/*
 * Binds the settings screen's views to the fields of a SettingsActivity. bind looks up each view
 * by its resource id in the given source and stores it in the matching field, casting where the
 * field is narrower than View. Two rows also get click listeners that call back into the activity,
 * and the dividers and arrow icons are collected into ordered lists. unbind then clears every one
 * of those fields, so bind must run before the activity touches them and unbind undoes it.
 */
package com.veltetor.setting;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.browsermini.R;

/**
 * Typed on T extends SettingsActivity so the package-private view fields of the activity can be
 * written directly from this class in the same package.
 */
public class SettingsActivity$$ViewBinder<T extends SettingsActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * The finder decides how source is searched, for example as an Activity's content view. Each
   * view is looked up, checked and assigned one at a time, so the first id missing from the layout
   * stops the bind.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails instead of returning null when the id is absent, and the quoted
    // description names the field so that failure message points at it.
    view = finder.findRequiredView(source, R.id.font_size_bar, "field 'mFontSizeBar'");
    // Row containers are kept as plain View, so no cast is needed; only the text and status
    // children go through castView.
    target.mFontSizeBar = view;
    view = finder.findRequiredView(source, R.id.font_size_text, "field 'mFontSizeText'");
    // castView checks the found view against the field's declared type (TextView here) and fails
    // with the same description if the layout holds another kind of view.
    target.mFontSizeText = finder.castView(view, R.id.font_size_text, "field 'mFontSizeText'");
    view = finder.findRequiredView(source, R.id.font_size_status, "field 'mFontSizeStatus'");
    target.mFontSizeStatus = finder.castView(view, R.id.font_size_status, "field 'mFontSizeStatus'");
    view = finder.findRequiredView(source, R.id.volume_keys_for_paging_bar, "field 'mVolumeKeysPagingBar'");
    target.mVolumeKeysPagingBar = view;
    view = finder.findRequiredView(source, R.id.volume_keys_for_paging_text, "field 'mVolumeKeysText'");
    target.mVolumeKeysText = finder.castView(view, R.id.volume_keys_for_paging_text, "field 'mVolumeKeysText'");
    view = finder.findRequiredView(source, R.id.volume_keys_status, "field 'mVolumeKeysStatus'");
    target.mVolumeKeysStatus = finder.castView(view, R.id.volume_keys_status, "field 'mVolumeKeysStatus'");
    view = finder.findRequiredView(source, R.id.news_push_layout, "field 'mNewsPushBar'");
    target.mNewsPushBar = view;
    view = finder.findRequiredView(source, R.id.new_push_text, "field 'mNewsPushText'");
    target.mNewsPushText = finder.castView(view, R.id.new_push_text, "field 'mNewsPushText'");
    view = finder.findRequiredView(source, R.id.news_push_notif_status, "field 'mNewsPushNotifStatus'");
    target.mNewsPushNotifStatus = finder.castView(view, R.id.news_push_notif_status, "field 'mNewsPushNotifStatus'");
    view = finder.findRequiredView(source, R.id.quick_exit_bar, "field 'mQuickExitBar'");
    target.mQuickExitBar = view;
    view = finder.findRequiredView(source, R.id.quick_exit_text, "field 'mQuickExitText'");
    target.mQuickExitText = finder.castView(view, R.id.quick_exit_text, "field 'mQuickExitText'");
    view = finder.findRequiredView(source, R.id.quick_exit_status, "field 'mQuickExitStatus'");
    target.mQuickExitStatus = finder.castView(view, R.id.quick_exit_status, "field 'mQuickExitStatus'");
    view = finder.findRequiredView(source, R.id.screen_orientation_toggle, "field 'mOrientationToggleBar'");
    target.mOrientationToggleBar = view;
    view = finder.findRequiredView(source, R.id.orientation_text, "field 'mOrientationText'");
    target.mOrientationText = finder.castView(view, R.id.orientation_text, "field 'mOrientationText'");
    view = finder.findRequiredView(source, R.id.orientation_status, "field 'mOrientationStatus'");
    target.mOrientationStatus = finder.castView(view, R.id.orientation_status, "field 'mOrientationStatus'");
    // The description mentions both the field and the click method because this one lookup serves
    // both bindings.
    view = finder.findRequiredView(source, R.id.block_ads_bar, "field 'mBlockAdsBar' and method 'blockAdsBarClick'");
    target.mBlockAdsBar = view;
    // A DebouncingOnClickListener ignores repeat clicks that arrive before it re-enables itself,
    // so a quick double tap calls blockAdsBarClick once. The listener keeps a reference to target
    // until the view is gone.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.blockAdsBarClick();
      }
    });
    view = finder.findRequiredView(source, R.id.adblock_status, "field 'mAdBlockStatus'");
    target.mAdBlockStatus = finder.castView(view, R.id.adblock_status, "field 'mAdBlockStatus'");
    view = finder.findRequiredView(source, R.id.block_ads_text, "field 'mBlockAdsText'");
    target.mBlockAdsText = finder.castView(view, R.id.block_ads_text, "field 'mBlockAdsText'");
    view = finder.findRequiredView(source, R.id.user_agent_bar, "field 'mUserAgentBar'");
    target.mUserAgentBar = view;
    view = finder.findRequiredView(source, R.id.user_agent_status, "field 'mUserAgentStatus'");
    target.mUserAgentStatus = finder.castView(view, R.id.user_agent_status, "field 'mUserAgentStatus'");
    view = finder.findRequiredView(source, R.id.user_agent_text, "field 'mUserAgentText'");
    target.mUserAgentText = finder.castView(view, R.id.user_agent_text, "field 'mUserAgentText'");
    view = finder.findRequiredView(source, R.id.clear_cache_bar, "field 'mClearCacheBar'");
    target.mClearCacheBar = view;
    view = finder.findRequiredView(source, R.id.clear_cache_text, "field 'mClearCacheText'");
    target.mClearCacheText = finder.castView(view, R.id.clear_cache_text, "field 'mClearCacheText'");
    view = finder.findRequiredView(source, R.id.settings_reset_bar, "field 'mResetBar'");
    target.mResetBar = view;
    view = finder.findRequiredView(source, R.id.settings_reset_text, "field 'mResetText'");
    target.mResetText = finder.castView(view, R.id.settings_reset_text, "field 'mResetText'");
    // Same pattern as the ad-block row: the bar is stored and also wired to
    // defaultBrowserSettingClick through a debouncing listener.
    view = finder.findRequiredView(source, R.id.default_browser_setting_bar, "field 'mDefaultBrowserSettingBar' and method 'defaultBrowserSettingClick'");
    target.mDefaultBrowserSettingBar = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.defaultBrowserSettingClick();
      }
    });
    view = finder.findRequiredView(source, R.id.default_browser_setting_text, "field 'mDefaultBrowserSettingText'");
    target.mDefaultBrowserSettingText = finder.castView(view, R.id.default_browser_setting_text, "field 'mDefaultBrowserSettingText'");
    view = finder.findRequiredView(source, R.id.feedback_bar, "field 'mFeedbackBar'");
    target.mFeedbackBar = view;
    view = finder.findRequiredView(source, R.id.feedback_text, "field 'mFeedbackText'");
    target.mFeedbackText = finder.castView(view, R.id.feedback_text, "field 'mFeedbackText'");
    view = finder.findRequiredView(source, R.id.about_bar, "field 'mAboutBar'");
    target.mAboutBar = view;
    view = finder.findRequiredView(source, R.id.about_text, "field 'mAboutText'");
    target.mAboutText = finder.castView(view, R.id.about_text, "field 'mAboutText'");
    // The three checkboxes are cast to the CheckBox field type; onCreate later reads and flips
    // their checked state.
    view = finder.findRequiredView(source, R.id.volume_keys_checkbox, "field 'mVolumeCheckbox'");
    target.mVolumeCheckbox = finder.castView(view, R.id.volume_keys_checkbox, "field 'mVolumeCheckbox'");
    view = finder.findRequiredView(source, R.id.news_push_notif_checkbox, "field 'mPushCheckbox'");
    target.mPushCheckbox = finder.castView(view, R.id.news_push_notif_checkbox, "field 'mPushCheckbox'");
    view = finder.findRequiredView(source, R.id.quick_exit_checkbox, "field 'mQuickExitCheckbox'");
    target.mQuickExitCheckbox = finder.castView(view, R.id.quick_exit_checkbox, "field 'mQuickExitCheckbox'");
    view = finder.findRequiredView(source, R.id.title_bar, "field 'mTitleBar'");
    // The title bar field is a ViewGroup, so castView requires the layout's title_bar view to be a
    // container.
    target.mTitleBar = finder.castView(view, R.id.title_bar, "field 'mTitleBar'");
    view = finder.findRequiredView(source, R.id.abs_title, "field 'mTitleText'");
    target.mTitleText = finder.castView(view, R.id.abs_title, "field 'mTitleText'");
    view = finder.findRequiredView(source, R.id.abs_back_img, "field 'mBackArrowImage'");
    target.mBackArrowImage = finder.castView(view, R.id.abs_back_img, "field 'mBackArrowImage'");
    view = finder.findRequiredView(source, R.id.abs_back, "field 'mBackView'");
    target.mBackView = view;
    view = finder.findRequiredView(source, R.id.abs_line, "field 'mTitleBarDivider'");
    target.mTitleBarDivider = view;
    // listOf keeps the argument order, so mDividers holds divider_1 to divider_9 at indexes 0 to
    // 8; every id must exist or the whole bind fails.
    target.mDividers = finder.listOf((View) finder.findRequiredView(source, R.id.divider_1, "field 'mDividers'"), (View) finder.findRequiredView(source, R.id.divider_2, "field 'mDividers'"), (View) finder.findRequiredView(source, R.id.divider_3, "field 'mDividers'"), (View) finder.findRequiredView(source, R.id.divider_4, "field 'mDividers'"), (View) finder.findRequiredView(source, R.id.divider_5, "field 'mDividers'"), (View) finder.findRequiredView(source, R.id.divider_6, "field 'mDividers'"), (View) finder.findRequiredView(source, R.id.divider_7, "field 'mDividers'"), (View) finder.findRequiredView(source, R.id.divider_8, "field 'mDividers'"), (View) finder.findRequiredView(source, R.id.divider_9, "field 'mDividers'"));
    // The arrow list starts at arrow_go_2, giving four ImageViews; each must really be an
    // ImageView because the activity calls setImageResource on them.
    target.mArrowGoes = finder.listOf((ImageView) finder.findRequiredView(source, R.id.arrow_go_2, "field 'mArrowGoes'"), (ImageView) finder.findRequiredView(source, R.id.arrow_go_3, "field 'mArrowGoes'"), (ImageView) finder.findRequiredView(source, R.id.arrow_go_4, "field 'mArrowGoes'"), (ImageView) finder.findRequiredView(source, R.id.arrow_go_5, "field 'mArrowGoes'"));
  }

  /**
   * Nulls every field that bind set, so the activity stops holding references to the views; the
   * click listeners stay on the views themselves.
   */
  @Override public void unbind(T target) {
    target.mFontSizeBar = null;
    target.mFontSizeText = null;
    target.mFontSizeStatus = null;
    target.mVolumeKeysPagingBar = null;
    target.mVolumeKeysText = null;
    target.mVolumeKeysStatus = null;
    target.mNewsPushBar = null;
    target.mNewsPushText = null;
    target.mNewsPushNotifStatus = null;
    target.mQuickExitBar = null;
    target.mQuickExitText = null;
    target.mQuickExitStatus = null;
    target.mOrientationToggleBar = null;
    target.mOrientationText = null;
    target.mOrientationStatus = null;
    target.mBlockAdsBar = null;
    target.mAdBlockStatus = null;
    target.mBlockAdsText = null;
    target.mUserAgentBar = null;
    target.mUserAgentStatus = null;
    target.mUserAgentText = null;
    target.mClearCacheBar = null;
    target.mClearCacheText = null;
    target.mResetBar = null;
    target.mResetText = null;
    target.mDefaultBrowserSettingBar = null;
    target.mDefaultBrowserSettingText = null;
    target.mFeedbackBar = null;
    target.mFeedbackText = null;
    target.mAboutBar = null;
    target.mAboutText = null;
    target.mVolumeCheckbox = null;
    target.mPushCheckbox = null;
    target.mQuickExitCheckbox = null;
    target.mTitleBar = null;
    target.mTitleText = null;
    target.mBackArrowImage = null;
    target.mBackView = null;
    target.mTitleBarDivider = null;
    // Both lists are dropped as whole objects rather than emptied.
    target.mDividers = null;
    target.mArrowGoes = null;
  }
}
