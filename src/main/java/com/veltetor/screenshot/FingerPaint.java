/*
 * Lets the user draw freehand strokes over a screenshot image file, then save or share the result.
 * onCreate decodes the file named by the "screenFileName" extra and fits it to the screen height
 * left after two 48dp bars and the status bar. It then hands the bitmap to the inner PaintView,
 * which bakes each finished stroke into a mutable copy and keeps a list of strokes for undo. The
 * single `paint` field is both the live brush and the paint referenced by every stroke record, and
 * the popups change its width and colour. Save and share copy the drawn bitmap, write it on a
 * worker thread, and report the path back through resultHandler, whose message code decides
 * between finishing the activity and launching a share.
 */
package com.veltetor.screenshot;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.MaskFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.veltetor.util.DisplayUtils;
import com.veltetor.util.Logger;
import com.veltetor.util.ShareUtils;
import com.veltetor.util.Constants.StoragePaths;
import com.veltetor.widget.CustomDialog;
import com.veltetor.widget.CustomToast;
import com.browsermini.R;
import com.pelvivia.log.Statistics;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class FingerPaint extends Activity {
	public static final String TAG = "fp";
	PaintView paintView;
	PopupWindow popupWindow;
	private Paint paint;
	private MaskFilter embossFilter;
	private MaskFilter blurFilter;
	String screenPath;
	/**
	 * Path of the last shared image; onResume deletes that file when the user returns from the
	 * share target, then clears the field.
	 */
	String shareFilePath = null;
	Bitmap sourceBitmap;
	/**
	 * Read by PaintView.undo to restore the brush after replaying strokes; initPaint resets both
	 * values to red and 6 whenever a bitmap loads.
	 */
	public static int currentPaintColor = Color.RED;
	public static int currentPaintStrokeWidth = 6;
	Button brushButton;
	Button colorButton;
	/**
	 * Built during construction on the main thread, so handleMessage runs on the UI thread and may
	 * touch views while saveAndNotify posts from worker threads. what 0 means save and 1 means
	 * share; obj is the saved path, or null on failure.
	 */
	Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (msg.obj != null) {
					CustomToast.showToast(FingerPaint.this, "保存地址:" + msg.obj);
					// On a successful save the original screenshot file is deleted and the decoded
					// source recycled before the activity finishes.
					ImageFileUtils.deleteFile(screenPath);
					ImageFileUtils.recycleBitmap(sourceBitmap);
					finish();
				} else {
					// Re-enables the save button that its click handler disabled, so the user can
					// retry.
					findViewById(R.id.button_saveGraffiti).setEnabled(true);
					CustomToast.showErrorToast(FingerPaint.this, "保存失败,请重试");
				}
				break;
			case 1:
				if (msg.obj != null) {
					// Kept so onResume can delete this copy once the share target returns.
					shareFilePath = msg.obj + "";
					ShareUtils.shareImage(FingerPaint.this, msg.obj + "");
				} else {
					CustomToast.showErrorToast(FingerPaint.this, "分享失败,无法获取到图片");
				}
				break;
			}
			super.handleMessage(msg);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.graffiti_layout);
		screenPath = getIntent().getStringExtra("screenFileName");
		// decodeFile yields null for a missing or unreadable file, which leads to the else branch.
		sourceBitmap = BitmapFactory.decodeFile(screenPath);
		if (sourceBitmap != null) {
			float SHeight = sourceBitmap.getHeight();
			float SWidth = sourceBitmap.getWidth();
			// Example: if dip2px gives 144 for 48dp and the status bar is 72px, offsetY is 360; on
			// a 1920px screen the room left is 1560. A 1080×1920 screenshot is then taller, so its
			// width becomes 1080 / 1920 × 1560 = 877.5, truncated to 877.
			int offsetY = DisplayUtils.dip2px(this, 48) * 2
					+ DisplayUtils.getStatusBarHeight(this);
			int SHeightActual = DisplayUtils.getScreenHeight(this) - offsetY;
			if (SHeight > SHeightActual) {
				int SWidthActual = (int) (SWidth / SHeight * SHeightActual);
				setupCanvas(SHeightActual, SWidthActual, sourceBitmap);
			} else {
				// An image that already fits keeps its natural size, and setupCanvas uses it
				// unscaled.
				int SWidthActual = (int) SWidth;
				setupCanvas((int) SHeight, SWidthActual, sourceBitmap);
			}
			// Must run before any touch, because onDraw and onTouchEvent both use `paint`.
			initPaint();
			embossFilter = new EmbossMaskFilter(new float[] { 1, 1, 1 }, 0.4f,
					6, 3.5f);
			blurFilter = new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL);
		} else {
			// On load failure no PaintView is added and only the exit button gets a listener.
			findViewById(R.id.button_exitGraffiti).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
						}
					});
			CustomToast.showErrorToast(this, "加载失败请重试");
		}
		// Runs whether or not the screenshot loaded.
		cleanupTempImages();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	}

	/**
	 * 清除临时图片
	 */
	private void cleanupTempImages() {
		// Deletes, off the UI thread, every entry in the temp image directory whose name starts
		// with "cpimg". list() returns null when the directory is missing or unreadable, and then
		// nothing is deleted. Paths are built by plain concatenation, so tempImageDir must end
		// with a separator.
		new Thread(new Runnable() {
			@Override
			public void run() {
				File tempfiles = new File(StoragePaths.tempImageDir);
				if (tempfiles != null) {
					String[] subfiles = tempfiles.list();
					if (subfiles != null) {
						for (String f : subfiles) {
							if (f.startsWith("cpimg")) {
								ImageFileUtils.deleteFile(StoragePaths.tempImageDir + f);
							}
						}
					}
				}
			}

		}).start();
	}

	private void initPaint() {
		paint = new Paint();
		currentPaintColor = Color.RED;
		currentPaintStrokeWidth = 6;
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setColor(currentPaintColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(currentPaintStrokeWidth);
	}

	/**
	 * 初始化画布数据
	 */
	private void setupCanvas(int height, int width, Bitmap sourceBitmap) {
		// A height equal to the source's means onCreate chose no scaling, so the decoded bitmap is
		// used as is. Otherwise a scaled copy becomes the PaintView's base, and undo restores from
		// it.
		if (sourceBitmap.getHeight() == height) {
			paintView = new PaintView(FingerPaint.this, sourceBitmap);
		} else {
			Bitmap bitmap = scaleBitmap(sourceBitmap, width, height);
			paintView = new PaintView(FingerPaint.this, bitmap);
		}
		((RelativeLayout) findViewById(R.id.graffiti_relativelayout)).addView(
				paintView, width, height);
		brushButton = (Button) findViewById(R.id.button_brush);
		brushButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showStrokePopup(v);
			}
		});
		colorButton = (Button) findViewById(R.id.button_colorwheel);
		colorButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showColorPopup(v);
			}
		});
		findViewById(R.id.button_revocation).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						paintView.undo();
					}
				});
		findViewById(R.id.button_saveGraffiti).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Disabled so repeated taps do not start several saves; on success the
						// activity finishes, on failure the button is enabled again.
						v.setEnabled(false);
						// The copy is taken on the UI thread, so the worker writes a snapshot that
						// later strokes, or undo replacing the live bitmap, cannot change.
						final Bitmap bitmap = paintView.getBitmap().copy(Bitmap.Config.ARGB_8888, false);
						new Thread(new Runnable() {
							@Override
							public void run() {
								saveAndNotify(bitmap, 0);
							}
						}).start();
					}
				});
		findViewById(R.id.button_shareGraffiti).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						// Share is blocked for one second only, not until the result arrives, so
						// taps within that second are ignored.
						v.setClickable(false);
						v.postDelayed(new Runnable() {
							@Override
							public void run() {
								v.setClickable(true);
							}
						}, 1000);
						final Bitmap bitmap = paintView.getBitmap().copy(Bitmap.Config.ARGB_8888, false);
						new Thread(new Runnable() {
							@Override
							public void run() {
								saveAndNotify(bitmap, 1);
							}
						}).start();
					}
				});
		findViewById(R.id.button_exitGraffiti).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showExitDialog();
					}
				});
	}

	@Override
	protected void onResume() {
		// Runs on every resume; the field is null except after a share.
		if (shareFilePath != null) {
			ImageFileUtils.deleteFile(shareFilePath);
			shareFilePath = null;
		}
		super.onResume();
		Statistics.onResume(this);// 统计
		MobclickAgent.onResume(this);//友盟统计
	}

	@Override
	protected void onPause() {
		super.onPause();
		Statistics.onPause(this);
		MobclickAgent.onPause(this);//友盟统计
	}

	/**
	 * 显示结束编辑提示对话框
	 */
	private void showExitDialog() {
		// Confirm with the checkbox checked saves through the same path as the save button, and
		// the activity finishes only once the handler sees success. With it unchecked, the
		// screenshot file is deleted and the activity finishes without saving.
		final CustomDialog dialog = new CustomDialog(FingerPaint.this,
				R.layout.dialog_savephoto);
		dialog.show();
		final CheckBox deleteCheckBox = (CheckBox) dialog
				.findViewById(R.id.deleteFileCheckBox);
		dialog.setConfirmListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				final Bitmap bitmap = paintView.getBitmap().copy(Bitmap.Config.ARGB_8888, false);
				if (deleteCheckBox.isChecked()) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							saveAndNotify(bitmap, 0);
						}
					}).start();
				} else {
					ImageFileUtils.deleteFile(screenPath);
					ImageFileUtils.recycleBitmap(sourceBitmap);
					finish();
				}
			}
		});
	}

	/**
	 * 保存并通知
	 */
	private void saveAndNotify(Bitmap bitmap, int typeInt) {
		// Runs on a worker thread. The name base has second precision (yyyyMMdd_HHmmss), so two
		// saves within one second get the same base name.
		long now = System.currentTimeMillis();
		String temp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date(
				now));
		String newPath = ImageFileUtils.saveBitmap(bitmap, temp, false);
		if (newPath != null) {
			// Asks the media scanner to index the new file so it shows in the gallery; this is
			// sent only when a path came back.
			sendBroadcast(new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
							.fromFile(new File(newPath))));
		}
		// The message is sent on failure too, with a null obj, so the handler can report the error
		// and re-enable the save button.
		Message msg = resultHandler.obtainMessage();
		msg.what = typeInt;
		msg.obj = newPath;
		resultHandler.sendMessage(msg);

	}

	/**
	 * 显示画笔选择菜单
	 */
	private void showStrokePopup(View btnView) {
		// Builds three width buttons, 12, 6 and 3, separated by 2px dividers. The loop attaches
		// the listener only to Buttons, which skips the dividers.
		int buttonWidth = DisplayUtils.dip2px(FingerPaint.this, 68);
		int buttonHeight = DisplayUtils.dip2px(FingerPaint.this, 40);
		LinearLayout layout = new LinearLayout(FingerPaint.this);
		layout.setBackgroundResource(R.drawable.graffiti_select_bg);
		layout.setLayoutParams(new ViewGroup.LayoutParams(50,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams btnLayoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams lineLayoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 2);
		layout.addView(createStrokeButton(this, 12, buttonWidth, buttonHeight),
				btnLayoutParams);
		layout.addView(createDividerView(this), lineLayoutParams);
		layout.addView(createStrokeButton(this, 6, buttonWidth, buttonHeight),
				btnLayoutParams);
		layout.addView(createDividerView(this), lineLayoutParams);
		layout.addView(createStrokeButton(this, 3, buttonWidth, buttonHeight),
				btnLayoutParams);
		int childCount = layout.getChildCount();
		for (int i = 0; i < childCount; i++) {
			if (layout.getChildAt(i) instanceof Button) {
				Button btn = (Button) layout.getChildAt(i);
				btn.setOnClickListener(strokeWidthClickListener);
			}
		}

		// popupWindow is shared by both popups; the dismiss listener nulls it, which is why the
		// click listeners check it for null.
		popupWindow = new PopupWindow(layout, buttonWidth,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				popupWindow = null;
			}
		});
		// A background drawable together with focusable lets the popup close on an outside touch
		// or on back.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.update();
		popupWindow.showAsDropDown(btnView);

	}

	/**
	 * 创建笔刷类型按钮
	 */
	private static View createStrokeButton(Context c, int stroke, int width,
			int height) {
		Button btn = new Button(c);
		btn.setBackgroundResource(R.drawable.dra_graffiti_select_btn_bg);
		btn.setTextColor(Color.WHITE);
		btn.setHeight(height);
		btn.setWidth(width);
		btn.setTag(stroke);
		// The tag holds the Integer width that strokeWidthClickListener reads back. Any width
		// other than 12, 6 or 3 gets no label or marker but keeps its tag.
		switch (stroke) {
		case 12:
			btn.setText("大");
			btn.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.right_point_x, 0);
			break;
		case 6:
			btn.setText("中");
			btn.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.right_point_m, 0);
			break;
		case 3:
			btn.setText("小");
			btn.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.right_point_s, 0);
			break;
		}
		return btn;
	}

	/**
	 * 创建分隔线
	 */
	private static View createDividerView(Context c) {
		View view = new View(c);
		view.setBackgroundResource(R.drawable.point_select_line);
		return view;
	}

	/**
	 * 切换笔刷类型按钮
	 */
	final View.OnClickListener strokeWidthClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The cast holds only for buttons from createStrokeButton, whose tag is an Integer
			// width.
			int strokeWidth = (Integer) v.getTag();
			StrokeWidthChanged(strokeWidth);
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
		}
	};

	/**
	 * 切换笔刷类型
	 */
	public void StrokeWidthChanged(int brushStroke) {
		// Only later strokes change. Strokes already baked keep the width their StrokeRecord
		// captured at touch-down.
		currentPaintStrokeWidth = brushStroke;
		paint.setStrokeWidth(brushStroke);
		updateStrokeButton(brushStroke, brushButton);
	}

	private static void updateStrokeButton(int strokeWidth, Button btn) {
		// Keeps the brush icon on the left and shows the matching size marker on the right. Other
		// widths leave the button unchanged.
		switch (strokeWidth) {
		case 12:
			btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.brush_button,
					0, R.drawable.right_point_x, 0);
			break;
		case 6:
			btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.brush_button,
					0, R.drawable.right_point_m, 0);
			break;
		case 3:
			btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.brush_button,
					0, R.drawable.right_point_s, 0);
			break;
		}
	}

	/**
	 * 显示画笔颜色选择菜单
	 */
	private void showColorPopup(View colorBtn) {
		int popupWidth = DisplayUtils.dip2px(this, 68);
		LinearLayout layout = new LinearLayout(this);
		layout.setBackgroundResource(R.drawable.graffiti_select_bg);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams btnLayoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		layout.addView(createColorButton(R.drawable.color_red, this),
				btnLayoutParams);
		layout.addView(createColorButton(R.drawable.color_blue, this),
				btnLayoutParams);
		layout.addView(createColorButton(R.drawable.color_yellow, this),
				btnLayoutParams);
		layout.addView(createColorButton(R.drawable.color_green, this),
				btnLayoutParams);
		layout.addView(createColorButton(R.drawable.color_black, this),
				btnLayoutParams);
		layout.addView(createColorButton(R.drawable.color_while, this),
				btnLayoutParams);

		// Every child here is an ImageButton from createColorButton, so the cast in this loop
		// holds.
		int childCount = layout.getChildCount();
		for (int i = 0; i < childCount; i++) {
			ImageButton btn = (ImageButton)layout.getChildAt(i);
			btn.setOnClickListener(colorClickListener);
		}

		popupWindow = new PopupWindow(layout, popupWidth,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				popupWindow = null;
			}
		});
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.update();
		popupWindow.showAsDropDown(colorBtn);

	}

	/**
	 * 创建画笔颜色按钮
	 */
	private static ImageButton createColorButton(int color, Context c) {
		ImageButton btn = new ImageButton(c);
		btn.setBackgroundResource(R.drawable.dra_graffiti_select_btn_bg);
		// Maps each swatch drawable to the Color constant stored as its tag, which
		// colorClickListener later applies to the paint.
		switch (color) {
		case R.drawable.color_red:
			btn.setImageResource(R.drawable.color_red);
			btn.setTag(Color.RED);
			break;
		case R.drawable.color_blue:
			btn.setImageResource(R.drawable.color_blue);
			btn.setTag(Color.BLUE);
			break;
		case R.drawable.color_yellow:
			btn.setImageResource(R.drawable.color_yellow);
			btn.setTag(Color.YELLOW);
			break;
		case R.drawable.color_green:
			btn.setImageResource(R.drawable.color_green);
			btn.setTag(Color.GREEN);
			break;
		case R.drawable.color_black:
			btn.setImageResource(R.drawable.color_black);
			btn.setTag(Color.BLACK);
			break;
		case R.drawable.color_while:
			btn.setImageResource(R.drawable.color_while);
			btn.setTag(Color.WHITE);
			break;
		}
		return btn;
	}

	/**
	 * 切换画笔颜色监听器
	 */
	final View.OnClickListener colorClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int color = (Integer) v.getTag();
			colorChanged(color);
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
		}
	};

	/**
	 * 切换颜色
	 */
	public void colorChanged(int color) {
		currentPaintColor = color;
		// Only later strokes take the new colour; undo replays earlier strokes with the colour
		// each record captured.
		paint.setColor(currentPaintColor);
		updateColorButton(color, this, colorButton);
	}

	private static void updateColorButton(int color, Context c, Button btn) {
		switch (color) {
		case Color.YELLOW:
			btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.color_button,
					0, R.drawable.right_color_yellow, 0);
			break;
		case Color.BLACK:
			btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.color_button,
					0, R.drawable.right_color_black, 0);
			break;
		case Color.BLUE:
			btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.color_button,
					0, R.drawable.right_color_blue, 0);
			break;
		case Color.GREEN:
			btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.color_button,
					0, R.drawable.right_color_green, 0);
			break;
		case Color.RED:
			btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.color_button,
					0, R.drawable.right_color_red, 0);
			break;
		case Color.WHITE:
			btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.color_button,
					0, R.drawable.right_color_while, 0);
			break;
		}
	}

	/**
	 * 进行图片缩放操作
	 */
	private static Bitmap scaleBitmap(Bitmap bgBitmap, int w, int h) {
		Bitmap returnBitmap;
		if (bgBitmap == null) {
			returnBitmap = null;
		} else {
			// get origin image size
			int width = bgBitmap.getWidth();
			int height = bgBitmap.getHeight();
			Matrix matrix = new Matrix();
			// Separate x and y factors make the output exactly w×h; onCreate already chose w to
			// keep the aspect ratio. Example: 1080×1920 to 877×1560 gives scaleW ≈ 0.812 and
			// scaleH = 0.8125. Filtering is on for a smoother result.
			float scaleW = (float) w / width;
			float scaleH = (float) h / height;
			matrix.postScale(scaleW, scaleH);
			returnBitmap = Bitmap.createBitmap(bgBitmap, 0, 0, width, height,
					matrix, true);

		}
		return returnBitmap;
	}

	/**
	 * Holds two bitmaps: the base image, never drawn on, and a mutable copy that paintCanvas draws
	 * finished strokes into. The stroke in progress appears only in onDraw until the finger lifts.
	 */
	public class PaintView extends View {
		private Bitmap sourceBitmap;
		private Bitmap paintBitmap;
		private Canvas paintCanvas;
		private Path strokePath;
		private Paint bitmapPaint;
		ArrayList<StrokeRecord> strokes;
		private float lastX;
		private float lastY;
		StrokeRecord currentStroke;

		public PaintView(Context context, Bitmap sbm) {
			super(context);
			this.sourceBitmap = sbm;
			// A Canvas needs a mutable bitmap, hence the copy. If the copy fails, a blank 320×480
			// bitmap is used instead.
			paintBitmap = sbm.copy(Bitmap.Config.ARGB_8888, true);
			if (paintBitmap == null) {
				paintBitmap = Bitmap.createBitmap(320, 480,
						Bitmap.Config.ARGB_8888);
			}
			paintCanvas = new Canvas(paintBitmap);
			strokePath = new Path();
			bitmapPaint = new Paint(Paint.DITHER_FLAG);
			strokes = new ArrayList<StrokeRecord>();
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// Filled with opaque white first, so any transparent pixels of the drawing show white.
			canvas.drawColor(0xFFFFFFFF);
			canvas.drawBitmap(paintBitmap, 0, 0, bitmapPaint);
			// strokePath is null from endStroke until the next ACTION_DOWN.
			if (strokePath != null)
				canvas.drawPath(strokePath, paint);
		}

		/**
		 * 获取本View的Bitmap
		 */
		public Bitmap getBitmap() {
			paintCanvas.save(31);
			// Returns the live drawing surface, not a copy. Callers copy it before passing it to
			// another thread, since undo recycles and replaces it.
			return paintBitmap;
		}

		/**
		 * Moves under 4px on both axes are ignored. From (100,100), a move to (102,103) is
		 * skipped, while a move to (105,101) has dx 5 and is accepted.
		 */
		private static final float TOUCH_TOLERANCE = 4;

		private void startStroke(float x, float y) {
			strokePath.reset();
			strokePath.moveTo(x, y);
			lastX = x;
			lastY = y;
		}

		private void continueStroke(float x, float y) {
			float dx = Math.abs(x - lastX);
			float dy = Math.abs(y - lastY);
			if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
				// The previous point serves as control and the midpoint as end, which smooths
				// corners. With last (100,100) and new (110,120), the control is (100,100) and the
				// end is (105,110).
				strokePath.quadTo(lastX, lastY, (x + lastX) / 2,
						(y + lastY) / 2);
				lastX = x;
				lastY = y;
			}
		}

		private void endStroke() {
			// The curve stops at a midpoint, so this line reaches the last accepted point. The
			// path is then baked into the bitmap and recorded, and nulling it stops onDraw from
			// drawing it again.
			strokePath.lineTo(lastX, lastY);
			paintCanvas.drawPath(strokePath, paint);
			strokes.add(currentStroke);
			strokePath = null;
		}

		/**
		 * Rebuilds the drawing from a fresh copy of the base image, drops the newest record, and
		 * replays the rest. All records share the one Paint, so each stroke's own colour and width
		 * are set before it is drawn. The live brush is restored afterwards, even when the list is
		 * empty.
		 */
		public void undo() {
			if (strokes != null && strokes.size() > 0) {
				paintBitmap.recycle();
				paintBitmap = null;

				paintBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);

				paintCanvas.setBitmap(paintBitmap);
				strokes.remove(strokes.size() - 1);

				for (StrokeRecord sr : strokes) {
					sr.paint.setColor(sr.color);
					sr.paint.setStrokeWidth(sr.strokeWidth);
					paintCanvas.drawPath(sr.path, sr.paint);
				}
				invalidate();
			}
			paint.setColor(currentPaintColor);
			paint.setStrokeWidth(currentPaintStrokeWidth);
		}

		/**
		 * 监听按压
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float x = event.getX();
			float y = event.getY();

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A new Path per stroke lets each record keep its own geometry. The paint is
				// shared, so colour and width are copied into the record as numbers.
				strokePath = new Path();
				currentStroke = new StrokeRecord();
				currentStroke.path = strokePath;
				currentStroke.paint = paint;
				currentStroke.color = paint.getColor();
				currentStroke.strokeWidth = paint.getStrokeWidth();
				startStroke(x, y);
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				continueStroke(x, y);
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				endStroke();
				invalidate();
				break;
			}
			// Returning true for every event keeps the move and up events of the gesture coming to
			// this view.
			return true;
		}

		class StrokeRecord {
			public Path path;
			public Paint paint;
			public int color;
			public float strokeWidth;
		}
	}

	@Override
	protected void onDestroy() {
		Logger.debug(TAG, "onDestroy");
		super.onDestroy();
	}

	/**
	 * 创建选项框
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		return true;
	}

	/**
	 * 选项的功能处理
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// With no image loaded there is nothing to save, so back closes directly; otherwise the
		// exit dialog decides.
		if(sourceBitmap ==null){
			finish();
		} else {
			showExitDialog();
		}
	}
}
