/*
 * Runs the hide animation for a popup, either by retargeting a spring or by starting view
 * animations, then posts message 0 to the supplied handler after 150 ms. Spring end value 0 means
 * shown and 1 means hidden.
 */
package com.veltetor.menu;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;

import com.facebook.rebound.Spring;

@SuppressLint("NewApi")
public class MenuAnimator
{
	private View contentView;
	private View backgroundView;
	private View popupView;
	private Animation slideDownAnim;
	private Animation hideAnim;
	private boolean useSpring;
	private Spring spring;
	private Handler hideHandler;

	public MenuAnimator(final View contentView, final View backgroundView, final View popupView, final Animation slideDownAnim,
			final Animation hideAnim, final boolean useSpring, final Spring spring, final Handler hideHandler)
	{
		this.contentView = contentView;
		this.backgroundView = backgroundView;
		this.popupView = popupView;
		this.slideDownAnim = slideDownAnim;
		this.hideAnim = hideAnim;
		this.useSpring = useSpring;
		this.spring = spring;
		this.hideHandler = hideHandler;
	}

	/**
	 * Maps visibility to the spring's end value: 0 when shown, 1 when hidden.
	 */
	private void setSpringEndpoint(final boolean visible)
	{
		if (visible)
		{
			this.spring.setEndValue(0.0D);
			return;
		}
		this.spring.setEndValue(1.0D);
	}

	public boolean isShowing()
	{
		// 0 is View.VISIBLE.
		return this.popupView.getVisibility() == 0;
	}

	public void hide()
	{
		if (useSpring)
		{
			// An end value already at 1 means a hide is under way, so this returns without posting
			// the message again.
			if (this.spring.getEndValue() == 1.0D)
				return;
			setSpringEndpoint(false);
		} else {
			// Fill-after keeps the content at the slide-down end position once the animation
			// finishes.
			slideDownAnim.setFillAfter(true);
			contentView.startAnimation(slideDownAnim);
			backgroundView.startAnimation(hideAnim);
		}

		// Clearing pending message 0 first leaves only one message, due 150 ms after the latest
		// call.
		hideHandler.removeMessages(0);
		// The 150 ms delay matches the hide delay used by MenuPopup.
		hideHandler.sendEmptyMessageDelayed(0, 150L);
	}
}
