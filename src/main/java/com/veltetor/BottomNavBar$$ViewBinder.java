/*
 * Ties BottomNavBar's view fields and click handlers to the views of its inflated layout, using
 * ButterKnife's Finder. bind looks up each id in source, casts it where the field's type needs it,
 * assigns it to the target, and attaches a click listener to the five views that have handler
 * methods. unbind reverses only the field side, nulling every field that bind set.
 */
package com.veltetor;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.browsermini.R;

public class BottomNavBar$$ViewBinder<T extends com.veltetor.BottomNavBar> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is not under source, so a
    // layout missing any of these ids stops binding here instead of leaving a null field.
    view = finder.findRequiredView(source, R.id.bottom_nav_bar_container, "field 'mContainer'");
    target.mContainer = view;
    view = finder.findRequiredView(source, R.id.btn_back, "field 'mBackButton' and method 'onGoBackClick'");
    // castView converts the found view to the field's declared type for the field only; the click
    // listener below goes on the uncast view, which is the same object.
    target.mBackButton = finder.castView(view, R.id.btn_back, "field 'mBackButton'");
    // The debouncing listener forwards to one handler on the target and ignores the clicked view
    // argument; each button's listener calls only its own handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onGoBackClick();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_forward_or_stop, "field 'mStopOrForwardButton' and method 'onForwardOrStopButtonClick'");
    target.mStopOrForwardButton = finder.castView(view, R.id.btn_forward_or_stop, "field 'mStopOrForwardButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onForwardOrStopButtonClick();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_show_menu, "field 'mShowMenuButton' and method 'onShowMenuButtonClick'");
    target.mShowMenuButton = finder.castView(view, R.id.btn_show_menu, "field 'mShowMenuButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onShowMenuButtonClick();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_homepage, "field 'mHomePageButton' and method 'onHomePageButtonClick'");
    target.mHomePageButton = finder.castView(view, R.id.btn_homepage, "field 'mHomePageButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onHomePageButtonClick();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_tab_switch, "field 'mTabSwitchButton' and method 'onTabSwitchButtonClick'");
    // The tab switch field is a plain View, so it needs no cast; the click goes to this container,
    // while the image and count text inside it are bound separately below.
    target.mTabSwitchButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onTabSwitchButtonClick();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_tab_switch_image, "field 'mTabSwitchImage'");
    target.mTabSwitchImage = finder.castView(view, R.id.btn_tab_switch_image, "field 'mTabSwitchImage'");
    view = finder.findRequiredView(source, R.id.tab_count_indicator, "field 'mTabCountIndicator'");
    target.mTabCountIndicator = finder.castView(view, R.id.tab_count_indicator, "field 'mTabCountIndicator'");
    view = finder.findRequiredView(source, R.id.incognito_icon, "field 'mIncogintoImage'");
    target.mIncogintoImage = finder.castView(view, R.id.incognito_icon, "field 'mIncogintoImage'");
    view = finder.findRequiredView(source, R.id.bottom_nav_bar_divider, "field 'mDivider'");
    target.mDivider = view;
  }

  /**
   * Only the field references are cleared; the listeners attached in bind stay on the views.
   */
  @Override public void unbind(T target) {
    target.mContainer = null;
    target.mBackButton = null;
    target.mStopOrForwardButton = null;
    target.mShowMenuButton = null;
    target.mHomePageButton = null;
    target.mTabSwitchButton = null;
    target.mTabSwitchImage = null;
    target.mTabCountIndicator = null;
    target.mIncogintoImage = null;
    target.mDivider = null;
  }
}
