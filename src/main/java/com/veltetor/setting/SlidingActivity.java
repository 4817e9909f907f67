/*
 * Base activity that wraps each screen's layout in a SlidingLayout whose panel can be swiped away
 * to finish the activity. setContentView puts the given layout in the panel. When the launching
 * intent carries a snapshot image, it decodes that image as the preview shown behind the panel;
 * without a usable image, sliding is turned off. The decoded bitmap is recycled in onDestroy.
 */
package com.veltetor.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.veltetor.BaseActivity;
import com.browsermini.R;

public class SlidingActivity extends BaseActivity {
	/**
	 * Set in setContentView; hideSoftInput uses its window token, so it needs setContentView to
	 * have run first.
	 */
	private View previewView;
	private Bitmap previewBitmap;
	
	@SuppressLint("NewApi")
	@Override
	public void setContentView(int layoutResID) {
		// The screen's own layout goes inside the slide_layout frame instead of becoming the
		// window's root.
		super.setContentView(R.layout.slide_layout);
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		previewView = findViewById(R.id.iv_preview);
		FrameLayout contentView = (FrameLayout) findViewById(R.id.content_view);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT, Gravity.BOTTOM);
		layoutParams.setMargins(0, 0, 0, 0);
		contentView.addView(inflater.inflate(layoutResID, null), layoutParams);

		SlidingLayout slidingLayout = (SlidingLayout) findViewById(R.id.slide_layout);
		slidingLayout.setShadowResource(R.drawable.sliding_back_shadow);
		slidingLayout.setSliderFadeColor(0);
		slidingLayout.setPanelSlideListener(new SlidingLayout.PanelSlideListener() {
			@Override
			public void onPanelSlide(View view, float i) {
				// Hides the keyboard on each slide step, so it does not stay up over the preview.
				SlidingActivity.this.hideSoftInput();
				
				// finish once the panel is fully slid away
				if (i >= 1) {
					SlidingActivity.this.finish();
					// Passing 0 for both animations turns off the exit transition, since the slide
					// has already moved the panel away.
					SlidingActivity.this.overridePendingTransition(0, 0);
				}
			}
		});

		// An absent or empty snapshot leaves sliding off, as there would be nothing to reveal
		// behind the panel.
		byte[] buffer = getIntent().getByteArrayExtra(SettingsLauncher.EXTRA_SNAPSHOT);
		if (buffer != null && buffer.length > 0) {
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				previewBitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length, options);
			} catch (Throwable e) {
				// A failed decode leaves previewBitmap null, as does decodeByteArray on unreadable
				// data, and sliding is then disabled below.
				if (e instanceof OutOfMemoryError) {
					if (previewBitmap != null && !previewBitmap.isRecycled()) {
						previewBitmap.recycle();
						previewBitmap = null;
					}
				}
			}
			if (previewBitmap != null) {
				((ImageView)previewView).setImageBitmap(previewBitmap);
			} else {
				slidingLayout.setSlideable(false);				
			}
		}else {
			slidingLayout.setSlideable(false);
		}
	}

	@Override
	protected void onDestroy() {
		// Frees the preview pixels when the screen is destroyed and drops the reference.
		if (previewBitmap != null) {
			previewBitmap.recycle();
			previewBitmap = null;
		}
		super.onDestroy();
	}

	//隐藏系统键盘
	public void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
		imm.hideSoftInputFromWindow(previewView.getWindowToken(), 0);
	}

	@Override
	public void setSystemBarTint(Activity activity) {
		// Delegates to changeSystemBarTint from the base activity.
		changeSystemBarTint(activity);
	}

}
