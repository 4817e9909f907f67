/*
 * An edit text that shows a clear icon at its right edge while it holds text, and empties itself
 * when that icon is tapped. The icon is the last non-null right drawable passed to
 * setCompoundDrawables. That is what lets refreshClearIcon and setFocusedClearIcon hide the icon
 * and later restore it. A text watcher keeps the icon in step with typing, and construction also
 * resizes the hint.
 */
package com.veltetor.account.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.browsermini.R;

public class WithClearEditText extends EditText {
    /**
     * Null until a non-null right drawable passes through setCompoundDrawables; while it is null,
     * taps are not checked and no icon can be restored.
     */
    private Drawable clearDrawable;// 尾部的一个系统图标
    private Context context;

    public WithClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }

    public WithClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public WithClearEditText(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    /**
     * 加载控件时触发，为控件设置监听特性，并设置提示文字的尺寸
     */
    @SuppressWarnings("deprecation")
    private void initView() {
        // Runs before the watcher is added; with empty text it removes all compound drawables.
        refreshClearIcon();// 刷新X
        // 设置当输入框中有内容时出现x
        this.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                refreshClearIcon();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Falls back to a single space when the hint is missing or blank, so a span can still be
        // set.
        String hintResString = !TextUtils.isEmpty(getHint())
                && !TextUtils.isEmpty(getHint().toString().trim()) ? getHint()
                .toString() : " ";
        setHintFontSize(context, this,
                context.getResources().getDimensionPixelSize(R.dimen.item_common_texthint_size), hintResString);

    }

    /**
     * 刷新显示x系统默认图标
     */
    private void refreshClearIcon() {
        // Non-empty text also gets the username text colour each time.
        if (getText().toString().length() == 0) {
            setCompoundDrawables(null, null, null, null);
        } else {
            // 设置输入内容字体颜色
            setTextColor(getResources().getColor(R.color.reg_username_color));
            setCompoundDrawables(null, null, clearDrawable, null);
        }
    }

    public void setFocusedClearIcon(boolean focused) {
        // Shows the icon only when the field is focused and non-empty; for example, an unfocused
        // field with text hides it.
        if (focused == true && getText().length() > 0) {
            setCompoundDrawables(null, null, clearDrawable, null);
        } else {
            setCompoundDrawables(null, null, null, null);
        }
    }

    /**
     * 设置Hint字体大小
     */
    public void setHintFontSize(Context context, EditText view, int textSize, String hint) {
        // The size span covers the whole hint, from 0 to its length.
        SpannableString ss = new SpannableString(hint);// 定义hint的值
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(textSize, true);// 设置字体大小
                                                                                                                // true表示前面的字体大小单位为dip
        ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setHint(new SpannedString(ss));// 一定要进行转换,否则属性会消失
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        clearDrawable = null;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        if (clearDrawable != null) {

            // Only the finger-up action is checked, and the event is still passed to the normal
            // handling afterwards.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                int x = (int) event.getX();
                // The hit area is the right compound drawable and its padding, measured from the
                // view's own width so it matches the view-local x.
                if (x > (getWidth() - getTotalPaddingRight())) {
                    this.setText("");
                }
            }
        }

        return super.onTouchEvent(event);
    }

    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        // A null right drawable does not erase the remembered icon, which is why hiding the icon
        // keeps it restorable.
        if (right != null) {
            this.clearDrawable = right;
        }
        super.setCompoundDrawables(left, top, right, bottom);
    }

}
