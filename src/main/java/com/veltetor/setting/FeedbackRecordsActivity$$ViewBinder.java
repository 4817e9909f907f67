/*
 * Attaches the seven views of the feedback records screen to a FeedbackRecordsActivity by resource
 * id in bind, and sets those fields back to null in unbind.
 */
package com.veltetor.setting;

import android.view.View;

import butterknife.ButterKnife;

import com.browsermini.R;

/**
 * Generated code from Butter Knife. Do not modify!
 */
public class FeedbackRecordsActivity$$ViewBinder<T extends com.veltetor.setting.FeedbackRecordsActivity> implements ButterKnife.ViewBinder<T> {

  /**
   * findRequiredView fails with an error naming the field when an id is missing. castView converts
   * the view to the field's declared type, here ListView, ViewGroup, TextView or ImageView.
   */
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.umeng_fb_reply_list, "field 'replyListView'");
    target.replyListView = finder.castView(view, R.id.umeng_fb_reply_list, "field 'replyListView'");
    view = finder.findRequiredView(source, R.id.title_bar, "field 'mTitleBar'");
    target.mTitleBar = finder.castView(view, R.id.title_bar, "field 'mTitleBar'");
    view = finder.findRequiredView(source, R.id.abs_title, "field 'mTitleText'");
    target.mTitleText = finder.castView(view, R.id.abs_title, "field 'mTitleText'");
    view = finder.findRequiredView(source, R.id.abs_back_img, "field 'mBackArrowImage'");
    target.mBackArrowImage = finder.castView(view, R.id.abs_back_img, "field 'mBackArrowImage'");
    // The last three fields are plain View, so they are stored without a cast.
    view = finder.findRequiredView(source, R.id.abs_back, "field 'mBackView'");
    target.mBackView = view;
    view = finder.findRequiredView(source, R.id.abs_line, "field 'mTitleBarDivider'");
    target.mTitleBarDivider = view;
    view = finder.findRequiredView(source, R.id.content_root_view, "field 'mContentRootView'");
    target.mContentRootView = view;
  }

  /**
   * Clears every field set in bind.
   */
  public void unbind(T target) {
    target.replyListView = null;
    target.mTitleBar = null;
    target.mTitleText = null;
    target.mBackArrowImage = null;
    target.mBackView = null;
    target.mTitleBarDivider = null;
    target.mContentRootView = null;
  }
}
