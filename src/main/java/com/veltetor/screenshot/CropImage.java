package com.veltetor.screenshot;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.browsermini.R;
import com.veltetor.widget.CustomToast;

/**
 * The first step after a screenshot: the user frames the part to keep (drag inside the frame to
 * move it, near a corner to resize it). The cut is kept as a "cpimg" temp file and handed to
 * FingerPaint with extra "screenFileName"; the full shot is deleted either way.
 */
public class CropImage extends Activity implements View.OnClickListener {

    private String screenPath;
    private Bitmap source;
    private CropView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop_image_layout);
        screenPath = getIntent().getStringExtra("screenFileName");
        source = screenPath == null ? null : BitmapFactory.decodeFile(screenPath);
        if (source == null) {
            CustomToast.showErrorToast(this, "加载失败请重试");
            finish();
            return;
        }
        cropView = new CropView(this, source);
        ((FrameLayout) findViewById(R.id.crop_container)).addView(cropView);
        findViewById(R.id.crop_confirm).setOnClickListener(this);
        findViewById(R.id.crop_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.crop_confirm) {
            Rect r = cropView.getCropRect();
            Bitmap cut = Bitmap.createBitmap(source, r.left, r.top, r.width(), r.height());
            String path = ImageFileUtils.saveBitmap(cut, "cpimg" + System.currentTimeMillis(), true);
            if (path == null) {
                CustomToast.showErrorToast(this, "截图失败，请重试");
                return;
            }
            startActivity(new Intent(this, FingerPaint.class).putExtra("screenFileName", path));
        }
        ImageFileUtils.deleteFile(screenPath);
        finish();
    }

    @Override
    protected void onDestroy() {
        ImageFileUtils.recycleBitmap(source);
        super.onDestroy();
    }

    /** The shot fitted into the view with the frame over it; the frame is kept in bitmap pixels. */
    static class CropView extends View {
        private final Bitmap bitmap;
        private final RectF crop;
        private final Paint shade = new Paint();
        private final Paint frame = new Paint();
        private final RectF shown = new RectF();
        private float scale = 1;
        private float lastX, lastY;
        private int dragCorner;

        CropView(Context context, Bitmap bitmap) {
            super(context);
            this.bitmap = bitmap;
            crop = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            shade.setColor(0x99000000);
            frame.setColor(Color.WHITE);
            frame.setStyle(Paint.Style.STROKE);
            frame.setStrokeWidth(3);
        }

        Rect getCropRect() {
            Rect r = new Rect();
            crop.round(r);
            return r;
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
            float left = (w - bitmap.getWidth() * scale) / 2, top = (h - bitmap.getHeight() * scale) / 2;
            shown.set(left, top, left + bitmap.getWidth() * scale, top + bitmap.getHeight() * scale);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawBitmap(bitmap, null, shown, null);
            RectF f = new RectF(shown.left + crop.left * scale, shown.top + crop.top * scale,
                    shown.left + crop.right * scale, shown.top + crop.bottom * scale);
            canvas.drawRect(shown.left, shown.top, shown.right, f.top, shade);
            canvas.drawRect(shown.left, f.bottom, shown.right, shown.bottom, shade);
            canvas.drawRect(shown.left, f.top, f.left, f.bottom, shade);
            canvas.drawRect(f.right, f.top, shown.right, f.bottom, shade);
            canvas.drawRect(f, frame);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Touches are turned into bitmap pixels.
            float x = (event.getX() - shown.left) / scale, y = (event.getY() - shown.top) / scale;
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float near = 40 / scale;
                boolean left = Math.abs(x - crop.left) < near, right = Math.abs(x - crop.right) < near;
                boolean top = Math.abs(y - crop.top) < near, bottom = Math.abs(y - crop.bottom) < near;
                // 1..4: top-left, top-right, bottom-left, bottom-right corner; 0: move the frame.
                dragCorner = top && left ? 1 : top && right ? 2 : bottom && left ? 3 : bottom && right ? 4 : 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = x - lastX, dy = y - lastY, min = 20;
                if (dragCorner == 0) {
                    dx = Math.max(-crop.left, Math.min(dx, bitmap.getWidth() - crop.right));
                    dy = Math.max(-crop.top, Math.min(dy, bitmap.getHeight() - crop.bottom));
                    crop.offset(dx, dy);
                } else {
                    if (dragCorner == 1 || dragCorner == 3) crop.left = Math.max(0, Math.min(x, crop.right - min));
                    if (dragCorner == 2 || dragCorner == 4) crop.right = Math.min(bitmap.getWidth(), Math.max(x, crop.left + min));
                    if (dragCorner == 1 || dragCorner == 2) crop.top = Math.max(0, Math.min(y, crop.bottom - min));
                    if (dragCorner == 3 || dragCorner == 4) crop.bottom = Math.min(bitmap.getHeight(), Math.max(y, crop.top + min));
                }
                invalidate();
                break;
            }
            lastX = x;
            lastY = y;
            return true;
        }
    }
}
