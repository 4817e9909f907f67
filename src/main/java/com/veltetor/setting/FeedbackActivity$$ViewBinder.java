/*
 * Attaches the feedback screen's widgets to the fields of a FeedbackActivity. bind looks up each
 * view by resource id in the given source and stores it, and unbind clears the same ten fields.
 * bind must run after the layout holding these ids has been set, since every lookup is required.
 */
package com.veltetor.setting;

import android.view.View;

import butterknife.ButterKnife;

import com.browsermini.R;

/**
 * Generated code from Butter Knife. Do not modify!
 */
public class FeedbackActivity$$ViewBinder<T extends com.veltetor.setting.FeedbackActivity> implements ButterKnife.ViewBinder<T> {

  /**
   * Each pair looks the view up with findRequiredView, which fails with an error naming the field
   * when the id is absent, then castView converts it to the field's declared type.
   */
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.bt_feedback_send, "field 'mFeedbackSend'");
    target.mFeedbackSend = finder.castView(view, R.id.bt_feedback_send, "field 'mFeedbackSend'");
    view = finder.findRequiredView(source, R.id.content_root_view, "field 'mContentRootView'");
    target.mContentRootView = finder.castView(view, R.id.content_root_view, "field 'mContentRootView'");
    view = finder.findRequiredView(source, R.id.feedback_notice, "field 'mFeedbackNotice'");
    target.mFeedbackNotice = finder.castView(view, R.id.feedback_notice, "field 'mFeedbackNotice'");
    view = finder.findRequiredView(source, R.id.edit_content, "field 'mContentEdit'");
    target.mContentEdit = finder.castView(view, R.id.edit_content, "field 'mContentEdit'");
    view = finder.findRequiredView(source, R.id.edit_contact, "field 'mContactEdit'");
    target.mContactEdit = finder.castView(view, R.id.edit_contact, "field 'mContactEdit'");
    view = finder.findRequiredView(source, R.id.title_bar, "field 'mTitleBar'");
    target.mTitleBar = finder.castView(view, R.id.title_bar, "field 'mTitleBar'");
    view = finder.findRequiredView(source, R.id.abs_title, "field 'mTitleText'");
    target.mTitleText = finder.castView(view, R.id.abs_title, "field 'mTitleText'");
    view = finder.findRequiredView(source, R.id.abs_back_img, "field 'mBackArrowImage'");
    target.mBackArrowImage = finder.castView(view, R.id.abs_back_img, "field 'mBackArrowImage'");
    // These two fields are declared as plain View, so the found view is stored without a cast.
    view = finder.findRequiredView(source, R.id.abs_back, "field 'mBackView'");
    target.mBackView = view;
    view = finder.findRequiredView(source, R.id.abs_line, "field 'mTitleBarDivider'");
    target.mTitleBarDivider = view;
  }

  /**
   * Sets all ten bound fields to null, so any later use of them sees null.
   */
  public void unbind(T target) {
    target.mFeedbackSend = null;
    target.mContentRootView = null;
    target.mFeedbackNotice = null;
    target.mContentEdit = null;
    target.mContactEdit = null;
    target.mTitleBar = null;
    target.mTitleText = null;
    target.mBackArrowImage = null;
    target.mBackView = null;
    target.mTitleBarDivider = null;
  }
}
