/*
 * Copies the About screen's views into AboutActivity's fields and clears them again.
 * ButterKnife.bind(this) in AboutActivity.onCreate reaches bind, which looks up each id in source
 * and stores the view on target. unbind sets every one of those fields back to null. bind must run
 * after the layout holding these ids has been set, because each lookup is required and fails when
 * an id is absent.
 */
package com.veltetor.setting;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.browsermini.R;

public class AboutActivity$$ViewBinder<T extends com.veltetor.setting.AboutActivity> implements ViewBinder<T> {
  /**
   * Each single field uses findRequiredView. Fields declared with a narrower type than View also
   * pass through castView, so a missing id or a view of the wrong class stops binding with an
   * error naming the quoted field.
   */
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.root_view, "field 'mRootView'");
    target.mRootView = finder.castView(view, R.id.root_view, "field 'mRootView'");
    view = finder.findRequiredView(source, R.id.title_bar, "field 'mTitleBar'");
    target.mTitleBar = finder.castView(view, R.id.title_bar, "field 'mTitleBar'");
    view = finder.findRequiredView(source, R.id.abs_title, "field 'mTitleText'");
    target.mTitleText = finder.castView(view, R.id.abs_title, "field 'mTitleText'");
    view = finder.findRequiredView(source, R.id.abs_back_img, "field 'mBackArrowImage'");
    target.mBackArrowImage = finder.castView(view, R.id.abs_back_img, "field 'mBackArrowImage'");
    // These five fields are declared as plain View, so the found view is stored without a cast.
    target.mBackView = finder.findRequiredView(source, R.id.abs_back, "field 'mBackView'");
    target.mTitleBarDivider = finder.findRequiredView(source, R.id.abs_line, "field 'mTitleBarDivider'");
    target.mVersionView = finder.findRequiredView(source, R.id.layout_version, "field 'mVersionView'");
    target.mWebsiteView = finder.findRequiredView(source, R.id.layou_url2345, "field 'mWebsiteView'");
    target.mQQView = finder.findRequiredView(source, R.id.layout_QQ, "field 'mQQView'");
    view = finder.findRequiredView(source, R.id.obretor_token_layout, "field 'mTokenView'");
    target.mTokenView = finder.castView(view, R.id.obretor_token_layout, "field 'mTokenView'");
    view = finder.findRequiredView(source, R.id.about_box, "field 'mAboutBox'");
    target.mAboutBox = finder.castView(view, R.id.about_box, "field 'mAboutBox'");
    view = finder.findRequiredView(source, R.id.website_text, "field 'mWebsiteText'");
    target.mWebsiteText = finder.castView(view, R.id.website_text, "field 'mWebsiteText'");
    view = finder.findRequiredView(source, R.id.qq_text, "field 'mQQText'");
    target.mQQText = finder.castView(view, R.id.qq_text, "field 'mQQText'");
    view = finder.findRequiredView(source, R.id.obretor_token, "field 'mTokenText'");
    target.mTokenText = finder.castView(view, R.id.obretor_token, "field 'mTokenText'");
    // The three divider views are gathered, in this order, into one list that AboutActivity walks
    // to recolor them in night mode.
    target.mDividers = Finder.listOf(
        finder.<android.view.View>findRequiredView(source, R.id.divider_1, "field 'mDividers'"), 
        finder.<android.view.View>findRequiredView(source, R.id.divider_2, "field 'mDividers'"), 
        finder.<android.view.View>findRequiredView(source, R.id.divider_3, "field 'mDividers'"));
    // Four arrows are gathered the same way, each typed as ImageView so the activity can swap
    // their image resource.
    target.mGoArrows = Finder.listOf(
        finder.<android.widget.ImageView>findRequiredView(source, R.id.go_arrow_1, "field 'mGoArrows'"), 
        finder.<android.widget.ImageView>findRequiredView(source, R.id.go_arrow_2, "field 'mGoArrows'"), 
        finder.<android.widget.ImageView>findRequiredView(source, R.id.go_arrow_3, "field 'mGoArrows'"), 
        finder.<android.widget.ImageView>findRequiredView(source, R.id.go_arrow_4, "field 'mGoArrows'"));
  }

  /**
   * Nulls exactly the sixteen fields that bind set; fields the activity finds itself with
   * findViewById are left untouched.
   */
  @Override public void unbind(T target) {
    target.mRootView = null;
    target.mTitleBar = null;
    target.mTitleText = null;
    target.mBackArrowImage = null;
    target.mBackView = null;
    target.mTitleBarDivider = null;
    target.mVersionView = null;
    target.mWebsiteView = null;
    target.mQQView = null;
    target.mTokenView = null;
    target.mAboutBox = null;
    target.mWebsiteText = null;
    target.mQQText = null;
    target.mTokenText = null;
    target.mDividers = null;
    target.mGoArrows = null;
  }
}
